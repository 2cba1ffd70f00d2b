/* Records the trace of the machine generated from models/gen_machine.xml with -Trace and checks
   that each transition reports its own event and the instance; exit status = number of failed checks. */
#include "Machine.h"
#include "Machine_trace.h"
#include <stdio.h>
#include <string.h>

int x, ent, ext, w, p, a, b;
extern const char* const MachineTraceEvents[];
static const char* last = "";
static int fails = 0;
#define CHECK_TRACE(expected) do { if (strcmp(last, expected)) { printf("trace %s, expected %s\n", last, expected); fails++; } } while (0)

void MachineTraceEvent(unsigned short inst_id, unsigned short evt) { last = inst_id == 7 ? MachineTraceEvents[evt] : "?"; }
void MachineR1TraceEvent(unsigned short inst_id, unsigned short evt) { MachineTraceEvent(inst_id, evt); }
void MachineR2TraceEvent(unsigned short inst_id, unsigned short evt) { MachineTraceEvent(inst_id, evt); }

int main(void) {
    struct MachineInstanceData m;
    m.inst_id = 7;
    MachineInit(&m);
    CHECK_TRACE("__INIT__");
    Machine(&m, evPause);
    CHECK_TRACE("evPause");
    x = 1;
    Machine(&m, evResume);
    CHECK_TRACE("evResume[x > 0]:\n");
    Machine(&m, evGo);
    CHECK_TRACE("evGo[else]:\n");
    return fails;
}
