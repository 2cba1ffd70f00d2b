package codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import statediagram.model.ParsedModels;

/**
 * The command-line simulation (-s) as users run it: codegen.Main reads an SSC model, prints the
 * help text and the actions of each event typed on standard input.
 */
class SimulatorTest {

    /**
     * Printed after the actions of each event; a DUMP line is not followed by it.
     */
    private static final String SEP = "\n----------------------\n";

    @TempDir
    Path dir;

    /**
     * Each run gives the model, the text on standard input, the expected output between the
     * licence line and the demo line, and the exit status. In the first run the lower-case "dump"
     * still prints the innermost state, so the command is matched without regard to case.
     */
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
                        + "Innermost active state is: Ready\n", 0),
                // a region entered with its initial action, an event taken by the region, and
                // the state left
                Arguments.of("sim_region.xml", "evOn\nevB\nevOff\n",
                        "evOn / on();\nevOff\nevB / ab();\n\nr1_init();\n"
                        + "Enter event name and press return\n"
                        + "msg: evOn\non();\non_in();\nr1_init();\n" + SEP
                        + "msg: evB\na_out();\nab();\nb_in();\n" + SEP
                        + "msg: evOff\non_out();\n" + SEP, 0),
                // the empty model has no initial state: the machine starts with no code, and the
                // C code generated after the simulation fails, so the run ends with status 1
                Arguments.of("sim_empty.xml", "", "Enter event name and press return\n", 1));
    }

    @ParameterizedTest
    @MethodSource("runs")
    void simulationPrintsTheActionsOfTheTypedEvents(String model, String events, String expected, int status) throws Exception {
        // The events string becomes standard input, one event per line.
        MainTest.Run run = MainTest.run(dir, events, "-s", "-p", "SSC", ParsedModels.path(model));
        assertEquals(status, run.status(), run.err());
        // the simulation runs after the licence check, before the demo check of the generation
        String out = run.out();
        // The slice starts after the line holding the last "License.txt" and ends before "Running
        // in demo mode!". If the demo line is absent, indexOf gives -1 and substring throws, so
        // the test errors rather than fails.
        assertEquals(expected, out.substring(out.indexOf('\n', out.lastIndexOf("License.txt")) + 1,
                out.indexOf("Running in demo mode!")));
    }
}
