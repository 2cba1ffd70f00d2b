// Drives the machine generated from models/gen_machine.xml; exit status = number of failed checks.
#include "Machine.h"
#include <cstdio>
#include <cstring>

int x, ent, ext, w, p, a, b;
static int fails = 0;
#define CHECK(c) do { if (!(c)) { std::printf("failed: %s\n", #c); fails++; } } while (0)

int main() {
    Machine m;
    m.initialize();
    CHECK(m.isInRun() && ent == 1);
    m.processEvent(evPause);
    CHECK(m.isInWait() && w == 1);
    x = 0;
    m.processEvent(evResume);                 // guard false
    CHECK(m.isInWait());
    x = 10;
    m.processEvent(evGo);                     // choice, first branch: into the regions
    CHECK(m.isInPar() && m.isInA1() && m.isInB1() && ext == 1 && p == 1 && x == 0);
    m.processEvent(evA);
    m.processEvent(evB);
    CHECK(a == 1 && b == 1 && m.isInPar());
    m.processEvent(evBack);                   // history of Active: back to Wait
    CHECK(m.isInWait() && ent == 2 && w == 2);
    x = 3;
    m.processEvent(evResume);                 // guard true, action x--
    CHECK(m.isInRun() && x == 2);
    m.processEvent(evGo);                     // choice, else branch
    CHECK(m.isInWait() && ext == 2 && ent == 3 && w == 3);
    CHECK(m.getInnermostActiveState() == Machine::Wait);
    CHECK(std::strcmp(m.getNameByEvent(evA), "evA") == 0 && std::strcmp(m.getNameByEvent(evResume), "evResume") == 0);
    return fails;
}
