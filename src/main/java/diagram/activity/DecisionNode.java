/*
 * Decision node whose validate never throws. It prints a warning to standard error when there is
 * no incoming edge or when there are fewer than two outgoing edges.
 */
package diagram.activity;

import java.util.List;

import codegen.CodegenException;

public class DecisionNode extends BasicNode {

	public DecisionNode(String id, Activity activity) {
        this.id = id;
        this.activity = activity;
	}

	public void validate() throws CodegenException {
		List<String> incomingEdges = getIncoming();
		List<String> outgoingEdges = getOutgoing();

		if (incomingEdges.isEmpty() ) {
			System.err.println("Decision node has no incoming incoming edges. Check your model!");
		}

		if(outgoingEdges.size() < 2) {
			System.err.println("Decision with less than two outgoing edges makes not much sense. Check your model!");
		}
	}


}
