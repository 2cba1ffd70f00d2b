package statediagram.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.jdom2.Element;

import codegen.CodegenException;
import statediagram.model.ParsedState;
import statediagram.model.Transition;
import text.TextUtils;

/**
 * Parser for state machines given in XMI format.
 */
public class UmlXmiParser extends XmiStateMachineParser {	
	// Denotes the encoding for the URL decoding.
	private static String ENCODING = "UTF-8";
	
	/**
	 * Appends to the header with no separator. The first call sets the header, because the field
	 * starts as null.
	 */
	@Override
	public void appendToGeneratorFlagsHeader(String code) {
	    if (generatorFlags.header == null)
	    {
	    	generatorFlags.header = code;
	    }
	    else
	    {
	      generatorFlags.header = (generatorFlags.header + code);
	    }
	}
	
	/**
	 * Put everything together that uses the xmi namespace.
	 * 
	 * @param rootNode the node to start with
	 */
	@Override
	void prepareModel(Element rootNode) {
		// JDOM returns null for a prefix that is not declared on this element or its ancestors, so
		// lookups that use these namespaces then fall back to no namespace.
		umlNamespace = rootNode.getNamespace("uml");
		xmiNamespace = rootNode.getNamespace("xmi");		
	}

	@Override
	void parseEntry(Element entryElement, ParsedState state, String stateId) {
		try { // decode the url format back to original language
			// URLDecoder turns "+" into a space and "%xx" into bytes. A malformed "%" sequence
			// throws IllegalArgumentException, which is not caught here. UTF-8 is supported on
			// every Java platform, so the catch branch runs only if that charset is missing.
			state.setEntryAction(URLDecoder.decode(entryElement.getAttributeValue("name"), ENCODING));
		} catch (UnsupportedEncodingException e) {
			// failed to decode, use anyway
			state.setEntryAction(entryElement.getAttributeValue("name"));
		}				
	}

	@Override
	List<CommentInfo> selectComments(List<CommentInfo> comments) {
		// Returns every comment gathered by collectTargetElements and ignores the argument.
		return this.comments;
	}

	@Override
	void parseExit(Element exitElement, ParsedState state, String stateId) {
		try { // decode the url format back to original language
			state.setExitAction(URLDecoder.decode(exitElement.getAttributeValue("name"), ENCODING));
		} catch (UnsupportedEncodingException e) {
			// failed to decode, use anyway
			state.setExitAction(exitElement.getAttributeValue("name"));
		}				
	}

	@Override
	void parseDoActivity(Element doElement, ParsedState state, String stateId) {
		try { // decode the url format back to original language
			state.setDoAction(URLDecoder.decode(doElement.getAttributeValue("name"), ENCODING));
		} catch (UnsupportedEncodingException e) {
			// failed to decode, use anyway
			state.setDoAction(doElement.getAttributeValue("name"));
		}		
	}

	/**
	 * The "Model" child of the root node is the start of the path.
	 * 
	 * @param node the node to start with
	 * @param cursor 
	 */
	@Override
	void resolvePathStart(Element node, PathCursor cursor) {
		// This is null when the root has no Model child in the uml namespace.
		cursor.element = node.getChild("Model", umlNamespace);	
	}
	
	/**
	 * Applies the details of the transition node (trigger, guard and effect).
	 */	
	@Override
	protected void applyTransitionDetails(Element node, Transition transition) throws CodegenException{
	    for (Element e : node.getChildren()) {
		    String elementName = e.getName();
			if (elementName.compareTo("trigger") == 0) {
				String triggerString = e.getAttributeValue("name");
				// if trigger is "!"+name, then it is an externally defined transition.
				// if trigger is "#"+name, then it is a conditional transition.
				if(triggerString.charAt(0) == '#') {
					transition.setConditional();
					transition.setEvent(triggerString.substring(1));
				} else if(triggerString.charAt(0) == '!') {
					transition.setEvent(TextUtils.normalizeNewlines(triggerString.substring(1)));
					transition.setExternallyDefined();
				} else {
					transition.setEvent(triggerString);
				}
			} else if (elementName.compareTo("guard") == 0) {
				// decode uml anyway
				String guardSpecification = e.getAttributeValue("specification");
				// A guard without a specification attribute leaves the transition's guard
				// unchanged.
				if(guardSpecification != null) {	
					try { // decode the url format back to original language
						transition.setGuard(URLDecoder.decode(guardSpecification, ENCODING));
					} catch (UnsupportedEncodingException ex) {
						// failed to decode, use anyway
						transition.setGuard(guardSpecification);
					}
				}				
			} else if (elementName.compareTo("effect") == 0) {
				try { // decode the url format back to original language
					transition.setAction(URLDecoder.decode(e.getAttributeValue("name"), ENCODING));
				} catch (UnsupportedEncodingException ex) {
					// failed to decode, use anyway
					transition.setAction(e.getAttributeValue("name"));
				}
				
			}
		}		
	}

	/**
	 * collect the important elements in the provided <code>rootpackage</code>
	 */
	@Override
	protected void collectTargetElements(List<Element> children, List<Element> signals, Element rootpackage, String className) throws CodegenException {
		for(Element child: rootpackage.getChildren()) {
			String xmiType = child.getAttributeValue("type", xmiNamespace);
			// Children without an xmi:type attribute are skipped silently.
			if (xmiType == null) {
				continue;
			} else if (xmiType.compareTo("uml:Class") == 0) {					
				// If several classes share the requested name, the last one wins, both as context
				// element and as owner id.
				if(child.getAttributeValue("name").compareTo(className) == 0) {
					contextElement = child;
					ownerClassId = child.getAttributeValue("id", xmiNamespace);
				}					
			} else if (xmiType.compareTo("uml:Comment") == 0) {
				// this is a comment, probably attached by an annotate node
				CommentInfo commentInfo = new CommentInfo();
				commentInfo.body = child.getAttributeValue("body");
				commentInfo.commentId = child.getAttributeValue("id", xmiNamespace);
				Element subAnnotatedElement = child.getChild("annotatedElement");
				if(subAnnotatedElement!= null) {
					commentInfo.annotatedElementId = subAnnotatedElement.getAttributeValue("idref", xmiNamespace);
				}
				comments.add(commentInfo);
			} else if (xmiType.compareTo("uml:SignalEvent") == 0) {
				// this is a signal
				signals.add(child);
			} else if(xmiType.compareTo("uml:Package") == 0) {
				// nothing to do here
			} else {
				System.out.println("Unknown type ("+ xmiType +")" + " in package containing the class");
			}
		}
		// Thrown only after the whole package has been scanned, so comments and signals are
		// already collected at this point.
		if(contextElement == null) {
			throw new CodegenException("Could not find class " + className + " in the input file");
		}			
		for(Element ownedElement: contextElement.getChildren("ownedMember")) {			
			String xmiType = ownedElement.getAttributeValue("type", xmiNamespace);
			// A substring match, so any type that contains "uml:StateMachine" is taken. Every
			// ownedMember must carry an xmi:type attribute.
			if(xmiType.contains("uml:StateMachine")) {
				children.add(ownedElement);
			}
		}
		// checking for possible comments of the class
		Element ownedComment = contextElement.getChild("ownedComment");
		if(ownedComment!= null) {
			String xmiType = ownedComment.getAttributeValue("type", xmiNamespace);
			if(xmiType.contains("uml:Comment"))  {
				CommentInfo commentInfo = new CommentInfo();
				commentInfo.body = ownedComment.getAttributeValue("body");
				commentInfo.commentId = ownedComment.getAttributeValue("id", xmiNamespace);
				commentInfo.annotatedElementId = contextElement.getAttributeValue("id", xmiNamespace);
				comments.add(commentInfo);					
			}					
		}
	}		
}
