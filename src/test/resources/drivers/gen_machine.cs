// Drives the machine generated from models/gen_machine.xml; exit status = number of failed checks.
using System;

public partial class Machine
{
    int x, ent, ext, w, p, a, b;
    static int fails = 0;

    static void Check(bool ok, string what)
    {
        if (!ok) { Console.WriteLine("failed: " + what); fails++; }
    }

    public static int Main()
    {
        Machine m = new Machine();
        m.Initialize();
        Check(m.IsInRun() && m.ent == 1, "initial state");
        m.ProcessEvent(Events.evPause);
        Check(m.IsInWait() && m.w == 1, "evPause");
        m.x = 0;
        m.ProcessEvent(Events.evResume);
        Check(m.IsInWait(), "guard false");
        m.x = 10;
        m.ProcessEvent(Events.evGo);
        Check(m.IsInPar() && m.IsInA1() && m.IsInB1() && m.ext == 1 && m.p == 1 && m.x == 0, "choice into the regions");
        m.ProcessEvent(Events.evA);
        m.ProcessEvent(Events.evB);
        Check(m.a == 1 && m.b == 1 && m.IsInPar(), "region events");
        m.ProcessEvent(Events.evBack);
        Check(m.IsInWait() && m.ent == 2 && m.w == 2, "history");
        m.x = 3;
        m.ProcessEvent(Events.evResume);
        Check(m.IsInRun() && m.x == 2, "guard true");
        m.ProcessEvent(Events.evGo);
        Check(m.IsInWait() && m.ext == 2 && m.ent == 3 && m.w == 3, "choice else");
        Check(m.GetInnermostActiveState() == States.Wait, "innermost state");
        return fails;
    }
}
