// Drives the machine generated from models/gen_initchoice.xml; exit status = number of failed checks.
#include "Machine.h"
#include <cstdio>

int x, init, ca, na, n1, n12;
static int fails = 0;
#define CHECK(c) do { if (!(c)) { std::printf("failed: %s\n", #c); fails++; } } while (0)

int main() {
    x = 1;
    Machine m;
    m.initialize();                           // initial choice, first branch
    CHECK(m.isInA11() && init == 1 && ca == 1 && na == 1 && n1 == 1);
    m.processEvent(e1);
    CHECK(m.isInA12() && n12 == 1);
    m.processEvent(eOut);
    CHECK(m.isInB());
    m.processEvent(eBack);                    // deep history: back to A12
    CHECK(m.isInA12() && na == 2 && n1 == 2 && n12 == 2);
    x = 0;
    Machine m2;
    m2.initialize();                          // initial choice, else branch
    CHECK(m2.isInB() && init == 2 && ca == 1);
    return fails;
}
