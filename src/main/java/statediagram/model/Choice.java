package statediagram.model;

/**
 * A choice pseudostate: one incoming transition branches to outgoing transitions by guard.
 */
public class Choice extends ConnectorState {
}
