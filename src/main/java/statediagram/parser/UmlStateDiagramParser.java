/*
 * Reads a UML XMI model for one named class and feeds what it finds into the shared parser
 * machinery and the global CodegenConfig. prepareModel fills the uml and xmi namespace fields that
 * the other methods use to read namespaced ids, idrefs and types. collectTargetElements scans the
 * model's direct children: it registers classes and data types, gathers comments and signal
 * events, selects the context class, records that class's attributes and operations, and returns
 * its state machine behaviors. Later, submachine states are resolved against that context class,
 * and their connection references are queued in relinkPoints so region trees can be relinked.
 */
package statediagram.parser;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Connection;
import statediagram.model.EntryPoint;
import statediagram.model.ExitPoint;
import statediagram.model.ParsedState;
import statediagram.model.StateTree;
import statediagram.model.Transition;

/**
 * Class parses XMI model for finding statemachine(s) and comments.
 *
 */
public class UmlStateDiagramParser extends XmiStateMachineParser
{
  @Override
  void prepareModel(Element model)
  {
    umlNamespace = model.getNamespace("uml");
    xmiNamespace = model.getNamespace("xmi");
  }

  @Override
  void resolvePathStart(Element rootElement, PathCursor cursor)
  {
    // The first path segment is looked up as a direct uml-namespaced child of the root, and the
    // index moves on so the rest of the walk starts at the second segment; if there is no such
    // child, the cursor element becomes null.
    cursor.element = rootElement.getChild(pathSegments[0], umlNamespace);
    cursor.index++;
  }

  /**
   * Both reject hooks have empty bodies here, so entry and exit points pass through unchanged.
   */
  @Override
  protected void rejectExitPoint(Element xmiNode, ExitPoint exitPoint)
  {
  }

  @Override
  protected void rejectEntryPoint(Element xmiNode, EntryPoint entryPoint)
  {
  }

  @Override
  protected void onRegionTree(StateTree tree)
  {
    relinkTransitions(tree);

  }

  @Override
  protected ParsedState parseSubmachineState(final Element element,
                                        final ParsedState parent,
                                        final boolean addAsChildState,
                                        final StateTree tree,
                                        final String submachine) throws CodegenException
  {
    // The reference is looked up inside contextElement, the class chosen by collectTargetElements,
    // so that method must already have run.
    Element submachineElem = findReferencedElement(contextElement, submachine);
    if (submachineElem == null)
    {
      throw new CodegenException("M1053: Can't find sub-machine element in statediagram.model. The submachine statediagram.model does not exists within the specified class!");
    }
    // The state is built from the referenced submachine element, not from the state element
    // itself, and it goes into rootTree rather than the tree argument.
    ParsedState s = parseStateElement(submachineElem, parent, addAsChildState, rootTree);

    // parse connections:
    for (Element child : element.getChildren())
    {
      String name = child.getName();
      // Each connection child becomes a Connection holding its own xmi:id plus the idref of every
      // one of its children, and is queued in relinkPoints; any other child only prints a notice
      // and parsing goes on.
      if (name.equals("connection"))
      {
        // parse connection
        Connection conn = new Connection();
        conn.setId(child.getAttributeValue("id", xmiNamespace));
        // parse children (the reference.)
        for (Element node : child.getChildren())
        {
          conn.addReference(node.getAttributeValue("idref", xmiNamespace));
        }
        relinkPoints.add(conn);
      }
      else
      {
        System.out.println("MD statediagram.parser: Unknown element named " + name + " in state " + s.getName() + ". Report a bug");
      }
    }

    // The name parsed from the submachine is replaced by the referencing element's own name
    // attribute, so the state carries its usage name.
    s.setName(element.getAttributeValue("name"));
    return s;
  }

  @Override
  protected boolean acceptsStateMachine(String name)
  {
    // A machine named "____x" is skipped, while "Main" is accepted; only the four-underscore
    // prefix matters.
    if (name.startsWith("____"))
    {
      return false;
    }
    return true;
  }

  @Override
  List<CommentInfo> selectComments(List<CommentInfo> comments)
  {
    // Every collected comment is kept, with no filtering.
    return comments;
  }

  @Override
  protected void parseRegionChildren(Element e,
                                     ParsedState s,
                                     boolean addAsChildState,
                                     StateTree tree) throws CodegenException
  {
    super.parseRegionChildren(e, s, addAsChildState, tree);
  }

  @Override
  void parseEntry(final Element action, final ParsedState s, final String stateId)
  {
    // The name attribute wins; only when it is absent is the text of the body child used, so that
    // child has to exist. Exit and do actions below follow the same rule.
    String name = action.getAttributeValue("name");
    if (name == null)
    {
      name = action.getChild("body").getText();
    }
    s.addEntryAction(name);
  }

  @Override
  void parseExit(final Element action, final ParsedState s, final String stateId)
  {
    String name = action.getAttributeValue("name");
    if (name == null)
    {
      name = action.getChild("body").getText();
    }
    s.addExitAction(name);
  }

  @Override
  void parseDoActivity(final Element action, final ParsedState s, final String stateId)
  {
    String name = action.getAttributeValue("name");
    if (name == null)
    {
      name = action.getChild("body").getText();
    }
    s.addDoAction(name);
  }

  @Override
  protected void applyTransitionDetails(final Element link, final Transition transition)
  {
    // Children are handled in document order, so a later trigger, ownedRule or effect overwrites
    // an earlier one of the same kind.
    for (Element child : link.getChildren())
    {
      String name = child.getName();

      if (name.compareTo("trigger") == 0)
      {
        transition.setTrigger(child.getAttributeValue("event"));
      }
      else if (name.compareTo("ownedRule") == 0)
      {
        // The guard comes from the specification's body attribute, or else from the text of its
        // body child; if neither exists, setGuard receives null. Without a specification, the
        // guard is left untouched.
        Element es = child.getChild("specification");
        if (es != null)
        {
          String str = es.getAttributeValue("body");
          if (str == null)
          {
            Element gc = es.getChild("body");
            if (gc != null)
            {
              str = gc.getValue();
            }
          }
          transition.setGuard(str);
        }
      }
      else if (name.compareTo("effect") == 0)
      {
        // The name attribute is set first, and a non-empty body text then replaces it and prints
        // the warning. Example: name "a()" with body "b()" gives action "b()"; with an empty body,
        // "a()" remains.
        transition.setAction(child.getAttributeValue("name"));
        Element gc = child.getChild("body");
        if (gc != null)
        {
          String str = gc.getText();
          if (str != null && !str.isEmpty())
          {
            if (str != null)
            {
              System.out.println("Warning: Transtion's (id=" + transition.getId() + ") action code defined in 'name' field. But also in 'code' field. \nThe later overwrites the first.\nIs is recommended to use only one field.");
            }
            transition.setAction(str);
          }
        }
      }
    }
  }

  @Override
  protected void collectTargetElements(final List<Element> stateMachines,
                                       final List<Element> signalEvents,
                                       final Element model,
                                       final String className) throws CodegenException
  {
    // Only direct children of the model are scanned, and any child without an xmi:type is ignored.
    for (Element child : model.getChildren())
    {
      String tag = child.getAttributeValue("type", xmiNamespace);
      if (tag == null)
      {
        continue;
      }
      // Every class is registered with the flag true, but only the one whose name equals className
      // becomes contextElement and supplies ownerClassId; if several match, the last one wins.
      if (tag.compareTo("uml:Class") == 0)
      {
        String thisClassName = child.getAttributeValue("name");
        registerElement(child, true);
        if (className.equals(thisClassName))
        {
          contextElement = child;
          ownerClassId = child.getAttributeValue("id", xmiNamespace);
        }
      }
      else if (tag.compareTo("uml:Comment") == 0)
      {
        // A comment keeps its body, its own id and the idref of its first annotatedElement child
        // only; without that child, annotatedElementId stays unset.
        CommentInfo ci = new CommentInfo();
        ci.body = child.getAttributeValue("body");
        ci.commentId = child.getAttributeValue("id", xmiNamespace);
        Element ea = child.getChild("annotatedElement");
        if (ea != null)
        {
          ci.annotatedElementId = ea.getAttributeValue("idref", xmiNamespace);
        }
        comments.add(ci);
      }
      else if (tag.compareTo("uml:SignalEvent") == 0)
      {
        signalEvents.add(child);
      }
      else if (tag.compareTo("uml:Package") == 0)
      {
        // Packages are neither registered nor descended into, so classes nested inside a package
        // are not seen by this loop.
        continue;
      }
      else if (tag.compareTo("uml:DataType") == 0)
      {
        // Data types and primitive types are registered like classes, but with the flag false.
        registerElement(child, false);
      }
      else if (tag.compareTo("uml:PrimitiveType") == 0)
      {
        registerElement(child, false);
      }
      else
      {
        System.out.println("Unknown type (" + tag + ") in package containing the class");
      }
    }
    // If the class is not found, an exception is thrown before any attributes, operations or state
    // machines are collected.
    if (contextElement == null)
    {
      throw new CodegenException("Could not find class " + className + " in the input file");
    }

    addAttributes(contextElement);
    addOperations(contextElement);

    // collect the "ownedBehavior" elements of the class.
    for (Element behavior : contextElement.getChildren("ownedBehavior"))
    {
      // There can be other childs to graphs or matrixes or similar. So also make sure that the type contains also correct type StateMachine
      if (behavior.getAttributeValue("type", xmiNamespace).contains("uml:StateMachine"))
      {
        // Only ownedBehavior children whose xmi:type contains uml:StateMachine are returned, since
        // the class may own other behavior kinds.
        stateMachines.add(behavior);
      }
    }
  }

  private void addOperations(Element contextElement)
  {
    // The label lets the parameter loop abandon the whole operation at its first unresolvable
    // parameter.
    operations:
    for (Element operation : contextElement.getChildren("ownedOperation"))
    {
      String operationName = operation.getAttributeValue("name");
      String operationVisibility = operation.getAttributeValue("visibility");
      // operationType stays "unknownType" unless a return parameter is found among the children.
      String operationType = "unknownType";
      String returnType = null;
      List<StateVariable> parameters = new ArrayList<>();

      // Loop over the children to get the parameters.
      for (Element param : operation.getChildren())
      {
        if (!param.getName().equals("ownedParameter"))
        {
          continue;
        }
        String parameterName = param.getAttributeValue("name");
        String type = param.getAttributeValue("type");
        String direction = param.getAttributeValue("direction");

        if (type == null)
        {
          System.err.println("Unknown data type for parameter '" + parameterName + "' used in operation. It is recommended to use own data types by adding and using 'primitive types' in your model. Do not use EAs built in data types.");
          // This operation is not added; the following ones still are.
          continue operations;
        }

        // An id found in idIndex yields its refName; otherwise mapJavaType is tried, and an
        // unchanged result means the type is unknown and the operation is dropped. Example: an
        // unindexed type that maps to a different string is used with a notice.
        NamedElementRef named = idIndex.get(type);

        String concreteType;

        if (named == null)
        {
          // type seems not to be defined. Check for built in data types then...
          String t = mapJavaType(type);
          if (t.equals(type))
          {
            System.err.println("Unknown data type (" + type + ") used in operation. It is recommended to use own data types by adding and using 'primitive types' in your model. Do not use UModel's built in data types.");
            continue operations;
          }
          else
          {
            System.out.println("MagicDraw data type (" + type + ") was mapped to '" + t + "'. It is recommended to use own data types by adding and using 'primitive types' in your model");
            concreteType = t;
          }
        }
        else
        {
          concreteType = named.refName;
        }

        // A parameter named "return", or one whose direction is return, sets the operation type
        // instead of becoming an argument.
        if ((parameterName != null && parameterName.equals("return")) || "return".equals(direction))
        {
          operationType = concreteType;
        }
        else
        {
          StateVariable p = new StateVariable();
          p.type = concreteType;
          p.name = parameterName;
          parameters.add(p);
        }
      }
      // Each operation that survives is appended to the global umlOperations list, with its
      // parameters in document order.
      OperationDescriptor oper = new OperationDescriptor(operationName, operationVisibility, operationType, parameters, returnType);
      CodegenConfig.getInstance().umlOperations.add(oper);
    }
  }

  /**
   * Collect attributes from a class element.
   */
  protected void addAttributes(final Element contextElement)
  {
    List<Element> attributes = contextElement.getChildren("ownedAttribute");
    if (attributes == null)
    {
      return;
    }
    for (Element a : attributes)
    {
      String xmiType = a.getAttributeValue("type", xmiNamespace);
      // Only uml:Property attributes are kept; other owned attributes are skipped.
      if (!xmiType.equals("uml:Property"))
      {
        continue;
      }
      StateVariable attr = new StateVariable();

      attr.name = a.getAttributeValue("name");

      // A missing visibility defaults to "public"; a given one is lowercased, e.g. "Private"
      // becomes "private".
      if (a.getAttributeValue("visibility") == null)
      {
        attr.visibility = "public";
      }
      else
      {
        attr.visibility = a.getAttributeValue("visibility").toLowerCase();
      }

      attr.setAggregation(a.getAttributeValue("aggregation"));
      attr.setAssociation(a.getAttributeValue("association"));

      String type = a.getAttributeValue("type");
      NamedElementRef named = idIndex.get(type);

      // An attribute whose type id is not in idIndex is reported and left out entirely; unlike
      // operations, there is no mapJavaType fallback here.
      if (named != null)
      {
        attr.type = named.refName;

        // find default value:
        for (Element elem : a.getChildren())
        {
          // check for default value and array definition
          if (elem.getName().equals("defaultValue"))
          {
            String attrType = elem.getAttributeValue("type", xmiNamespace);
            String val = elem.getAttributeValue("value");
            // Only the string, boolean, integer and real literal kinds keep their value; any other
            // kind becomes "0".
            if (attrType.equals("uml:LiteralString") || attrType.equals("uml:LiteralBoolean") || attrType.equals("uml:LiteralInteger") || attrType.equals("uml:LiteralReal"))
            {
              attr.defaultValue = val;
            }
            else
            {
              System.err.println("Unknown type for default value of attribute " + attr.name + ". Please send a minimal example for problem analysis.");
              attr.defaultValue = "0";
            }
          }
          else if (elem.getName().equals("lowerValue"))
          {
            attr.setLowerBound(elem.getAttributeValue("value"));
          }
          else if (elem.getName().equals("upperValue"))
          {
            attr.setUpperBound(elem.getAttributeValue("value"));
          }
        }

        // A missing or empty default becomes "0", so every attribute added below has a non-empty
        // default value.
        if (attr.defaultValue == null || attr.defaultValue.isEmpty())
        {
          System.err.println("Missing definition of class attribute's default value (" + attr.name + "). Set to 0.");
          attr.defaultValue = "0";
        }
        CodegenConfig.getInstance().instanceAttributes.add(attr);
      }
      else
      {
        System.err.println("Unknown data type used in class for attribute " + attr.name + ". Please define own data types using 'primitive types'.");
      }
    }
  }
}
