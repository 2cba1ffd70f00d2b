// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.exception;

/**
 * Thrown when a member is called with an argument the element cannot serve, e.g. a region index
 * the state does not have.
 */
public class InvalidUsingException extends Exception {

    public InvalidUsingException(String message) {
        super(message);
    }
}
