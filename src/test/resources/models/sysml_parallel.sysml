// A parallel state: its two children are regions; R1 takes evGo.
package Demo {

    // @Controller
    enum def ControllerEvents {
        evStart;
        evGo;
        evStop;
    }

    part def Controller {
        attribute count : Integer = 0;

        state def ControllerSM {
            entry; then Idle;
            state Idle;
            state Running parallel {
                state R1 {
                    entry; then A1;
                    state A1;
                    state A2;
                    transition t3 first A1 accept evGo then A2;
                }
                state R2 {
                    entry; then B1;
                    state B1;
                }
            }
            transition t1 first Idle accept evStart then Running;
            transition t2 first Running accept evStop then Idle;
        }
    }
}
