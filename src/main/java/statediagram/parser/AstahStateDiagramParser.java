/*
 * Reads an astah* project through the astah API and turns one state machine diagram into the state
 * tree, history states, choices, junctions and transitions that the base parser holds. parse opens
 * the project and collects the state machine diagrams found on the model, its packages, classes
 * and class operations. It picks the diagram whose owner path matches the configured class path
 * and reads the settings in the owner's comments. It then walks each top-level vertex recursively
 * through parseVertex, converts the machine's transitions, and indexes the root tree and every
 * region tree. The project is closed in a finally block even when parsing fails.
 */
package statediagram.parser;

import com.change_vision.jude.api.inf.AstahAPI;
import com.change_vision.jude.api.inf.exception.InvalidUsingException;
import com.change_vision.jude.api.inf.exception.LicenseNotFoundException;
import com.change_vision.jude.api.inf.exception.ProjectLockedException;
import com.change_vision.jude.api.inf.exception.ProjectNotFoundException;
import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.IComment;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IElement;
import com.change_vision.jude.api.inf.model.IFinalState;
import com.change_vision.jude.api.inf.model.IModel;
import com.change_vision.jude.api.inf.model.INamedElement;
import com.change_vision.jude.api.inf.model.IOperation;
import com.change_vision.jude.api.inf.model.IPackage;
import com.change_vision.jude.api.inf.model.IPseudostate;
import com.change_vision.jude.api.inf.model.IState;
import com.change_vision.jude.api.inf.model.IStateMachine;
import com.change_vision.jude.api.inf.model.IStateMachineDiagram;
import com.change_vision.jude.api.inf.model.ITransition;
import com.change_vision.jude.api.inf.model.IVertex;
import com.change_vision.jude.api.inf.project.ProjectAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Choice;
import statediagram.model.HistoryState;
import statediagram.model.Junction;
import statediagram.model.Region;
import statediagram.model.ParsedState;
import statediagram.model.StateTree;
import statediagram.model.Transition;
import text.TextUtils;

/**
 * Wrapper for state diagrams from astah*.
 */
public class AstahStateDiagramParser extends AbstractStateDiagramParser {

	/**
	 * Every CodegenException that parse throws from its catch blocks carries only this text.
	 */
	private static final String ERROR_PREFIX = "Error in astah* statediagram.parser";
	/**
	 * Gives each region a distinct name suffix. parse never resets it, so numbering continues
	 * across calls on the same instance.
	 */
	private int regionCounter = 0;
	/**
	 * Maps each collected state machine diagram to the element it was found on. collectDiagrams
	 * fills it, and parse clears it at the start and in its finally block.
	 */
	private Map<IDiagram, INamedElement> diagramOwners = null;
	/**
	 * Set at the start of each parse and closed in parse's finally block.
	 */
	private ProjectAccessor projectAccessor = null;
	
	public AstahStateDiagramParser() {
		diagramOwners = new HashMap<IDiagram, INamedElement>();
	}

	/**
	 * Prefixes the element's name with its owners' names, outermost first and separated by colons.
	 * The walk stops before an owner that has no owner of its own, so the top model's name is left
	 * out. Example: diagram D on class C in package P in the model gives "P:C:D". The walk also
	 * stops at the first owner that is not an INamedElement.
	 */
	private String getElementPath(INamedElement element) {
		StringBuilder builder = new StringBuilder();
		IElement owner = element.getOwner();
		while (owner != null && owner instanceof INamedElement && 
				owner.getOwner() != null) {
			// Inserting at index 0 puts outer owners before inner ones.
			builder.insert(0, ((INamedElement)owner).getName() + ":");
			owner = owner.getOwner();
		}
		builder.append(element.getName());
		return builder.toString();
	}
	
	/**
	 * Turns one vertex into model objects. Initial, final and ordinary states become ParsedState nodes.
	 * History pseudostates are registered on the enclosing state, and choices and junctions on
	 * currentTree; none of these three becomes a tree node.
	 */
	private void parseVertex(ParsedState state, IVertex vertex,
			boolean topLevel, int depth, StateTree currentTree) throws CodegenException {

		String name = vertex.getName();
		String vertexId = vertex.getId();
		ParsedState subState = null;

		if (vertex instanceof IPseudostate) {
			if (((IPseudostate)vertex).isInitialPseudostate()) {
				subState = new ParsedState(name.isEmpty() ? null : name, vertexId, true); // unnamed: no state constant
			} else if (((IPseudostate)vertex).isDeepHistoryPseudostate()) {
				// A deep history sets both flags on the enclosing state, and a shallow history
				// sets only setHistory. Either kind is stored in historyStates under the
				// pseudostate's id.
				state.setHistory();
				state.setDeepHistory();
				HistoryState history = new HistoryState(HistoryState.HistoryKind.Deep, vertexId, state);
				history.setName(name);
				historyStates.put(vertexId, history);
			} else if (((IPseudostate)vertex).isShallowHistoryPseudostate()) {
				state.setHistory();
				HistoryState history = new HistoryState(HistoryState.HistoryKind.Shallow, vertexId, state);
				history.setName(name);
				historyStates.put(vertexId, history);
			} else if (((IPseudostate)vertex).isChoicePseudostate()) {
				Choice choice = new Choice();
				choice.setName(vertex.getName());
				choice.setId(vertex.getId());
				// Only transition ids are recorded here. The Transition objects are built
				// separately by parseTransitions and parseInternalTransitions.
				for (ITransition t : vertex.getIncomings()) {
					choice.addIncoming(t.getId());
				}
				for (ITransition t : vertex.getOutgoings()) {
					choice.addOutgoing(t.getId());
				}
				currentTree.getChoices().add(choice);
			} else if (((IPseudostate)vertex).isJunctionPseudostate()) {
				Junction junction = new Junction();
				junction.setName(vertex.getName());
				junction.setId(vertex.getId());
				for (ITransition t : vertex.getIncomings()) {
					junction.addIncoming(t.getId());
				}
				for (ITransition t : vertex.getOutgoings()) {
					junction.addOutgoing(t.getId());
				}
				currentTree.getJunctions().add(junction);
			} else {
				// Other pseudostate kinds are only logged. subState stays null and the vertex adds
				// nothing to the model.
				System.out.println("There are unsupported elements in the " +
						"diagram: " + vertex.getName());
			}
		} else if (vertex instanceof IFinalState) {
			subState = new ParsedState(name, vertexId, false);
			subState.setFinal();
			IFinalState fs = (IFinalState) vertex;
			subState.setEntryAction(fs.getEntry());
			subState.setExitAction(fs.getExit());
			subState.setDoAction(fs.getDoActivity());
		} else if (vertex instanceof IState) {
			subState = new ParsedState(name, vertexId, false);
			IState s = (IState) vertex;
			subState.setEntryAction(s.getEntry());
			subState.setExitAction(s.getExit());
			subState.setDoAction(s.getDoActivity());
			parseInternalTransitions(vertex);
		}

		// For history, choice and junction vertices, subState is still null when their comments
		// are handed to parseCompartmentText.
		for (IComment comment : vertex.getComments()) {
			parseCompartmentText(subState,comment.getBody(),false);
		}
		
		// The condition short-circuits, so the cast to IPseudostate is reached only for vertices
		// that are neither IState nor IFinalState.
		if (vertex instanceof IState || vertex instanceof IFinalState || 
				((IPseudostate)vertex).isInitialPseudostate()) {
			// Nodes at the top level are only added to the tree. Nested nodes are also linked as
			// children of the enclosing state.
			if (topLevel) {
				currentTree.addState(subState);
			} else {
				currentTree.addState(subState);
				state.addChild(subState);				
			}

			if (vertex instanceof IState) {
				IState s = (IState) vertex;
				IStateMachine submachine =
						s.getSubmachine();
				// A submachine's transitions are parsed before its vertices. Its vertices become
				// children of subState in the same tree, as if they were nested directly.
				if (submachine != null) {
					IVertex[] vs = submachine.getVertexes();
					parseTransitions(submachine);
					for (IVertex v : vs) {
						parseVertex(subState, v, false, 0, currentTree);
					}
				} else {
					int nRegions = s.getRegionSize();
					// With two or more regions, each region gets its own Region and StateTree, and
					// that tree's root state is the parent of the region's vertices. The name
					// comes from buildRegionName with a running counter; the first region parsed
					// gets the suffix "_REGION_0". With one region or none, the subvertices are
					// parsed as plain children.
					if (nRegions > 1) {
						for (int i = 0; i < nRegions; i++) {
							Region region = new Region(subState, null);
							region.setName(
									buildRegionName(subState, "_REGION_" + regionCounter++));
							try {
								for (IVertex v : s.getSubvertexes(i)) {
									region.addStateId(v.getId());
									subState.addRegion(region);
									parseVertex(region.getStateTree().getRootState(),
											v, true, 0, region.getStateTree());
								}
							} catch (InvalidUsingException e) {
								throw new CodegenException(
										"Error in parsing astah model (regions)");
							}
						}
					} else {
						for (IVertex v : s.getSubvertexes()) {
							parseVertex(subState, v, false, 0, currentTree);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first diagram whose owner path equals the configured class path, ignoring case.
	 * Returns null when none matches, and parse turns that into an error.
	 */
	private IStateMachineDiagram findTargetDiagram(
			IStateMachineDiagram[] stateDiagrams) {
		for (int i = 0; i < stateDiagrams.length; i++) {
			if (getElementPath(stateDiagrams[i]).equalsIgnoreCase(CodegenConfig.getInstance().getClassPath())) {
				return stateDiagrams[i];
			}
		}
		return null;
	}

	@Override
	public final void parse(String astahFileName) throws CodegenException {
		try {
			// All steps after this run inside a try block whose finally closes the project.
			projectAccessor = AstahAPI.getAstahAPI().getProjectAccessor();
			if (CodegenConfig.getInstance().isDeveloperFlag()) {
				System.out.println("Open project: " + astahFileName);
			}
			projectAccessor.open(astahFileName, true, false, true);
			diagramOwners.clear();
			// Each call starts from a fresh root tree. diagramOwners is cleared because
			// collectDiagrams refills it.
			rootTree = new StateTree();

			IStateMachineDiagram[] stateDiagrams = getStateMachineDiagrams(
					projectAccessor.getProject());

			IStateMachineDiagram diagram = findTargetDiagram(stateDiagrams);
			if (diagram == null) {
				throw new CodegenException( "\nCould not find state diagram in the input file. " +
								"Check the path provided by cmd line option -t ...");
			}

			// --- parse the comments above the state machine
			IElement owner = diagram.getOwner();
			// Settings such as header, actions and the unknown-state handler come from the
			// comments on the diagram's owner.
			parseOwnerComments(owner.getComments(), owner);
			// ---

			IStateMachine stateMachine = diagram.getStateMachine();
			// Every top-level vertex is attached under the root state with topLevel set to true.
			// The machine's own transitions are added afterwards, and nested submachine
			// transitions are already added during the walk.
			for (IVertex vertex : stateMachine.getVertexes()) {
				parseVertex(rootTree.getRootState(), vertex, true, 0,
						rootTree);
			}
			parseTransitions(stateMachine);

			// States of each region tree are indexed into rootTree as well, so lookups through the
			// root tree also find region states.
			rootTree.indexStates(rootTree.getRootState());
			for (Region region : rootTree.collectRegions(rootTree.getRootState())) {
				StateTree subTree = region.getStateTree();
				rootTree.indexStates(subTree.getRootState());
			}			
			
			// The tree and all transitions are printed only when this configuration flag is set.
			if (CodegenConfig.getInstance().isEventsBitCodedFlag()) {
				rootTree.print();
				System.out.println();
				for (Transition transition : transitions) {
					transition.print();
					System.out.println("------------------");
				}
			}

		} catch (ClassNotFoundException e) {
			System.out
					.println("Error: " +
							"astah* jar files not found. Please check your class path. " +
							"See manual section 'astah*'");
			throw new CodegenException( ERROR_PREFIX );
		} catch (LicenseNotFoundException e1) {
			System.out.println("Error: astah* licenseNotFoundException");
			throw new CodegenException( ERROR_PREFIX );
		} catch (ProjectNotFoundException e1) {
			System.out.println("Error: astah* projectNotFoundException");
			throw new CodegenException( ERROR_PREFIX );
		} catch (ProjectLockedException e1) {
			System.out.println("Error: astah* projectLockedException");
			throw new CodegenException( ERROR_PREFIX );
		} catch (Throwable e2) {
			System.out.println("Error: astah* throws " +
					"an exception." + e2.getLocalizedMessage());
			throw new CodegenException( ERROR_PREFIX );
		} finally {
			// This runs on success and on failure, so the project is closed whenever it was
			// obtained.
			diagramOwners.clear();
			if (projectAccessor != null) {
				projectAccessor.close();
			}
		}

	}

	/**
	 * Skips comments whose first annotated element is the owner itself. For the others, the first
	 * line is checked against the keywords in order and the first match wins. The value is the
	 * body after that first line. "compartment:" only prints a hint, and a null array returns at
	 * once.
	 */
	private void parseOwnerComments(IComment[] ownerComments, IElement owner
			) {
		String firstLine;

		if (ownerComments == null) {
			return;
		}
		for (IComment comment : ownerComments) {
			if ((comment.getAnnotatedElements()[0].getId())
				.equals(owner.getId())) {
				continue;
			}
			firstLine = TextUtils.firstLine(comment.getBody());

			// the keyword line is skipped, the remaining text is the value
			if (firstLine.startsWith("header:")) {
				generatorFlags.header =
						comment.getBody().substring(firstLine.length());
			} else if (firstLine.startsWith("stateheader:")) {
				cppStateHeader =
						comment.getBody().substring(firstLine.length());
			} else if (firstLine.startsWith("action:")) {
				action =
						comment.getBody().substring(firstLine.length());
			} else if (firstLine.startsWith("unknownStateHandler:")) {
				setUnknownStateHandler(
						comment.getBody().substring(firstLine.length()));
			} else if (firstLine.startsWith("AdditionalLocalMachineVars:")) {
				CodegenConfig.getInstance().setAdditionalLocalMachineVars(
						comment.getBody().substring(firstLine.length()));
			} else if (firstLine.startsWith("postAction:")) {
				postAction =
						comment.getBody().substring(firstLine.length());
			} else if (firstLine.startsWith("compartment:") || firstLine.startsWith("Compartment:")) {
				System.out.println( "Info: Don't use compartments with Astah because the tool directly supports actions in states");
			}
		}
	}

	/**
	 * Internal transitions of a state are converted with the internal flag set and appended to the
	 * shared transitions list.
	 */
	private void parseInternalTransitions(IVertex vertex) {

		ITransition[] iTransitions;

		iTransitions = ((IState)vertex).getInternalTransitions();
		for (int i = 0; i < iTransitions.length; i++) {
			Transition transition = parseTransition(iTransitions[i], true);

			transitions.add(transition);
		}
	}

	/**
	 * Converts the machine's transitions, or a submachine's, as external transitions and appends
	 * them to the shared list.
	 */
	private void parseTransitions(IStateMachine stateMachine) {
		ITransition[] iTransitions;

		iTransitions = stateMachine.getTransitions();
		for (int i = 0; i < iTransitions.length; i++) {
			Transition transitionWrapper = parseTransition(iTransitions[i], false);

			transitions.add(transitionWrapper);
		}
	}

	/**
	 * When the transition has comments, only the first one is looked at, and only if it starts
	 * with "transition:". In that case the model's action, event, guard and internal flag are all
	 * ignored. Example: a comment "transition:ev1" passes "ev1" to parseTransitionText. Source and
	 * target ids are set in every case.
	 */
	private Transition parseTransition(ITransition transition, boolean isInternal) {

		String id = transition.getId();
		Transition t = new Transition(id);

		IComment[] transitionComments = transition.getComments();

		if (transitionComments.length != 0) {
			String s = transitionComments[0].getBody();
			if (s.startsWith("transition:")) {
				System.out.println("Info: You have attached a comment to a transition. " +
						"Only event definitions from this comments are used!");
				parseTransitionText(s.substring("transition:".length()), t);
			}
		} else {
			t.setAction(transition.getAction());
			parseEventText(t, transition.getEvent());				
			t.setGuard(transition.getGuard());
			t.setInternal(isInternal);
		}

		String sourceId;
		String targetId;

		sourceId = transition.getSource().getId();
		targetId = transition.getTarget().getId();
		t.setSource(sourceId);
		t.setTarget(targetId);

		return t;
	}


	/**
	 * A leading '#' marks the event as conditional and a leading '!' as externally defined; the
	 * marker is removed. Example: "#tick" gives event "tick" with setConditional. Null or empty
	 * text leaves the event unset.
	 */
	private Transition parseEventText(Transition t,
			String eventText) {
		if (t == null) {
			return t;
		}
		if (eventText == null) {
			return t;
		}
		if (eventText.length() == 0) {
			return t;
		}
		if (eventText.charAt(0) == '#') {
			t.setEvent(eventText.substring(1));
			t.setConditional();
		} else if (eventText.charAt(0) == '!') {
			t.setEvent(eventText.substring(1));
			t.setExternallyDefined();
		} else {
			t.setEvent(eventText);
		}
		return t;
	}

	/**
	 * The cast to an IStateMachineDiagram array holds because collectDiagrams adds only
	 * IStateMachineDiagram instances.
	 */
	private IStateMachineDiagram[] getStateMachineDiagrams(IModel model) {
		List<IDiagram> diagrams = new ArrayList<IDiagram>();
		diagrams = collectDiagrams(model, diagrams);
		return diagrams.toArray(new IStateMachineDiagram[diagrams.size()]);
	}

	/**
	 * Recurses into the owned elements of packages and the operations of classes. Diagrams on any
	 * other kind of element are collected only from that element itself.
	 */
	private List<IDiagram> collectDiagrams(INamedElement element, List<IDiagram> list) {
		IDiagram[] diagrams = element.getDiagrams();
		for (int i = 0; i < diagrams.length; i++) {
			if (diagrams[i] instanceof IStateMachineDiagram) {
				list.add(diagrams[i]);
				diagramOwners.put(diagrams[i], element);
			}
		}
		if (element instanceof IPackage) {
			INamedElement[] elements = ((IPackage)element).getOwnedElements();
			for (int i = 0; i < elements.length; i++) {
				list = collectDiagrams(elements[i], list);
			}
		}
		if (element instanceof IClass) {
			IOperation[] ops = ((IClass)element).getOperations();
			for (int i = 0; i < ops.length; i++) {
				list = collectDiagrams(ops[i], list);
			}
		}
		return list;
	}

	/**
	 * This parser reads astah files by name only. The XML element entry point always fails.
	 */
	@Override
	public void parse(Element astahTransObj) throws CodegenException {
		throw new CodegenException(
			"Astah statediagram.parser does not support this method.");
	}


}
