package statediagram.csharp;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import codegen.CodegenConfig;
import statediagram.generator.GeneratedCode;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.ScxmlParser;

/**
 * C# (-l csharp) from parsed SSC models, written as Generator.writeCSharp does, compiled with mcs
 * and run with a driver that sends events and checks the states reached.
 */
class CSharpGeneratorTest {

    /**
     * Created with the test instance, so it records the target language in force before this test
     * changes it.
     */
    private final GeneratedCode options = new GeneratedCode();

    @TempDir
    Path dir;

    @AfterEach
    void restoreOptions() {
        // Runs even when compiling or the driver fails, so the options set here do not carry into
        // later tests through the shared CodegenConfig instance.
        options.restore();
    }

    /**
     * The shipped settings, and the state changes not inlined for the states with regions;
     * choice_history has two leaf states.
     */
    @ParameterizedTest
    @CsvSource({"gen_machine, true", "gen_initchoice, true", "choice_history, true", "gen_machine, false"})
    void generatedMachineRunsTheModel(String model, boolean shipped) throws Exception {
        CodegenConfig.getInstance().setTargetLanguage(CodegenConfig.TargetLanguage.CSHARP);
        StateChart statechart = ParsedModels.load(new ScxmlParser(), model + ".xml", false);
        options.set("PartialClass", "yes"); // the driver adds the variables of the actions
        if (!shipped) {
            // Only the row with false turns this off; the other rows keep the value from the
            // loaded configuration.
            options.set("InlineChangeToStateCode", "no");
        }

        // as Generator.writeCSharp, machine name "Machine"
        final File outputFile = new File(dir.resolve("Machine") + ".cs");
        try (FileWriter outFile = new FileWriter(outputFile)) {
            final CSharpGenerator codeGen = new CSharpGenerator(statechart, "Machine");
            codeGen.generate("Machine", outFile, model + ".xml", statechart);
        }

        GeneratedCode.copyResource("drivers/" + model + ".cs", dir);
        // The name given with -out must match the one mono runs below.
        GeneratedCode.run(dir, "mcs", "-out:machine.exe", "Machine.cs", model + ".cs");
        GeneratedCode.run(dir, "mono", "machine.exe");
    }
}
