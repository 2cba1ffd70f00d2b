/* Drives the machine generated from models/gen_inner.xml (shipped settings, the event in msg);
   exit status = number of failed checks. */
#include "Machine.h"
#include <stdio.h>

int n, msg;

int main(void) {
    MachineInit();
    msg = ev;
    Machine();
    if (n != 1 || instanceVar.stateVars.stateVar != P || instanceVar.stateVars.stateVarP != B) {
        printf("failed: n = %d\n", n);
        return 1;
    }
    return 0;
}
