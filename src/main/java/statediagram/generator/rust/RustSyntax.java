package statediagram.generator.rust;

import codegen.CodegenConfig;
import statediagram.csharp.CSharpSyntax;
import statediagram.generator.ActionCode;
import statediagram.generator.StateMachineCodeGenerator.CopyMode;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import text.CodeWriter;

/**
 * The Rust texts of the state machine: the C# brace, comment and trace texts, with a match over
 * the state variable with one block arm per state, the machine reached through self, and the
 * region functions written as methods.
 */
public class RustSyntax extends CSharpSyntax {
    /**
     * Used only for its indent helpers; it is never given a writer.
     */
    private final CodeWriter out = new CodeWriter();

    @Override
    public String switchStart(String switchVariableName) {
        return "match " + stateVarReference(CopyMode.NONE) + switchVariableName + " {";
    }

    /** The catch-all arm, with the UnknownStateHandler code, and the end of the match. */
    @Override
    public String switchEnd(String switchVariableName) {
        String handlerCode = CodegenConfig.getInstance().getUnknownStateHandlerCode();
        // Rust rejects a match that does not cover every value, so the catch-all arm is written
        // even when there is no handler code.
        String body = handlerCode != null ? out.indentText(handlerCode, 2, false)
                : out.indentString(2) + commentOpen() + " Intentionally left blank" + commentClose();
        return out.indentString(1) + "_ => {\n" + body + "\n" + out.indentString(1) + "}\n"
                + "} " + commentOpen() + " end match " + switchVariableName + commentClose();
    }

    @Override
    public String getReceiverPrefix() {
        return "self.";
    }

    @Override
    public String caseLabel(State state, StateChart owningChart) {
        return statesPrefix() + state.getName() + " => {";
    }

    @Override
    public String caseBreak(String switchVariableName) {
        // Closes the block opened by caseLabel. Rust arms do not fall through, so no break is
        // written.
        return "} " + commentOpen() + " end of arm " + switchVariableName + " " + commentClose();
    }

    @Override
    public String validationHandlerCall(String oldStateName, String newStateName, String machineName) {
        // machineName is not used; both states are written as qualified States:: values.
        return "self.validationHandler(" + statesPrefix() + oldStateName + ", " + statesPrefix() + newStateName + ");";
    }

    @Override
    public String stateVarReference(CopyMode copyMode) {
        // The copy mode is ignored: the state variable is always read as a field of self.
        return "self." + getStateVarName();
    }

    /** The change-to-state functions take the machine as first argument. */
    @Override
    public String instanceArgument(boolean nullActionBool) {
        return "self, ";
    }

    @Override
    public String traceCallPrefix() {
        return "self.";
    }

    @Override
    public String msgName(String machineName) {
        return "msg";
    }

    @Override
    public String exitActionCall(State s) {
        return s.hasExitAction() ? s.getExitAction() + "\n" : "";
    }

    @Override
    public String entryActionCall(State s) {
        return s.hasEntryAction() ? s.getEntryAction() + "\n" : "";
    }

    @Override
    public String doActionCall(State s) {
        return s.hasDoAction() ? s.getDoAction() + "\n" : "";
    }

    @Override
    public String statesPrefix() {
        return "States::";
    }

    @Override
    public String eventParamDecl(String machineName, Region region) {
        // Ends the parameter list that the caller opens. The methods take &mut self because they
        // change the machine through self, and the i32 they return is evConsumed.
        return "&mut self, msg: Events) -> i32 ";
    }

    @Override
    public String returnTypePrefix(String machineName) {
        return "";
    }

    @Override
    public String evConsumedAssign(String machineName, ActionCode actionCode) {
        // Mutable because each transition ORs into it.
        return "let mut evConsumed: i32 = 0;";
    }

    @Override
    public String templatePrefix() {
        return "fn ";
    }

    /** Every transition marks the event as consumed, whatever ReturnEventProcessed says. */
    @Override
    public String nullTransitionAction(State pastState, State presentState, Transition transition) {
        return "evConsumed |= 1;";
    }
}
