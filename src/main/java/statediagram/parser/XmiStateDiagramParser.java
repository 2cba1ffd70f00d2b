/*
 * Reads XMI in which states carry their entry, exit and do bodies in the UML elements, and the
 * class is located by walking configured path segments through ownedMember names. parse reads the
 * exporter version, sets namespaces and walks from uml:Model along the path. It then parses into
 * rootTree either the final node's children, for exporter "7.0.1", or the region of each owned
 * state machine behavior. Model-level state machines are parsed next without a tree, and signal
 * events are gathered as triggers. After that, triggers, choices, comments, tree links and the
 * region trees are processed in a fixed order. collectTargetElements and readChoiceEdges do
 * nothing here.
 */
package statediagram.parser;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.ParsedState;
import statediagram.model.StateTree;
import statediagram.model.Transition;

public class XmiStateDiagramParser extends XmiStateMachineParser {

	@Override
	final void prepareModel(Element model) {
		umlNamespace = model.getNamespace("uml");
		xmiNamespace = model.getNamespace("xmi");
	}

	@Override
	final void parseEntry(Element innerActivity, ParsedState state,
			String stateId) {
		// Only the activity's body attribute is used; stateId is ignored here and in the two
		// hooks below.
		state.setEntryAction(innerActivity.getAttributeValue("body"));
	}

	@Override
	final List<CommentInfo> selectComments(List<CommentInfo> comments
			) {
		// All comments collected by the base parser are kept.
		return comments;
	}

	@Override
	final void parseExit(Element innerActivity, ParsedState state,
			String stateId) {
		state.setExitAction(innerActivity.getAttributeValue("body"));
	}

	@Override
	final void parseDoActivity(Element innerActivity, ParsedState state,
			String stateId) {
		state.setDoAction(innerActivity.getAttributeValue("body"));
	}

	/**
	 * The path walk always starts from the uml:Model node.
	 */
	@Override
	final void resolvePathStart(Element root, PathCursor cursor) {
		// no shortcuts
	}

	@Override
	protected final void applyTransitionDetails(Element transitionElement,
			Transition transition) {
		List<Element> childElements = transitionElement.getChildren();
		for (Element childElement : childElements) {
			String nodeName = childElement.getName();
			if (nodeName.compareTo("trigger") == 0) {
				// The trigger's xmi:idref is stored rather than a name.
				transition.setTrigger(childElement.getAttributeValue(
						"idref",  xmiNamespace));
			} else if (nodeName.compareTo("guard") == 0) {
				Element specification = childElement.getChild("specification");
				if (specification != null) {
					transition.setGuard(specification.getAttributeValue("body"));
				}
			} else if (nodeName.compareTo("effect") == 0) {
				transition.setAction(childElement.getAttributeValue(
						"body"));
			} else if (nodeName.compareTo("Extension") == 0) {
			}
		}
	}

	@Override
	protected final void readChoiceEdges(Element childChoice, Choice choice
			) throws CodegenException {
		// do nothing
	}

	@Override
	protected final void collectTargetElements(List<Element> stateMachines, 
			List<Element> triggers, Element model, String className) throws CodegenException {
		// do nothing
	}

	@Override
	public final void parse(Element model) throws CodegenException {
		Element topNode = null;
		Element subNode = null;

		final List<Element> triggers = new ArrayList<Element>();

		// Checked first, because every later step reads from the model element.
		if (model == null) {
			throw new CodegenException( "Error finding Model node in XMI file.");
		}

		final String parserVersion = readExporterInfo(model);

		// Sets the namespaces that the lookups below rely on.
		prepareModel(model);

		readPathSegments();
		
		rootTree = new StateTree();
		topNode = model.getChild("Model", umlNamespace);
		if (topNode == null) {
			throw new CodegenException( "Error finding Model node in XMI file.");
		}
		final Element modelNode = topNode;

		subNode = topNode;

		// Each segment is looked up by name among the current node's ownedMember children.
		// Example: segments "Pkg" and "Cls" lead to Model/Pkg/Cls. When a segment resolves to a
		// uml:Class, ownerClassId is set. The ownedComments added then are those of the class's
		// parent, because topNode is only advanced afterwards.
		for (int i = 0; i < pathSegments.length; i++) {
			if (CodegenConfig.getInstance().isEventsBitCodedFlag()) {
				System.out.println(pathSegments[i]);
			}
			subNode = findOwnedMember(subNode, pathSegments[i]);

			if (subNode.getAttributeValue("type", xmiNamespace
					).compareTo("uml:Class") == 0) {

				ownerClassId  = subNode.getAttributeValue(
						"id", xmiNamespace);

				for (Element ownedComment : topNode.getChildren("ownedComment")) {
					addComment(ownedComment);
				}
			}
			topNode = subNode;
		}

		// Only the exact version string "7.0.1" makes the final node's children be parsed directly
		// as a region.
		if (parserVersion.equals("7.0.1")) {
			parseRegionChildren(topNode, rootTree.getRootState(),
					false, rootTree);
		} else {
			for (Element behavior : topNode.getChildren("ownedBehavior")) {
				if (behavior.getAttributeValue(
						"type", xmiNamespace).contains("uml:StateMachine")) {
					Element region = behavior.getChild("region");
					if (region == null) {
	                    throw new CodegenException("Region missing in uml:statemachine. " +
	                                                    "Send a minimal example to track down that problem");
					}
					parseRegionChildren(region, rootTree.getRootState(), false, rootTree);
				}
			}
		}

		// uml:StateMachine members directly under uml:Model are parsed with a null state and tree.
		// A missing region there is reported as missing transitions.
		for (Element ownedMember : modelNode.getChildren("ownedMember")) {
			String memberType = ownedMember.getAttributeValue("type", xmiNamespace);
			if (memberType != null) {
				if (memberType.equals("uml:StateMachine")) {
					Element region = ownedMember.getChild("region");
					if (region == null) {
						throw new CodegenException(
								"No transitions found in StateMachine.region");
					}
					parseRegionChildren(region, null, false, null);
				} else if (memberType.equals("uml:SignalEvent")) {
					triggers.add(ownedMember);
				} // else ignore
			}
		}

		// Triggers and choices are linked before comments and relinking. Region trees are handled
		// last, once relinkTree has run.
		parseTriggers(triggers);
		linkChoices(rootTree);
		processComments();
		relinkTree(rootTree);	
		for (Region region : rootTree.collectRegions(rootTree.getRootState())) {
			onRegionTree(region.getStateTree());
			linkChoices(region.getStateTree());
			linkJunctions(region.getStateTree());
		}
		
		if (CodegenConfig.getInstance().isEventsBitCodedFlag()) {
			rootTree.print();
			System.out.println();
			for (Transition transition : transitions) {
				transition.print();
				System.out.println("------------------");
			}
		}
	}


	/**
	 * Returns the first ownedMember whose name equals the segment exactly. A null node or segment,
	 * or no match, raises CodegenException.
	 */
	private Element findOwnedMember(Element subNode, String pathSegment
			) throws CodegenException {
		if (subNode == null) {
			throw new CodegenException(
					"Can't find the statediagram.model element.");
		}
		if (pathSegment == null) {
			throw new CodegenException(
					"Can't find the statediagram.model element.");
		}

		// Iterate through all children, find matching element
		for (Element ownedMember : subNode.getChildren("ownedMember")) {
			String elementName = ownedMember.getAttributeValue("name");
			if (elementName != null && 
				elementName.compareTo(pathSegment) == 0) {
				return ownedMember;
			}
		}
		throw new CodegenException(
				"Can't find the statediagram.model element " + pathSegment);
	}

}
