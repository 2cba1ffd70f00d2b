package statediagram.generator.plantuml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.jupiter.api.Test;

import codegen.CodegenConfig;
import statediagram.model.ChartSignature;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.PlantUmlParser;
import statediagram.parser.ScxmlParser;

class PlantUmlGeneratorTest {

    /**
     * The SSC sample (composite with history, internal transition, final state, header) written
     * as PlantUML (-l plantuml) parses back with PlantUmlParser into the same model, with the
     * texts of all note keys.
     */
    @Test
    void writtenDiagramParsesBackIntoTheSameModel() throws Exception {
        StateChart chart = ParsedModels.load(new ScxmlParser(), "sm_ssc.xml", false);
        chart.setAction("before();\nmore();");
        chart.setPostAction("after();");
        CodegenConfig config = CodegenConfig.getInstance();
        File file = new File(new File(ParsedModels.path("sm_ssc.xml")).getParentFile(), "written_ssc.puml");
        try {
            config.setInclude("unknown();");
            config.setAdditionalLocalMachineVars("int i;");
            try (FileWriter out = new FileWriter(file)) {
                new PlantUmlGenerator(chart, "ssc").generate(out, "sm_ssc.xml");
            }
            config.setAdditionalLocalMachineVars("");

            PlantUmlParser parser = new PlantUmlParser();
            StateChart reread = ParsedModels.load(parser, file.getName(), true);

            assertEquals(ChartSignature.of(chart), ChartSignature.of(reread));
            assertEquals(chart.getHeaderComment().trim(), reread.getHeaderComment().trim());
            assertEquals("before();\nmore();", reread.getActionCode().trim());
            assertEquals("after();", reread.getPostActionCode().trim());
            assertEquals("unknown();", parser.getUnknownStateHandler().trim());
            assertEquals("int i;", config.getProperties().getProperty("AdditionalLocalMachineVars").trim());
        } finally {
            config.setInclude(null);
            config.setAdditionalLocalMachineVars("");
        }
    }

    /** A choice and deep history written as PlantUML parse back as a choice, not as a state. */
    @Test
    void choiceParsesBackAsChoice() throws Exception {
        StateChart chart = ParsedModels.load(new ScxmlParser(), "choice_history.xml", false);
        File file = new File(new File(ParsedModels.path("choice_history.xml")).getParentFile(), "written_choice.puml");
        try (FileWriter out = new FileWriter(file)) {
            new PlantUmlGenerator(chart, "choice").generate(out, "choice_history.xml");
        }
        StateChart reread = ParsedModels.load(new PlantUmlParser(), file.getName(), true);
        assertEquals(ChartSignature.of(chart), ChartSignature.of(reread));
    }
}
