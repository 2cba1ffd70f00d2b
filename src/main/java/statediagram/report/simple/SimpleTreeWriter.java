package statediagram.report.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import codegen.CodegenConfig;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.report.TransitionGraph;
import statediagram.report.TransitionGraph.Node;
import statediagram.report.TransitionGraph.Step;

/**
 * Prints the test routes with loop detection (option -cL&lt;n&gt;) to standard output: every
 * route from the start state, branching at each state into all its transitions, until it ends
 * in a state without transitions or enters a state it has already entered n + 1 times (n from
 * CodegenConfig.getLoopDetectionLimit()), so each loop is run at most n + 1 times.
 */
public class SimpleTreeWriter {

    private TransitionGraph graph;
    private final Map<State, Integer> visits = new HashMap<>();
    private int limit;

    public void write(StateChart chart) {
        graph = new TransitionGraph(chart);
        // Example: a limit setting of 2 gives 3, so a state can be entered three times before the
        // route is cut.
        limit = CodegenConfig.getInstance().getLoopDetectionLimit() + 1;
        Node start = graph.getStart();
        // The start counts as already entered once.
        visits.put(start.leaf, 1);
        walk(start, new ArrayList<>());
        System.out.println(graph.getCoverage());
    }

    private void walk(Node leaf, List<Step> route) {
        List<Step> steps = graph.getSteps(leaf);
        // An empty route, at a start without transitions, prints nothing.
        if (steps.isEmpty() && !route.isEmpty()) {
            System.out.print(graph.format(route));
        }
        for (Step step : steps) {
            route.add(step);
            int count = visits.merge(step.to.leaf, 1, Integer::sum);
            // Over the limit, the route is printed with the step that went over, and it is not
            // extended.
            if (count > limit) {
                System.out.print(graph.format(route));
            } else {
                walk(step.to, route);
            }
            // Undo the count and the step, so each sibling sees only the counts of its own prefix.
            visits.merge(step.to.leaf, -1, Integer::sum);
            route.remove(route.size() - 1);
        }
    }
}
