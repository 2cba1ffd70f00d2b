package statediagram.model;

/**
 * An entry point connection point of a state machine or composite state.
 */
public class EntryPoint extends ConnectorState {
}
