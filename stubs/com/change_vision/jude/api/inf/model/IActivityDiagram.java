// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * An activity diagram and the activity it shows.
 */
public interface IActivityDiagram extends IDiagram {

    IActivity getActivity();
}
