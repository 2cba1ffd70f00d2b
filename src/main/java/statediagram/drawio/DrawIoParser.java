/*
 * Turns one page of a diagram XML file into the inherited rootTree and transitions. parse picks
 * the page, then sorts each child of its root element into states, choices, start and final
 * states, transitions, edge labels, groups, free texts or comments by its style and edge
 * attributes. The later passes must run in order: geometric parent linking, then building
 * ParsedState and Choice objects with nesting and compartment text, then resolving transitions
 * against comments, text nodes and edge labels. Options are then read from page-level comments,
 * and last each choice's incoming and outgoing transition ids are recorded.
 */
package statediagram.drawio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Attribute;
import org.jdom2.Element;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Choice;
import statediagram.model.ParsedState;
import statediagram.model.StateTree;
import statediagram.model.Transition;
import statediagram.parser.AbstractStateDiagramParser;
import text.TextUtils;

public class DrawIoParser extends AbstractStateDiagramParser {

	/**
	 * Every vertex kept as a State; linkParents later sets each one's parent from geometry, not
	 * from the XML parent attribute.
	 */
	private StateList stateList = new StateList();
	private CommentStore comments = new CommentStore();
	private NodeTextStore nodeTexts = new NodeTextStore();
	/**
	 * Every State id, choices included, mapped to its ParsedState; choice ids map to null because
	 * no ParsedState is built for them.
	 */
	private Map<String, ParsedState> nodesById = new HashMap<>();
	
	private List<Element> transitionElements = new ArrayList<>();
	private List<Element> edgeLabels = new ArrayList<>();
	private List<Element> groups = new ArrayList<>();

	/**
	 * take transitions and add them to the corresponding choice nodes
	 * to unify handling of transition parsing
	 */
	private void attachTransitionsToVertices(StateTree root) {
		for (Choice n : root.getChoices()) {
			// Clearing first makes a second call rebuild the lists instead of appending duplicate
			// ids.
			n.clearIncomingTransitions();
			n.clearOutgoingTransitions();
			String choiceId = n.getId();
			for (Transition t : transitions) {
				String target = t.getTarget();
				String source = t.getSource();
				
				// Because of the else, an edge from the choice back to itself is recorded only as
				// incoming.
				if (target.compareTo(choiceId)==0) {
					n.addIncoming(t.getId());
				} else {
					if (source.compareTo(choiceId)==0) {
						n.addOutgoing(t.getId());
					}
				}
			}
		}
	}
	
	/**
	 * The checks run in this order because they match style substrings. Text is tested before
	 * everything. States (swimlane, or rounded on a non-edge) are tested before choices, so a
	 * rounded rhombus becomes a state. Group is tested before rhombus.
	 */
	@Override
	public void parse(Element root) throws CodegenException {
		rootTree = new StateTree();
		// root contains possible multiple diagrams. User selected the one he wants

		Element selectedDiagram = findDiagram(root);

		if (selectedDiagram!=null) {
			for (Element rootNode : selectedDiagram.getChildren()) {
				if (isNodeText(rootNode)) {
					nodeTexts.textNodes.put(rootNode.getAttributeValue("id"), rootNode);
					if (CodegenConfig.getInstance().isDeveloperFlag() ) {
						System.out.println("Found node text");
						System.out.println(rootNode.getAttributeValue("value").toString());
					}
				} else if (isState(rootNode)) {
					State s = new State(rootNode, false, false, false);
					stateList.states.add(s);
					if (s.label==null || s.label.isBlank()) {
						throw new CodegenException("state with id="+s.id + " has no name");
					}
					if (CodegenConfig.getInstance().isDeveloperFlag() ) {
						System.out.println("Found state");
						System.out.println(rootNode.getAttributeValue("value").toString());
					}
				} else if (isTransition(rootNode)) {
					transitionElements.add(rootNode);
					String id = rootNode.getAttributeValue("id");
					String target = rootNode.getAttributeValue("target");
					String source = rootNode.getAttributeValue("source");
					
					// An edge missing an end is only reported: no Transition is built, so it takes
					// no part in the later passes.
					if (target==null || target.isBlank() || source==null || source.isBlank()) {
						System.err.println("Transition with id="+id+" is not correctly connected");
					} else {
						Transition transition = new Transition(id);
						transition.setSource(source);
						transition.setTarget(target);
						transitions.add(transition);
					}
					
					if (CodegenConfig.getInstance().isDeveloperFlag() ) {
						System.out.println("Found transition");
						if (rootNode.getAttributeValue("target")!=null) {
							System.out.println("Target   " + target);							
						}
						if (rootNode.getAttributeValue("source")!=null) {
							System.out.println("Source:  " + source);
						}
					}
				} else if (isEdgeLabel(rootNode)) {
					edgeLabels.add(rootNode);
					if (CodegenConfig.getInstance().isDeveloperFlag() ) {
						System.out.println("Found edge label");
						System.out.println(rootNode.getAttributeValue("value").toString());
					}
				} else if (isGroup(rootNode)) {
					groups.add(rootNode);
					System.out.println("Found group");
					System.out.println(rootNode.getAttributeValue("parent").toString());
				} else if (isChoice(rootNode)) {
					State s = new State(rootNode, false, false, true);
					stateList.states.add(s);
					if (CodegenConfig.getInstance().isDeveloperFlag() ) {
						System.out.println("Found Choice");
						System.out.println(rootNode.getAttributeValue("parent").toString());
					}
				} else if (isStartState(rootNode)) {
					// State names a start state after its id, so this check fails only for a blank
					// id.
					State s = new State(rootNode, false, true, false);
					stateList.states.add(s);
					if (s.label==null || s.label.isBlank()) {
						throw new CodegenException("state with id="+s.id + " has no name");
					}
					if (CodegenConfig.getInstance().isDeveloperFlag() ) {
						System.out.println("Found state");
						System.out.println(rootNode.getAttributeValue("value").toString());
					}
					if (CodegenConfig.getInstance().isDeveloperFlag() ) {
						System.out.println("Found Init");
						System.out.println(rootNode.getAttributeValue("parent").toString());
					}
				} else if (isFinalState(rootNode)) {
					State s = new State(rootNode, true, false, false);
					stateList.states.add(s);
					if (CodegenConfig.getInstance().isDeveloperFlag() ) {
						System.out.println("Found Final");
						System.out.println(rootNode.getAttributeValue("parent").toString());
					}
				} else if (isComment(rootNode)) {
					comments.comments.put(rootNode.getAttributeValue("id"), rootNode);
					if (CodegenConfig.getInstance().isDeveloperFlag() ) {
						System.out.println("Found Comment");
						System.out.println(rootNode.getAttributeValue("value").toString());
					}
				} else {
					System.err.println(
							"unknown node type in xml file with id = " + rootNode.getAttribute("id") + " - will be ignored");
				}
				if (CodegenConfig.getInstance().isDeveloperFlag() ) {
					System.out.println("----");
				}
			}
		}

    // 2nd pass for linking parents
    stateList.linkParents();

    // buildStateNodes needs the parent links, and processTransitions needs nodesById from it. The
    // endpoints processTransitions rewrites and the comment edges it removes decide what
    // attachTransitionsToVertices sees.
    buildStateNodes();
    processTransitions();
    parseDiagramOptions(); 
    
    // at last attach outgoing and incoming lists
    attachTransitionsToVertices(rootTree);
	}

	/**
	 * Runs three loops. The first builds one node per State: a ParsedState, or a Choice added to
	 * rootTree. The second sets nesting from the parent links. The third adds compartment text
	 * from free text elements whose parent attribute is a state id.
	 */
	private void buildStateNodes() throws CodegenException {
		for (State ds: stateList.states) { // Build states from list of drawio states
      statediagram.model.ParsedState node = null;
      if (ds.isFinal) {
      	node = new statediagram.model.ParsedState(ds.label, ds.id, false);
      	node.setFinal();
      } else {
	      if (ds.isChoice) {
	    		statediagram.model.Choice c = new statediagram.model.Choice();
	    		c.setId(ds.id);
	    		rootTree.getChoices().add(c);    		
	      } else {
					node = new statediagram.model.ParsedState(ds.label, ds.id, ds.isInitial);
		      // The stored name is what getStateNameAndHistoryFlag returns for the label,
		      // replacing the name given to the constructor.
		      node.setName(getStateNameAndHistoryFlag(node, ds.label));
	
	      }
      }
      // Runs for choices too, storing null, so looking up a choice id never finds a state.
      nodesById.put(ds.id, node);
		}
		
    for (State ds: stateList.states) { // then build the hierarchy based on the "parent" links
    	if (ds.isChoice) continue;
    	
      statediagram.model.ParsedState node = nodesById.get(ds.id);
      // A state not strictly inside any other state's box has no parent and becomes a root state.
      if (ds.parent==null) { // set rootstate
      	rootTree.addState(node);
      } else {
      	rootTree.addNestedState(node);
        nodesById.get(ds.parent.id).addChild(node);    // TODO null-check   
      }
    }

    // at last convert/parse node-texts that come from label nodes overlapping states
    for (statediagram.model.State node : rootTree.getStates()) {
    	// rootTree.getStates() yields the model State type, not this package's State.
    	// getTextByParent returns an empty string rather than null when no text element has this
    	// state as parent, so parseCompartmentText is then called with an empty string.
    	String text = nodeTexts.getTextByParent(node.getId());
    	if (text != null) {
      	parseCompartmentText(node, text, false);    		
    	}
    }
	}

	/**
	 * Edges that touch a comment shape carry text for a state rather than a transition; they are
	 * collected here and taken out of transitions after the loop.
	 */
	private void processTransitions() throws CodegenException {
		List<Transition> commentTransitions = new ArrayList<>();
		
		for (Transition transition: transitions) { // now transitions
			String sourceId = transition.getSource();
			String targetId = transition.getTarget();
			// For comment to state, the source comment's text goes to the target state; for state
			// to comment, the reverse. The other branch finds no node, because comment ids are not
			// in nodesById. An edge between a comment and a choice finds no node either, so it
			// stays in transitions.
			if (comments.comments.get(transition.getSource())!=null || comments.comments.get(transition.getTarget())!=null) {
				String commentText = comments.getCommentText(sourceId);
				ParsedState node = nodesById.get(targetId);
				if (node != null)  {
					parseCompartmentText(node, TextUtils.decodeHtmlEntities(commentText), false);
					commentTransitions.add(transition);
				}
				commentText = comments.getCommentText(targetId);
				node = nodesById.get(sourceId);
				if (node != null)  {
					parseCompartmentText(node, TextUtils.decodeHtmlEntities(commentText), false);
					commentTransitions.add(transition);
				}
			} else {
				// Normal case, no comment assigned
				if (nodeTexts.textNodes.get(sourceId)!=null) {
					String parentSourceId = nodeTexts.textNodes.get(sourceId).getAttributeValue("parent");
					if (parentSourceId!=null) {
						State s = stateList.findStateById(parentSourceId);
						if (s!=null) {
							transition.setSource(s.id);
						}
					}
				}
				if (nodeTexts.textNodes.get(targetId)!=null) {
					// We might have a nodeText assigned
					String parentTargetId = nodeTexts.textNodes.get(targetId).getAttributeValue("parent");
					if (parentTargetId!=null) {
						State s = stateList.findStateById(parentTargetId);
						if (s!=null) {
							transition.setTarget(s.id);
						}
					}
				}
			}

			// The onEvent: transitions of the state texts have no edge and already hold their text.
			if (transition.isInnerTransition()) {
				continue;
			}
			// findEdgeLabel gives an empty string when the edge has no label, so
			// parseTransitionText also runs for unlabelled edges.
			String transitionLabel = TextUtils.decodeHtmlEntities(findEdgeLabel(transition.getId()));
			transitionLabel = TextUtils.decodeHtmlEntities(transitionLabel.replace("<br>", "\n").replace("<p>", "").replace("</p>", ""));
			parseTransitionText(transitionLabel, transition);
		}		
		// Remove comment transitions, now as separated from the rest
		for (Transition commentTransition :  commentTransitions) {
			// Removal waits until after the loop, since that loop iterates over transitions
			// itself.
			transitions.remove(commentTransition);
		}
	}

	/**
	 * Options come only from comments whose parent is "1", taken in HashMap order, so with two
	 * comments setting the same key either may win.
	 */
	private void parseDiagramOptions() {
		List<String> topLevelComments = comments.getTopLevelComments();
		
		// Check for "header:" and the other options
		for (String text : topLevelComments) {
			// Options are read line by line. "header:" takes all remaining text and ends this
			// comment, while the other keys receive the text up to the next option line and keep
			// scanning.
			while (text.length()!=0) {
				// Each pass cuts the first line's length off the front of text, and the loop stops
				// when nothing is left. An option's value is the whole rest of the comment after
				// its line, with the inherited LATER_OPTIONS pattern removed by replaceFirst.
				// Lines matching no key are skipped.
				String line = TextUtils.firstLine(text);
				text = text.substring(line.length());
	
				if (line.startsWith("header:")) {
	        generatorFlags.header = text;
	        break;
				}	
				
				if (line.startsWith("unknownStateHandler:")) {
	        this.setUnknownStateHandler(text.replaceFirst(LATER_OPTIONS, ""));
	        continue;
				}
				if (line.startsWith("AdditionalLocalMachineVars:")) {
					CodegenConfig.getInstance().setAdditionalLocalMachineVars(text.replaceFirst(LATER_OPTIONS, ""));
	        continue;
				}		
				if (line.startsWith("action:")) {
	        this.action = text.replaceFirst(LATER_OPTIONS, "");
	        continue;
				}	
				if (line.startsWith("postAction:")) {
	        this.postAction = text.replaceFirst(LATER_OPTIONS, "");
	        continue;
				}	
			}
		}
		
	}

	/**
	 * Linear search for the first edge label whose parent attribute is edgeId. A matching label
	 * without a value, or no match, gives an empty string, and any further labels on the same edge
	 * are ignored.
	 */
	private String findEdgeLabel(String edgeId) {
		for (Element edgeLabel : edgeLabels) {
			Attribute parent = edgeLabel.getAttribute("parent");
			if (parent!=null && parent.getValue().equals(edgeId)) {
				Attribute attr = edgeLabel.getAttribute("value");
				if (attr!=null) {
					return attr.getValue();
				} else {
					return "";
				}
			}
		}
		return "";
	}

	/**
	 * Each of these tests is a substring check on one attribute, so several can match the same
	 * element; parse's order of calls decides which kind wins.
	 */
	private boolean isComment(Element n) {
		Attribute a = n.getAttribute("style");
		if (a!=null) {
			String value = a.getValue();
			if (value!=null && value.contains("shape=mxgraph.basic.document")) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isFinalState(Element n) {
		Attribute a = n.getAttribute("style");
		if (a!=null) {
			String value = a.getValue();
			if (value!=null && value.contains("shape=endState")) {
				return true;
			}
		}
		return false;
	}

	private boolean isStartState(Element n) {
		Attribute a = n.getAttribute("style");
		if (a!=null) {
			String value = a.getValue();
			if (value!=null && value.contains("shape=startState")) {
				return true;
			}
		}
		return false;
	}

	private boolean isChoice(Element n) {
		Attribute a = n.getAttribute("style");
		if (a!=null) {
			String value = a.getValue();
			if (value!=null && value.contains("rhombus")) { 
				return true;
			}
		}
		return false;
	}
	
	private boolean isGroup(Element n) {
		Attribute a = n.getAttribute("style");
		if (a!=null) {
			String value = a.getValue();
			if (value!=null && value.contains("group")) { 
				return true;
			}
		}
		return false;
	}

	private boolean isEdgeLabel(Element n) {
		Attribute a = n.getAttribute("style");
		if (a!=null) {
			String value = a.getValue();
			if (value!=null && value.contains("edgeLabel")) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isTransition(Element n) {
		Attribute a = n.getAttribute("edge");
		if (a!=null) {
			String value = a.getValue();
			if (value!=null && value.equals("1")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The edge check stops an element with edge="1" and a rounded style from being counted as a
	 * state.
	 */
	private boolean isState(Element n) {
		Attribute a = n.getAttribute("style");
		if (a!=null) {
			String value = a.getValue();
			if (value!=null && value.contains("swimlane")) {
				return true;
			}
			if (value!=null && value.contains("rounded") && !isTransition(n)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isNodeText(Element n) {
		String style = n.getAttributeValue("style");
		if (style!=null && style.contains("text")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Chooses the page whose name attribute equals the class path setting, ignoring case, or the
	 * first page when that setting is blank. It returns the element named root found inside that
	 * diagram element.
	 */
	private Element findDiagram(Element n) {
		if (n==null) return null;
		
		String pageName = CodegenConfig.getInstance().getClassPath();
		if (pageName==null || pageName.isBlank()) {
			System.err.println("No diagram name given (-t missing). First diagram in model file will be used.");
		}
		
		// root is file itself. Children are the diagrams
		List<Element> diagrams = n.getChildren("diagram");
		if (diagrams!=null) {
			for (Element page : diagrams) {
				String name = page.getAttributeValue("name");
				if (pageName == null || pageName.isBlank()) {
					// take the first diagram
					System.out.println("No diagram name given (-t missing). First diagram in model ('"+name+"') file will be used.");
					return findRootElement(page);
				}
				if (page.getAttributeValue("name").equalsIgnoreCase(pageName)) {
					return findRootElement(page);
				}
			}			
      // Reached when no page matched, and also when the file has no diagram children even with a
      // blank name; the process then exits with status 2013.
      System.err.println("E2013 No diagram with name ('" + pageName + "') found. Give up.");
      System.exit(2013);
		}
		
		return null;
	}
	
	/**
	 * Pre-order depth-first search: each child is checked, then searched into, before its next
	 * sibling, so the first root element in document order is returned, or null if there is none.
	 */
	private Element findRootElement(Element n) {
		if (n==null) {
			return null;
		}
	
		List<Element> children = n.getChildren();
		for (Element child : children) {
			String name = child.getName();
			if (name.equals("root")) {
				return child; // Found it
			}
			Element result = findRootElement(child);
			if (result!=null) {
				return result;
			}
		}
		return null;
	}
}
