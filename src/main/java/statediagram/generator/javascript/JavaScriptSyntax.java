/*
 * Overrides a few text pieces of the Java syntax so that the shared generator emits JavaScript.
 * Case labels lose their type, member access and trace calls go through "this.", and the machine
 * is passed as the first call argument. The event parameter is an untyped msg, and no return-type
 * or template prefix is written.
 */
package statediagram.generator.javascript;

import statediagram.generator.ActionCode;
import statediagram.generator.StateMachineCodeGenerator.CopyMode;
import statediagram.generator.java.JavaSyntax;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;

/**
 * The JavaScript texts of the state machine: the Java ones without types, with members reached
 * through "this." and the change-to-state functions taking the machine as first argument.
 */
public class JavaScriptSyntax extends JavaSyntax {

    @Override
    public String caseLabel(State s, StateChart sc) {
        return "case " + statesPrefix() + s.getName() + ":";
    }

    @Override
    public String stateVarReference(CopyMode copyMode) {
        return "this." + getStateVarName();
    }

    @Override
    public String getReceiverPrefix() {
        return "this.";
    }

    @Override
    public String traceCallPrefix() {
        return "this.";
    }

    @Override
    public String instanceArgument(boolean arm) {
        // The arm flag is ignored, so every call gets "this" as its first argument, matching the
        // sm parameter of the generated change-to-state functions.
        return "this, ";
    }

    @Override
    public String eventParamDecl(String machineName, Region region) {
        // Only the parameter name and the closing parenthesis are returned, since JavaScript
        // parameters carry no type.
        return "msg)";
    }

    @Override
    public String returnTypePrefix(String machineName) {
        return "";
    }

    @Override
    public String templatePrefix() {
        return "";
    }

    @Override
    public String evConsumedAssign(String machineName, ActionCode actionCode) {
        // Starts at numeric 0, not false, to match processEvent, which returns evConsumed and
        // returns 0 when uninitialized.
        return "let evConsumed = 0;";
    }
}
