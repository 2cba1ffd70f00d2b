// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A comment: its text and the elements it is attached to.
 */
public interface IComment {

    String getBody();

    IElement[] getAnnotatedElements();
}
