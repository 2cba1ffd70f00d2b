/*
 * Holds the code body of an action node and a merged flag. validate throws when the node lacks an
 * incoming or outgoing edge, but only prints a warning when it has no body.
 */
package diagram.activity;

import codegen.CodegenException;

/**
 * This class is used for action nodes.
 *
 *
 */
public class ActionNode extends Node{

	/**
	 * Stays null until code is set or appended, so hasBody is false only while no code was ever
	 * given; toString then prints "null".
	 */
	private String body = null;

	// Two Action nodes can be merged to one node
	private boolean merged = false;

	public ActionNode(String id, Activity activity) {
        this.id = id;
        this.activity = activity;
	}

	public String getBody() {
		return body;
	}

	public boolean hasBody() {
		return (this.body != null) ? true : false;
	}

	/**
	 * Each piece ends with a newline: appending "a" then "b" gives "a\nb\n". A null piece changes
	 * nothing.
	 */
	public void appendBody(String bodyCode) {
		if(bodyCode == null) return;
		if(this.body == null) this.body = "";
		this.body += bodyCode + "\n";
	}

	/**
	 * Null or empty input is ignored, so this can neither clear the body nor set it to blank.
	 */
	public void setBody(String _body) {
		if(_body == null || _body.length() == 0) return;

		this.body = _body;
	}

	public void validate() throws CodegenException {
		if (this.getIncoming().isEmpty() == true) {
			throw new CodegenException("Action " + getName() + " must have at least one incoming edge.");

		}
		if (this.getOutgoing().isEmpty() == true) {
			throw new CodegenException("Action " + getName() + " must have at least one outgoing edge.");
		}

		if ( this.hasBody() == false) {
			System.out.println("Action " + getName() + " should have an effect. Check your design!");
		}

	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append("   Action: " + this.getBody()+ "\n");


		return sb.toString();



		}

	public boolean isMerged() {
		return merged;
	}

	public void setMerged(boolean merged) {
		this.merged = merged;
	}


}
