// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IAction;

/**
 * A <node kind="action"> element; the comments nested in it hold its code.
 */
class ActionNode extends FlowVertexNode implements IAction {

    ActionNode(Element xml, Node owner) {
        super(xml, owner);
    }
}
