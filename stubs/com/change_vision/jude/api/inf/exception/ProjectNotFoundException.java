// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.exception;

/**
 * Thrown by ProjectAccessor.open when the file cannot be read or is not XML.
 */
public class ProjectNotFoundException extends Exception {

    public ProjectNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
