package statediagram.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.generator.GeneratorFlags;
import statediagram.model.Choice;
import statediagram.model.HistoryStates;
import statediagram.model.Junction;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.ParsedState;
import statediagram.model.StateTree;
import statediagram.model.Transition;

/**
 * Base class for all model parsers.
 *
 */
public abstract class AbstractStateDiagramParser implements StateDiagramParser
{
  /**
   * A flat list shared by all regions. The onEvent: pseudo-transitions of state compartments are
   * added here as well.
   */
  protected List<Transition> transitions = new ArrayList<>();

  protected HistoryStates historyStates = new HistoryStates();
  protected GeneratorFlags generatorFlags = new GeneratorFlags();
  protected StateTree rootTree;
  /**
   * Counter behind getFinalNamePostfix(). It is never reset, so postfixes stay unique for the
   * whole lifetime of the parser instance.
   */
  protected int finalNamePostfix = 0;
  protected String action = null;
  protected String postAction = null;
  protected String unknownStateHandlerCode = null;

  /** Matches a note from its next option line to the end; the text before it is an option's value. */
  protected static final String LATER_OPTIONS = "(?ms)^(header|unknownStateHandler|AdditionalLocalMachineVars|action|postAction):.*";

  protected String cppStateHeader = null;
  protected String additionalIncludesStates = null;

  /**
   * Adds some code to the code of the header of the generator.
   *
   * @param code code
   */
  protected void appendToGeneratorFlagsHeader(String code)
  {
    // Code is concatenated with no separator, so callers must supply their own newlines.
    generatorFlags.header += code;
  }

  /**
   * Generates a unique identifier which can be appended e.g. to a state name.
   *
   * @return postfix
   */
  protected String getFinalNamePostfix()
  {
    // Post-increment: the first call returns "0", the next "1", and so on.
    return Integer.toString(finalNamePostfix++);
  }

  /**
   * Returns post-action code
   *
   * @return post-action code
   */
  public final String getPostAction()
  {
    return postAction;
  }

  /**
   * Code of statemachine's action.
   *
   * @return action
   */
  public String getAction()
  {
    return action;
  }

  @Override
  public String getCppStateHeader()
  {
    return cppStateHeader;
  }

  /**
   * Analyses a text to extract the name and the information if the state has history or not. E.g. a state name similar to 'myStateName (H)' means that the states name is
   * 'myStateName' and a history needs to be initialized. Appending the history marker is just an easy way within the statediagram to set a history flag.
   * <p>
   * This method is able to recognize the H* flag as well. This is decoded as 'Deep History' flag.
   *
   * @param s state object. This might be confusing but the state have a flag witch is set by this method.
   *
   * @param text Text to be analyses.
   * @return the extracted name from the given text without the 'History' related key words.
   */
  public String getStateNameAndHistoryFlag(final ParsedState s, final String text)
  {
    String name = text;
    // A marker at index 0 yields a position of 0, not > 0, so it is never treated as a history
    // marker.
    int pos = text.indexOf(" (H)");
    int pos2 = text.indexOf("(H)");
    int pos3 = text.indexOf("_H");
    int pos4 = text.indexOf(" (H*)");
    int pos5 = text.indexOf("(H*)");
    int pos6 = text.indexOf("_HH");

    if (pos > 0 || pos2 > 0)
    {
      name = text.substring(0, pos2);
      s.setHistory();
    }
    else if (pos6 > 0)
    {
      name = text.substring(0, pos6);
      s.setHistory();
      s.setDeepHistory();
    }
    else if (pos3 > 0)
    {
      name = text.substring(0, pos3);
      s.setHistory();
    }
    else if (pos4 > 0 || pos5 > 0)
    {
      name = text.substring(0, pos5);
      s.setHistory();
      s.setDeepHistory();
    }

    // Strips the blank that the " (H)" and " (H*)" forms leave before the marker.
    return name.strip();
  }

  /**
   * @return Additional include code for the states.
   */
  @Override
  public String getAdditionalIncludesStates()
  {
    return additionalIncludesStates;
  }

  @Override
  public void parse(String inputFile) throws CodegenException
  {
    throw new CodegenException("This statediagram.parser does not support method parse(final String inputFile)");
  }

  /**
   * Sets the flag that a history is needed for this state.
   *
   * @param state State to be updated.
   * @param tree Tree to which this state belongs to.
   */
  protected void setHistory(final ParsedState state, final StateTree tree)
  {
    // Every direct substate returned by getChildStates gets the history flag; the state passed in
    // is not flagged here.
    for (final State item : tree.getChildStates(state, false))
    {
      String name;

      // Logging happens only when the developer flag and the bit-coded events flag are both set.
      // The flag is set on the state either way.
      if (CodegenConfig.getInstance().isDeveloperFlag())
      {
        if (item.getName() != null)
        {
          name = item.getName();
        }
        else
        {
          name = "state with unknown name ";
        }
        if (CodegenConfig.getInstance().isEventsBitCodedFlag())
        {
          System.out.println("History flag of " + name + " set because parent has deep history flag set.");
        }
      }
      item.setHistory();
    }
  }

  @Override
  public GeneratorFlags getGeneratorFlags()
  {
    return generatorFlags;
  }

  @Override
  public List<Transition> getTransitions()
  {
    return transitions;
  }

  /**
   * Returns the container of all history states
   *
   * @return all history states
   */
  public HistoryStates getHistoryStates()
  {
    return historyStates;
  }

  /**
   * Search through the entire hierarchical statediagram.model for the required state, based on its ID.
   *
   * @param stateId state ID
   * @param tree Tree to search for a state
   * @return the requested state
   * @throws CodegenException Codegen exception
   */
  public State getStateFromId(final String stateId, final StateTree tree) throws CodegenException
  {
    return tree.findState(stateId);
  }

  /**
   * Search first occurence of any keyword and returns its index
   *
   * @param text The input text to parse
   * @param loc Start location (currently not evaluated, the whole text is searched)
   * @return returns the earliest occurence of a keyword or -1 if non of the keywords is part of the text
   */
  int findEarliestKeyword(final String text, int loc)
  {
    int p1 = text.indexOf("onEntry:");
    int p2 = text.indexOf("onExit:");
    int p3 = text.indexOf("action:");
    int p4 = text.indexOf("onEvent:");

    int[] positions = { p1, p2, p3, p4 };

    // Missing keywords give -1, and sorting puts them first, so the loop skips negatives. For "a
    // onExit: b action: c", the result is 2. The loc argument is ignored.
    Arrays.sort(positions);

    for (int p : positions)
    {
      if (p >= 0)
      {
        return p;
      }
    }

    return -1;
  }

  // Pattern to capture EVENT, GUARD, and ACTION
  private static final Pattern TRANSITION_PATTERN = Pattern.compile("\\s*([#!]?\\w+.*?)?" + // EVENT
                                                                                            // (starts
                                                                                            // with
                                                                                            // word
                                                                                            // char,
                                                                                            // # or
                                                                                            // !)
                                                                       "(?:\\s*\\[(.*?)]\\s*)?" + // GUARD
                                                                                                  // if
                                                                                                  // present
                                                                                                  // within
                                                                                                  // []
                                                                       "(?:/\\s*(.*))?", // ACTION
                                                                                         // if
                                                                                         // present
                                                                                         // following
                                                                                         // /
                                                                       Pattern.DOTALL);

  /**
   * This function performs the analysis of the transitions text.
   *
   * @param text The text of the transition.
   * @param transition resulting transition instance
   */
  protected void parseTransitionTextRegEx(final String text, Transition transition)
  {
    // matches() requires the whole text to fit. Event, guard and action are each optional, so an
    // empty string matches with every group null.
    final Matcher matcher = TRANSITION_PATTERN.matcher(text);

    if (matcher.matches())
    {
      // The event group is lazy, so it stops before a "[" guard or a "/" action. For "ev [x>0] /
      // doIt();", the groups are event "ev", guard "x>0" and action "doIt();".
      String event = matcher.group(1);
      String guard = matcher.group(2);
      String action = matcher.group(3);

      // Handle special prefixes
      if (event != null && event.startsWith("#"))
      {
        event = event.substring(1);
        transition.setConditional();
      }

      if (event != null && event.startsWith("!"))
      {
        event = event.substring(1);
        transition.setExternallyDefined();
      }

      // Only the event is trimmed. The guard and action are stored as captured and may be null.
      if (event != null)
      {
        transition.setEvent(event.trim());
      }

      transition.setAction(action);
      transition.setGuard(guard);
    }
    else
    {
      // The pattern accepts almost any text, so this is a safeguard rather than a normal error
      // path.
      throw new IllegalArgumentException("Input does not match expected format.");
    }
  }

  /**
   * This function performs the analysis of the transitions text.
   *
   * @param text The text of the transition.
   * @param transition resulting transition instance
   */

  protected void parseTransitionText(final String text, Transition transition)
  {
    // Regex version:
    parseTransitionTextRegEx(text, transition);

  }

  /**
   * Check if first character is '\n' and remove.
   *
   * @param userCode user code
   * @return code code
   */
  String stripLeadingNewline(final String userCode)
  {
    // check for empty command
    if (userCode.length() == 0)
    {
      return userCode;
    }

    // check if first character is a newline. Yes, then remove it:
    if (userCode.charAt(0) == '\n')
    {
      // Removes only one leading '\n'. Text that starts with "\r\n" is returned unchanged.
      return userCode.substring(1);
    }

    return userCode;
  }

  String stripNewlines(final String text)
  {
    // Removes every CR and LF, joining the lines with no space between them.
    return text.replace("\r", "").replace("\n", "");
  }

  /**
   * Shared by all states of this parser, so pseudo-transition names run pm_1, pm_2, ... across the
   * whole model.
   */
  int transitionCounter = 1; // used for naming the pseudo-transitions defined in state compartments

  /**
   * This method takes the text from the state entities compartment in the graphics description and parses the text for entry, exit, etc. methods. The function reduces
   * the text step by step and collects the code-blocks belonging together (entry, exit, etc).
   *
   * @param state State where this text shall be added.
   * @param compartmentText compartmentText
   * @param isAttributeCompartment Attribute compartment flag (not evaluated here).
   * @throws CodegenException on unknown keywords in the compartment text
   */
  @SuppressWarnings({ "checkstyle:Indentation", "checkstyle:NestedIfDepth" })
  protected void parseCompartmentText(final State state,
                                      String compartmentText,
                                      final boolean isAttributeCompartment)
                                                                            throws CodegenException
  {
    String startOfKeyword;

    // iterate through compartment text:
    while (compartmentText.length() != 0)
    {
      startOfKeyword = compartmentText;
      if (startOfKeyword.startsWith("onEntry:"))
      {
        // The substring lengths match the keywords: "onEntry:" and "onEvent:" are 8 characters,
        // "action:" and "onExit:" are 7, and "constraints:" is 12.
        startOfKeyword = startOfKeyword.substring(8); // remove keyword from text
        int pos = findEarliestKeyword(startOfKeyword, 0);
        if (pos < 0)
        {
          state.addEntryAction(startOfKeyword.trim());
          compartmentText = "";
        }
        else
        {
          state.addEntryAction(startOfKeyword.substring(0, pos).trim());
          compartmentText = startOfKeyword.substring(pos);
        }
      }
      else if (startOfKeyword.startsWith("action:"))
      {
        startOfKeyword = startOfKeyword.substring(7); // remove keyword from text
        int pos = findEarliestKeyword(startOfKeyword, 0);
        if (pos < 0)
        {
          state.addDoAction(startOfKeyword.trim());
          compartmentText = "";
        }
        else
        {
          state.addDoAction(startOfKeyword.substring(0, pos).trim());
          compartmentText = startOfKeyword.substring(pos);
        }
      }
      else if (startOfKeyword.startsWith("onExit:"))
      {
        startOfKeyword = startOfKeyword.substring(7); // remove keyword from text
        int pos = findEarliestKeyword(startOfKeyword, 0);
        if (pos < 0)
        {
          state.addExitAction(startOfKeyword.trim());
          compartmentText = "";
        }
        else
        {
          state.addExitAction(startOfKeyword.substring(0, pos).trim());
          compartmentText = startOfKeyword.substring(pos);
        }
      }
      else if (startOfKeyword.startsWith("onEvent:"))
      {
        startOfKeyword = startOfKeyword.substring(8); // remove keyword from text
        int pos = findEarliestKeyword(startOfKeyword, 0);
        if (pos < 0)
        {
          startOfKeyword = startOfKeyword.trim();
          // create pseudo-transition:
          Transition t = new Transition("pm_" + transitionCounter++);
          t.setPseudoTransition(true); // this is just a pseudo-transition (the transitions action code is internal)
          t.setSource(state.getId());
          t.setTarget(state.getId());
          this.parseTransitionText(startOfKeyword, t);
          transitions.add(t);

          compartmentText = "";
        }
        else
        {
          // create pseudo-transition:
          String code = startOfKeyword.substring(0, pos).trim();
          Transition t = new Transition("pm_" + transitionCounter++);
          t.setPseudoTransition(true); // this is just a pseudo-transition (the transitions action code is internal)
          t.setSource(state.getId());
          t.setTarget(state.getId());
          this.parseTransitionText(code, t);
          transitions.add(t);
          compartmentText = startOfKeyword.substring(pos);
        }
      }

      else if (startOfKeyword.startsWith("constraints:") ||
               startOfKeyword.startsWith("Constraints:"))
      {
        // Both spellings are 12 characters long, so a single substring length serves both.
        startOfKeyword = startOfKeyword.substring(12); // remove keyword from text
        int pos = findEarliestKeyword(startOfKeyword, 0);
        if (pos < 0)
        {
          state.addConstraint(startOfKeyword.trim());
          compartmentText = "";
        }
        else
        {
          state.addConstraint(startOfKeyword.substring(0, pos).trim());
          compartmentText = startOfKeyword.substring(pos);
        }
      }
      else
      {
        throw new CodegenException("Error in state definition text of state " + state.getName() + "\n" +
                                   "Context=" + compartmentText + "\n" +
                                   "Expecting 'onEntry:' or 'onExit' ...");
      }
    } // while
  }

  /**
   * @return true
   */
  protected boolean notAcceptUnlinkedComments()
  {
    // This base class always answers true. Subclasses may override it.
    return true;
  }

  /**
   * Finds a choice in the state tree within model or in any of its regions with given ID
   *
   * @param id ID
   * @return Choice or null
   */
  public Choice getChoiceWithIdFromAllModels(final String id)
  {
    // The root tree is searched first, then the regions found under the root ID. The first ID
    // match wins, so a duplicate ID inside a region is never returned.
    for (Choice x : getTree().getChoices())
    {
      if (x.getId().compareTo(id) == 0)
      {
        return x;

      }
    }
    for (Region r : getTree().collectRegions(rootTree.getRootState()))
    {

      for (Choice x : r.getStateTree().getChoices())
      {
        if (x.getId().compareTo(id) == 0)
        {
          return x;
        }
      }

    }
    return null;
  }

  /**
   * Finds a junction in the state tree within model or in any of its regions with given ID
   *
   * @param id ID
   * @return Junction or null
   */
  public Junction getJunctionWithIdFromAllModels(String id)
  {
    // Uses the same search order as getChoiceWithIdFromAllModels: root tree first, then regions,
    // first match wins.
    for (Junction x : getTree().getJunctions())
    {
      if (x.getId().compareTo(id) == 0)
      {

        return x;
      }
    }

    for (Region r : getTree().collectRegions(rootTree.getRootState()))
    {
      for (Junction x : r.getStateTree().getJunctions())
      {
        if (x.getId().compareTo(id) == 0)
        {
          return x;
        }
      }

    }
    return null;
  }

  public StateTree getTree()
  {
    return rootTree;
  }

  /**
   * @return the unknownStateHandlerCode
   */
  @Override
  public String getUnknownStateHandler()
  {
    return unknownStateHandlerCode;
  }

  /**
   * @param unknownStateHandlerCode the unknownStateHandlerCode to set
   */
  public void setUnknownStateHandler(String unknownStateHandlerCode)
  {
    this.unknownStateHandlerCode = unknownStateHandlerCode;
  }

  /**
   * Region names are typically not unique, so they may be prefixed with the name of the parent state.
   *
   * @param s An optional parent state. If given, the region will be prefixed by the states name
   * @param text Region name
   * @return Possible prefix + regions name.
   */
  protected String buildRegionName(ParsedState s, String text)
  {
    // The parent name and region name are joined with no separator, so "Main" and "R1" give
    // "MainR1". When the flag is set, s must be non-null.
    if (CodegenConfig.getInstance().isPrefixStateNamesWithParentName())
    {
      return s.getName() + text;
    }
    else
    {
      return text;
    }
  }

}
