// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A control flow with its guard and end nodes.
 */
public interface IFlow extends IElement {

    String getGuard();

    IActivityNode getSource();

    IActivityNode getTarget();
}
