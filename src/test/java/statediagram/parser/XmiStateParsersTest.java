/*
 * Checks that each XMI-based parser, and the astah* parser, turns its tool's sample into the same
 * state machine, and that a wrong -t path or an unknown element type in a region ends in a
 * CodegenException. Every test sets the class path in the shared CodegenConfig singleton before
 * parsing, either through load or directly, and clearPath resets it after each test because the
 * singleton outlives the test. The last two tests edit sm_md.xmi as text, build it with SAXBuilder
 * and pass the root element straight to UmlStateDiagramParser.parse.
 */
package statediagram.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static statediagram.model.ParsedModels.state;
import static statediagram.model.ParsedModels.transition;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.ParsedModels;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;

/**
 * The XMI samples (EA, MD, UModel, Modelio, Papyrus, VP, MM, StarUML, ArgoUML) and the astah*
 * sample, each read with the -t path its tool needs, hold the same machine: Idle (entry led_off();)
 * -evStart[x > 0]/start();-> Active { Running } -evStop/stop();-> Idle, Idle -evQuit-> final Done.
 * All but EA and Papyrus add the header #include "hw.h"; some add an internal evTick/cnt++; and
 * code on Running.
 */
class XmiStateParsersTest {

    /**
     * Each row is parser, sample file, -t path, whether a header is expected, the state that owns
     * the internal evTick transition (null when the sample has none) and the expected exit plus do
     * code of Running; sm_md.xmi is read by three different parser classes, and
     * packages_argouml.xmi checks a path four levels deep.
     */
    static Stream<Arguments> samples() {
        return Stream.of(
                Arguments.of(new EaDiagramParser(), "sm_ea.xmi", "Model:Pkg:Ctrl", false, null, ""),
                Arguments.of(new UmlStateDiagramParser(), "sm_md.xmi", "Model:Ctrl", true, "Running", "motor_off();"),
                Arguments.of(new UmlStateDiagramParser(), "sm_md_submachine.xmi", "Model:Ctrl", true, "Running", "motor_off();"),
                Arguments.of(new UmlDiagramParser(), "sm_md.xmi", "Model:Ctrl", true, "Running", "motor_off();"),
                Arguments.of(new ModelioStateParser(), "sm_md.xmi", "Model:Ctrl", true, "Running", "motor_off();"),
                Arguments.of(new ModelioStateParser(), "sm_papyrus.uml", "Model:Ctrl", false, null, ""),
                Arguments.of(new XmiStateDiagramParser(), "sm_vp.xmi", "Ctrl", true, null, "poll();"),
                Arguments.of(new XmiProfileParser(), "sm_mm.xmi", "Model:Ctrl", true, "Idle", ""),
                Arguments.of(new UmlXmiParser(), "sm_staruml.xmi", "Model:Ctrl", true, null, "cnt++;"),
                Arguments.of(new ArgoUmlStateParser(), "sm_argouml.xmi", "Model:Ctrl", true, null, ""),
                Arguments.of(new ArgoUmlStateParser(), "packages_argouml.xmi", "Model:P1:P2:Ctrl", true, null, ""),
                Arguments.of(new AstahStateDiagramParser(), "sm_astah.xml", "Ctrl:SM", true, "Running", "motor_off();"));
    }

    /** Sets the -t path as Main does, then parses; the astah* parser reads the file by name. */
    static StateChart load(StateDiagramParser parser, String model, String path) throws Exception {
        // The path has to be in the configuration before parsing, since no path is passed to the
        // parser and the wrongPaths cases show the parsers act on it.
        CodegenConfig.getInstance().setClassPath(path);
        // The flag is true only for the astah* parser, so every other parser goes through
        // ParsedModels.load's other route.
        return ParsedModels.load(parser, model, parser instanceof AstahStateDiagramParser);
    }

    /**
     * Runs after every test, failed ones included, so a path left in the singleton cannot reach a
     * later test.
     */
    @AfterEach
    void clearPath() {
        // the draw.io parser takes the same setting as its page name
        CodegenConfig.getInstance().setClassPath(null);
    }

    @ParameterizedTest
    @MethodSource("samples")
    void sampleModelBecomesTheSameMachine(StateDiagramParser parser, String model, String path, boolean header,
            String tickOwner, String runningCode) throws Exception {
        StateChart chart = load(parser, model, path);

        State idle = state(chart, "Idle");
        State active = state(chart, "Active");
        State running = state(chart, "Running");
        assertTrue(idle.isTopLevel());
        assertTrue(active.isComposite());
        assertEquals(active, running.getParent());
        assertEquals("led_off();", idle.getEntryAction().trim());
        // Exit and do code are joined with an absent part counted as empty, so one expected string
        // covers samples with either kind; for example sm_vp.xmi must give poll(); and
        // sm_staruml.xmi cnt++;, and a sample with neither gives "".
        assertEquals(runningCode, (running.hasExitAction() ? running.getExitAction() : "")
                + (running.hasDoAction() ? running.getDoAction() : ""));
        State root = chart.getStateTree().getRootState();
        assertEquals(idle, chart.getInitialState(root));
        assertEquals(running, chart.getInitialState(active));

        Transition start = transition(chart, "Idle", "Active");
        assertEquals("evStart", start.getEvent());
        assertEquals("x > 0", start.getGuard().trim());
        assertEquals("start();", start.getAction().trim());
        Transition stop = transition(chart, "Active", "Idle");
        assertEquals("evStop", stop.getEvent());
        assertFalse(stop.hasGuard());
        assertEquals("stop();", stop.getAction().trim());
        // Here the final state has the name Done, so it is found like any other state by source
        // and target names.
        Transition quit = transition(chart, "Idle", "Done");
        assertEquals("evQuit", quit.getEvent());
        assertTrue(chart.getState(quit.getTarget()).isFinal());

        // Only samples with a tickOwner carry the internal evTick; the owner is Running or, for
        // sm_mm.xmi, Idle, so the transition is looked up as a self-loop on that state.
        if (tickOwner != null) {
            Transition tick = transition(chart, tickOwner, tickOwner);
            assertEquals("evTick", tick.getEvent());
            assertTrue(tick.isInnerTransition());
            assertEquals("cnt++;", tick.getAction().trim());
        }
        // startsWith rather than equals, so a header may go on after the include line; the second
        // argument prints the actual header if the check fails.
        if (header) {
            assertTrue(chart.getHeaderComment().startsWith("#include \"hw.h\""), chart.getHeaderComment());
        } else {
            // For the EA and Papyrus samples there must be no header at all, not merely some other
            // text.
            assertFalse(chart.hasHeaderComment());
        }
    }

    /** A transition ends on the history pseudostate of Active, which has the entry code motor_on();. */
    static Stream<Arguments> historyModels() {
        return Stream.of(
                Arguments.of(new ArgoUmlStateParser(), "history_argouml.xmi"),
                Arguments.of(new XmiProfileParser(), "history_mm.xmi"));
    }

    /**
     * The history pseudostate is not kept as a target of its own: Active is flagged as history,
     * keeps its entry code, and evStart must run from Idle to Active.
     */
    @ParameterizedTest
    @MethodSource("historyModels")
    void transitionToHistoryTargetsItsOwnerWhichKeepsItsCode(StateDiagramParser parser, String model) throws Exception {
        StateChart chart = load(parser, model, "Model:Ctrl");

        State active = state(chart, "Active");
        assertTrue(active.isHistory());
        // String.valueOf turns a null entry action into the text "null", so a missing action fails
        // the comparison instead of throwing.
        assertEquals("motor_on();", String.valueOf(active.getEntryAction()).trim());
        assertEquals("evStart", transition(chart, "Idle", "Active").getEvent());
    }

    /**
     * Each row pairs a path that names no state machine with a fragment of the expected message;
     * the texts differ because each parser reports the failure in its own words.
     */
    static Stream<Arguments> wrongPaths() {
        return Stream.of(
                Arguments.of(new UmlStateDiagramParser(), "sm_md.xmi", "Model:Pump", "Could not find class Pump"),
                Arguments.of(new ModelioStateParser(), "sm_papyrus.uml", "Other:Ctrl", "Can't find path element Other"),
                Arguments.of(new XmiStateDiagramParser(), "sm_vp.xmi", "Pump", "Can't find the statediagram.model element Pump"),
                Arguments.of(new ArgoUmlStateParser(), "sm_argouml.xmi", "Model:Pump", "does not contain a state machine"),
                Arguments.of(new AstahStateDiagramParser(), "sm_astah.xml", "Ctrl:Other", "Error in astah* statediagram.parser"));
    }

    @ParameterizedTest
    @MethodSource("wrongPaths")
    void pathToNoStateMachineIsReported(StateDiagramParser parser, String model, String path, String message) {
        // assertThrows accepts only CodegenException or a subclass; the message is then matched
        // with contains, so text around the fragment may vary.
        CodegenException e = assertThrows(CodegenException.class, () -> load(parser, model, path));
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    /** The compartment comment of Running moved from the package into the state itself. */
    @Test
    void commentOwnedByAStateFillsItsCompartment() throws Exception {
        // Set directly because this test skips load and calls parse itself.
        CodegenConfig.getInstance().setClassPath("Model:Ctrl");
        String xmi = Files.readString(Path.of(ParsedModels.path("sm_md.xmi")));
        // Cuts the package-level comment CM2 from its opening tag up to the first SignalEvent
        // element; this needs the SignalEvent to follow CM2 in the sample, otherwise the indices
        // are reversed and substring throws.
        String comment = xmi.substring(xmi.indexOf("<packagedElement xmi:type=\"uml:Comment\" xmi:id=\"CM2\""),
                xmi.indexOf("<packagedElement xmi:type=\"uml:SignalEvent\""));
        // Puts the same comment back as an ownedComment inside Running; &#10; is an XML newline,
        // so the body is "compartment:" followed by the line "onEvent: evTick / cnt++;".
        xmi = xmi.replace(comment, "").replace("name=\"Running\">", "name=\"Running\"><ownedComment xmi:id=\"CM2\""
                + " xmi:type=\"uml:Comment\" body=\"compartment:&#10;onEvent: evTick / cnt++;\"/>");
        UmlStateDiagramParser parser = new UmlStateDiagramParser();
        // The result is read from the parser's own transition list, as no StateChart is built
        // here.
        parser.parse(new SAXBuilder().build(new StringReader(xmi)).getRootElement());

        Transition tick = parser.getTransitions().stream().filter(t -> "evTick".equals(t.getEvent())).findFirst()
                .orElseThrow();
        // S3 is expected as the source, that is the id of the state that now owns the comment.
        assertEquals("S3", tick.getSource());
        assertEquals("cnt++;", tick.getAction().trim());
    }

    @Test
    void unknownElementTypeInRegionIsReported() throws Exception {
        CodegenConfig.getInstance().setClassPath("Model:Ctrl");
        // Every uml:FinalState becomes uml:Activity, so a region now holds a type the parser
        // rejects.
        String xmi = Files.readString(Path.of(ParsedModels.path("sm_md.xmi"))).replace("uml:FinalState", "uml:Activity");
        Element root = new SAXBuilder().build(new StringReader(xmi)).getRootElement();

        CodegenException e = assertThrows(CodegenException.class, () -> new UmlStateDiagramParser().parse(root));
        // The whole message is compared, so its exact wording is part of what is tested.
        assertEquals("Unknown type 'uml:Activity' in state region.", e.getMessage());
    }
}
