package app.parser;

import diagram.activity.ActionNode;
import diagram.activity.Edge;
import diagram.activity.ListNode;
import diagram.activity.Model;
import diagram.activity.Node;
import diagram.activity.ProcessNode;

import codegen.CodegenException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Attribute;
import org.jdom2.Element;

/**
 * ValueSpecParser.java
 *
 * Provides support for importing activity diagrams
 * from UML model files that keep texts in value specifications.
 */

public class ValueSpecParser extends  UmlParserBase {  

    /**
     * Value specification texts by element id
     */
    HashMap<String, String> valueSpecs = new HashMap<String, String>();
    
    /**
     * Scans the root for the named class and for comments, then collects the class's activities.
     * Names compare exactly and case-sensitively, and a later class with the same name replaces an
     * earlier one.
     */
    @Override
    protected void collectActivities(List<Element> activities, Element theRoot, String _nameOfClassWithActivities)
        throws CodegenException {
        for (Element child : theRoot.getChildren()) {
            String aType = child.getAttributeValue("type", xmiNamespace);
            
            // Skip all undefined types
            if(aType == null)
                continue;
                
            if(aType.compareTo("uml:Class") == 0) {
                // Only search for the activity with the main function name
                String curClassName = child.getAttributeValue("name");
                
                if(curClassName == null)
                    continue;
                if (curClassName.compareTo(_nameOfClassWithActivities) != 0) {
                    continue;
                }    
                
                classElement = child;
            } 
            
            else if(aType.compareTo("uml:Comment") == 0) { 
                /*
                 * Extract all comments.
                 */
                CommentEntry  curComment = new CommentEntry();
                Element c = child;
                // Root-level comments keep body, id and the annotated element id. Comments inside
                // the class only get their body, taken from a child element rather than an
                // attribute.
                curComment.body = c.getAttributeValue("body"); 
                curComment.id = c.getAttributeValue("id",xmiNamespace);

                // Get attached element                
                Element annotatedElement= child.getChild("annotatedElement");
                if(annotatedElement != null) {
                    curComment.annotatedId = annotatedElement.getAttributeValue("idref", xmiNamespace);
                }

                this.comments.add(curComment);
            }
        }
        
        // Error if activity could not be located
        if(classElement == null) 
            throw new CodegenException("Could not find class " + 
                    _nameOfClassWithActivities + " in the input file");
        
        // Collect all activities.
        for (Element child : classElement.getChildren()) {

            String aType = child.getAttributeValue("type", xmiNamespace);
            
            if(aType == null)
                continue;
            
            // This uses contains, not equals, so any type text holding "uml:Activity" is
            // collected.
            if(aType.contains("uml:Activity")) {
                activities.add(child);
            } else if(aType.contains("uml:Comment")) {
                /*
                 * Extract all comments from the file
                 */
                CommentEntry nComment = new CommentEntry();
                Element c = child;
                nComment.body = c.getChildText("body"); 
                this.comments.add(nComment);
            }
        } // end of activity collection
    }

    @Override
    void storeModelPackage(Element cPackage, ElementHolder nc) {
        nc.container = cPackage;
    }
    
    @Override
    public void readGuards(Element edgeElement, Edge outgoingEdge) {
        // The guard text is the text of the guard's body child. If several guard children have
        // one, the last wins.
        for (Element child : edgeElement.getChildren()) {
            String cElement = child.getName();
            if (cElement.compareTo("guard") == 0) {
                // Read value specification
                Element valueSpecification = child.getChild("body");
                if(valueSpecification != null) {  
                    String theText = valueSpecification.getText();
                    if(theText != null) {
                        outgoingEdge.setGuard(theText);
                    }
                }
            }
        }
    }
   
    @Override
    public void readComments(Element e, ActionNode activeNode) {
    }
    
    /**
     * Sets the action body text unchanged.
     */
    @Override
    public void appendText(ActionNode activeNode, String text) {
        // Stored unchanged, since this format needs no newline unescaping.
        activeNode.setBody(text);
    } 

    @Override
    public void unescapeComments(Model theModel) {
    }  
    
    /**
     * Handler for extracting shared data elements from the UML model.
     * Stores the text of each value specification by its id.
     */
    @Override
    protected boolean handleValueSpecification (Model theModel, Element e) {
        
        Attribute eType = e.getAttribute("type", xmiNamespace);
        
        if(eType == null) {
            return false;
        }
        
        // Only uml:ValueSpecificationAction elements are recorded, mapping the element id to the
        // value attribute of its value child. resolveValueSpecs and resolveGuards look these up
        // later.
        if(eType.getValue().compareTo("uml:ValueSpecificationAction") == 0) {
            String elementId = e.getAttributeValue("id", xmiNamespace);
            
            Element value = e.getChild("value");
            
            // A missing value child gives an empty text, like a clause node without a body
            String elementValue = value == null ? "" : value.getAttributeValue("value");
            
            valueSpecs.put(elementId,  elementValue);
            
            return true;
        }
        return false;
    }
    
    
    /**
     *  Follows all local node to value specification references and replaces the placeholders.
     */
    @Override
    void resolveValueSpecs(Model theModel) {
        // Before this step a process node's description and label hold value specification ids;
        // afterwards they hold the script and action text. An id with no entry yields null.
        for(Node curNode : theModel.getAllNodes()) {
            
            if(curNode instanceof ProcessNode) {
                ProcessNode pNode = (ProcessNode)curNode;
                pNode.setScript( valueSpecs.get(pNode.getDescription()) );
                pNode.setAction( valueSpecs.get(pNode.getLabel()) );
            }
            
        }
    }
    
    /**
     * Replaces the value specification links of all list node entries.
     */
    @Override
    void resolveGuards(Model theModel) {
        
        for(Node curNode : theModel.getAllNodes()) {
            
            if(curNode instanceof ListNode) {
                ListNode pNode = (ListNode)curNode;
                
                // Dependencies of the list node to the value specs are in the list entries
                for (ListNode.ListEntry curNodeEntry : pNode.getEntries()) {
                    // The entry value holds an id until here; an unknown id leaves it null.
                    String linkedValueSpecId = curNodeEntry.getValue();
                    curNodeEntry.setValue(valueSpecs.get(linkedValueSpecId));                                 
                }
            }
        }
    }
    
    /**  
     * Implementation of ListNode handling.
     * The text values of each clause are taken from the
     * value specification references in the clause section.
     */
    @Override
    void readConditionalNode(Element currentEntry, 
            Map<String, String> valueSpecs, diagram.activity.ListNode theCurrentListNode) {

        // Iterate all sub elements of this node for further analysis
        for (Element child : currentEntry.getChildren()) {
            String cElement = child.getName();
            
            // Clauses are appended with their links still as ids. The loop at the end swaps each
            // entry's name for the text found under that id.
            if(cElement.compareToIgnoreCase("clause") == 0) {

                String curId = child.getAttributeValue("id", xmiNamespace);
                // Add link id to the clause 
                
                theCurrentListNode.appendEntry(
                        child.getAttributeValue("body"), 
                        child.getAttributeValue("test"),
                        curId, "");     
            } else if (cElement.compareToIgnoreCase("node") == 0) {
                // Read value specification links
                
                String anId = child.getAttributeValue("id", xmiNamespace);
                // valueSpecs here is the parameter, not the field of the same name, so these texts
                // go into the caller's map.
                Element valueSpecification = child.getChild("body");
                if(valueSpecification != null) {  
                    String theText = valueSpecification.getText();
                    if(theText != null) {
                        valueSpecs.put(anId, theText);
                    }
                } else if(valueSpecification == null) {
                    // A node without a body maps to an empty string, so a clause linked to it gets
                    // "" instead of null.
                    valueSpecs.put(anId, "");
                }
               
            } else {
                // Unknown children are reported and skipped.
                System.err.println("Unknown element in ConditionalNode: " + cElement);
            }
        }
        
        // Replace opaque expression (id) links with the according 
        // value specification (body) elements
        for (ListNode.ListEntry curNodeEntry : theCurrentListNode.getEntries()) {
            // Runs after all children are read, so the order of clause and node elements doesn't
            // matter. An id with no entry yields null.
            String linkedValueSpecId = curNodeEntry.getName();
            curNodeEntry.setName(valueSpecs.get(linkedValueSpecId));                                 
        }
    }  
} // end of ValueSpecParser
