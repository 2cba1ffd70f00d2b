package statediagram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the pseudostates that connect transitions (choice, junction, entry and exit point)
 * and of the region proxies. It keeps the ids of its incoming and outgoing transitions.
 */
public abstract class ConnectorState extends State {

    private final List<String> incoming = new ArrayList<>();
    private final List<String> outgoing = new ArrayList<>();

    protected ConnectorState() {
    }

    protected ConnectorState(String name, String id) {
        // Connectors are never initial: the flag is always passed as false.
        super(name, id, false);
    }

    public void addIncoming(String transitionId) {
        incoming.add(transitionId);
    }

    public void addOutgoing(String transitionId) {
        outgoing.add(transitionId);
    }

    /**
     * Only the stored ids are dropped; the transitions themselves stay in the chart.
     */
    public void clearIncomingTransitions() {
        incoming.clear();
    }

    public void clearOutgoingTransitions() {
        outgoing.clear();
    }
}
