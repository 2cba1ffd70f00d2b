/*
 * Directed connection between two nodes, held by their ids, with an optional guard that toString
 * appends in brackets.
 */
package diagram.activity;

public class Edge {
	private String id = null;
	private String source = null;
	private String target = null;
	private String guard = null;


	/**
	 * All three arguments must be non-null and non-empty. Otherwise id, source and target all stay
	 * null, and no exception is raised.
	 */
	public Edge(String id, String source, String target) {
		if (id != null && source != null && target != null) {
			if (id.length() != 0 && source.length() != 0 && target.length() != 0) {
				this.id = id;
				this.source = source;
				this.target = target;
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	public String getGuard() {
		return guard;
	}

	/**
	 * A null or empty guard counts as no guard.
	 */
	public boolean hasGuard() {
		if(guard == null || guard.isEmpty()) return false;

		return true;
	}

	public void setGuard(String guard) {
		this.guard = guard;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Edge from " + getSource()+ " ---> " +  getTarget());
		if(hasGuard() == true) {
		sb.append("["+getGuard()+"]"+ "\n");
		} else {
			sb.append("\n");
		}
		return sb.toString();


		}

	/**
	 * No checks here. ActionMerger calls these setters to rewire edges onto a merged node's id.
	 */
	public void setSource(String source) {
		this.source = source;
	}

	public void setTarget(String target) {
		this.target = target;
	}




}
