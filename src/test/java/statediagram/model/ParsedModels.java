package statediagram.model;

import java.io.File;
import java.net.URISyntaxException;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.InputSource;

import codegen.CodegenConfig;
import codegen.StateMethodMapper;
import statediagram.parser.StateDiagramParser;

/**
 * Reads a test model the way codegen.Generator.parseModel does: the parser, then the chart set up
 * from its results, the StateMachineBuilder and the StateMethodMapper.
 */
public final class ParsedModels {

    static {
        // This runs once, before any model is read. It creates the user.home folder if missing and
        // loads the shared configuration that load and the tests read.
        new File(System.getProperty("user.home")).mkdirs();
        CodegenConfig.getInstance().loadConfiguration();
    }

    private ParsedModels() {
    }

    public static String path(String resource) {
        try {
            // The model must be a file on disk under /models. A missing resource gives a
            // NullPointerException, and a resource inside a jar is rejected by the File
            // constructor.
            return new File(ParsedModels.class.getResource("/models/" + resource).toURI()).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Parses the model; PlantUML and Astah parsers read the file by name, the others its XML root. */
    public static StateChart load(StateDiagramParser parser, String resource, boolean byFileName) throws Exception {
        String file = path(resource);
        if (byFileName) {
            parser.parse(file);
        } else {
            InputSource source = new InputSource(file);
            // The configured encoding is given to the parser instead of leaving it to detection.
            source.setEncoding(CodegenConfig.getInstance().fileEncoding);
            Document document = new SAXBuilder().build(source);
            parser.parse(document.getRootElement());
        }
        // The chart is filled from the parser before the builder runs, and the builder runs before
        // the method mapper, as in Generator.parseModel.
        StateChart chart = new StateChart();
        chart.setTree(parser.getTree());
        chart.getTransitions().addAll(parser.getTransitions());
        chart.setPostAction(parser.getPostAction());
        chart.setAction(parser.getAction());
        chart.setGeneratorFlagsHeader(parser.getGeneratorFlags().header);
        chart.setCppStateHeader(parser.getCppStateHeader());
        chart.getHistoryStates().putAll(parser.getHistoryStates());
        new StateMachineBuilder().build(chart, parser);
        new StateMethodMapper().mapStateMethods(chart);
        return chart;
    }

    /** The state with the given name anywhere in the chart. */
    public static State state(StateChart chart, String name) {
        // The match is on the exact name, and the first one found is returned.
        for (State s : chart.getStates(true)) {
            if (name.equals(s.getName())) {
                return s;
            }
        }
        throw new AssertionError("no state " + name);
    }

    /** The only transition with the given source and target name. */
    public static Transition transition(StateChart chart, String from, String to) {
        Transition found = null;
        for (Transition t : chart.getAllTransitions()) {
            State source = chart.getState(t.getSource());
            State target = chart.getState(t.getTarget());
            // Ends that resolve to no state are skipped.
            if (source != null && target != null && from.equals(source.getName()) && to.equals(target.getName())) {
                // A second match fails, so a caller never gets one of several transitions by
                // chance.
                if (found != null) {
                    throw new AssertionError("two transitions " + from + " -> " + to);
                }
                found = t;
            }
        }
        if (found == null) {
            throw new AssertionError("no transition " + from + " -> " + to);
        }
        return found;
    }
}
