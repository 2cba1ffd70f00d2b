/*
 * Plain holder of string attributes and an active flag for a process step. validate is empty, so
 * no checks happen, and the has-methods only test for empty text.
 */
package diagram.activity;

import codegen.CodegenException;

public class ProcessNode extends BasicNode {

	private boolean active = false;

	/**
	 * String fields start empty rather than null, so hasCondition and hasScript work until a
	 * setter stores null.
	 */
	private String condition = "";

	private String action = "";


	public ProcessNode(String id, Activity activity) {
        this.id = id;
        this.activity = activity;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private String script = "";

	private String label = "";

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private String description = "";

	private String timeout = "";
	/**
	 * Any non-empty text counts, even whitespace. If setCondition stored null, isEmpty throws
	 * NullPointerException.
	 */
	public boolean hasCondition() {
		if(condition.isEmpty())
		return false;
		else return true;
	}


	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}


	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}


	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	/**
	 * Same rule as hasCondition: whitespace counts as a script, and a null from setScript makes
	 * this throw.
	 */
	public boolean hasScript() {
		if(script.isEmpty()) return false;
		else return true;
	}

	@Override
	public void validate() throws CodegenException {
		// NOP
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}


}
