/*
 * Reads a PlantUML state diagram file and builds a StateTree of states, choices, init and final
 * states, plus the inherited transition list. parse checks the @startuml header and hands the
 * reader to parseStateBody. parseStateBody classifies each line by its whitespace tokens and calls
 * itself for each "state X {" block, returning "}" to its caller when that block closes. States
 * are created on first mention under the current container by findOrCreateState, and notes carry
 * generator directives. After the whole file is read, linkTransitions records each transition id
 * on the choices it leaves or enters.
 */
package statediagram.parser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import org.jdom2.Element;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Choice;
import statediagram.model.State;
import statediagram.model.ParsedState;
import statediagram.model.StateTree;
import statediagram.model.Transition;
import text.TextUtils;

/**
 * State Diagram Parser for PlantUML state diagram syntax using 'state' keyword
 *
 */
public class PlantUmlParser extends AbstractStateDiagramParser {

  /**
   * Shared by every recursion level: initStateCount and finalStateCount number generated states
   * Init0, Init1… and Final0, Final1…, and lineNumber counts every line read, including lines
   * consumed inside multi-line notes.
   */
  int initStateCount = 0;
  int finalStateCount = 0;
  int lineNumber = 0;

  /** Matches a note from its next directive line to the end; the text before it is a directive's value. */
  private static final String LATER_DIRECTIVES =
      "(?ms)^(header|unknownStateHandler|AdditionalLocalMachineVars|action|postAction|Compartment|compartment):.*";

  @Override
  public void parse(Element xml) throws CodegenException {
    // Only file input is supported; this overload always throws.
    throw new CodegenException("Plantuml statediagram.parser does not support this method.");
  }

  @Override
  public final void parse(final String fileName) throws CodegenException {
    if (CodegenConfig.getInstance().isDeveloperFlag()) {
      System.out.println("Open project: " + fileName);
    }

    // Each file starts from an empty tree, and every lookup in the helpers below goes through
    // rootTree.
    this.rootTree = new StateTree();

    try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {

      // An empty file gives null here, so parsing is skipped and only linkTransitions runs on the
      // empty tree.
      String line = readLine(reader);
      if (line != null) {

        if (!isStartUml(line)) {
          throw new CodegenException("File does not start with @startuml");
        } else {
          // Parse top level states (no parent state)
          String result = parseStateBody(reader, null);
          // parseStateBody reports failure through its return value rather than by throwing, so an
          // "Error" prefix is turned into an exception here.
          if (result.startsWith("Error")) {
            throw new CodegenException(result);
          }
          System.out.println(result);
        }
      }

      // All transitions and states read.Link transitions to choices.
      linkTransitions(this.rootTree);

    } catch (Exception e) {
      e.printStackTrace();
      // Every exception from the try block, including the CodegenExceptions thrown above, ends
      // here and is replaced by this generic message after its stack trace is printed.
      throw new CodegenException(
          "Exception in PlantUML parser. Send minimual example reproducing the issue.");
    }
  }

  private String readLine(BufferedReader reader) throws IOException {
    String line;
    line = reader.readLine();
    // End of file does not advance the counter, so lineNumber stays on the last real line.
    if (line != null) {
      this.lineNumber++;
    }
    return line;
  }

  /**
   * Parse state body recursive.
   *
   * @param br        buffered reader
   * @param hierarchy current parent composite state
   * @return parse status, "}" when the body of a composite state ended
   * @throws Exception on parse errors
   */
  private String parseStateBody(final BufferedReader br, final State hierarchy) throws Exception {

    final State curContainer = hierarchy;

    if (CodegenConfig.getInstance().isDeveloperFlag()) {
      System.out.println("On state hierarchy = " + hierarchy);
    }

    // The loop ends at @enduml or end of file. A nested call ending this way returns the success
    // text, which has no "}", so its caller reports unclosed braces.
    for (String line; ((line = readLine(br)) != null);) {

      if (isEndUml(line)) {
        break;
      }

      final String newLine = line.strip();
      // Blank lines and "scale" lines carry nothing for the model.
      if (isBlank(newLine) || newLine.startsWith("scale")) {
        continue;
      }

      final List<String> tokens = tokenize(newLine);
      // Must run before classification because a multi-line note consumes its following lines from
      // br; for a line that is not a note it returns "".
      final String noteText = readNoteText(br, newLine);

      // A note line shaped "note left of X ... note" yields four or more tokens, so index 3 is the
      // state name; a floating note such as "note as N1" names no state.
      if (!noteText.isEmpty()) {
        // Attach note to the referenced state.
        State target = tokens.size() > 3 ? findOrCreateState(tokens.get(3), curContainer) : null;
        // A floating note gives a null target, but its directives below are still applied.
        if (target != null) {
          target.setNote(noteText);
        }

        if (CodegenConfig.getInstance().isDeveloperFlag()) {
          System.out.print("\nNote one line " + this.lineNumber + ": " + noteText + "\n\n");
        }

        // tmp holds everything after the directive's first line: "header:" takes all following
        // text and stops the scan, while the other directives store the text up to the next
        // directive line and keep scanning.
        String tmp = noteText;
        while (tmp.length() != 0) {
          String firstLine = TextUtils.firstLine(tmp);
          tmp = tmp.substring(firstLine.length());

          if (firstLine.startsWith("header:")) {
            this.generatorFlags.header = tmp;
            break;
          }

          if (firstLine.startsWith("unknownStateHandler:")) {
            // Lines matching no directive, including the value lines just stored, are skipped one
            // per pass, so each later directive line is still reached and reads its own value.
            setUnknownStateHandler(tmp.replaceFirst(LATER_DIRECTIVES, ""));
            continue;
          }
          if (firstLine.startsWith("AdditionalLocalMachineVars:")) {
            CodegenConfig.getInstance().setAdditionalLocalMachineVars(tmp.replaceFirst(LATER_DIRECTIVES, ""));
            continue;
          }

          if (firstLine.startsWith("action:")) {
            action = tmp.replaceFirst(LATER_DIRECTIVES, "");
            continue;
          }

          if (firstLine.startsWith("postAction:")) {
            postAction = tmp.replaceFirst(LATER_DIRECTIVES, "");
            continue;
          }

          if (firstLine.startsWith("Compartment:") || firstLine.startsWith("compartment:")) {
            System.err
                .println("Compartment: not supported for this parser. "
                    + "Use the normal way to specifiy entry/exit/action code or internal events.");
            continue;
          }

        }

        // A note line skips all further classification.
        continue;
      }


      // There is no continue after a description, so the line also goes through the token-count
      // checks below, which match no other form because token 1 is ":".
      if (isStateDescription(tokens)) {
        State desc = findOrCreateState(tokens.get(0), curContainer);
        // Add description to state.
        int pos = newLine.indexOf(":");
        if (newLine.length() > pos) {
          String descText = newLine.substring(pos + 1);
          parseCompartmentText(desc, descText.strip(), false);
        }
      }

      // Choice, end state, start of composite state or simple transition
      if (tokens.size() == 3) {
        // A choice is kept only in the tree's choice list with id equal to its name, not as a
        // child of the container; findOrCreateState finds it later by that name.
        if (isChoiceDecl(tokens)) {
          final Choice choice = new Choice();
          choice.setName(tokens.get(1));
          choice.setId(tokens.get(1));

          this.rootTree.getChoices().add(choice);

          if (CodegenConfig.getInstance().isDeveloperFlag()) {
            System.out.println("Line " + this.lineNumber + ": " + "Add choice state " + choice.getName());
          }
          continue;
        }

        // "state X <<end>>" makes a final state named X inside the current container.
        if (isEndStateDecl(tokens)) {
          getOrCreateFinalState(tokens.get(1), curContainer);
          continue;
        }

        // The nested call reads lines until a closing brace line, and then this loop goes on with
        // the line after it.
        if (isCompositeStart(tokens)) {
          final State descend = findOrCreateState(tokens.get(1), curContainer);
          // Parse until end of block.
          final String endStatus = parseStateBody(br, descend);

          if (endStatus.contains("}")) {
            continue;
          } else {
            return "Error on line " + this.lineNumber + ": could not find closing braces of nested state";
          }
        }

        if (isSimpleTransition(tokens)) {
          // "[*] --> X" starts from the container's single init state, and "X --> [*]" ends in the
          // first final state found in the container, created on demand.
          if (tokens.get(0).equalsIgnoreCase("[*]")) {
            final State initState = getOrCreateInitState(tokens.get(0), curContainer);
            final State target = findOrCreateState(tokens.get(2), curContainer);

            addTransition(initState, target, "");
            if (CodegenConfig.getInstance().isDeveloperFlag()) {
              System.out.println("Line " + this.lineNumber + ": " + "Transition from init state to " + tokens.get(2));
            }
          } else if (tokens.get(2).equalsIgnoreCase("[*]")) {
            final State source = findOrCreateState(tokens.get(0), curContainer);
            final State finalState = getOrCreateFinalState(null, curContainer);
            addTransition(source, finalState, "");
            if (CodegenConfig.getInstance().isDeveloperFlag()) {
              System.out
                  .println("Line " + lineNumber + ": " + "Transition from state " + tokens.get(0) + "final state");
            }
          } else {
            final State source = findOrCreateState(tokens.get(0), curContainer);
            final State target = findOrCreateState(tokens.get(2), curContainer);
            addTransition(source, target, "");
            if (CodegenConfig.getInstance().isDeveloperFlag()) {
              System.out.println("Line " + lineNumber + ": " + "Transition from state " + tokens.get(0) + " to state "
                  + tokens.get(2));
            }
          }
          continue;
        }
      } else if (tokens.size() == 2) {
        if (CodegenConfig.getInstance().isDeveloperFlag()) {
          System.out.println("Line " + newLine + " contains 2 tokens\n");
        }
      } else if (tokens.size() == 1) {
        // Only a line made of one token starting with "}" closes a block; "} x" has two tokens and
        // is ignored.
        if (newLine.strip().startsWith("}")) {
          if (CodegenConfig.getInstance().isDeveloperFlag()) {
            System.out.println("Line " + newLine + ": " + "Parsing state " + curContainer + " finished");
          }
          return "}";
        } else {
          if (CodegenConfig.getInstance().isDeveloperFlag()) {
            System.out.println("Line " + newLine + ": contains 1 token\n");
          }
        }
      } else if (tokens.size() >= 5) {
        // Matches "A --> B : ev" or "A -> B : ev"; the text after the first colon goes to the
        // inherited parseTransitionText.
        if (isLabeledTransition(tokens)) {
          // Line is condition/action. add to transition
          String transitionText = "";

          if (tokens.size() >= 5) {
            int pos = newLine.indexOf(":");
            if (newLine.length() > pos) {
              transitionText = newLine.substring(pos + 1);
            }
          }

          State source;
          // "[*]" as source means the container's init state and as target means its first final
          // state, so one line can join both pseudo-states.
          if (tokens.get(0).equals("[*]")) {
            source = getOrCreateInitState(tokens.get(0), curContainer);
          } else {
            source = findOrCreateState(tokens.get(0), curContainer);
          }
          State target = null;
          if (tokens.get(2).equalsIgnoreCase("[*]")) {
            target = getOrCreateFinalState(null, curContainer);
          } else {
            target = findOrCreateState(tokens.get(2), curContainer);
          }

          addTransition(source, target, transitionText);

          if (CodegenConfig.getInstance().isDeveloperFlag()) {
            System.out.println("Line " + this.lineNumber + ": " + "Transition from state " + tokens.get(0) + " to state "
                + tokens.get(2) + "  " + transitionText);
          }
          continue;
        } else {
          if (CodegenConfig.getInstance().isDeveloperFlag()) {
            System.out.println("Error - Line " + this.lineNumber + ": contains 5 token\n");
          }
        }
      }
    }

    // Reached at @enduml or end of file.
    return "PlantUML File successfully parsed";
  }

  private boolean isStartUml(final String line) {
    return line.trim().startsWith("@startuml");
  }

  private Transition addTransition(final State source, final State target, final String transText) {
    // A random UUID gives each transition a distinct id even when two lines join the same pair of
    // states.
    final Transition trans = new Transition(UUID.randomUUID().toString());
    trans.setSource(source.getId());
    trans.setTarget(target.getId());

    // An unlabeled transition keeps no trigger, guard or action because its text is never parsed.
    if (!transText.isEmpty()) {
      super.parseTransitionText(transText, trans);
    }

    // Stored in the inherited list that linkTransitions scans afterwards.
    this.transitions.add(trans);
    return trans;
  }

  private State findOrCreateState(final String stateId, final State parent) throws CodegenException {


    // A bare "[H]" or "[H*]" stands for the history of the enclosing state: it sets that state's
    // mode and returns the container itself, and at top level it throws.
    if (stateId.strip().equalsIgnoreCase("[H]")) {
      if (parent == null) {
        throw new CodegenException("Line " + this.lineNumber
            + ": Exxxx: History should be set in an undefined state");        
      } else {
        parent.setHistoryMode(State.HistoryMode.FLAT);
        return parent;
      }
    } else if (stateId.strip().equalsIgnoreCase("[H*]")) {
      if (parent == null) {
        throw new CodegenException("Line " + this.lineNumber
            + ": Exxxx: Deep History should be set in an undefined state");        
      } else {
        parent.setHistoryMode(State.HistoryMode.DEEP);
        return parent;
      }
    }
    

    // Suffixes "[H]", "_H", "[H*]" and "_HH" are stripped so "Idle[H]" and "Idle" resolve to the
    // same state; only the bracketed forms set history mode.
    String plainName = "";
    if (stateId.endsWith("[H]")) {
      plainName = stateId.substring(0, stateId.length() - 3);
    } else if (stateId.endsWith("_H")) {
      plainName = stateId.substring(0, stateId.length() - 2);
    } else if (stateId.endsWith("[H*]")) {
      plainName = stateId.substring(0, stateId.length() - 4);
    } else if (stateId.endsWith("_HH")) {
      plainName = stateId.substring(0, stateId.length() - 3);
    } else {
      plainName = stateId;
    }
    
    // A name already present anywhere in the tree is reused, so a state first named inside one
    // block and later named elsewhere keeps its first parent.
    State state = this.rootTree.findState(plainName);
    // a transition names a declared choice as it names a state
    for (Choice choice : this.rootTree.getChoices()) {
      // Only the first choice with a matching name is taken, and only when no state was found.
      if (state == null && choice.getName().equals(plainName)) {
        state = choice;
      }
    }
    if (state == null) {
      // New states are added both as a child and to the tree's nested-state registry, and the
      // top-level case uses the root state as parent.
      state = new ParsedState(plainName, plainName, false);

      if (parent != null) {
        parent.addChild(state);

        this.rootTree.addNestedState(state);
        System.out.println("Line " + this.lineNumber + ": " + "Add state " + state.getName() + " in parent "
            + parent.getName());

      } else {
        // Add state as top level state
        this.rootTree.getRootState().addChild(state);

        this.rootTree.addNestedState(state);
        System.out.println("Line " + this.lineNumber + ": " + "Add state " + state.getName() + " to root");
      }
    }
    // The check runs on the original id, so "Idle[H]" sets FLAT mode while "Idle_H" only strips
    // the suffix.
    if(stateId.endsWith("[H]")) {
      state.setHistoryMode(State.HistoryMode.FLAT);
    } else if(stateId.endsWith("[H*]")) {
      state.setHistoryMode(State.HistoryMode.DEEP);
    }

    return state;
  }

  private State getOrCreateInitState(final String name, final State parent) throws CodegenException {

    State init = null;

    // Each container gets at most one init state: once found, later "[*]" sources reuse it.
    init = findInitState(parent);

    if (init == null) {
      // The counter is shared by all containers, so the first init state anywhere is Init0, the
      // next Init1.
      final String initName = "Init" + this.initStateCount++;
      init = new ParsedState(initName, initName, true);

      if (parent != null) {
        parent.addChild(init);
        if (CodegenConfig.getInstance().isDeveloperFlag()) {
          System.out.println("Line " + this.lineNumber + ": " + "Add init state " + init.getName() + " to parent state "
              + parent.getName());
        }
      } else {
        if (CodegenConfig.getInstance().isDeveloperFlag()) {
          System.out.println("Line " + this.lineNumber + ": " + "Add init state " + init.getName());
        }
        // A top-level init state goes to the tree directly, while a nested one is only added as a
        // child of its parent.
        this.rootTree.addState(init);
      }

    }

    return init;
  }

  /**
   * Find init state in parent state.
   *
   * @param parent container state
   * @return found init states or null
   */
  private State findInitState(final State parent) {
    State init = null;
    // Without break, the last initial state in the list is returned.
    if (parent == null) {
      for (final State s : rootTree.getTopLevelStates()) {
        if (s.isInitial()) {
          init = s;
        }
      }
    } else {
      for (final State s : parent.getSubstates()) {
        if (s.isInitial()) {
          init = s;
        }
      }
    }
    return init;
  }

  private State findFinalState(final String name, final State parent) {
    State fin = null;
    // The scan stops at the first final state. With a name, it returns that state only if the
    // names match; given finals "Done" then "Stop", a search for "Stop" yields null.
    if (parent == null) {
      for (final State s : this.rootTree.getTopLevelStates()) {
        if (s.isFinal() && name != null) {
          if (s.getName().equals(name)) {
            fin = s;
          }
          break;
        } else if (s.isFinal()) {
          fin = s;
          break;
        }
      }
    } else {
      for (final State s : parent.getSubstates()) {
        if (s.isFinal() && name != null) {
          if (s.getName().equals(name)) {
            fin = s;
          }
          break;
        } else if (s.isFinal()) {
          fin = s;
          break;
        }
      }
    }
    return fin;
  }

  private String readNoteText(BufferedReader reader, final String line)
      throws IOException {

    String note = "";
    // One-line forms return the text between the prefix and the trailing "note", which still
    // begins with the state name.
    if (line.startsWith("note left of") && line.endsWith("note")) {
      note = line.substring("note left of".length(),
          line.length() - "note".length());
    } else if (line.startsWith("note right of") && line.endsWith("note")) {
      note = line.substring("note right of".length(),
          line.length() - "note".length());
    } else if (line.startsWith("note") && !line.endsWith("note") && !line.contains(":")) {
      for (String newLine; ((newLine = readLine(reader)) != null);) {
        // The closing "end note" line is consumed here; an @enduml line is consumed too, so the
        // body loop then runs to end of file.
        if (isEndUml(newLine) || newLine.strip().startsWith("end note")) {
          break;
        }
        note += newLine + "\n";
      }
    }
    return note;
  }

  private State getOrCreateFinalState(final String nameOrNull, final State parentOrNull) throws CodegenException {
    State fin = findFinalState(nameOrNull, parentOrNull);
    if (fin == null) {
      final String name;
      // A named final state comes from "state X <<end>>", while an unnamed one from "X --> [*]" is
      // numbered Final0, Final1… across the whole diagram.
      if (nameOrNull != null) {
        name = nameOrNull;
      } else {
        name = "Final" + this.finalStateCount++;
      }
      fin = new ParsedState(name, name, false);
      fin.setFinal();

      if (parentOrNull != null) {
        parentOrNull.addChild(fin);
      } else {
        rootTree.addState(fin);
      }

    }

    if (fin != null && CodegenConfig.getInstance().isDeveloperFlag()) {
      System.out.println("Line " + this.lineNumber + ": " + "Add final state " + fin.getName());
    }

    return fin;
  }

  private List<String> tokenize(String s) {
    // The default delimiters split on whitespace only, so "A-->B" is one token and is matched by
    // no line form.
    final StringTokenizer tk = new StringTokenizer(s);
    final List<String> tokens = new ArrayList<>();

    while (tk.hasMoreElements()) {
      tokens.add(tk.nextToken());
    }

    return tokens;
  }


  private boolean isLabeledTransition(List<String> tokens) {

    // The caller ensures at least five tokens, so index 3 is safe; "->" also needs ":" as token 3,
    // while "-->" accepts any fourth token.
    if (tokens.get(1).equalsIgnoreCase("-->")
        || (tokens.get(1).equalsIgnoreCase("->") && tokens.get(3).equalsIgnoreCase(":"))) {
      return true;
    }

    return false;
  }

  private boolean isSimpleTransition(List<String> tokens) {
    // Only the plain "->" and "-->" arrows are matched.
    if (tokens.size() == 3
        && (tokens.get(1).equalsIgnoreCase("-->") || tokens.get(1).equalsIgnoreCase("->"))) {
      return true;
    }

    return false;
  }

  private boolean isCompositeStart(List<String> tokens) {
    // The brace must be a separate token: "state X{" gives two tokens and does not open a block.
    if (tokens.size() == 3 && tokens.get(0).equalsIgnoreCase("state") && tokens.get(2).equalsIgnoreCase(("{"))) {
      return true;
    }

    return false;
  }

  private boolean isChoiceDecl(List<String> tokens) {
    if (tokens.size() == 3 && tokens.get(0).equalsIgnoreCase("state") && tokens.get(2).equalsIgnoreCase("<<choice>>")) {
      return true;
    }

    return false;
  }

  private boolean isStateDescription(List<String> tokens) {
    // State descript line
    if (tokens.size() >= 3) {
      // The colon must stand alone, so "Idle: text" is not a description.
      if (tokens.get(1).equals(":")) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  private boolean isEndStateDecl(List<String> tokens) {
    if (tokens.size() == 3 && tokens.get(0).equalsIgnoreCase("state") && tokens.get(2).equalsIgnoreCase(("<<end>>"))) {
      return true;
    }

    return false;
  }

  private boolean isEndUml(String line) {
    return line.trim().startsWith("@enduml");
  }

  private boolean isBlank(String line) {
    return line.trim().isEmpty();
  }

  /**
   * Link transitions to each choice.
   *
   * @param tree state tree holding the choices
   */
  private void linkTransitions(StateTree tree) throws CodegenException {
    // A transition whose source and target are both the same choice is recorded as both outgoing
    // and incoming. Ids match because a choice's id is its declared name and findOrCreateState
    // returns the choice itself.
    for (Choice choice : tree.getChoices()) {
      for (Transition trans : this.transitions) {
        if (trans.getSource().equals(choice.getId())) {
          choice.addOutgoing(trans.getId());
        }
        if (trans.getTarget().equals(choice.getId())) {
          choice.addIncoming(trans.getId());
        }
      }
    }
  }
}
