// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A final state; it has no substates, regions or submachine.
 */
public interface IFinalState extends IState {
}
