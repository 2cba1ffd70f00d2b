// Stand-in for the astah* API, used only so that -p ASTAH can be run and tested here (see project/ProjectAccessor).
package com.change_vision.jude.api.inf;

import com.change_vision.jude.api.inf.project.ProjectAccessor;

/**
 * Entry point of the stand-in: one shared instance holding one ProjectAccessor.
 */
public class AstahAPI {

    private static AstahAPI instance;

    private final ProjectAccessor projectAccessor = new ProjectAccessor();

    private AstahAPI() {
    }

    /**
     * Declares ClassNotFoundException because the parser catches it (missing astah* jars); the
     * stand-in never throws it.
     */
    public static AstahAPI getAstahAPI() throws ClassNotFoundException {
        if (instance == null) {
            instance = new AstahAPI();
        }
        return instance;
    }

    public ProjectAccessor getProjectAccessor() {
        return projectAccessor;
    }
}
