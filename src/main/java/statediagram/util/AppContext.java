package statediagram.util;

import java.io.File;

/**
 * Resolves the files the program keeps in a folder, such as the user's codegen.cfg.
 */
public class AppContext {

    private AppContext() {
    }

    /**
     * @return the path of the file name in the given folder
     */
    public static String resolvePath(String dir, String name) {
        // A null dir gives the name alone. Otherwise the platform separator is used.
        return new File(dir, name).getPath();
    }
}
