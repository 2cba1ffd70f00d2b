/*
 * Adapts the Python syntax to Lua by overriding the text pieces that the shared generator asks
 * for. A state "switch" becomes a comment followed by if/elseif tests built by stateTest, closed
 * by an else branch and end. Calls to the machine's own methods use a colon so the table arrives
 * as self. Each region handler's result is ORed into evConsumed.
 */
package statediagram.generator.lua;

import codegen.CodegenConfig;
import statediagram.generator.ActionCode;
import statediagram.generator.StateMachineCodeGenerator.CopyMode;
import statediagram.generator.python.PythonSyntax;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;

/**
 * The Lua texts of the state machine: the Python ones (members reached through "self", action
 * code inline), but Lua has no switch, so each state variable gets an if/elseif chain ended by
 * "end"; the machine's own functions are called with "self:", comments start with "--".
 */
public class LuaSyntax extends PythonSyntax {

    @Override
    public String switchStart(String switchVariableName) {
        // Lua has no switch statement, so the start is only a comment naming the tested variable;
        // the tests come from caseLabel and caseLabelFor.
        return commentOpen() + " switch " + stateVarReference(CopyMode.NONE) + switchVariableName;
    }

    @Override
    public String switchEnd(String switchVariableName) {
        // The chain ends with an else branch that holds the configured unknown-state handler code,
        // or a blank comment when none is set.
        String result = writer.indentString(1) + "else\n";
        String handlerCode = CodegenConfig.getInstance().getUnknownStateHandlerCode();
        if (handlerCode != null) {
            result += writer.indentText(handlerCode, 2, false) + "\n";
        } else {
            result += writer.indentString(2) + commentOpen() + " Intentionally left blank\n";
        }
        return result + writer.indentString(1) + "end " + commentOpen() + " end switch " + switchVariableName;
    }

    @Override
    public String getReceiverPrefix() {
        // The colon makes Lua pass the table as self to the called method.
        return "self:";
    }

    @Override
    public String caseLabel(State state, StateChart owningChart) {
        return "if " + stateTest(state, owningChart) + " then";
    }

    @Override
    public String commentOpen() {
        return "--";
    }

    @Override
    public String space() {
        return "--";
    }

    @Override
    public String validationHandlerCall(String oldStateName, String newStateName, String machineName) {
        // A colon call gives the handler the machine as self, and both states are passed as
        // prefixed state constants.
        return "self:validationHandler(" + statesPrefix() + oldStateName + ", " + statesPrefix() + newStateName + ")";
    }

    @Override
    public String traceCallPrefix() {
        return "self:";
    }

    @Override
    public String eventParamDecl(String machineName, Region region) {
        return "msg)";
    }

    @Override
    public String scopeQualifier(String machineName) {
        // Qualifies names with the machine name and a colon, the form of the generated "function
        // Name:method()" definitions.
        return machineName + ":";
    }

    @Override
    public String caseLabelFor(State target, StateChart owningChart) {
        return "elseif " + stateTest(target, owningChart) + " then";
    }

    @Override
    public String openBrace(String machineName) {
        return "";
    }

    @Override
    public String closeBrace() {
        // Lua blocks need no opening token, so openBrace is empty and a block is closed with end.
        return "end";
    }

    @Override
    public String evConsumedAssign(String machineName, ActionCode actionCode) {
        return "local evConsumed = " + actionCode.consumedFalse();
    }

    @Override
    public String evConsumedOrTransitionCall(StateChart chartMakingCall, Region region, String machineName) {
        // The region call comes first so that it always runs; written as "evConsumed or ...",
        // Lua's short-circuit would skip it once the flag is true.
        return "evConsumed = " + getReceiverPrefix() + machineName + region.getName() + "(msg) or evConsumed";
    }

    @Override
    public String templatePrefix() {
        return "function ";
    }

    // the test of the state variable of the state's parent: its parent state or region, or the top level
    private String stateTest(State state, StateChart chart) {
        // A state under parent Door tests the variable suffixed Door; a top-level state of a
        // region named Motor uses suffix Motor; a top-level state of the main chart uses no
        // suffix.
        String parent = "";
        if (state.getParent() != chart.getStateTree().getRootState()) {
            parent = state.getParent().getName();
        } else if (chart.isInRegion()) {
            parent = ((Region) chart).getName();
        }
        return stateVarReference(CopyMode.NONE) + parent + " == " + statesPrefix() + state.getName();
    }
}
