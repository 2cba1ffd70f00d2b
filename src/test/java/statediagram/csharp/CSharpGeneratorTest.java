package statediagram.csharp;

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
 * C# (-l csharp) from parsed SSC models, written as Generator.writeCSharp does, compiled with mcs
 * and run with a driver that sends events and checks the states reached.
 */
class CSharpGeneratorTest {

    private final GeneratedCode options = new GeneratedCode();

    @TempDir
    Path dir;

    @AfterEach
    void restoreOptions() {
        options.restore();
    }

    @ParameterizedTest
    @ValueSource(strings = {"gen_machine", "gen_initchoice"})
    void generatedMachineRunsTheModel(String model) throws Exception {
        CodegenConfig.getInstance().setTargetLanguage(CodegenConfig.TargetLanguage.CSHARP);
        StateChart statechart = ParsedModels.load(new ScxmlParser(), model + ".xml", false);
        options.set("PartialClass", "yes"); // the driver adds the variables of the actions
        options.set("InlineChangeToStateCode", "yes");
        options.set("UseJavaEnums", "yes");

        // as Generator.writeCSharp, machine name "Machine"
        final File outputFile = new File(dir.resolve("Machine") + ".cs");
        try (FileWriter outFile = new FileWriter(outputFile)) {
            final CSharpGenerator codeGen = new CSharpGenerator(statechart, "Machine");
            codeGen.generate("Machine", outFile, model + ".xml", statechart);
        }

        GeneratedCode.copyResource("drivers/" + model + ".cs", dir);
        GeneratedCode.run(dir, "mcs", "-out:machine.exe", "Machine.cs", model + ".cs");
        GeneratedCode.run(dir, "mono", "machine.exe");
    }
}
