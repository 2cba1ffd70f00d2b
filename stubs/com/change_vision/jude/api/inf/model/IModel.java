// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * The top package of a project (ProjectAccessor.getProject).
 */
public interface IModel extends IPackage {
}
