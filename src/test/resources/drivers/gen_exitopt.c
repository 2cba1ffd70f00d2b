/* Drives the machine generated from models/gen_exitopt.xml (OptimizeExitCode=yes, the event in
   msg); exit status = number of failed checks. */
#include "Machine.h"
#include <stdio.h>

int x, ax, px, msg;

int main(void) {
    MachineInit();
    x = 1;
    msg = ev;
    Machine();
    if (ax != 1 || px != 0 || instanceVar.stateVars.stateVar != P || instanceVar.stateVars.stateVarP != B) {
        printf("failed: ax = %d, px = %d\n", ax, px);
        return 1;
    }
    return 0;
}
