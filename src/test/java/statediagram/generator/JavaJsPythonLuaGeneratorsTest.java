/*
 * For each CSV case, sets the target language, loads the model and applies the listed settings. It
 * then copies the matching driver, writes Machine.* with that language's generator and runs the
 * driver with javac and java, node, python3 or lua5.4. GeneratedCode.run fails the case if any of
 * these commands exits with a non-zero status. In the cases that include -Trace, the combined
 * output must also contain "Trace Event: e1". The options are restored after each case.
 */
package statediagram.generator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import codegen.CodegenConfig;
import codegen.CodegenConfig.TargetLanguage;
import statediagram.generator.java.JavaGenerator;
import statediagram.generator.javascript.JavaScriptGenerator;
import statediagram.generator.lua.LuaGenerator;
import statediagram.generator.python.PythonGenerator;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.ScxmlParser;

/**
 * Java, JavaScript, Python and Lua (-l java|js|mjs|python|lua) from parsed SSC models, written as
 * the Generator.write* methods do and run with a driver that sends events and checks the states
 * reached; with -Trace the trace hook prints the event of each transition.
 */
class JavaJsPythonLuaGeneratorsTest {

    /**
     * Uses /usr/bin/python3 when it exists; otherwise the process builder looks up python3 on the
     * PATH.
     */
    private static final String PYTHON = new File("/usr/bin/python3").exists() ? "/usr/bin/python3" : "python3";

    private final GeneratedCode options = new GeneratedCode();

    @TempDir
    Path dir;

    @AfterEach
    void restoreOptions() {
        options.restore();
    }

    /**
     * The third column holds space-separated KEY=VALUE settings and an optional -Trace flag. ''
     * gives an empty string, which split turns into a single empty token that the loop skips.
     */
    @ParameterizedTest
    @CsvSource({
            "JAVA, gen_machine, UseJavaEnums=yes BaseClassMachine=Base",
            "JAVA, gen_initchoice, BaseClassMachine=Base InlineChangeToStateCode=yes -Trace",
            "JS, gen_machine, ''",
            "JS, gen_inner, ''",
            "MJS, gen_initchoice, InlineChangeToStateCode=yes -Trace",
            "PYTHON, gen_machine_self, PythonUseEnums=yes PythonUseFunctionAnnotation=yes",
            "PYTHON, gen_initchoice_self, InlineChangeToStateCode=yes -Trace",
            "LUA, gen_machine_self, ''",
            "LUA, gen_initchoice_self, InlineChangeToStateCode=yes -Trace"})
    void generatedMachineRunsTheModel(TargetLanguage language, String model, String settings) throws Exception {
        CodegenConfig.getInstance().setTargetLanguage(language);
        StateChart statechart = ParsedModels.load(new ScxmlParser(), model + ".xml", false);
        for (String setting : settings.split(" ")) {
            if (setting.equals("-Trace")) {
                CodegenConfig.getInstance().setTraceEnabled(true);
            } else if (!setting.isEmpty()) {
                // For example, UseJavaEnums=yes sets the option UseJavaEnums to "yes".
                options.set(setting.split("=")[0], setting.split("=")[1]);
            }
        }

        String input = model + ".xml";
        // JS and MJS share one .mjs driver, and the default branch gives LUA its .lua driver.
        String driver = model + switch (language) {
            case JAVA -> ".java";
            case JS, MJS -> ".mjs";
            case PYTHON -> ".py";
            default -> ".lua";
        };
        GeneratedCode.copyResource("drivers/" + driver, dir);

        // as the Generator.write* methods, machine name "Machine"
        String output = switch (language) {
            case JAVA -> {
                try (FileWriter out = new FileWriter(dir.resolve("Machine.java").toFile())) {
                    new JavaGenerator(statechart, "Machine").generate("Machine", out, input, statechart);
                }
                GeneratedCode.run(dir, "javac", "-d", ".", "Machine.java", driver);
                // The class started is named after the model, so the driver source must declare a
                // class of that name, for example gen_machine.
                yield GeneratedCode.run(dir, "java", "-cp", ".", model);
            }
            case JS, MJS -> {
                // JS writes Machine.js and MJS writes Machine.mjs; the driver gets the file name
                // as an argument, so one driver serves both.
                String file = language == TargetLanguage.MJS ? "Machine.mjs" : "Machine.js";
                JavaScriptGenerator codeGen = new JavaScriptGenerator(statechart, "Machine");
                // This generator builds its text in memory, and getOutput is read only after
                // generate has run.
                codeGen.generate("Machine", input);
                try (FileWriter out = new FileWriter(dir.resolve(file).toFile())) {
                    out.write(codeGen.getOutput());
                }
                yield GeneratedCode.run(dir, "node", driver, file);
            }
            case PYTHON -> {
                try (FileWriter out = new FileWriter(dir.resolve("Machine.py").toFile())) {
                    new PythonGenerator(statechart, "Machine").generate("Machine", out, input, statechart);
                }
                yield GeneratedCode.run(dir, PYTHON, driver);
            }
            default -> {
                try (FileWriter out = new FileWriter(dir.resolve("Machine.lua").toFile())) {
                    new LuaGenerator(statechart, "Machine").generate("Machine", out, input, statechart);
                }
                yield GeneratedCode.run(dir, "lua5.4", driver);
            }
        };
        if (settings.contains("-Trace")) {
            assertTrue(output.contains("Trace Event: e1"), output);
        }
    }
}
