package statediagram.generator.go;

import statediagram.cpp.EventSelectionSyntax;
import statediagram.generator.CodeStyle;
import statediagram.model.Transition;

/**
 * Event and guard chains of the Go event handler: the C++ chains, with the message compared
 * against the unqualified event constant ("msg==evStart").
 */
public class GoEventSelection extends EventSelectionSyntax {

    public GoEventSelection(CodeStyle syntax) {
        super(syntax);
    }

    @Override
    public String eventName(String event, boolean verbatim, String machineName, Transition transition) {
        if (verbatim) {
            return event;
        }
        // Verbatim events are passed through as written. Otherwise the result is, for example,
        // "msg==evStart".
        return syntax.msgName(machineName) + "==" + event;
    }
}
