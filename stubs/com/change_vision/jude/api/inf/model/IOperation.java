// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * An operation of a class; it may own diagrams.
 */
public interface IOperation extends INamedElement {
}
