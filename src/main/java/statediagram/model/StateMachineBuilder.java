package statediagram.model;

import java.util.ArrayList;
import java.util.List;

import codegen.CodegenException;
import statediagram.parser.StateDiagramParser;

/**
 * Turns a parsed state chart into the state machine graph the generators work on: it links the
 * regions to their top chart and gives them their transitions, expands history states, maps
 * transition ends given by state name to state ids, replaces transitions through junctions,
 * entry and exit points by direct ones, adds missing initial transitions and marks the start
 * transitions.
 */
public class StateMachineBuilder {

    /**
     * Builds the chart after the parser's tree, transitions and history states have been set on
     * it. The parser's transition list is the flat list of all regions: each region gets the
     * transitions leaving its states.
     */
    public void build(StateChart chart, StateDiagramParser parser) throws CodegenException {
        // The chart is its own top chart; its regions and any attached submachines point to it.
        chart.setRootChart(chart);
        List<Region> regions = chart.getRegions();
        for (Region r : regions) {
            r.setRootChart(chart);
            // A region takes each transition whose source is one of its own states. The contains
            // check keeps each transition only once in a region's list.
            for (Transition t : parser.getTransitions()) {
                if (r.findOwnState(t.getSource()) != null && !r.getTransitions().contains(t)) {
                    r.getTransitions().add(t);
                }
            }
        }
        // History flags are set first. Names are mapped to ids and connector chains are merged
        // before initial transitions are completed, so merged transitions that leave an initial
        // pseudostate are also marked as start transitions.
        expandHistoryStates(chart);
        resolveInternalTransitions(chart);
        completeInitialTransitions(chart);
        // Each region keeps its own transition list, so it is resolved and completed on its own.
        for (Region r : regions) {
            resolveInternalTransitions(r);
            completeInitialTransitions(r);
        }
    }

    /**
     * Links a submachine or region read separately to the chart it is imported into: it shares
     * the parent's top chart (and so its history states), a region is registered with the
     * parent, and the transitions of a submachine that is no region are added to the parent.
     */
    public void attachSubmachine(StateChart parent, StateChart sub) throws CodegenException {
        // A parent without a top chart is the top chart itself, so nested imports all share one
        // root.
        StateChart root = parent.getRootChart() != null ? parent.getRootChart() : parent;
        sub.setRootChart(root);
        if (sub instanceof Region) {
            parent.attachRegion((Region) sub);
        } else {
            // Each transition is added only once, even if the submachine is attached again.
            for (Transition t : sub.getTransitions()) {
                if (!parent.getTransitions().contains(t)) {
                    parent.getTransitions().add(t);
                }
            }
        }
        for (Region r : sub.getRegions()) {
            r.setRootChart(root);
        }
        completeInitialTransitions(sub);
        for (Region r : sub.getRegions()) {
            completeInitialTransitions(r);
        }
    }

    /**
     * Sets the history flags of the states owning the history pseudostates (deep history sets
     * both flags) and propagates deep history to the states below. Transitions keep ending in
     * the history pseudostate: StateChart.getState resolves its id to the owner, and the kind
     * stays available through getHistoryStates().find(id).
     */
    public void expandHistoryStates(StateChart chart) throws CodegenException {
        for (HistoryState h : chart.getHistoryStates().values()) {
            if (h.getKind() == HistoryState.HistoryKind.Deep) {
                h.getOwner().setDeepHistory();
            } else {
                h.getOwner().setHistory();
            }
        }
        StateTree tree = chart.getStateTree();
        // Propagation runs only after all owners are flagged, so the result does not depend on the
        // map's iteration order.
        tree.postprocessHistory(tree.getRootState());
    }

    /**
     * Maps transition ends given by a state's name (internal transitions of XMI states carry the
     * owner's name) to the state's id, then replaces each chain in -> junction -> out (also
     * through entry and exit points) by direct transitions in -> target of out.
     */
    public void resolveInternalTransitions(StateChart chart) throws CodegenException {
        // Ends become ids here, so later lookups compare one form per state.
        for (Transition t : chart.getTransitions()) {
            t.setSource(toId(chart, t.getSource()));
            t.setTarget(toId(chart, t.getTarget()));
        }
        List<ConnectorState> connectors = new ArrayList<>();
        collectConnectors(chart.getStateTree(), connectors);
        for (Region r : chart.getRegions()) {
            collectConnectors(r.getStateTree(), connectors);
        }
        // Connectors are merged one at a time against the current list, so a chain through several
        // connectors collapses in any order: A->J1, J1->J2 and J2->B end as A->B.
        for (ConnectorState c : connectors) {
            mergeThrough(chart, c);
        }
    }

    /** The id of the state ref denotes; ids, history pseudostate ids and unknown ends stay. */
    private static String toId(StateChart chart, String ref) {
        if (ref == null) {
            return null;
        }
        // A history pseudostate id is kept, because getState would map it to the owner's id and
        // lose the history kind.
        for (HistoryState h : chart.getHistoryStates().values()) {
            if (ref.equals(h.getId())) {
                return ref;
            }
        }
        State s = chart.getState(ref);
        // Unknown ends, and states without an id, keep the reference as given.
        return s == null || s.getId() == null ? ref : s.getId();
    }

    private static void collectConnectors(StateTree tree, List<ConnectorState> connectors) {
        connectors.addAll(tree.getJunctions());
        connectors.addAll(tree.getEntryPoints());
        connectors.addAll(tree.getExitPoints());
    }

    /** Replaces the transitions into and out of connector c by direct transitions. */
    private static void mergeThrough(StateChart chart, ConnectorState c) {
        List<Transition> incoming = new ArrayList<>();
        List<Transition> outgoing = new ArrayList<>();
        for (Transition t : chart.getTransitions()) {
            boolean in = chart.refersTo(t.getTarget(), c);
            boolean out = chart.refersTo(t.getSource(), c);
            // A transition from c back to c counts as neither incoming nor outgoing and stays in
            // the list.
            if (in && !out) {
                incoming.add(t);
            } else if (out && !in) {
                outgoing.add(t);
            }
        }
        // A connector that lacks incoming or outgoing transitions is left untouched.
        if (incoming.isEmpty() || outgoing.isEmpty()) {
            return;
        }
        List<Transition> list = chart.getTransitions();
        // Each incoming transition is replaced in place by one merged transition per outgoing one.
        // For example, 2 in and 3 out give 6 merged transitions and remove 5.
        for (Transition in : incoming) {
            int index = list.indexOf(in);
            list.remove(index);
            for (Transition out : outgoing) {
                // The event and guard of the incoming transition win; the outgoing one's are used
                // only when the incoming one has none. The incoming action runs first.
                Transition merged = new Transition(in, in.getEvent() != null ? in.getEvent() : out.getEvent());
                merged.setTarget(out.getTarget());
                merged.setGuard(in.hasGuard() ? in.getGuard() : out.getGuard());
                merged.setAction(join(in.getAction(), out.getAction()));
                list.add(index++, merged);
            }
        }
        // Outgoing transitions are removed only after every incoming one has been merged with
        // them.
        list.removeAll(outgoing);
    }

    private static String join(String first, String second) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        // A null or empty side yields the other side unchanged; two actions are joined by a
        // newline, so "a" and "b" give "a\nb".
        return first + "\n" + second;
    }

    /**
     * Gives an initial pseudostate of the root without a transition (added by
     * StateTree.addInitState) a transition to the first substate that is neither initial nor
     * final, and marks every transition leaving an initial pseudostate as start transition.
     */
    private static void completeInitialTransitions(StateChart chart) {
        State root = chart.getStateTree().getRootState();
        State init = chart.getInitialSubstate(root);
        if (init != null && chart.getTransitionsFrom(init, root).isEmpty()) {
            // The first substate in child order that is neither initial nor final becomes the
            // default. If there is none, no transition is added.
            for (State s : root.getSubstates()) {
                if (!s.isInitial() && !s.isFinal()) {
                    Transition t = new Transition(init.getId() + "_default");
                    t.setSource(init.getId());
                    t.setTarget(s.getId());
                    chart.getTransitions().add(t);
                    break;
                }
            }
        }
        // Marking covers all transitions on every call, so repeated calls only set the flag again.
        // Sources not found as states are skipped.
        for (Transition t : chart.getTransitions()) {
            State source = chart.getState(t.getSource());
            if (source != null && source.isInitial()) {
                t.setStartTransition(true);
            }
        }
    }
}
