/*
 * Generates C++ from SCXML models into a temporary folder, compiles it with g++ together with a
 * driver program from the test resources, and runs the result. A test passes only when both the
 * compiler and the driver exit with status 0, so the driver's own checks decide the outcome. Each
 * test changes the process-wide CodegenConfig through the shared GeneratedCode instance before
 * calling generate. After every test, restoreOptions puts back the saved options, the target
 * language and the trace and doxygen flags. The doxygen test reads the generated header instead of
 * compiling it.
 */
package statediagram.cpp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import codegen.CodegenConfig;
import statediagram.generator.GeneratedCode;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.ScxmlParser;

/**
 * C++ (-l cppx) from parsed SSC models, written as Generator.writeCpp does, compiled with g++ and
 * run with a driver that sends events and checks the states reached.
 */
class CppStateMachineWriterTest {

    /**
     * Stores the first value each key had before a test changed it, so a key set twice is still
     * put back to its loaded value. It also captures the target language when it is constructed.
     */
    private final GeneratedCode options = new GeneratedCode();

    /**
     * JUnit gives each test its own folder, so fixed names such as Machine.cpp and machine do not
     * collide between runs.
     */
    @TempDir
    Path dir;

    /** ParsedModels loads the configuration when first used; the tests set options before that. */
    @BeforeAll
    static void loadConfiguration() {
        // Called only for its side effect of loading the configuration; the returned path is
        // ignored.
        ParsedModels.path("gen_machine.xml");
    }

    @AfterEach
    void restoreOptions() {
        options.restore();
    }

    /** The model, the variables of its actions and whether processEvent takes the event (else the shipped settings). */
    static Stream<Arguments> models() {
        // The second value is pasted into an "extern int" declaration, so it must be a
        // comma-separated list of C++ identifiers that the driver defines. For gen_inner the third
        // value is false, so its machine is generated without the event parameter.
        return Stream.of(Arguments.of("gen_machine", "x, ent, ext, w, p, a, b", true),
                Arguments.of("gen_initchoice", "x, init, ca, na, n1, n12", true),
                Arguments.of("gen_inner", "n, msg", false));
    }

    @ParameterizedTest
    @MethodSource("models")
    void generatedMachineRunsTheModel(String model, String actionVariables, boolean eventParameter) throws Exception {
        // When the value is false the key is not set, so generation keeps the value from the
        // loaded configuration.
        if (eventParameter) {
            options.set("CppHsmFunctionWithEventParameter", "yes");
        }
        // An empty include only adds an empty line between the cstdint include and the extern
        // declaration.
        generate(model, actionVariables, "");
        // The driver is chosen by model name; for example, drivers/gen_machine.cpp is copied into
        // the folder as gen_machine.cpp.
        GeneratedCode.copyResource("drivers/" + model + ".cpp", dir);
        // If compilation fails, run fails the test and includes the joined command and g++'s
        // combined output in the failure message.
        GeneratedCode.run(dir, "g++", "-std=c++11", "-Wall", "-o", "machine", "Machine.cpp", model + ".cpp");
        // The binary is started by its absolute path, so no PATH lookup is needed.
        GeneratedCode.run(dir, dir.resolve("machine").toString());
    }

    /** The same runs with the change-to-state functions that InlineChangeToStateCode=no selects. */
    @ParameterizedTest
    @MethodSource("models")
    void changeToStateFunctionsRunTheModel(String model, String actionVariables, boolean eventParameter) throws Exception {
        // The option is set before delegating, so generate sees it alongside any option set inside
        // the delegated test. Restoring afterwards puts back both, because each key's first value
        // is the one saved.
        options.set("InlineChangeToStateCode", "no");
        generatedMachineRunsTheModel(model, actionVariables, eventParameter);
    }

    /** Events numbered from EventFirstValue on keep their names. */
    @Test
    void eventNamesFollowTheFirstEventValue() throws Exception {
        options.set("EventFirstValue", "5");
        generatedMachineRunsTheModel("gen_machine", "x, ent, ext, w, p, a, b", true);
    }

    /** State classes held by shared pointers, the machine with a destructor. */
    @Test
    void stateClassesBehindSharedPointersRunTheModel() throws Exception {
        options.set("CppHsmFunctionWithEventParameter", "yes");
        options.set("SeparateStateClasses", "yes");
        options.set("StatePointerStyle", "SHARED");
        options.set("StateMachineClassHasDestructor", "yes");
        // With separate state classes, the action variables also have to be declared where the
        // state files include this text, not only in the machine.
        options.set("AdditionalIncludesStates", "extern int ent, ext, w, p;");
        generate("gen_machine", "x, ent, ext, w, p, a, b", "#include <memory>");
        GeneratedCode.copyResource("drivers/gen_machine.cpp", dir);
        // Which .cpp files SeparateStateClasses produces is not fixed, so the command lists every
        // .cpp file in the folder. This includes the driver, so the driver must be copied before
        // the folder is listed.
        List<String> command = new ArrayList<>(List.of("g++", "-std=c++11", "-Wall", "-o", "machine"));
        // Files.list keeps a directory handle open until the stream is closed, which is why the
        // stream is used inside a try block.
        try (Stream<Path> files = Files.list(dir)) {
            files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".cpp")).forEach(command::add);
        }
        GeneratedCode.run(dir, command.toArray(new String[0]));
        GeneratedCode.run(dir, dir.resolve("machine").toString());
    }

    @Test
    void traceReportsTheEventOfEachTransition() throws Exception {
        // The trace flag stays on for the rest of this test; GeneratedCode.restore switches it off
        // afterwards.
        CodegenConfig.getInstance().setTraceEnabled(true); // -Trace
        options.set("CppHsmFunctionWithEventParameter", "yes");
        // The machine includes Machine_trace.h, which generate writes only because tracing was
        // switched on first.
        generate("gen_machine", "x, ent, ext, w, p, a, b", "#include \"Machine_trace.h\"");
        GeneratedCode.copyResource("drivers/gen_machine_trace.cpp", dir);
        // Machine_trace.cpp is written by generate only when isUseStdLibrary is false, so this
        // command relies on that setting.
        GeneratedCode.run(dir, "g++", "-std=c++11", "-Wall", "-o", "machine", "Machine.cpp", "Machine_trace.cpp",
                "gen_machine_trace.cpp");
        GeneratedCode.run(dir, dir.resolve("machine").toString());
    }

    @Test
    void doxygenPutsTheGraphOfTheChartIntoTheHeader() throws Exception {
        // Nothing is compiled in this test; only the text of the generated header is checked.
        CodegenConfig.getInstance().setGenerateDoxygenGraph(true); // -doxygen
        generate("gen_machine", "x, ent, ext, w, p, a, b", "");
        String header = Files.readString(dir.resolve("Machine.h"));
        // If either the "\dot" or the "\enddot" marker is missing, indexOf returns -1 and
        // substring throws, which fails the test before any assertion. Passing the graph as the
        // message shows the whole graph when a check fails.
        String graph = header.substring(header.indexOf("\\dot\n"), header.indexOf("\\enddot"));
        assertTrue(graph.contains("subgraph \"clusterActive\" {\nlabel=\"Active (H)\";"), graph);
        assertTrue(graph.contains("subgraph \"clusterR2\""), graph);
        assertTrue(graph.contains("\"structRun\" -> \"structWait\" [label=\"evPause\"];"), graph);
        assertTrue(graph.contains("\"structWait\" -> \"structRun\" [label=\"evResume[x > 0] / x--;\"];"), graph);
    }

    /** Parses the model and writes the files as Generator.writeCpp does, machine name "Machine". */
    private void generate(String model, String actionVariables, String include) throws Exception {
        // The language must be set before the model is loaded, so that loading and writing both
        // use the C++ settings.
        CodegenConfig.getInstance().setTargetLanguage(CodegenConfig.TargetLanguage.CPPX);
        StateChart statechart = ParsedModels.load(new ScxmlParser(), model + ".xml", false);
        // For gen_machine with an empty include, the value becomes "#include <cstdint>", then an
        // empty line, then "extern int x, ent, ext, w, p, a, b;".
        options.set("AdditionalMachineInclude", "#include <cstdint>\n" + include + "\nextern int " + actionVariables + ";");

        // outputModelName is the absolute path prefix for the files, while outputName is the bare
        // name passed to the writers for use inside the code.
        String outputModelName = dir.resolve("Machine").toString();
        String outputName = "Machine";
        String inputName = model + ".xml";
        final CppStateMachineWriter codeGen = new CppStateMachineWriter(statechart, outputName);
        // Each writer is closed, and so flushed, before the next file is written. g++ therefore
        // sees the complete files.
        try (FileWriter outFile = new FileWriter(new File(outputModelName + ".cpp"))) {
            codeGen.writeSource(outputName, outFile, inputName, statechart);
        }
        try (FileWriter outFile = new FileWriter(new File(outputModelName + ".h"))) {
            codeGen.writeHeader(outputName, outFile, inputName, statechart);
        }
        try (FileWriter outFile = new FileWriter(new File(outputModelName + "_ext.h"))) {
            codeGen.writeEventEnum(outputName, outFile, inputName, statechart);
        }
        // The factory and state generators get the path prefix and open their own files.
        new FactoryFileGenerator(statechart, outputName).writeFactoryFiles(outputModelName, outputName, inputName, statechart);
        new StateFileGenerator(statechart, outputName).writeStateFiles(outputModelName, outputName, inputName, statechart);
        if (CodegenConfig.getInstance().isTraceEnabled()) {
            try (FileWriter outFile_h = new FileWriter(new File(outputModelName + "_trace.h"));
                    FileWriter outFile_trace = new FileWriter(new File(outputModelName + "_trace.java"))) {
                // writeEventHeader is called twice with the same names and different flags: true
                // writes the _trace.java file and false writes the _trace.h header.
                codeGen.writeEventHeader(outputName, outputName + "_trace", outFile_trace, inputName, true, statechart);
                codeGen.writeEventHeader(outputName, outputName + "_trace", outFile_h, inputName, false, statechart);
                if (CodegenConfig.getInstance().isUseStdLibrary() == false) {
                    try (FileWriter outFile_cpp = new FileWriter(new File(outputModelName + "_trace.cpp"))) {
                        codeGen.writeTraceEventsCpp(outputName, outputName + "_trace", outFile_cpp, inputName, statechart);
                    }
                }
            }
        }
    }
}
