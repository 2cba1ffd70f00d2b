package statediagram.model;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders states by nesting depth, outermost first. States in a region count the depth of the
 * state owning the region. Equal depths compare equal, so a stable sort keeps their order.
 */
public class StateOrderComparator implements Comparator<State> {

    /** Region root to the state owning the region. */
    private final Map<State, State> regionOwners = new HashMap<>();

    public StateOrderComparator(StateChart chart) {
        for (Region region : chart.getRegions()) {
            // A region root has no parent; this map lets the depth count continue at the owning
            // state.
            regionOwners.put(region.getStateTree().getRootState(), region.getParentState());
        }
    }

    @Override
    public int compare(State a, State b) {
        return Integer.compare(depth(a), depth(b));
    }

    private int depth(State s) {
        int depth = 0;
        State p = s.getParent();
        while (p != null) {
            depth++;
            State next = p.getParent();
            // At a region root the walk jumps to its owner. A state in a region of a top level
            // state counts the region root, the owner and the root, so its depth is 3.
            p = next != null ? next : regionOwners.get(p);
        }
        return depth;
    }
}
