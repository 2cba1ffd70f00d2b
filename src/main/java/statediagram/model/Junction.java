package statediagram.model;

/**
 * A junction pseudostate: chains incoming and outgoing transition segments.
 */
public class Junction extends ConnectorState {
}
