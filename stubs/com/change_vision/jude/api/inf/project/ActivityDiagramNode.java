// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.project;

import org.jdom2.Element;

import com.change_vision.jude.api.inf.model.IActivity;
import com.change_vision.jude.api.inf.model.IActivityDiagram;

/**
 * An <activityDiagram> element and the <activity> element inside it.
 */
class ActivityDiagramNode extends Node implements IActivityDiagram {

    private IActivity activity;

    ActivityDiagramNode(Element xml, Node owner) {
        super(xml, owner);
    }

    @Override
    void add(Node child) {
        if (child instanceof ActivityNode) {
            activity = (ActivityNode) child;
        } else {
            super.add(child);
        }
    }

    public IActivity getActivity() {
        return activity;
    }
}
