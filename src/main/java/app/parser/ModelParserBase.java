package app.parser;

import diagram.activity.Model;

import codegen.CodegenException;

import text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Provides generic support for parsing activity models.
 */

public abstract class ModelParserBase {
    
    /**
     * getDiagrams returns this list itself, so callers see later additions and can change it.
     */
    private List<Model> diagrams = new ArrayList<Model>();
    
    protected int nodeCount=0;
    protected int edgeCount=0;
    protected int guardCount=0;
    protected int commentCount=0;
    protected int mergeCount=0;
    
    protected List<CommentEntry> comments = new ArrayList<CommentEntry>();
     
    /**
     * Builds a JDOM tree and returns its root. Malformed XML raises JDOMException, and an
     * unreadable file raises IOException.
     */
    protected Element parseXmlFile(final String _xmlFileToOpen) throws JDOMException, IOException {
        // Open model file as XML doc
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities or DTDs of the model file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // Together these stop the model file from pulling in external entities or DTD files while
        // it is read.
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document import_XML;
        
        import_XML = builder.build(_xmlFileToOpen);
        return import_XML.getRootElement();
    }
  
    public List<Model> getDiagrams() {
        return diagrams;
    }
    
    public void addDiagram(Model newDiagram) {
        diagrams.add(newDiagram);
    }
    
    public abstract void parse(String _xmlFileToOpen) throws CodegenException;
    
    /**
     * Scan the comments for the model header definition
     * (prefix "activity_header:") and store it in the model.
     */
    protected void extractActivityHeader(Model theModel) {
        
        /*
         * For each comment element entry
         */
        for (CommentEntry curComment : comments) {
            
            String curText = curComment.body;
            
            // Comments without a body are reported and skipped.
            if(curText == null) {
                System.err.println("M2007 Info: Comment without (body) content found in the model file.");
                continue;
            } 
            
            /*
             * Find parser-relevant comments based on their prefix
             */
            String curComment_FirstLine = TextUtils.firstLine(curText);
            String curComment_Rest = curText.substring(curComment_FirstLine.length());
    
            /*
             * Provide user defined activity header
             */
            if(curComment_FirstLine.startsWith("activity_header:")) {
                // Only comments whose first line starts with "activity_header:" count. The header
                // is the text after that first line, and a later match overwrites an earlier one.
                String headerText = curComment_Rest;
                // Unescape model content with HTML Character References
                headerText = headerText.replace("&gt;", ">");
                headerText = headerText.replace("&lt;", "<");
                // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
                headerText = headerText.replace("&amp;", "&");
                // Normalize newlines in the model
                headerText = TextUtils.normalizeNewlines(headerText);
                
                // The header text is stored as the model name; the C writer prints it as the user
                // defined header.
                theModel.setName(headerText);
                continue;
            }     
        }
    }
    
    // Helper class to save comment attributes of the UML file
    protected class CommentEntry {
        String body;
        String id;
        String annotatedId;

        CommentEntry(CommentEntry e) {
            this.body = e.body;
            this.id = e.id;
            this.annotatedId = e.annotatedId;
        }

        CommentEntry() {

        }
    }    
} // end of ModelParserBase
