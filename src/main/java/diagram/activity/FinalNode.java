/*
 * Final node whose validate never throws. It prints a warning to standard error when there is no
 * incoming edge or when there is any outgoing edge.
 */
package diagram.activity;

import java.util.List;

import codegen.CodegenException;

public class FinalNode extends BasicNode {

	public FinalNode(String id, Activity activity) {
        this.id=id;
        this.activity = activity;
	}


	public void validate() throws CodegenException {
		List<String> incomingEdges = getIncoming();
		List<String> outgoingEdges = getOutgoing();

		if (incomingEdges.isEmpty() ) {
			System.err.println("FinalNode node has no incoming incoming edges. Check your model!");
		}

		if(outgoingEdges.isEmpty() != true) {
			System.err.println("FinalNode must not have any outgoing edges. Check your model!");
		}
	}

}
