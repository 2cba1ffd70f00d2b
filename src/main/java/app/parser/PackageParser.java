/*
 * Reads UML activity models from files whose class lies in a Package element, falling back to the
 * Model element when there is none. collectActivities works like ModelRootParser's: it locates the
 * named class, gathers comments, then takes the class's activity behaviors. Unlike that version,
 * it prints each unrecognized element type to standard output. Guard text is taken from the value
 * attribute. This format marks line breaks with the section sign, which readComments,
 * unescapeComments and appendText all turn into newlines before storing.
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
 PackageParser.java
 *
 * Provides support for importing activity diagrams
 * from UML model files with a package section.
 */

public class PackageParser extends UmlParserBase {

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
                // The name match is exact and case-sensitive; a later matching class overwrites an
                // earlier one in classElement.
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
                if(annotatedElement != null) {
                    curComment.annotatedId = annotatedElement.getAttributeValue("idref",xmiNamespace);
                }

                this.comments.add(curComment);
            } 
            else if(aType.compareTo("uml:SignalEvent") == 0) { 
                // Signal events are ignored
            } 
            else if(aType.compareTo("uml:Package") == 0) { 
                // Ignore sub packages on this level
            } 
            else
            {
                // Unrecognized types are only reported; scanning continues, and the class lookup
                // is unaffected.
                System.out.println("Unknown type (" + aType + ") in package containing the class");
            }
        }
        
        // Error if activity could not be located
        if(classElement == null) 
            throw new CodegenException("Could not find class " + 
                    curBlockName + " in the input file");
        
        for (Element curElement : classElement.getChildren("ownedBehavior")) {
            String aType = curElement.getAttributeValue("type", xmiNamespace);
            if(aType.contains("uml:Activity")) {
                activities.add(curElement);
            } 
        } 
    }

    @Override
    void storeModelPackage(Element currentComponent, ElementHolder chosenPackage) {
        // Prefers the first Package child in the UML namespace. Only when none exists is the Model
        // child used, which may also be null.
        chosenPackage.container = currentComponent.getChild("Package", umlNamespace);
        
        // Fall back to the model element
        if(chosenPackage.container == null) {
            chosenPackage.container = currentComponent.getChild("Model", umlNamespace);
        }   
    }
    
    /*
     * The guard value comes from the attribute
     */
    @Override
    public void readGuards(Element tEdge, Edge cEdge) {
        for (Element child : tEdge.getChildren()) {
            String cElement = child.getName();
            if (cElement.compareTo("guard") == 0) {    
                // The guard text is read from the value attribute, not from body as in
                // ModelRootParser. When several guard children carry it, the last one wins.
                String theAttribute = child.getAttributeValue("value");
                if(theAttribute != null) {  
                    cEdge.setGuard(theAttribute);
                }
            }
        }
    }

    
    @Override
    public void readComments(Element e, ActionNode activeNode) {
        
        // A null element or node, a missing ownedComment child, or a comment without a body all
        // return early and leave the node's body as it was. Only the first ownedComment child is
        // read.
        if(e == null || activeNode == null) {
            return;
        }
        
        Element comment = e.getChild("ownedComment");
        
        if(comment == null) {
            return;
        }
        
        String rawCommentText = comment.getAttributeValue("body");
        
        if(rawCommentText == null) {
            return;
        }
        
        String result = unescapeNewlines(rawCommentText);
        
        activeNode.setBody(result);
    }
    
    
    private String unescapeNewlines(String rawCommentText) {
        
        // Replace the section sign by a newline
        String r = "";
        
        // Copies the text one char at a time, replacing every section sign (char 167) with a
        // newline and keeping all other chars. Example: "x=1;§y=2;" becomes the two lines "x=1;"
        // and "y=2;".
        for(int i=0; i< rawCommentText.length(); i++) {
            char c = rawCommentText.charAt(i);
            if(c == 167)
                c = '\n';
            r += c;
        }
        
        return r;
    }
    
    
    @Override
    public void unescapeComments(Model theModel) {
        
        // Rewrites each stored comment body in place; null bodies are skipped and stay null.
        for (CommentEntry curComment : comments) {
            
            String curText = curComment.body;
            // Replace escape sequences
            
            if(curText != null) {
                curComment.body = unescapeNewlines(curText);
            }
        }
    }
    
    @Override
    public void appendText(ActionNode activeNode, String text) {
        // Replace comment escape sequences
        text = unescapeNewlines(text);
        // Unescapes first, so the stored body already has real newlines.
        activeNode.setBody(text);
    }
    
    @Override
    protected boolean handleValueSpecification (Model theModel, Element element) {      
        // Returns false for every element, so this format stores no value specifications.
        return false;
    }
    
    @Override
    void readConditionalNode(Element currentEntry, 
            Map<String, String> valueSpecs, diagram.activity.ListNode theCurrentListNode) {
        
        readConditionalNodeDefault(currentEntry, valueSpecs, theCurrentListNode);
    }

    @Override
    void resolveValueSpecs(Model theModel) {
        // No value specifications in this model format
    }

    /**
     * Guards were set directly by readGuards, so no value specification links remain to resolve.
     */
    @Override
    void resolveGuards(Model theModel) {
    }
}
