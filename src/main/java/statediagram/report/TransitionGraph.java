package statediagram.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import codegen.CodegenConfig;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;

/**
 * The graph the test-route writers walk: its nodes are the leaf states the machine can be in,
 * each with the substates its history states resume, its steps the transitions that fire there
 * in UML order (a transition of an inner state hides the transitions of the outer states with
 * the same event; choices resolved into their branches). Entering a composite state leads to its
 * default leaf state, or, for a state with (shallow or deep) history, to the substate last
 * active there, as the generated code does; regions are not walked. It also writes routes as
 * test cases and counts the transitions they cover.
 */
public class TransitionGraph {

    /** A node: the leaf state and the substate each history state resumes, where not its default. */
    public static final class Node {
        public final State leaf;
        private final Map<State, State> resumed;

        Node(State leaf, Map<State, State> resumed) {
            this.leaf = leaf;
            this.resumed = resumed;
        }

        @Override
        public boolean equals(Object o) {
            // leaf is compared by identity and resumed by map equality. Nodes with the same leaf
            // but different remembered history are therefore different.
            return o instanceof Node && ((Node) o).leaf == leaf && ((Node) o).resumed.equals(resumed);
        }

        @Override
        public int hashCode() {
            return 31 * leaf.hashCode() + resumed.hashCode();
        }
    }

    /** One step of a route: a transition fired in a node and the node it leads to. */
    public static final class Step {
        public final Node from;
        public final Transition transition;
        public final Node to;

        Step(Node from, Transition transition, Node to) {
            this.from = from;
            this.transition = transition;
            this.to = to;
        }
    }

    private final StateChart chart;
    /** The transitions of each state, resolved once so that a branch is always the same object. */
    private final Map<State, Map<String, ArrayList<Transition>>> transitions = new HashMap<>();
    private final Map<Node, List<Step>> steps = new HashMap<>();
    private final Set<Transition> covered = new HashSet<>();
    private int routeCount = 0;

    public TransitionGraph(StateChart chart) {
        this.chart = chart;
    }

    /** The node the machine is in after its initialization. */
    public Node getStart() {
        return enter(chart.getStateTree().getRootState(), new HashMap<>(), false);
    }

    /** The steps possible in the node's leaf state, inner states' transitions first. */
    public List<Step> getSteps(Node node) {
        // Cached per node, so repeated calls return the same list and the same Step objects.
        return steps.computeIfAbsent(node, n -> {
            List<Step> result = new ArrayList<>();
            Set<String> handled = new HashSet<>();
            // Walks from the leaf outwards and stops at the state without a parent. That state's
            // own transitions are never included.
            for (State s = n.leaf; s.getParent() != null; s = s.getParent()) {
                Map<String, ArrayList<Transition>> own = transitionsOf(s);
                for (Map.Entry<String, ArrayList<Transition>> e : own.entrySet()) {
                    // Once an inner state handles an event, all of an outer state's transitions
                    // for that event are hidden, guarded or not.
                    if (!handled.contains(e.getKey())) {
                        for (Transition t : e.getValue()) {
                            // An inner transition stays in the same node. Otherwise resume is true
                            // unless TransitionsCanEndInHistoryStates is set and the target is not
                            // a history state id.
                            result.add(new Step(n, t, t.isInnerTransition() ? n : enter(chart.getState(t.getTarget()),
                                    n.resumed, !CodegenConfig.getInstance().isTransitionsCanEndInHistoryStates()
                                            || chart.getHistoryStates().get(t.getTarget()) != null)));
                        }
                    }
                }
                handled.addAll(own.keySet());
            }
            return result;
        });
    }

    /** Formats the route as test case with the next number and counts its transitions as covered. */
    public String format(List<Step> route) {
        // Numbering is per graph and starts at 1. It also advances for an empty route.
        StringBuilder text = new StringBuilder("Testcase " + ++routeCount + ":\n");
        for (Step step : route) {
            // covered is a set, so a transition used in several routes counts once. The
            // transitions cache keeps it the same object.
            covered.add(step.transition);
            // A null event prints as empty, for example "A --[x>0]--> B".
            String label = step.transition.getEvent() == null ? "" : step.transition.getEvent();
            if (step.transition.hasGuard()) {
                label += "[" + step.transition.getGuard() + "]";
            }
            text.append("  ").append(step.from.leaf.getName()).append(" --").append(label).append("--> ")
                    .append(step.to.leaf.getName()).append('\n');
        }
        return text.toString();
    }

    /** "Coverage: covered of all transitions", all = the transitions of the chart's states. */
    public String getCoverage() {
        int count = 0;
        for (State s : chart.getStates(false)) {
            if (!chart.getStateTree().isExcluded(s)) {
                for (List<Transition> list : transitionsOf(s).values()) {
                    count += list.size();
                }
            }
        }
        return "Coverage: " + covered.size() + " of " + count + " transitions";
    }

    private Map<String, ArrayList<Transition>> transitionsOf(State s) {
        return transitions.computeIfAbsent(s, k -> chart.getEventTransitions(k, true));
    }

    /**
     * The node reached by entering s: default states followed down, where a state with history
     * resumes its substate in resumed instead if resume (as the generated code does: always,
     * unless TransitionsCanEndInHistoryStates=yes, then only on a transition into the history
     * pseudostate).
     */
    private Node enter(State s, Map<State, State> resumed, boolean resume) {
        State leaf = s;
        // Follows initial states down. A composite state without an initial state becomes the leaf
        // itself.
        while (leaf.isComposite() && chart.getInitialState(leaf) != null) {
            State initial = chart.getInitialState(leaf);
            // A history state returns to its remembered substate only when resume is set. If
            // nothing is remembered, it falls back to the initial state.
            leaf = resume && leaf.isHistory() ? resumed.getOrDefault(leaf, initial) : initial;
        }
        // A copy, so the caller's map and the nodes built from it stay unchanged.
        Map<State, State> next = new HashMap<>(resumed);
        for (State sub = leaf; sub.getParent() != null; sub = sub.getParent()) {
            // Only non-default substates under history parents are kept. Entering the default
            // removes the entry, so equal situations give equal nodes. Example: going to C inside
            // history state H stores H to C, and entering H's initial state removes it.
            if (sub.getParent().isHistory() && sub != chart.getInitialState(sub.getParent())) {
                next.put(sub.getParent(), sub);
            } else {
                next.remove(sub.getParent());
            }
        }
        return new Node(leaf, next);
    }
}
