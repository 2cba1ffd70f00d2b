/*
 * Merge node whose validate never throws. It expects at least two incoming edges and exactly one
 * outgoing edge, and prints a warning to standard error otherwise.
 */
package diagram.activity;

import java.util.List;

import codegen.CodegenException;

public class MergeNode extends BasicNode {

	public MergeNode(String id, Activity activity) {
        this.id = id;
        this.activity = activity;
	}


	public void validate() throws CodegenException {
		List<String> incomingEdges = getIncoming();
		List<String> outgoingEdges = getOutgoing();

		if (incomingEdges.isEmpty() ) {
			System.err.println("Merge node has no incoming incoming edges. Check your model!");
		}

		// With no incoming edges, this warning prints as well as the one above.
		if(incomingEdges.size() < 2) {
			System.err.println("Merge node has less than 2 incoming edges. Check your model!");
		}

		if(outgoingEdges.size() != 1) {
			System.err.println("Merge node has not exactly one outgoing edge. Check your model!");
		}
	}


}
