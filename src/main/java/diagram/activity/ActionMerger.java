package diagram.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import codegen.CodegenException;

/**
 * This class is responsible for merging actions nodes together into one node if possible. If a sequence of action nodes are present with only one incoming
 * and one outgoing node in between then we can merge those two nodes together to one action node.
 *
 *
 */
public class ActionMerger {

	public int mergeActions(Model model) throws CodegenException {
		int mergeCount = 0;
		// we have to merge actions within one activity
		for (Activity act : model.getActivities()) {

			List<Node> addNodes = new ArrayList<>();
			List<Node> removeNodes = new ArrayList<>();
			for (Node node : act.getNodes()) {
				if (node instanceof ActionNode) {
					// check condition of allowing to merge the node
					if (node.getIncoming().size() != 1) {
						continue; // the node has more than one incoming; continue with next node
					}
					// Checked before getSourceNode, which throws when there is no incoming edge.
					if (!isActionTarget(model, node)) {
						continue; // check if the predecessor is also an action node
					}
					// locate the previous node
					Node prevNode = model.getSourceNode(model, node);
					// a predecessor that branches keeps its own case
					if (prevNode.getOutgoing().size() != 1) {
						continue;
					}

					// 0. skip the node if it is already marked for removal
					if(removeNodes.contains(node)) {
						continue;

					}


					// 1. create new action node (this will be merged action)
					ActionNode nn = new ActionNode(UUID.randomUUID().toString(), act);

					nn.setMerged(true); // we mark the new node as already merged

					// no name is given, so the node id is used as name and updateLabels() can create a
					// new label for the merged node
					nn.setName(null);
					// add the comment of the previous merge action
					if (((ActionNode) prevNode).isMerged()) {
						nn.addComment(prevNode.getComment());
					} else {
						nn.addComment(prevNode.getName());
					}

					// 2. add comment record from the next node
					if (((ActionNode) node).isMerged()) {
						nn.addComment(node.getComment());
					} else {
						nn.addComment(node.getName());
					}



					System.out.println("Merging actions " + prevNode.getName() + " and " + node.getName());

					// 3. connect the new node to the old incoming/outgoing nodes
					for (String edgeId : prevNode.getIncoming()) {
						nn.addIncoming(edgeId);
						// Edges are redirected in place, so the edge between the two merged nodes
						// is no longer listed on any node.
						model.findEdgeById(edgeId).setTarget(nn.getNodeId());
					}
					for (String edgeId : node.getOutgoing()) {
						nn.addOutgoing(edgeId);
						model.findEdgeById(edgeId).setSource(nn.getNodeId());
					}

					// 4. copy the body of both nodes to one new single node; a missing body adds nothing
					String prevBody = ((ActionNode) prevNode).getBody();
					String body = ((ActionNode) node).getBody();
					nn.setBody(prevBody == null ? body : body == null ? prevBody : prevBody + "\n" + body);

					// 5. add the new merged node to the activity
					addNodes.add(nn);

					// Remember the last node from the merged nodes
					removeNodes.add(prevNode);
					removeNodes.add(node);

					mergeCount++;

				}
			}
			// now add the merged nodes; use add and remove since iterating and remove directly from list
			for (Node n : addNodes) {
				act.addNode(n);
			}
			for (Node n : removeNodes) {
				act.removeNode(n);
			}
		}
		// retry if we have merged actions. Because other actions could be aligned maybe afterwards
		if(mergeCount == 0) return mergeCount;

		// Each pass removes nodes, so the recursion depth stays within the number of action nodes.
		return mergeActions(model);


	}

	private boolean isActionTarget(Model model, Node node) {
		if (model == null || node == null)
			return false;

		// A missing edge or node is treated as not merging, not as an error.
		try {
			if (model.getSourceNode(model, node) instanceof ActionNode) {
				return true;
			}
		} catch (CodegenException e) {
			return false;
		}
		return false;
	}

}
