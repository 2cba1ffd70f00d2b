package statediagram.generator.rust;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import codegen.CodegenConfig;
import statediagram.generator.GeneratedCode;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.ScxmlParser;

/**
 * Rust (-l rust) from a parsed SSC model, written as Generator.writeRust does, compiled with rustc
 * and run with a driver that sends events and checks the states reached and that process_event
 * reports consumed events: without -Trace only the Rust statement after each transition sets the
 * flag, with -Trace the trace hooks report the events.
 */
class RustGeneratorTest {

    private final GeneratedCode options = new GeneratedCode();

    @TempDir
    Path dir;

    @AfterEach
    void restoreOptions() {
        options.restore();
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void generatedMachineRunsTheModel(boolean trace) throws Exception {
        CodegenConfig.getInstance().setTargetLanguage(CodegenConfig.TargetLanguage.RUST);
        StateChart statechart = ParsedModels.load(new ScxmlParser(), "gen_machine_rust.xml", false);
        // Set for both rows, so the false row does not depend on the state left by an earlier
        // test.
        CodegenConfig.getInstance().setTraceEnabled(trace);

        // as Generator.writeRust, output name "TestMachine"
        String crateName = RustGenerator.toRustName("TestMachine");
        final RustGenerator codeGen = new RustGenerator(statechart, crateName);
        try (FileWriter outFile = new FileWriter(new File(dir.resolve("TestMachine") + ".rs"))) {
            codeGen.generate(crateName, outFile, "gen_machine_rust.xml", statechart);
        }

        GeneratedCode.copyResource("drivers/gen_machine.rs", dir);
        // rustc is given only the driver, so TestMachine.rs is compiled only through the driver.
        GeneratedCode.run(dir, "rustc", "-o", "machine", "gen_machine.rs");
        String output = GeneratedCode.run(dir, dir.resolve("machine").toString());
        // Compares booleans: with trace both lines must appear, and without trace they must not
        // both appear.
        assertEquals(trace, output.contains("Trace Event: evPause\n") && output.contains("Trace Event: evA\n"), output);
    }
}
