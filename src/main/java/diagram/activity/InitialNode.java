/*
 * Initial node whose validate never throws. It prints a warning to standard error when there is
 * any incoming edge or when the number of outgoing edges is not exactly one.
 */
package diagram.activity;

import java.util.List;

import codegen.CodegenException;

public class InitialNode extends BasicNode {

	public InitialNode(String id, Activity activity) {
        this.id = id;
        this.activity = activity;
	}

	@Override
	public void validate() throws CodegenException {
		List<String> incomingEdges = getIncoming();
		List<String> outgoingEdges = getOutgoing();

		if (incomingEdges.isEmpty() != true) {
			System.err.println("InitialNode node must not have any incoming edges. Check your model!");
		}

		if(outgoingEdges.size() != 1) {
			System.err.println("InitialNode must have exactly one outgoing edge. Check your model!");
		}
	}

}
