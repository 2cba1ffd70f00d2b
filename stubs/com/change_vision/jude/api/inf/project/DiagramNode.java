// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IStateMachine;
import com.change_vision.jude.api.inf.model.IStateMachineDiagram;
import com.change_vision.jude.api.inf.model.ITransition;
import com.change_vision.jude.api.inf.model.IVertex;

/**
 * A <stateMachineDiagram> element and its state machine: the vertices directly inside it, and the
 * <transition> elements anywhere inside it (states and regions hand theirs up to here).
 */
class DiagramNode extends Node implements IStateMachineDiagram {

    private final List<IVertex> vertexes = new ArrayList<>();
    private final List<ITransition> transitions = new ArrayList<>();
    final IStateMachine stateMachine = new IStateMachine() {

        public IVertex[] getVertexes() {
            return vertexes.toArray(new IVertex[0]);
        }

        public ITransition[] getTransitions() {
            return transitions.toArray(new ITransition[0]);
        }
    };

    DiagramNode(Element xml, Node owner) {
        super(xml, owner);
    }

    @Override
    void add(Node child) {
        if (child instanceof VertexNode) {
            vertexes.add((VertexNode) child);
        } else if (child instanceof TransitionNode) {
            transitions.add((TransitionNode) child);
        } else {
            super.add(child);
        }
    }

    public IStateMachine getStateMachine() {
        return stateMachine;
    }
}
