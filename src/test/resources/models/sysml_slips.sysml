// Builder slips: nested and sibling packages, a top-level enum, a guard with "not", a decide
// else target defined after the decide, a part-level action usage.
enum def Mode { manual; automatic; }

package Plant {
    package Tank {
        /* @Pump */
        enum def PumpEvents {
            evGo;
        }

        part def Pump {
            attribute level : Integer = 0;
            attribute ok : Boolean = true;

            action fill {
                first start;
                then decide;
                    if not ok then stop;
                    else refill;
                action refill { assign level := level + 1; }
                action stop;
            }
        }
    }
    package Valves {
        enum def ValveState { open; closed; }
    }
}
