// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IPseudostate;

/**
 * A <pseudostate kind> element, kind being initial, choice, junction, shallowHistory or deepHistory.
 */
class PseudostateNode extends VertexNode implements IPseudostate {

    PseudostateNode(Element xml, Node owner) {
        super(xml, owner);
    }

    public boolean isInitialPseudostate() {
        return attr("kind").equals("initial");
    }

    public boolean isChoicePseudostate() {
        return attr("kind").equals("choice");
    }

    public boolean isJunctionPseudostate() {
        return attr("kind").equals("junction");
    }

    public boolean isShallowHistoryPseudostate() {
        return attr("kind").equals("shallowHistory");
    }

    public boolean isDeepHistoryPseudostate() {
        return attr("kind").equals("deepHistory");
    }
}
