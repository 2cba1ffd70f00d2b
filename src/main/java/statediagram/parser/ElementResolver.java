package statediagram.parser;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.filter.ElementFilter;

/**
 * Finds the element that an XMI reference (an xmi:id) points to.
 */
class ElementResolver {
    private final Namespace xmiNamespace;

    ElementResolver(Namespace xmiNamespace) {
        this.xmiNamespace = xmiNamespace;
    }

    /**
     * @return the element below root whose xmi:id is the given id, null if there is none
     */
    Element find(Element root, String id) {
        // Searches all descendants in document order, not root itself, and returns the first
        // match. id must not be null.
        for (Element element : root.getDescendants(new ElementFilter())) {
            if (id.equals(element.getAttributeValue("id", xmiNamespace))) {
                return element;
            }
        }
        return null;
    }
}
