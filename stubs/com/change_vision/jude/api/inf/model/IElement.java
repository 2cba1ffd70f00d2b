// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * An element of the model: its id, the element that owns it and the comments it holds.
 */
public interface IElement {

    String getId();

    IElement getOwner();

    IComment[] getComments();
}
