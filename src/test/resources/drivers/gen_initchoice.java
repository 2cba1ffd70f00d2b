// Drives the machine generated from models/gen_initchoice.xml with BaseClassMachine=Base;
// exit status = number of failed checks.
class Base {
    /**
     * Fields the generated Machine uses through its base class: x is read by the guards of the
     * choices, the others count actions and entries.
     */
    int x, init, ca, na, n1, n12;
}

class gen_initchoice {
    static int fails = 0;

    static void check(boolean ok, String what) {
        if (!ok) { System.out.println("failed: " + what); fails++; }
    }

    public static void main(String[] args) {
        Machine m = new Machine();
        m.x = 1;
        m.initialize();
        check(m.isInA11() && m.init == 1 && m.ca == 1 && m.na == 1 && m.n1 == 1, "initial choice");
        m.processEvent(Machine.Events.e1);
        check(m.isInA12() && m.n12 == 1, "e1");
        m.processEvent(Machine.Events.eOut);
        check(m.isInB(), "eOut");
        m.processEvent(Machine.Events.eBack);
        check(m.isInA12() && m.na == 2 && m.n1 == 2 && m.n12 == 2, "deep history");
        // A second machine keeps x at its default 0, so the initial choice takes the else branch
        // to B and ca stays 0.
        Machine m2 = new Machine();
        m2.initialize();
        check(m2.isInB() && m2.init == 1 && m2.ca == 0, "initial choice else");
        System.exit(fails);
    }
}
