/*
 * Reads an XMI state-machine document, using JDOM, into a StateTree and a shared list of
 * Transition objects for code generation. parse drives the work. It splits the configured colon
 * path and checks the first segment against the Model name. It then walks the middle segments down
 * nested owned elements and looks for a state machine, first in a class named by the last segment
 * and otherwise in a package state machine of that name. The chosen machine's top composite state
 * is walked recursively into states and pseudostates, and its transitions are parsed. Comments are
 * collected, and SignalEvents are matched to transitions by xmi id to set event names. The lookup
 * fields are filled during parse and read by later steps, so the private finders must run in the
 * order parse calls them.
 */
package statediagram.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.jdom2.Element;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Choice;
import statediagram.model.HistoryState;
import statediagram.model.Junction;
import statediagram.model.StateTree;
import statediagram.model.Transition;
import statediagram.model.ParsedState;

/**
 * Keeps lookup state in fields that parse and its private finders set one after another; inherited
 * collections such as transitions, comments and historyStates receive the parsed results.
 */
public class ArgoUmlStateParser extends XmiStateMachineParser {

  /**
   * Contains only a non null element while a class in the context of class diagram
   * is parsed. The developer expects a statemachine within this class or none.
   */
  private Element classElement = null;

  /**
   * Contains only non null if we search for a statemachine. The state machine
   * is a child of a namespace.
   */
  private Element namespaceElement = null;

  /**
   * Starts as the Model element and is narrowed along the middle path segments; its owned elements
   * later supply the SignalEvents. It becomes null if a path segment is not found.
   */
  private Element modelElement = null;
  

  /**
   * Namespace that owns the state machine and its comments.
   */
  private Element ownerElement;

  /**
   * Informs you if the pathsegments contain a classname at the end as last segment
   */
  private boolean inClassScope = true;

  @Override
  protected final void readPathSegments() throws CodegenException {
    // Example: a configured path Model:pkg:Controller splits into three segments; the first must
    // name the model and the last names the class or state machine.
    String treepath = CodegenConfig.getInstance().getClassPath();
    pathSegments = Pattern.compile(":").split(treepath);
  }

  @Override
  protected List<Transition> transitionsForTrigger(String xmiidref) {
    List<Transition> list = new ArrayList<Transition>();
    // Linear scan over every transition parsed so far, so it only finds matches once parse has
    // collected both internal and machine-level transitions.
    for (Transition transition : transitions) {
      if (transition.getTrigger() == null)
        continue; // Skip transitions without trigger.
      // The trigger holds the xmi.idref of a SignalEvent, so equality here links an event
      // definition to each transition it fires.
      if (transition.getTrigger().compareTo(xmiidref) == 0) {
        list.add(transition);
      }
    }
    return list;
  }

  // Finds the owned element of the given parent with the given name
  final Element findNamedChild(Element parentElement, String name) {
    // Only direct children of the parent's ownedElement are scanned, and the first element whose
    // name matches wins. Null is returned when nothing matches. Unnamed children never match.
    Element nElement = parentElement.getChild("Namespace.ownedElement", umlNamespace);
    List<Element> nlist = nElement.getChildren();
    Iterator<Element> niter = nlist.iterator();
    while (niter.hasNext()) {
      Element element = niter.next();
      if (name.equals(element.getAttributeValue("name")))
        return element;
    }
    return null;
  }

  @Override
  public void parse(Element xmiRootElement) throws CodegenException {
    rootTree = new StateTree();

    // The UML namespace is kept for every later getChild lookup; elements inside XMI.content are
    // found only through it.
    umlNamespace = xmiRootElement.getNamespace("UML");
    Element xmiModelElement = xmiRootElement.getChild("XMI.content");

    readPathSegments();

    /*
     * pathSegments contain path through archive tree. Parsing starts at package name
     * given in order to determine state machine owner.
     */
    String name = pathSegments[0]; // Model
    Element xModelElement = xmiModelElement.getChild("Model", umlNamespace);
    String modelName = xModelElement.getAttributeValue("name");
    modelElement = xModelElement;

    // The first segment must equal the model name exactly, case included, otherwise parsing stops.
    if (!modelName.equals(name)) {
      throw new CodegenException("Sorry, could not find " + name);
    }

    // find state machine owner following path expression
    for (int j = 1; j < pathSegments.length - 1 && modelElement != null; j++) {
      // Each visited segment is printed as debug output when the events-bit-coded flag is set.
      if (codegen.CodegenConfig.getInstance().isEventsBitCodedFlag()) {
        System.out.println(pathSegments[j]);
      }
      // A segment that is not found makes modelElement null, which ends the loop and makes both
      // finders return null, so the exception below is thrown.
      modelElement = findNamedChild(modelElement, pathSegments[j]);

      if (j == pathSegments.length - 2)
        break;

    }

    // Class scope wins, and a package state machine is searched only when no class named by the
    // last segment owns one. findClassStateMachine must run first because it sets
    // namespaceElement, which the package search reads.
    Element stateMachineOwner = findClassStateMachine();
    if (stateMachineOwner == null) {
      stateMachineOwner = findPackageStateMachine();
    }

    if (stateMachineOwner == null) {
      throw new CodegenException("The class/package does not contain a state machine. "
          + "Check the tree '-t ....' you provided on the commandline.");
    }

    // The machine must have StateMachine.top, then a CompositeState, then its subvertex; each
    // missing level stops parsing with its own message.
    Element smElement = stateMachineOwner.getChild("StateMachine.top", umlNamespace);

    if (smElement == null) {
      throw new CodegenException("The class/namespace does not contain a state machine. " + "Check your statediagram.model!");
    }

    smElement = smElement.getChild("CompositeState", umlNamespace);

    if (smElement == null) {
      throw new CodegenException("The class does not contain a state machine. " + "Check your statediagram.model!");
    }

    Element subvertex = smElement.getChild("CompositeState.subvertex", umlNamespace);
    if (subvertex == null) {
      throw new CodegenException("The class does not contain a state machine. " + "Check your statediagram.model!");
    }

    // Top-level vertices are passed with isComposite false, so they are added to the tree
    // directly. History pseudostates at this level are owned by the root state.
    parseStateVertices(subvertex, rootTree.getRootState(), false);

    // Machine-level transitions are appended after the internal transitions that
    // parseStateVertices already added.
    Element stateMachine = stateMachineOwner.getChild("StateMachine.transitions", umlNamespace);
    List<Element> transList = stateMachine.getChildren();
    Iterator<Element> trans = transList.iterator();
    while (trans.hasNext()) {
      Element next = trans.next();
      Transition transition = parseTransition(next);
      transitions.add(transition);
    }

    // Parse comments. In case of class only
    // owned namespace related comments.
    readComments(ownerElement);
    // In class scope the enclosing package's comments are read as well as the class's own. For a
    // package machine, ownerElement already is that package, so reading it again would duplicate
    // every comment.
    if (inClassScope) {
      readComments(namespaceElement);
    }

    // SignalEvents come from the package reached by the path walk. This step must follow
    // transition parsing because parseTriggers matches against the full transitions list.
    List<Element> signalEventsList = modelElement.getChild("Namespace.ownedElement", umlNamespace).getChildren("SignalEvent", umlNamespace);
    parseTriggers(signalEventsList);

    // linkChoices does nothing in this class, so choices stay as collected. processComments and
    // relinkTree then run once all states, transitions and comments exist.
    linkChoices(rootTree);
    processComments();

    relinkTree(rootTree);

    // With the events-bit-coded flag set, the tree and every transition are dumped to standard
    // output.
    if (codegen.CodegenConfig.getInstance().isEventsBitCodedFlag()) {
      rootTree.print();
      System.out.println();
      for (Transition transition : transitions) {
        transition.print();
        System.out.println("------------------");
      }
    }
  }

  /**
   * Invoked after xml root element gained.
   *
   * @return Null if no class found else the state machine of the class
   */
  private Element findClassStateMachine() throws CodegenException {
    // A null modelElement means the path walk did not reach its last package.
    if (modelElement == null) {
      return null;
    }
    // namespaceElement is set here even when no class matches, because findPackageStateMachine
    // searches the same element afterwards.
    namespaceElement = modelElement.getChild("Namespace.ownedElement", umlNamespace);
    if (namespaceElement == null) {
      return null;
    }
    List<Element> classes = namespaceElement.getChildren("Class", umlNamespace);

    for (Element clazz : classes) {
      String classname = clazz.getAttributeValue("name");
      // A single unnamed class aborts the whole class search, so a named class listed after it is
      // never checked and the package search takes over.
      if (classname == null) {
        // "Check design - currently classes are without name !"
        return null;
      }

      // Exact, case-sensitive match against the last path segment; the first matching class is
      // used and its xmi.id is kept as ownerClassId.
      if (classname.equals(pathSegments[pathSegments.length - 1])) {
        classElement = clazz;
        ownerClassId = classElement.getAttributeValue("xmi.id");
        break;

      }
    }
    if (classElement == null) {
      return null;
    }
    ownerElement = classElement.getChild("Namespace.ownedElement", umlNamespace);
    if (ownerElement == null) {
      return null;
    }
    // Returns the class's StateMachine child, or null so that parse falls back to the package
    // search.
    return ownerElement.getChild("StateMachine", umlNamespace);
  }

  /**
   * Mainly to parse package scoped statemachines.
   *
   * @return null if package contains no statemachine or package is empty
   */
  private Element findPackageStateMachine() throws CodegenException {
    if (namespaceElement == null) {
      return null;
    }

    // Children are compared by element name only, and the first StateMachine whose name matches
    // wins.
    List<Element> nlist = namespaceElement.getChildren();
    for (Element element : nlist) {
      if (!element.getName().equals("StateMachine")) {
        continue;
      }
      String smn = element.getAttributeValue("name");
      if (smn == null) {
        System.out.println("The state machine has no name. "
            + "Read the manual on how to specify the path to a statemachine for ArgoUml > V0.32");
        continue;
      }

      // Unlike the class search, this match ignores case, so a path ending in controller finds a
      // machine named Controller.
      if (smn.equalsIgnoreCase(pathSegments[pathSegments.length - 1])) {
        // With inClassScope false, parse later reads comments only from this package.
        ownerElement = namespaceElement;
        inClassScope = false;
        return element;
      }
    }
    return null;
  }

  /**
   * Appends one CommentInfo per UML Comment child of the namespace to the shared comments list,
   * with no filtering. Only the first annotated element reference is kept, and a comment without
   * annotations keeps a null annotatedElementId.
   */
  protected final void readComments(Element namespace) {
    List<Element> nlist = namespace.getChildren("Comment", umlNamespace);
    Iterator<Element> niter = nlist.iterator();
    while (niter.hasNext()) {
      CommentInfo info = new CommentInfo();
      Element comment = niter.next();
      info.body = comment.getAttributeValue("body");
      info.commentId = comment.getAttributeValue("xmi.id");
      Element annotatedElement = comment.getChild("Comment.annotatedElement", umlNamespace);
      if (annotatedElement != null) {
        Element el = annotatedElement.getChildren().get(0);
        info.annotatedElementId = el.getAttributeValue("xmi.idref");
      }
      comments.add(info);
    }
  }

  @Override
  protected final void parseTriggers(List<Element> signalEventsList) throws CodegenException {
    // For each SignalEvent, every transition whose trigger idref equals the event's xmi.id
    // receives the event's name.
    for (Element signalEvent : signalEventsList) {
      String id = signalEvent.getAttributeValue("xmi.id");
      String name = signalEvent.getAttributeValue("name");

      List<Transition> eventTransitions = transitionsForTrigger(id);
      // An event that no transition references is reported and skipped.
      if (eventTransitions.isEmpty()) {
        System.out.println("Given trigger id is not linked to a transition: " + name);
        System.out.println("There seems to be not used transitions defined. Check design!\n");
        continue;
      }

      for (Transition currentTransition : eventTransitions) {

        // A blank or missing name leaves the transition's event unset; the note about it is
        // printed only with the developer flag.
        if (name == null || name.length() == 0 || name.trim().length() == 0) {
          if (codegen.CodegenConfig.getInstance().isDeveloperFlag()) {
            System.out.println("Info: There is an event without event name!");
            System.out.println("This is ok for transitions outgoing from choices.");
            System.out.println("Ensure all other transitions have a trigger defined.");
          }
        } else {
          // A leading # marks a conditional event: a name #timeout sets the event timeout and
          // flags the transition conditional.
          if (name.charAt(0) == '#') {
            currentTransition.setEvent(name.substring(1));
            currentTransition.setConditional();
          } else {
            currentTransition.setEvent(name);
          }
        }
      }
    }
  }

  /**
   * Builds a Transition from one UML Transition element by dispatching on each child's element
   * name. Children with other names are ignored, and a missing part leaves that field of the
   * Transition unset.
   */
  private Transition parseTransition(Element transElem) throws CodegenException {
    String id = transElem.getAttributeValue("xmi.id");
    Transition newTransition = new Transition(id);
    List<Element> list = transElem.getChildren();
    Iterator<Element> iter = list.iterator();
    while (iter.hasNext()) {
      Element element = iter.next();
      String elementName = element.getName();
      if (elementName.equals("Transition.guard")) {
        Element guardElement = element.getChild("Guard", umlNamespace);
        Element expressionElement = guardElement.getChild("Guard.expression", umlNamespace);
        // A guard without an expression only prints a warning, so the transition ends up without a
        // guard.
        if (expressionElement != null) {
          Element booleanExpression = expressionElement.getChild("BooleanExpression", umlNamespace);
          String guardBodyStr = booleanExpression.getAttributeValue("body");
          newTransition.setGuard(guardBodyStr);
        } else {
          System.out.println("XMI ActivityParser Warning: For the transition " + id + " no guard expression was found.");
        }
        // The code supports generation of CallAction or UninterpretedAction
      } else if (elementName.equals("Transition.effect")) {
        // UninterpretedAction is preferred and CallAction is the fallback; any other action kind
        // aborts parsing.
        Element actionElement = element.getChild("UninterpretedAction", umlNamespace);
        if (actionElement == null) {
          actionElement = element.getChild("CallAction", umlNamespace);
        }
        if (actionElement == null) {
          throw new CodegenException("A transition action  was neither defined as CallAction" + " nor as UninterpretedAction");
        }
        Element scriptElement = actionElement.getChild("Action.script", umlNamespace);
        if (scriptElement == null) {
          throw new CodegenException("A transition effect was neither defined as CallAction" + " nor as UninterpretedAction ");
        }
        Element actionExpression = scriptElement.getChild("ActionExpression", umlNamespace);
        String actionName = actionExpression.getAttributeValue("body");
        newTransition.setAction(actionName);
      } else if (elementName.equals("Transition.trigger")) {
        // Only a SignalEvent reference is accepted. The stored value is its xmi.idref, which
        // parseTriggers later resolves to an event name.
        Element signalEvent = element.getChild("SignalEvent", umlNamespace);
        if (signalEvent == null)
          throw new CodegenException("Only signal events are supported as transition triggers. Check your design!");
        String xmidref = signalEvent.getAttributeValue("xmi.idref");
        newTransition.setTrigger(xmidref);
      } else if (elementName.equals("Transition.source")) {
        List<Element> refs = element.getChildren();
        // The first child is taken as the vertex reference, and its xmi.idref becomes the source
        // id.
        Element vertexRef = refs.get(0);
        if (vertexRef == null)
          throw new CodegenException("Transition source is not defined. Check your design!");
        newTransition.setSource(vertexRef.getAttributeValue("xmi.idref"));
      } else if (elementName.equals("Transition.target")) {
        List<Element> refs = element.getChildren();
        // The target id is read the same way, from the first child's xmi.idref.
        Element vertexRef = refs.get(0);
        if (vertexRef == null)
          throw new CodegenException("Transition target is not defined. Check your design!");
        newTransition.setTarget(vertexRef.getAttributeValue("xmi.idref"));
      }
    }
    return newTransition;
  }

  // For parsing the compositestates
  protected final ParsedState parseStateVertices(Element subvertex, ParsedState parentState, boolean isComposite) throws CodegenException {
    Element elementList;
    // Walks the direct children of one subvertex element. Each state is built completely,
    // including its own nested subvertex, before being added, so children reach the tree before
    // their parent. It always returns null; results go into rootTree, transitions and
    // historyStates.
    List<Element> vertexList = subvertex.getChildren();
    Iterator<Element> vertices = vertexList.iterator();

    while (vertices.hasNext()) {
      Element next = vertices.next();

      if (next.getName().equals("SimpleState") || next.getName().equals("CompositeState")) {
        // Extract all the appropriate info for building
        // the statetree
        ParsedState stateNode = new ParsedState();
        stateNode.setId(next.getAttributeValue("xmi.id"));
        String stateName = next.getAttributeValue("name");
        if (stateName == null) {
          // Every simple or composite state must be named; the exception message carries its
          // xmi.id.
          throw new CodegenException("State name is null " + next.getAttributeValue("xmi.id"));
        }
        stateNode.setName(stateName);
        List<Element> list = next.getChildren();
        Iterator<Element> iter = list.iterator();
        while (iter.hasNext()) {
          Element element = iter.next();
          if (element.getName().equals("State.entry")) {

            // Entry, exit and do activities share the same lookup: UninterpretedAction first, then
            // CallAction, and the ActionExpression body is read from it.
            Element actionEle = element.getChild("UninterpretedAction", umlNamespace);
            if (actionEle == null) {
              actionEle = element.getChild("CallAction", umlNamespace);
            }

            Element scriptEle = actionEle.getChild("Action.script", umlNamespace);
            Element expressionEle = scriptEle.getChild("ActionExpression", umlNamespace);
            String entryBody = expressionEle.getAttributeValue("body");
            stateNode.setEntryAction(entryBody);
          } else if (element.getName().equals("State.exit")) {

            Element actionEle = element.getChild("UninterpretedAction", umlNamespace);
            if (actionEle == null) {
              actionEle = element.getChild("CallAction", umlNamespace);
            }

            Element scriptEle = actionEle.getChild("Action.script", umlNamespace);
            Element expressionEle = scriptEle.getChild("ActionExpression", umlNamespace);
            String exitBody = expressionEle.getAttributeValue("body");
            stateNode.setExitAction(exitBody);
          } else if (element.getName().equals("State.internalTransition")) {
            List<Element> transList = element.getChildren();
            Iterator<Element> iterator = transList.iterator();
            while (iterator.hasNext()) {
              Element ele = iterator.next();
              if (ele.getName().equals("Transition")) {
                // Internal transitions go into the same shared list as machine transitions,
                // distinguished only by the internal flag, so parseTriggers also names their
                // events.
                Transition newTransition = parseTransition(ele);
                // mark the transition as internal
                newTransition.setInternal(true);
                transitions.add(newTransition);
              }
            }

          } else if (element.getName().equals("State.doActivity")) {

            Element actionEle = element.getChild("UninterpretedAction", umlNamespace);
            if (actionEle == null) {
              actionEle = element.getChild("CallAction", umlNamespace);
            }

            Element scriptEle = actionEle.getChild("Action.script", umlNamespace);
            Element expressionEle = scriptEle.getChild("ActionExpression", umlNamespace);
            String doBody = expressionEle.getAttributeValue("body");
            stateNode.setDoAction(doBody);
          } else if (element.getName().equals("CompositeState.subvertex")) {
            // Recursion uses this state as parent with isComposite true, so its vertices are added
            // as its children and as nested states.
            parseStateVertices(element, stateNode, true);
          }
        }// end inner while

        // Top-level states are registered with addState; nested ones are attached to their parent
        // and also recorded through addNestedState.
        if (isComposite) {
          parentState.addChild(stateNode);
          rootTree.addNestedState(stateNode);
        } else {
          rootTree.addState(stateNode);
        }
      }// end if simplestate or compositestate

      else if (next.getName().equals("Pseudostate")) {
        // The initial pseudostate becomes an unnamed ParsedState flagged initial and is placed at the
        // same level as its sibling states.
        if (next.getAttributeValue("kind").equals("initial")) {
          // Create the state and set default and active
          ParsedState stateNode = new ParsedState();
          // The initial vertex keeps its xmi.id but gets no name.
          stateNode.setId(next.getAttributeValue("xmi.id"));
          stateNode.setInitial();

          if (isComposite) {
            rootTree.addNestedState(stateNode);
            parentState.addChild(stateNode);
          } else {
            rootTree.addState(stateNode);
          }
        } else if (next.getAttributeValue("kind").equals("shallowHistory")) {
          // The history pseudostate marks its owning state, which transitions ending on it target
          String id = next.getAttributeValue("xmi.id");
          // At top level parentState is the tree's root state, so a history vertex there marks the
          // root.
          historyStates.put(id, new HistoryState(HistoryState.HistoryKind.Shallow, id, parentState));
          parentState.setHistory();
        } else if (next.getAttributeValue("kind").equals("deepHistory")) {
          // The history pseudostate marks its owning state, which transitions ending on it target
          String id = next.getAttributeValue("xmi.id");
          historyStates.put(id, new HistoryState(HistoryState.HistoryKind.Deep, id, parentState));
          parentState.setHistory();
          // Deep history sets both the history flag and the deep-history flag on the owner.
          parentState.setDeepHistory();
        } else if (next.getAttributeValue("kind").equals("choice")) {
          // Choices keep only the xmi ids of their incoming and outgoing transitions and are
          // stored in the tree. Pseudostate kinds other than those tested here are ignored.
          Choice choice = new Choice();
          choice.setId(next.getAttributeValue("xmi.id"));
          elementList = next.getChild("StateVertex.outgoing", umlNamespace);
          if (elementList != null) {
            for (Element cel : elementList.getChildren()) {
              choice.addOutgoing(cel.getAttributeValue("xmi.idref"));
            }
          }
          elementList = next.getChild("StateVertex.incoming", umlNamespace);
          if (elementList != null) {
            for (Element cel : elementList.getChildren()) {
              choice.addIncoming(cel.getAttributeValue("xmi.idref"));
            }
          }
          rootTree.getChoices().add(choice);
        } else if (next.getAttributeValue("kind").equals("junction")) {
          // Junctions are collected the same way as choices, though linkJunctions in this class
          // always throws.
          Junction junction = new Junction();
          junction.setId(next.getAttributeValue("xmi.id"));
          elementList = next.getChild("StateVertex.outgoing", umlNamespace);
          if (elementList != null) {
            for (Element cel : elementList.getChildren()) {
              junction.addOutgoing(cel.getAttributeValue("xmi.idref"));
            }
          }
          elementList = next.getChild("StateVertex.incoming", umlNamespace);
          if (elementList != null) {
            for (Element cel : elementList.getChildren()) {
              junction.addIncoming(cel.getAttributeValue("xmi.idref"));
            }
          }
          rootTree.getJunctions().add(junction);
        }
      }

      // FinalState (here have the additional attribute of name)
      else if (next.getName().equals("FinalState")) {
        ParsedState stateNode = new ParsedState();
        stateNode.setFinal();
        stateNode.setId(next.getAttributeValue("xmi.id"));
        // A missing or empty name is replaced by FINAL_ plus getFinalNamePostfix(), so every final
        // state carries a name.
        String finName = next.getAttributeValue("name");
        if (finName == null) {
          stateNode.setName("FINAL_" + getFinalNamePostfix());
        } else if (finName.length() == 0) {
          stateNode.setName("FINAL_" + getFinalNamePostfix());
        } else {
          stateNode.setName(finName);
        }

        if (isComposite) {
          parentState.addChild(stateNode);
          rootTree.addNestedState(stateNode);
        } else {
          rootTree.addState(stateNode);
        }
      }

    }// end while done with states and their local transitions

    return null;
  }

  /**
   * The base-class hooks that follow do nothing in this parser, because parse and
   * parseStateVertices read paths, activities and transition details directly.
   */
  @Override
  void prepareModel(Element root) {
    // no op
  }

  @Override
  void parseEntry(Element el, ParsedState state, String stateId) {
    // no op
  }

  @Override
  void parseExit(Element el, ParsedState state, String stateId) {
    // no op
  }

  @Override
  void parseDoActivity(Element el, ParsedState state, String stateId) {
    // no op
  }

  @Override
  void resolvePathStart(Element pathstart, XmiStateMachineParser.PathCursor pathcursor) {
    // no op
  }

  @Override
  protected void collectTargetElements(List<Element> stateMachines, List<Element> signalEvents, Element pathElem, String className) throws codegen.CodegenException {
    // no op
  }

  @Override
  protected void applyTransitionDetails(Element trans, Transition transition) {
    // no op
  }

  /**
   * Left empty, so the call in parse does not link collected choices to their transitions.
   */
  @Override
  protected void linkChoices(StateTree tree) throws codegen.CodegenException {
    // no op
  }

  @Override
  public void linkJunctions(StateTree tree) throws codegen.CodegenException {
    throw new codegen.CodegenException("Junctions not supported for the selected statediagram.parser!");
  }

  @Override
  List<CommentInfo> selectComments(List<CommentInfo> comments) {
    return comments;
  }
}
