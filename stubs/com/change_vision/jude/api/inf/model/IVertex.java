// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A state or pseudostate with the transitions that enter and leave it.
 */
public interface IVertex extends INamedElement {

    ITransition[] getIncomings();

    ITransition[] getOutgoings();
}
