/*
 * Builds two small charts by hand with ParsedState, StateTree, Junction and Transition, and runs a
 * single StateMachineBuilder step on each. The state helper adds top-level states to the tree, and
 * nested ones both to the tree's nested list and to their parent. The transition helper appends to
 * the chart in call order, which the junction test relies on when it reads the merged transition
 * at index 1.
 */
package statediagram.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import codegen.CodegenException;

/**
 * The builder steps Generator.parseModel and ModelImporter rely on, on charts built by hand as a
 * parser builds them.
 */
class StateMachineBuilderTest {

    private static ParsedState state(StateTree tree, State parent, String name) throws CodegenException {
        // The id is "id" plus the name, so "A" as a transition end differs from a.getId(), "idA";
        // this is how the test tells names from ids.
        ParsedState s = new ParsedState(name, "id" + name, false);
        if (parent == null) {
            tree.addState(s);
        } else {
            tree.addNestedState(s);
            parent.addChild(s);
        }
        return s;
    }

    private static Transition transition(StateChart chart, String id, String from, String to, String event, String action) {
        Transition t = new Transition(id);
        t.setSource(from);
        t.setTarget(to);
        t.setEvent(event);
        t.setAction(action);
        chart.getTransitions().add(t);
        return t;
    }

    @Test
    void deepHistoryFlagsTheOwnerAndItsDescendantsAndResolvesToTheOwner() throws CodegenException {
        StateChart chart = new StateChart();
        StateTree tree = new StateTree();
        chart.setTree(tree);
        ParsedState idle = state(tree, null, "Idle");
        ParsedState active = state(tree, null, "Active");
        ParsedState mode = state(tree, active, "Mode");
        ParsedState fast = state(tree, mode, "Fast");
        chart.getHistoryStates().put("h1", new HistoryState(HistoryState.HistoryKind.Deep, "h1", active));
        transition(chart, "t1", idle.getId(), "h1", "evResume", null);

        // Only the history expansion runs here.
        new StateMachineBuilder().expandHistoryStates(chart);

        // Active owns the deep history and Mode, its descendant, is flagged too. Fast was never
        // given children, and Idle, outside Active, stays unflagged.
        assertTrue(active.isHistory());
        assertTrue(active.hasDeepHistory());
        assertTrue(mode.isHistory());
        assertFalse(fast.isComposite());
        assertFalse(idle.isHistory());
        assertEquals(active, chart.getState("h1"));
    }

    @Test
    void internalTransitionEndsByNameBecomeIdsAndJunctionChainsAreMerged() throws CodegenException {
        StateChart chart = new StateChart();
        StateTree tree = new StateTree();
        chart.setTree(tree);
        ParsedState a = state(tree, null, "A");
        ParsedState b = state(tree, null, "B");
        Junction j = new Junction();
        j.setId("j1");
        j.setName("j1");
        tree.getJunctions().add(j);
        // The internal transition refers to its state by name, not by id.
        Transition internal = transition(chart, "t0", "A", "A", "evTick", "cnt++;");
        internal.setInternal(true);
        transition(chart, "t1", a.getId(), "j1", "evGo", "first();");
        transition(chart, "t2", "j1", b.getId(), null, "second();");

        new StateMachineBuilder().resolveInternalTransitions(chart);

        assertEquals(a.getId(), internal.getSource());
        assertEquals(a.getId(), internal.getTarget());
        // Three transitions become two: t0 stays first, and t1 and t2 through the junction merge
        // into one from A to B with event evGo and the actions joined by a newline.
        assertEquals(2, chart.getTransitions().size());
        Transition merged = chart.getTransitions().get(1);
        assertEquals(a.getId(), merged.getSource());
        assertEquals(b.getId(), merged.getTarget());
        assertEquals("evGo", merged.getEvent());
        assertEquals("first();\nsecond();", merged.getAction());
    }
}
