// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A class and its operations.
 */
public interface IClass extends INamedElement {

    IOperation[] getOperations();
}
