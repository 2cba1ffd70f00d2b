package statediagram.report;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import codegen.CodegenException;
import statediagram.model.StateChart;

/**
 * Base of the writers that put the test routes of a chart into the file
 * &lt;outputModelName&gt;_testcases.txt: write() writes the routes, finish() adds the coverage
 * line, closes the file and prints the coverage line.
 */
public abstract class RouteWriter {

    protected final TransitionGraph graph;
    private final boolean append;
    private Writer out;

    /**
     * @param chart  the chart whose routes are written
     * @param append true to add the routes to an existing file instead of replacing it
     */
    protected RouteWriter(StateChart chart, boolean append) {
        this.graph = new TransitionGraph(chart);
        this.append = append;
    }

    public void write(String outputModelName) throws CodegenException {
        try {
            // With append false the file is replaced. The writer stays open until finish, so
            // finish must follow write.
            out = new FileWriter(outputModelName + "_testcases.txt", append);
            writeRoutes();
        } catch (IOException e) {
            throw new CodegenException("Failed to write test cases: " + e.getMessage());
        }
    }

    public void finish() throws CodegenException {
        try {
            // The coverage counts every route formatted on this graph so far.
            out.write(graph.getCoverage() + "\n");
            out.close();
        } catch (IOException e) {
            throw new CodegenException("Failed to write test cases: " + e.getMessage());
        }
        // Printed only after the file was written and closed. A failed write throws before this
        // line.
        System.out.println(graph.getCoverage());
    }

    /** Writes the routes with writeRoute. */
    protected abstract void writeRoutes() throws IOException;

    protected void writeRoute(List<TransitionGraph.Step> route) throws IOException {
        out.write(graph.format(route));
    }
}
