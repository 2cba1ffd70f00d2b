// Drives the machine generated from models/gen_machine.xml with BaseClassMachine=Base;
// exit status = number of failed checks.
class Base {
    /**
     * Counters that the generated actions increase, plus x, which the guards read and some actions
     * change.
     */
    int x, ent, ext, w, p, a, b;
}

class gen_machine {
    static int fails = 0;

    static void check(boolean ok, String what) {
        if (!ok) { System.out.println("failed: " + what); fails++; }
    }

    public static void main(String[] args) {
        Machine m = new Machine();
        m.initialize();
        check(m.isInRun() && m.ent == 1, "initial state");
        m.processEvent(Machine.Events.evPause);
        check(m.isInWait() && m.w == 1, "evPause");
        m.x = 0;
        m.processEvent(Machine.Events.evResume);
        check(m.isInWait(), "guard false");
        m.x = 10;
        m.processEvent(Machine.Events.evGo);
        // With x at 10 the choice enters both regions of Par, and the actions on the way leave x
        // at 0.
        check(m.isInPar() && m.isInA1() && m.isInB1() && m.ext == 1 && m.p == 1 && m.x == 0, "choice into the regions");
        // processEvent returns 1 when an active state consumes the event and 0 when none handles
        // it.
        check(m.processEvent(Machine.Events.evA) == 1, "region event consumed");
        m.processEvent(Machine.Events.evB);
        check(m.a == 1 && m.b == 1 && m.isInPar(), "region events");
        check(m.processEvent(Machine.Events.evPause) == 0 && m.isInPar(), "event not consumed");
        m.processEvent(Machine.Events.evBack);
        // evBack leads to Wait through history, running the entry actions again, so ent and w both
        // reach 2.
        check(m.isInWait() && m.ent == 2 && m.w == 2, "history");
        m.x = 3;
        m.processEvent(Machine.Events.evResume);
        // With x at 3 the guard holds and the transition's action leaves x at 2.
        check(m.isInRun() && m.x == 2, "guard true");
        m.processEvent(Machine.Events.evGo);
        // A second evGo with x at 2 takes the else branch of the choice back to Wait.
        check(m.isInWait() && m.ext == 2 && m.ent == 3 && m.w == 3, "choice else");
        check(m.getInnermostActiveState() == Machine.States.Wait, "innermost state");
        System.exit(fails);
    }
}
