// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A diagram owned by a named element.
 */
public interface IDiagram extends INamedElement {
}
