// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IFinalState;

/**
 * A <final entry exit do> element: a state with no substates.
 */
class FinalStateNode extends StateNode implements IFinalState {

    FinalStateNode(Element xml, Node owner) {
        super(xml, owner);
    }
}
