/*
 * Reads UML activity models whose class sits directly among the children of the given root.
 * collectActivities picks the class named by the block name and gathers uml:Comment entries into
 * the shared comments list. It then collects the class's ownedBehavior elements of activity type,
 * skipping other element types without a message. Guards come from the body attribute of each
 * guard child. The hooks for node comments, comment unescaping, value specifications and guard
 * resolution do nothing, and action text is stored as given.
 */
package app.parser;

import diagram.activity.ActionNode;
import diagram.activity.Edge;
import diagram.activity.Model;

import codegen.CodegenException;

import java.util.List;
import java.util.Map;

import org.jdom2.Element;

/**
 ModelRootParser.java
 *
 * Provides support for importing activity diagrams
 * directly from the model root (without Package section).
 */

public class ModelRootParser extends UmlParserBase {

    @Override
    void storeModelPackage(Element currentComponent, ElementHolder myPackage) {
        // Only a direct Model child in the UML namespace is taken; when there is none, getChild
        // leaves the container null.
        myPackage.container = currentComponent.getChild("Model", umlNamespace);
    }
    
    @Override
    protected void collectActivities(List<Element> activities, Element theRoot, 
            String curBlockName)
        throws CodegenException {
        
        for (Element curElement : theRoot.getChildren() ) {
            
            String aType = curElement.getAttributeValue("type", xmiNamespace);
            
            // Skip all undefined types
            if(aType == null)
                continue;
                
            if(aType.compareTo("uml:Class") == 0) {
                // Only search for the my class name
                String curClassName = curElement.getAttributeValue("name");
                // The name match is exact and case-sensitive; if several classes match, the later
                // one overwrites classElement.
                if (curClassName == null || curClassName.compareTo(curBlockName) != 0) {
                    continue;
                }               
                classElement = curElement;  
            } 
            
            else if(aType.compareTo("uml:Comment") == 0) { 
                /*
                 * Extract all comments.
                 */
                
                CommentEntry  curComment = new CommentEntry();
                Element c = curElement;
                curComment.body = c.getAttributeValue("body"); 
                curComment.id = c.getAttributeValue("id",xmiNamespace);

                // Get attached element                
                Element annotatedElement= curElement.getChild("annotatedElement");
                // annotatedId stays null when the comment has no annotatedElement child.
                if(annotatedElement != null) {
                    curComment.annotatedId = annotatedElement.getAttributeValue("idref",xmiNamespace);
                }

                this.comments.add(curComment);
            } 
        }
        
        // Error if activity could not be located
        if(classElement == null) 
            throw new CodegenException("Could not find class " + 
                    curBlockName + " in the input file");
        
        // Only ownedBehavior children of the matched class are considered, in document order.
        for (Element curElement : classElement.getChildren("ownedBehavior")) {
            String aType = curElement.getAttributeValue("type", xmiNamespace);
            if(aType.contains("uml:Activity")) {
                activities.add(curElement);
            } 
        } 
    }

    @Override
    public void readGuards(Element tEdge, Edge cEdge) {
        
        // Every guard child with a body attribute calls setGuard, so the last one read wins. An
        // edge with none keeps its current guard.
        for (Element child : tEdge.getChildren()) {
            String cElement = child.getName();
            if (cElement.compareTo("guard") == 0) {    
                String theAttribute = child.getAttributeValue("body");
                if(theAttribute != null) {  
                    cEdge.setGuard(theAttribute);
                }
            }
        }
    }

    @Override
    public void readComments(Element e, ActionNode activeNode) {
    }

    @Override
    public void unescapeComments(Model theModel) {
    }
    
    @Override
    public void appendText(ActionNode activeNode, String text) {
        // The text goes to setBody unchanged, with none of the section-sign unescaping that
        // PackageParser applies.
        activeNode.setBody(text);
    }
    
    @Override
    protected boolean handleValueSpecification (Model theModel, Element element) {      
        // Returns false for every element, so this format stores no value specifications.
        return false;
    }

    @Override
    void resolveValueSpecs(Model theModel) {
        // No value specifications in this model format
    }

    @Override
    void resolveGuards(Model theModel) {
    }
    
    @Override
    void readConditionalNode(Element currentEntry, 
            Map<String, String> valueSpecs, diagram.activity.ListNode theCurrentListNode) {
        
        readConditionalNodeDefault(currentEntry, valueSpecs, theCurrentListNode);
    }
}
