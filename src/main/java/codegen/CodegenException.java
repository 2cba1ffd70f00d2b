/*
 * Checked exception carrying an integer error code, which defaults to 1, and optional extra text
 * that toString appends after the base message.
 */
package codegen;

public class CodegenException extends Exception {
	private static final long serialVersionUID = 7068355839685866702L;

	private String additionalInfo = "";
	private int errorCode;

	public CodegenException(String s) {
		this(s, 1);
	}

	public CodegenException(String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}

	public void setAdditionalInfo(String s) {
		this.additionalInfo = s;
	}

	public String getAdditionalInfo() {
		return this.additionalInfo;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	@Override
	public String toString() {
		String s = super.toString();
		// The extra text starts empty, so nothing is appended until setAdditionalInfo stores
		// non-empty text; a null passed there makes this check throw.
		if (!this.additionalInfo.isEmpty())
			s += " " + "Additional info: " + this.additionalInfo;
		return s;
	}

	public void setErrorCode(int i) {
		this.errorCode = i;
	}
}
