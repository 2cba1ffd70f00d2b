// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.Map;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.ITransition;
import com.change_vision.jude.api.inf.model.IVertex;

/**
 * A <transition source target event guard action> element, or an <internal event guard action>
 * element whose source and target are the state it sits in.
 */
class TransitionNode extends Node implements ITransition {

    final boolean internal;
    private VertexNode source;
    private VertexNode target;

    TransitionNode(Element xml, Node owner) {
        super(xml, owner);
        internal = xml.getName().equals("internal");
    }

    @Override
    void resolve(Map<String, Node> ids) {
        if (internal) {
            source = (VertexNode) owner;
            target = source;
        } else {
            source = (VertexNode) lookup(ids, attr("source"));
            target = (VertexNode) lookup(ids, attr("target"));
            source.outgoings.add(this);
            target.incomings.add(this);
        }
    }

    public String getEvent() {
        return attr("event");
    }

    public String getGuard() {
        return attr("guard");
    }

    public String getAction() {
        return attr("action");
    }

    public IVertex getSource() {
        return source;
    }

    public IVertex getTarget() {
        return target;
    }
}
