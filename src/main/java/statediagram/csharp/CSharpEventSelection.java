package statediagram.csharp;

import statediagram.cpp.EventSelectionSyntax;
import statediagram.generator.CodeStyle;
import statediagram.model.Transition;

/**
 * Event and guard chains of the C# event handler: the C++ chains, with the event constants
 * qualified by their enum ("msg==Events.evStart").
 */
public class CSharpEventSelection extends EventSelectionSyntax {

    public CSharpEventSelection(CodeStyle syntax) {
        super(syntax);
    }

    @Override
    public String eventName(String event, boolean verbatim, String machineName, Transition transition) {
        // A verbatim event is used as written, without the message name or the Events qualifier.
        if (verbatim) {
            return event;
        }
        return syntax.msgName(machineName) + "==Events." + event;
    }
}
