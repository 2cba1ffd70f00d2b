package statediagram.generator.rust;

import statediagram.cpp.EventSelectionSyntax;
import statediagram.generator.CodeStyle;
import statediagram.model.Transition;

/**
 * Event and guard chains of the Rust event handler: the C++ chains, with the event qualified by
 * its enum ("msg==Events::evStart").
 */
public class RustEventSelection extends EventSelectionSyntax {

    public RustEventSelection(CodeStyle syntax) {
        super(syntax);
    }

    @Override
    public String eventName(String event, boolean verbatim, String machineName, Transition transition) {
        // Verbatim events are used as written. Others compare the message name with the Events
        // variant, as in the class example.
        if (verbatim) {
            return event;
        }
        return syntax.msgName(machineName) + "==Events::" + event;
    }
}
