package statediagram.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The states and transitions of a chart as sorted text lines, for comparing a model with the
 * same model written and read back: names (an unnamed choice by its id), nesting, kind, history
 * and code of the states (an initial pseudostate as "[*] of its parent"), and end points, event,
 * guard, action and internal flag of the transitions.
 */
public final class ChartSignature {

    private ChartSignature() {
    }

    public static List<String> of(StateChart chart) {
        List<String> lines = new ArrayList<>();
        for (State s : chart.getStates(true)) {
            // One line per state, for example "A in On entry=a_in(); exit= do=". Final and history
            // marks come after the parent's name.
            lines.add(name(s) + " in " + name(s.getParent()) + (s.isFinal() ? " final" : "")
                    + (s.hasDeepHistory() ? " H*" : s.isHistory() ? " H" : "") + " entry=" + text(s.getEntryAction())
                    + " exit=" + text(s.getExitAction()) + " do=" + text(s.getDoAction()));
        }
        for (Choice c : chart.getStateTree().getChoices()) {
            lines.add("choice " + c.getDisplayName());
        }
        for (Transition t : chart.getAllTransitions()) {
            lines.add(name(chart.getState(t.getSource())) + " -> " + name(chart.getState(t.getTarget())) + " : "
                    + text(t.getEvent()) + " [" + text(t.getGuard()) + "] / " + text(t.getAction())
                    + (t.isInnerTransition() ? " internal" : ""));
        }
        // Sorting makes the order the parser or writer gives states and transitions irrelevant.
        Collections.sort(lines);
        return lines;
    }

    private static String name(State s) {
        // An initial pseudostate is named by its parent, so it compares equal whatever name it
        // carries itself.
        return s.isInitial() ? "[*] of " + name(s.getParent()) : s.getDisplayName();
    }

    private static String text(String s) {
        // A null text and a blank one both become "", and surrounding whitespace is ignored.
        return Objects.toString(s, "").trim();
    }
}
