// A part with two state defs: both go into the part's one state machine.
package Demo {

    // @Lamp
    enum def LampEvents {
        evOn;
        evOff;
    }

    part def Lamp {
        state def Power {
            entry; then Off;
            state Off;
            state On;
            transition t1 first Off accept evOn then On;
            transition t2 first On accept evOff then Off;
        }
        state def Blink {
            entry; then Dark;
            state Dark;
            state Lit;
            transition t3 first Dark accept evOn then Lit;
        }
    }
}
