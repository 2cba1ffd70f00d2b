// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf.model;

/**
 * A pseudostate; exactly one of the tests is true for the kinds the stand-in knows.
 */
public interface IPseudostate extends IVertex {

    boolean isInitialPseudostate();

    boolean isChoicePseudostate();

    boolean isJunctionPseudostate();

    boolean isShallowHistoryPseudostate();

    boolean isDeepHistoryPseudostate();
}
