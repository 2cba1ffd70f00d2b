package statediagram.parser;

import org.jdom2.Element;

/**
 * Parser for Modelio and Papyrus XMI. It reads the MagicDraw form, and the document root may be
 * the {@code uml:Model} itself (Eclipse UML2 files such as Papyrus' .uml).
 */
public class ModelioStateParser extends UmlStateDiagramParser {

    @Override
    void resolvePathStart(Element rootElement, PathCursor cursor) {
        // If the root is already the first path segment in the UML namespace, the walk starts at
        // the root and skips that segment.
        if (rootElement.getNamespace().equals(umlNamespace) && rootElement.getName().equals(pathSegments[0])) {
            cursor.element = rootElement;
            cursor.index = 1;
        } else {
            super.resolvePathStart(rootElement, cursor);
        }
    }
}
