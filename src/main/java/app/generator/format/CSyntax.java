/*
 * Produces C source fragments as strings: switch head, case label, case end with break, the
 * default branch and block comment delimiters. Nothing is written to a stream; the CodeWriter
 * field only builds indentation. defaultCase also closes the brace that switchStart opens, and
 * takes its body from the configured unknown-state handler.
 */
package app.generator.format;

import app.generator.SyntaxBase;

import codegen.CodegenConfig;

import text.CodeWriter;

/**  
 *   C language syntax definitions.
 */

public class CSyntax implements  SyntaxBase  {
    
    /**
     * Used only through indentString and indentText; no writer is ever set on it here.
     */
    CodeWriter out = new CodeWriter();

    @Override
    public String switchStart(String switchVariable) {
        return "switch (" + switchVariable + ") {";
    }
    
    @Override
    public String defaultCase(String switchVariable) {
        String content = "";
        content += out.indentString(1) + "default:" + "\n"; 
        
        String defaultOutput = CodegenConfig.getInstance().getUnknownStateHandlerCode();
        // With no configured handler, the default branch holds only a comment.
        if(defaultOutput != null) {
            // Output configured default content
            content += out.indentText(defaultOutput, 2, false) + "\n";
        } else {
            // Write default (empty) comment-only content
            content += out.indentString(2) + commentOpen() + 
            " Intentionally left blank" + commentClose() + "\n";
        }
        
        content += out.indentString(1) + "break;" + "\n"; 
        content += "} " + commentOpen() + " end switch " + switchVariable + commentClose();
        return content;
    }
    
    @Override
    public String caseStart(String curName) {
        return "case " + curName + ":";
    }
    
    @Override
    public String caseEnd(String curName) {
        return "break; " + commentOpen() + " end of case " + curName + " " + commentClose();
    }
    
    // C specific comment syntax
    @Override
    public String commentOpen() {
        return "/*";
    }
    @Override
    public String commentClose() {
        return " */";
    }
    @Override
    public String space() {
        return " ";
    }
}
