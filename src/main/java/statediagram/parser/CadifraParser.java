/*
 * Turns a Cadifra diagram XML tree into a StateTree plus a list of transitions. parse walks the
 * root's children and sends each element by its tag and text shape to a matching helper: "<name>"
 * makes a choice, "(J..)" a junction, "[name]" a link pseudostate, and "(H..)" a history state
 * when nested. Other elements become states, transitions or notes. Once every element is read, the
 * work runs in a fixed order: compartment notes are attached to states by id, the root is found,
 * equally named link pseudostates are merged into single transitions, and then choices and
 * junctions record the ids of the transitions that touch them.
 */
package statediagram.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Element;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Choice;
import statediagram.model.CompartmentNote;
import statediagram.model.HistoryState;
import statediagram.model.Junction;
import statediagram.model.State;
import statediagram.model.ParsedState;
import statediagram.model.StateTree;
import statediagram.model.Transition;
import text.TextUtils;

public class CadifraParser extends AbstractStateDiagramParser
{
	/**
	 * Groups the element ids of every link pseudostate that shares one bracketed name;
	 * resolveLinkStates requires exactly two ids per name.
	 */
	private class LinkedState
	{
		private String name = null;
		private List<String> ids = new ArrayList<String>();
		
		void setName(String name)
		{
			this.name = name;
		}
		String getName()
		{
			return name;
		}
		boolean containsId(String id)
		{
			return ids.contains(id);
		}
		void addId(String id)
		{
			ids.add(id);
		}
		int getIdCount()
		{
			return ids.size();
		}
	}
	
	/**
	 * Filled while parsing and emptied again by resolveLinkStates.
	 */
	List<LinkedState> linkStates = new ArrayList<LinkedState>();
		
	/**
	 * Linear search by name; returns null when no group has that name yet, which tells the caller
	 * to start a new group.
	 */
	LinkedState findLinkState(String name)
	{
		for (LinkedState s : linkStates)
		{
			if (s.getName().equals(name))
			{
				return s;
			}
		}
		return null;
	}
	void printPath(List<ParsedState> path)
	{
		for (ParsedState n : path)
		{
			System.out.print (n.getName() + "->");
		}
		System.out.println ("");
	}


	/**
	 * Rejects the root if it has no ProductVersion attribute. Only direct children of the root are
	 * dispatched here; anything nested goes through parseState recursively.
	 */
	@Override
	public void parse(Element root) throws CodegenException
	{
		rootTree = new StateTree();
		List<CompartmentNote> compNotes = new ArrayList<CompartmentNote>();
		if (root.getAttribute("ProductVersion") == null)
		{
			throw new CodegenException("Exception: The Cadifra statediagram.model file is not well formed or it is not a Cadifra file.");
		}
		Iterator<Element> it = root.getChildren().iterator();
		while (it.hasNext())
		{
			Element el = it.next();
			if (el.getName() == "State")
			{
				if (isConnectionPointText(el))
				{
					Choice choice = new Choice();
					parseConnectionPoint(el, choice);
					rootTree.getChoices().add(choice);
				}
				else if (isJunctionText(el))
				{
					Junction  junction = new Junction();
					parseJunction(el, junction);
					rootTree.getJunctions().add(junction);
				}
				else if (isLinkStateText(el))
				{
					LinkedState ls = new LinkedState();
					parseLinkState(el, ls);
					LinkedState s = findLinkState(ls.getName());
					if (s != null)
					{
						s.addId(el.getAttributeValue("id"));
					}
					else
					{
						ls.addId(el.getAttributeValue("id"));
						linkStates.add(ls);
					}
				}
				else
				{
					ParsedState s = new ParsedState();
					if (parseState(el, s) != null)
					{
						rootTree.addState(s);
					}
				}
			}
			else if (el.getName() == "InitialState")
			{
				ParsedState s = new ParsedState();
				s.setInitial();
				if (parseState(el, s) != null)
				{
					rootTree.addState(s);
				}
			}
			else if (el.getName() == "FinalState")
			{
				ParsedState s = new ParsedState();
				s.setFinal();
				s.setName("FINAL" + getFinalNamePostfix());
				if (parseState(el, s) != null)
				{
					rootTree.addState(s);
				}
			}
			else if (el.getName() == "Transition")
			{
				Transition t = parseTransition(el);
				transitions.add(t);
			}
			else if (el.getName() == "Note")
			{
				parseNote(el, compNotes);
			}
		}
		// Compartment notes are applied only after the loop, so a note can come before the state
		// it points to in the file. The note's stateId is matched against each state's id, and the
		// true flag is passed to parseCompartmentText.
		for (CompartmentNote c : compNotes)
		{
			String stateId = c.getStateId();
			for (State s : rootTree.getStates())
			{
				if (s.getId().compareTo(stateId) == 0)
				{
					parseCompartmentText(s, c.getText(), true);
				}
			}
		}
		rootTree.setRoot(rootTree.findRoot());
		// Resolving link states removes and redirects transitions, so it runs before choices and
		// junctions record transition ids.
		resolveLinkStates();
		/*
		 * if in-going or out-going transitions are defined in ConectionState objects, 
		 * make sure that the binding to the transition is done
		 */
		linkConnectionPoints();
		linkJunctions();
		// When this config flag is set, the parsed tree and every transition are printed to
		// standard output.
		if (CodegenConfig.getInstance().isEventsBitCodedFlag())
		{
			rootTree.print();
			System.out.println();
			for (Transition t : transitions)
			{
				t.print();
				System.out.println ("------------------");
			}
		}
	}

	/**
	 * True if any Text child is wrapped in angle brackets. The other is...Text checks below test
	 * Text children the same way, each with its own delimiters.
	 */
	private boolean isConnectionPointText(Element el)
	{
		Iterator<Element> it = el.getChildren().iterator();
		while (it.hasNext())
		{
			Element sub = it.next();
			if (sub.getName() == "Text")
			{
				String name = sub.getValue();
				if (name.startsWith("<") && name.endsWith(">"))
				{
					return true;
				}
			}
		}
		return false;
	}
	private boolean isLinkStateText(Element el)
	{
		Iterator<Element> it = el.getChildren().iterator();
		while (it.hasNext())
		{
			Element sub = it.next();
			if (sub.getName() == "Text")
			{
				String name = sub.getValue();
				if (name.startsWith("[") && name.endsWith("]"))
				{
					return true;
				}
			}
		}
		return false;
	}
	private boolean isJunctionText(Element el)
	{
		Iterator<Element> it = el.getChildren().iterator();
		while (it.hasNext())
		{
			Element sub = it.next();
			if (sub.getName() == "Text")
			{
				String name = sub.getValue();
				if (name.startsWith("(J") && name.endsWith(")"))
				{
					return true;
				}
			}
		}
		return false;
	}
	private boolean isHistoryText(Element el)
	{
		Iterator<Element> it = el.getChildren().iterator();
		while (it.hasNext())
		{
			Element sub = it.next();
			if (sub.getName() == "Text")
			{
				String name = sub.getValue();
				if (name.startsWith("(H") && name.endsWith(")"))
				{
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Builds "__C0", "__C1", and so on, and returns the first name no existing choice uses. For
	 * example, if "__C0" is taken the result is "__C1".
	 */
	private String nextConnectionPointName()
	{
		String name = "";
		int cnt = 0;
		List<String> choiceNames = new ArrayList<String>();
		for (Choice n : rootTree.getChoices())
		{
			choiceNames.add(n.getName());
		}
		do
		{
			name = "__C" + cnt;
			cnt++;
		}
		while (choiceNames.contains(name));
		return name;
	}
	
	private String nextJunctionName()
	{
		String name = "";
		int cnt = 0;
		List<String> junctionNames = new ArrayList<String>();
		for (Junction n : rootTree.getJunctions())
		{
			junctionNames.add(n.getName());
		}
		do
		{
			name = "__J" + cnt;
			cnt++;
		}
		while (junctionNames.contains(name));
		return name;
	}

	/**
	 * Strips the angle brackets, so "<a>" gives the name "a". An empty "<>" falls through to a
	 * generated name from nextConnectionPointName.
	 */
	void parseConnectionPoint(Element el, Choice choice) throws CodegenException
	{
		choice.setId(el.getAttributeValue("id"));
		Iterator<Element> it = el.getChildren().iterator();
		while (it.hasNext())
		{
			Element sub = it.next();
			if (sub.getName() == "Text")
			{
				String name = sub.getValue();
				if (name.startsWith("<") && name.endsWith(">"))
				{
					name = name.substring(1, name.length() - 1);
					if (!name.isEmpty())
					{
						choice.setName(name);
						return;
					}
				}
			}
			choice.setName(nextConnectionPointName());
		}
	}
	
	/**
	 * Strips the square brackets, so "[X]" gives "X". An empty "[]" throws, because an unnamed
	 * link cannot be paired with its partner.
	 */
	void parseLinkState(Element el, LinkedState linkState) throws CodegenException
	{
		Iterator<Element> it = el.getChildren().iterator();
		while (it.hasNext())
		{
			Element sub = it.next();
			if (sub.getName() == "Text")
			{
				String name = sub.getValue();
				if (name.startsWith("[") && name.endsWith("]"))
				{
					name = name.substring(1, name.length() - 1);
					if (!name.isEmpty())
					{
						linkState.setName(name);
						return;
					}
					else
					{
						throw new CodegenException("missing name for linkstate");
					}
					
				}
			}
		}
	}

	
	/**
	 * Only the outer parentheses are removed, so "(J1)" gives the name "J1". The text always keeps
	 * at least "J", so the name is never empty here.
	 */
	void parseJunction(Element el, Junction junction) throws CodegenException
	{
		junction.setId(el.getAttributeValue("id"));
		Iterator<Element> it = el.getChildren().iterator();
		while (it.hasNext())
		{
			Element sub = it.next();
			if (sub.getName() == "Text")
			{
				String name = sub.getValue();
				if (name.startsWith("(J") && name.endsWith(")"))
				{
					name = name.substring(1, name.length() - 1);
					if (!name.isEmpty())
					{
						junction.setName(name);
						return;
					}
				}
			}
			junction.setName(nextJunctionName());
		}
	}

	/**
	 * A text ending in "*)" makes a deep history and marks the owning state with setDeepHistory.
	 * Any other "(H..)" text makes a shallow history. In both cases the outer parentheses are
	 * removed, so "(H*)" is named "H*". Returns null when no Text child matches.
	 */
	HistoryState parseHistory(Element el, State currentState) throws CodegenException
	{
		Iterator<Element> it = el.getChildren().iterator();
		while (it.hasNext())
		{
			Element sub = it.next();
			if (sub.getName() == "Text")
			{
				String name = sub.getValue();
				if (name.startsWith("(H") && name.endsWith(")") && !name.endsWith("*)"))
				{
					name = name.substring(1, name.length() - 1);
					if (!name.isEmpty())
					{
						HistoryState history = new HistoryState(HistoryState.HistoryKind.Shallow, el.getAttributeValue("id"), currentState);
						history.setName(name);
						currentState.setHistory();
						return history;
					}
				}
				else if (name.startsWith("(H") && name.endsWith("*)"))
				{
					name = name.substring(1, name.length() - 1);
					if (!name.isEmpty())
					{
						HistoryState history = new HistoryState(HistoryState.HistoryKind.Deep, el.getAttributeValue("id"), currentState);
						history.setName(name);
						currentState.setDeepHistory();
						return history;
					}
				}
			}
			System.err.println("Invalid History Name. Correct formats are for example (H), (H*), (History1*)");
		}
		return null;
	}

	/**
	 * Fills the given state from the element and recurses into nested State, InitialState and
	 * FinalState elements. Each nested state is added both as a child of the current state and to
	 * the tree's nested list. Choices, junctions and link pseudostates found inside are registered
	 * on the tree or the link list, not as children. Returns the same state object.
	 */
	ParsedState parseState(Element el, ParsedState state) throws CodegenException
	{
		Iterator<Element> it = el.getChildren().iterator();
		ParsedState nested = null;
		state.setId(el.getAttributeValue("id"));
		while (it.hasNext())
		{
			Element sub = it.next();
			if (sub.getName() == "Text")
			{
				String name = sub.getValue();
				state.setName(getStateNameAndHistoryFlag(state, name));
			}
			else if (sub.getName() == "Compartment")
			{
				parseCompartmentText(state, sub.getChild("Text").getValue(), false);
			}
			else if (sub.getName() == "State")
			{
				if (isConnectionPointText(sub))
				{
					Choice choice = new Choice();
					parseConnectionPoint(sub, choice);
					rootTree.getChoices().add(choice);
				}
				else if (isLinkStateText(sub))
				{
					LinkedState ls = new LinkedState();
					parseLinkState(sub, ls);
					LinkedState s = findLinkState(ls.getName());
					if (s != null)
					{
						s.addId(sub.getAttributeValue("id"));
					}
					else
					{
						ls.addId(sub.getAttributeValue("id"));
						linkStates.add(ls);
					}
				}
				else if (isHistoryText(sub))
				{
					// The history is stored by its name, so a later history with the same name
					// replaces the earlier one.
					HistoryState hist = parseHistory(sub, state);
					historyStates.put(hist.getName(), hist);
				}
				else if (isJunctionText(sub))
				{
					Junction junction = new Junction();
					parseJunction(sub, junction);
					rootTree.getJunctions().add(junction);
				}
				
				else
				{
					nested = new ParsedState();
					nested.setId(sub.getAttributeValue("id"));
					parseState(sub, nested);
					state.addChild(nested);
					rootTree.addNestedState(nested);
				}
			}
			else if (sub.getName() == "FinalState")
			{
				nested = new ParsedState();
				nested.setFinal();
				nested.setName("FINAL_" + getFinalNamePostfix());
				if (parseState(sub, nested) != null)
				{
					state.addChild(nested);
					rootTree.addNestedState(nested);
				}
			}
			else if (sub.getName() == "InitialState")
			{
				nested = new ParsedState();
				nested.setInitial();
				if (parseState(sub, nested) != null)
				{
					rootTree.addNestedState(nested);
					state.addChild(nested);
				}
			}
		}
		return state;
	}

	/**
	 * For each choice, every transition is compared by source and target id. This runs after
	 * resolveLinkStates, so the ids recorded are those of the transitions that survive merging.
	 */
	void linkConnectionPoints() throws CodegenException
	{
		for (Choice n : rootTree.getChoices())
		{
			for (Transition t : transitions)
			{
				if (t.getSource().equals(n.getId()))
				{
					n.addOutgoing(t.getId());
				}
				if (t.getTarget().equals(n.getId()))
				{
					n.addIncoming(t.getId());
				}
			}
		}
	}
	
	/**
	 * Same matching as linkConnectionPoints, applied to junctions.
	 */
	void linkJunctions() throws CodegenException
	{
		for (Junction n : rootTree.getJunctions())
		{
			for (Transition t : transitions)
			{
				if (t.getSource().equals(n.getId()))
				{
					n.addOutgoing(t.getId());
				}
				if (t.getTarget().equals(n.getId()))
				{
					n.addIncoming(t.getId());
				}
			}
		}
	}
	
	/*
	 * joins the two transitions meeting at each pair of equally named link states
	 * into a single transition
	 */
	private void resolveLinkStates() throws CodegenException
	{
		// In the loop, "incoming" ends up holding the transition whose source is one of the pair's
		// ids, and "outgoing" the one whose target is. For example, with A->id1 and id2->B, the
		// second transition is held as incoming and the first as outgoing. The first is retargeted
		// to B and the second is removed, which leaves a single A->B.
		Transition incoming = null;
		Transition outgoing = null;
		List<LinkedState> removeMe = new ArrayList<LinkedState>();
		
		do
		{
			for (LinkedState s : linkStates)
			{
				// Any name seen once, or three or more times, stops parsing with E2020.
				if (s.getIdCount() != 2)
				{
					throw new CodegenException("E2020: Always exacatly two pseudostates with the same name, one incoming and one outgoing transition is required in a model file. Check your model");
				}
				removeMe.add(s);
				incoming = null;
				outgoing = null;
				for (Transition t : transitions)
				{
					if (s.containsId(t.getSource()))
					{
						incoming = t;
					}
					else if (s.containsId(t.getTarget()))
					{
						outgoing = t;
					}
				}
				// If either side is missing, for example a pair where no transition ends at one of
				// the ids, E2020 is thrown as well.
				if ((incoming != null) && (outgoing != null))
				{
					outgoing.setTarget(incoming.getTarget());
					transitions.remove(incoming);
				}
				else
				{
					throw new CodegenException("E2020: Always exacatly two pseudostates with the same name, one incoming and one outgoing transition is required in a model file. Check your model");
				}
			}
			// Groups are removed only after the for loop ends, because removing them during
			// iteration would break the iterator. Once every group is processed the list is empty,
			// so the do-while makes a single pass.
			for (LinkedState s : removeMe)
			{
				linkStates.remove(s);
			}
		}
		while (linkStates.size() > 0);
	}
	
	
	
	/**
	 * An End element whose Type is "1" supplies the source state id; any other End supplies the
	 * target. Label text is read only through the Segment/Anchor/FreeText/Text path and handed to
	 * parseTransitionText.
	 */
	Transition parseTransition(Element el)
	{
		Iterator<Element> it = el.getChildren().iterator();
		Transition t = new Transition(el.getAttributeValue("id"));
		while (it.hasNext())
		{
			Element sub = it.next();
			if (sub.getName() == "End")
			{
				if (sub.getAttributeValue("Type").compareTo("1") == 0)
				{
					t.setSource(sub.getAttributeValue("State"));
				}
				else
				{
					t.setTarget(sub.getAttributeValue("State"));
				}
			}
			else if (sub.getName() == "Segment")
			{
				if (sub.getChildren() == null)
				{
					break;
				}
				Element subAnchor = sub.getChild("Anchor");
				if (subAnchor != null)
				{
					Element subFree = subAnchor.getChild("FreeText");
					if (subFree != null)
					{
						Element subText = subFree.getChild("Text");
						if (subText != null)
						{
							parseTransitionText(subText.getValue(), t);
						}
					}
				}
			}
		}
		return t;
	}
	
	/**
	 * A standalone note holds generator settings, keyed by header lines. A note attached by a
	 * NoteConnector is used only if its first line starts with "Compartment:" or "compartment:".
	 * It is then recorded as a CompartmentNote bound to the connected state's id, with the
	 * remaining text trimmed, for parse to apply later.
	 */
	void parseNote(Element el, List<CompartmentNote> linkedNotes)
	{
		String text = el.getChild("Text").getValue();
		if (el.getChild("NoteConnector") == null)	// a standalone note
		{
			// Each header line is removed and the rest of the note up to the next keyword line is
			// taken as that keyword's value. "header:" takes the whole remainder and ends parsing;
			// other keywords keep scanning.
			while (text.length() != 0)
			{
				String line = TextUtils.firstLine(text);
				// The header line is cut off by its length. Each keyword value is the whole
				// remaining text, with the first match of LATER_OPTIONS replaced by nothing.
				text = text.substring(line.length());
				if (line.startsWith("header:"))
				{
					generatorFlags.header = text;
					break;
				}
				else if (line.startsWith("unknownStateHandler:"))
				{
					setUnknownStateHandler(text.replaceFirst(LATER_OPTIONS, ""));
				}
				else if (line.startsWith("AdditionalLocalMachineVars:"))
				{
					CodegenConfig.getInstance().setAdditionalLocalMachineVars(text.replaceFirst(LATER_OPTIONS, ""));
				}
				else if (line.startsWith("action:"))
				{
					this.action = text.replaceFirst(LATER_OPTIONS, "");
				}
				else if (line.startsWith("postAction:"))
				{
					this.postAction = text.replaceFirst(LATER_OPTIONS, "");
				}
			}
		}
		else
		{
			String line = TextUtils.firstLine(text);
			String rest = text.substring(line.length());
			if (line.startsWith("Compartment:") || line.startsWith("compartment:"))
			{
				Element connector = el.getChild("NoteConnector");
				if (connector != null)
				{
					Element end = connector.getChild("End");
					if (end != null)
					{
						// The Party attribute of the connector's End is the id that parse later
						// compares with state ids.
						String linkedState = end.getAttributeValue("Party");
						CompartmentNote notes = new CompartmentNote();
						notes.setText(rest.trim());
						notes.setStateId(linkedState);
						linkedNotes.add(notes);
					}
				}
				else
				{
					System.out.println("Warning: Note with keyword 'compartment:' not linked to a state");
				}
			}
			else
			{
				System.out.println("A linked note starts not with 'Compartment' and is therefore ignored");
			}
		}
	}
	
	/**
	 * Returns the generator name held in generatorFlags; nothing in this class sets it.
	 */
	public String getGeneratorName()
	{
		return generatorFlags.generatorName;
	}
}
