package codegen;

/**
 * Version class for Codegen.
 */
public class Version {
	/**
	 * Release identifiers, kept as plain constants.
	 */
	public static final String VERSION_NUMBER = "7.1"; //NON-NLS
	public static final String GIT_DESCRIPTION = "7.1-4-g75689bba2"; //NON-NLS
}
