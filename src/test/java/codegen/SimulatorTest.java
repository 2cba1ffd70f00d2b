package codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import statediagram.machine.CppStanddardStateMachine;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.ScxmlParser;

/**
 * The command-line simulation (-s) as Generator.generateOutput runs it: a parsed SSC model, the
 * help text of CppStanddardStateMachine, then Simulator reading the events from System.in.
 */
class SimulatorTest {

    private static final String SEP = "\n----------------------\n";

    static Stream<Arguments> runs() {
        return Stream.of(
                // hierarchical transitions out of a flat-history state (from the inner state and
                // from the state itself), its do code on every event, an unhandled event, DUMP,
                // the history re-entered, and a composite entered through its initial transition
                Arguments.of("sim_history.xml", "evGo\nevFast\nevBogus\nDUMP\nevOut\nevGo\nevStop\ndump\n",
                        "evGo / go();\nevFast / speed();\nevOut / out();\nevStop / stop();\n"
                        + "boot();\nidle_in();\nreset();\nready_in();\n"
                        + "Enter event name and press return\n"
                        + "msg: evGo\nidle_out();\ngo();\nact_in();\nslow_in();\n" + SEP
                        + "msg: evFast\npoll();\nslow_out();\nspeed();\nfast_in();\n" + SEP
                        + "msg: evBogus\npoll();\n" + SEP
                        + "Innermost active state is: Fast\n"
                        + "msg: evOut\npoll();\nfast_out();\nact_out();\nout();\nidle_in();\nreset();\nready_in();\n" + SEP
                        + "msg: evGo\nidle_out();\ngo();\nact_in();\nfast_in();\n" + SEP
                        + "msg: evStop\npoll();\nfast_out();\nact_out();\nstop();\nidle_in();\nreset();\nready_in();\n" + SEP
                        + "Innermost active state is: Ready\n"),
                // a region entered with its initial action, an event taken by the region, and
                // the state left
                Arguments.of("sim_region.xml", "evOn\nevB\nevOff\n",
                        "evOn / on();\nevOff\nevB / ab();\n\nr1_init();\n"
                        + "Enter event name and press return\n"
                        + "msg: evOn\non();\non_in();\nr1_init();\n" + SEP
                        + "msg: evB\na_out();\nab();\nb_in();\n" + SEP
                        + "msg: evOff\non_out();\n" + SEP),
                // the empty model has no initial state: the machine starts with no code
                Arguments.of("sim_empty.xml", "", "Enter event name and press return\n"));
    }

    @ParameterizedTest
    @MethodSource("runs")
    void simulationPrintsTheActionsOfTheTypedEvents(String model, String events, String expected) throws Exception {
        StateChart chart = ParsedModels.load(new ScxmlParser(), model, false);
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(events.getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
            CppStanddardStateMachine stateMachine = new CppStanddardStateMachine();
            String helpText = stateMachine.getTransitionText(chart.getStates(), chart);
            new Simulator(chart, stateMachine).runSimulation(helpText);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertEquals(expected, buffer.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));
    }
}
