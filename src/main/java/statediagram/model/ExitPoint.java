package statediagram.model;

/**
 * An exit point connection point of a state machine or composite state.
 */
public class ExitPoint extends ConnectorState {
}
