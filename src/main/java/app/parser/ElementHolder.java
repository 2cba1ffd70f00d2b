package app.parser;

import org.jdom2.Element;

/**
 * Out-parameter of UmlParserBase.storeModelPackage: the element that holds the packages of the
 * model, where the -t path walk starts.
 */
class ElementHolder {
    /**
     * Stays null if storeModelPackage finds nothing, and parse then throws.
     */
    Element container;
}
