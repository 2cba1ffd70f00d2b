package statediagram.report.depthfirst;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.report.RouteWriter;
import statediagram.report.TransitionGraph.Node;
import statediagram.report.TransitionGraph.Step;

/**
 * Writes depth-first test routes (option -c): from the start state each route follows
 * transitions not taken before as deep as it can; a route ends where no such transition is left,
 * and the next one branches off the longest prefix that still has one. Every transition
 * reachable from the start is taken once.
 */
public class DepthFirstWriter extends RouteWriter {

    /**
     * This set is shared by every level of the recursion, so a transition taken in one branch is
     * closed to all later branches.
     */
    private final Set<Transition> taken = new HashSet<>();

    /**
     * @param chart  the chart whose routes are written
     * @param append true to add the routes to an existing file instead of replacing it
     */
    public DepthFirstWriter(StateChart chart, boolean append) {
        super(chart, append);
    }

    @Override
    protected void writeRoutes() throws IOException {
        walk(graph.getStart(), new ArrayList<>());
    }

    private void walk(Node leaf, List<Step> route) throws IOException {
        boolean extended = false;
        for (Step step : graph.getSteps(leaf)) {
            // Each transition is followed once across all routes, which also stops the recursion
            // on loops.
            if (taken.add(step.transition)) {
                extended = true;
                route.add(step);
                walk(step.to, route);
                // Undo the step so the next transition branches off the same prefix.
                route.remove(route.size() - 1);
            }
        }
        // A route is written only at a dead end. A start state without transitions writes nothing.
        if (!extended && !route.isEmpty()) {
            writeRoute(route);
        }
    }
}
