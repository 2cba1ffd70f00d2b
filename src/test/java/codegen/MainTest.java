/*
 * start builds the java command line, writes the typed input and closes it. run waits for the
 * child to end and hands its exit status to output, which reads the two redirected files. files
 * and names turn a folder listing and a space-separated list into sorted sets, so file comparisons
 * ignore order. The tests cover the version, the configuration template, each tool's parser, each
 * target language, extra output options, Sysml2Text, a -U configuration file, the windows, the
 * demo limit and the error exits.
 */
package codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import statediagram.generator.GeneratedCode;
import statediagram.model.ParsedModels;

/**
 * codegen.Main started as users start it: in a child JVM whose working folder is the test's
 * temporary folder and whose home folder is its subfolder "home", one run per job. SimulatorTest
 * (-s) and ActivityDiagramsTest (-A) start it through {@link #run}.
 */
class MainTest {

    /**
     * The path is made absolute here because each child runs with the temporary folder as its
     * working folder, where a relative path would resolve differently.
     */
    private static final String MOTOR = Path.of("examples/motor.xml").toAbsolutePath().toString();

    @TempDir
    Path dir;

    /** Exit status, standard output and standard error of one run. */
    record Run(int status, String out, String err) {
    }

    /** Starts codegen.Main in dir, home folder dir/home (which gets its output); stdin is typed in. */
    static Process start(Path dir, String stdin, String... args) throws IOException {
        // The home folder has to exist before the process starts, because both redirect files are
        // created inside it.
        Path home = Files.createDirectories(dir.resolve("home"));
        // the JIT flag only makes the short runs start faster
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-XX:TieredStopAtLevel=1", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                "codegen.Main"));
        // The arguments come after the main class, so they reach codegen.Main and not the JVM.
        command.addAll(List.of(args));
        // Output goes to files rather than pipes, so nothing has to drain it while the test waits,
        // and output can read it even from a process that is still running, as windowOpens does.
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectOutput(home.resolve("out.txt").toFile()).redirectError(home.resolve("err.txt").toFile()).start();
        // Closing the stream gives the child end of input after the last typed line; an empty
        // string just closes it at once.
        try (OutputStream in = process.getOutputStream()) {
            in.write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        return process;
    }

    /** What the started run has printed so far. */
    static Run output(Path dir, int status) throws IOException {
        // The status comes from the caller, because output is also called for a process that was
        // killed rather than one that ended by itself.
        return new Run(status, text(dir.resolve("home/out.txt")), text(dir.resolve("home/err.txt")));
    }

    /** Runs codegen.Main in dir to its end. */
    static Run run(Path dir, String stdin, String... args) throws Exception {
        Process process = start(dir, stdin, args);
        // waitFor returns false if the child is still running after a minute; it is then killed
        // and waited for, so that no process outlives the failed test.
        if (!process.waitFor(1, TimeUnit.MINUTES)) {
            process.destroyForcibly().waitFor();
            fail("codegen.Main " + String.join(" ", args) + " did not end");
        }
        // exitValue is read only here, after waitFor has returned true.
        return output(dir, process.exitValue());
    }

    static String text(Path file) throws IOException {
        // ISO-8859-1 maps every byte to one character, so reading never fails on output bytes that
        // are not valid UTF-8.
        return Files.readString(file, StandardCharsets.ISO_8859_1);
    }

    /** The files the run left in the working folder. */
    private Set<String> files() throws IOException {
        // The stream from Files.list holds the folder open, hence the try block. Only regular
        // files count, so the home subfolder with out.txt and err.txt is left out.
        try (Stream<Path> list = Files.list(dir)) {
            return list.filter(Files::isRegularFile).map(p -> p.getFileName().toString())
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }

    private static Set<String> names(String list) {
        // A TreeSet makes the comparison with files() independent of order; a name written twice
        // counts once.
        return new TreeSet<>(List.of(list.split(" ")));
    }

    @Test
    void versionIsPrinted() throws Exception {
        // trim drops the line break after the printed version before it is compared with the
        // version this JVM's configuration reports.
        Run run = run(dir, "", "-i");
        assertEquals(0, run.status());
        assertEquals(CodegenConfig.getInstance().getVersion(), run.out().trim());
    }

    @ParameterizedTest
    @CsvSource({ "cx, true", "js, false" })
    void configTemplateHasTheSectionsOfTheLanguage(String language, boolean cSection) throws Exception {
        // -gencfg prints the template to standard output. PrefixEvents is expected for both rows,
        // while StateMachineFunctionPrefixHeader is expected only for cx.
        Run run = run(dir, "", "-gencfg", "-l", language);
        assertEquals(0, run.status());
        assertTrue(run.out().contains("\nPrefixEvents="), run.out());
        assertEquals(cSection, run.out().contains("\nStateMachineFunctionPrefixHeader="));
    }

    /**
     * Each tool's sample holds the state Running and gives C that compiles; hw.h, which most samples
     * include, declares what their code uses. SSC is read by the language runs below.
     */
    @ParameterizedTest
    @CsvSource({
        "EA,       Model:Pkg:Ctrl, sm_ea.xmi",
        "MD,       Model:Ctrl,     sm_md.xmi",
        "UMODEL,   Model:Ctrl,     sm_md.xmi",
        "Modelio,  Model:Ctrl,     sm_md.xmi",
        "Papyrus,  Model:Ctrl,     sm_papyrus.uml",
        "VP,       Ctrl,           sm_vp.xmi",
        "MM,       Model:Ctrl,     sm_mm.xmi",
        "StarUML,  Model:Ctrl,     sm_staruml.xmi",
        "ARGOUML,  Model:Ctrl,     sm_argouml.xmi",
        "ASTAH,    Ctrl:SM,        sm_astah.xml",
        "CADIFRA,  ,               sm_cadifra.cdd",
        "PlantUML, ,               sm_plantuml.puml",
        "DrawIO,   ,               sm_drawio.drawio" })
    void eachToolsModelGivesTheCFiles(String tool, String path, String model) throws Exception {
        // An empty CSV cell arrives as null, so tools whose row gives no class path are run
        // without -t.
        Run run = path == null ? run(dir, "", "-p", tool, "-o", "m", ParsedModels.path(model))
                : run(dir, "", "-p", tool, "-t", path, "-o", "m", ParsedModels.path(model));
        assertEquals(0, run.status(), run.out() + run.err());
        // Exactly these four files must exist; hw.h is written only after this check, so it is not
        // counted.
        assertEquals(names("m.c m.h m_ext.h m_dbg.h"), files());
        assertTrue(text(dir.resolve("m_dbg.h")).contains("Running"));
        Files.writeString(dir.resolve("hw.h"), "#include \"m.h\"\nextern int x, cnt, msg;\n"
                + "void led_off(void), motor_off(void), poll(void), start(void), stop(void);\n");
        // -include puts hw.h in front of m.c, so the externs and functions it declares are known
        // there, and -c compiles without linking, so they need no definitions.
        GeneratedCode.run(dir, "gcc", "-std=c99", "-Wall", "-c", "-include", "hw.h", "m.c");
    }

    @ParameterizedTest
    @CsvSource({
        "cx,       m.c m.h m_ext.h m_dbg.h",
        "c,        m.c m.h m_ext.h m_dbg.h",
        "cppx,     m.cpp m.h m_ext.h mFactory.cpp mFactory.h OffState.cpp OffState.h OnState.cpp OnState.h"
                + " SlowState.cpp SlowState.h FastState.cpp FastState.h",
        "cpp,      m.cpp m.h m_ext.h mFactory.cpp mFactory.h OffState.cpp OffState.h OnState.cpp OnState.h"
                + " SlowState.cpp SlowState.h FastState.cpp FastState.h",
        "csharp,   m.cs",
        "java,     m.java",
        "python,   m.py",
        "js,       m.js",
        "mjs,      m.mjs",
        "lua,      m.lua",
        "swift,    m.swift",
        "go,       m.go",
        "rust,     m.rs",
        "plantuml, m.puml",
        "ssc,      m.xml" })
    void eachLanguageGivesItsFiles(String language, String expected) throws Exception {
        // Every row runs the SSC parser on the same motor model, so only -l changes the file set;
        // for cppx and cpp that is one .cpp and .h pair per state Off, On, Slow and Fast, plus the
        // factory.
        Run run = run(dir, "", "-p", "SSC", "-l", language, "-o", "m", MOTOR);
        assertEquals(0, run.status(), run.out() + run.err());
        assertEquals(names(expected), files());
    }

    /** Without -o the files are named after the model file's own name up to its first dot. */
    @Test
    void withoutOutputNameTheModelFileNameIsTaken() throws Exception {
        // Copying the model into the working folder makes it part of the listing and lets the
        // output be named m after it.
        Files.copy(Path.of(MOTOR), dir.resolve("m.xml"));
        Run run = run(dir, "", "-p", "SSC", "./m.xml");
        assertEquals(0, run.status(), run.out() + run.err());
        assertEquals(names("m.xml m.c m.h m_ext.h m_dbg.h"), files());
    }

    /** The text (whitespace runs as one space) in the file, or in standard output for "-". */
    @ParameterizedTest
    @CsvSource({
        "-Trace,   m_trace.c,       mTraceEvents[]",
        "-doxygen, m.h,             digraph G",
        "-xls,     m.xls,           evFaster",
        "-c,       m_testcases.txt, Fast --evSlower--> Slow Slow --evOff--> Off",
        "-c1,      m_testcases.txt, Testcase 4:",
        "-cL2,     -,               Testcase 1: Off --evOn--> Slow",
        "-Lstates, -,               States: Off On Slow Fast",
        "-Levents, -,               Events: evFaster evOff evOn evSlower" })
    void optionGivesItsOutput(String option, String file, String expected) throws Exception {
        // The option comes first; the rest of the command line is the same for every row.
        Run run = run(dir, "", option, "-p", "SSC", "-o", "m", MOTOR);
        assertEquals(0, run.status(), run.out() + run.err());
        // A file cell of "-" selects standard output. Whitespace runs are folded to one space, so
        // line breaks in the output match the single spaces in the expected text.
        String text = file.equals("-") ? run.out() : text(dir.resolve(file));
        assertTrue(text.replaceAll("\\s+", " ").contains(expected), text);
    }

    /** -Lstates lists the states as the code names them: no initial pseudostate, no empty line. */
    @ParameterizedTest
    @CsvSource({
        "PlantUML, ,        sm_plantuml.puml, Idle Active Running Final0",
        "ASTAH,    Ctrl:SM, sm_astah.xml,     Idle Active Running Done" })
    void listedStatesAreTheStatesOfTheCode(String tool, String path, String model, String states) throws Exception {
        // A null path means no -t, as in eachToolsModelGivesTheCFiles.
        Run run = path == null ? run(dir, "", "-Lstates", "-p", tool, "-o", "m", ParsedModels.path(model))
                : run(dir, "", "-Lstates", "-p", tool, "-t", path, "-o", "m", ParsedModels.path(model));
        assertEquals(0, run.status(), run.out() + run.err());
        // endsWith checks that the list is the last thing printed, one state per line after the
        // header; the PlantUML row expects "States:\nIdle\nActive\nRunning\nFinal0\n".
        assertTrue(run.out().endsWith("States:\n" + states.replace(' ', '\n') + "\n"), run.out());
    }

    @Test
    void sysml2TextWritesTheHeader() throws Exception {
        Run run = run(dir, "", "-p", "Sysml2Text", "-o", "m", ParsedModels.path("example.sysml"));
        assertEquals(0, run.status(), run.out() + run.err());
        // Set.equals compares contents, so an immutable Set.of equals the TreeSet from files()
        // when both hold only m.h.
        assertEquals(Set.of("m.h"), files());
        assertTrue(text(dir.resolve("m.h")).contains("class Controller : public Part {"));
    }

    @Test
    void sysml2TextStopsAtASyntaxError() throws Exception {
        Files.writeString(dir.resolve("bad.sysml"),
                "package Demo {\n    part def Pump {\n        attribute level : Integer = ;\n    }\n}\n");
        Run run = run(dir, "", "-p", "Sysml2Text", "-o", "m", "bad.sysml");
        assertEquals(1, run.status(), run.out() + run.err());
        assertEquals(Set.of("bad.sysml"), files());
        assertTrue(run.err().contains("Syntax error at line 3:"), run.err());
        assertTrue(run.err().contains("1 syntax error(s) in the model:"), run.err());
    }

    @Test
    void configFileGivenWithUChangesTheOutput() throws Exception {
        // With my.cfg given through -U, the run must add m_pub.lst and m_validate.c and .h to the
        // usual four files; my.cfg itself stays in the listing.
        Files.writeString(dir.resolve("my.cfg"), "EnableOpaqueStateMachinePattern=yes\nValidationCall=yes\n");
        Run run = run(dir, "", "-U", "my.cfg", "-p", "SSC", "-o", "m", MOTOR);
        assertEquals(0, run.status(), run.out() + run.err());
        assertEquals(names("my.cfg m.c m.h m_ext.h m_dbg.h m_pub.lst m_validate.c m_validate.h"), files());
    }

    /** The window of -S, and the model window without arguments, stays open on the display. */
    @ParameterizedTest
    @ValueSource(booleans = { true, false })
    void windowOpens(boolean simulation) throws Exception {
        // Both cases go through start, not run, because a window that stays open never ends on its
        // own; waitFor returning false after three seconds means the process is still running.
        Process process = simulation ? start(dir, "", "-S", "-p", "SSC", MOTOR) : start(dir, "");
        try {
            assertFalse(process.waitFor(3, TimeUnit.SECONDS), "ended");
        } finally {
            // destroy and then waitFor make the process end before its output files are read.
            process.destroy();
            process.waitFor();
        }
        // Status 0 is only a placeholder here, since the process was killed and its exit code is
        // not checked.
        Run run = output(dir, 0);
        // (?s) lets .* cross line breaks, so Error or Exception anywhere in either stream fails
        // the test.
        assertFalse((run.out() + run.err()).matches("(?s).*(Error|Exception).*"), run.out() + run.err());
    }

    @Test
    void modelOverTheDemoLimitExits2000() throws Exception {
        // The SSC model gets an initial state that leads to S0, followed by ten named states S0 to
        // S9.
        StringBuilder model = new StringBuilder("<StateChart Version=\"1.0\"><InitState Id=\"I\">"
                + "<InitTransition FromState=\"I\" ToState=\"S0\"/></InitState>");
        for (int i = 0; i < 10; i++) {
            model.append("<State Name=\"S").append(i).append("\"/>");
        }
        Files.writeString(dir.resolve("big.xml"), model + "</StateChart>");
        Run run = run(dir, "", "-p", "SSC", "-o", "m", "big.xml");
        // The operating system keeps only the low eight bits of an exit code, so exit(2000) is
        // seen as 2000 & 0xFF = 208.
        assertEquals(2000 & 0xFF, run.status());
        assertTrue(run.out().contains("In the demo mode only up to 10 states are supported."), run.out());
        // Only the model file may remain; no output may be written once the limit is hit.
        assertEquals(Set.of("big.xml"), files());
    }

    @Test
    void failedGenerationExits1WithItsMessage() throws Exception {
        // The output base lies in a folder that does not exist, so writing m.c fails and the error
        // message must name that path.
        Run run = run(dir, "", "-p", "SSC", "-o", "nodir/m", MOTOR);
        assertEquals(1, run.status(), run.out() + run.err());
        assertTrue(run.err().contains("nodir/m.c"), run.err());
    }

    @ParameterizedTest
    @CsvSource({
        "-p EA -o m sm_ea.xmi,      No path to class in statediagram.model file specified. Use -t to define path.",
        "-p Foo -o m sm_ssc.xml,    -p requires a model parser type",
        "-zz -o m sm_ssc.xml,       Unsupported command line flag -zz" })
    void wrongCommandLineExits1WithItsMessage(String args, String message) throws Exception {
        // CsvSource trims the cell, so splitting on single spaces yields exactly the arguments;
        // the message must open standard error.
        Run run = run(dir, "", args.split(" "));
        assertEquals(1, run.status());
        assertTrue(run.err().startsWith(message), run.err());
    }
}
