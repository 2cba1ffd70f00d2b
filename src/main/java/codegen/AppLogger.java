/*
 * Keeps one lazily created instance; on the first getInstance call it removes the console handler
 * from the root logger and attaches a file handler with a plain text formatter to LOGGER, writing
 * to a log file in the user's home directory. Later calls return the same instance without
 * reconfiguring.
 */
package codegen;

import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class AppLogger {
	public final static Logger LOGGER = Logger.getLogger("Sinelabore log");
	static FileHandler fh;
	private static AppLogger instance = null;

	public static AppLogger getInstance() {
		if (instance == null) {
			initLogging();
			instance = new AppLogger();
		}
		return instance;
	}

	private static void initLogging() {
		Logger rootLogger = Logger.getLogger("");
		Handler[] handlers = rootLogger.getHandlers();
		// Only the first root handler is checked, so this assumes the root logger has at least one
		// handler.
		if (handlers[0] instanceof ConsoleHandler) {
			rootLogger.removeHandler(handlers[0]);
		}

		try {
			// This block configure the logger with handler and formatter

			fh = new FileHandler(System.getProperty("user.home") + System.getProperty("file.separator") + "sinelabore.log"); //NON-NLS
			LOGGER.addHandler(fh);
			SimpleFormatter formatter = new SimpleFormatter();
			fh.setFormatter(formatter);

		} catch (Exception e) {
			// If the file cannot be opened, only the stack trace is printed, and LOGGER then has
			// no file handler.
			e.printStackTrace();
		}
	}
}
