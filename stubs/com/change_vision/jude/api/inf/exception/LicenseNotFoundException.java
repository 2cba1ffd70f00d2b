// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.exception;

/**
 * No licence was found. The stand-in needs none and never throws it; it exists for the parser's catch blocks.
 */
public class LicenseNotFoundException extends Exception {
}
