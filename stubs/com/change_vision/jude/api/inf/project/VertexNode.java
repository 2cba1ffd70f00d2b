// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.ITransition;
import com.change_vision.jude.api.inf.model.IVertex;

/**
 * Base of the vertex elements; TransitionNode.resolve fills in the transitions that enter and
 * leave the vertex.
 */
abstract class VertexNode extends Node implements IVertex {

    final List<ITransition> incomings = new ArrayList<>();
    final List<ITransition> outgoings = new ArrayList<>();

    VertexNode(Element xml, Node owner) {
        super(xml, owner);
    }

    public ITransition[] getIncomings() {
        return incomings.toArray(new ITransition[0]);
    }

    public ITransition[] getOutgoings() {
        return outgoings.toArray(new ITransition[0]);
    }
}
