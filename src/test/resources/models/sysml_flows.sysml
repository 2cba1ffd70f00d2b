// Action flows: a decide that leads back to the start node, two unnamed loop-until bodies, and
// an entry action that binds an in parameter.
package Demo {

    // @Counter
    enum def CounterEvents {
        evGo;
    }

    part def Counter {
        attribute n : Integer = 0;
        attribute loops : Integer = 0;
        attribute total : Integer = 0;

        action def again {
            first start;
            then assign n := n + 1;
            then decide;
                if n < 3 then start;
                else done;
        }

        action def count {
            loop {
                assign loops := loops + 1;
            } until loops >= 3;
            loop {
                assign total := total + loops;
            } until total >= 10;
        }

        action def add {
            in attribute step : Integer;
            assign total := total + step;
        }

        state def CounterSM {
            entry; then Idle;
            state Idle;
            state Busy {
                entry action add { in step = 5; };
            }
            transition t1 first Idle accept evGo do action again then Busy;
            transition t2 first Busy accept evGo do action count then Idle;
        }
    }
}
