package app.generator.format;

import app.generator.SwitchEmitter;
import app.generator.SyntaxBase;

import codegen.CodegenConfig;
import codegen.CodegenException;

import diagram.activity.Activity;
import diagram.activity.Model;
import diagram.activity.Node;

import text.CodeWriter;

import java.io.FileWriter;
import java.util.Iterator;

public class CFileWriter extends SwitchEmitter {
    
    public void writeHeader(String projectFileName,
                   FileWriter header, String fileName,
                   Model theModel)
    {  
        SyntaxBase stx;      
        stx = new CSyntax();
        
        CodeWriter out = new CodeWriter();
        out.setWriter(header);
        CodeWriter.setLineEnding(projectFileName);
        
        /*
         * Write comment header and license headers
         */
        
        super.writeCopyright(out, stx);
        
        out.writeLine(stx.commentOpen() + 
                " This file is generated from " + fileName + 
                        " - do not edit manually " + stx.commentClose());
        
        out.writeLine(stx.commentOpen() + 
                " Generated on: " + 
                CodegenConfig.getInstance().getDateHeader()
                + CodegenConfig.getInstance().getVersionHeader() +
                " */" + "\n" + "\n");
        
        out.writeLine("");
        // Set include protection
        if(CodegenConfig.getInstance().isUseUnderlineForIncludeProtection()) {
            out.writeLine("#ifndef __" + projectFileName.toUpperCase() + "_H__");
            out.writeLine("#define __" + projectFileName.toUpperCase() + "_H__");
        } else {
            out.writeLine("#ifndef " + projectFileName.toUpperCase() + "_H");
            out.writeLine("#define " + projectFileName.toUpperCase() + "_H");
        }
        out.writeLine("");
        
        /*
         * Declare the main activity entrypoint
         */
        for(Activity cA : theModel.getActivities()) {
                       
            if(theModel.getMainActivity().equals(cA)) {
                out.writeLine(
                        CodegenConfig.getInstance().getActivityFunctionPrefixHeader()
                        + cA.getName() + "(" + 
                        CodegenConfig.getInstance().getActivityFunctionParameterDefinition() + ");");
            }
        }
        
        out.writeLine("");
        
        /* Close opened header definitions
         */
        out.writeLine("\n#endif");
    }
    
    /**
     * Write the C sourcefile of the generated C output
     */
    public void writeSource(String projectFileName,
            FileWriter cFile, String fileName,
            Model theModel) throws CodegenException
    {
                
        SyntaxBase stx;      
        stx = new CSyntax();
        
        CodeWriter out = new CodeWriter();
        out.setWriter(cFile);
        CodeWriter.setLineEnding(projectFileName);
        
        int indentLevel = 0;  
        
        /*
         * Write comment header and license headers
         */
        super.writeCopyright(out, stx);
        
        out.writeLine(stx.commentOpen() + 
                " This file is generated from " + fileName + 
                        " - do not edit manually " + stx.commentClose());
        
        out.writeLine(stx.commentOpen() + 
                " Generated on: " + 
                CodegenConfig.getInstance().getDateHeader()
                + CodegenConfig.getInstance().getVersionHeader() +
                " */" + "\n" + "\n");
        
        out.writeLine("");
                
        /*
         * Write the user defined header text of the model
         */
        if(theModel.getName() != null) {
            out.writeLine(stx.commentOpen() + " User defined header text " + stx.commentClose());
            out.writeLine(theModel.getName());
        } else {
            out.writeLine("/* Include default headers (no header definition in UML activity provided) */");
            out.writeLine("/* Define a header comment in your activity model to define own includes here. */");
            out.writeLine("");
            out.writeLine("#include <stdint.h>");
        }
        
        /*
         * Declare all function prototypes.
         */
        if(theModel.getActivities().size() > 1) {
            out.writeLine("");
            out.writeLine(stx.commentOpen() + " Submachine function definitions " + stx.commentClose());
            // Iterate all of them, except of the entry point
            for(Activity cA : theModel.getActivities()) {                           
                if(theModel.getMainActivity().equals(cA)) {
                    continue;
                }
                out.writeLine("static void " + cA.getName() + "(" + 
                                CodegenConfig.getInstance().getActivitySubfunctionParameterDefinition() + ");");
            }
            out.writeLine("");
        }
        
        // Declare the overall list of all branches
        out.writeLine(stx.commentOpen() + "Enumeration of all node names"
                + stx.commentClose());
        out.writeLine("typedef enum {");
        
        for (Node curNode : theModel.getAllNodes()) {
            out.writeIndented(theModel.getLabel(curNode.getNodeId()), indentLevel + 1);
            out.writeLine(",");
        }
        for (Iterator<Activity> ai = theModel.getActivities().iterator(); ai.hasNext();) {
            Activity cA = ai.next();
            String switchCaseLabel = theModel.getLabel(cA.getActivityId());
            out.writeIndented(switchCaseLabel, indentLevel + 1);
            // Create entry for the END Node  
            if(ai.hasNext()) {
                out.writeLine(",");
            } else {
                out.writeLine(",__END__,");
            }  
        }
        out.writeLine("} BRANCHES;");
        
        out.writeLine("");
        out.writeLine("");
        
        // Write all activities
               
        for(Activity cA : theModel.getActivities()) {
                       
            // Output declaration of the activity nodes
            if(theModel.getMainActivity().equals(cA)) {
                out.writeLine(
                        CodegenConfig.getInstance().getActivityFunctionPrefixCFile()
                        + cA.getName() + "(" + 
                        CodegenConfig.getInstance().getActivityFunctionParameterDefinition() + "){");
            } else {
                out.writeLine("void " + cA.getName() + "(" + 
                        CodegenConfig.getInstance().getActivitySubfunctionParameterDefinition() + "){");
            }  
            
            //Output local function variables      
            out.writeLine("");
            out.writeLineIndented("BRANCHES id;", 
                    indentLevel + 1);
            out.writeLine("");
        
            /*
             * Initialize state machine based on the initial node
             */
                        
            Node startNode = theModel.getTargetNode(theModel, cA.getInitialNode());     
            // A decision target is written inline and a merge target is followed
            writeJump(startNode, theModel, out, indentLevel+1);
            
            /*
             * Output state machine content based on
             * the activity nodes.
             */
            writeStateMachine(out, theModel, 
                    cA, projectFileName);
        
            // Closing bracket
            if(theModel.getMainActivity().equals(cA)) {
                out.writeLineIndented("return " + CodegenConfig.getInstance().getActivityFunctionReturnCode() + ";", indentLevel + 1);
            }
            
            out.writeLine("}");
            out.writeLine("");
            out.writeLine("");
        }
    }
}
