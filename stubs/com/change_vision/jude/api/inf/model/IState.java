// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

import com.change_vision.jude.api.inf.exception.InvalidUsingException;

/**
 * A state: its actions, internal transitions, submachine and regions of substates.
 */
public interface IState extends IVertex {

    String getEntry();

    String getExit();

    String getDoActivity();

    ITransition[] getInternalTransitions();

    /** The state machine this state stands for, or null. */
    IStateMachine getSubmachine();

    int getRegionSize();

    /** The substates of all regions. */
    IVertex[] getSubvertexes();

    /** The substates of region {@code index}. */
    IVertex[] getSubvertexes(int index) throws InvalidUsingException;
}
