package statediagram.generator.java;

import codegen.CodegenConfig;
import statediagram.csharp.CSharpSyntax;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;

/**
 * The Java texts of the state machine: the C# ones, with unqualified case labels for the enum
 * switch (UseJavaEnums), int states and events otherwise, and the action code written inline.
 */
public class JavaSyntax extends CSharpSyntax {

    /**
     * A switch over an enum takes the bare constant, while a switch over int constants takes the
     * qualified name, depending on UseJavaEnums.
     */
    @Override
    public String caseLabel(State s, StateChart sc) {
        // a switch over an enum takes the bare constant, one over int constants the qualified name
        if (CodegenConfig.getInstance().isUseJavaEnums()) {
            return "case " + s.getName() + ":";
        }
        return "case " + statesPrefix() + s.getName() + ":";
    }

    @Override
    public String msgName(String machineName) {
        // The parameter is always named "msg", whatever the machine, to match the name that
        // eventParamDecl declares.
        return "msg";
    }

    @Override
    public String exitActionCall(State s) {
        // The action code is written inline. A null state, or one without the action, gives an
        // empty text. The trailing newline puts the next text on its own line.
        return s != null && s.hasExitAction() ? s.getExitAction() + "\n" : "";
    }

    @Override
    public String entryActionCall(State s) {
        return s != null && s.hasEntryAction() ? s.getEntryAction() + "\n" : "";
    }

    @Override
    public String doActionCall(State s) {
        return s != null && s.hasDoAction() ? s.getDoAction() + "\n" : "";
    }

    @Override
    public String eventParamDecl(String machineName, Region region) {
        return eventType() + " msg)";
    }

    /** The type of an event: the Events enum, or int with UseJavaEnums=no. */
    public String eventType() {
        // This is also the parameter type that eventParamDecl writes before "msg".
        return CodegenConfig.getInstance().isUseJavaEnums() ? "Events" : "int";
    }
}
