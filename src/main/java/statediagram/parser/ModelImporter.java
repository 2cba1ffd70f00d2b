package statediagram.parser;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.ParsedState;
import statediagram.model.StateChart;
import statediagram.model.StateMachineBuilder;
import statediagram.model.StateTree;
import statediagram.model.Transition;

public class ModelImporter extends ScxmlParser {
	
	/**
	 * Reads only the transitions. Insert them at the top level of the statediagram and bind the child states to the
	 * transitions.
	 * 
	 * @param document The document loaded from a XML file.
	 * @param stateMachine The root item of the statemachine under construction of the statediagram.
	 * @param parentState The parent state of the transition.
	 */
	public void importTransitions(Document document, StateChart stateMachine, ParsedState parentState) throws CodegenException {
		Element rootNode = document.getRootElement();
		// Set before reading so that later inherited steps work on this chart's tree, not on one
		// from an earlier import.
		rootTree = stateMachine.getStateTree();
		for (Element itElement : rootNode.getChildren()) {
			if(itElement.getName().compareTo("Transition") == 0) {
				Transition transition = readTransition(itElement);
				// The source in the file is replaced by the parent state's name; the target is
				// replaced by the name of the state that getState resolves it to.
				transition.setSource(parentState.getName());
				transition.setTarget(stateMachine.getState(transition.getTarget()).getName());
				addTransition(stateMachine, transition);
				// Binding runs again after each added transition, so the choice lists always cover
				// every transition added so far.
				bindTransitionEndpoints(stateMachine.getStateTree(), stateMachine);
			}
		}
	}
	
	/**
	 * @param stateChartMachine The statemachine we want to import into.
	 * @param document The XML document from which we read.
	 * @param region The region object where the states and transitions are copied.
	 */
	public void importRegion(StateChart stateChartMachine, Document document, Region region) throws CodegenException {
		Element rootNode = document.getRootElement();
		// Set the root state tree of the submachine.
		rootTree = region.getStateTree();
		// Here read the states and transitions from the XML document.
		readStates(region.getStateTree(), rootNode, region);
		// Collect all transitions.
		region.getTransitions().addAll(getTransitions());
		// Resolve the connections of the states with the transitions.
		bindTransitionEndpoints(region.getStateTree(), region);
		// We don't have a init state in the state chart hierarchy so we build it here.
		rootTree.addInitState(rootTree.getRootState());
		// Now use the state machine builder as we have done it with subcharts.
		StateMachineBuilder builder = new StateMachineBuilder();		
		// The builder steps run in a fixed order: attach, then expand history states, then resolve
		// internal transitions.
		builder.attachSubmachine(stateChartMachine, region);
		// Now expand the state chart to a state machine graph by resolving history states.
		builder.expandHistoryStates(region);
		// Compute junction entry states and resolve internal transitions.
		builder.resolveInternalTransitions(region);
	}

	/**
	 * 
	 * @param document The document that is JDOM-based and contains the XML data in XML format.
	 * @param stateChartMachine The state machine to which new states and transitions are added.
	 * @param substateMachine The submachine we want to insert.
	 * @param parentState The parent state of the submachine.
	 */
	public void importSubmachine(Document document, StateChart stateChartMachine, 
							   StateChart substateMachine, ParsedState parentState) throws CodegenException {
		Element rootNode = document.getRootElement();
		// Set the root state tree of the submachine.
		rootTree = substateMachine.getStateTree();
		// Here read the states and transitions from the XML document.
		readStateContents(rootTree, rootNode, parentState, substateMachine);
		// Collect all transitions.
		substateMachine.getTransitions().addAll(getTransitions());
		// Resolve the connections of the states with the transitions.
		bindTransitionEndpoints(substateMachine.getStateTree(), substateMachine);
		// We don't have a init state in the state chart hierarchy so we build it here.
		rootTree.addInitState(rootTree.getRootState());
		
		// If we have a state chart machine with regions, the bindings of the 
		// transitions to the leaf states has top be performed also for the regions.
		for(Region region : rootTree.collectRegions(rootTree.getRootState())) {
			// Add an init state as the other region machines are used to do this.
			region.getStateTree().addInitState(region.getStateTree().getRootState());
			// Also bind the states of each region the the transitions.
			bindTransitionEndpoints(region.getStateTree(), region);			
		}

		// Now use the state machine builder as we have done it with subcharts.
		StateMachineBuilder builder = new StateMachineBuilder();		
		builder.attachSubmachine(stateChartMachine, substateMachine);
		// Now expand the state chart to a state machine graph by resolving history states.
		builder.expandHistoryStates(substateMachine);
		// Now  build also for the regions.
		for(Region region : substateMachine.getRegions()) {
			// History states are expanded in the submachine first and then in each region.
			// Internal transitions are resolved only after every history expansion is done.
			builder.expandHistoryStates(region);
		}		
		// Compute junction entry states and resolve internal transitions.
		builder.resolveInternalTransitions(substateMachine);
		// Now  build also for the regions.
		for(Region region : substateMachine.getRegions()) {
			builder.resolveInternalTransitions(region);
		}		
	}
	
	/**
	 * Imports the contents of a document below a local root node into the state diagram.
	 * in this case it is evaluated which regions already exist. The states of each region are copied to the
	 * given root node in the statediagram.
	 *
	 * @param document The document containing the states we want to insert.
	 * @param stateChartMachine The statemachine we want to import the states into.
	 * @param substateMachine The submachine we want to insert. 
	 * @param parentState The parent state of the submachine.
	 * @param rootNodeId The rootnode at which we want to insert the state machines.
	 */
	public void importRegionStates(Document document, StateChart stateChartMachine, 
		    					 StateChart substateMachine, ParsedState parentState, String rootNodeId) throws CodegenException {
		Element rootNode = document.getRootElement();
		// Set the root state tree of the submachine.
		rootTree = substateMachine.getStateTree();
		// Here read the states and transitions from the XML document.
		readStateContents(rootTree, rootNode, parentState, substateMachine);
		// We don't have a init state in the state chart hierarchy so we build it here.
		rootTree.addInitState(rootTree.getRootState());		
		// If we have a state chart machine with regions, the bindings of the 
		// transitions to the leaf states has top be performed also for the regions.
		for(Region region : parentState.getRegions()) {
			// Add an init state as the other region machines are used to do this.
			region.getStateTree().addInitState(region.getStateTree().getRootState());
			// Also bind the states of each region the transitions.
			bindTransitionEndpoints(region.getStateTree(), region);			
		}
		// Now use the state machine builder as we have done it with subcharts.
		StateMachineBuilder builder = new StateMachineBuilder();		
		builder.attachSubmachine(stateChartMachine, substateMachine);
		// Now expand the state chart to a state machine graph by resolving history states.
		builder.expandHistoryStates(substateMachine);
		// Now  build also for the regions.
		for(Region region : parentState.getRegions()) {
			builder.expandHistoryStates(region);
		}		
		// Compute junction entry states and resolve internal transitions.
		builder.resolveInternalTransitions(substateMachine);
		// Now  build also for the regions.
		for(Region region : parentState.getRegions()) {
			builder.resolveInternalTransitions(region);
		}		
		
	}

	/**
	 * As the name of the function indicates, the function removes the transitions for which no source
	 * and no target state exists in the state machine.
	 * 
	 * @param stateMachine
	 */
	void removeTransitionsWithoutStates(StateChart stateMachine) {
		// Ids are collected first and removed only after the loop, so the transition list is never
		// changed while it is being iterated.
		List<String> elementsToRemove = new ArrayList<String>();
		for(Transition transition : stateMachine.getTransitions()) {
			State sourceState = stateMachine.getState(transition.getSource());
			State targetState = stateMachine.getState(transition.getTarget());
			// A transition is kept if either of its end states exists. Only transitions with both
			// ends unresolved are removed.
			if(sourceState == null && targetState == null) {
				if(CodegenConfig.getInstance().isDeveloperFlag()) {
					System.out.println("Deleted a transtion from statediagram.model as it has no source and no target state associated.");
				}
				elementsToRemove.add(transition.getId());
			}
		}
		for(String item : elementsToRemove) {
			stateMachine.removeTransition(item);
		}
	}
	
	/**
	 * Rebuilds the incoming and outgoing transition lists of every choice in the given tree from
	 * the chart's full transition list. The lists are cleared first, so running this again gives
	 * the same result. Choices match transitions by id. A transition whose source and
	 * target are both the choice is counted only as incoming. Every transition needs a source and
	 * a target.
	 */
	protected void bindTransitionEndpoints(StateTree parent, StateChart stateMachine) {
		for(Choice choice : parent.getChoices()) {
			choice.clearIncomingTransitions();
			choice.clearOutgoingTransitions();
			String id = choice.getId();
			for(Transition transition : stateMachine.getTransitions()) {
				String targetId = transition.getTarget();
				String sourceId = transition.getSource();
				if(targetId.compareTo(id) == 0) {
					choice.addIncoming(transition.getId());
				} else if (sourceId.compareTo(id) == 0) {
					choice.addOutgoing(transition.getId());
				}
			}
		}
	}
}
