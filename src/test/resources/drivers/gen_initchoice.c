/* Drives the machine generated from models/gen_initchoice.xml (the machine's own instance, the event
   read in AdditionalLocalMachineVars, state names prefixed); exit status = number of failed checks. */
#include "Machine.h"
#include <stdio.h>

int x, init, ca, na, n1, n12, event;
static int fails = 0;
#define CHECK(c) do { if (!(c)) { printf("failed: %s\n", #c); fails++; } } while (0)
#define IN(var, state) (instanceVar.stateVars.var == (state))

static void send(MACHINE_EVENT_T e) {
    event = e;
    Machine();
}

int main(void) {
    x = 1;
    MachineInit();                            /* initial choice, first branch */
    CHECK(IN(stateVar, Machine_A) && IN(stateVarA, Machine_A1) && IN(stateVarA1, Machine_A11));
    CHECK(init == 1 && ca == 1 && na == 1 && n1 == 1);
    send(e1);
    CHECK(IN(stateVarA1, Machine_A12) && n12 == 1);
    send(eOut);
    CHECK(IN(stateVar, Machine_B));
    send(eBack);                              /* deep history: back to A12 */
    CHECK(IN(stateVar, Machine_A) && IN(stateVarA1, Machine_A12) && na == 2 && n1 == 2 && n12 == 2);
    x = 0;
    MachineInit();                            /* initial choice, else branch */
    CHECK(IN(stateVar, Machine_B) && init == 2 && ca == 1);
    return fails;
}
