/*
 * Returns each line of a Lua event and guard chain according to its position in that chain. Event
 * names become comparisons of msg with the Events table unless they are marked verbatim.
 */
package statediagram.generator.lua;

import statediagram.generator.EventSelectionSpec;
import statediagram.model.Transition;
import text.CodeWriter;

/**
 * Event and guard chains of the Lua event handler: if/elseif/else, closed by "end".
 */
public class LuaEventSelection implements EventSelectionSpec {

    /**
     * Used here only to get the indentation of the blank else branch.
     */
    private final CodeWriter writer = new CodeWriter();

    @Override
    public String caseLine(String condition, int index, int lastIndex, boolean hasDefaultCase, boolean useElseIfSyntax) {
        // With lastIndex 0, every position yields an empty line, so no chain is written.
        if (lastIndex == 0) {
            return "";
        }
        if (index == 0) {
            return "if " + condition + " then";
        }
        // The lastIndex position carries no condition and only ends the chain; with a default
        // case, an empty else branch comes before end.
        if (index == lastIndex && hasDefaultCase) {
            return "else\n" + writer.indentString(1) + "-- Intentionally left blank\nend -- end of event selection";
        }
        if (index == lastIndex) {
            return "end -- end of event selection";
        }
        // An empty condition in the middle of the chain becomes a plain else.
        if (condition.isEmpty()) {
            return "else";
        }
        return "elseif " + condition + " then";
    }

    @Override
    public String eventName(String event, boolean verbatim, String machineName, Transition transition) {
        return verbatim ? event : "msg == Events." + event;
    }

    @Override
    public String guardExpression(String guard) {
        return guard;
    }

    @Override
    public String actionCode(String action) {
        return action;
    }
}
