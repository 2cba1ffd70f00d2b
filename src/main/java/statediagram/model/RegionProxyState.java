package statediagram.model;

import java.util.List;

/**
 * Stands for the root state of a region while code is generated for the region: it is named
 * after the region, has the id and the substates of the region root, and its parent is the
 * state that owns the region.
 */
public class RegionProxyState extends ConnectorState {

    private final Region region;
    private final State regionRoot;

    public RegionProxyState(Region region, State regionRoot) {
        // The name comes from the region, the id from the region root.
        super(region.getName(), regionRoot.getId());
        this.region = region;
        this.regionRoot = regionRoot;
    }

    @Override
    public State getParent() {
        // Null for a region nested directly in a region, whose parent state is null.
        return region.getParentState();
    }

    @Override
    public List<State> getSubstates() {
        // The root's own list: isComposite and later changes see the region root's substates.
        return regionRoot.getSubstates();
    }

    /** A region resumes its last state when its root has history. */
    @Override
    public boolean isHistory() {
        return regionRoot.isHistory();
    }
}
