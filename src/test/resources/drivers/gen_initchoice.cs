// Drives the machine generated from models/gen_initchoice.xml; exit status = number of failed checks.
using System;

public partial class Machine
{
    static int x, init, ca, na, n1, n12;
    static int fails = 0;

    static void Check(bool ok, string what)
    {
        if (!ok) { Console.WriteLine("failed: " + what); fails++; }
    }

    public static int Main()
    {
        x = 1;
        Machine m = new Machine();
        m.Initialize();
        Check(m.IsInA11() && init == 1 && ca == 1 && na == 1 && n1 == 1, "initial choice");
        m.ProcessEvent(Events.e1);
        Check(m.IsInA12() && n12 == 1, "e1");
        m.ProcessEvent(Events.eOut);
        Check(m.IsInB(), "eOut");
        m.ProcessEvent(Events.eBack);
        Check(m.IsInA12() && na == 2 && n1 == 2 && n12 == 2, "deep history");
        x = 0;
        Machine m2 = new Machine();
        m2.Initialize();
        Check(m2.IsInB() && init == 2 && ca == 1, "initial choice else");
        return fails;
    }
}
