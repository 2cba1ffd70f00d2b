package diagram.activity;

import java.util.ArrayList;
import java.util.List;

import codegen.CodegenConfig;
import codegen.CodegenException;

public class Activity extends Node {

	/**
	 * Sub-activities are not searched by Model, which only walks activities added directly to it.
	 */
	ArrayList<Activity> subActivities = new ArrayList<>();

	/**
	 * A list of all edges of the activity.
	 */
	ArrayList<Edge> edges = new ArrayList<>();

	/**
	 * A list of all nodes in the activity. The nodes hold a reference to the activity
	 */
	ArrayList<Node> nodes = new ArrayList<>();

	public List<Node> getNodes() {
		return this.nodes;
	}

	/**
	 * Null is ignored; duplicates are not checked.
	 */
	public void addNode(Node node) {
		if (node != null)
			this.nodes.add(node);
	}

	public boolean removeNode(Node node) {
		if (node == null)
			return false;
		return this.nodes.remove(node);
	}

	public List<Edge> getEdges() {
		return edges;
	}

	public void addEdge(Edge edge) {
		edges.add(edge);
	}

	public List<Activity> getSubActivities() {
		return subActivities;
	}

	public void addSubActivity(Activity act) {
		this.subActivities.add(act);
	}



	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("***** " + getName() + "*****\n");
		sb.append("Nodes in the activity:\n");
		for (Node node : getNodes()) {
		sb.append(node);
		}

		sb.append("Edges in the activity:\n");
		for (Edge edge : getEdges()) {
		sb.append(edge);
		}
		return sb.toString();


		}

	/**
	 * Find the initial node
	 * @return the initial node of the activity
	 */
	public Node getInitialNode() throws CodegenException {
	      // Returns the first InitialNode in list order; throws if there is none.
	      for(Node n:getNodes()) {
	    	  if(n instanceof InitialNode) {
	    		  return n;
	    	  }
	      }
	      throw new CodegenException("Error: No initial node in activiy " + getName());
	}

	public String getActivityId() {
		return id;
	}

	/**
	 * set the id of the activity
	 */
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void validate() throws CodegenException {

		// 1. check nodes for correctness
		System.out.println("Checking nodes ...");
		for (Node node : this.getNodes()) {

			// Per-node output depends on the events-bit-coded flag rather than on a separate
			// verbosity setting.
			if(CodegenConfig.getInstance().isEventsBitCodedFlag()) {
				System.out.println("Validating node " + node.getName());
			}
			node.validate();
		}

		//  Check for unique names in the activity
		System.out.println("Checking for unique node names");
		// The list makes the check O(n²); names that are null are compared like any other value.
		List<String> namesSet = new ArrayList<>();
        for (Node n : this.getNodes()) {
        	if(namesSet.contains(n.getName())) {
        		throw new CodegenException("Node names not unique. Make them unique!");
        	} else {
              namesSet.add(n.getName());
        	}

        }
	}

}
