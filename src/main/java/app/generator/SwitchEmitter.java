package app.generator;

import diagram.activity.ActionNode;
import diagram.activity.Activity;
import diagram.activity.DecisionNode;
import diagram.activity.Edge;
import diagram.activity.FinalNode;
import diagram.activity.InitialNode;
import diagram.activity.ListNode;
import diagram.activity.MergeNode;
import diagram.activity.Model;
import diagram.activity.Node;
import diagram.activity.ProcessNode;

import codegen.CodegenConfig;
import codegen.CodegenException;

import statediagram.generator.ActionFactory;
import statediagram.generator.CodeStyle;

import text.CodeWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *   SwitchEmitter can be extended to add language specific code support
 *   to generate switch-based state machine implementations. 
 */

public class SwitchEmitter {
        
    /**
     * Creates the CodeStyle whose comment markers are used for comments written inside the state
     * machine.
     */
    ActionFactory languageFactory = new ActionFactory();
    
    /**
     * Decision and merge nodes that writeJump is writing inline at the moment.
     */
    private List<Node> inlinedNodes = new ArrayList<>();
    
    /**
     * Overrideable copyright message that is created during code generation
     */
    public void writeCopyright(CodeWriter out, SyntaxBase stx) {    
        if(CodegenConfig.getInstance().isGenerateHeaders()) {
            out.writeRaw(stx.commentOpen() + 
                         " (c) Sam Sample, 2014 - All rights reserved. Reproduction, modification,\n");
            out.writeRaw(stx.space() + "  use or disclosure to third parties without express\n");
            out.writeRaw(stx.space() + "  authority is forbidden. Generator running in demo mode!\n");
            out.writeRaw(stx.space() + "  Please purchase a license if you want to use this software in projects.\n");
            out.writeRaw(stx.commentClose() + "\n\n");
        } else {
            out.writeRaw(CodegenConfig.getInstance().getProperties().getProperty("Copyright"));    
        }
        
        out.writeLine(stx.commentOpen() + " Command line options: " +
                CodegenConfig.getInstance().getHeaderPrefix() + " " +
                stx.commentClose());
    }
    
    /**
     *  Output all states as switch case entries.
     */
    protected void writeStateMachine(CodeWriter out, 
                                     Model curModel,
                                     Activity curActivity,
                                     String projectFileName) throws CodegenException
    {   
        // Level 1 is the body of the activity function. The while loop sits there, the switch at
        // level 2 and the case labels at level 3.
        int indentLevel = 1;
        CodeStyle style = languageFactory.createCodeStyle(projectFileName);
        
        // Switch statement start
        out.writeLineIndented("while(id != __END__) { ", indentLevel);
        indentLevel++;
        out.writeLineIndented("switch(id) {", indentLevel);
        
        indentLevel++;
        
        // Each case sets id to the next label, and a final node sets it to __END__, which ends the
        // generated while loop.
        for (Node curNode : curActivity.getNodes()) { 
            
            // These nodes get no case of their own. writeNode resolves decision and merge targets
            // inline, and the start node is assigned before the loop.
            if (curNode instanceof DecisionNode || curNode instanceof InitialNode || curNode instanceof MergeNode) {
                // No code is generated from decision, initial or merge nodes
                continue; 
            } 
                
            // Write all other nodes as case statements
            String switchCaseLabel = curModel.getLabel(curNode.getNodeId());
            
            // Only nodes carrying comment text get the merge note.
            if(curNode.getComment().length() != 0) {
                out.writeLineIndented("/* Merged from nodes: " + curNode.getComment() + " */", indentLevel);
            }
            out.writeLineIndented("case " + switchCaseLabel + ":", indentLevel);    
            indentLevel++;
            
            boolean hasNoTransitionCode = writeNode(curNode, curModel, 
                    indentLevel,
                    out, style);
            // When no target exists, the error comment ends the case and no break or blank line
            // follows.
            if(hasNoTransitionCode) {
                indentLevel--;
                continue;
            }
            
            // Output the break clause
            out.writeLineIndented("break;", indentLevel);
            indentLevel--;
            // Use plain line endings in new lines.
            out.writeLine("");
        }

        // Call all activities from the state machine
        for (Activity a : curActivity.getSubActivities()) {
            // Write activities as case statements.
            String switchCaseLabel = curModel.getLabel(a.getActivityId()); 
            // Sub-activities become cases too. Their labels come from the activity id, matching
            // the enum entries written for each activity.
            out.writeLineIndented("case " + switchCaseLabel + ":", indentLevel);      
            
            indentLevel++;
            
            // Call the subactivity function
            out.writeLineIndented(a.getName() + "(" + CodegenConfig.getInstance().getActivitySubfunctionCallingParameter() + ");", indentLevel);            
            
            // After the call, the sub-activity's own outgoing edge decides the next id.
            writeNode(a, curModel,
                    indentLevel, 
                    out, style);
            
            // Output the break clause
            out.writeLineIndented("break;", indentLevel);
            indentLevel--;
            // Use plain line endings in new lines.
            out.writeLine("");
        }
        
        // Switch statement end
        out.writeLineIndented("default:", indentLevel);
        // The default branch leaves id unchanged.
        out.writeLineIndented("break;", indentLevel + 1);
        out.writeLine("");
        // Closes the switch at level 2, then the while at level 1.
        indentLevel--;
        out.writeLineIndented("}", indentLevel);
        
        indentLevel--;
        out.writeLineIndented("}", indentLevel);
    } // end of writeStateMachine() 
    
    /**
     * @return true if the node has no outgoing edge
     */
    boolean writeNode(Node node, Model curModel, 
            int indentLevel,
            CodeWriter out, CodeStyle style) throws CodegenException 
    {
        // A final node only sets id to __END__ and needs no target. Returning false lets the
        // caller write the break.
        if(node instanceof FinalNode) {
            out.writeLineIndented("id= __END__;", indentLevel);
            return false;
        }
        // Loop and list code is written before the transition, so it runs before id changes.
        if(node instanceof ProcessNode) {
            writeLoop((ProcessNode)node, out, indentLevel, style);
        } else if(node instanceof ListNode) {
            writeConditional((ListNode)node, out, indentLevel, style);
        }
        
        if(node instanceof ActionNode) {
            // The body is trimmed and passed through indentText at the current level before it
            // is written.
            if(((ActionNode)node).hasBody()) {
                out.writeLineIndented(out.indentText(((ActionNode) node).getBody().trim(), 
                        indentLevel, true), indentLevel);
            } 
        }
        
        // With several outgoing edges every edge needs a guard, otherwise getOutgoingGuards throws
        // CodegenException.
        if(node.hasMultipleOutgoing()) {
            // create an if/else block for the guards
            // if the node has many outgoing edges
            // Outgoing edges have to be in priority ordering!
            writeEdges(node, curModel, out, indentLevel);
        }
        else
        { 
            // Single outgoing edge
            // The single target decides the next id. Decision and merge targets are followed here
            // because they have no case of their own.
            Node tNode = curModel.getTargetNode(curModel, node);
            // With no target, the error is reported on stderr and left as a comment in the output.
            // Returning true tells the caller to write no break.
            if(tNode == null) {               
                System.err.println("Error: No outgoing edges for node " + node);
                out.writeLineIndented(style.commentOpen() + 
                        " Error: No outgoing edges for " + node + style.commentClose(), indentLevel);
                return true;
            } else {
                // A decision target is expanded inline as an if/else chain at this indent.
                if(tNode instanceof DecisionNode) {
                    // Evaluate the outgoing edges from the decision node
                    writeJump(tNode, curModel, out, indentLevel);
                } else if(tNode instanceof MergeNode) {
                    // Go to the next state(outgoing edge from the merge node) 
                    tNode = curModel.getTargetNode(curModel, tNode);
                    out.writeLineIndented(style.commentOpen() + " Target is the outgoing edge of the merge node " 
                            + style.commentClose(), indentLevel);
                    // A merge node is skipped, so id jumps straight to the merge node's target;
                    // a decision or merge there is written inline too.
                    if(tNode instanceof DecisionNode || tNode instanceof MergeNode) {
                        writeJump(tNode, curModel, out, indentLevel);
                    } else {
                        out.writeLineIndented("id=" + curModel.getLabel(tNode.getNodeId()) + ";", indentLevel);                    
                    }
                } else {
                    out.writeLineIndented("id=" + curModel.getLabel(tNode.getNodeId()) + ";", indentLevel);
                } 
            }
        }
        return false;
    } // end of writeNode()
    
    /**
     * Writes the jump to target. Decision and merge nodes get no case of their own, so a merge is
     * followed to its target and a decision is written inline as an if/else chain.
     */
    protected void writeJump(Node target, Model curModel, CodeWriter out,
            int indentLevel) throws CodegenException {
        if(target instanceof DecisionNode || target instanceof MergeNode) {
            // A node met again here would be inlined without end
            if(inlinedNodes.contains(target)) {
                throw new CodegenException("Decision and merge nodes form a loop without an action at node " + target.getName());
            }
            inlinedNodes.add(target);
            if(target instanceof DecisionNode) {
                writeEdges(target, curModel, out, indentLevel);
            } else {
                writeJump(curModel.getTargetNode(curModel, target), curModel, out, indentLevel);
            }
            inlinedNodes.remove(target);
        } else {
            out.writeLineIndented("id = " + curModel.getLabel(target.getNodeId()) + ";", indentLevel);
        }
    }
    
    /**
     * Writes an if / else if / else chain that sets id for each guarded edge, in the order
     * returned by getOutgoingGuards. The last edge becomes the plain else and its guard text is
     * not written; a single edge is written as a plain jump. Example: guards x, y, else in model
     * order give if(x) ... else if(y) ... else.
     */
    protected void writeEdges(Node src, 
            Model curModel, CodeWriter out, 
            int indentLevel) throws CodegenException {

        // Highest priority first, lowest last 
        Iterator<Edge> edgeIterator = getOutgoingGuards(src, curModel).iterator();
        boolean firstElement = true;
        while(edgeIterator.hasNext()) {                    
            Edge curEdge = edgeIterator.next();
            Node target = curModel.findNodeById(curEdge.getTarget());
            if(firstElement && !edgeIterator.hasNext()) {
                // The only edge is also the last one
                writeJump(target, curModel, out, indentLevel);
            } else if(firstElement) {
                // First if statement
                firstElement = false;
                out.writeLineIndented("if(" + curEdge.getGuard() + "){", indentLevel);    
                writeJump(target, curModel, out, indentLevel+1);      
            } 
            else if(edgeIterator.hasNext()) {
                // Print guards and target from the 2nd element to the last element but not the last
                out.writeLineIndented("}else if(" + curEdge.getGuard() + "){", indentLevel);    
                writeJump(target, curModel, out, indentLevel+1);  
            } else {
                // Print else-statement for the last element
                out.writeLineIndented("}else{", indentLevel);   
                writeJump(target, curModel, out, indentLevel+1);
                out.writeLineIndented("}", indentLevel);  
            }
        }
        out.writeRaw("");
    }
    
    /**
     * Find all outgoing guards from a node and return them based on their priority.
     * 
     * 
     * @param src               source node
     * @param theModel          overall model containing the node and all outgoing transitions.
     * @return List<Edge>       All outgoing edges with guard conditions ordered based on their priority.
     * @throws CodegenException All edges must have guard conditions
     */
    private List<Edge> getOutgoingGuards(Node src, Model theModel)
        throws CodegenException 
    {
       List<Edge> outgoingGuards = new ArrayList<>();
       int regularGuards = 0;
        
       // Regular guards keep their model order, which is their priority. "else" edges are
       // appended and stay last. A missing or empty guard stops generation.
       for(Edge curEdge : theModel.getOutgoingEdges(src)) {
           String curGuard = curEdge.getGuard();
           if(curGuard == null || curGuard.length() == 0) {
               throw new CodegenException("Node with multipe outgoing edges needs a guard!");
           }
           // Only the exact text "else" is treated this way; case and surrounding spaces matter.
           if(curGuard.equals("else")) {
               outgoingGuards.add(curEdge);    
           } else {
               // Transitions with regular guard conditions are 
               // inserted before the else edges.
               outgoingGuards.add(regularGuards++, curEdge); 
           }
       }
       return outgoingGuards;
    }
    
    /* Output a process node as a loop
     */
    protected void writeLoop(ProcessNode node, CodeWriter out, 
            int indentLevel, CodeStyle style) {
        
        // Setup code is written only when hasScript is true, and it comes from getAction. The loop
        // condition comes from getScript.
        if(node.hasScript()) { 
           out.writeLineIndented(
                    style.commentOpen() + " Loop setup code " + style.commentClose(), 
                        indentLevel);
            out.writeLineIndented(
                    out.indentText(node.getAction(), indentLevel, true), 
                        indentLevel);
        }
    
        // Leave a space between the setup code and the main loop
        out.newLine();
            
        // isActive selects a pre-test while loop. Otherwise a do/while runs the body once before
        // testing getScript.
        if(node.isActive()) {
            out.writeLineIndented("while(" + node.getScript() + "){", indentLevel);
        } else {
            out.writeLineIndented("do{", indentLevel);
        }
        
        // The body text comes from getCondition and is indented one level deeper than the loop.
        if(node.hasCondition()) {
            out.writeLineIndented(
                    style.commentOpen() + " Loop body code " + style.commentClose(), 
                        indentLevel + 1);
            out.writeLineIndented(
                    out.indentText(node.getCondition(), indentLevel + 1, true), 
                        indentLevel + 1);
        } 
        
        if(node.isActive()) {  
            out.writeLineIndented("}", indentLevel);
        } else {
            out.writeLineIndented("}while(" + node.getScript() + ");", indentLevel);
        } 
        
        // Leave a space after the loop
        out.newLine();
    }
    
    /**
     * Output a list node as an if/else-if chain.
     */
    protected void writeConditional(ListNode node, CodeWriter out,
            int indentLevel, CodeStyle style) {
        boolean firstElement = true;
        // An empty list writes nothing, not even the closing brace.
        if(node.getEntries().isEmpty())
            return;
        
        // The first entry always opens with if, even when its value is empty. Later entries with
        // an empty value become else, and the rest become else if. Each entry's name is the code
        // inside its branch.
        for(ListNode.ListEntry curEntry: node.getEntries()) {    
            if(firstElement) {
                firstElement = false;
                out.writeLineIndented("if(" +curEntry.getValue() + "){", indentLevel);
                out.writeLineIndented(
                        out.indentText((curEntry.getName()), 
                             indentLevel + 1, true),  indentLevel + 1);
            } else {    
                if(curEntry.getValue().length() == 0) {
                    out.writeLineIndented("}else{", indentLevel);
                    out.writeLineIndented(
                            out.indentText((curEntry.getName()), 
                                 indentLevel + 1, true),  
                                 indentLevel + 1);
                } else {
                    out.writeLineIndented("}else if(" + curEntry.getValue() + "){", indentLevel);
                    out.writeLineIndented(
                            out.indentText((curEntry.getName()), indentLevel + 1, true),  indentLevel + 1);
                }
            }
        }
        // Write closing bracket
        out.writeLineIndented("}", indentLevel);
    }
}
