// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IActivityNode;
import com.change_vision.jude.api.inf.model.IFlow;

/**
 * Base of the <node> elements; FlowNode.resolve fills in the flows that enter and leave the node.
 */
abstract class FlowVertexNode extends Node implements IActivityNode {

    final List<IFlow> incomings = new ArrayList<>();
    final List<IFlow> outgoings = new ArrayList<>();

    FlowVertexNode(Element xml, Node owner) {
        super(xml, owner);
    }

    public IFlow[] getIncomings() {
        return incomings.toArray(new IFlow[0]);
    }

    public IFlow[] getOutgoings() {
        return outgoings.toArray(new IFlow[0]);
    }
}
