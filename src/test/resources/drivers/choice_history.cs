// Drives the machine generated from models/choice_history.xml; exit status = number of failed checks.
using System;

public partial class Machine
{
    int x;
    static int fails = 0;

    void check() {}
    void go() {}

    static void Check(bool ok, string what)
    {
        if (!ok) { Console.WriteLine("failed: " + what); fails++; }
    }

    public static int Main()
    {
        Machine m = new Machine();
        m.Initialize();
        Check(m.GetInnermostActiveState() == States.Idle, "innermost state Idle");
        m.x = 1;
        m.ProcessEvent(Events.evCheck);
        Check(m.GetInnermostActiveState() == States.Running, "innermost state Running");
        return fails;
    }
}
