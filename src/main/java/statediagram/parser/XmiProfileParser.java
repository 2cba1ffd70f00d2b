/*
 * Handles XMI in which per-state actions and class-level extra text are kept in a profile
 * extension block instead of in the UML state elements. collectTargetElements scans the package's
 * children for the named class, comments and signal events. It then gathers the class's state
 * machines and adds the class's "__M_extradata" profile value as a comment on the class. The
 * entry, exit and do hooks do nothing here. Instead, onStateParsed parses the state's
 * "__M_actions" profile value as compartment text, after turning section signs back into newlines.
 */
package statediagram.parser;

import java.util.List;

import org.jdom2.Element;

import codegen.CodegenException;
import statediagram.model.Choice;
import statediagram.model.ParsedState;
import statediagram.model.Transition;
import text.TextUtils;

public class XmiProfileParser extends XmiStateMachineParser {

	@Override
	void prepareModel(Element model) {
		umlNamespace = model.getNamespace("uml");
		xmiNamespace = model.getNamespace("xmi");
	}

	@Override
	protected void onStateParsed(Element stateData, ParsedState state) {
		parseActionsCompartment(stateData, state);
	}

	@Override
	void parseEntry(Element innerActivity, ParsedState state,
			String stateId) {
		// not handled here
	}

	/**
	 * The argument is ignored, and the comments gathered in collectTargetElements are returned.
	 */
	@Override
	List<CommentInfo> selectComments(List<CommentInfo> comments
			) {
		return this.comments;
	}

	@Override
	void parseExit(Element innerActivity, ParsedState state,
			String stateId) {
		// not handled here
	}

	@Override
	void parseDoActivity(Element innerActivity, ParsedState state,
			String stateId) {
		// not handled here
	}

	/**
	 * The path walk starts at the given package element itself.
	 */
	@Override
	void resolvePathStart(Element packag, PathCursor cursor) {
		cursor.element = packag;
	}
	
	@Override
	protected void readChoiceEdges(Element childChoice, Choice choice
			) throws CodegenException {
		// Every child of a choice must be a transition, parsed with a null first argument. Any
		// other child aborts the parse.
		for (Element child : childChoice.getChildren()) {
			String childName = child.getName();
			if (childName.compareTo("transition") == 0) {
				parseTransition(null, child);
			} else {
				throw new CodegenException("Unknown element in choice: " + childName);
			}
		}		
	}

	@Override
	protected void applyTransitionDetails(Element transitionElement,
			Transition transition) throws CodegenException {
		// The trigger's name is used directly as the event, with no lookup of a signal event.
		List<Element> childElements = transitionElement.getChildren();
		for (Element childElement : childElements) {
			String nodeName = childElement.getName();
			if (nodeName.compareTo("trigger") == 0) {
				transition.setEvent(childElement.getAttributeValue("name"));
			} else if (nodeName.compareTo("guard") == 0) {
				Element specification = childElement.getChild("specification");
				if (specification != null) {
					transition.setGuard(specification.getAttributeValue("body"));
				}
			} else if (nodeName.compareTo("effect") == 0) {
				transition.setAction(childElement.getAttributeValue(
						"body"));
			}
		}
	}
	
	@Override
	protected void collectTargetElements(List<Element> stateMachines, 
			List<Element> triggers, Element model, String className) 
			throws CodegenException {
		List<Element> elements = model.getChildren();
		for (Element element : elements) {
			// Children without an xmi:type are skipped, and unknown types are only logged.
			String type = element.getAttributeValue("type", xmiNamespace);
			
			if (type == null) {
				continue; // silently ignore elements without type
			}
			
			if (type.compareTo("uml:Class") == 0) {
				// The class name must match exactly. If several classes share the name, the last
				// one seen is kept.
				if (element.getAttributeValue("name"
						).compareTo(className) == 0) {
					contextElement = element;
					ownerClassId  = element.getAttributeValue(
							"id", xmiNamespace);
				}
			} else if (type.compareTo("uml:Comment") == 0) {
				CommentInfo info = new CommentInfo();
				info.body = element.getAttributeValue("body");
				info.commentId = element.getAttributeValue(
						"id", xmiNamespace);
				Element child = element.getChild("annotatedElement");
				if (child != null) {
					info.annotatedElementId = child.getAttributeValue(
							"idref", xmiNamespace);
				}
				comments.add(info);
			} else if (type.compareTo("uml:SignalEvent") == 0) {
				triggers.add(element);
			} else if (type.compareTo("uml:Package") == 0) {
				// Do nothing.
			} else {
				System.out.println("Unknown type (" + type + 
						") in package containing the class");
			}
		}

		// Without the named class there are no state machines or profile data to read.
		if (contextElement == null) {
			throw new CodegenException(
					"Could not find class " + className + " in the input file");
		}
		
		// contains() accepts any type string that includes "uml:StateMachine".
		for (Element element : contextElement.getChildren("ownedElement")) {
			if (element.getAttributeValue("type", xmiNamespace
					).contains("uml:StateMachine")) {
				stateMachines.add(element);
			}
		}
		
		Element extradata = findProfileData(contextElement);
		if (extradata == null) {
			return; // No extra data found in profileData
		}
		// Only the "__M_extradata" tag is used. The decoded value becomes a comment annotating the
		// class.
		if (!extradata.getAttributeValue("tag").equals("__M_extradata")) {
			return; // Not the data we are interested in
		}
		String value = extradata.getAttributeValue("value");
		if (value == null) {
			return;
		}
		value = decodeNewlines(value);
		CommentInfo info = new CommentInfo();
		info.body = value;
		info.annotatedElementId = contextElement.getAttributeValue("id", xmiNamespace);
		comments.add(info);
	}

	private void parseActionsCompartment(Element stateData, ParsedState s) {
		// Initial and final states are skipped; a history pseudostate is only a flag on its owner.
		if (s.isInitial() || s.isFinal()
			) { // these definitions can not have actions
			return;
		}
		Element data = findProfileData(stateData);
		if (data == null) {
			return; // No extra data found in profileData
		}
		if (!data.getAttributeValue("tag").equals("__M_actions")) {
			return; // Not the actions data we are looking for
		}
		String actions = data.getAttributeValue("value");
		if (actions == null) {
			return; 
		}

		// A failure while parsing one state's actions is printed and skipped, so the other states
		// still parse.
		try {
			parseCompartmentText(s, 
					TextUtils.normalizeNewlines(decodeNewlines(actions)), false);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// the exporter stores newlines as section signs
	private String decodeNewlines(String value) {
		// Builds a copy in which each section sign becomes a newline. Example: "a§b" gives "a"
		// newline "b".
		String s = "";
		for (int i = 0; i < value.length(); ++i) {
			char c = value.charAt(i);
			if (c == '\u00A7') {
				c = '\n';
			}
			s += c; 
		}
		return s;
	}

	/**
	 * Looks under the root's xmi:Extension/profileContainer for a metaElement whose idref equals
	 * the owner's xmi:id, and returns that element's data child. It returns null when the id or
	 * any container is missing. The loop keeps scanning after a match, so a later matching
	 * metaElement overrides an earlier one. A matching metaElement without data returns null at
	 * once.
	 */
	private Element findProfileData(Element owner) {
		Element extradata = null;
		String id = owner.getAttributeValue("id", xmiNamespace);
		if (id == null) {
			return null; // whatever it was, it does not have the id attribute
		}

		Element extension = rootElement.getChild("Extension", xmiNamespace);
		if (extension == null) {
			return null;
		}

		Element profileContainer = extension.getChild("profileContainer");
		if (profileContainer == null) {
			return null;
		}
		List<Element> metaElements = profileContainer.getChildren("metaElement");
		if (metaElements == null) {
			return null;
		}

		for (Element metaElement : metaElements) {
			if  (!metaElement.getAttributeValue("idref", xmiNamespace
					).equals(id)) {
				continue;
			}
			extradata = metaElement.getChild("data");
			if (extradata == null) {
				return null;
			}
		}
		return extradata;
	}

}
