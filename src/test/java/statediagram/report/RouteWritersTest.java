/*
 * Runs the three test-route writers on small SCXML models and parses their output into routes,
 * each a list of "Source --event--> Target" step lines. report chooses the writer by option: the
 * depth-first and breadth-first writers write a _testcases.txt file into a JUnit temporary
 * directory, while the simple tree writer prints to System.out, which is captured and restored
 * together with the loop limit. routes then cuts that text at lines starting with "Testcase " and
 * keeps the indented steps, so every check works on the same structure whatever the writer.
 */
package statediagram.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import codegen.CodegenConfig;
import statediagram.machine.StateMachine;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.parser.ScxmlParser;
import statediagram.report.breadthfirst.BreadthFirstWriter;
import statediagram.report.depthfirst.DepthFirstWriter;
import statediagram.report.simple.SimpleTreeWriter;

/**
 * The test-route writers as codegen.Generator.writeTestCases runs them (-c, -c1, -cL) on
 * routes.xml: Idle-a->S1-b->S2-c->S3, Idle-x->S3, S3-r->Idle.
 */
class RouteWritersTest {

    /**
     * A fresh directory for each test, so one test never reads a file another test wrote.
     */
    @TempDir
    File dir;

    @ParameterizedTest
    @ValueSource(strings = { "-c", "-c1", "-cL" })
    void everyTransitionIsCoveredBySomeRoute(String option) throws Exception {
        StateChart chart = ParsedModels.load(new ScxmlParser(), "routes.xml", false);
        List<String> steps = new ArrayList<>();
        routes(report(option, chart, 0)).forEach(steps::addAll);
        // Start transitions are left out of the check; every other transition must appear as a
        // step in at least one route.
        for (Transition t : chart.getAllTransitions()) {
            if (!t.isStartTransition()) {
                // Builds the step in the writers' format, e.g. "Idle --a--> S1" for event a from
                // Idle to S1.
                String step = chart.getState(t.getSource()).getName() + " --" + t.getEvent() + "--> "
                        + chart.getState(t.getTarget()).getName();
                assertTrue(steps.contains(step), step + " in " + steps);
            }
        }
    }

    @Test
    void depthFirstGoesDeepAndBreadthFirstTakesShortestRoutes() throws Exception {
        StateChart chart = ParsedModels.load(new ScxmlParser(), "routes.xml", false);
        List<List<String>> depthFirst = routes(report("-c", chart, 0));
        List<List<String>> breadthFirst = routes(report("-c1", chart, 0));

        // Depth-first gives a single route: it follows a, b and c to S3, comes back by r, and only
        // then takes the still unused x from Idle.
        assertEquals(List.of(List.of("Idle --a--> S1", "S1 --b--> S2", "S2 --c--> S3", "S3 --r--> Idle",
                "Idle --x--> S3")), depthFirst);
        // Breadth-first must hold the two-step route through x, and the loop below requires routes
        // in non-decreasing length.
        assertTrue(breadthFirst.contains(List.of("Idle --x--> S3", "S3 --r--> Idle")), breadthFirst.toString());
        for (int i = 1; i < breadthFirst.size(); i++) {
            assertTrue(breadthFirst.get(i - 1).size() <= breadthFirst.get(i).size(), breadthFirst.toString());
        }
    }

    @ParameterizedTest
    @CsvSource({ "0, 4", "1, 8" })
    void loopDetectionRunsEachLoopAtMostCountPlusOneTimes(int count, int longest) throws Exception {
        StateChart chart = ParsedModels.load(new ScxmlParser(), "routes.xml", false);
        int max = 0;
        for (List<String> route : routes(report("-cL", chart, count))) {
            max = Math.max(max, route.size());
        }
        assertEquals(longest, max);
    }

    /** A transition of a composite state fires in its substates; entering it enters its default state. */
    @Test
    void compositeTransitionsFireInSubstates() throws Exception {
        StateChart chart = ParsedModels.load(new ScxmlParser(), "sm_ssc.xml", false);
        // evStart targets Active yet the step ends in Running, its default substate, and Active's
        // evStop shows up as a step from Running; a guard is printed in brackets after the event.
        assertEquals(List.of(List.of("Idle --evStart[x > 0]--> Running", "Running --evTick--> Running",
                "Running --evStop--> Idle", "Idle --evQuit--> Done")), routes(report("-c", chart, 0)));
    }

    /** Each route replays on the machine of the console simulation, which resumes Drain in Work. */
    @ParameterizedTest
    @ValueSource(strings = { "-c", "-c1", "-cL" })
    void routesFollowHistory(String option) throws Exception {
        StateChart chart = ParsedModels.load(new ScxmlParser(), "route_history.xml", false);
        // A new StateMachine for each route, so every route starts from the initial state; each
        // step checks the innermost active state before and after its event.
        for (List<String> route : routes(report(option, chart, 0))) {
            StateMachine machine = new StateMachine();
            machine.build(chart.getStateTree().getRootState(), chart);
            for (String step : route) {
                // The pattern splits on " --" or "--> ", so "Idle --a--> S1" gives Idle, a and S1.
                String[] part = step.split(" --|--> ");
                assertEquals(part[0], machine.getInnermostActiveState(), step + " in " + route);
                machine.handleEvent(part[1]);
                assertEquals(part[2], machine.getInnermostActiveState(), step + " in " + route);
            }
        }
    }

    /** Runs the writer of the option and returns its output. */
    private String report(String option, StateChart chart, int count) throws Exception {
        // Both file writers take this base path, and the file read back is the base plus
        // _testcases.txt.
        String out = new File(dir, "m").getPath();
        switch (option) {
        case "-c":
            DepthFirstWriter depthFirst = new DepthFirstWriter(chart, false);
            depthFirst.write(out);
            depthFirst.finish();
            return Files.readString(new File(out + "_testcases.txt").toPath());
        case "-c1":
            BreadthFirstWriter breadthFirst = new BreadthFirstWriter(chart);
            breadthFirst.write(out);
            breadthFirst.finish();
            return Files.readString(new File(out + "_testcases.txt").toPath());
        default:
            // The simple tree writer prints to standard output, so System.out is swapped for a
            // buffer and put back in finally even if writing fails.
            PrintStream stdout = System.out;
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // The loop limit sits in the shared configuration and is set back to 0 afterwards so
            // later tests start from that value.
            CodegenConfig.getInstance().setLoopDetectionLimit(count);
            try {
                System.setOut(new PrintStream(text, true, "UTF-8"));
                new SimpleTreeWriter().write(chart);
            } finally {
                System.setOut(stdout);
                CodegenConfig.getInstance().setLoopDetectionLimit(0);
            }
            return text.toString("UTF-8");
        }
    }

    /** The routes of a report, each as its step lines. */
    private static List<List<String>> routes(String report) {
        List<List<String>> routes = new ArrayList<>();
        // A line starting with "Testcase " opens a new route and lines indented by two spaces are
        // its steps, trimmed; other lines are ignored, and a step before any Testcase line would
        // fail on the empty list.
        for (String line : report.split("\n")) {
            if (line.startsWith("Testcase ")) {
                routes.add(new ArrayList<>());
            } else if (line.startsWith("  ")) {
                routes.get(routes.size() - 1).add(line.trim());
            }
        }
        return routes;
    }
}
