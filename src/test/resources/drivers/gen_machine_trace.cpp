// Records the trace of the machine generated from models/gen_machine.xml with -Trace and checks
// that each transition reports its own event; exit status = number of failed checks.
#include "Machine.h"
#include <cstdio>
#include <cstring>

int x, ent, ext, w, p, a, b;
extern const char* MachineTraceEvents[];
static const char* last = "";
static int fails = 0;
void MachineTraceEvent(unsigned short evt) { last = MachineTraceEvents[evt]; }
void MachineR1TraceEvent(unsigned short evt) { last = MachineTraceEvents[evt]; }
void MachineR2TraceEvent(unsigned short evt) { last = MachineTraceEvents[evt]; }
#define CHECK_TRACE(expected) do { if (std::strcmp(last, expected)) { std::printf("trace %s, expected %s\n", last, expected); fails++; } } while (0)

int main() {
    Machine m;
    m.initialize();
    CHECK_TRACE("__INIT__");
    m.processEvent(evPause);
    CHECK_TRACE("evPause");
    x = 1;
    m.processEvent(evResume);
    CHECK_TRACE("evResume[x > 0]:\n");
    m.processEvent(evGo);
    CHECK_TRACE("evGo[else]:\n");
    return fails;
}
