/*
 * Checks that the PlantUML generator round-trips models. A chart is parsed from a test resource,
 * written as a .puml file in the same resource folder, parsed again with PlantUmlParser and
 * compared with the original through ChartSignature. The first test also carries chart-level code
 * through the written file: the action, the post-action, the unknown-state handler and the extra
 * machine variables. The second test runs the same round trip for choice models read by two
 * different parsers. FileWriter truncates, so each run overwrites the written file.
 */
package statediagram.generator.plantuml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import codegen.CodegenConfig;
import statediagram.drawio.DrawIoParser;
import statediagram.model.ChartSignature;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.PlantUmlParser;
import statediagram.parser.ScxmlParser;
import statediagram.parser.StateDiagramParser;

class PlantUmlGeneratorTest {

    /**
     * The SSC sample (composite with history, internal transition, final state, header) written
     * as PlantUML (-l plantuml) parses back with PlantUmlParser into the same model, with the
     * texts of all note keys.
     */
    @Test
    void writtenDiagramParsesBackIntoTheSameModel() throws Exception {
        // False means the SCXML parser gets the XML root element rather than the file name.
        StateChart chart = ParsedModels.load(new ScxmlParser(), "sm_ssc.xml", false);
        // Chart-level code is set before writing so the generator has something to emit; a
        // two-line action checks that line breaks survive the round trip.
        chart.setAction("before();\nmore();");
        chart.setPostAction("after();");
        CodegenConfig config = CodegenConfig.getInstance();
        // The written file lands in the classpath folder that holds the model, so
        // ParsedModels.load can find it again by name under /models/.
        File file = new File(new File(ParsedModels.path("sm_ssc.xml")).getParentFile(), "written_ssc.puml");
        try {
            // These two values live on the shared CodegenConfig singleton, not on the chart, so
            // the finally block resets them for the tests that follow.
            config.setUnknownStateHandlerCode("unknown();");
            config.setAdditionalLocalMachineVars("int i;");
            try (FileWriter out = new FileWriter(file)) {
                new PlantUmlGenerator(chart, "ssc").generate(out, "sm_ssc.xml");
            }
            // Clearing the variables before reading back means the assertion on
            // AdditionalLocalMachineVars only passes if parsing the written file sets them again.
            config.setAdditionalLocalMachineVars("");

            // The parser is kept in a variable because the unknown-state handler is read back from
            // it, not from the chart.
            PlantUmlParser parser = new PlantUmlParser();
            StateChart reread = ParsedModels.load(parser, file.getName(), true);

            assertEquals(ChartSignature.of(chart), ChartSignature.of(reread));
            assertEquals(chart.getHeaderComment().trim(), reread.getHeaderComment().trim());
            assertEquals("before();\nmore();", reread.getActionCode().trim());
            assertEquals("after();", reread.getPostActionCode().trim());
            assertEquals("unknown();", parser.getUnknownStateHandler().trim());
            assertEquals("int i;", config.getProperties().getProperty("AdditionalLocalMachineVars").trim());
        } finally {
            config.setUnknownStateHandlerCode(null);
            config.setAdditionalLocalMachineVars("");
        }
    }

    /** A choice and deep history (SSC), and two choices without a name (draw.io, written under their ids). */
    static Stream<Arguments> choiceModels() {
        // Both parsers are read through the XML root, since the second test loads with byFileName
        // false.
        return Stream.of(
                Arguments.of(new ScxmlParser(), "choice_history.xml"),
                Arguments.of(new DrawIoParser(), "choices_unnamed.drawio"));
    }

    /** Choices written as PlantUML parse back as choices, not as states. */
    @ParameterizedTest
    @MethodSource("choiceModels")
    void choiceParsesBackAsChoice(StateDiagramParser parser, String model) throws Exception {
        StateChart chart = ParsedModels.load(parser, model, false);
        // Both parameter sets write the same file name, so the second case overwrites the first.
        File file = new File(new File(ParsedModels.path(model)).getParentFile(), "written_choice.puml");
        try (FileWriter out = new FileWriter(file)) {
            new PlantUmlGenerator(chart, "choice").generate(out, model);
        }
        StateChart reread = ParsedModels.load(new PlantUmlParser(), file.getName(), true);
        assertEquals(ChartSignature.of(chart), ChartSignature.of(reread));
    }
}
