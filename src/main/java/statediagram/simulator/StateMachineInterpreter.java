package statediagram.simulator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.StateTree;
import statediagram.model.Transition;
import statediagram.model.TransitionTarget;
import statediagram.generator.TransitionPath;

/**
 * Interprets a StateChart by producing action code for each event. stateVars records the current
 * substate of each composite state, and regionInterpreters run the regions of orthogonal states.
 */
public class StateMachineInterpreter implements Serializable {
  private static final long serialVersionUID = 1L;
  // Reference to the StateTree.
  private StateTree stateTree = null;
  // The List of Transitions of the StateMachine.
  private List<Transition> transitions = null;
  // The active State of a StateMachine
  private State activeState = null;
  // The inermost State
  private State innermostState = null;
  private StateChart model = null;
  // For each state, save the current sub state as stateVar.
  private Map<String, State> stateVars = new TreeMap<>();
  // References to the Interpreter classes for the regions of a StateChart
  private Map<Region, StateMachineInterpreter> regionInterpreters = new TreeMap<>();

  /**
   * Get the Interpreter of a region.
   *
   * @param region
   * @return the interpreter for a region
   */
  public StateMachineInterpreter getRegionInterpreter(Region region) {
    return regionInterpreters.get(region);
  }

  /**
   * Standard Constructor - using the StateTree instead of the StateMachine.
   *
   * @param stateTree  The StateTree of this StateMachine.
   * @param stateChart The SC.
   * @param addRegionTransitions whether the transitions of the regions are added
   */
  public StateMachineInterpreter(StateTree stateTree, StateChart stateChart,
      boolean addRegionTransitions) {
    this.stateTree = stateTree;
    transitions = stateChart.getTransitions(stateChart.getStateTree().getStates(),
        StateChart.QuoteMode.NOT_ESCAPEESCAPE_QUOTATION_MARKS,
        StateChart.ChoiceMode.RESOLVE_TRANS2_CHOICES, false);

    // add the transitions of the regions
    if (addRegionTransitions) {
      // Only the top-level interpreter merges region transitions. Region interpreters are built
      // with false.
      for (Region r : stateChart.getRegions()) {
        transitions.addAll(r.getTransitions(r.getStateTree()
            .getStates(),
            StateChart.QuoteMode.NOT_ESCAPEESCAPE_QUOTATION_MARKS,
            StateChart.ChoiceMode.RESOLVE_TRANS2_CHOICES, false));
      }
    }
    model = stateChart;
  }

  /**
   * returns the transitions of this SM
   *
   * @return listOfTransitions
   */
  public List<Transition> getTransitions() {
    return transitions;
  }

  /**
   * In case the State is a composite-state, make sure to dig down until we find
   * an elemantary state
   *
   * @param s
   * @return an Elemantary State
   * @throws CodegenException
   */
  private State resolveState(State s, State lastState) throws CodegenException {
    State tmp;
    tmp = model.getInitialState(s);
    if (tmp.isComposite()) {
      tmp = resolveState(tmp, tmp);
    }
    return tmp;
  }

  void setStateVar(String stateVar, State state) {
    stateVars.put(stateVar, state);
  }

  /**
   * Initializes the stateVars and performs the DIVEIN.
   *
   * @return the generated code.
   * @throws CodegenException
   */
  public String initialize(String s) throws CodegenException {
    // Even an empty s adds a newline, so each region's code starts with "\n".
    String generatedCode = "";
    if (s != null) {
      generatedCode += s + "\n";
    }
    generatedCode += model.generateInitCode(stateTree.getRootState(), model, 0,
        "@@@");
    activeState = model.getInitialState(stateTree.getRootState());
    // With no initial state, stateVars and regionInterpreters stay empty.
    if (activeState == null) {
      return generatedCode;
    }
    innermostState = resolveState(stateTree.getRootState(), null);
    initializeStateVars(stateTree.getRootState());

    // Every call builds fresh region interpreters and replaces those from an earlier initialize.
    for (Region r : model.getRegions()) {
      StateMachineInterpreter si = new StateMachineInterpreter(r.getStateTree(), r, false);
      si.setStateVar(r.getName(), new TransitionTarget(r, r.getStateTree().getRootState()));
      generatedCode += si.initialize("");
      regionInterpreters.put(r, si);
    }
    return generatedCode;
  }

  /**
   * Initialized the stateVariables.. For every Composite state, add a state
   * variable.
   *
   * @param root
   */
  private void initializeStateVars(State root) {
    // The "root" entry exists only when the tree root is named "root". Leaves never get an entry.
    if (root.getName()
        .equals("root")) {
      stateVars.put("root", model.getInitialState(stateTree.getRootState()));
      logDebug("::initializeStateVars->add statevar: root");
    }
    List<State> childList = stateTree.getChildStates(root, false);

    for (State s : childList) {
      if (!s.getSubstates()
          .isEmpty()) {
        stateVars.put(s.getName(), model.getInitialState(s));
        logDebug("::initializeStateVars->add statevar " + s.getName());
        initializeStateVars(s);
      }
    }
  }

  /**
   * replaces the statevar
   *
   * @param stateVar
   * @param state
   */
  private void updateStateVar(String stateVar, State state) {
    logDebug("::updateStateVar of " + stateVar + " to " + state.getName());
    stateVars.remove(stateVar);
    stateVars.put(stateVar, state);
  }

  /**
   * returns the activeState of statevar
   *
   * @param stateVar
   * @return the active State
   */
  private State getStateVar(String stateVar) {
    return stateVars.get(stateVar);
  }

  /**
   * returns a description of the statevars - used for the simulator window
   *
   * @return String description of the statevars
   */
  public String describeStateVars() {
    String s = "";
    for (String k : stateVars.keySet()) {
      // Lines come in the TreeMap's sorted key order, for example "root is Idle\n".
      s += k + " is " + stateVars.get(k)
          .getName() + "\n";
    }
    return s;
  }

  /**
   * returns the name of the innermost state
   *
   * @return the name of the innermost State
   */
  public String getInnermostStateName() {
    // Only valid after initialize(). Before that innermostState is null.
    return innermostState.getName();
  }

  public State getInnermostState() {
    return innermostState;
  }

  /**
   * Get the do actions of a state-chart hierarchy-branch, outermost first: the generated code
   * runs them on every event, before it checks the transitions.
   *
   * @param state
   * @return the string containing the do code
   */
  private String collectDoActions(State state) {
    String s = "";
    ArrayList<State> ar = new ArrayList<>();
    State current = state;
    while (current.getName()
        .compareTo("root") != 0) {
      ar.add(0, current);
      current = current.getParent();
    }
    for (State r : ar) {
      String t = r.getDoAction();
      if (t != null) {
        s += r.getDoAction() + "\n";
      }
    }
    return s;
  }

  /**
   * This is the crucial method that handles the state machine.
   *
   * @param event
   * @return the generated code for the event.
   * @throws CodegenException
   */
  public String processEvent(String event) throws CodegenException {
    // Regions of the innermost state get the event first. Every region that can handle it fires,
    // and the outer machine then does nothing.
    String generatedCode = "";
    boolean doesRegionHandleEvent = false;

    // 1. Check, if the event is consumed by any nested (aka orthogonal) state-chart..
    if (innermostState.hasRegions()) {
      for (Region r : innermostState.getRegions()) {
        StateMachineInterpreter sub = regionInterpreters.get(r);
        State orthoresult = sub.findHandlingState(event, sub.getInnermostState());
        if (orthoresult != null) {
          doesRegionHandleEvent = true;
          generatedCode += sub.processEvent(event);
        }
      }
    }
    if (!doesRegionHandleEvent) {
      // Search for a Transition starting at currentState.
      State result = findHandlingState(event, innermostState);
      // Collect all do comands - before processing the transitions
      generatedCode += collectDoActions(innermostState);
      if (result != null) {
        Transition t = findTransition(result, event);
        logDebug("Target State is " + model.getState(t.getTarget())
            .getName());
        // A self transition produces only its action, with no exit or entry code.
        if (t.isSelfTransition()) {
          // A Self Transition will not inflict exitState or onEnter commands.
          if (t.hasAction()) {
            generatedCode += t.getAction() + "\n";
          }
        } else {
          TransitionPath iter = new TransitionPath(t, model);
          for (State s : iter) {
            boolean entering = iter.isEntering();
            // The transition action is emitted at the turning point before the excluded-state
            // check, so it appears even when that state is excluded.
            if (iter.isAtTop()) {
              if (t.hasAction()) {
                generatedCode += t.getAction() + "\n";
              }
            }
            if (model.getExcludedStates()
                .contains(s)) {
              // excluded states do not synthesize any action
              continue;
            }
            // leave a composite state
            if (iter.isAtSource() && s.isComposite()) {
              generatedCode += exitState(s, model);
              continue;
            } else if (iter.isAtSource() && s.hasRegions()) {
              for (Region r : s.getRegions()) {
                StateMachineInterpreter sub = regionInterpreters.get(r);
                generatedCode += sub.exitRegion(r);
              }
              if (s.getExitAction() != null) {
                generatedCode += s.getExitAction() + "\n";
              }
              continue;
            } else if (iter.isAtTarget() && s.hasRegions()) {
              // enter the regions of an orthogonal state
              innermostState = s;
              updateStateVar(s.getParent()
                  .getName(), s);
              logDebug("New innermost state is " + s.getName());
              if (s.getEntryAction() != null) {
                generatedCode += s.getEntryAction() + "\n";
              }
              for (Region r : s.getRegions()) {
                StateMachineInterpreter sub = regionInterpreters.get(r);
                generatedCode += sub.performTransition(r, s);
              }
              continue;

              // Replace composite state and enter elementary state.
            } else if (iter.isAtTarget() && s.isComposite()) {
              // First: update the stateVars.
              updateStateVar(s.getParent()
                  .getName(), s);
              generatedCode += enterState(s, model);
              continue;
            } else if (entering && iter.isAtTop()) {
              continue;
            } else if (entering) {
              generatedCode += enterLeaf(s);
              continue;
            } else {
              generatedCode += exitLeaf(s);
              continue;
            }
          }
        }
      }
    }
    return generatedCode;
  }

  /**
   * Given a currentState, this method recursively finds a target State, that
   * can handle a given event.
   *
   * @param event        to be fired
   * @param currentState
   * @return A state, that owns the Transition with the label (event)
   */
  private State findHandlingState(String event, State currentState) {
    boolean notFound = true;
    State result = null, tempState;
    tempState = currentState;
    do {
      Transition t = findTransition(tempState, event);
      if (t != null) {
        result = tempState;
        notFound = false;
      } else {
        if (tempState.getParent()
            .getName()
            .compareTo("root") != 0) {
          tempState = tempState.getParent();
        } else {
          notFound = false;
        }
      }
    } while (notFound);
    return result;
  }

  /**
   * Get all Outgoing Trans of a given State.
   *
   * @param s
   * @return the outgoing transitions
   */
  public List<Transition> getTransitionsFrom(State s) {
    List<Transition> result = new ArrayList<>();
    for (Transition t : transitions) {
      if (t.getSource()
          .compareTo(s.getId()) == 0) {
        result.add(t);
      }
    }
    return result;
  }

  /**
   * Given a currentState - this method finds and returns the transition
   * labeled with event
   *
   * @param currentState
   * @param event
   * @return the matching transition
   */
  private Transition findTransition(State currentState, String event) {
    Transition t = null;
    List<Transition> tl = model.getOutgoingTransitions(currentState, transitions);
    if (tl.isEmpty()) {
      return null;
    }
    // A plain event name matches by event: when several transitions share the event, the last
    // one in the list wins. An event key with guard (event + "[guard]:\n", as EventMap and
    // TransitionLabel write it) matches only its own transition.
    for (Transition tr : tl) {
      if (tr.getEvent()
          .compareTo(event) == 0
          || tr.hasGuard() && (tr.getEvent() + "[" + tr.getGuard() + "]:\n").equals(event)) {
        t = tr;
      }
    }
    return t;
  }

  /**
   * Performs the onEnter of an elementary State - updates the instance
   * variable.
   *
   * @param s
   * @return code
   */
  public String enterLeaf(State s) {
    // The parent's state variable now points at this leaf.
    String code = "";
    innermostState = s;
    // update the state-var
    updateStateVar(s.getParent()
        .getName(), s);
    logDebug("New innermost state is " + s.getName());
    if (s.getEntryAction() != null) {
      code += s.getEntryAction() + "\n";
    }
    return code;
  }

  /**
   * The called method of the other interpreter.
   *
   * @param r the Region to enter
   * @return the code for this transition
   * @throws CodegenException
   */
  public String performTransition(Region r, State innermostState) throws CodegenException {
    State targetState;
    String code = "";
    // First: get the targetState and the Action of the Initial Transition
    if (r.getStateTree()
        .getRootState()
        .isHistory()) {
      // A history region resumes at its stored "root" state instead of the initial state.
      targetState = getStateVar("root");
    } else {
      targetState = r.getInitialState(r.getStateTree()
          .getRootState());
    }
    Transition t = r.getInitialTransition(targetState);
    if (t.getAction() != null) {
      code += t.getAction() + "\n";
    }
    // Second: update stateVars
    updateStateVar("root", targetState);
    code += enterState(targetState, r);
    return code;
  }

  /**
   * Enter a composite target-state - a DIVEIN is needed.
   *
   * @param s the state to enter
   */
  public String enterState(State s, StateChart stateChart) throws CodegenException {
    // A history composite re-enters its stored substate without changing it. Otherwise the initial
    // substate is recorded; the entry action comes first, then the initial-transition action.
    String code = "";
    if (s.isComposite()) {
      if (s.isHistory()) {
        State nextState = getStateVar(s.getName());
        String t = enterState(nextState, stateChart);
        if (s.getEntryAction() != null) {
          code = s.getEntryAction() + "\n" + t;
        } else {
          code = t;
        }
      } else {
        State nextState = stateChart.getInitialState(s);
        Transition t = stateChart.getInitialTransition(nextState);
        if (s.getEntryAction() != null) {
          code += s.getEntryAction() + "\n";
        }
        if (t.getAction() != null) {
          code += t.getAction() + "\n";
        }
        updateStateVar(s.getName(), nextState);
        code += enterState(nextState, stateChart);
      }
    } else {
      // The default state has been found.
      innermostState = s;
      updateStateVar(s.getParent()
          .getName(), s);
      logDebug("New innermost state is " + s.getName());
      if (s.getEntryAction() != null) {
        code += s.getEntryAction() + "\n";
      }
    }
    return code;
  }

  /**
   * The region-egde-case: when a region is left, its HS needs to be taken care
   * of.
   *
   * @param region
   * @return the exit code
   */
  public String exitRegion(Region region) {
    // Exits the region's active top state, then resets "root" to the default unless the region
    // root is a history state.
    String s = "";
    State root = getStateVar("root");
    s += exitState(root, region);
    if (region.getStateTree()
        .getRootState()
        .isHistory()) {
      logDebug("::performExit from " + region.getName() + " which is a Histroy State");
    } else {
      updateStateVar("root", model.getInitialState(region.getStateTree()
          .getRootState()));
    }
    return s;
  }

  /**
   * Exits a state, leaving its active sub states first.
   *
   * @param s
   * @return the exit code
   */
  public String exitState(State s, StateChart stateChart) {
    String code = "";
    if (s.isComposite()) {
      // Inner states are exited first, so exit actions run from the inside out.
      code += exitState(getStateVar(s.getName()), stateChart);
      // History composites keep their stored substate for the next entry.
      if (s.isHistory()) {
        logDebug("::performExit from " + s.getName() + " which is a Histroy State");
      } else {
        State nextState = stateChart.getInitialState(s);
        updateStateVar(s.getName(), nextState);
      }
    }

    if (s.getExitAction() != null) {
      code += s.getExitAction() + "\n";
    }
    return code;
  }

  /**
   * Reflects the transition change in the state-var.
   *
   * @param s
   * @return the exit code
   */
  public String exitLeaf(State s) {
    // this state is a leaf
    String code = "";
    // Leaving a state resets its parent's state variable to the parent's default, unless the
    // parent is a history state.
    if (s.getParent().isHistory()) {
      logDebug("::performExit from " + s.getParent().getName() + " which is a Histroy State");
    } else {
      State nextState = model.getInitialState(s.getParent());
      updateStateVar(s.getParent()
          .getName(), nextState);
    }
    if (s.getExitAction() != null) {
      code += s.getExitAction() + "\n";
    }
    return code;
  }

  /**
   * Print out a message.
   *
   * @param message
   */
  private void logDebug(String message) {
    if (CodegenConfig.getInstance()
        .isEventsBitCodedFlag()) {
      System.out.println(message);
    }
  }

}
