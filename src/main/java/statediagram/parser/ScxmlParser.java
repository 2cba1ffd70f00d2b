package statediagram.parser;

import java.awt.Dimension;
import java.util.Scanner;
import java.util.UUID;

import org.jdom2.Attribute;
import org.jdom2.Element;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.layout.DiagramDimensions;
import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.ParsedState;
import statediagram.model.StateChart;
import statediagram.model.StateTree;
import statediagram.model.Transition;

/**
 * Parses the XML state diagram format into a state tree and its transitions.
 */
public class ScxmlParser extends AbstractStateDiagramParser {
	// Stores the layout direction read from the document.
	boolean layoutLRDirection = false;

	/**
	 * Returns the layout direction from the top-level LayoutLRDirection element. That value is
	 * stored here only when it was read without a target chart.
	 */
	public boolean isLayoutLRDirection() {
		// Stays false when no top-level LayoutLRDirection was read, or when it was read with a
		// chart.
		return layoutLRDirection;
	}

	/* 
	 * Helper function to resolve the transition endpoints with the states.
	 */
	private void resolveTransitionEndpoints(StateTree parent) {
		// This is the same binding as bindTransitionEndpoints in ModelImporter, but it uses the
		// parser's own transition list. That list holds only the transitions read while no chart
		// was given.
		for(Choice choice : parent.getChoices()) {
			// Cleared first so that running this again on the same tree does not record the ids
			// twice.
			choice.clearIncomingTransitions();
			choice.clearOutgoingTransitions();
			String id = choice.getId();
			for(Transition transition : transitions) {
				String targetId = transition.getTarget();
				String sourceId = transition.getSource();
				// Because of the else, a transition whose source and target are both this choice
				// is recorded as incoming only.
				if(targetId.compareTo(id) == 0) {
					choice.addIncoming(transition.getId());
				} else if (sourceId.compareTo(id) == 0) {
					choice.addOutgoing(transition.getId());
				}
			}
		}
	}
	
	/**
	 * Reads the note from the element, this form note of a state, transition, choice, final or 
	 * init state.
	 * 
	 * @param parent
	 * @return the note or an empty string
	 */
	private String readNote(Element parent) {
		// Returns "" instead of null, so callers can pass the note straight on. readState scans it
		// with a Scanner, which would fail on null.
		Element noteNode = parent.getChild("Note");
		if(noteNode == null) {
			return "";
		}
		// getValue joins the text of all descendants, so markup inside Note is reduced to its
		// text.
		return noteNode.getValue();
	}
	
	/**
	 * @param parent The element from which we want to read the rank.
	 * @return the rank or an empty string
	 */
	private String readRank(Element parent) {
		// Same rule as readNote: the text of the Rank child, or "" when there is none.
		Element noteNode = parent.getChild("Rank");
		if(noteNode == null) {
			return "";
		}
		return noteNode.getValue();
	}	
	
	/**
	 * Reads the color from the color element.
	 * 
	 * @param parent
	 * @return the color or an empty string
	 */
	private String readColor(Element parent) {
		Element colorElement = parent.getChild("Color");
		if(colorElement == null)
		{
			return "";
		}
		return colorElement.getValue();
	}
	
	/**
	 * Returns true if the given content contains "yes".
	 * 
	 * @param content
	 */
	private boolean containsYes(String content) {
		// A case-sensitive substring test. "yes" and "eyes" give true, "Yes" gives false, and null
		// gives false.
		if(content == null) {
			return false;
		} else if(content.contains("yes")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether the region element has a DrawInSeparateDiagram child.
	 * 
	 * @param regionElement
	 * @return true if the flag is found.
	 */
	private boolean hasSeparateDiagramFlag(Element regionElement) {
		 // Only the element's presence counts. Its content is ignored, so a value of "no" still
		 // sets the flag.
		 if(regionElement.getChild("DrawInSeparateDiagram") == null) {
			 return false;
		 }
		 return true;
	}

	/**
	 * Adds the transition to a state machine if we have one, otherwise, we collect only the transitions.
	 * 
	 * @param stateMachine
	 * @param transition
	 */
	protected void addTransition(StateChart stateMachine, Transition transition) {
		// Do nothing if there is no transition.
		if(transition == null) {
			return;
		}
		// Only transitions kept in the parser's own list are later bound to choices and printed by
		// parse.
		if (stateMachine != null) {
			stateMachine.getTransitions().add(transition);
		} else {
			transitions.add(transition);
		}
	}
	
	/**
	 * Reads the attributes of a transition element and creates a transition with a new random id.
	 * 
	 * @param inputElement
	 */
	protected Transition readTransition(Element inputElement)	{
		// The Id attribute is read but never used. Each call creates a new random UUID, so reading
		// the same element twice gives two different transition ids. Flags such as IsConditional
		// are switched on just by being present, even with a value like "false".
		Transition transition =  null;
		// Read the elements.
		String id = inputElement.getAttributeValue("Id");
		String event = inputElement.getAttributeValue("Event");
		String fromState = inputElement.getAttributeValue("FromState");
		String toState = inputElement.getAttributeValue("ToState");
		String guard = inputElement.getAttributeValue("Guard");
		String action = inputElement.getAttributeValue("Action");
		String isConditional = inputElement.getAttributeValue("IsConditional");
		String isExternallyDefined = inputElement.getAttributeValue("IsExternallyDefined");
		String fromLayoutHint =  inputElement.getAttributeValue("FromLayoutHint");
		String toLayoutHint = inputElement.getAttributeValue("ToLayoutHint");
		transition = new Transition(UUID.randomUUID().toString());
		// A missing attribute leaves the Transition's own default for that field.
		if(event != null) {
			transition.setEvent(event);
		}
		if(fromState != null) {
			transition.setSource(fromState);
		}
		if(toState != null) {
			transition.setTarget(toState);
		}
		if(guard != null) {
			transition.setGuard(guard);
		}
		if(action != null) {
			transition.setAction(action);
		}
		if(isConditional != null)  {
			transition.setConditional();
		}
		if(isExternallyDefined != null) {
			transition.setExternallyDefined();
		}
		if(fromLayoutHint != null) {
			transition.setFromLayoutHint(fromLayoutHint);
		}
		if(toLayoutHint != null) {
			transition.setToLayoutHint(toLayoutHint);
		}
		// Every transition gets a note, which is "" when there is no Note child.
		transition.setNote(readNote(inputElement));
		return transition;
	}
	
	/**
	 * Reads the transitions below the node of a choice state pseudo state. 
	 *  
	 * @param element The XML element containing the choice node.
	 * @param choice The new instance of the choice. 
	 * @param parentTree The parent statetree where the choice state is attached to.
	 */
	private void readChoiceState(Element element, Choice choice, StateTree parentTree, StateChart stateMachine) throws CodegenException {
		String stateId = element.getAttributeValue("Id");
		if(stateId == null) {
			// The Id attribute is required; binding later matches choices by it. The Name
			// attribute may be missing.
			throw new CodegenException("M1016: Statename of choice pseudostate is empty - check state names", 1016);
		}
		if(stateId.length() == 0 ) {
			throw new CodegenException("M1016: Statename of choice pseudo state is empty - check state names", 1016);			
		}
		choice.setName(element.getAttributeValue("Name"));
		choice.setNote(readNote(element));
		// Remember the id of the state because we need it later one.
		choice.setId(stateId);
		// Add the choice pseudostate to the parent.
		parentTree.getChoices().add(choice);
		// Read the children.
		for (Element childElement : element.getChildren()) {
			// Only read the transitions.
			if (childElement.getName().compareTo("Transition") == 0) {
				// Transition and InitTransition children are treated the same way.
				addTransition(stateMachine, readTransition(childElement));
			} else if(childElement.getName().compareTo("InitTransition") == 0) {
				addTransition(stateMachine, readTransition(childElement));				
			}
		}
	}
	
	/**
	 * Reads the id, name and note of a final state.
	 * 
	 * @param element
	 * @return ParsedState
	 */
	private ParsedState readFinalState(Element element, ParsedState state) throws CodegenException {
		// Id is required even though it is not stored when a Name is given.
		String id = element.getAttributeValue("Id");
		if(id == null) {
			throw new CodegenException("M1016: Id of final state is empty - check state names", 1016);						
		}
		if(id.length() == 0) {
			throw new CodegenException("M1016: Id of final state is empty - check state names", 1016);			
		}
		String stateName = element.getAttributeValue("Name");
		// The state's name and id both become the Name attribute, or the Id attribute when Name is
		// missing or empty. The Id attribute is only validated.
		if(stateName == null || stateName.length() == 0) {
			// some states have no name, take the id.
			state.setName(id);
			state.setId(id);
		}  else {
			state.setName(stateName);
			state.setId(stateName);
		}
		state.setNote(readNote(element));
		return state;
	}
	
	/**
	 * Reads an init state and its transitions. 
	 * 
	 * @param element
	 * @return ParsedState
	 */
	private ParsedState readInitState(Element element, ParsedState state, StateChart stateMachine) throws CodegenException {
		// Read the id and check if it is empty.
		String id = element.getAttributeValue("Id");
		// Unlike regular states, init states are identified by their Id attribute, not by Name.
		if(id == null) {
			throw new CodegenException("M1016: Id of init state is empty - check state names", 1016);			
		}
		if(id.length() == 0) {
			throw new CodegenException("M1016: Id of init state is empty - check state names", 1016);			
		}
		// Remember the id of the state because we need it later one.
		state.setId(id);
		state.setNote(readNote(element));
		// Name may be null. Only the Id attribute is required.
		state.setName(element.getAttributeValue("Name"));
		// Any other child of an init state is ignored.
		for (Element childElement : element.getChildren()) {
			// Only read the initial transitions.
			if (childElement.getName().compareTo("Transition") == 0) {
				addTransition(stateMachine, readTransition(childElement));
			} else if(childElement.getName().compareTo("InitTransition") == 0) {
				addTransition(stateMachine, readTransition(childElement));				
			}
		}		
		return state;
	}

	/** 
	 * Reads the state contents into the state object. The difference to <code>readStates(StateTree, Element, StateChart)</code>
	 * is that this function holds the link to a parent state which itself has substates. 
	 * 
	 * @param parentTree -
	 *            the parent state tree node in which the state is hanged in.
	 * @param element
	 *            the state element containing the substates
	 * @param state
	 *            the state object we want to initialize
	 */
	private ParsedState readState(StateTree parentTree, Element element, ParsedState state, StateChart stateMachine) throws CodegenException {
		// A regular state uses its Name attribute as both its name and its id.
		String id = element.getAttributeValue("Name");
		if(id == null) {
			throw new CodegenException("M1016: Statename of init state is empty - check state names", 1016);			
		}
		if(id.length() == 0) {
			throw new CodegenException("M1016: Statename of init state is empty - check state names", 1016);			
		}
		state.setName(id);
		state.setId(id);
		// Filter out constraints from the note.
		String note = readNote(element);
		// The note is stored whole, constraint lines included.
		state.setNote(note);
		state.setRank(readRank(element));
		state.setColor(readColor(element));
		// Attention: Since the content of the constraint is contained in the
		// comment section and constraints are additional input text sections,
		// constraints in the comment sections are processed also! 
		// Example:
		//	Entry/
		//	// Constraints: R1
		//	e1 : E1 = true
		//	==>
		//	--------------------
		//	Constraints: R1
		//	e1 : E1 = true
		// Scan through the note to search for constraints.
		Scanner scanner = new Scanner(note);
		// Only lines that begin with the marker count, so an indented marker is not found. Each
		// matching line parses again from the same first marker.
		while (scanner.hasNextLine()) {
			// also check if the text contains a variant with lower case "constraints"
			String line = scanner.nextLine();
			// Parsing starts at the first occurrence of the marker anywhere in the note, not at
			// the line that matched. The capitalised form is looked for first.
			if (line.startsWith("Constraints:") || line.startsWith("constraints:")) {
				int pos = note.indexOf("Constraints:");
				if (pos < 0)
					pos = note.indexOf("constraints:");
				parseCompartmentText(state, note.substring(pos), false);
			}
		}
		scanner.close();
		String history = element.getAttributeValue("History");
		// History values are compared ignoring case. "Deep" enables history and also marks it
		// deep. "Flat" only enables it. An empty value or any other value is just logged.
		if(history != null) {
			if(history.length() == 0) {
				// These Info messages go to standard output and do not stop parsing.
				System.out.println("Info: State + " + id + " has an history attribute but it is empty.");
			} else if(history.compareToIgnoreCase("None") == 0) {
				// Do nothing as history was never set.
			} else if(history.compareToIgnoreCase("Deep") == 0) {
				state.setHistory();
				state.setDeepHistory();
			} else if(history.compareToIgnoreCase("Flat") == 0) {
				state.setHistory();
			} else {
				System.out.println("Info: State "+ id + " has an history attribute but its content is unexpected. Possible is None, Deep or Flat.");
			}
		}
		
		// Read now the children.
		readStateContents(parentTree, element, state, stateMachine);
		return state;
	}
	
	/**
	 * Fills parentState with code, substates, pseudostates, transitions and regions taken from the
	 * children of the element. Substates are added both to the parent state and to the flat
	 * parentTree.
	 */
	protected void readStateContents(StateTree parentTree, Element element, ParsedState parentState, StateChart stateMachine) throws CodegenException {
		// Children are handled in document order. Children with other names are ignored.
		for (Element childElement : element.getChildren()) {
			// internal transition.
			if (childElement.getName().compareTo("InnerTransition") == 0) {
				// Collect the transition.
				Transition transition = readTransition(childElement);
				// Marked internal after reading, because readTransition never sets this flag
				// itself.
				transition.setInternal(true);
				addTransition(stateMachine, transition);
			}
			// entry code explicit
			else if (childElement.getName().compareTo("EntryCode") == 0) {
				parentState.setEntryAction(childElement.getValue());
			}
			// exit code explicit
			else if (childElement.getName().compareTo("ExitCode") == 0) {
				parentState.setExitAction(childElement.getValue());
			}
			// do code explicit
			else if (childElement.getName().compareTo("DoCode") == 0) {
				parentState.setDoAction(childElement.getValue());
			} 
			
			// Pseudostates can also be read here.
			// State of a nested state chart hierarchy.
			else if (childElement.getName().compareTo("State") == 0) {
				ParsedState childState = new ParsedState();
				// Recursion: the nested state's own children, including deeper states, go into the
				// same flat parentTree.
				readState(parentTree, childElement, childState, stateMachine);
				// Add the child the parent state.
				parentState.addChild(childState);
				// Add it also ot the parent state tree.
				parentTree.addNestedState(childState);
			}
			// Transition of a nested state chart hierarchy
			else if (childElement.getName().compareTo("Transition") == 0) {
				addTransition(stateMachine, readTransition(childElement));
			} 
			// Initial transition attached to a pseudo init state.
			else if(childElement.getName().compareTo("InitTransition") == 0) {
				addTransition(stateMachine, readTransition(childElement));
			}
			else if(childElement.getName().compareTo("ChoiceState") == 0) {
				readChoiceState(childElement, new Choice(), parentTree, stateMachine);
			}
			else if(childElement.getName().compareTo("FinalState") == 0) {
				// Unlike the top level in readStates, a nested final state gets no FINAL name
				// first. Its name comes only from Name or Id.
				ParsedState finalState = new ParsedState();
				finalState.setFinal();
				// readFinalState returns the state it was given or throws, so this test always
				// passes.
				if(readFinalState(childElement, finalState) != null) {
					parentState.addChild(finalState);
					parentTree.addNestedState(finalState);
				}
			}
			else if(childElement.getName().compareTo("InitState") == 0) {
				ParsedState initState = new ParsedState();
				initState.setInitial();
				if(readInitState(childElement, initState, stateMachine) != null) {
					parentTree.addNestedState(initState);
					parentState.addChild(initState);
				}
			}
			else if(childElement.getName().compareTo("Region") == 0) {
				// Found a region, add it to the region vector in the parent state.
				Region region = new Region(parentState, null);
				// Both the name and the display name take the Name attribute as read, which is
				// null when it is missing.
				region.setName(childElement.getAttributeValue("Name"));
				region.setDisplayName(childElement.getAttributeValue("Name"));
				region.setNote(readNote(childElement));
				region.setSeparateDiagram(this.hasSeparateDiagramFlag(childElement));
				// check the layout direction flag of the region
				Element itElement = childElement.getChild("LayoutLRDirection");
				if(itElement != null) {
					// The region's layout flag is set only when the element is present. Otherwise
					// it keeps the region's default.
					region.setLayoutLRDirection(this.containsYes(itElement.getText()));
				}
				parentState.addRegion(region);
				// Don't use here parentTree but use the tree of the new sub region.
				if(stateMachine == null) {
					// With a chart, the Region itself is passed as the target chart, so
					// transitions read inside it are added to the region, not to the parser list.
					this.readStates(region.getStateTree(), childElement, null);
				} else {
					this.readStates(region.getStateTree(), childElement, region);
				}
			}
		}
	}
	
	/**
	 * Method that reads an XML document in the statediagramParser format and parses the content of it to the views.
	 * 
	 * 
	 * @param rootNode The root node the document.
	 */
	@Override
	public void parse(Element rootNode) throws CodegenException {
		// Check the version of the XML document read by JDOM.
		Attribute versionAttribute = rootNode.getAttribute("Version");
		// Only Version exactly "1.0" is accepted. "1.0.0" and " 1.0" are both rejected.
		if(versionAttribute == null) {
			throw new CodegenException("The XML input file has an unknown format!");
		} else if (versionAttribute.getValue().compareTo("1.0") != 0) {
			throw new CodegenException("The XML input file has an unknown version.");
		}
		// Construct the first root of the state tree.
		rootTree = new StateTree();
		// Read the states from the project.
		readStates(rootTree, rootNode, null);
		// Now resolve the transitions endpoints.
		resolveTransitionEndpoints(rootTree);
		// Add a init state as some other UML parsers are adding them 
		// but we support also code without one.
		rootTree.addInitState(rootTree.getRootState());
		// Now resolve if we have regions also the transitions endpoints.
		for(Region region : rootTree.collectRegions(rootTree.getRootState())) {
			// Add an init state to the statemachine, other stateDiagramParsers are doing this as they 
			// generate a statemachine.
			region.getStateTree().addInitState(region.getStateTree().getRootState());
			// Also bind the states of each region to the transitions.
			resolveTransitionEndpoints(region.getStateTree());			
		}
		// The tree and transitions are printed only when the events bit-coded flag is set.
		if(CodegenConfig.getInstance().isEventsBitCodedFlag()) {
			rootTree.print();
			System.out.println("");
			for(Transition transition : transitions) {
				transition.print();
				System.out.println("------------------");
			}
		}
	}
	
	/**
	 * Here the States are read. The state is passed as a parameter, so the set Method
	 * is needed to set the object complete.
	 * 
	 * @param currentNode The node from which we read from.
	 */
	protected void readStates(StateTree parentTree, Element currentNode, StateChart stateMachine) throws CodegenException {
		// Reads the top-level children of a document or region. Settings elements overwrite the
		// parser fields each time they appear, so the last occurrence wins.
		for (Element childElement : currentNode.getChildren()) {
			// Top-level states go in through addState. Nested ones go in through addNestedState in
			// readStateContents.
			if(childElement.getName().compareTo("State") == 0) {
				ParsedState state = new ParsedState();
				if(readState(parentTree, childElement, state, stateMachine) != null) {
					// Add the state to the parent state tree.
					parentTree.addState(state);
				}
			} else if(childElement.getName().compareTo("ChoiceState") == 0) {
				// Top-level choices go into the tree that resolveTransitionEndpoints later scans.
				readChoiceState(childElement, new Choice(), parentTree, stateMachine);
			} else if(childElement.getName().compareTo("FinalState") == 0) {
				ParsedState state = new ParsedState();
				state.setFinal();
				// readFinalState sets the name again from Name or Id on every path, so this value
				// does not survive.
				String finalStateName = "FINAL"+getFinalNamePostfix();
				state.setName(finalStateName);
				if(readFinalState(childElement, state) != null) {
					// Add the state to the parent state tree.
					parentTree.addState(state);
				}
			} else if(childElement.getName().compareTo("InitState") == 0) {
				ParsedState state = new ParsedState();
				state.setInitial();
				if(readInitState(childElement, state, stateMachine) != null) {
					parentTree.addState(state);
				}
			} else if(childElement.getName().compareTo("Transition") == 0) {
				addTransition(stateMachine, readTransition(childElement));			
			} else if(childElement.getName().compareTo("InnerTransition") == 0) {
				Transition transition = readTransition(childElement);
				transition.setInternal(true);
				addTransition(stateMachine, transition);			
			} else if(childElement.getName().compareTo("Header") == 0) {
				// These settings are taken as raw text. Because regions are read by this method
				// too, a setting inside a region overwrites the document-level value.
				generatorFlags.header = childElement.getText();
			} else if(childElement.getName().compareTo("Action") == 0) {
				action = childElement.getText();
			} else if(childElement.getName().compareTo("PostAction") == 0) {
				postAction = childElement.getText();
			} else if(childElement.getName().compareTo("StateHeader") == 0) {
				cppStateHeader = childElement.getText();
			} else if(childElement.getName().compareTo("AdditionalIncludesStates") == 0) {
				additionalIncludesStates = childElement.getText();
			} else if(childElement.getName().compareTo("Dimensions") == 0) {
				DiagramDimensions diagramDimensions = new DiagramDimensions();
				// All six attributes must be present and numeric, otherwise parseInt throws
				// NumberFormatException. Dimension takes width first, and setDimensions takes its
				// values in a different order than they are read here.
				int height = Integer.parseInt(childElement.getAttributeValue("H"));
				int width = Integer.parseInt(childElement.getAttributeValue("W"));
				int labelXY = Integer.parseInt(childElement.getAttributeValue("BA"));
				int labelWidth = Integer.parseInt(childElement.getAttributeValue("DW"));
				int labelNO = Integer.parseInt(childElement.getAttributeValue("NO"));
				int labelTV = Integer.parseInt(childElement.getAttributeValue("TV"));
				// Example: H="300" W="400" gives a Dimension of width 400 and height 300. It is
				// followed by BA, NO, TV and DW in that order.
				diagramDimensions.setDimensions(new Dimension(width, height), labelXY, labelNO, labelTV, labelWidth);
				// Replaces the global layout configuration for everything that runs afterwards.
				CodegenConfig.getInstance().diagramDimensions = diagramDimensions;
			} 
			else if(childElement.getName().compareTo("LayoutLRDirection") == 0) {
				boolean value = this.containsYes(childElement.getText());
				// Inside a region, the region is the chart here, so the flag goes to the region.
				if(stateMachine != null) {
					stateMachine.setLayoutLRDirection(value);
				} else {
					layoutLRDirection = value;
				}
			} else if (childElement.getName().compareTo("Attributes") == 0) {
				// Copy the attributes to the config item.
				CodegenConfig.getInstance().instanceAttributes.clear();
				// Each Attributes element clears the list first, so only the last one's entries
				// remain. Every child is read as a variable whatever its element name.
				for (Element itGlobalAttribute : childElement.getChildren()) {
					StateVariable attribute = new StateVariable();
					attribute.type = itGlobalAttribute.getAttributeValue("DataType");
					attribute.name = itGlobalAttribute.getAttributeValue("VariableName");
					attribute.defaultValue = itGlobalAttribute.getAttributeValue("DefaultValue");
					attribute.visibility = itGlobalAttribute.getAttributeValue("Visibility");
					CodegenConfig.getInstance().instanceAttributes.add(attribute);
				}
			}
		}
	}
}
