// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A state machine: its top-level vertices and all its transitions except internal ones.
 */
public interface IStateMachine {

    IVertex[] getVertexes();

    ITransition[] getTransitions();
}
