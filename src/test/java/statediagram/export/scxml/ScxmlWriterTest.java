/*
 * Loads each SCXML model, writes it back out with ScxmlWriter next to the original under a
 * "written_" name, and parses that file again. Two checks decide whether the round trip loses
 * nothing: the ChartSignature of both charts and their header comments.
 */
package statediagram.export.scxml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Objects;

import org.jdom2.Document;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import codegen.CodegenConfig;
import statediagram.model.ChartSignature;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.ScxmlParser;

class ScxmlWriterTest {

    /** Writes the chart as codegen.Generator.writeScxml does (-l ssc) and reads it back with ScxmlParser. */
    @ParameterizedTest
    @ValueSource(strings = { "sm_ssc.xml", "choice_history.xml" })
    void writtenModelParsesBackIntoTheSameModel(String model) throws Exception {
        StateChart chart = ParsedModels.load(new ScxmlParser(), model, false);
        String written = "written_" + model;
        // The written file goes into the same folder as the source model, so ParsedModels.load can
        // find it by its bare name.
        File file = new File(new File(ParsedModels.path(model)).getParentFile(), written);
        ScxmlWriter writer = new ScxmlWriter();
        writer.init();
        // The same configured encoding is used for the stream and in the XML declaration, so the
        // bytes on disk match what the declaration says.
        String encoding = CodegenConfig.getInstance().fileEncoding;
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), encoding)) {
            Document doc = writer.build(chart, chart.getScxmlName(), chart.getScxmlInitial(), chart.getScxmlDatamodel());
            new XMLOutputter(Format.getPrettyFormat().setEncoding(encoding)).output(doc, out);
        }

        StateChart reread = ParsedModels.load(new ScxmlParser(), written, false);

        assertEquals(ChartSignature.of(chart), ChartSignature.of(reread));
        // Objects.toString turns a null header comment into "null" on both sides, so two missing
        // comments compare as equal.
        assertEquals(Objects.toString(chart.getHeaderComment()), Objects.toString(reread.getHeaderComment()));
    }
}
