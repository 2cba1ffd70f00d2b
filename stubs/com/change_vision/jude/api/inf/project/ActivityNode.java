// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IActivity;
import com.change_vision.jude.api.inf.model.IActivityNode;
import com.change_vision.jude.api.inf.model.IFlow;

/**
 * An <activity> element: the <node> and <flow> elements inside it.
 */
class ActivityNode extends Node implements IActivity {

    private final List<IActivityNode> activityNodes = new ArrayList<>();
    private final List<IFlow> flows = new ArrayList<>();

    ActivityNode(Element xml, Node owner) {
        super(xml, owner);
    }

    @Override
    void add(Node child) {
        if (child instanceof FlowVertexNode) {
            activityNodes.add((FlowVertexNode) child);
        } else if (child instanceof FlowNode) {
            flows.add((FlowNode) child);
        } else {
            super.add(child);
        }
    }

    public IActivityNode[] getActivityNodes() {
        return activityNodes.toArray(new IActivityNode[0]);
    }

    public IFlow[] getFlows() {
        return flows.toArray(new IFlow[0]);
    }
}
