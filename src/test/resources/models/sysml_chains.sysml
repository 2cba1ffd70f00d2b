// Arithmetic chains with mixed operators in an action and a guard.
package Demo {

    // @Door
    enum def DoorEvents {
        evOpen;
    }

    part def Door {
        attribute log : Integer = 0;
        attribute a : Integer = 5;
        attribute b : Integer = 4;
        attribute c : Integer = 3;

        action def record {
            assign log := log * 10 + 1 + 2;
            assign c := a * b / c % 4 - a + b;
        }

        state def DoorSM {
            entry; then Closed;
            state Closed;
            state Open;
            transition t1 first Closed accept evOpen if a - b + c > 3 do action record then Open;
        }
    }
}
