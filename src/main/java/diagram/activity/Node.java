package diagram.activity;

import java.util.ArrayList;
import java.util.List;

import codegen.CodegenException;

/**
 *
 * Root class for all nodes in an activity or state machine. We support any kind of nodes in an activity diagram (Initial node, Final node,
 * etc.) as well as in state machines.
 *
 *
 */
public abstract class Node {

	/**
	 * Set by the subclass constructors; setName falls back on it.
	 */
	protected String id = null; // the id of the node
	private String name = "";
	private List<String> incoming = new ArrayList<>();
	private List<String> outgoing = new ArrayList<>();
	protected Activity activity = null;

	/**
	 * A node can have a text comment
	 */
	protected String comment = "";



	/**
	 * validate the node for syntactical correctness
	 * @throws CodegenException
	 */
	public abstract void validate() throws CodegenException;

	public Node(){
		//default constructor
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Every call adds a leading space, so comments build up as " a b".
	 */
	public void addComment(String comment) {
		this.comment += " " + comment;
	}

	public String getNodeId() {
		return this.id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Trims the name and turns spaces into underscores. For null or empty input the id is used
	 * with '-' turned into '_'; a null id then throws.
	 */
	public void setName(String name) {
		if (name != null && name.length() != 0) {
			// replace all spaces in the name wit underscores
			this.name = name.trim();
			this.name = this.name.replace(" ", "_");
		} else { // there is no name; use the unique id instead (we replace - chars)
			this.name = getNodeId();
			this.name = this.name.replace("-", "_");
		}
	}

	/**
	 * Null or empty edge ids are ignored; the same id can be added more than once.
	 */
	public void addIncoming(String edgeId) {
		if (edgeId != null && edgeId.length() != 0)
			this.incoming.add(edgeId);
	}

	public void addOutgoing(String edgeId) {
		if (edgeId != null && edgeId.length() != 0)
			this.outgoing.add(edgeId);
	}

	/**
	 * Returns the live list, so callers can change the node's edges.
	 */
	public List<String> getIncoming() {
		return this.incoming;
	}

	public List<String> getOutgoing() {
		return this.outgoing;
	}

	public boolean hasMultipleOutgoing() {
		return (this.outgoing.size() > 1) ? true : false;
	}

	public Activity getActivity() {
		return this.activity;
	}


}
