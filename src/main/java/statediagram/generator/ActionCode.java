package statediagram.generator;

import statediagram.model.Transition;

/**
 * The texts around the consumed flag of the event handler: the test that the event was not yet
 * consumed, marking a transition as taken, and the flag's initial value.
 */
public interface ActionCode {

    /** Opens the block that runs only while the event is not consumed. */
    String openProcessedCheck();

    /** Closes the block opened by {@link #openProcessedCheck()}. */
    String closeBlock();

    /** Marks the event as consumed by the given transition. */
    String markConsumed(Transition transition);

    /** The value of the flag when no transition was taken. */
    String consumedFalse();
}
