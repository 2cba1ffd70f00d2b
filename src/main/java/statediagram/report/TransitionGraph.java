package statediagram.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;

/**
 * The graph the test-route writers walk: its nodes are the leaf states the machine can be in,
 * its steps the transitions that fire there in UML order (a transition of an inner state hides
 * the transitions of the outer states with the same event; choices resolved into their
 * branches). Entering a composite state leads to its default leaf state; history is not
 * followed and regions are not walked. It also writes routes as test cases and counts the
 * transitions they cover.
 */
public class TransitionGraph {

    /** One step of a route: a transition fired in a leaf state and the leaf state it leads to. */
    public static final class Step {
        public final State from;
        public final Transition transition;
        public final State to;

        Step(State from, Transition transition, State to) {
            this.from = from;
            this.transition = transition;
            this.to = to;
        }
    }

    private final StateChart chart;
    /** The transitions of each state, resolved once so that a branch is always the same object. */
    private final Map<State, Map<String, ArrayList<Transition>>> transitions = new HashMap<>();
    private final Map<State, List<Step>> steps = new HashMap<>();
    private final Set<Transition> covered = new HashSet<>();
    private int routeCount = 0;

    public TransitionGraph(StateChart chart) {
        this.chart = chart;
    }

    /** The leaf state the machine is in after its initialization. */
    public State getStart() {
        return enter(chart.getStateTree().getRootState());
    }

    /** The steps possible in the leaf state, inner states' transitions first. */
    public List<Step> getSteps(State leaf) {
        return steps.computeIfAbsent(leaf, l -> {
            List<Step> result = new ArrayList<>();
            Set<String> handled = new HashSet<>();
            for (State s = l; s.getParent() != null; s = s.getParent()) {
                Map<String, ArrayList<Transition>> own = transitionsOf(s);
                for (Map.Entry<String, ArrayList<Transition>> e : own.entrySet()) {
                    if (!handled.contains(e.getKey())) {
                        for (Transition t : e.getValue()) {
                            result.add(new Step(l, t, t.isInnerTransition() ? l : enter(chart.getState(t.getTarget()))));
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
        StringBuilder text = new StringBuilder("Testcase " + ++routeCount + ":\n");
        for (Step step : route) {
            covered.add(step.transition);
            String label = step.transition.getEvent() == null ? "" : step.transition.getEvent();
            if (step.transition.hasGuard()) {
                label += "[" + step.transition.getGuard() + "]";
            }
            text.append("  ").append(step.from.getName()).append(" --").append(label).append("--> ")
                    .append(step.to.getName()).append('\n');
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

    /** The leaf state reached by entering s: default states followed down. */
    private State enter(State s) {
        State leaf = s;
        while (leaf.isComposite() && chart.getInitialState(leaf) != null) {
            leaf = chart.getInitialState(leaf);
        }
        return leaf;
    }
}
