// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.Map;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IActivityNode;
import com.change_vision.jude.api.inf.model.IFlow;

/**
 * A <flow source target guard> element.
 */
class FlowNode extends Node implements IFlow {

    private FlowVertexNode source;
    private FlowVertexNode target;

    FlowNode(Element xml, Node owner) {
        super(xml, owner);
    }

    @Override
    void resolve(Map<String, Node> ids) {
        source = (FlowVertexNode) lookup(ids, attr("source"));
        target = (FlowVertexNode) lookup(ids, attr("target"));
        source.outgoings.add(this);
        target.incomings.add(this);
    }

    public String getGuard() {
        return attr("guard");
    }

    public IActivityNode getSource() {
        return source;
    }

    public IActivityNode getTarget() {
        return target;
    }
}
