// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A transition with its event, guard, action and end vertices.
 */
public interface ITransition extends IElement {

    String getEvent();

    String getGuard();

    String getAction();

    IVertex getSource();

    IVertex getTarget();
}
