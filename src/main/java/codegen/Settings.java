/*
 * Keeps codegen settings in a Properties object backed by a file in the user's home, plus an
 * in-memory list of recently opened files. loadSettings reads the file, leaving the properties
 * empty if it is missing, and then pushes any stored license path into CodegenConfig. saveSettings
 * writes the recent list as numbered keys and stores everything. On Windows, the path setters
 * double backslashes and wrap the value in quotes.
 */
package codegen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import statediagram.util.AppContext;

public class Settings implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Properties properties = new Properties();

	private final List<String> recentFiles = new ArrayList<>();
	private static final int MAX_RECENT_FILES = 10;
	private static final String CONFIG_FILE_NAME = "codegen.cfg";
	private static final String RECENT_KEY_PREFIX = "recent";

	public String configFilePath() {
		return AppContext.resolvePath(System.getProperty("user.home"), CONFIG_FILE_NAME);
	}

	public void loadSettings() {
		try (FileInputStream s = new FileInputStream(configFilePath())) {
			properties.load(s);
		} catch (IOException e) {
			// ok, file does not exist yet, it is created on save
		}
		// This runs even when the file could not be read; in that case no license path is set.
		applyLicensePath();
	}

	public void saveSettings() {
		// save the history
		int i = 1;
		for (String recent : this.recentFiles) {
			// Keys start at recent1 and follow list order.
			properties.setProperty(RECENT_KEY_PREFIX + (i++), recent);
		}
		File f = new File(configFilePath());
		try (FileOutputStream out = new FileOutputStream(f)) {
			properties.store(out, "Properties");
		} catch (IOException e) {
			// ok, file may not be writable
		}
	}

	public List<String> getRecentFiles() {
		// Reads recent1 through recent11, one past MAX_RECENT_FILES, and skips values that are
		// missing, empty or already listed. Because it appends to the existing list, repeated
		// calls add nothing new.
		for (int i = 1; i <= MAX_RECENT_FILES + 1; ++i) {
			String tmp = properties.getProperty(RECENT_KEY_PREFIX + i);
			if (tmp != null && !tmp.isEmpty() && !this.recentFiles.contains(tmp)) {
				this.recentFiles.add(tmp);
			}
		}
		return recentFiles;
	}

	public void addRecentFile(String filename) {
		if (this.recentFiles.contains(filename)) {
			return;
		} // Already inserted
		// Removal starts only once the list holds more than MAX_RECENT_FILES entries, so the list
		// can reach 11 entries. At that size, each new name drops the entry at index 0.
		if (this.recentFiles.size() > MAX_RECENT_FILES) {
			// remove the oldest
			this.recentFiles.remove(0);
			this.recentFiles.add(filename);
		} else {
			this.recentFiles.add(filename);
		}
	}

	public void setDotPath(String pathName) {
		if (OperatingSystem.isWindows()) {
			// needs to double the backslash
			String pathNameMaskedBackSlashes = pathName.replace("\\", "\\\\");
			properties.setProperty("DotPathWin", "\"" + pathNameMaskedBackSlashes + "\"");
		} else
			properties.setProperty("DotPath", pathName);
	}

	public String getDotPath() {
		if (OperatingSystem.isWindows()) {
			return properties.getProperty("DotPathWin");
		} else
			return properties.getProperty("DotPath");
	}

	public void setLicensePath(String pathName) {
		if (OperatingSystem.isWindows()) {
			// needs to double the backslash
			String pathNameMaskedBackSlashes = pathName.replace("\\", "\\\\");
			properties.setProperty("LicensePath", "\"" + pathNameMaskedBackSlashes + "\"");
		} else
			properties.setProperty("LicensePath", pathName);
	}

	public void applyLicensePath() {
		String licensePath = properties.getProperty("LicensePath");
		if (licensePath != null && !licensePath.isEmpty()) {
			// Set or reset the user defined path
			CodegenConfig.getInstance().setPrefixOverride(licensePath);
		}
	}

	public String getLicensePath() {
		return properties.getProperty("LicensePath");
	}
}
