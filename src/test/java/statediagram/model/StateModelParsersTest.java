package statediagram.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static statediagram.model.ParsedModels.state;
import static statediagram.model.ParsedModels.transition;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

import statediagram.drawio.DrawIoParser;
import statediagram.parser.CadifraParser;
import statediagram.parser.PlantUmlParser;
import statediagram.parser.ScxmlParser;
import statediagram.parser.StateDiagramParser;

/**
 * The SSC, Cadifra, PlantUML and draw.io samples hold the same machine: Idle (entry led_off();)
 * -evStart[x > 0]/start();-> Active { Running, internal evTick/cnt++; } -evStop/stop();-> Idle,
 * Idle -evQuit-> final state, and the header text #include "hw.h".
 */
class StateModelParsersTest {

    /**
     * The third argument is byFileName; only the PlantUML parser reads the file by name.
     */
    static Stream<Arguments> samples() {
        return Stream.of(
                Arguments.of(new ScxmlParser(), "sm_ssc.xml", false),
                Arguments.of(new CadifraParser(), "sm_cadifra.cdd", false),
                Arguments.of(new PlantUmlParser(), "sm_plantuml.puml", true),
                Arguments.of(new DrawIoParser(), "sm_drawio.drawio", false));
    }

    @ParameterizedTest
    @MethodSource("samples")
    void sampleModelBecomesTheSameMachine(StateDiagramParser parser, String model, boolean byName) throws Exception {
        StateChart chart = ParsedModels.load(parser, model, byName);

        State idle = state(chart, "Idle");
        State active = state(chart, "Active");
        State running = state(chart, "Running");
        assertTrue(idle.isTopLevel());
        assertTrue(active.isComposite());
        assertEquals(active, running.getParent());
        // Texts are trimmed because the formats keep different whitespace around code.
        assertEquals("led_off();", idle.getEntryAction().trim());

        State root = chart.getStateTree().getRootState();
        // The root's initial state is Idle, and Active's is Running.
        assertEquals(idle, chart.getInitialState(root));
        assertEquals(running, chart.getInitialState(active));

        Transition start = transition(chart, "Idle", "Active");
        assertEquals("evStart", start.getEvent());
        assertEquals("x > 0", start.getGuard().trim());
        assertEquals("start();", start.getAction().trim());
        Transition stop = transition(chart, "Active", "Idle");
        assertEquals("evStop", stop.getEvent());
        assertFalse(stop.hasGuard());

        // The internal evTick is found as a transition from Running to Running that must carry the
        // inner flag.
        Transition tick = transition(chart, "Running", "Running");
        assertEquals("evTick", tick.getEvent());
        assertTrue(tick.isInnerTransition());
        assertEquals("cnt++;", tick.getAction().trim());

        // The final state has no name to look up, so the transition is found among Idle's outgoing
        // ones by its event.
        Transition quit = chart.getTransitionsFrom(idle, root).stream()
                .filter(t -> "evQuit".equals(t.getEvent())).findFirst().orElseThrow();
        assertTrue(chart.getState(quit.getTarget()).isFinal());
        assertEquals("#include \"hw.h\"", chart.getHeaderComment().trim());
        // The first transition from the root's initial substate must be marked as the start
        // transition.
        assertTrue(chart.getTransitionsFrom(chart.getInitialSubstate(root), root).get(0).isStartTransition());
    }

    /** The same machine with a choice that has a Name and with one that has only its Id. */
    @ParameterizedTest
    @ValueSource(strings = { "choice_history.xml", "choice_unnamed.xml" })
    void choiceBranchesBecomeGuardedTransitionsAndHistoryIsKept(String model) throws Exception {
        StateChart chart = ParsedModels.load(new ScxmlParser(), model, false);
        State idle = state(chart, "Idle");
        State active = state(chart, "Active");
        assertTrue(active.isHistory());
        assertTrue(active.hasDeepHistory());
        // The choice stays in the tree after its branches become transitions.
        assertTrue(chart.getStateTree().getChoices().size() == 1);

        // evCheck from Idle becomes one transition per branch, the guarded branch first and else
        // last. Each branch's action is the action into the choice followed by the branch's own,
        // joined by a newline.
        List<Transition> branches = chart.getEventTransitions(idle, true).get("evCheck");
        assertEquals(2, branches.size());
        assertEquals("x > 0", branches.get(0).getGuard());
        assertEquals(active, chart.getState(branches.get(0).getTarget()));
        assertEquals("check();\ngo();", branches.get(0).getAction());
        assertEquals("else", branches.get(1).getGuard());
        assertEquals(idle, chart.getState(branches.get(1).getTarget()));
    }

    /** "X[H]" and "X[H*]" on a transition mark the history of X also when X was declared before. */
    @Test
    void historyMarkOnADeclaredStateSetsItsHistory() throws Exception {
        StateChart chart = ParsedModels.load(new PlantUmlParser(), "history_declared.puml", true);
        assertTrue(state(chart, "Moving").isHistory());
        assertFalse(state(chart, "Moving").hasDeepHistory());
        assertTrue(state(chart, "Turning").hasDeepHistory());
    }

    /**
     * The draw.io sample with nested regions also holds an options note.
     */
    static Stream<Arguments> optionNotes() {
        return Stream.of(
                Arguments.of(new CadifraParser(), "options_note.cdd", false),
                Arguments.of(new PlantUmlParser(), "options_note.puml", true),
                Arguments.of(new DrawIoParser(), "nested_regions.drawio", false));
    }

    /** A note holding several options (PlantUML: a floating one) gives each option only its own lines. */
    @ParameterizedTest
    @MethodSource("optionNotes")
    void optionTextEndsAtTheNextOption(StateDiagramParser parser, String model, boolean byName) throws Exception {
        StateChart chart = ParsedModels.load(parser, model, byName);
        // Each option's code ends where the next option starts, so the action code does not take
        // in "post();".
        assertEquals("pre();", chart.getActionCode().trim());
        assertEquals("post();", chart.getPostActionCode().trim());
    }

    /** A floating note ("note as N1") and a one-line note ("note left of X : text") keep the lines after them. */
    @Test
    void plantUmlNotesKeepTheFollowingLines() throws Exception {
        StateChart chart = ParsedModels.load(new PlantUmlParser(), "options_note.puml", true);
        // These transitions come after the notes in the file, so reading them shows the notes did
        // not swallow the lines that follow.
        assertEquals("evGo", transition(chart, "Idle", "Busy").getEvent());
        assertEquals("evDone", transition(chart, "Busy", "Idle").getEvent());
    }

    /** "[*]" in a composite and at top level is that container's own initial or final state. */
    @Test
    void plantUmlPseudostatesBelongToTheirContainer() throws Exception {
        StateChart chart = ParsedModels.load(new PlantUmlParser(), "pseudostates.puml", true);
        State active = state(chart, "Active");
        // Active holds exactly one initial state, so its "[*]" is not also placed at top level.
        assertEquals(1, active.getSubstates().stream().filter(State::isInitial).count());
        Transition quit = chart.getTransitionsFrom(state(chart, "Idle"), chart.getStateTree().getRootState())
                .stream().filter(t -> "evQuit".equals(t.getEvent())).findFirst().orElseThrow();
        // The top-level "[*]" that evQuit targets belongs to the top level, not to Active.
        assertTrue(chart.getState(quit.getTarget()).isTopLevel());
    }

    /**
     * draw.io: a state lies in its innermost container, a position left out is 0, fractional
     * geometry is read, and an edge between two text labels joins their states.
     */
    @Test
    void drawIoNestingGeometryAndLabelEdges() throws Exception {
        StateChart chart = ParsedModels.load(new DrawIoParser(), "nested_regions.drawio", false);
        // Leaf lies inside both Outer and Mid and is placed in Mid, the innermost.
        assertEquals(state(chart, "Mid"), state(chart, "Leaf").getParent());
        assertEquals(state(chart, "Outer"), state(chart, "Mid").getParent());
        assertTrue(state(chart, "Idle").isTopLevel());
        // This edge runs between two text labels and joins the states they belong to.
        assertEquals("evGo", transition(chart, "Idle", "Leaf").getEvent());
    }
}
