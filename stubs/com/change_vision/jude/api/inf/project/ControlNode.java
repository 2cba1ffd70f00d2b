// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IControlNode;

/**
 * A <node kind> element, kind being initial, final, flowFinal or decisionMerge.
 */
class ControlNode extends FlowVertexNode implements IControlNode {

    ControlNode(Element xml, Node owner) {
        super(xml, owner);
    }

    public boolean isInitialNode() {
        return attr("kind").equals("initial");
    }

    public boolean isFinalNode() {
        return attr("kind").equals("final");
    }

    public boolean isFlowFinalNode() {
        return attr("kind").equals("flowFinal");
    }

    public boolean isDecisionMergeNode() {
        return attr("kind").equals("decisionMerge");
    }
}
