package diagram.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import codegen.CodegenException;

public class Model {
	/**
	 * A name for the model. We can import more than uon model.
	 */
	String name = null;

	public String getName() {
		return this.name;
	}

	public void setName(String _name) {
		if (_name != null) {
			name = _name;
		}
	}

	// a model can compose more than one activity. But there is one main Activity and sub activities.
	// We keep a list of activities here
	private List<Activity> activities = new ArrayList<>();

	private Activity mainActivity = null;

	private TreeMap<String, String> labelIndex = new TreeMap<String, String>();

	/**
	 * The first activity added becomes the main one and keeps that role.
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
		if (mainActivity == null) {
			mainActivity = activity;
		}
	}

	public List<Activity> getActivities() {
		return activities;
	}

	public Activity getMainActivity() {
		return this.mainActivity;
	}

	public String toText() {
		StringBuilder sb = new StringBuilder();
		for (Activity activity : getActivities()) {
			sb.append(activity.toString());
		}
		return sb.toString();

	}

	public List<Node> getAllNodes() {
		List<Node> allNodes = new ArrayList<>();

		for (Activity act : activities) {
			allNodes.addAll(act.getNodes());
		}

		return allNodes;
	}

	public List<Edge> getAllEdges() {
		List<Edge> edges = new ArrayList<>();
		for (Activity act : activities) {
			edges.addAll(act.getEdges());
		}

		return edges;

	}

	/**
	 * Linear search through every edge of every activity; an edge with a null id throws here.
	 */
	public Edge findEdgeById(String edgeId) throws CodegenException {
		for (Edge edge : getAllEdges()) {
			if (edge.getId().equals(edgeId)) {
				return edge;
			}
		}
		throw new CodegenException("Internal error in activity generator. No node found for given node id " + edgeId);
	}

	public Node findNodeById(String nodeId) throws CodegenException {
		if (nodeId == null) {
			throw new CodegenException("Internal error in activity generator. No node found for given node id " + nodeId);
		}

		for (Node node : getAllNodes()) {
			if (node.getNodeId().equals(nodeId)) {
				return node;
			}
		}
		throw new CodegenException("Internal error in activity generator. No node found for given node id " + nodeId);

	}

	/**
	 * Find all edges which are outgoing the given node
	 *
	 * @param node
	 */
	public List<Edge> getOutgoingEdges(Node node) {
		List<Edge> outEdges = new ArrayList<>();
		if (node != null) {
			for (String edgeId : node.getOutgoing()) {
				for (Edge e : getAllEdges()) {
					if (e.getId().equals(edgeId)) {
						outEdges.add(e);
					}
				}
			}
		}

		return outEdges;
	}

	/**
	 * Follows only the first outgoing edge; other branches are ignored.
	 */
	public Node getTargetNode(Model model, Node node) throws CodegenException {
		if (model == null || node == null)
			throw new CodegenException("Illegal arguments in getTargetNodeFromEdge()");

		if (node.getOutgoing().isEmpty())
			throw new CodegenException("No outgoing edge found in getTargetNodeFromEdge()");
		String edgeId = node.getOutgoing().get(0);
		Edge edge = model.findEdgeById(edgeId);
		return model.findNodeById(edge.getTarget());
	}

	/**
	 * Follows only the first incoming edge.
	 */
	public Node getSourceNode(Model model, Node node) throws CodegenException {
		if (model == null || node == null)
			throw new CodegenException("Illegal arguments in getSourceNodeFromEdge()");
		if (node.getIncoming().isEmpty())
			throw new CodegenException("No incoming edge in getSourceNodeFromEdge()");
		String edgeId = node.getIncoming().get(0);
		Edge edge = model.findEdgeById(edgeId);
		return model.findNodeById(edge.getSource());
	}

	/**
	 * Finds and returns the activity with a given id from the list of activities. Throw an exception if nothing is found.
	 */
	public Activity findActivityById(String id) throws CodegenException {
		for (Activity act : getActivities()) {
			if (act.getActivityId().equals(id)) {
				return act;
			}
		}
		throw new CodegenException("Activity not found by id");
	}

	public String getLabel(String activityId) {

		return labelIndex.get(activityId);
	}

	/**
	 * Activity ids map to the upper-case activity name. Node ids map to ACTIVITY_NODE in upper
	 * case, e.g. activity "Main" and node "start" give "MAIN_START". A node with a null activity
	 * throws.
	 */
	public void updateLabels() {
		labelIndex.clear(); // we clear first since we are regenerating all name to the labelIndex

		// We index by the activity id. The labels should be all upper case.
		// Therefore we concatenate the name of the activity (which should have no underscore inside)
		// with the name of the node. This will give a unique distributed index for the different nodes
		for (Activity a : getActivities()) {
			labelIndex.put(a.getActivityId(), a.getName().toUpperCase());
		}

		// Now iterate over all nodes. All nodes should have a unique id.
		for (Node n : getAllNodes()) {

			String activityName = n.activity.getName();
			labelIndex.put(n.getNodeId(), activityName.toUpperCase() + "_" + n.getName().toUpperCase());

		}
	}

	public void validateAll() throws CodegenException {

		for (Activity a : getActivities()) {
			a.validate();
		}
	}


}
