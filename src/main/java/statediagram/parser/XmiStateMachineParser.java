/*
 * Turns a JDOM tree of an XMI export into a StateTree of ParsedState objects, plus shared lists of
 * transitions, choices, junctions, history states and comments. parse is the entry point. It
 * resolves the colon-separated class path from the configuration through parseElementPath and the
 * subclass hooks resolvePathStart and collectTargetElements, then walks the top-level elements.
 * Regions go to parseRegionChildren, which recurses through parseStateElement and records every
 * transition with parseTransition. After the walk, parse splits multi-trigger transitions,
 * attaches event names from trigger elements, links choices and junctions to transitions by id,
 * applies keyword comments, and repeats the linking for each region tree. Because these later
 * steps search the transitions list, they depend on the whole document having been walked first;
 * subclasses supply the format-specific parts through the abstract methods and the empty hooks.
 */
package statediagram.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.filter.ElementFilter;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Choice;
import statediagram.model.Connection;
import statediagram.model.ConnectionList;
import statediagram.model.EntryPoint;
import statediagram.model.ExitPoint;
import statediagram.model.HistoryState;
import statediagram.model.Junction;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.ParsedState;
import statediagram.model.StateTree;
import statediagram.model.Transition;
import text.TextUtils;

/**
 * Base class for XMI based state machine parsers.
 */
public abstract class XmiStateMachineParser extends AbstractStateDiagramParser
{
	// XMI namespace
	protected Namespace xmiNamespace;

	// UML namespace
	protected Namespace umlNamespace;

	/**
	 * Position reached while resolving the configured path. resolvePathStart sets element to the
	 * starting element and index to the first segment still to be looked up, and parseElementPath
	 * walks on from there; an element left null is reported as a missing first path segment.
	 */
	class PathCursor
	{
		Element element;
		int index;

		PathCursor()
		{
			element = null;
			index = 0;
		}
	};

	// The path to the desired element in the UML file
	protected String[] pathSegments;

	// Root element of the document
	protected Element rootElement;

	// List of top-level elements in the package path.
	protected List<Element> topLevelElements;

	/**
	 * Name stored under an XMI id by registerElement; suffixed records whether the configured
	 * other-class instance postfix was appended to refName.
	 */
	class NamedElementRef
	{
		public String refName;
		public boolean suffixed;
	}

	/**
	 * Numbers regions that lack a name attribute. It only grows during the parser's lifetime, so
	 * generated names stay distinct across all states, e.g. REGION_NAME0 then REGION_NAME1.
	 */
	protected int regionCounter = 0;
	/**
	 * Connection points whose id relinkTransitions replaces in transition sources and targets;
	 * within this class the list is only read.
	 */
	protected ConnectionList relinkPoints = new ConnectionList();

	/**
	 * Set by readExporterInfo when a Documentation element exists; it stays null otherwise and can
	 * also be set to null when no version is given.
	 */
	protected String exporterVersion = null;

	/**
	 * Maps an xmi:id to the name registered for it. A second registration under the same id
	 * replaces the first.
	 */
	Map<String, NamedElementRef> idIndex = new HashMap<String, NamedElementRef>();
	protected Element contextElement = null;

	// Id of the class owning the state machine; comments linked elsewhere are ignored
	String ownerClassId = "";

	/**
	 * Records an element's name under its xmi:id so that references by id can later be turned into
	 * names. With suffixed true and a name present, the configured other-class instance postfix is
	 * appended to the name. An element lacking either a name or an xmi:id is not recorded, though
	 * a reference object is still built.
	 */
	protected void registerElement(Element ent, boolean suffixed) {
		NamedElementRef elementRef = new NamedElementRef();
		elementRef.suffixed = suffixed;

		if (suffixed && ent.getAttributeValue("name") != null)
		{
			elementRef.refName = ent.getAttributeValue("name") +
			CodegenConfig.getInstance().getOtherClassInstanceAttributePostfix();
		}
		else
		{
			elementRef.refName = ent.getAttributeValue("name");

		}

		// The id is read in the XMI namespace, while name is read as an unqualified attribute.
		final String entityId = ent.getAttributeValue("id",xmiNamespace);

		if(null != elementRef.refName && null != entityId)
			idIndex.put(entityId, elementRef);
	}


	// Map a UML or Java type name to the configured target type
	String mapJavaType(String typeName)
	{
		// Matching is by substring, in the order of the tests, and the first hit wins: "Boolean"
		// is tested before "String" and "Integer" before "int", so "uml:LiteralInteger" takes the
		// Integer branch. A name matching no test is returned unchanged, and typeName must not be
		// null because contains is called on it directly.
		if (typeName.contains("Boolean") || typeName.contains("boolean") || typeName
				.contains("uml:LiteralBoolean")) {
			return CodegenConfig.getInstance().getBoolType();

		} else if (typeName.contains("String")) {
			return CodegenConfig.getInstance().getUmlString();

		} else if (typeName.contains("Integer") || typeName.contains(
				"LiteralInteger")) {
            return CodegenConfig.getInstance().getUmlInt();

		} else if (typeName.contains("Real") || typeName.contains(
				"LiteralReal")) {
            return CodegenConfig.getInstance().getUmlDouble();

		} else if (typeName.contains("UnlimitedNatural")) {
            return CodegenConfig.getInstance().getUmlDouble();

		} else if (typeName.contains("void")) {
			return "void";

		} else if (typeName.contains("byte")) {
		    return CodegenConfig.getInstance().getUint8Type();

		} else if (typeName.contains("char")) {
			return "char";

		} else if (typeName.contains("double")) {
		    return CodegenConfig.getInstance().getUmlDouble();

		} else if (typeName.contains("float")) {
		    return CodegenConfig.getInstance().getUmlFloat();

		} else if (typeName.contains("int")) {
		    return CodegenConfig.getInstance().getUmlInt();

		} else if (typeName.contains("long")) {
		    return CodegenConfig.getInstance().getUmlLong();

		} else if (typeName.contains("short")) {
		    return CodegenConfig.getInstance().getUmlShort();
		} else {
			return typeName;
		}
	}

	/**
	 * Returns every transition whose current trigger value equals triggerId, in list order, or an
	 * empty list. The comparison is against an xmi:id, so it relies on transitions still carrying
	 * trigger ids, as they do before parseTriggers adds event names. compareTo needs a non-null
	 * triggerId whenever some transition has a trigger.
	 */
	protected List<Transition> transitionsForTrigger(String triggerId)
	{
		final List<Transition> linkedTransitions = new ArrayList<Transition>();

		for(final Transition tr : transitions)
		{
			if(null != tr.getTrigger() &&
			   0 == tr.getTrigger().compareTo(triggerId))
			{
				linkedTransitions.add(tr);
			}
		}

		return linkedTransitions;
	}

	/**
	 * Splits the configured class path at ":"; for example "Model:pkg:Machine" gives three
	 * segments. parseElementPath walks all but the last and hands the last to
	 * collectTargetElements as the leaf name. Pattern.split drops trailing empty segments, so
	 * "a:b:" gives two.
	 */
	protected void readPathSegments() throws CodegenException
    {
		final String PathSeparatorString = ":";

        final String path = CodegenConfig.getInstance().getClassPath();

        final Pattern patternPackageStatemachinePath = Pattern.compile(PathSeparatorString);

        pathSegments = patternPackageStatemachinePath.split(path);

    }


    /**
     * Returns the first transition whose trigger equals the given id, or null; unlike
     * transitionsForTrigger it stops at the first match.
     */
    protected Transition findTransition(String triggerReferenceId) {
		for(final Transition e : transitions) {
			if(null != e.getTrigger() &&
			   0 == e.getTrigger().compareTo(triggerReferenceId)) {
				return e;
			}
		}

		return null;
	}

    /**
     * Overriding this allows to filter out all state machines in an XMI
     * source except for the one the user is interested in.
     */
	protected boolean acceptsStateMachine(final String smName)
	{
	    // The default accepts every name, including null when the element has no name attribute.
	    return true;
	}

	/**
	 * Hook called for the root tree and for each region tree after parsing.
	 */
	protected void onRegionTree(StateTree t) {

	}

    /**
     * Lists candidate paths after a path lookup has failed. For each ownedBehavior element
     * anywhere below root, it climbs the ancestors and collects the names of those typed uml:Class
     * or uml:Package. After reversing, it prints them outermost first and joined by ":", which is
     * the same form as the configured path; a class C inside package P prints "P:C". The
     * ownedBehavior's own name is not part of the output.
     */
    protected void printStateMachinePaths(Element root)
    {
        for (Element elSm : root.getDescendants(new ElementFilter("ownedBehavior")))
        {
            List<String> nameSpaces = new ArrayList<String>();
            Element parent = null;

            for (parent = elSm.getParentElement(); parent != null; parent = parent.getParentElement())
            {
                // Ancestors without an xmi:type, or with any other type, add nothing, so model
                // roots and regions do not appear in the printed path.
                Attribute parentType = parent.getAttribute("type",xmiNamespace);
                if (parentType != null)
                {
                    String parentTypeValue = parentType.getValue();
                    if (parentTypeValue != null)
                    {
                        if (parentTypeValue.equals("uml:Class"))
                        {
                            nameSpaces.add(parent.getAttributeValue("name"));
                        }
                        else if (parentTypeValue.equals("uml:Package"))
                        {
                            nameSpaces.add(parent.getAttributeValue("name"));
                        }
                    }
                }
            }

            // prepare for good looking output
            Collections.reverse(nameSpaces);
            // The iterator prints a separator only when another name follows, so no trailing colon
            // is written.
            Iterator<String> searchListIterator = nameSpaces.iterator();

            System.out.print("Do you mean the following state machine(s) found in the statediagram.model file?\n\"");

            while(searchListIterator.hasNext())
            {
                final String parentName = searchListIterator.next();
                System.out.print(parentName);
                if (searchListIterator.hasNext())
                    System.out.print(":");
            }

            System.out.println("\"");
        }
    }

	/**
	 * Parses the state machine selected by the configured path from the XMI document.
	 */
	@Override
	public void parse(Element resultRoot) throws CodegenException
	{
		this.rootElement = resultRoot;

		// prepareModel runs here and again inside parseElementPath, so an implementation is called
		// twice for each parse.
		prepareModel(resultRoot);

		// A fresh tree and a fresh topLevelElements list replace those of any earlier call. The
		// transitions and comments lists are not reset here.
		rootTree = new StateTree();

		topLevelElements = new ArrayList<Element>();

		List<Element> triggerElements = new ArrayList<Element>();

		// Find the element named by the supplied path
		try
		{
		    // Fills topLevelElements with the elements below the path target and triggerElements
		    // with the trigger definitions read later by parseTriggers.
		    parseElementPath(resultRoot,topLevelElements, triggerElements);
		}
		catch (Exception e)
		{
		    // Any exception from the path walk first prints the candidate paths and is then
		    // rethrown as a CodegenException that carries only the message text.
		    printStateMachinePaths(resultRoot);
		    throw new CodegenException(e.getMessage());
		}

		// Always parse all the elements at the first level below
		// the model element referenced by the path.
		//
		for (Element firstLevelElement : topLevelElements)
		{
			// Ignore submachine elements
			if(firstLevelElement.getAttributeValue("submachineState")!= null )
				continue;

			// Loop over the children.
			List<Element> allChildren = firstLevelElement.getChildren();

			// The children of each top-level element are dispatched by their xmi:type; elements
			// with a submachineState attribute were skipped just above.
			Iterator<Element> childIterator = allChildren.iterator();

			while (childIterator.hasNext())
			{
				Element childElement = childIterator.next();

				// The type is read in the XMI namespace. An untyped child is skipped unless its
				// element name is region, in which case it is parsed like a uml:Region.
				Attribute typeAttribute = childElement.getAttribute("type",xmiNamespace);

				if ( typeAttribute == null && childElement.getName().compareTo("region") == 0)
				{
					// Regions directly below the path target use addAsChildState false, so their
					// states go into rootTree through addState instead of becoming children of the
					// root state.
					parseRegionChildren(childElement, rootTree.getRootState(), false, rootTree);
				}
				else if ( typeAttribute == null)
				{
					continue;
				}
				else if (typeAttribute.getValue().compareTo("uml:Region") == 0)
				{
					parseRegionChildren(childElement, rootTree.getRootState(), false, rootTree);
				}
				else if (typeAttribute.getValue().compareTo("uml:Comment") == 0)
				{
					addComment(childElement);
				}
				else if (typeAttribute.getValue().compareTo("uml:StateMachine") == 0)
				{
					// Subclasses can narrow parsing to one state machine by name; a rejected
					// machine contributes no states, although its sibling transitions and comments
					// are still read.
					if (this.acceptsStateMachine(childElement.getAttributeValue("name")))
					{
    					// A state machine becomes one ParsedState under the root state. Its
    					// regions are parsed into rootTree by parseStateElement, and any
    					// transitions found in it land in the shared list.
    					ParsedState newState = parseStateElement(childElement, null, false, rootTree);
    					rootTree.getRootState().addChild(newState);
    
    					rootTree.addNestedState(newState);
					}
				}
				else if (typeAttribute.getValue().compareTo("uml:Transition") == 0)
				{
					// Transitions placed directly below the state machine element
					this.parseTransition(null, childElement);
				}
				else if(CodegenConfig.getInstance().isEventsBitCodedFlag())
				{
					// Unhandled types are reported only when the events-bit-coded flag is set and
					// are otherwise passed over silently.
					System.out.println(typeAttribute.getValue() + " is not handled here. This indicates a potential problem in the xmi export or new feature of your tool. Please send a min. example that shows this behaviour to support@vendor.example");
				}
			}
		}

		// Turn transitions for multiple triggers into multiple transitions
		splitMultiTriggerTransitions(this.getTree());
		
		// Runs after splitting, so the copies made there are already in transitions and are
		// matched by trigger id like the originals.
		parseTriggers(triggerElements);
		// The root tree hook runs before linking, so a subclass sees choices and junctions before
		// their transition ids are attached by linkChoices and linkJunctions.
		onRegionTree(rootTree);

		// Linking scans the complete transitions list, so it must follow the walk, the split and
		// the trigger step.
		linkChoices(rootTree);

		linkJunctions(rootTree);

		// Comments are evaluated only after the tree is built, because compartment comments look
		// up their state in rootTree.
		processComments();

        // Called with rootTree itself, so the root state is copied from the same tree it lives in.
        relinkTree(rootTree);

		// Choices and junctions found inside a parallel region are held by that region's own
		// StateTree, so each region tree gets its own hook call and linking pass.
		for (Region region : rootTree.collectRegions(rootTree.getRootState())) {
		    onRegionTree(region.getStateTree());
			linkChoices(region.getStateTree());
			linkJunctions(region.getStateTree());
		}

		// Debug dump of every transition, printed only under the events-bit-coded flag.
		if(CodegenConfig.getInstance().isEventsBitCodedFlag())
        {
            System.out.println();

             for( Transition tr : transitions )
             {
                 tr.print();
                 System.out.println("------------------");
             }
        }
	}

	/**
	 * Turn multiple uml triggers for a transition into multiple transitions
	 * with a single trigger
	 */
	private void splitMultiTriggerTransitions(StateTree tree) throws CodegenException {
		// Copies are collected in a separate list and appended after the loop, because adding to
		// transitions while the for-each loop iterates it would invalidate the iterator.
		List<Transition> newTransitions = new ArrayList<Transition>();

		for (Transition t : transitions) {
			if (t.triggerCount() != 0)
			{
				// Trigger 0 stays on the original transition and each further trigger gets its own
				// copy. A transition with triggers A, B and C keeps A and yields two copies for B
				// and C, printing M1055 once per copy.
				for (int i = 1; i < t.triggerCount(); i++) {
					System.out.println("M1055: Found a transition with multiple triggers. Create multiple transitions from it.");

					Transition newTr = new Transition(t,t.getTriggerAt(i));

					// The target id is looked up as a choice and as a junction in all models. The
					// choice takes precedence, so the junction is updated only when no choice with
					// that id exists.
					Choice dest = this.getChoiceWithIdFromAllModels(newTr.getTarget());

					Junction endJunction = this.getJunctionWithIdFromAllModels(newTr.getTarget());

					// If the final goal of the split transition is a choice we have to
					// inform the choice about it for correct code generation
					//
					if( null != dest )
					{
						System.out.println("M1056: Transition with multiple triggers ends in a choice. Update incoming transitions of choice.");
						// A choice records the ids of its incoming transitions, so the copy's id
						// is added to it as well.
						dest.addIncoming(newTr.getId());
					}
					else if (null != endJunction) {
						System.out.println("M1057: Transition with multiple triggers ends in a junction. Update incoming transitions of junction.");
						// Same bookkeeping for a junction target as for a choice target.
						endJunction.addIncoming(newTr.getId());
					}

					newTransitions.add(newTr);
				}
			}
		}

		for (Transition t : newTransitions) {
			this.transitions.add(t);
		}

	}

	/**
	 * Builds a CommentInfo from the body attribute, the xmi:id and the idref of the first
	 * annotatedElement child. annotatedElementId stays null when there is no such child. The info
	 * is appended to comments and also returned, so callers such as parseStateElement can adjust
	 * it afterwards.
	 */
	protected CommentInfo addComment(Element childElement) {
		CommentInfo ci = new CommentInfo();

		ci.body = childElement.getAttributeValue("body");

		ci.commentId = childElement.getAttributeValue("id",xmiNamespace);

		Element annotatedRef = childElement.getChild("annotatedElement");

		if(null != annotatedRef) {
			ci.annotatedElementId = annotatedRef.getAttributeValue("idref",xmiNamespace);
		}

		this.comments.add(ci);

		return ci;
	}


	/**
	 * Replaces rootTree's root with a copy taken from the given tree's root state.
	 */
	protected void relinkTree(final StateTree tree) throws CodegenException {
	    rootTree.copyRootFrom(tree.getRootState());
	}

	/**
	 * prepareModel receives the document root at the start of parse and again at the start of
	 * parseElementPath.
	 */
	abstract void prepareModel(Element model);
	abstract void parseEntry(Element entryElement, ParsedState state, String stateId);
	/**
	 * Chooses which of the gathered comments processComments evaluates; the rest are ignored.
	 */
	abstract List<CommentInfo> selectComments(List<CommentInfo> comments);
	abstract void parseExit(Element exitElement,  ParsedState state, String stateId);
	abstract void parseDoActivity(Element doElement,  ParsedState state, String stateId );

	/**
	 * Filled in document order by addComment and read by processComments through selectComments.
	 */
	protected List<CommentInfo> comments = new ArrayList<CommentInfo>();

	/**
	 * Evaluates comments whose first line starts with a keyword
	 * (header:, stateheader, action:, postAction:, unknownStateHandler:,
	 * AdditionalLocalMachineVars, compartment:).
	 *
	 * @throws CodegenException
	 */
	protected void processComments() throws CodegenException {
		// Only the comments returned by the subclass are evaluated; keywords are tested in the
		// order below and a comment matches at most one of them.
		final List<CommentInfo> allComments = this.selectComments(comments);

		for (CommentInfo ci : allComments) {
			final String body = ci.body;

			// A comment without a body attribute is reported and skipped rather than failing.
			if (body == null) {
			    System.out.println("M2007 Info: Comment without (body) content found in the xmi file.");
				continue;
			}

			final String theFirstLine = TextUtils.firstLine(body);

			// Everything after the first line, including the newline that ends it, is the
			// keyword's content; if firstLine gives "header:" for "header:\nabc", the content is
			// "\nabc". This relies on firstLine returning a prefix of body.
			final String theLaterLines = body.substring(theFirstLine.length());

			// The test is startsWith, so any text after the keyword on the same first line is
			// discarded; "stateheader:" does not match "header:" because it does not begin with
			// it.
			if(theFirstLine.startsWith("header:")) {
				// The annotatedElementId is checked only when unlinked comments are not accepted. An
				// unlinked comment is still used and only produces a note; a comment linked to
				// another class is skipped.
				if(notAcceptUnlinkedComments())
				{
					if (null == ci.annotatedElementId) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
							System.out.println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
							System.out.println("which is not linked to the class containing the state machine.");
							System.out.println("It is recommended to link the comment to the correct class.");
						}
						
					} else if (!ownerClassId.equalsIgnoreCase(ci.annotatedElementId)) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
						    System.out.println("M1038 Info: A comment with keyword (header, stateheader ...) \n"
									+ "is linked to another class the slected statemachine is in.\n"
									+ "Therefore this comment will be ignored. Possible reason: \n"
									+ "Depending on your statediagram.model organization, comments are not located \n"
									+ "'below' the selected class.");
						}
						
						continue;
					}
				}				
				
				// The content is unescaped and its newlines normalized. A later header comment
				// overwrites an earlier one.
				this.generatorFlags.header = TextUtils.normalizeNewlines(unescapeXml(theLaterLines));
			}
			else if (theFirstLine.startsWith("stateheader")) {
			    if(notAcceptUnlinkedComments())
				{
					if (null == ci.annotatedElementId) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
							System.out.println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
							System.out.println("which is not linked to the class containing the state machine.");
							System.out.println("It is recommended to link the comment to the correct class.");
						}
						
					} else if (!ownerClassId.equalsIgnoreCase(ci.annotatedElementId)) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
						    System.out.println("M1038 Info: A comment with keyword (header, stateheader ...) \n"
									+ "is linked to another class the slected statemachine is in.\n"
									+ "Therefore this comment will be ignored. Possible reason: \n"
									+ "Depending on your statediagram.model organization, comments are not located \n"
									+ "'below' the selected class.");
						}
						
						continue;
					}
				}			    
			    
				// Only &gt; and &lt; are replaced here. Unlike unescapeXml, &amp; is kept as it
				// is.
				cppStateHeader = TextUtils.normalizeNewlines(theLaterLines.replace("&gt;", ">").replace("&lt;", "<"));
			}
			else if (theFirstLine.startsWith("action:")) {
				if(notAcceptUnlinkedComments())
				{
					if (null == ci.annotatedElementId) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
							System.out.println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
							System.out.println("which is not linked to the class containing the state machine.");
							System.out.println("It is recommended to link the comment to the correct class.");
						}
						
					} else if (!ownerClassId.equalsIgnoreCase(ci.annotatedElementId)) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
						    System.out.println("M1038 Info: A comment with keyword (header, stateheader ...) \n"
									+ "is linked to another class the slected statemachine is in.\n"
									+ "Therefore this comment will be ignored. Possible reason: \n"
									+ "Depending on your statediagram.model organization, comments are not located \n"
									+ "'below' the selected class.");
						}
						
						continue;
					}
				}				
				
				// The last action comment that passes the link check wins.
				this.action = TextUtils.normalizeNewlines(unescapeXml(theLaterLines));
			}
			else if (theFirstLine.startsWith("postAction:")) {
				if(notAcceptUnlinkedComments())
				{
					if (null == ci.annotatedElementId) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
							System.out.println("M1037 Info: There is a comment with the keyword postAction");
							System.out.println("which is not linked to the class containing the state machine.");
							System.out.println("It is recommended to link the comment to the correct class.");
						}
						
					} else if (!ownerClassId.equalsIgnoreCase(ci.annotatedElementId)) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
						    System.out.println("M1038 Info: A comment with keyword postAction \n"
									+ "is linked to another class the slected statemachine is in.\n"
									+ "Therefore this comment will be ignored. Possible reason: \n"
									+ "Depending on your statediagram.model organization, comments are not located \n"
									+ "'below' the selected class.");
						}
						
						continue;
					}
				}				
				
				// The last postAction comment that passes the link check wins.
				this.postAction = TextUtils.normalizeNewlines(unescapeXml(theLaterLines));
			}
			else if (theFirstLine.startsWith("unknownStateHandler:")) {
				if(notAcceptUnlinkedComments())
				{
					if (null == ci.annotatedElementId) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
							System.out.println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
							System.out.println("which is not linked to the class containing the state machine.");
							System.out.println("It is recommended to link the comment to the correct class.");
						}
						
					} else if (!ownerClassId.equalsIgnoreCase(ci.annotatedElementId)) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
						    System.out.println("M1038 Info: A comment with keyword (header, stateheader ...) \n"
									+ "is linked to another class the slected statemachine is in.\n"
									+ "Therefore this comment will be ignored. Possible reason: \n"
									+ "Depending on your statediagram.model organization, comments are not located \n"
									+ "'below' the selected class.");
						}
						
						continue;
					}
				}				
				
				// The handler text is unescaped and normalized, like action and postAction.
				this.setUnknownStateHandler(TextUtils.normalizeNewlines(unescapeXml(theLaterLines)));
			}
			else if (theFirstLine.startsWith("AdditionalLocalMachineVars")) {
				if(notAcceptUnlinkedComments())
				{
					if (null == ci.annotatedElementId) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
							System.out.println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
							System.out.println("which is not linked to the class containing the state machine.");
							System.out.println("It is recommended to link the comment to the correct class.");
						}
						
					} else if (!ownerClassId.equalsIgnoreCase(ci.annotatedElementId)) {
						if(CodegenConfig.getInstance().isDeveloperFlag()){
						    System.out.println("M1038 Info: A comment with keyword (header, stateheader ...) \n"
									+ "is linked to another class the slected statemachine is in.\n"
									+ "Therefore this comment will be ignored. Possible reason: \n"
									+ "Depending on your statediagram.model organization, comments are not located \n"
									+ "'below' the selected class.");
						}
						
						continue;
					}
				}				
				
				// This content goes into the global configuration and, unlike the other keywords,
				// is not newline-normalized.
				CodegenConfig.getInstance().setAdditionalLocalMachineVars(unescapeXml(theLaterLines));
			}
			else if(theFirstLine.startsWith("compartment:") || theFirstLine.startsWith("Compartment:")) {
				// Compartment comments do not consult notAcceptUnlinkedComments. An unlinked one
				// only prints a developer note, while a linked one must resolve to a state or
				// parsing fails.
				if (null == ci.annotatedElementId) {
					if(CodegenConfig.getInstance().isDeveloperFlag()){
						System.out.println("M1037 Info: There is a comment with a keyword (header, stateheader ...)");
						System.out.println("which is not linked to the class containing the state machine.");
						System.out.println("It is recommended to link the comment to the correct class.");
					}
					
				} else {
					// Compartment action text is related to a particular state
					//
					String compartmentActionTextAll = unescapeXml(theLaterLines.trim());

					// For comments created from a state's ownedComment, annotatedElementId holds
					// that state's name, set in parseStateElement, instead of an XMI idref.
					State s = getStateFromId(ci.annotatedElementId, rootTree);
					if (null == s) {
						// Error code 2006 is attached so that a caller can tell this failure apart
						// from message-only exceptions.
						throw new CodegenException("Can't find state. This could mean that the statediagram.model organization is not correct. E.g. there are multiple state machines within the same UML Package.",2006);
					}

					// The two calls differ only in the boolean, which passes the state's own
					// prefix setting on to parseCompartmentText.
					if (s.isPrefixStateNamesWithParentName()) {
						this.parseCompartmentText(s,
								this.stripLeadingNewline(
										compartmentActionTextAll),
								true);
					} else {
						this.parseCompartmentText(s,
								this.stripLeadingNewline(
										compartmentActionTextAll),
								false);
					}
				}
			}
		}
	}

	/**
	 * Decodes only &gt;, &lt; and &amp;; any other entity, such as &quot;, stays as written.
	 */
	private String unescapeXml(String s) {
		// &amp; is replaced last, so "&amp;gt;" becomes "&gt;" and is not turned into ">".
		return s.replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
	}

	/**
	 * For each collected trigger element, finds the transitions whose trigger equals its xmi:id
	 * and adds the element's name to them as an event. Triggers referenced by no transition are
	 * skipped.
	 */
	protected void parseTriggers(List<Element> triggerElements) throws CodegenException {
		for(final Element triggerElement : triggerElements) {
			// Elements typed uml:Trigger, uml:SignalEvent or uml:Signal are processed, and any
			// other type raises a CodegenException naming it. The type attribute must be present
			// because its value is compared directly.
			if(triggerElement.getAttributeValue("type",xmiNamespace).compareTo("uml:Trigger") != 0 &&
			   triggerElement.getAttributeValue("type",xmiNamespace).compareTo("uml:SignalEvent") != 0 &&
			   triggerElement.getAttributeValue("type",xmiNamespace).compareTo("uml:Signal") != 0)
		   {
				if (triggerElement.getAttributeValue("type",xmiNamespace).compareTo("uml:Signal") == 0)
				{
				    continue;
				}
				else
				{
		            throw new CodegenException("parseUmlTrigger got " + triggerElement.getAttributeValue("type",xmiNamespace) + " Expecting uml:Trigger");
				}
			}

			String xmiTriggerId = triggerElement.getAttributeValue("id",xmiNamespace);
			final String eventName = triggerElement.getAttributeValue("name");

			final List<Transition> linkedTransitions = transitionsForTrigger(xmiTriggerId);

			// An unreferenced trigger can belong to another class; it is reported only under the
			// developer flag and then skipped.
			if(linkedTransitions.size() == 0)
			{
				if(CodegenConfig.getInstance().isDeveloperFlag()){

					System.out.println("Given trigger id is not linked to a transition: " + eventName);
					System.out.println("There seems to be not used transitions defined.\n");
					System.out.println("One reason might be that your triggers are defined not in the class owning the state machine.\n");
					System.out.println("If this was done with intention there is no problem.\n");
				}
				continue;

			}

			for(final Transition tr : linkedTransitions)
			{
                // A null, empty or blank event name leaves every linked transition unchanged and
                // only prints an info message.
                if( eventName == null ||
                    eventName.length() == 0 ||
                    eventName.trim().length() == 0)
                {

                    if(CodegenConfig.getInstance().isDeveloperFlag()){
                        System.out.println("Info: There is an event without event name!");
                        System.out.println("This is ok for transitions outgoing from choices.");
                        System.out.println("Ensure all other transitions have a trigger defined.");
                    }

                    continue;
                }
                else
                {
                    // A leading "#" marks the transition conditional and a leading "!" marks it
                    // externally defined, with the prefix removed: "#ready" adds "ready" as
                    // conditional and "!tick" adds "tick" as external. charAt(0) is reached only
                    // for names with a non-blank character.
                    if(eventName.charAt(0) == '#')
                    {
                        tr.addTrigger(TextUtils.normalizeNewlines(eventName.substring(1)));
                        tr.setConditional();
                    }
                    else if( eventName.charAt(0) == '!')
                    {
                        tr.addTrigger(TextUtils.normalizeNewlines(eventName.substring(1)));
                        tr.setExternallyDefined();
                    }
                    else
                        tr.addTrigger(TextUtils.normalizeNewlines(eventName));
                }
			}
		}
	}

	/**
	 * For each choice in this tree, every transition is scanned, and its id is added as outgoing
	 * when its source equals the choice id and as incoming when its target does. A self-loop on a
	 * choice is added both ways. Cost is choices times transitions.
	 */
	protected void linkChoices(StateTree tree) throws CodegenException {
		{
			for(final Choice c : tree.getChoices())
			{
				for(final Transition tr : transitions)
				{
					// parseTransition rejects transitions without a source or target, so getSource
					// and getTarget are non-null for the transitions it creates.
					if(tr.getSource().equals(c.getId()))
						c.addOutgoing(tr.getId());

					if(tr.getTarget().equals(c.getId()))
						c.addIncoming(tr.getId());
				}
			}
		}
	}

	/**
	 * Same id matching as linkChoices, applied to the junctions of the given tree.
	 */
	protected void linkJunctions(StateTree tree) throws CodegenException {
		{
			for(final Junction c : tree.getJunctions())
			{
				for(final Transition tr : transitions)
				{
					if(tr.getSource().equals(c.getId()))
						c.addOutgoing(tr.getId());

					if(tr.getTarget().equals(c.getId()))
						c.addIncoming(tr.getId());
				}
			}
		}
	}

	/**
	 * Must set cursor.element to the element where the path walk starts, or leave it null to
	 * report failure; cursor.index names the first segment still to be looked up.
	 */
	abstract void resolvePathStart(Element root, PathCursor cursor);

	/**
	 * Called by parseTransition after source and target are checked and before the transition is
	 * added to the list.
	 */
	protected abstract void applyTransitionDetails(Element transition, Transition tr) throws CodegenException;

	/**
	 * Receives the element reached after all but the last path segment, together with that last
	 * segment's name, and fills both output lists.
	 */
	protected abstract void collectTargetElements(List<Element> topLevelElements,
			  List<Element> triggerElements, Element pathTarget, String leafName)
		throws CodegenException;

    protected void parseElementPath(Element resultRoot,List<Element> topLevelElements, List<Element> triggerElements)
            throws CodegenException
    {
        // Segments are read before anything else because resolvePathStart and the loop below index
        // into pathSegments.
        readPathSegments();

        // Only the field is updated here; the returned version is not used.
        readExporterInfo(resultRoot);

        prepareModel(resultRoot);
        PathCursor cursor = new PathCursor();
        cursor.index = 0;
        cursor.element = null;

        resolvePathStart(resultRoot, cursor);

        // The message names the first segment, whichever segment resolvePathStart failed on.
        if(null == cursor.element)
            throw new CodegenException("Can't find path element " + pathSegments[0]);

        // Segments from cursor.index up to the second-to-last are resolved one packagedElement
        // level at a time. For path "M:P:SM" with index 1, "P" is looked up under the start
        // element and "SM" goes to collectTargetElements. With a single segment the loop does not
        // run.
        for (int segmentCounter=cursor.index; segmentCounter < pathSegments.length - 1; segmentCounter++)
        {
            if(CodegenConfig.getInstance().isEventsBitCodedFlag())
                System.out.println(pathSegments[segmentCounter]);

            final String pathElementName = pathSegments[segmentCounter];

            cursor.element = findPackagedElement(cursor.element,pathElementName);

            if(null == cursor.element)
                throw new CodegenException("Can't find path element " + pathElementName);
        }

        collectTargetElements(topLevelElements, triggerElements, cursor.element,
        		pathSegments[pathSegments.length - 1]);
    }


	/**
	 * Reads exporter name and version from the XMI Documentation element.
	 * @param resultRoot
	 * @return the exporter version, or an empty string if there is no Documentation element
	 */
	protected String readExporterInfo(final Element resultRoot) {
	    // Reads exporter and exporterVersion attributes first. If there is no exporter attribute,
	    // child elements with those local names are read instead, and a child version replaces the
	    // attribute value. The result can be null when a Documentation element exists but gives no
	    // version; it is empty only when the element is absent.
	    String version = "";

	    Element documentationHeader = resultRoot.getChild("Documentation", xmiNamespace);

	    if(null != documentationHeader)
		{
            String exporter = documentationHeader.getAttributeValue("exporter");

            version = documentationHeader.getAttributeValue("exporterVersion");

            if(null == exporter)
            {
                for(Element d : documentationHeader.getChildren())
                {
                    if("exporter".equals(d.getName()))
                        exporter = d.getText();


                    if("exporterVersion".equals(d.getName()))
                        version = d.getText();
                }
            }

            this.exporterVersion = version;

            if(CodegenConfig.getInstance().isDeveloperFlag()){

                System.out.println("XMI file generated from " + exporter + " exporter version " + version);
			}
		}

	    return version;
	}

    /**
     * Returns the first direct packagedElement child, in no namespace, whose name equals
     * pathElementName exactly, or null. Deeper levels are not searched and unnamed children are
     * skipped.
     */
    private Element findPackagedElement(final Element contextElement, final String pathElementName)
            throws CodegenException {

        final List<Element> packagedElementList = contextElement.getChildren("packagedElement");

        for(final Element packagedElement : packagedElementList) {
            final String elementName = packagedElement.
                    getAttributeValue("name");

            if (null == elementName ||
                    !(elementName.compareTo(pathElementName) == 0))
                continue;

            return packagedElement;
        }

        return null;
    }

    Element findReferencedElement(Element root, final String refId)
    {
        // A resolver bound to the XMI namespace is created for each lookup.
        return new ElementResolver(xmiNamespace).find(root, refId);
    }



	/**
	 * Dispatches each child of a region by element name or xmi:type. With addAsChildState true,
	 * new states become children of parent and nested states of tree; otherwise they are added to
	 * tree as top-level states. Choices and junctions go into tree's own lists, which is why parse
	 * links each tree separately.
	 */
	protected void parseRegionChildren(Element childElement, ParsedState parent, boolean addAsChildState, StateTree tree) throws CodegenException
	{
		Iterator<Element> grandchildIterator = childElement.getChildren().iterator();

		while (grandchildIterator.hasNext())
		{
			Element grandchild = grandchildIterator.next();

			// Elements named Transition, in any letter case, are handled before the type check, so
			// they are parsed whether or not they carry an xmi:type.
			if(grandchild.getName().equalsIgnoreCase("Transition"))
			{
				parseTransition(parent, grandchild);
				continue;
			}

			String childType = grandchild.getAttributeValue("type",xmiNamespace);

			// Untyped children other than transitions are skipped.
			if(childType == null)
                continue;

			if(childType.compareTo("uml:State") == 0)
			{
				ParsedState established = null;
				String submachineReferenceId = grandchild.getAttributeValue("submachine");

				// A state with a submachine attribute goes to parseSubmachineState. The base
				// version returns null, which raises the exception below, so parsers that support
				// submachines must override it.
				if(submachineReferenceId != null)
				{
					established = parseSubmachineState(grandchild, parent, addAsChildState, tree, submachineReferenceId);
				}
				else
					established = parseStateElement(grandchild, parent, addAsChildState, tree);
				
				if(established == null)
				{
					throw new CodegenException("Parsing submachine state failed in XMI ActivityParser. Issue a bug report!");
				}
				
				if(addAsChildState)
                {
                    parent.addChild(established);

                    tree.addNestedState(established);
                }
                else
                {
                    tree.addState(established);
                }
			}
			else if(childType.compareTo("uml:Pseudostate") == 0 || childType.compareTo("uml:PseudoState") == 0)
			{
                // Most kinds are compared ignoring case, but "initial" and "choice" must match
                // exactly.
                String pseudoKind = grandchild.getAttributeValue("kind");

			    if (pseudoKind == null)
                {
                    // A pseudostate without a kind attribute is treated as an initial state.
                    createInitialState(parent, addAsChildState, grandchild, tree);
                }
                else if(pseudoKind.compareTo("initial") == 0)
                {
                    createInitialState(parent, addAsChildState, grandchild, tree);
                    // Only the first transition child of an initial pseudostate is parsed, with
                    // the region's parent as context.
                    if(!grandchild.getChildren().isEmpty())
    				{
    					final Element innerTr = grandchild.getChild("transition");
    					if(null != innerTr)
    						parseTransition(parent, innerTr);
    				}
                }
				else if(pseudoKind.compareTo("choice") == 0)
				{
				    // Choice edges come from its incoming and outgoing children here; linkChoices
				    // adds matching transition ids later.
				    Choice choice = new Choice();

					choice.setName(grandchild.getAttributeValue("name"));
					choice.setId(grandchild.getAttributeValue("id",xmiNamespace));

					readChoiceEdges(grandchild, choice);

					tree.getChoices().add(choice);
				}
				else if(pseudoKind.compareToIgnoreCase("shallowHistory") == 0)
				{
				    // A history state is registered under its xmi:id and marks the parent state as
				    // having history; parent must be non-null here.
				    final String historyStateId = grandchild.getAttributeValue("id",xmiNamespace);
				    
					HistoryState hs = new HistoryState(HistoryState.HistoryKind.Shallow, historyStateId, parent);

					final String historyName = grandchild.getAttributeValue("name");

					if(historyName != null) {
						hs.setName(historyName);
					}

                    parent.setHistory();

					historyStates.put(historyStateId, hs);
				}
				else if(pseudoKind.compareToIgnoreCase("deepHistory") == 0)
				{
				    final String historyStateId = grandchild.getAttributeValue("id",xmiNamespace);
				    
					HistoryState hs = new HistoryState(HistoryState.HistoryKind.Deep, historyStateId, parent);
					
					final String historyName = grandchild.getAttributeValue("name");

					if(historyName != null) {
						hs.setName(historyName);
					}

                    parent.setHistory();

                    // Deep history sets both flags on the parent, the plain history flag and the
                    // deep one.
                    parent.setDeepHistory();

					historyStates.put(historyStateId, hs);
				}
				else if(pseudoKind.compareToIgnoreCase("terminate") == 0)
				{
					throw new CodegenException("Terminate element is not supported so far!");
				}
				else if(pseudoKind.compareToIgnoreCase("final") == 0)
				{
					// A final pseudostate is built the same way as a uml:FinalState element.
					addFinalState(parent, addAsChildState, grandchild, tree);
				}
				else if(pseudoKind.compareToIgnoreCase("junction") == 0)
				{
					final Junction junction = new Junction();

					junction.setName(grandchild.getAttributeValue("name"));
					junction.setId(grandchild.getAttributeValue("id",xmiNamespace));

					readJunctionEdges(grandchild, junction);

					tree.getJunctions().add(junction);
				}
				else if(pseudoKind.compareToIgnoreCase("entryPoint") == 0)
				{
					// Entry and exit points both go through addConnectionPoint, which chooses by
					// kind.
					addConnectionPoint(tree, grandchild, pseudoKind);
				}
				else if(pseudoKind.compareToIgnoreCase("exitPoint") == 0)
				{
					addConnectionPoint(tree, grandchild, pseudoKind);
				}
			}
			else if(childType.compareTo("uml:FinalState") == 0)
			{
				addFinalState(parent, addAsChildState, grandchild, tree);
			}
			else if(childType.compareTo("uml:Transition") == 0)
			{
				parseTransition(parent, grandchild);
			}
			else if(childType.compareTo("Extension") == 0)
            {
                // Extension elements are ignored
            }
			else
			{
				// Any other type stops parsing, while Extension elements are passed over without
				// error.
				throw new CodegenException("Unknown type '" + childType + "' in state region.");
			}
		}
	}

    protected ParsedState parseSubmachineState(Element submachineStateElement, ParsedState parent, boolean addAsChildState,
            StateTree tree, String submachineReferenceId) throws CodegenException
    {
        // Base parsers do not support submachines; the null result makes parseRegionChildren
        // throw.
        return null;
    }
	
	protected void rejectExitPoint(final Element pseudoStateInfo, ExitPoint ep)
			throws CodegenException {
		// Default refusal; addConnectionPoint calls this before adding, so the exit point is added
		// only when a subclass overrides it without throwing.
		throw new CodegenException("Exit points not supported in this tool statediagram.parser");
	}

	protected void rejectEntryPoint(final Element pseudoStateInfo, EntryPoint ep)
			throws CodegenException {
		// Default refusal; addConnectionPoint calls this before adding, so the entry point is
		// added only when a subclass overrides it without throwing.
		throw new CodegenException("Entry points not supported in this tool statediagram.parser");
	}

	/**
	 * Builds a final state with the element's xmi:id. A missing or empty name becomes "FINAL_"
	 * followed by getFinalNamePostfix().
	 */
	private void addFinalState(ParsedState parent, boolean addAsChildState, Element grandchild,
			StateTree tree)
			throws CodegenException {
		// final state
		ParsedState finalState = new ParsedState();

		finalState.setId(grandchild.getAttributeValue("id", xmiNamespace));
		finalState.setFinal();

		String finalStateName = grandchild.getAttributeValue("name");
		if (null == finalStateName) {
			finalState.setName("FINAL_" + this.getFinalNamePostfix());
		} else if (finalStateName.length() == 0) {
			finalState.setName("FINAL_" + this.getFinalNamePostfix());
		} else {
			finalState.setName(finalStateName);
		}

		if (addAsChildState) {
			parent.addChild(finalState);

			tree.addNestedState(finalState);
		} else {
			tree.addState(finalState);
		}
	}

	protected void parseTransition(ParsedState parent, Element grandchild) throws CodegenException {
		// The transition is keyed by its xmi:id; a missing id is passed on as null.
		Transition tr = new Transition(grandchild.getAttributeValue("id",xmiNamespace));
		
		String srcId = grandchild.getAttributeValue("source");
		// When source is missing and there is an enclosing state, the state's name is used and the
		// transition becomes internal. A transition inside "Idle" with neither end set gets "Idle"
		// as both source and target. Note that this fallback uses a name, while the attributes
		// hold ids.
		if (srcId == null && parent != null)
		{
			tr.setSource(parent.getName());
			tr.setInternal(true);
		}
		else
		{
			tr.setSource(srcId);
		}

		String dstId = grandchild.getAttributeValue("target");
		if (dstId == null && parent != null)
		{
			tr.setTarget(parent.getName());
			tr.setInternal(true);
		}
		else
		{
			tr.setTarget(dstId);
		}

		// A transition of kind "internal" is marked as internal
		String kind = grandchild.getAttributeValue("kind");
		// Besides the name fallback, an explicit kind="internal", in any letter case, also marks
		// the transition internal.
		if (kind != null && kind.compareToIgnoreCase("internal") == 0) {
			tr.setInternal(true);
		}

		// With parent null, a missing source or target is not filled in, so transitions directly
		// under a state machine need both attributes.
		if(null == tr.getSource())
			throw new CodegenException("Transiton (" + tr.getId() + ") has no source.");

		if(null == tr.getTarget())
			throw new CodegenException("Transiton (" + tr.getId() + ") has no target.");

		applyTransitionDetails(grandchild, tr);

		// Added last, so a transition that failed a check or its details never reaches the shared
		// list.
		transitions.add(tr);
	}

	/**
	 * Adds the idref of every incoming and outgoing child to the choice. Any other child element,
	 * such as an Extension, raises an exception.
	 */
	protected void readChoiceEdges(Element grandchild, Choice choice) throws CodegenException {

		Iterator<Element> connectionIterator = grandchild.getChildren().iterator();
		while (connectionIterator.hasNext())
		{
			Element connection = connectionIterator.next();

			final String elementName = connection.getName();

			if(elementName.compareTo("incoming") == 0)
			{
				choice.addIncoming(connection.getAttributeValue("idref",xmiNamespace));
			}
			else if(elementName.compareTo("outgoing") == 0)
			{
				choice.addOutgoing(connection.getAttributeValue("idref",xmiNamespace));
			}
			else
			{
				throw new CodegenException("Unknown element in choice: " + elementName);
			}
		}
	}

	/**
	 * Same rules as readChoiceEdges, applied to a junction.
	 */
	protected void readJunctionEdges(Element grandchild, Junction junction) throws CodegenException {
		Iterator<Element> connectionIterator = grandchild.getChildren().iterator();
		while (connectionIterator.hasNext())
		{
			Element connection = connectionIterator.next();

			final String elementName = connection.getName();

			if(elementName.compareTo("incoming") == 0)
			{
				junction.addIncoming(connection.getAttributeValue("idref",xmiNamespace));
			}
			else if(elementName.compareTo("outgoing") == 0)
			{
				junction.addOutgoing(connection.getAttributeValue("idref",xmiNamespace));
			}
			else
			{
				throw new CodegenException("Unknown element in junction: " + elementName);
			}
		}
	}

	private void createInitialState(ParsedState parent, boolean addAsChildState, Element grandchild, StateTree tree)
			throws CodegenException {
		// initial state
		ParsedState initialState = new ParsedState();
		// The initial state gets an id but no name here.
		initialState.setInitial();

		initialState.setId(grandchild.getAttributeValue("id",xmiNamespace));

		// The order of addNestedState and addChild is the reverse of the order used in
		// parseRegionChildren and addFinalState.
		if(addAsChildState)
		{
			tree.addNestedState(initialState);
			parent.addChild(initialState);
		}
		else
		{
			tree.addState(initialState);
		}
	}

	/**
	 * Builds a ParsedState from a state or state machine element. Nested regions are parsed
	 * recursively, and any child element not listed below raises an error.
	 */
	protected ParsedState parseStateElement(Element childElement, ParsedState parent,
			boolean addAsChildState, StateTree tree)
			throws CodegenException {
		boolean hasParallelRegions = false;

		ParsedState newState = new ParsedState();

		// The id is set from the element's xmi:id, but a submachineState child found later can
		// replace it.
		newState.setId(childElement.getAttributeValue("id",xmiNamespace));

		final String childStateName = childElement.getAttributeValue("name");

		// A state without a name attribute stops parsing, unlike final states, which get a
		// generated name.
		if (childStateName == null) {
			throw new CodegenException("State name is null " + childElement.getAttributeValue("id",xmiNamespace));
		}
		newState.setName(childStateName);

		// With more than one region child, each region becomes a Region with its own StateTree.
		// With one region, its contents nest directly under newState in the caller's tree.
		if (childElement.getChildren("region").size() > 1) {
			hasParallelRegions = true;
		}

		/**
		 * A state element can contain:
		 * entry
		 * exit
		 * doActivity
		 * ownedMember
		 * region
		 * nestedClassifier
		 */
		Iterator<Element> grandchildIterator = childElement.getChildren()
				.iterator();
		while (grandchildIterator.hasNext())
		{
			Element grandchild = grandchildIterator.next();

			final String elementName = grandchild.getName();

			if(elementName.equals("entry"))
			{
				// Entry, exit and doActivity parsing receives the owning state's xmi:id along with
				// the state.
				parseEntry(grandchild, newState, childElement.getAttributeValue("id", xmiNamespace));
			}
			else if(elementName.equals("exit"))
			{
				parseExit(grandchild, newState, childElement.getAttributeValue("id", xmiNamespace));
			}
			else if(elementName.equals("doActivity"))
			{
				parseDoActivity(grandchild, newState, childElement.getAttributeValue("id", xmiNamespace));
			}
			else if (elementName.equals("transition"))
			{
				// Transitions can be located anywhere within the State element xml child elements.
				parseTransition(newState, grandchild);
			}
			else if (elementName.equals("region"))
			{
				if (hasParallelRegions)
				{
				    final Region stateRegion = new Region(newState, null);

				    String regionName = grandchild.getAttributeValue("name");
				    stateRegion.setId(grandchild.getAttributeValue("id",xmiNamespace));

				    if (regionName == null)
						regionName = "REGION_NAME" + regionCounter++;

				    stateRegion.setName(buildRegionName(newState, regionName));
					newState.addRegion(stateRegion);

					// The region tree's root state is the parent, with addAsChildState true, so
					// the region's states nest under that root.
					parseRegionChildren(grandchild, stateRegion.getStateTree().getRootState(), true, stateRegion.getStateTree());
				} else {
					parseRegionChildren(grandchild, newState, true, tree);
				}

			}
			else if (elementName.equals("nestedClassifier"))
			{
			    String nestedClassifierType = grandchild.getAttributeValue("type",xmiNamespace);

                // The type attribute must be present because its value is compared directly.
                if(nestedClassifierType.compareTo("uml:Trigger") == 0)
				{
					String eventName = grandchild.getAttributeValue("name");
					final String eventId = grandchild.getAttributeValue("id",xmiNamespace);

					// The match is by trigger id, so the transition using this trigger must
					// already be parsed, that is, it must appear earlier among this state's
					// children or elsewhere before this point.
					Transition tr = findTransition(eventId);

					if (tr == null)
					{
						throw new CodegenException("Error in looking for idref for eventname "
								+ eventName);
					}

					tr.addTrigger(eventName);
				}
				else if(nestedClassifierType.compareTo("uml:StateMachine") == 0)
				{
				    final String nestedStateMachineName = grandchild.getAttributeValue("name");

				    String regionName = null;

				    if(nestedStateMachineName.contains(":"))
				    {
				        //
				        // Sometimes the states of a region containing nested sub-state machines are not
				        // attached as a subelement of the state but directly as a subelement of the
				        // root element. Here the rest of the name separated by : enables us to
				        // relocate the state to the correct region of the state.
				        //
				        int i = nestedStateMachineName.indexOf(':');

				        // Splits at the first colon: "Sub:R1" gives region "R1" and state name
				        // "Sub", and "A:B:C" gives region "B:C" and name "A".
				        regionName = nestedStateMachineName.substring(i + 1,nestedStateMachineName.length() );

				        // The region is looked up through rootTree.findRegion for newState; a
				        // missing one raises an error.
				        final Region region = rootTree.findRegion(newState, regionName);

				        if(null == region)
				        {
				            throw new CodegenException("Internal error, can't find region in statediagram.model. Please submit a bug report with an example statediagram.model triggering this problem.\nRequired region name was " + regionName);
				        }

				        ParsedState parsedState =
						        parseStateElement(grandchild, region.getStateTree().getRootState(), false, region.getStateTree());

				        System.out.println(parsedState.getDisplayName() + "needs to be reallocated to " + regionName);

				        // The parsed state keeps the full name during parsing and is renamed only
				        // afterwards, before being added to the region.
				        parsedState.setName(nestedStateMachineName.substring(0,i));

				        region.getStateTree().getRootState().addChild(parsedState);
				        region.getStateTree().addNestedState(parsedState);
				    }
				    else
				    {
					// Without a colon, the nested machine becomes a child of this state in the
					// caller's tree.
					ParsedState parsedState = parseStateElement(grandchild, newState, true, tree);

					newState.addChild(parsedState);
					tree.addNestedState(parsedState);
					}
				}
			}
			else if (elementName.equals("Extension")) {
			    // Extension elements are ignored
			}
			else if (elementName.equals("incoming"))
			{
				// Collection of transition ids linked to this state
			}
			else if (elementName.equals("outgoing"))
			{
				// Collection of transition ids linked to this state
			}
			else if (elementName.equals("ownedMember"))
			{
				// Find out what this element describes
				if(grandchild.getAttributeValue("type",xmiNamespace) == null)
				    continue;

                // Only typed ownedMember elements with a kind of shallowHistory or deepHistory
                // change the state; other kinds are ignored.
                final String ownedMemberKind = grandchild.getAttributeValue("kind");

                if (ownedMemberKind == null)
                    continue;
                
				if (ownedMemberKind.equals("shallowHistory"))
				{
					newState.setHistory();
				}
				else if(ownedMemberKind.equals("deepHistory"))
				{
					newState.setHistory();
					newState.setDeepHistory();
				}
			}
			else if (elementName.equals("submachineState")) {
				// A submachineState child replaces the state's id with the referenced id.
				newState.setId(grandchild.getAttributeValue("idref",xmiNamespace));
			}
			else if (elementName.equals("ownedComment")) {
				// Inline comments for states
				final CommentInfo info = this.addComment(grandchild);
				// The state's name replaces the annotated id, and processComments later looks it
				// up as a state for compartment comments.
				info.annotatedElementId = newState.getName();
			}
			else if(elementName.equals("connection"))
			{
				// The default is a no-op; subclasses handle connection elements here.
				this.onConnection(grandchild, tree);
			}
			else if(elementName.equals("connectionPoint"))
			{
				// The default is a no-op; subclasses handle connectionPoint elements here.
				this.onConnectionPoint(grandchild, tree);
			}
			else
			{
				// Any child element not handled above stops parsing, with the state named in the
				// message.
				throw new CodegenException("Unknown element named " + elementName + " in state "
						+ newState.getDisplayName());
			}
		}

		// The hook runs after all children are parsed and before the caller adds the state to a
		// tree.
		onStateParsed(childElement, newState);

		return newState;
	}

	protected void onConnectionPoint(Element grandchild, StateTree tree) throws CodegenException {

	}

	protected void onConnection(Element grandchild, StateTree tree) throws CodegenException {

	}

	/**
	 * The default does nothing; it receives the source element and the finished state.
	 */
	protected void onStateParsed(Element childElement, ParsedState newState) {

	}

	/**
	 * Builds an entry or exit point from the pseudostate's name and xmi:id and offers it to the
	 * matching reject method, which can veto it by throwing. Only if that call returns is the
	 * point added to the tree's list. Any other kind raises an exception.
	 */
	protected void addConnectionPoint(StateTree tree, Element pseudoStateInfo, final String pseudoKind)
			throws CodegenException {
		// Connection with states of top-level state machine/statemachine region
		if (pseudoKind.compareToIgnoreCase("entryPoint") == 0) {
			EntryPoint ep = new EntryPoint();
			ep.setName(pseudoStateInfo.getAttributeValue("name"));
			ep.setId(pseudoStateInfo.getAttributeValue("id",xmiNamespace));

			rejectEntryPoint(pseudoStateInfo, ep);
			tree.getEntryPoints().add(ep);

		} else if (pseudoKind.compareToIgnoreCase("exitPoint") == 0) {
			ExitPoint ep = new ExitPoint();

			ep.setName(pseudoStateInfo.getAttributeValue("name"));
			ep.setId(pseudoStateInfo.getAttributeValue("id",xmiNamespace));

			rejectExitPoint(pseudoStateInfo, ep);
			tree.getExitPoints().add(ep);
		} else {
			throw new CodegenException(
					"Unknown connection point type (can be either entryPoint or exitPoint. Please submit a bug report.\n");
		}
	}

	/**
	 * First, each relink point replaces a transition's source when it equals the point's id;
	 * otherwise it replaces the target. One relink point therefore changes at most one end of each
	 * transition. Then the entry and exit points are matched against transition ends by name, with
	 * the target checked before the source. Transition sources and targets must be non-null for
	 * the compareTo calls.
	 */
	protected void relinkTransitions(StateTree tree) {
		// Verbose output reuses the events-bit-coded flag.
		final boolean verbose = CodegenConfig.getInstance().isEventsBitCodedFlag();

		// Relink the transitions connected to compound state connection points
		for(final Connection relinkPoint : relinkPoints)
		{
			for(final Transition transition : transitions)
			{
				final String from = transition.getSource();
				final String to = transition.getTarget();

				if(from.compareTo(relinkPoint.getId()) == 0)
				{
					transition.setSource(relinkPoint.getReplacement());

					if(verbose)
						System.out.println("Relink transition with id " + transition.getId() + " old from="+from +" to new from:" + relinkPoint.getReplacement());
				}
				else if(to.compareTo(relinkPoint.getId()) == 0)
				{
					transition.setTarget(relinkPoint.getReplacement());

					if(verbose)
						System.out.println("Relink transition with id " + transition.getId() + " old to="+ to +" to new to:" + relinkPoint.getReplacement());
				}
			}
		}

		for(final ExitPoint exitPoint : tree.getExitPoints())
		{
			for(final Transition transition : transitions)
			{
				final String from = transition.getSource();
				final String to = transition.getTarget();

				if(to.compareTo(exitPoint.getName()) == 0)
				{
					exitPoint.addIncoming(transition.getId());

					if(verbose)
						System.out.println("Add incoming transition with id " + transition.getId() + " to exit point:" + exitPoint);
				}
				else if(from.compareTo(exitPoint.getName()) == 0)
				{
					exitPoint.addOutgoing(transition.getId());

					if(verbose)
						System.out.println("Add outgoing transition with id " + transition.getId() + " to exit point:" + exitPoint);
				}
			}
		}

		for(final EntryPoint entryPoint : tree.getEntryPoints())
		{
			for(final Transition transition : transitions)
			{
				final String from = transition.getSource();
				final String to = transition.getTarget();

				if(to.compareTo(entryPoint.getName()) == 0)
				{
					entryPoint.addIncoming(transition.getId());

					if(verbose)
						System.out.println("Add incoming transition with id " + transition.getId() + " to entry point:" + entryPoint);
				}
				else if(from.compareTo(entryPoint.getName()) == 0)
				{
					entryPoint.addOutgoing(transition.getId());

					if(verbose)
						System.out.println("Add outgoing transition with id " + transition.getId() + " to entry point:" + entryPoint);
				}
			}
		}
	}

    /**
     * Holds one comment as read from the document; body is still XML-escaped, and
     * annotatedElementId is either an idref or, for inline state comments, the state's name.
     */
    public class CommentInfo
    {
        String body;
        String commentId;
        String annotatedElementId;
        
        /**
         * Copies the three fields of another instance.
         */
        CommentInfo(CommentInfo ci)
        {
            body = ci.body;
            commentId = ci.commentId;
            annotatedElementId = ci.annotatedElementId;
        }
        
        CommentInfo()
        {
        
        }
    }
}
