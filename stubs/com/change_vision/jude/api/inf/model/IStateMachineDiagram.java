// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A state machine diagram and the state machine it shows.
 */
public interface IStateMachineDiagram extends IDiagram {

    IStateMachine getStateMachine();
}
