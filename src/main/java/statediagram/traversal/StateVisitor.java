package statediagram.traversal;

import codegen.CodegenException;
import statediagram.model.State;
import statediagram.model.StateChart;

/**
 * Called by a {@link StateTraverser} for each state it reaches.
 */
public interface StateVisitor {

    /**
     * Visits a state of the given chart (the region for states inside a region).
     *
     * @return true to continue the traversal, false to stop it
     */
    boolean visit(State state, StateChart chart) throws CodegenException;
}
