/*
 * Holds one action flow as a list of nodes and a list of edges that refer to nodes by generated id
 * strings, not by reference. Callers create nodes by name with getOrCreateNode and connect them
 * with addEdge. They then call setEdgesOnNodes so each node learns its incoming and outgoing
 * edges; getFirstNodeId and the first-edge lookups read those node lists, so before that call they
 * find no edges. addEdge also tracks the start node and invents an implicit init node when an edge
 * has no source.
 */
package elsano.sysmlv2model.flow;

import codegen.CodegenConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import elsano.sysmlv2model.flow.SysmlV2Node.Kind;
import elsano.sysmlv2model.payloads.NodePayload;

public class SysmlV2ActionFlowModel {

    /**
     * Nodes are found by linear scan, by name or by id; names stay unique only when nodes are
     * created through getOrCreateNode.
     */
    private List<SysmlV2Node> nodes = null;
    private List<SysmlV2Edge> edges = new ArrayList<>();
    private SysmlV2Node parent = null;
    private SysmlV2Node.Kind kind;
    private NodePayload payload;
    /**
     * Counter appended to implicit start node names so each gets a fresh one: ImplicitStartNode0,
     * then ImplicitStartNode1.
     */
    int implicitStartNumber = 0;
    /**
     * Holds the target of the latest edge leaving an init node, not the init node itself.
     */
    private SysmlV2Node startNode;

    public SysmlV2ActionFlowModel() {
       nodes = new ArrayList<SysmlV2Node>();
    }

    public void setNewParent(SysmlV2Node parent) {
        if (parent == null) {
            throw new IllegalStateException("setNewParent() called with Null");
        }
        // The change of parent is printed only when the events flag in the codegen config is set.
        if  ( CodegenConfig.getInstance().isEventsBitCodedFlag() )
                System.out.println("Previous flow parent: " + this.parent + " / New flow parent = " + parent.toString());
        this.parent = parent;
    }

    public void sanityCheck() {
        for (SysmlV2Edge edge : edges) {
            edge.sanityCheckOK();
        }
        for (SysmlV2Node node : nodes) {
            node.sanityCheckOk();
        }
    }

    public String getFirstNodeId() {
        // The target of the first outgoing edge of an initial node is taken as the start node.
        for (SysmlV2Node node : nodes) {
            if (node.kind == SysmlV2Node.Kind.InitNode) {
                if (node.getOutgoing().isEmpty()) { /* no outgoing edge: continue with next */ }
                else {
                    return getNodeFromId(node.getOutgoing().get(0).to).name;
                }
            }
        }
        // The fallback is a printable message rather than null; it is also returned when
        // setEdgesOnNodes has not run yet, since every init node then has no outgoing edges.
        return "undefined start node. Define one with first ...";
    }

    /**
     * Must run once, after all addEdge calls, because each run appends again and a second run
     * duplicates every edge on its nodes. An edge whose from and to are the same node is recorded
     * only as incoming, because of the else-if.
     */
    public void setEdgesOnNodes() {
        for (SysmlV2Node node : nodes) {
            for (SysmlV2Edge edge : edges) {
                if (edge.to.equals(node.getId())) {
                    node.addIncoming(edge);
                }
                else if (edge.from.equals(node.getId())) {
                    node.addOutgoing(edge);
                }
            }
        }
    }

    public SysmlV2Node getLastAddedParent() {
        return parent;
    }

    private void setImplicitStartNode() {
        // If a node with this name already exists and is resolved, resolve throws
        // IllegalStateException.
        SysmlV2Node node = getOrCreateNode("ImplicitStartNode"+implicitStartNumber++);
        node.resolve(Kind.InitNode, null);
        setNewParent(node);
        startNode = node;
    }

    /**
     * Reuses a node with an equal name, so two calls with "A" yield one node; flowModel is
     * reassigned on every call.
     */
    public SysmlV2Node getOrCreateNode(String name) {
        SysmlV2Node ret = getNodeFromName(name);
        if (ret == null) {
            ret = new SysmlV2Node(name);
            nodes.add(ret);
        }
        ret.flowModel = this;
        return ret;
    }

    public void addEdge(SysmlV2Node fromNode, SysmlV2Node toNode, String guard) {
        if (fromNode == null) {
            // A null source means the edge starts the flow: an implicit init node is created, made
            // the parent and used as the source.
            setImplicitStartNode();
            fromNode = this.getLastAddedParent();
            System.err.println("Set implict first node in flow");
        }
        // This also runs for the implicit node just created. For example, addEdge(null, A, null)
        // creates ImplicitStartNode0 and sets startNode to it, then overwrites startNode with A,
        // so getInitNode returns A.
        if (fromNode.kind == Kind.InitNode) {
            System.err.println("Set explicit <default start node> in flow: " + toNode.name);
            startNode = toNode;
        }
        // The edge stores ids and is not yet attached to either node's lists; setEdgesOnNodes does
        // that later.
        SysmlV2Edge edge = new SysmlV2Edge(fromNode.getId(),toNode.getId(), guard);
        // Gives labels such as "A->B[x>0]" with a guard or "A->B" without one; the edge's toString
        // returns this label.
        edge.dbg = fromNode.name + "->"+ toNode.name + (guard != null ? "["+guard+"]" : "");
        edges.add(edge);
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        for (SysmlV2Node node : nodes) {
            ret.append(node.toString());
            ret.append(System.lineSeparator());
        }
        for (SysmlV2Edge edge : edges) {
            String fromAction ="";
            String toAction ="";
            SysmlV2Node fromNode = getNodeFromId(edge.from);
            SysmlV2Node toNode = getNodeFromId(edge.to);
            // Ids that match no node print as unknown.
            String fromStr = fromNode == null ?"unknown":fromNode.toString();
            String toStr = toNode == null ? "unknown":toNode.toString();
            // Assignment nodes get "left = right" appended after their description.
            if (fromNode != null && fromNode.getKind()== Kind.AssignNode) {
                fromAction += fromNode.assign().leftSide + " = " + fromNode.assign().rightSide;
            }
            if (toNode != null && toNode.getKind()== Kind.AssignNode) {
                toAction += ""+toNode.assign().leftSide + " = " + toNode.assign().rightSide;
            }
            ret.append("From: " +fromStr+ " " + (fromAction.isBlank() ? "" : fromAction )+ " -> To: " + toStr + " " + (toAction.isBlank() ? "" : toAction ));
            ret.append(System.lineSeparator());
        }
        return ret.toString();
    }
    /**
     * Returns the stored name when some node has exactly this name, otherwise null.
     */
    public String getUniqueName(String name) {
        for (SysmlV2Node node :nodes) {
            if (node.name.equals(name)) {
                return node.name;
            }
        }
        return null;
    }
    public String getFlow(SysmlV2Node parent) {

        String flow ="";
        // Scans the edge list directly, so unlike the first-edge lookups it works before
        // setEdgesOnNodes. Each target adds " -> <node>; ".
        for (SysmlV2Edge edge : edges) {
            if (edge.from.equals(parent.getId())) {
                flow += " -> "+getNodeFromId(edge.to).toString() + "; ";
            }
        }
        return flow;
    }

    public SysmlV2Node getInitNode() {
        return startNode;
    }

    public SysmlV2Node getNodeFromId(String targetId) {
        for (SysmlV2Node node :nodes) {
            if (node.getId().equals(targetId)) {
                return node;
            }
        }
        return null;
    }

    public SysmlV2Node getNodeFromName(String name) {
        for (SysmlV2Node node :nodes) {
            if (node.name != null && node.name.equals(name)) {
                return node;
            }
        }
        return null;
    }


    public List<SysmlV2Node> getNodes() {
        // A read-only view over the live list: it shows later additions but rejects changes.
        return Collections.unmodifiableList(nodes);
    }

    public SysmlV2Node getTargetNodeFromFirstEdge(SysmlV2Node node) {
        SysmlV2Node ret = null;
        // With no outgoing edge, a message goes to standard error and null is returned. Otherwise
        // only the first edge in attach order is followed, so a node with several branches yields
        // its first target.
        if (node.getOutgoing().isEmpty()) {
            String action ="";
            if (node.kind == Kind.AssignNode) {
                action = "" + node.assign().leftSide + " = " + node.assign().rightSide;
            }
            System.err.println("No outgoing edge found from node: " + node + "   " + action );
        }
        else {
            ret = getNodeFromId(node.getOutgoing().get(0).to);
        }
        return ret;
    }

    public SysmlV2Node getSourceNodeFromFirstEdge(SysmlV2Node node) {
        SysmlV2Node ret = null;
        // Mirrors the outgoing case: no incoming edge gives null after a message, otherwise the
        // source of the first incoming edge is returned.
        if (node.getIncoming().isEmpty()) {
            System.err.println("No incoming edge found in node" + node);
        }
        else {
            ret = getNodeFromId(node.getIncoming().get(0).from);
        }
        return ret;
    }

}
