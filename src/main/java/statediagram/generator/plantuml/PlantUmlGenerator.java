package statediagram.generator.plantuml;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import codegen.CodegenConfig;
import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;

/**
 * Writes a state chart as a PlantUML state diagram in the syntax statediagram.parser.PlantUmlParser
 * reads back: first the state hierarchy (composite states as blocks, state texts as
 * "X : onEntry: ..." lines, final states and choices declared, "[*] --> X" for the default state),
 * then all other transitions (a transition into a state with history to its "[H]" or "[H*]"),
 * then the model texts as notes ("header:", "action:", ...).
 * Transition actions are written on one line.
 * Regions are written as PlantUML concurrent blocks separated by "--", each with its own
 * transitions; the parser does not read them back as regions.
 */
public class PlantUmlGenerator {

    private final StateChart chart;
    private final String name;
    private final StringBuilder out = new StringBuilder();

    /**
     * @param chart the chart to write
     * @param name  the diagram name (written after "@startuml")
     */
    public PlantUmlGenerator(StateChart chart, String name) {
        this.chart = chart;
        this.name = name;
    }

    /**
     * Writes the diagram.
     *
     * @param fw        the file to write to
     * @param inputName the name of the model file, written in a comment
     */
    public void generate(FileWriter fw, String inputName) throws IOException {
        line(0, "@startuml " + name);
        line(0, "' This file is generated from " + inputName + " - do not edit manually");
        writeContainer(chart.getStateTree().getRootState(), chart, 0);
        List<Transition> transitions = new ArrayList<>(chart.getTransitions());
        for (Region r : chart.getRegions()) {
            transitions.removeAll(r.getTransitions());
        }
        writeTransitions(transitions, chart, 0);
        // One note per key: the parser ends a key's text at the next key line; header: takes all.
        List<State> top = chart.getStateTree().getTopLevelStates();
        top.removeIf(State::isInitial);
        if (!top.isEmpty()) {
            note(top.get(0), "header:", chart.getHeaderComment());
            note(top.get(0), "action:", chart.getActionCode());
            note(top.get(0), "postAction:", chart.getPostActionCode());
            note(top.get(0), "unknownStateHandler:", CodegenConfig.getInstance().getUnknownStateHandlerCode());
            note(top.get(0), "AdditionalLocalMachineVars:",
                    CodegenConfig.getInstance().getProperties().getProperty("AdditionalLocalMachineVars"));
        }
        line(0, "@enduml");
        fw.write(out.toString());
    }

    /**
     * Declares the substates of a container before any transition names them, since the parser
     * puts a state into the block where it is first named.
     */
    private void writeContainer(State container, StateChart owner, int level) {
        if (container.getParent() == null) {
            // a choice without a name (draw.io, ArgoUML) is written under its id, as ScxmlWriter does
            for (Choice c : owner.getStateTree().getChoices()) {
                line(level, "state " + c.getDisplayName() + " <<choice>>");
            }
        }
        for (State s : container.getSubstates()) {
            if (s.isInitial()) {
                continue;
            }
            if (s.isFinal()) {
                line(level, "state " + s.getName() + " <<end>>");
            } else if (s.isComposite() || s.hasRegions()) {
                line(level, "state " + s.getName() + " {");
                writeContainer(s, owner, level + 1);
                for (Region r : s.getRegions()) {
                    if (s.isComposite() || r != s.getRegions().get(0)) {
                        line(level + 1, "--");
                    }
                    writeContainer(r.getStateTree().getRootState(), r, level + 1);
                    writeTransitions(r.getTransitions(), r, level + 1);
                }
                line(level, "}");
                writeTexts(s, owner, level);
            } else if (!writeTexts(s, owner, level)) {
                // The parser ignores "state X"; an empty block declares a simple state.
                line(level, "state " + s.getName() + " {");
                line(level, "}");
            }
        }
        State init = owner.getInitialSubstate(container);
        if (init != null) {
            for (Transition t : owner.getTransitionsFrom(init, owner.getStateTree().getRootState())) {
                line(level, "[*] --> " + owner.getState(t.getTarget()).getDisplayName() + label(t));
            }
        }
    }

    /** Writes the entry, exit and do code and the internal transitions of s; false when it has none. */
    private boolean writeTexts(State s, StateChart owner, int level) {
        int length = out.length();
        String prefix = s.getName() + " : ";
        for (String code : lines(s.getEntryAction())) {
            line(level, prefix + "onEntry: " + code);
        }
        for (String code : lines(s.getExitAction())) {
            line(level, prefix + "onExit: " + code);
        }
        for (String code : lines(s.getDoAction())) {
            line(level, prefix + "action: " + code);
        }
        for (Transition t : owner.getTransitionsFrom(s, owner.getStateTree().getRootState())) {
            if (t.isInnerTransition()) {
                line(level, prefix + "onEvent: " + labelText(t));
            }
        }
        return out.length() > length;
    }

    /** Writes the transitions that neither leave an initial state nor are internal. */
    private void writeTransitions(List<Transition> transitions, StateChart owner, int level) {
        for (Transition t : transitions) {
            State source = owner.getState(t.getSource());
            State target = owner.getState(t.getTarget());
            if (source.isInitial() || t.isInnerTransition()) {
                continue;
            }
            if (hasOwnHistory(target)) {
                writeHistoryTransition(source, target, t, level);
            } else {
                line(level, source.getDisplayName() + " --> " + target.getDisplayName() + label(t));
            }
        }
    }

    /**
     * Writes a transition into a state with history as transition to its history pseudostate,
     * "[H]" or "[H*]" inside the state's block (opened again with its enclosing blocks); that is
     * where the parser reads the history of a state.
     */
    private void writeHistoryTransition(State source, State target, Transition t, int level) {
        List<State> blocks = new ArrayList<>();
        for (State s = target; s.getParent() != null; s = s.getParent()) {
            blocks.add(0, s);
        }
        for (int i = 0; i < blocks.size(); i++) {
            line(level + i, "state " + blocks.get(i).getName() + " {");
        }
        line(level + blocks.size(), source.getDisplayName() + " --> " + (target.hasDeepHistory() ? "[H*]" : "[H]") + label(t));
        for (int i = blocks.size() - 1; i >= 0; i--) {
            line(level + i, "}");
        }
    }

    /** True when the state has history that no enclosing deep history gives it. */
    private static boolean hasOwnHistory(State s) {
        for (State p = s.getParent(); p != null; p = p.getParent()) {
            if (p.hasDeepHistory()) {
                return false;
            }
        }
        return s.isHistory();
    }

    /** " : event [guard] / action", or "" for a transition without any of them. */
    private static String label(Transition t) {
        String text = labelText(t);
        return text.isEmpty() ? "" : " : " + text;
    }

    /** "event [guard] / action" on one line. */
    private static String labelText(Transition t) {
        String text = "";
        if (t.isConditional()) {
            text += "#";
        }
        if (t.getEvent() != null) {
            text += t.getEvent();
        }
        if (t.hasGuard()) {
            text += " [" + t.getGuard() + "]";
        }
        if (t.hasAction()) {
            text += " / " + t.getAction().replace("\n", " ");
        }
        return text.strip();
    }

    private void note(State s, String key, String text) {
        if (text != null && !text.isEmpty()) {
            line(0, "note left of " + s.getName());
            line(0, key);
            line(0, text.endsWith("\n") ? text.substring(0, text.length() - 1) : text);
            line(0, "end note");
        }
    }

    private static String[] lines(String code) {
        return code == null || code.isEmpty() ? new String[0] : code.split("\n");
    }

    private void line(int level, String text) {
        out.append("  ".repeat(level)).append(text).append('\n');
    }
}
