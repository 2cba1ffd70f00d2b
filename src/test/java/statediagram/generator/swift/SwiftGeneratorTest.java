/*
 * Generates Swift from gen_machine.xml into a temporary folder for each of two settings maps and
 * checks the text by substring matching, since nothing compiles it. The shared assertions pin the
 * order of the States enum, the outer and nested switch layout with exact indentation, and the
 * first guarded event check. Each settings case then adds its own expected fragments for the class
 * header, processEvent and the region handler. Settings go through the options object, whose
 * restore runs after every case.
 */
package statediagram.generator.swift;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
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
 * Swift (-l swift) from a parsed SSC model, written as Generator.writeSwift does. No Swift
 * compiler is at hand, so the structure is checked: the enums, the switch over the state
 * variables and the handler signatures, by default and as the Swift settings give them.
 */
class SwiftGeneratorTest {

    /**
     * JUnit creates a new test instance for each invocation, so each case gets its own options
     * object to set and later restore.
     */
    private final GeneratedCode options = new GeneratedCode();

    /**
     * A fresh folder for each case holds Machine.swift.
     */
    @TempDir
    Path dir;

    @AfterEach
    void restoreOptions() {
        // An AfterEach method runs even when an assertion failed, so settings from one case do not
        // reach the next.
        options.restore();
    }

    /**
     * With an empty map the defaults apply: no base class, processEvent taking only msg, and
     * MachineR1(msg). The second map adds a base class, replaces both handler signatures, inserts
     * the local variable line right after evConsumed and passes msg, data to the region handler.
     */
    static Stream<Arguments> settings() {
        return Stream.of(
                Arguments.of(Map.of(), new String[] {"class Machine {",
                        "func processEvent(_ msg: Events) -> Int {\n        var evConsumed = 0\n",
                        "func MachineR1(_ msg: Events) -> Int {", "evConsumed |= MachineR1(msg)\n"}),
                Arguments.of(Map.of("BaseClassMachine", "Base",
                        "AdditionalLocalMachineVars", "let msg = data.msg",
                        "SwiftEventHandlerParameters", "_ data: Data",
                        "SwiftRegionEventHandlerParameters", "_ msg: Events, _ data: Data",
                        "SwiftRegionEventHandlerCallingParameters", "msg, data"),
                        new String[] {"class Machine: Base {",
                        "func processEvent(_ data: Data) -> Int {\n        var evConsumed = 0\n        let msg = data.msg\n",
                        "func MachineR1(_ msg: Events, _ data: Data) -> Int {", "evConsumed |= MachineR1(msg, data)\n"}));
    }

    @ParameterizedTest
    @MethodSource("settings")
    void generatedClassFollowsTheSettings(Map<String, String> settings, String[] expected) throws Exception {
        // The target language is set on the shared config before parsing and generation.
        CodegenConfig.getInstance().setTargetLanguage(CodegenConfig.TargetLanguage.SWIFT);
        StateChart statechart = ParsedModels.load(new ScxmlParser(), "gen_machine.xml", false);
        // Each entry is applied by key; for example BaseClassMachine=Base is expected to produce
        // "class Machine: Base {".
        settings.forEach(options::set);

        // as Generator.writeSwift, machine name "Machine"
        final SwiftGenerator codeGen = new SwiftGenerator(statechart, "Machine");
        try (FileWriter outFile = new FileWriter(new File(dir.resolve("Machine") + ".swift"))) {
            codeGen.generate("Machine", outFile, "gen_machine.xml", statechart);
        }

        // The writer was closed by try-with-resources, which flushes it, so the file is complete
        // when read here.
        String code = Files.readString(dir.resolve("Machine.swift"));
        // Exact whitespace and case order are part of the check: Active, Run, Wait, each indented
        // eight spaces.
        assertTrue(code.contains("enum States: Int {\n        case Active\n        case Run\n        case Wait\n"), code);
        assertTrue(code.contains("switch (stateVar) {\n\n            case States.Active:\n"), code);
        // Active's substates get their own switch over stateVarActive, and inside Run the first
        // test is the evPause comparison.
        assertTrue(code.contains("switch (stateVarActive) {\n\n                    case States.Run:\n"
                + "                        if(msg==Events.evPause){\n"), code);
        // A failure reports the missing fragment followed by the whole generated code.
        for (String text : expected) {
            assertTrue(code.contains(text), text + "\n" + code);
        }
    }
}
