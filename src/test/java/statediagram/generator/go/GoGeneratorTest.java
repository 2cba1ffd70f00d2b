package statediagram.generator.go;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import codegen.CodegenConfig;
import statediagram.generator.GeneratedCode;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.ScxmlParser;

/**
 * Go (-l go) from a parsed SSC model, written as Generator.writeGo does, built with go and run
 * with a driver that sends events and checks the states reached.
 */
class GoGeneratorTest {

    private final GeneratedCode options = new GeneratedCode();

    @TempDir
    Path dir;

    @AfterEach
    void restoreOptions() {
        options.restore();
    }

    @Test
    void generatedMachineRunsTheModel() throws Exception {
        CodegenConfig.getInstance().setTargetLanguage(CodegenConfig.TargetLanguage.GOLang);
        StateChart statechart = ParsedModels.load(new ScxmlParser(), "gen_machine.xml", false);
        // The driver and Machine.go are built into one program, so both must be in package main.
        options.set("Namespace", "main");
        options.set("BaseClassMachine", "Counters"); // the driver's struct with the validation handler
        options.set("ValidationCall", "yes");
        CodegenConfig.getInstance().setTraceEnabled(true); // -Trace

        // as Generator.writeGo, machine name "Machine"
        final GoGenerator codeGen = new GoGenerator(statechart, "Machine");
        try (FileWriter outFile = new FileWriter(new File(dir.resolve("Machine") + ".go"))) {
            codeGen.generate("Machine", outFile, "gen_machine.xml", statechart);
        }

        GeneratedCode.copyResource("drivers/gen_machine.go", dir);
        // Both files are named, so go builds them as one program.
        GeneratedCode.run(dir, "go", "build", "-o", "machine", "Machine.go", "gen_machine.go");
        String trace = GeneratedCode.run(dir, dir.resolve("machine").toString());
        // startsWith pins the order of the first three events. The evGo line carries its guard and
        // a colon, and is followed by an empty line.
        assertTrue(trace.startsWith("Trace Event: evPause\nTrace Event: evGo[x > 5]:\n\nTrace Event: evA\n"), trace);
    }
}
