package elsano.codegen;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import codegen.CodegenConfig;

/**
 * The Sysml2Text path as codegen.Main runs it: CppGenerator.generate reads a SysML v2 text model
 * and writes one C++ header.
 */
class CppGeneratorTest {

    @TempDir
    Path dir;

    /**
     * Kept so restoreConfiguration can put back the language that was in use before these tests.
     */
    private static CodegenConfig.TargetLanguage savedLanguage;

    /** As codegen.Main for -p Sysml2Text: the configuration is loaded and the target language set. */
    @BeforeAll
    static void loadConfiguration() {
        new File(System.getProperty("user.home")).mkdirs();
        CodegenConfig.getInstance().loadConfiguration();
        // Read before the language is changed, so the original value is what gets restored.
        savedLanguage = CodegenConfig.getInstance().getTargetLanguage();
        CodegenConfig.getInstance().setTargetLanguage(CodegenConfig.TargetLanguage.Sysml2TextCppx);
    }

    /** generate changes the shared configuration; later tests get the loaded one back. */
    @AfterAll
    static void restoreConfiguration() {
        CodegenConfig.getInstance().setTargetLanguage(savedLanguage);
        // Reloaded after the language is restored, because generate changes the shared
        // configuration.
        CodegenConfig.getInstance().loadConfiguration();
    }

    /**
     * The header of the sample compiles; its handler, fed through the part's mailbox, initializes
     * the machine on the first event and takes the transitions of the model.
     */
    @Test
    void sampleModelGivesPartWithStateMachine() throws Exception {
        String h = generate(model("example.sysml"));

        assertAll(
            () -> assertTrue(h.contains("namespace Demo{"), "namespace"),
            () -> assertTrue(find(h, "enum class ControllerEvents : [\\w:]+ \\{\\s*None,\\s*evStart,\\s*evStop,\\s*evTimeout0\\s*\\};"),
                    "event enum with the timeout event"),
            () -> assertTrue(h.contains("class Controller : public Part {"), "part class"),
            () -> assertTrue(find(h, "enum class States : [\\w:]+ \\{\\s*ControllerSM,"), "state enum"),
            () -> assertTrue(h.contains("if(ready && count < 10){"), "translated guard"),
            () -> assertTrue(find(h, "OnEntry code of state Stopped \\*/[^}]*timeoutId0 = tm\\.startTimer\\("),
                    "timer started on entry"),
            () -> assertTrue(find(h, "OnExit code of state Stopped \\*/\\s*tm\\.cancelTimer\\(timeoutId0\\);"),
                    "timer cancelled on exit"),
            () -> assertTrue(h.trim().endsWith("} // end of namespace Demo"), "namespace closed"));

        // The folder is on the include path (-I.), so an include of framework.h resolves to this
        // empty file.
        Files.writeString(dir.resolve("framework.h"), "");
        // dispatch drains the mailbox through root and prints the innermost state, or "?" unless
        // exactly one is active. The program exits with 0 only when it ends in Idle.
        Files.writeString(dir.resolve("main.cpp"), String.join("\n",
            "#include \"out.h\"",
            "#include <cstdio>",
            "using Demo::Controller;",
            "using Demo::ControllerEvents;",
            "void dispatch(Controller& c) {",
            "    while (c.nextEvent()) c.root();",
            "    auto active = c.getInnermostActiveStates();",
            "    std::printf(\"%s \", active.second == 1 ? c.getNameByState(active.first[0]).c_str() : \"?\");",
            "}",
            "int main() {",
            "    Controller c{};",
            "    c.events.post(ControllerEvents::evStart); dispatch(c);",
            "    c.events.post(ControllerEvents::evStop); dispatch(c);",
            "    c.onTimeout(ControllerEvents::evTimeout0); dispatch(c);",
            "    c.events.post(ControllerEvents::evStop); dispatch(c);",
            "    return c.isInIdle() ? 0 : 1;",
            "}", ""));
        // g++ must print nothing, so a warning fails the test as well as a compile error.
        assertEquals("", run("g++", "-std=c++17", "-I.", "main.cpp", "-o", "controller", "-pthread"));
        // evStart leads to Running, evStop to Stopped, the timeout to Idle, and the second evStop
        // leaves Idle unchanged.
        assertEquals("Running Stopped Idle Idle ", run("./controller"));
    }

    /**
     * Nested and sibling packages, a top-level enum, a "not" guard of a decide, an else target
     * defined after the decide and a part-level action: the header compiles and the action runs
     * the branch its guard selects.
     */
    @Test
    void actionFlowInNestedPackagesCompilesAndRuns() throws Exception {
        String h = generate(model("sysml_slips.sysml"));
        assertTrue(find(h, "namespace Tank\\{[^}]*enum class PumpEvents"), "Tank nested in Plant");
        assertTrue(find(h, "\\} // end of namespace Tank\\s*namespace Valves\\{"), "Valves beside Tank");

        Files.writeString(dir.resolve("framework.h"), "");
        // fill runs twice, the second time with ok false. Mode is used unqualified, because it is
        // the top-level enum outside the packages.
        Files.writeString(dir.resolve("main.cpp"), String.join("\n",
            "#include \"out.h\"",
            "#include <cstdio>",
            "int main() {",
            "    Mode mode = Mode::automatic;",
            "    Plant::Valves::ValveState valve = Plant::Valves::ValveState::open;",
            "    Plant::Tank::Pump pump;",
            "    Plant::Tank::Pump::fillDef fill;",
            "    fill(pump);",
            "    pump.ok = false;",
            "    fill(pump);",
            "    std::printf(\"level=%d\\n\", pump.level);",
            "    return mode == Mode::automatic && valve == Plant::Valves::ValveState::open ? 0 : 1;",
            "}", ""));
        assertEquals("", run("g++", "-std=c++17", "-I.", "main.cpp", "-o", "pump", "-pthread"));
        // level ends at 1, so the two runs of fill took different branches of the decide.
        assertEquals("level=1\n", run("./pump"));
    }

    /**
     * Arithmetic chains with mixed operators in an action and a guard are translated whole, left
     * to right, and the machine computes them as written.
     */
    @Test
    void arithmeticChainsAreTranslatedWhole() throws Exception {
        String h = generate(model("sysml_chains.sysml"));
        assertAll(
            () -> assertTrue(h.contains("log = log * 10 + 1 + 2;"), "additive chain"),
            () -> assertTrue(h.contains("c = a * b / c % 4 - a + b;"), "mixed chain"),
            () -> assertTrue(h.contains("if(a - b + c > 3){"), "guard"));

        Files.writeString(dir.resolve("framework.h"), "");
        Files.writeString(dir.resolve("main.cpp"), String.join("\n",
            "#include \"out.h\"",
            "#include <cstdio>",
            "int main() {",
            "    Demo::Door d{};",
            "    d.events.post(Demo::DoorEvents::evOpen);",
            "    while (d.nextEvent()) d.root();",
            "    std::printf(\"%d %d %d\", d.log, d.c, d.isInOpen());",
            "}", ""));
        assertEquals("", run("g++", "-std=c++17", "-I.", "main.cpp", "-o", "door", "-pthread"));
        // The 3 matches log = log * 10 + 1 + 2 when log starts at 0.
        assertEquals("3 1 1", run("./door"));
    }

    /** A parallel state: the header compiles and each region takes its own transitions. */
    @Test
    void parallelStateRunsItsRegions() throws Exception {
        generate(model("sysml_parallel.sysml"));

        Files.writeString(dir.resolve("framework.h"), "");
        // evGo moves only region A, from A1 to A2, while region B stays in B1. evStop leaves the
        // parallel state for Idle.
        Files.writeString(dir.resolve("main.cpp"), String.join("\n",
            "#include \"out.h\"",
            "#include <cstdio>",
            "using Demo::ControllerEvents;",
            "int main() {",
            "    Demo::Controller c{};",
            "    c.events.post(ControllerEvents::evStart); while (c.nextEvent()) c.root();",
            "    std::printf(\"%d%d%d \", c.isInRunning(), c.isInA1(), c.isInB1());",
            "    c.events.post(ControllerEvents::evGo); while (c.nextEvent()) c.root();",
            "    std::printf(\"%d%d%d \", c.isInRunning(), c.isInA2(), c.isInB1());",
            "    c.events.post(ControllerEvents::evStop); while (c.nextEvent()) c.root();",
            "    std::printf(\"%d\", c.isInIdle());",
            "}", ""));
        assertEquals("", run("g++", "-std=c++17", "-I.", "main.cpp", "-o", "controller", "-pthread"));
        assertEquals("111 111 1", run("./controller"));
    }

    /**
     * A decide that leads back to the start node, two unnamed loop-until bodies and an entry
     * action binding an in parameter: the header compiles, and the flows end with the values
     * the model asks for.
     */
    @Test
    void actionFlowsRunAsWritten() throws Exception {
        generate(model("sysml_flows.sysml"));

        Files.writeString(dir.resolve("framework.h"), "");
        // alarm ends a flow that never finishes with SIGALRM; run then fails on the non-zero exit.
        // Without it, the read of the output would block.
        Files.writeString(dir.resolve("main.cpp"), String.join("\n",
            "#include \"out.h\"",
            "#include <cstdio>",
            "#include <unistd.h>",
            "int main() {",
            "    alarm(10); // a flow that never ends is killed",
            "    Demo::Counter c{};",
            "    c.events.post(Demo::CounterEvents::evGo);",
            "    while (c.nextEvent()) c.root();",
            "    std::printf(\"%d %d \", c.n, c.total);",
            "    c.events.post(Demo::CounterEvents::evGo);",
            "    while (c.nextEvent()) c.root();",
            "    std::printf(\"%d %d %d\", c.loops, c.total, c.isInIdle());",
            "}", ""));
        assertEquals("", run("g++", "-std=c++17", "-I.", "main.cpp", "-o", "counter", "-pthread"));
        // The first evGo gives n 3 and total 5; the second gives loops 3 and total 11 and ends in
        // Idle.
        assertEquals("3 5 3 11 1", run("./counter"));
    }

    /** The states of a second state def in a part join the part's state machine. */
    @Test
    void secondStateDefJoinsThePartsMachine() throws Exception {
        String h = generate(model("sysml_two_machines.sysml"));
        // The whole header is the failure message.
        assertTrue(h.contains("bool isInOn(void)"), h);
        assertTrue(h.contains("stateVarsCopy.stateVarBlink = States::Lit;"), h);
    }

    private String generate(Path model) throws Exception {
        // The output path has no extension; the header is written beside it as out.h.
        new CppGenerator().generate(dir.resolve("out").toString(), model.toString());
        return Files.readString(dir.resolve("out.h"));
    }

    private static Path model(String name) throws URISyntaxException {
        // Path.of needs the resource to be a plain file on the class path. A resource inside a jar
        // gives a URI without a default file system.
        return Path.of(CppGeneratorTest.class.getResource("/models/" + name).toURI());
    }

    private static boolean find(String text, String regex) {
        // find, not matches, so the pattern may hit anywhere in the header.
        return Pattern.compile(regex).matcher(text).find();
    }

    /** Runs a command in the test folder; returns its output, or fails on a non-zero exit. */
    private String run(String... command) throws Exception {
        // Standard error is merged into the output, so compiler messages appear in the returned
        // text and in the failure message.
        Process p = new ProcessBuilder(List.of(command)).directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe. The 60 s
        // limit only starts once the output has closed.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "timeout: " + command[0]);
        assertEquals(0, p.exitValue(), out);
        return out;
    }
}
