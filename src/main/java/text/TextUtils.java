package text;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for text handling; capitalize is the only instance method, so it needs an object
 * to call.
 */
public class TextUtils {

	private static HashMap<String,String> htmlEntities;

    static {
        htmlEntities = new HashMap<String,String>();
        htmlEntities.put("&lt;", "<");
        htmlEntities.put("&gt;", ">");
        htmlEntities.put("&amp;", "&");
        htmlEntities.put("&quot;", "\"");
        htmlEntities.put("&nbsp;", " ");
        htmlEntities.put("&copy;", "\u00A9");
        htmlEntities.put("&reg;", "\u00AE");
        htmlEntities.put("&euro;", "\u20AC");
	}

	/**
	 * Returns "" for null or whitespace-only input; otherwise upper-cases only the first
	 * character, e.g. "hello" gives "Hello".
	 */
	public String capitalize(String text) {
		if (text == null || text.isBlank() == true) {
			return "";
		}

		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/*
	 * Delivers the first line within a given string.
	 */
	public static String firstLine(String text) {
		String line = "";

		// Keeps the '\n' that ends the first line; text without a newline comes back whole. Null
		// text throws.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n' || text.charAt(i) == '\n') {
				line += "\n";
				break;
			} else {
				line += text.charAt(i);
			}

		}

		return line;
	}

	public static  String removeNewlines(String text) {
		String noNewLines = "";

		// Drops only '\n'; any '\r' stays, so "a\r\nb" becomes "a\rb".
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '\n') {
				noNewLines += text.charAt(i);
			}
		}

		return noNewLines;
	}

	/**
	 * replace all new line characters
	 * with a single new-line-character.
	 *
	 * @param text
	 */
	public static String normalizeNewlines(String text) {

		// The config switch is checked before the null test, so when line-end processing is off
		// the text is returned unchanged, null included.
		if(!codegen.CodegenConfig.getInstance().isProcessLineEnd())
			return text;

		if(text == null) return text;

		// "\n\r" and "\r\n" come before the lone "\r", so each pair turns into one '\n' rather
		// than two.
		return text.replaceAll("\n\r|\r\n|\r", "\n");
	}

	public static String escapeNewlineLiterals(String text) {
		if(text == null) return text;

		// Doubles the backslash of literal "\n" and "\r" sequences, e.g. the four chars \n become
		// \\n; real newline characters are left alone.
		return text.replace("\\n", "\\\\n").replace("\\r", "\\\\r");
	}

	public static String fileBaseName(String filename) {
		String baseName = "";
		String fileName = "";
		// Null or empty input gives "noname"; otherwise only the final path element is used.
		if (filename == null || filename.length() == 0) {
			baseName = "noname";
		} else {
			fileName = Paths.get(filename).getFileName().toString();

			// Cuts at the first dot, so "a.tar.gz" gives "a"; a leading dot (pos 0), as in
			// ".profile", keeps the whole name.
			int pos = fileName.indexOf(".");

			if (pos > 0) {
				baseName = fileName.substring(0, pos);
			} else {
				baseName = fileName;
			}

		}
		return baseName;
	}

	/**
	 * Returns the parent directory with a trailing separator, e.g. "src/a.c" gives "src" plus
	 * File.separator; a bare name or an unparsable path gives "".
	 */
	public static String directoryPrefix(String filename) {
		String dir = "";
		if (filename == null || filename.length() == 0) {
			dir = "";
		} else {
			Path path;
			try {
				path = Paths.get(filename);

				if (path.getParent() != null) {
					dir = path.getParent().toString() + File.separator;
				}
			} catch (InvalidPathException e) {
				// if the given filename is no correct path, we just return an empty string for the prefix
			}

		}
		return dir;
	}

	public static String stripExtension(String str) {
		// Cuts at the last dot, so "a.tar.gz" gives "a.tar"; no dot returns the input unchanged.
		int extensionPos = str.lastIndexOf(".");
		if (extensionPos == -1) {
			return str;
		} else {
			return str.substring(0, extensionPos);
		}
	}

	/**
	 * Search for named HTML entities in text
	 * and decode them using the htmlEntities HashMap
	 */
	public static final String decodeHtmlEntities(String text) {
	    int quoteEnd, quoteStart=0, loop;
	    String quotedString, substitute;
	    boolean again;

	    // Each known entity is replaced and the search restarts from the same offset, so a
	    // replacement text that itself starts with '&' is examined again. "&amp;lt;" becomes "<",
	    // not "&lt;".
	    again=true;
	    loop=0;
	    do {
	        again=false;
	        quoteStart = text.indexOf("&", loop);
	        if (quoteStart > -1) { // If a quote is found
	            quoteEnd = text.indexOf(";", quoteStart); // Find end of quote
	            // The loop stops at the first '&' that has no ';' after it; any entities that
	            // follow stay encoded.
	            if (quoteEnd > quoteStart) {
	                quotedString = text.substring(quoteStart, quoteEnd+1);
	                substitute=htmlEntities.get(quotedString);
	                if (substitute != null) { // If entity is known
	                    text = text.substring(0, quoteStart) +
	                    substitute + text.substring(quoteEnd+1);
	                    again=true;
	                }
	                else if (substitute == null) { // If entity is not known, skip over it
	                    loop=quoteStart+1;
	                    again=true;
	                }
	            }
	        }
	    } while (again);
	    return text;
	}

	/**
	 * This function parses a broadcasted string message. It looks like this:
	 * from=VGThreadA; to=VGThreadB; msg= EntityGenerated:Entity
	 * where EntityGenerated is the event that occurred and Entity is the name of the entity related to the event
	 *
	 * @param message the string that represents the event to be dispatched and the sender along with the name of the receiver and the name of the entity
	 */
	public static Map<String, String>parseBroadcastMessage(String message) {
		// Returns an empty map unless "from", "to" and "msg" were all found; a repeated key keeps
		// its last value.
		Map<String, String> tokens = new HashMap<String, String>();

        // Define a regular expression to match the from, to, and msg elements
        String regex = "\\s*([a-zA-Z]+)\\s*=\\s*([^;]+)\\s*(?:;\\s*|$)";

        // Create a Pattern object
        Pattern pattern = Pattern.compile(regex);

        // Create a Matcher object
        Matcher matcher = pattern.matcher(message);

        // Initialize strings to store the extracted values
        String from = null;
        String to = null;
        String msg = null;

        // Iterate through all matching elements
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);

            switch (key) {
                case "from":
                    from = value;
                    break;
                case "to":
                    to = value;
                    break;
                case "msg":
                    msg = value;
                    break;
                default:
                    System.err.println("Unknown element in broadcasted string message");
                    break;
            }
        }

        // Check if any of the elements were not found
        if (from == null || to == null || msg == null) {
            // an empty map is returned
        } else { // all elements ok, print them and return
            // Print the extracted values
	        System.out.println("Sender: " + from);
	        System.out.println("Receiver: " + to);
    	    System.out.println("Event: " + msg);
    	    tokens.put("sender", from);
    	    tokens.put("receiver", to);
    	    tokens.put("msg", msg);

        }
        return tokens;
	}


	public static int countLines(String str){
		// split drops trailing empty strings: "a\n\n" counts 1 line, "" counts 1, "\n" counts 0.
		String[] lines = str.split("\n");
		return lines.length;
	}

	public static String indent(String inputText, int indentLevel) {
		var indentation = "\t".repeat(indentLevel);
		// Regex pattern to match the start of every non-empty line
        Pattern pattern = Pattern.compile("(?m)^(?!$)");
        Matcher matcher = pattern.matcher(inputText);

        return matcher.replaceAll(indentation);
    }	
}
