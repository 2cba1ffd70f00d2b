package statediagram.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks a built state chart or region before code is generated from it and reports on stderr
 * what the generated machine could not do: transitions whose ends name no state, composite
 * states without a default state, choices without a way out, and states no sequence of
 * transitions reaches. check returns the number of problems found, 0 when there are none.
 */
public class ReachabilityChecker {

    /** What check looks at. */
    public enum CheckKind {
        /** The source and target of every transition of the chart denote a state. */
        ONLY_TRANSITIONS,
        /** Every composite state (and the root) has a default state, every choice an outgoing transition. */
        OTHER_THAN_TRANSITIONS,
        /** Every state of the chart's tree is reached from the root. */
        CONNECTIVITY
    }

    /**
     * May be a region; its transition ends are then looked up in its top chart.
     */
    private final StateChart chart;

    public ReachabilityChecker(StateChart chart) {
        this.chart = chart;
    }

    public int check(CheckKind kind) {
        switch (kind) {
        case ONLY_TRANSITIONS:
            return checkTransitionEnds();
        case OTHER_THAN_TRANSITIONS:
            return checkDefaultsAndChoices();
        default:
            // CONNECTIVITY; any kind not named above also ends up here.
            return checkConnectivity();
        }
    }

    /** Ends are looked up in the top chart, as a transition may leave its region. */
    private int checkTransitionEnds() {
        // A chart with no root chart set is taken as the top chart.
        StateChart top = chart.getRootChart() != null ? chart.getRootChart() : chart;
        int problems = 0;
        for (Transition t : chart.getTransitions()) {
            // Both ends are checked separately, so one transition can count as two problems.
            if (top.getState(t.getSource()) == null) {
                System.err.println("Transition " + t.getId() + ": source <" + t.getSource() + "> is no state of the model");
                problems++;
            }
            if (top.getState(t.getTarget()) == null) {
                System.err.println("Transition " + t.getId() + ": target <" + t.getTarget() + "> is no state of the model");
                problems++;
            }
        }
        return problems;
    }

    private int checkDefaultsAndChoices() {
        StateTree tree = chart.getStateTree();
        int problems = 0;
        // The root gets a message of its own. A default state that is a Choice still counts as
        // present.
        if (tree.getRootState().isComposite() && chart.getInitialState(tree.getRootState()) == null) {
            System.err.println("The state machine has no initial transition");
            problems++;
        }
        for (State s : tree.getStates()) {
            if (s.isComposite() && chart.getInitialState(s) == null) {
                System.err.println("State <" + s.getName() + "> has substates but no initial transition");
                problems++;
            }
        }
        for (Choice c : tree.getChoices()) {
            // Only this chart's transitions are searched, not those of its regions.
            if (chart.getOutgoingTransitions(c, chart.getTransitions()).isEmpty()) {
                System.err.println("Choice <" + c.getName() + "> has no outgoing transition");
                problems++;
            }
        }
        return problems;
    }

    /**
     * Starts at the root; a reached state reaches its parent (being in a state means being in
     * its parent), its initial pseudostate and the targets of the transitions leaving it.
     */
    private int checkConnectivity() {
        StateTree tree = chart.getStateTree();
        Set<State> reached = new HashSet<>();
        reached.add(tree.getRootState());
        boolean grown = true;
        // Repeats until a pass adds nothing. Every pass that goes on adds a state, so there are at
        // most as many passes as states.
        while (grown) {
            grown = false;
            // Iterates a copy, because the loop body adds to reached.
            for (State s : Set.copyOf(reached)) {
                if (s.getParent() != null) {
                    grown |= reached.add(s.getParent());
                }
                State init = chart.getInitialSubstate(s);
                if (init != null) {
                    grown |= reached.add(init);
                }
            }
            for (Transition t : chart.getTransitions()) {
                State target = chart.getState(t.getTarget());
                // getState(null) is null and null is never added to reached, so transitions with
                // unknown ends are skipped.
                if (target != null && reached.contains(chart.getState(t.getSource()))) {
                    grown |= reached.add(target);
                }
            }
        }
        int problems = 0;
        for (State s : tree.getStates()) {
            if (!reached.contains(s)) {
                System.err.println("State <" + s.getName() + "> is not reached from the initial state");
                problems++;
            }
        }
        return problems;
    }
}
