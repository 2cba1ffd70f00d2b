package codegen;

/**
 * Tells which operating system the program runs on.
 */
public class OperatingSystem {

    private OperatingSystem() {
    }

    public static boolean isWindows() {
        // A missing os.name counts as not Windows; the comparison ignores case.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
