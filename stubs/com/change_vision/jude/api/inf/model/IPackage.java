// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A package and the packages and classes it owns.
 */
public interface IPackage extends INamedElement {

    INamedElement[] getOwnedElements();
}
