/*
 * Builds the four-node activity by hand through chain and link, with no parser and no command
 * line. Each test then changes one thing: an extra action with no outgoing edge, a second node
 * with the same name, or a merge of the two actions. Validation, labels and ActionMerger are
 * checked directly on the resulting Model.
 */
package diagram.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import codegen.CodegenException;

/**
 * The activity model the -A job rests on: validation, merging of consecutive actions, labels.
 */
class ActivityModelTest {

    /** Builds Main: start -> first -> second -> end, each action with a body. */
    private static Model chain(Model model) {
        Activity act = new Activity();
        act.setId("act1");
        act.setName("Main");
        model.addActivity(act);
        Node start = new InitialNode("n1", act);
        ActionNode first = new ActionNode("n2", act);
        ActionNode second = new ActionNode("n3", act);
        Node end = new FinalNode("n4", act);
        start.setName("start");
        first.setName("first");
        second.setName("second");
        end.setName("end");
        first.setBody("a();");
        second.setBody("b();");
        link(act, "e1", start, first);
        link(act, "e2", first, second);
        link(act, "e3", second, end);
        // The nodes are added only after all three edges are linked, so each node already carries
        // its edge ids when the activity gets it.
        for (Node n : new Node[] { start, first, second, end }) {
            act.addNode(n);
        }
        return model;
    }

    private static void link(Activity act, String id, Node from, Node to) {
        // The edge is recorded in the activity, and its id on both end nodes; first, for example,
        // ends up with e1 incoming and e2 outgoing.
        act.addEdge(new Edge(id, from.getNodeId(), to.getNodeId()));
        from.addOutgoing(id);
        to.addIncoming(id);
    }

    @Test
    void validModelPassesAndLabelsJoinActivityAndNodeNames() throws CodegenException {
        Model model = chain(new Model());
        model.validateAll();
        model.updateLabels();
        // Labels are upper case: the activity's name alone, and for an action the activity name
        // and node name joined by an underscore.
        assertEquals("MAIN", model.getLabel("act1"));
        assertEquals("MAIN_FIRST", model.getLabel("n2"));
    }

    @Test
    void actionWithoutOutgoingEdgeIsRejected() {
        Model model = chain(new Model());
        ActionNode dangling = new ActionNode("n5", model.getMainActivity());
        dangling.setName("dangling");
        // dangling has the incoming id e3 but no outgoing one, which is what validateAll must
        // reject by the node's name.
        dangling.addIncoming("e3");
        model.getMainActivity().addNode(dangling);
        CodegenException e = assertThrows(CodegenException.class, model::validateAll);
        assertTrue(e.getMessage().contains("dangling must have at least one outgoing edge"));
    }

    @Test
    void duplicateNodeNamesAreRejected() {
        Model model = chain(new Model());
        // The node at index 2 of the node list is renamed to first, the name another action
        // already has.
        model.getMainActivity().getNodes().get(2).setName("first");
        CodegenException e = assertThrows(CodegenException.class, model::validateAll);
        assertTrue(e.getMessage().contains("not unique"));
    }

    @Test
    void consecutiveActionsAreMergedIntoOneNode() throws CodegenException {
        Model model = chain(new Model());
        new ActionMerger().mergeActions(model);
        Activity act = model.getMainActivity();
        // Merging first and second leaves start, one action and end: three nodes. The bodies are
        // joined by a newline in the order of the chain.
        assertEquals(3, act.getNodes().size());
        ActionNode merged = (ActionNode) model.getTargetNode(model, act.getInitialNode());
        assertEquals("a();\nb();", merged.getBody());
        assertTrue(merged.isMerged());
        assertTrue(model.getTargetNode(model, merged) instanceof FinalNode);
        // Labels and validation must still succeed on the merged model.
        model.updateLabels();
        model.validateAll();
    }
}
