package statediagram.report.breadthfirst;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.report.RouteWriter;
import statediagram.report.TransitionGraph.Node;
import statediagram.report.TransitionGraph.Step;

/**
 * Writes breadth-first test routes (option -c1): the states are visited in the order of their
 * distance from the start state, and for each transition the shortest route that ends with it
 * is written, so the routes come in the order of their length.
 */
public class BreadthFirstWriter extends RouteWriter {

    public BreadthFirstWriter(StateChart chart) {
        super(chart, false);
    }

    @Override
    protected void writeRoutes() throws IOException {
        Map<Node, List<Step>> shortest = new HashMap<>();
        Set<Transition> taken = new HashSet<>();
        Queue<Node> queue = new ArrayDeque<>();
        Node start = graph.getStart();
        shortest.put(start, new ArrayList<>());
        queue.add(start);
        while (!queue.isEmpty()) {
            Node leaf = queue.remove();
            for (Step step : graph.getSteps(leaf)) {
                // Each transition is written once, from the first state the queue reaches it from.
                if (!taken.add(step.transition)) {
                    continue;
                }
                // This is a copy, so adding the step never changes the stored route of leaf.
                List<Step> route = new ArrayList<>(shortest.get(leaf));
                route.add(step);
                writeRoute(route);
                // Only the first route to a state is kept and queued. States leave the queue in
                // order of distance, so that route is a shortest one, and every later route
                // through the state extends it.
                if (!shortest.containsKey(step.to)) {
                    shortest.put(step.to, route);
                    queue.add(step.to);
                }
            }
        }
    }
}
