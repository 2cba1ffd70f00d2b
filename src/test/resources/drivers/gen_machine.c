/* Drives the machine generated from models/gen_machine.xml (instance and event parameters,
   ReturnEventProcessed, ValidationCall); exit status = number of failed checks. */
#include "Machine.h"
#include "Machine_validate.h"
#include <stdio.h>

int x, ent, ext, w, p, a, b;
static int fails = 0;
#define CHECK(c) do { if (!(c)) { printf("failed: %s\n", #c); fails++; } } while (0)
#define IN(var, state) (m.stateVars.var == (state))

void MachineValidationHandler(unsigned char from, unsigned char to) {
    CHECK(MachineValidate(from, to));
}

int main(void) {
    struct MachineInstanceData m;
    MachineInit(&m);
    CHECK(IN(stateVar, Active) && IN(stateVarActive, Run) && ent == 1);
    Machine(&m, evPause);
    CHECK(IN(stateVarActive, Wait) && w == 1);
    x = 0;
    CHECK(Machine(&m, evResume) == 0);        /* guard false */
    CHECK(IN(stateVarActive, Wait));
    x = 10;
    Machine(&m, evGo);                        /* choice, first branch: into the regions */
    CHECK(IN(stateVar, Par) && IN(stateVarR1, A1) && IN(stateVarR2, B1) && ext == 1 && p == 1 && x == 0);
    Machine(&m, evA);
    Machine(&m, evB);
    CHECK(a == 1 && b == 1 && IN(stateVar, Par));
    Machine(&m, evBack);                      /* history of Active: back to Wait */
    CHECK(IN(stateVar, Active) && IN(stateVarActive, Wait) && ent == 2 && w == 2);
    x = 3;
    CHECK(Machine(&m, evResume) != 0);        /* guard true, action x-- */
    CHECK(IN(stateVarActive, Run) && x == 2);
    Machine(&m, evGo);                        /* choice, else branch */
    CHECK(IN(stateVar, Active) && IN(stateVarActive, Wait) && ext == 2 && ent == 3 && w == 3);
    CHECK(!MachineValidate(Run, Par));
    return fails;
}
