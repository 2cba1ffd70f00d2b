package statediagram.traversal;

import codegen.CodegenException;
import statediagram.model.Region;
import statediagram.model.RegionProxyState;
import statediagram.model.State;
import statediagram.model.StateChart;

/**
 * Walks a state hierarchy depth-first in pre-order. A state's substates come before its
 * regions; a region is entered through a {@link RegionProxyState} for its root, visited with the
 * region as chart.
 */
public class StateTraverser {

    private final StateVisitor visitor;

    public StateTraverser(StateVisitor visitor) {
        this.visitor = visitor;
    }

    /**
     * Visits root and everything below it.
     *
     * @return false if the visitor stopped the traversal
     */
    public boolean traverse(State root, StateChart chart) throws CodegenException {
        // A state is visited before anything below it. A false result ends the whole walk, because
        // it is passed up through every caller.
        if (!visitor.visit(root, chart)) {
            return false;
        }
        for (State child : root.getSubstates()) {
            // After the first false, no later sibling, region or outer state is visited.
            if (!traverse(child, chart)) {
                return false;
            }
        }
        for (Region region : root.getRegions()) {
            // A new proxy is made on each traversal. The region goes in as chart, so its states
            // are visited with the region.
            if (!traverse(new RegionProxyState(region, region.getStateTree().getRootState()), region)) {
                return false;
            }
        }
        return true;
    }
}
