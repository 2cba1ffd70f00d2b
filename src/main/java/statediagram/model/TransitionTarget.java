package statediagram.model;

/**
 * The pseudo state a region's state variable holds for the region as a whole (the simulator
 * stores one per region); it is a region proxy and never an innermost state.
 */
public class TransitionTarget extends RegionProxyState {

    /**
     * This adds nothing to RegionProxyState; only the type marks the region-level pseudo state.
     */
    public TransitionTarget(Region region, State regionRoot) {
        super(region, regionRoot);
    }
}
