/*
 * Shared text dump for plain nodes: the name, then each outgoing edge id after "-->" and each
 * incoming edge id after "<--".
 */
package diagram.activity;

import java.util.Iterator;

public abstract class BasicNode extends Node {

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("  Node Name: " + getName()+ "\n");
		Iterator<String> it = getOutgoing().iterator();
		while (it.hasNext()) {
		sb.append("   --> " + it.next()+ "\n");
		}
	    it = getIncoming().iterator();
	    while (it.hasNext()) {
	    	sb.append("   <-- " + it.next()+ "\n");
	    	}

		return sb.toString();
	}


}
