// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A control node; exactly one of the tests is true for the kinds the stand-in knows. One kind
 * stands for both decision and merge nodes.
 */
public interface IControlNode extends IActivityNode {

    boolean isInitialNode();

    boolean isFinalNode();

    boolean isFlowFinalNode();

    boolean isDecisionMergeNode();
}
