package text;

import java.io.FileWriter;

import codegen.CodegenConfig;

/**
 * Base writer for generated code that sends output to a FileWriter set with setWriter.
 */
public class CodeWriter {

	private FileWriter writer;
	/**
	 * Static, so one setLineEnding call applies to every writer. The write methods here still emit
	 * '\n'.
	 */
	private static String LINE_END; // the line ending we are using

	public void setWriter(FileWriter w) {
		this.writer = w;

	}

	public static void setLineEnding(String ending) {
		LINE_END = ending;
	}

	/**
	 * A failed write, or a call before setWriter, prints a message and throws, so the caller
	 * does not go on as if the output were written.
	 */
	protected void write(String writeThis) {
		try {
			writer.write(writeThis);
		} catch (Exception e) {
			System.out.println("Internal error in Writer: can write to FileWriter");
			throw new IllegalStateException(e);
		}

	}

	public void newLine() {
		write("\n");
	}

	public String getLineEnding() {
		return LINE_END;
	}


	public String defaultLineEnding()
	{
		return "\n";
	}

	public String indentText(String text, int level, boolean first) {
		if(text == null) return "";

		String outText = "";

		int lvl = level; // remember original level

		// When first is false, the first line is indented as well.
		if(!first) {
			// add indentation for the first line (can be used by implementing generator subclass to reduce identation for methodes)
			while (level-- != 0)
			{
				outText += indentString(1);

			}
		}

		for (int i = 0; i < text.length(); i++) {
			// A newline in the last position is skipped, so no indentation is added after the
			// text. A "\r\n" pair produces one break.
			if (text.charAt(i) == 0x0a && i < text.length() - 1) { // found new line
				outText += "\n";
				level = lvl;
				// insert the indentation for the next line
				while (level-- != 0)
				{
					outText += indentString(1);


				}
			} else if (text.charAt(i) == 0x0d && i < text.length() - 1) {
				if (text.charAt(i + 1) == 0x0a)
					continue; // the '\n' that follows breaks the line
				outText += "\n";
				level = lvl;
				// insert the indentation for the next line
				while (level-- != 0)
				{
					outText += indentString(1);

				}
			} else {
				outText += text.charAt(i);
			}

		}
		return outText;
	}

	/**
	 * This method returns a string identifying a certain number of tabs or spaces when the property realtabs is set to no
	 *
	 * @param level
	 * @return a string with level number of tabs.
	 */
	public final String indentString(int level) {
		String tabString = "";
		CodegenConfig config = CodegenConfig.getInstance();
		// Should we use real tabs?
		if(config.getProperties().getProperty("Realtab").compareToIgnoreCase("no") == 0)
		{
			int tabSize = Integer.parseInt(config.getProperties().getProperty("Tabsize"));

			for (int i = 0; i < level; i++)
			{
				for(int j=0; j < tabSize; j++)
					tabString+=" ";

			}

		}
		else // use real tabs
		{
			for (int i = 0; i < level; i++) {
				tabString += "\t";
			}
		}
		return tabString;
	}

	public void writeIndented(String text, int level) {
		write(indentString(level) + text);
	}

	public void writeLineIndented(String text, int level) {
		write(indentString(level) + text + "\n");
	}

	public void writeRaw(String text) {
		write(text);
	}

	public void writeLine(String text) {
		write(text + "\n");
	}


}
