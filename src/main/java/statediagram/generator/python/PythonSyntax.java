/*
 * Supplies the Python spellings the shared generator asks for through CodeStyle: the state switch
 * becomes a match on a self.stateVar field with one case per state and a case _ catch-all, and
 * states, members and calls are reached through "States." and "self.". Entry, exit and do actions
 * are pasted verbatim, each ending in a newline. The trace calls, event parameter and
 * unknown-state code read CodegenConfig on every call, so the config at generation time decides
 * the output.
 */
package statediagram.generator.python;

import codegen.CodegenConfig;
import statediagram.generator.ActionCode;
import statediagram.generator.CodeStyle;
import statediagram.generator.StateMachineCodeGenerator.CopyMode;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.simulator.EventMap;
import text.CodeWriter;

/**
 * The Python texts of the state machine: a match statement per state variable, members reached
 * through "self.", "#" comments, and with PythonUseFunctionAnnotation annotated region methods.
 * Blocks the generator leaves empty get their "pass" from {@link PythonGenerator}.
 */
public class PythonSyntax implements CodeStyle {

    /**
     * Used here only to build indentation for the catch-all arm in switchEnd; nothing is written
     * through it.
     */
    protected final CodeWriter writer = new CodeWriter();

    @Override
    public String getStateVarName() {
        return "stateVar";
    }

    @Override
    public String switchStart(String switchVariableName) {
        // stateVarReference gives "self.stateVar", so switchVariableName "Main" yields "match
        // self.stateVarMain:".
        return "match " + stateVarReference(CopyMode.NONE) + switchVariableName + ":";
    }

    @Override
    public String switchEnd(String switchVariableName) {
        // The catch-all sits one level in, like the case labels, and any UnknownStateHandler code
        // two levels in, as its body.
        String result = writer.indentString(1) + "case _:\n";
        String handlerCode = CodegenConfig.getInstance().getUnknownStateHandlerCode();
        // Without handler code the case _ line has no body; the following comment line is skipped
        // when PythonGenerator looks for a deeper line, so it gets a "pass".
        if (handlerCode != null) {
            result += writer.indentText(handlerCode, 2, false) + "\n";
        }
        // Python has no closing token, so the match ends with a comment on its own line.
        return result + commentOpen() + " end match " + switchVariableName;
    }

    @Override
    public String getReceiverPrefix() {
        return "self.";
    }

    @Override
    public String caseLabel(State state, StateChart owningChart) {
        return "case " + statesPrefix() + state.getName() + ":";
    }

    @Override
    public String caseBreak(String switchVariableName) {
        return commentOpen() + " end of case " + switchVariableName;
    }

    @Override
    public String commentOpen() {
        return "#";
    }

    @Override
    public String commentClose() {
        return "";
    }

    @Override
    public String space() {
        return "#";
    }

    @Override
    public String validationHandlerCall(String oldStateName, String newStateName, String machineName) {
        return "self.validationHandler(" + statesPrefix() + oldStateName + ", " + statesPrefix() + newStateName + ")";
    }

    @Override
    public String stateVarReference(CopyMode copyMode) {
        // The copy mode is ignored; callers such as switchStart append the variable suffix.
        return "self." + getStateVarName();
    }

    @Override
    public String getCopyPrefix(CopyMode copyMode) {
        return "";
    }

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
    public String traceEventCall(Transition t, String guard, EventMap events) {
        // With tracing off this is null, as traceEventInt would also give; with it on, the
        // EventMap index of the transition's event under this guard becomes the argument, so index
        // 3 gives "TraceEvent(3)".
        if (!CodegenConfig.getInstance().isTraceEnabled()) {
            return null;
        }
        return traceEventInt(events.indexOfGuardedEvent(t, guard));
    }

    @Override
    public String exitActionCall(State s) {
        // A null state or one without an exit action yields an empty string; the trailing newline
        // lets several action calls stack line by line.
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
    public String statesPrefix() {
        return "States.";
    }

    @Override
    public String eventParamDecl(String machineName, Region region) {
        // The opening parenthesis comes from the caller, as in PythonGenerator's "def
        // processEvent("; with annotations this closes as "self, msg: Events) -> int", or with int
        // when enums are off.
        if (CodegenConfig.getInstance().isPythonUseFunctionAnnotation()) {
            return "self, msg: " + eventType() + ") -> int";
        }
        return "self, msg)";
    }

    @Override
    public String eventArg(String machineName, Region region, boolean eventConsumedEmpty) {
        return "msg";
    }

    @Override
    public String returnTypePrefix(String machineName) {
        return "";
    }

    @Override
    public String scopeQualifier(String machineName) {
        return "";
    }

    @Override
    public CopyMode copyKind(StateChart owningChart, State s, boolean inRegion) {
        return CopyMode.NONE;
    }

    @Override
    public String getEmptySuffix() {
        return "";
    }

    @Override
    public String identity(String name) {
        return name;
    }

    @Override
    public String caseLabelFor(State target, StateChart owningChart) {
        return caseLabel(target, owningChart);
    }

    @Override
    public String traceEventInt(int eventCode) {
        return CodegenConfig.getInstance().isTraceEnabled() ? "TraceEvent(" + eventCode + ")" : null;
    }

    @Override
    public String openBrace(String machineName) {
        return ":";
    }

    @Override
    public String closeBrace() {
        return "";
    }

    @Override
    public String evConsumedAssign(String machineName, ActionCode actionCode) {
        // With PythonActionCode's consumedFalse this reads "evConsumed = 0".
        return "evConsumed = " + actionCode.consumedFalse();
    }

    @Override
    public String evConsumedOrTransitionCall(StateChart chartMakingCall, Region region, String machineName) {
        // ORs the region method's result into the flag, so machine "Light" and region "Main" give
        // "evConsumed |= self.LightMain(msg)".
        return "evConsumed |= " + getReceiverPrefix() + machineName + region.getName() + "(msg)";
    }

    @Override
    public String templatePrefix() {
        return "def ";
    }

    @Override
    public String nullTransitionAction(State pastState, State presentState, Transition transition) {
        return null;
    }

    /** The annotation type of an event: the Events enum, or int without PythonUseEnums. */
    private String eventType() {
        return CodegenConfig.getInstance().isPythonUseEnums() ? "Events" : "int";
    }
}
