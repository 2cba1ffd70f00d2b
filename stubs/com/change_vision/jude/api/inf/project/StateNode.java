// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.exception.InvalidUsingException;
import com.change_vision.jude.api.inf.model.IState;
import com.change_vision.jude.api.inf.model.IStateMachine;
import com.change_vision.jude.api.inf.model.ITransition;
import com.change_vision.jude.api.inf.model.IVertex;

/**
 * A <state entry exit do [submachine]> element. Each <region> inside it is one region; vertices
 * directly inside it form one more region. <internal> children are its internal transitions,
 * <transition> children go up to the diagram.
 */
class StateNode extends VertexNode implements IState {

    private final List<List<IVertex>> regions = new ArrayList<>();
    private List<IVertex> directRegion;
    private final List<ITransition> internalTransitions = new ArrayList<>();
    private IStateMachine submachine;

    StateNode(Element xml, Node owner) {
        super(xml, owner);
    }

    @Override
    void add(Node child) {
        if (child instanceof RegionNode) {
            regions.add(((RegionNode) child).vertexes);
        } else if (child instanceof VertexNode) {
            if (directRegion == null) {
                directRegion = new ArrayList<>();
                regions.add(directRegion);
            }
            directRegion.add((VertexNode) child);
        } else if (child instanceof TransitionNode && ((TransitionNode) child).internal) {
            internalTransitions.add((TransitionNode) child);
        } else if (child instanceof TransitionNode) {
            owner.add(child);
        } else {
            super.add(child);
        }
    }

    @Override
    void resolve(Map<String, Node> ids) {
        if (!attr("submachine").isEmpty()) {
            submachine = ((DiagramNode) lookup(ids, attr("submachine"))).stateMachine;
        }
    }

    public String getEntry() {
        return attr("entry");
    }

    public String getExit() {
        return attr("exit");
    }

    public String getDoActivity() {
        return attr("do");
    }

    public ITransition[] getInternalTransitions() {
        return internalTransitions.toArray(new ITransition[0]);
    }

    public IStateMachine getSubmachine() {
        return submachine;
    }

    public int getRegionSize() {
        return regions.size();
    }

    public IVertex[] getSubvertexes() {
        List<IVertex> all = new ArrayList<>();
        for (List<IVertex> region : regions) {
            all.addAll(region);
        }
        return all.toArray(new IVertex[0]);
    }

    public IVertex[] getSubvertexes(int index) throws InvalidUsingException {
        if (index < 0 || index >= regions.size()) {
            throw new InvalidUsingException("State " + getName() + " has no region " + index);
        }
        return regions.get(index).toArray(new IVertex[0]);
    }
}
