package statediagram.parser;

import java.util.List;

import org.jdom2.Element;

import codegen.CodegenException;
import statediagram.model.Transition;

/**
 * Parser for Enterprise Architect XMI. It reads the MagicDraw form, except that a transition names
 * its trigger by {@code <trigger xmi:idref>} and the triggers are {@code uml:Trigger} elements of
 * the package holding the class.
 */
public class EaDiagramParser extends UmlStateDiagramParser {

    @Override
    protected void applyTransitionDetails(final Element link, final Transition transition) {
        super.applyTransitionDetails(link, transition);
        // Each trigger child overwrites the previous one, so only the last idref is kept; with no
        // trigger child the value from the superclass stays.
        for (Element trigger : link.getChildren("trigger")) {
            transition.setTrigger(trigger.getAttributeValue("idref", xmiNamespace));
        }
    }

    @Override
    protected void collectTargetElements(final List<Element> stateMachines,
                                         final List<Element> signalEvents,
                                         final Element model,
                                         final String className) throws CodegenException {
        super.collectTargetElements(stateMachines, signalEvents, model, className);
        for (Element child : model.getChildren()) {
            // Only direct children of the model are scanned, and triggers are added after the
            // superclass's entries.
            if ("uml:Trigger".equals(child.getAttributeValue("type", xmiNamespace))) {
                signalEvents.add(child);
            }
        }
    }
}
