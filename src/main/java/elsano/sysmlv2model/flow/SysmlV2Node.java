/*
 * One node of an action flow: a name, a random UUID that edges use as its id, and a kind with a
 * payload fixed once by resolve. Edges reach the node only through addIncoming and addOutgoing,
 * which the flow model calls when it attaches edges; the edge getters return snapshots. Each typed
 * payload accessor checks the kind before casting, so reading the wrong payload fails with
 * IllegalStateException rather than a ClassCastException.
 */
package elsano.sysmlv2model.flow;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import elsano.sysmlv2model.SysmlV2Element;
import elsano.sysmlv2model.SysmlV2Parameter;
import elsano.sysmlv2model.payloads.ActionPayload;
import elsano.sysmlv2model.payloads.AssignPayload;
import elsano.sysmlv2model.payloads.DecidePayload;
import elsano.sysmlv2model.payloads.DonePayload;
import elsano.sysmlv2model.payloads.IfPayload;
import elsano.sysmlv2model.payloads.LoopUntilPayload;
import elsano.sysmlv2model.payloads.MergePayload;
import elsano.sysmlv2model.payloads.NodePayload;
import elsano.sysmlv2model.payloads.SendPayload;
import elsano.sysmlv2model.payloads.WhileUntilPayload;

public class SysmlV2Node extends SysmlV2Element {

    public enum Kind {
        Unresolved,
        InitNode,
        JoinNode,
        LoopNode,
        WhileLoop,
        MergeNode,
        AssignNode,
        SendNode,
        ActionNode,
        DecideNode,
        IfNode,
        DoneNode,
    }

    /**
     * Starts as Unresolved; package access lets the flow model read the kind directly.
     */
    Kind kind = Kind.Unresolved;
    private NodePayload payload;
    /**
     * Set by the model's getOrCreateNode each time the node is fetched or created.
     */
    public SysmlV2ActionFlowModel flowModel = null;
    private List<SysmlV2Edge> incoming = new ArrayList<>();
    private List<SysmlV2Edge> outgoing = new ArrayList<>();
    public List<SysmlV2Parameter> parameters = new ArrayList<>();
    /**
     * Fresh per instance, so two nodes with the same name still get different ids; edges refer to
     * this value through getId.
     */
    private final UUID id = UUID.randomUUID();

    public SysmlV2Node(String name) {
        this.name = name;
    }

    /**
     * Allowed only once: a second call throws, even with the same kind. Init nodes created by the
     * model are resolved with a null payload.
     */
    public void resolve(Kind kind, NodePayload payload) {
        ensureUnresolved();
        this.kind = kind;
        this.payload = payload;
    }

    private void ensureUnresolved() {
        if (kind != Kind.Unresolved) {
            throw new IllegalStateException(
                    "Node " + id + " already resolved as " + kind
            );
        }
    }

    public Kind getKind() {
        return kind;
    }

    public void addOutgoing(SysmlV2Edge edge) {
        outgoing.add(edge);
    }

    public void addIncoming(SysmlV2Edge edge) {
        incoming.add(edge);
    }

    public List<SysmlV2Edge> getOutgoing() {
        // List.copyOf gives an unmodifiable snapshot: edges added later do not appear, and changes
        // throw UnsupportedOperationException.
        return List.copyOf(outgoing);
    }

    /**
     * Returns the target node ids of the outgoing edges.
     */
    public List<String> getTargetNodeIds() {
        List<String> ret = new ArrayList<>();
        // Ids come out in attach order, matching getOutgoing.
        for (SysmlV2Edge outgoing : outgoing) {
            ret.add(outgoing.to);
        }
        return ret;
    }
    public List<String> getSourceNodeIds() {
        List<String> ret = new ArrayList<>();
        for (SysmlV2Edge incoming : incoming) {
            ret.add(incoming.from);
        }
        return ret;
    }

    public List<SysmlV2Edge> getIncoming() {
        return List.copyOf(incoming);
    }

    public String getId() {return id.toString();}

    /**
     * Returns the name, not the UUID string from getId.
     */
    public String getNodeId() {
        return name;
    }

    public boolean hasMultipleOutgoingEdges() {
        return outgoing.size() > 1;
    }

    public boolean sanityCheckOk() {
        boolean ret = true;
        // A missing or blank name fails the check; a node with no edges only prints a warning and
        // still passes.
        if (name == null || name.isBlank()) {
            System.err.println("Sanity check in SysmlV2Node failed - empty name");
            ret = false;
        }
        if (outgoing.isEmpty() && incoming.isEmpty()) {
            System.err.println("Node '" + name + "' has neither outgoing nor incoming edges.");
        }
        return ret;
    }


    public ActionPayload action() {
        ensureKind(Kind.ActionNode);
        // If the kind matches but resolve was given a null payload, null is returned.
        return (ActionPayload) payload;
    }

    public AssignPayload assign() {
        ensureKind(Kind.AssignNode);
        return (AssignPayload) payload;
    }


    public IfPayload ifPayload() {
        ensureKind(Kind.IfNode);
        return (IfPayload) payload;
    }

    public SendPayload sendPayload() {
        ensureKind(Kind.SendNode);
        return (SendPayload) payload;
    }


    public WhileUntilPayload whilePayload() {
        ensureKind(Kind.WhileLoop);
        return (WhileUntilPayload) payload;
    }

    public LoopUntilPayload loopUntil() {
        ensureKind(Kind.LoopNode);
        return (LoopUntilPayload) payload;
    }

    public DonePayload done() {
        ensureKind(Kind.DoneNode);
        return (DonePayload) payload;
    }

    public DecidePayload decide() {
        ensureKind(Kind.DecideNode);
        return (DecidePayload) payload;
    }

    public MergePayload merge() {
        ensureKind(Kind.MergeNode);
        return (MergePayload) payload;
    }

    /**
     * The message carries the UUID and both kinds; for example, reading a SendNode through assign
     * reports "is SendNode, expected AssignNode".
     */
    private void ensureKind(Kind expected) {
        if (this.kind != expected) {
            throw new IllegalStateException(
                    "Node " + id + " is " + this.kind + ", expected " + expected
            );
        }
    }


}
