package text;

/**
 * This class derives from Writer and we can use it to output code with Write commands. It will write the output into a string instead of a file and retrieve
 * it afterwards.
 *
 *
 */
public class StringCodeWriter extends CodeWriter {

	/**
	 * Collects all output; CodeWriter's FileWriter is never used by this subclass.
	 */
	private StringBuilder sb;

	public StringCodeWriter() {
		sb = new StringBuilder();
	}

	// have already write(String text) in CodeWriter
	@Override
	public void write(String text) {
		sb.append(text);
	}

	public String getText() {
		return sb.toString();
	}

	public void append(String text)
	{
		this.sb.append(text);
	}

	}
