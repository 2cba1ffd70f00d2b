// Drives the machine generated from models/gen_inner.xml (shipped settings, the event in msg);
// exit status 1 unless the inner transition wins.
#include "Machine.h"
#include <cstdio>

int n, msg;

int main() {
    Machine m;
    m.initialize();
    msg = ev;
    m.processEvent();
    if (n != 1 || !m.isInB()) {
        std::printf("failed: n = %d\n", n);
        return 1;
    }
    return 0;
}
