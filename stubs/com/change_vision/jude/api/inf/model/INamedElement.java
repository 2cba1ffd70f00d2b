// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * An element with a name; it may own diagrams.
 */
public interface INamedElement extends IElement {

    String getName();

    IDiagram[] getDiagrams();
}
