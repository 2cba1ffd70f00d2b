/*
 * Turns event and guard conditions into Python if/elif/else lines, with the event tested against
 * the Events class unless it is verbatim; guards and actions pass through unchanged.
 */
package statediagram.generator.python;

import statediagram.generator.EventSelectionSpec;
import statediagram.model.Transition;

/**
 * Event and guard chains of the Python event handler: if/elif/else, which need no closing line.
 */
public class PythonEventSelection implements EventSelectionSpec {

    @Override
    public String caseLine(String condition, int index, int lastIndex, boolean hasDefaultCase, boolean useElseIfSyntax) {
        // With lastIndex 2, index 0 gives "if c:", index 1 gives "elif c:" or "else:" when its
        // condition is empty, and index 2 gives an empty line, as does every index when lastIndex
        // is 0.
        if (lastIndex == 0 || index == lastIndex) {
            return "";
        }
        if (index == 0) {
            return "if " + condition + ":";
        }
        if (condition.isEmpty()) {
            return "else:";
        }
        return "elif " + condition + ":";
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
