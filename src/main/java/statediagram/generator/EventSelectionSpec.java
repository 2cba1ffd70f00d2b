package statediagram.generator;

import statediagram.model.Transition;

/**
 * Chains of event and guard tests in the event handler.
 */
public interface EventSelectionSpec {

    /**
     * One branch of the chain: index 0 opens it with the condition, lastIndex closes it
     * (with an empty default branch when hasDefaultCase).
     */
    String caseLine(String condition, int index, int lastIndex, boolean hasDefaultCase, boolean useElseIfSyntax);

    /** The test of the message against the event; with verbatim set the event text is the test itself. */
    String eventName(String event, boolean verbatim, String machineName, Transition transition);

    /** The test text of a guard. */
    String guardExpression(String guard);

    /** The action code of a transition as written into the handler. */
    String actionCode(String action);
}
