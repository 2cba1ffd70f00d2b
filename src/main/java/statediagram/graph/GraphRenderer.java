package statediagram.graph;

import java.util.List;

import statediagram.machine.StateMachine;
import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.util.StringEscaper;

/**
 * Writes a state chart as Graphviz DOT text, the body of a "digraph" without its braces: simple
 * states are nodes named struct&lt;Name&gt;, composite states and states with regions are
 * subgraphs named cluster&lt;Name&gt; (regions too), transitions are edges labelled
 * "event[guard] / action".
 */
public class GraphRenderer {

    public enum GraphFormat {DOT}

    /** What the graph marks of the running machine. */
    public enum Decoration {NOTHING}

    /**
     * @param format the output format; DOT is the only one
     */
    public GraphRenderer(GraphFormat format) {
    }

    /**
     * Renders the states below top and the transitions of the chart.
     *
     * @param top        the state whose contents are drawn, null for the whole chart
     * @param attributes graph attributes written first, e.g. "rankdir=LR;"
     * @param chart      the state chart
     * @param machine    the machine built on the chart, whose state a decoration marks (NOTHING marks none)
     * @param decoration what to mark of the machine
     * @param errors     gets a message for each transition whose end is not in the chart
     * @return the DOT text
     */
    public String render(State top, String attributes, StateChart chart, StateMachine machine, Decoration decoration,
            List<String> errors) {
        StringBuilder dot = new StringBuilder();
        // Graphviz honours ltail and lhead only with compound=true. Without it, edges run to the
        // inner node instead of stopping at the cluster border.
        dot.append("compound=true;\n");
        dot.append(attributes).append("\n");
        // Choices of the chart itself are drawn only for the whole chart; choices inside regions
        // come from renderStates.
        if (top == null) {
            top = chart.getStateTree().getRootState();
            renderChoices(chart, dot);
        }
        renderStates(top, dot);

        for (Transition t : chart.getAllTransitions()) {
            State source = chart.getState(t.getSource());
            State target = chart.getState(t.getTarget());
            // A transition with an unknown end gets a message and no edge, and the remaining
            // transitions are still drawn.
            if (source == null || target == null) {
                errors.add("Transition " + t.getId() + " from " + t.getSource() + " to " + t.getTarget()
                        + ": state not found");
                continue;
            }
            if (t.isInnerTransition()) {
                continue;
            }
            // For example, event "go", guard "x>0" and action "f()" give "go[x>0] / f()". With no
            // event the label is "[x>0] / f()".
            String label = (t.getEvent() != null ? t.getEvent() : "") + (t.hasGuard() ? "[" + t.getGuard() + "]" : "")
                    + (t.hasAction() ? " / " + t.getAction() : "");
            // A cluster has no node of its own, so the edge goes to an inner node and ltail/lhead
            // clip it at the cluster border.
            dot.append(quote(nodeName(source))).append(" -> ").append(quote(nodeName(target)));
            dot.append(" [label=").append(quote(label));
            if (isCluster(source)) {
                dot.append(" ltail=").append(quote("cluster" + source.getName()));
            }
            if (isCluster(target)) {
                dot.append(" lhead=").append(quote("cluster" + target.getName()));
            }
            dot.append("];\n");
        }
        return dot.toString();
    }

    private void renderStates(State parent, StringBuilder dot) {
        for (State s : parent.getSubstates()) {
            if (isCluster(s)) {
                // Deep history takes precedence over plain history in the label.
                String label = s.getName() + (s.hasDeepHistory() ? " (H*)" : s.isHistory() ? " (H)" : "");
                // Graphviz draws a subgraph as a box only when its name starts with "cluster".
                dot.append("subgraph ").append(quote("cluster" + s.getName())).append(" {\n");
                dot.append("label=").append(quote(label)).append(";\n");
                renderStates(s, dot);
                for (Region region : s.getRegions()) {
                    dot.append("subgraph ").append(quote("cluster" + region.getName())).append(" {\n");
                    dot.append("label=").append(quote(region.getName())).append("; style=dashed;\n");
                    renderChoices(region, dot);
                    renderStates(region.getStateTree().getRootState(), dot);
                    dot.append("}\n");
                }
                dot.append("}\n");
            } else if (s.isInitial()) {
                dot.append(quote(nodeName(s))).append(" [shape=point width=0.15];\n");
            } else {
                dot.append(quote(nodeName(s))).append(" [label=").append(quote(s.getName()))
                        .append(s.isFinal() ? " shape=doublecircle];\n" : " shape=box style=rounded];\n");
            }
        }
    }

    private void renderChoices(StateChart chart, StringBuilder dot) {
        for (Choice c : chart.getStateTree().getChoices()) {
            dot.append(quote(nodeName(c))).append(" [label=\"\" shape=diamond width=0.3 height=0.3];\n");
        }
    }

    private static boolean isCluster(State s) {
        return s.isComposite() || s.hasRegions();
    }

    /** The node of a state; a cluster is reached through its initial or first inner node. */
    private String nodeName(State s) {
        if (s.isComposite()) {
            for (State child : s.getSubstates()) {
                if (child.isInitial()) {
                    return nodeName(child);
                }
            }
            // With no initial child the first substate is used. A composite state without
            // substates makes get(0) throw.
            return nodeName(s.getSubstates().get(0));
        }
        if (s.hasRegions()) {
            return nodeName(s.getRegions().get(0).getStateTree().getRootState());
        }
        if (s.isInitial()) {
            // Initial states and choices are named by id, e.g. id 7 gives "init7". Other states
            // are named by their name, so two states with the same name share one node.
            return "init" + s.getId();
        }
        if (s instanceof Choice) {
            return "choice" + s.getId();
        }
        return "struct" + s.getName();
    }

    private static String quote(String text) {
        // Escaping keeps quotes in names and labels from ending the DOT string.
        return "\"" + StringEscaper.escape(text) + "\"";
    }
}
