// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.exception;

/**
 * The project is locked. The stand-in only reads files and never throws it; it exists for the parser's catch blocks.
 */
public class ProjectLockedException extends Exception {
}
