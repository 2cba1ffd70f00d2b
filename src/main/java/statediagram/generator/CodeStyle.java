package statediagram.generator;

import statediagram.generator.StateMachineCodeGenerator.CopyMode;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.simulator.EventMap;

/**
 * The texts of one target language that the state machine generator writes: switch and case
 * statements, comments, state variable access, entry/exit/do calls, trace calls and the
 * signatures of the region functions.
 */
public interface CodeStyle {

    /** Base name of the state variables ("stateVar"); a parent or region name is appended. */
    String getStateVarName();

    /** Opens the switch over the state variable of the named parent ("" for the top level). */
    String switchStart(String switchVariableName);

    /** The default branch and the end of the switch over the named state variable. */
    String switchEnd(String switchVariableName);

    /** Receiver prefix of calls to the machine's own functions (e.g. "this."). */
    String getReceiverPrefix();

    /** Case label of the first state of a switch. */
    String caseLabel(State state, StateChart owningChart);

    /** Ends the case of the named state. */
    String caseBreak(String switchVariableName);

    /**
     * Opens a comment; callers add the space between it and the text.
     */
    String commentOpen();

    /**
     * Closes a comment; callers write it right after the text and add any space themselves.
     */
    String commentClose();

    /** Prefix of the continuation lines of a comment. */
    String space();

    /** Call of the user's validation handler for a change from one state to another. */
    String validationHandlerCall(String oldStateName, String newStateName, String machineName);

    /** Access to the state variables in the given copy mode, ending where the variable's parent name follows. */
    String stateVarReference(CopyMode copyMode);

    String getCopyPrefix(CopyMode copyMode);

    /** First argument of a change-to-state call (e.g. an instance pointer). */
    String instanceArgument(boolean nullActionBool);

    /** Receiver prefix of trace calls. */
    String traceCallPrefix();

    /** Name of the variable holding the event. */
    String msgName(String machineName);

    /** The trace call of a transition with the given guard, null when tracing is off. */
    String traceEventCall(Transition t, String guard, EventMap events);

    /**
     * Call of the exit action of s; entryActionCall and doActionCall are its counterparts for
     * entry and do actions.
     */
    String exitActionCall(State s);

    String entryActionCall(State s);

    String doActionCall(State s);

    /** Qualifier of a state constant (e.g. "States::"). */
    String statesPrefix();

    /** The event parameter of a region function, with the closing parenthesis. */
    String eventParamDecl(String machineName, Region region);

    /**
     * The argument passed for the parameter of eventParamDecl when a region function is called.
     */
    String eventArg(String machineName, Region region, boolean eventConsumedEmpty);

    /** Return type of the event handler and the region functions, with a trailing space. */
    String returnTypePrefix(String machineName);

    /** Qualifier of a member defined outside its class (e.g. "Machine::"). */
    String scopeQualifier(String machineName);

    /** Which copy of the state variables a state variable update writes. */
    CopyMode copyKind(StateChart owningChart, State s, boolean inRegion);

    String getEmptySuffix();

    /** The name of a state constant as written after {@link #statesPrefix()}. */
    String identity(String name);

    /** Case label of a further state of a switch. */
    String caseLabelFor(State target, StateChart owningChart);

    /** The trace call for the given event index, null when tracing is off. */
    String traceEventInt(int eventCode);

    /** Opens the body of a function. */
    String openBrace(String machineName);

    /** Closes the body of a function. */
    String closeBrace();

    /** Declaration of the consumed flag at the start of a region function. */
    String evConsumedAssign(String machineName, ActionCode actionCode);

    /** Call of a region function that adds its result to the consumed flag. */
    String evConsumedOrTransitionCall(StateChart chartMakingCall, Region region, String machineName);

    /** Text in front of the signature of a region function. */
    String templatePrefix();

    /** Statement written after each transition, null when the language needs none. */
    String nullTransitionAction(State pastState, State presentState, Transition transition);
}
