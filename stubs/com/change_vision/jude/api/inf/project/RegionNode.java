// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IVertex;

/**
 * A <region> element of a state: the vertices directly inside it. Its transitions go up to the
 * diagram.
 */
class RegionNode extends Node {

    final List<IVertex> vertexes = new ArrayList<>();

    RegionNode(Element xml, Node owner) {
        super(xml, owner);
    }

    @Override
    void add(Node child) {
        if (child instanceof VertexNode) {
            vertexes.add((VertexNode) child);
        } else if (child instanceof TransitionNode) {
            owner.add(child);
        } else {
            super.add(child);
        }
    }
}
