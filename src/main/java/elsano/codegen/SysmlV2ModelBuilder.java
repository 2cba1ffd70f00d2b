/*
 * Builds an in-memory SysML v2 model by visiting an ANTLR parse tree. Each grammar context
 * attaches a model element (part, attribute, port, enum, interface, activity with its flow graph,
 * or part state machine) to whatever element is current when the node is reached. Most handlers
 * call enterElement, visit the children, then call exitElement, so nested handlers find their
 * owner through currentElement(). Action flows are chained: a new flow node is usually linked from
 * the model's last added parent and then becomes the new parent, so source order decides the
 * edges. State machine handlers depend on an enclosing state def, which creates the owner's
 * StateMachineParserBase and sets the shared stateMachineTree; actions are rendered as C++-like
 * text by buildActivityCall and buildSendCall.
 */
package elsano.codegen;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;

import codegen.CodegenConfig;
import codegen.CodegenException;
import codegen.License;

import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.ParsedState;
import statediagram.model.StateTree;
import statediagram.model.Transition;

import statediagram.grammar.ExpressionParser;
import statediagram.parser.grammar.StateDiagramLexer;

import elsano.sysmlv2model.StateMachineParserBase;
import elsano.sysmlv2model.SysmlV2Activity;
import elsano.sysmlv2model.SysmlV2ActivityDef;
import elsano.sysmlv2model.SysmlV2ActivityUse;
import elsano.sysmlv2model.SysmlV2Assignment;
import elsano.sysmlv2model.SysmlV2Attribute;
import elsano.sysmlv2model.SysmlV2Element;
import elsano.sysmlv2model.SysmlV2EnumDef;
import elsano.sysmlv2model.SysmlV2IfActivityUse;
import elsano.sysmlv2model.SysmlV2Interface;
import elsano.sysmlv2model.SysmlV2Multiplicity;
import elsano.sysmlv2model.SysmlV2NamespaceBegin;
import elsano.sysmlv2model.SysmlV2NamespaceEnd;
import elsano.sysmlv2model.SysmlV2Parameter;
import elsano.sysmlv2model.SysmlV2Part;
import elsano.sysmlv2model.SysmlV2Port;
import elsano.sysmlv2model.SysmlV2Root;
import elsano.sysmlv2model.SysmlV2State;
import elsano.sysmlv2model.SysmlV2Variable;
import elsano.sysmlv2model.flow.SysmlV2ActionFlowModel;
import elsano.sysmlv2model.flow.SysmlV2Node;
import elsano.sysmlv2model.payloads.ActionPayload;
import elsano.sysmlv2model.payloads.AssignPayload;
import elsano.sysmlv2model.payloads.DecidePayload;
import elsano.sysmlv2model.payloads.IfPayload;
import elsano.sysmlv2model.payloads.LoopUntilPayload;
import elsano.sysmlv2model.payloads.SendPayload;
import elsano.sysmlv2model.payloads.WhileUntilPayload;

public class SysmlV2ModelBuilder  extends CodeGenerator {

	/**
	 * Reset by every state def visit to the tree of that owner's machine. Choice transitions add
	 * their choice pseudostates here, so they land in the tree of the most recently visited state
	 * def.
	 */
	private StateTree stateMachineTree;

	/**
	 * Package names of the enclosing packages joined with "::", empty at top level. Each part def
	 * copies the value that is current when the part is visited.
	 */
	private String namespacePath = "";

	/**
	 * Numbers the timeout handle variables and timeout events. It is read by currentTimeoutId and
	 * timeoutEventName and is advanced only after a timeout trigger has emitted all its text.
	 */
	private int timeoutIdCounter = 0;
	/**
	 * The counters below are appended to the generated names of unnamed nodes. They are never
	 * reset, so the generated names are unique across the whole visit, not just within one
	 * activity.
	 */
	private int choiceCounter = 0;
	private int decideCounter = 0;
	private int assignmentCounter = 0;
	private int terminalCounter = 0;
	private int ifCounter = 0;
	private int whileCounter = 0;
	private int loopCounter = 0;
	/**
	 * Set by visitModel before the tree is visited. The enum handlers read hidden comment tokens
	 * from it, so visiting without visitModel leaves it null.
	 */
	private CommonTokenStream tokenStream;
	/**
	 * Numbers unnamed send actions, for example SendActionUse0, then SendActionUse1.
	 */
	private int sendCounter = 0;

	/**
	 * Uses isBlank rather than isEmpty, so a path made only of whitespace also counts as having no
	 * namespace.
	 */
	public boolean hasNamespace() {
		return !namespacePath.isBlank();
	}

	/**
	 * Entry point of the builder. It stores the token stream first because the enum handlers read
	 * hidden comments while visit(tree) runs. It then reports the collected syntax errors, and
	 * only then runs the license checks.
	 */
	public void visitModel(ParseTree tree, String inputFile, String outputName, CommonTokenStream tokenStream) {
		this.tokenStream = tokenStream;
		visit(tree);
		// Called only after the whole tree has been visited, so errors from every handler are
		// reported together.
		SyntaxErrorCollector.reportErrors();
        License lm = new License();
        lm.verifyLicenseFile();
        // The license checks apply only when header generation is configured. Each failing check
        // prints its messages and ends the process with exit status 1 before visitModel returns.
        if (CodegenConfig.getInstance().isGenerateHeaders()) {
        	if (lm.isWithinTrialWindow()) {
				String s = "Your version is expired. ";
				System.out.println(s);
				s="Demo version expired. Please get in touch with the examplesoft suppport.";
				System.out.println(s);
				// Only this branch also shows a modal dialog before exiting; the second check
				// prints to the console only.
				JOptionPane.showMessageDialog(null, s);
				System.exit(1);
			}
			if (lm.isFileTrialOver()) {
				String s = "You have tried examplesoft for 30 days now and you also want to be paid for your work.";
				System.out.println(s);
				s = "Please be fair and buy a license now! Thank you for your support.";
				System.out.println(s);
				System.exit(1);
			}
        }
	}

	@Override
	public String visitNode(ExpressionParser.PackageContext ctx) {

		// Nested packages join their names with "::" in the path of the parts inside. For example,
		// package A containing package B gives "A::B". The begin marker carries the package's own
		// name, because the emitted namespace blocks nest.
		String outerNamespacePath = namespacePath;
		namespacePath = hasNamespace() ? namespacePath+"::"+ctx.name.getText(): ctx.name.getText();
		enterElement(new SysmlV2NamespaceBegin(ctx.name.getText()));
		visitChildren(ctx);
		exitElement();
		// Restoring the outer path after the children keeps sibling packages from inheriting this
		// package's name. For example, after leaving B inside A (path "A::B"), the path is "A"
		// again.
		namespacePath = outerNamespacePath;
		String endNamespaceComment = "} // end of namespace " + ctx.name.getText();
		// The end marker is entered and exited at once, so it has no children and follows the
		// begin marker as a sibling in the emitted order.
		enterElement(new SysmlV2NamespaceEnd(endNamespaceComment));
		exitElement();
		return null;
	}

	// Builds the multiplicity of an attribute or part usage
	public SysmlV2Multiplicity buildMultiplicity(ExpressionParser.MultiplicityContext r) {
		// hasLowerLimit is always true: the grammar context is read for a lower bound without a
		// null check, and only the upper bound is optional.
		boolean hasLowerLimit = true;
		boolean hasUpperLimit = false;
		SysmlV2Multiplicity m = new SysmlV2Multiplicity();
		m.lowerLimit = r.lower.getText();
		if (r.upper != null) {
			m.upperLimit = r.upper.getText();
			hasUpperLimit = true;
		}

		// A single bound other than "1" or "*", such as [3], is a fixed count. Only the
		// lower-limit flag is set, and the prefill policy is FixedOnly.
		if (hasLowerLimit && !m.lowerLimit.equals("*") && !hasUpperLimit && !m.lowerLimit.equals("1") ) {
			m.hasLowerLimit=true;
			m.hasUpperLimit=false;
			m.prefillPolicy = "PreFillPolicy::FixedOnly";
		} else if (m.lowerLimit.equals("1") && m.upperLimit.equals("1") ) {
			// [1..1] is treated like one plain value. Both flags are cleared, the policy is
			// FixedOnly, and both limits are written back as "1".
			m.hasUpperLimit=false; m.hasLowerLimit=false;
			m.prefillPolicy = "PreFillPolicy::FixedOnly";
			m.lowerLimit = "1";
			m.upperLimit = "1";
		} else {
			// Ranges: [0..*] turns off loop initialization and sets policy None without touching
			// the flags, while a bounded range such as [2..5] sets both flags and policy Max. A
			// lone [*] reaches the else branch with no upper bound and keeps every default of the
			// new multiplicity.
			if (hasLowerLimit && hasUpperLimit ) {
				if (m.upperLimit.equals("*")) {
					m.initializeLoop=false;
					m.prefillPolicy = "PreFillPolicy::None";
				} else {
					m.hasUpperLimit=true;
					m.hasLowerLimit=true;
					m.prefillPolicy = "PreFillPolicy::Max";
				}
			}
		}

		return m;
	}

	/**
	 * Adds the part to the shared parts list and stamps it with the current package path before
	 * its children are visited. Because it is entered as the current element, nested attributes,
	 * ports, actions and state defs attach to it.
	 */
	@Override
	public String visitNode(ExpressionParser.PartDefContext ctx) {

		String partName = ctx.name.getText();		
		String basePartName = null;
		if (ctx.superType != null) {			
			basePartName = ctx.superType.getText();
		}
		
		SysmlV2Part part = new SysmlV2Part(partName, basePartName);
		part.namespacePath = namespacePath;		
		parts.add(part);
		enterElement(part);
		visitChildren(ctx);
		exitElement();
		return null;
	}

	/**
	 * Handles the other grammar form of a part definition exactly like PartDefContext. Any change
	 * to how parts are registered must be made in both handlers.
	 */
	@Override
	public String visitNode(ExpressionParser.PartDefinitionContext ctx) {

		String partName = ctx.name.getText();		
		String basePartName = null;
		if (ctx.superType != null) {			
			basePartName = ctx.superType.getText();
		}
		
		SysmlV2Part part = new SysmlV2Part(partName, basePartName);
		part.namespacePath = namespacePath;		
		parts.add(part);
		enterElement(part);
		visitChildren(ctx);
		exitElement();
		return null;
	}
	
	/**
	 * Item defs become attributes marked with a visitor tag. The owner is captured before
	 * enterElement, because afterwards currentElement() would return the item itself.
	 */
	@Override
	public String visitNode(ExpressionParser.ItemDefContext ctx) {
		String itemName = ctx.name.getText();		
		SysmlV2Attribute a = new SysmlV2Attribute();
		a.name = itemName;		
		a.visitor = "visitItemdef";
		SysmlV2Element surrounding = currentElement(); 	
		enterElement(a);		
		visitChildren(ctx);
		exitElement();
		// The owner is chosen only after the children are visited, so the stored attribute is
		// complete. Top level or a package puts it in the global attributes list; a part puts it
		// in both its attribute and element lists. Any other owner only logs a message, and the
		// attribute is not stored anywhere.
		if (surrounding instanceof SysmlV2Root || surrounding instanceof SysmlV2NamespaceBegin) {	
			attributes.add(a);			
		} else	if (surrounding instanceof SysmlV2Part) {			
			SysmlV2Part p = SysmlV2Part.asSysmlV2Part(surrounding);
			p.attributeDefWithOutChildren.add(a);
			p.partElements.add(a);
		} else {			
			System.err.println( a + "added to " +  surrounding + " which is not supported yet."); 
		}
		return null;
	}



	/**
	 * Same flow as the item def handler, but inside a part the attribute goes to
	 * attributeDefWithChildren, because this grammar form has a body.
	 */
	@Override
	public String visitNode(ExpressionParser.TypedAttributeDefContext ctx) {
		String attributeName = ctx.name.getText();		
		SysmlV2Element e = currentElement(); 	
		SysmlV2Attribute a = new SysmlV2Attribute();
		a.name = attributeName;		
		a.visitor = "visitDeftypedattribute";

		
		enterElement(a);
		visitChildren(ctx);
		exitElement();

		// took the surrounding at the beginning
		if (e instanceof SysmlV2Root || e instanceof SysmlV2NamespaceBegin) {	
			attributes.add(a);
		} else	if (e instanceof SysmlV2Part) {			
			SysmlV2Part p = SysmlV2Part.asSysmlV2Part(e);
			p.attributeDefWithChildren.add(a);
			p.partElements.add(a);
		} else {			
			System.err.println( a + "added to " +  e + " which is not supported yet."); 
		}
		
		return null;
	}

	/**
	 * The attribute is attached to its owner before its children are visited rather than after.
	 * Inside a part it goes only to attributeDefWithOutChildren.
	 */
	@Override
	public String visitNode(ExpressionParser.TypedAttributeDefNoCurlyContext ctx) {
		String attributeName = ctx.name.getText();		
		SysmlV2Attribute a = new SysmlV2Attribute();
		a.name = attributeName;
		a.visitor = "visitDeftypedattributeNoCurly";
		SysmlV2Element e = currentElement(); 
		if (e instanceof SysmlV2Root || e instanceof SysmlV2NamespaceBegin) {
			attributes.add(a);
		} else	if (e instanceof SysmlV2Part) {
			((SysmlV2Part)e).attributeDefWithOutChildren.add(a);				
		} else {
			System.err.println( a + "added to " +  e); 
		}
	
		enterElement(a);		
		visitChildren(ctx);
		exitElement();
		return null;
	}

	
	@Override
	public String visitNode(ExpressionParser.TypedAttributeDefWithoutChildContext ctx) {
		String attributeName = ctx.name.getText();		
		SysmlV2Attribute a = new SysmlV2Attribute();
		a.name = attributeName;		
		a.visitor = "visitDeftypedattributeWOChild";

		String defaultValue = null;
		String type  = null;
		String baseTypeName = null;
		String ordering = null; 
		String multiplicity = null; 
		String isVariation = null; 

		if (ctx.defaultValue != null) {
			a.defaultValue = ctx.defaultValue.getText();
		}
		if (ctx.type != null) {
			type = ctx.type.getText();			
			// Either branch leaves a.type equal to the value mapType returns for the written type
			// name.
			a.type = mapType(type) == type ? type : mapType(type);
			a.isPrimitiveType = isPrimitive(a.type);
		}
		// A supertype takes precedence over a type. The type is cleared, the basetype is recorded,
		// and the primitive flag is computed from the unmapped supertype name.
		if (ctx.superType != null) {			
			baseTypeName = ctx.superType.getText();
			a.basetype = baseTypeName;
			a.type = null;
			a.isPrimitiveType = isPrimitive(baseTypeName);
		}
		
		SysmlV2Element e = currentElement(); 
		if (e instanceof SysmlV2Root || e instanceof SysmlV2NamespaceBegin) {	
			attributes.add(a);
		} else	if (e instanceof SysmlV2Part) {			
			SysmlV2Part p = SysmlV2Part.asSysmlV2Part(e);
			p.attributeDefWithOutChildren.add(a);
			p.partElements.add(a);
		} else {			
			System.err.println( a + "added to " +  e + " which is not supported yet."); 
		}
		
		enterElement(a);
		visitChildren(ctx);
		exitElement();
		
		return null;
	}
	
	/**
	 * Turns an attribute usage into a typed variable with a multiplicity and a default value. It
	 * then attaches the variable to whichever kind of owner is current. Its children are not
	 * visited.
	 */
	@Override
	public String visitNode(ExpressionParser.AttributeUsageContext ctx) {
	
		String attributeName = ctx.name.getText();
		String defaultValue = null;
		String type = null;
		SysmlV2Multiplicity multiplicity = null;
		String unit = null;

		if (ctx.type != null) {
			String t = ctx.type.getText();
			type = mapType(t);
		} else if (ctx.qualifiedType != null ) {
			String t = ctx.qualifiedType.getText();
			type = mapType(t);
		} else {
			// With neither a simple nor a qualified type, the variable is typed "int", which then
			// also selects "0" as its default below.
			type = "int";
		}

		// decode multiplicity for the time being	
		ExpressionParser.MultiplicityContext b = (ExpressionParser.MultiplicityContext) ctx.multiplicity;
		if (b != null) {
			multiplicity =  buildMultiplicity(b);
		} else {
			// Without an explicit multiplicity, a fresh default multiplicity is used, so
			// v.multiplicity is never null.
			multiplicity = new SysmlV2Multiplicity();
		}

		if (ctx.defaultValue != null) {
			defaultValue = ctx.defaultValue.getText();
		} else {
			// Enum defs visited earlier add their names to includes, so an enum-typed attribute
			// with no value defaults to its None entry. For example, type Color gives
			// "Color::None". bool, int and double get false, 0 and 0.0, and any other type keeps a
			// null default.
			if (includes.contains(type)) {
				defaultValue = type + "::None";
			} else if (type.equalsIgnoreCase("bool")){
				defaultValue = "false";
			} else if (type.equalsIgnoreCase("int")){
				defaultValue = "0";
			} else if (type.equalsIgnoreCase("double")){
				defaultValue = "0.0";
			} 
		}

		SysmlV2Variable v = new SysmlV2Variable(attributeName,type);
		v.multiplicity = multiplicity;		
		if (ctx.unit != null) {
			v.unit = ctx.unit.getText();
		}
		v.isPrimitiveType = isPrimitive(type);

		SysmlV2Element e = currentElement();
		
		v.defaultValue = defaultValue;

		// A port only collects the variable. A part also lists it in partElements so that element
		// order is kept. Attributes, action defs and if-branches take it as content, and any other
		// owner only logs a message.
		if (e instanceof SysmlV2Port) {
			SysmlV2Port p = SysmlV2Port.asSysmlV2Port(e);
			p.variables.add(v);				
		} else if (e instanceof SysmlV2Part) {			
			SysmlV2Part p = SysmlV2Part.asSysmlV2Part(e);
			p.variables.add(v);			
			p.partElements.add(v);
		} else if (e instanceof SysmlV2Attribute) {
			SysmlV2Attribute a = SysmlV2Attribute.asSysmlV2Attribute(e);
			a.variables.add(v);
		} else if (e instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef a = SysmlV2ActivityDef.asSysmlV2ActivityDef(e);
			a.activityContent.add(v);
		} else if (e instanceof SysmlV2IfActivityUse ) {
			SysmlV2IfActivityUse a = SysmlV2IfActivityUse.asSysmlV2IfActivityUse(e);
			a.activityContent.add(v);
		} else {			
			System.err.println( "Attribute "+ v.name + " use in: " +  e +  "which is not yet supported."); 
		}


		return null;
	}

	/**
	 * Part usages are stored as variables in the owning part's partUse list; their type is null
	 * when the usage is untyped. Children are not visited, so nothing below the usage enters the
	 * model.
	 */
	@Override
	public String visitNode(ExpressionParser.PartUsageContext ctx) {
		
		SysmlV2Element e = currentElement();
		String partName = ctx.name.getText();
		String partType = ctx.type != null ? ctx.type.getText() : null;
				
		SysmlV2Variable a = new SysmlV2Variable(partName,partType);

		ExpressionParser.MultiplicityContext b = (ExpressionParser.MultiplicityContext) ctx.multiplicity;
		SysmlV2Multiplicity multiplicity;

		if (b != null) {
			multiplicity =  buildMultiplicity(b);
		
		} else {
			multiplicity = new SysmlV2Multiplicity(); 
		}

		a.multiplicity = multiplicity;
		
		if (e instanceof SysmlV2Part) {			
			SysmlV2Part p = SysmlV2Part.asSysmlV2Part(e);
			p.partUse.add(a);
			p.partElements.add(a);
		} else {			
			// Outside a part, the usage is reported and dropped.
			System.err.println( "Part usage ("+ctx.name.getText()+") outside part not allowed"); 
		}
		return null;
	}


	/**
	 * Returns without visiting children, so nothing inside the body of such a usage reaches the
	 * model.
	 */
	@Override
	public String visitNode(ExpressionParser.PartUsageWithBodyContext ctx) {
		System.err.println( "Part usage with body not supported yet"); 		
		return null;
	}

	/**
	 * Port defs are registered in the global ports list and the root element list at top level, or
	 * in the part's ports inside a part. In any other owner, such as a package, the port is still
	 * entered so its children see it, but no list holds it.
	 */
	@Override
	public String visitNode(ExpressionParser.PortDefContext ctx) {

		String portName = ctx.name.getText();	
		String direction = null;
		SysmlV2Port port = null;
		String conjugatedPortType = null;

		if (ctx.conjugatedType != null) {
			conjugatedPortType = ctx.conjugatedType.getText();
			if (conjugatedPortType.startsWith("~")) {
				conjugatedPortType = conjugatedPortType.substring(1);
			}
			
		}
		if (ctx.IN() != null) {
			direction = "IN";			
		} else  if (ctx.OUT() != null) {
			direction = "OUT";
		} else  if (ctx.INOUT() != null) {
			direction = "INOUT";
		}
				
		port = new SysmlV2Port(portName);		

		SysmlV2Element el = currentElement();
		if (el instanceof SysmlV2Root) {		
			SysmlV2Root p =  SysmlV2Root.asSysmlV2Root(el);
			ports.add(port);
			p.rootElements.add(port);
		} else if (el instanceof SysmlV2Part) {
			SysmlV2Part p = SysmlV2Part.asSysmlV2Part(el);
			p.ports.add(port);  
			p.partElements.add(port);
		}
		enterElement(port);
		visitChildren(ctx);
		exitElement();
		return null;
	}

	/**
	 * Port usages become variables marked as ports. No element is entered, so visitChildren runs
	 * while the owning part is still current.
	 */
	@Override
	public String visitNode(ExpressionParser.PortUsageContext ctx) {
		
		String portName = ctx.name.getText();	
		String subPortType = null;	
		if (ctx.type != null ) {
			subPortType = ctx.type.getText();	
			// A leading "~" is removed, so "~Cmd" gives type "Cmd".
			if (subPortType.startsWith("~")) {
				subPortType = subPortType.substring(1);
			}
		} 

		SysmlV2Variable port = new SysmlV2Variable(portName,subPortType); 
		
		// "in" sets the in flag; "out" and "inout" both set the same isOutOrInOut flag, so they
		// are not told apart later.
		if (ctx.IN() != null) {
			port.in = true;
		} else if (ctx.OUT() != null ) {
			port.isOutOrInOut = true;
		} else if (ctx.INOUT() != null) {
			port.isOutOrInOut = true;
		}

		visitChildren(ctx);
		String value = "";
		
		if (ctx.value != null) {
			value = ctx.value.getText();
		}
		SysmlV2Element e = currentElement();
		
		// Inside a part the variable is always flagged as a port and as conjugate, whether or not
		// "~" was written. Its default value is the empty string when no value is given.
		if (e instanceof SysmlV2Part) {
			SysmlV2Part p =  SysmlV2Part.asSysmlV2Part(e);
			port.defaultValue = value;
			port.isPort = true;
			port.conjugate=true;
			p.portUse.add(port);
			p.partElements.add(port);
		} else {
			System.err.println("Port "+portName+"used outside part");
		}
		return null;
	}
	
	/**
	 * Creates the enum def, records its name in includes, and adds it to the shared enumDefs list
	 * before the entries are visited. The attribute usage and event handlers rely on these lists.
	 */
	@Override
	public String visitNode(ExpressionParser.EnumDefContext ctx) {

		String enumName = null;
		String refToStateMachine = null;
		
		enumName = ctx.name.getText();	
				
		if (ctx.stateMachineRef != null ) {
			refToStateMachine = ctx.stateMachineRef.getText();								
		} 

		currentElement();
		
		SysmlV2EnumDef enumUse = new SysmlV2EnumDef(enumName,refToStateMachine);
		includes.add(enumUse.name);		
		enumDefs.add(enumUse);
		// Comments hidden before the enum, line or block comments, are scanned. Text after the
		// first "@" (without a closing "*/", trimmed) names the part whose state machine uses this
		// enum, and a later matching comment overrides an earlier one.
		Token anchorToken = ctx.getStart();
		List<Token> listOfComment = 
				tokenStream.getHiddenTokensToLeft(anchorToken.getTokenIndex(), Lexer.HIDDEN);
		if (listOfComment != null ) {
			for (Token t : listOfComment) {
				if ( (t.getType() ==  StateDiagramLexer.LINE_COMMENT) || (t.getType() ==  StateDiagramLexer.BLOCK_COMMENT)) {
					String comment = t.getText();
					if (comment.contains("@")) {
						int indexOfAt = comment.indexOf("@");
						enumUse.enumRefToPartStateMachine = comment.substring(indexOfAt+1).replace("*/", "").strip();
					}
				}
			}
		}
		enterElement(enumUse);
		visitChildren(ctx);
		exitElement();		
		return null;
	}

	// enum entries
	@Override
	public String visitNode(ExpressionParser.EnumBodyContext ctx) {
		

		// The cast requires the enum def entered by the EnumDefContext handler to be current; any
		// other current element throws ClassCastException.
		SysmlV2EnumDef e = (SysmlV2EnumDef) currentElement();
		
		// Walks up to the enclosing enum def. Its source interval covers every token of the enum,
		// so comments inside the body are scanned too. A match there overrides the reference found
		// in the comments before the enum, and the last match in the interval wins.
		ParseTree ancestor = ctx.getParent();
		while (ancestor != null){
			if (ancestor instanceof ExpressionParser.EnumDefContext) {
				break;
			}
			ancestor = ancestor.getParent();
		}
		// find channel information using information collected by the token stream earlier		
		boolean enumHasStateMachineComment = false;
		if (ancestor != null) {
			int firstToken = ancestor.getSourceInterval().a;
			int lastToken = ancestor.getSourceInterval().b;
			for (Token t : tokenStream.getTokens(firstToken, lastToken)) {
			    if (t.getChannel() == Lexer.HIDDEN &&  ((t.getType() ==  StateDiagramLexer.LINE_COMMENT) || (t.getType() ==  StateDiagramLexer.BLOCK_COMMENT))) {
			    	String comment = t.getText();
					if (comment.contains("@")) {
						enumHasStateMachineComment = true;
						int indexOfAt = comment.indexOf("@");
						e.enumRefToPartStateMachine = comment.substring(indexOfAt+1).replace("*/", "").strip();
					}
			    }
			}
		}
		// Each entry's text loses its ";" characters, so "start;" becomes "start". The entries are
		// then sorted in natural String order, so source order is lost and uppercase names come
		// before lowercase ones.
		for(int i = 0; i < ctx.entries.size(); i++) {
			String entry = ctx.entries.get(i).getText();
			entry = entry.replace(";", "");		
			e.entries.add(entry);
		}
		// sort entries alphabetically
		Collections.sort(e.entries);
		
		return  null;
	}

	/**
	 * Builds an interface connection from an optional name and type plus two "part.port"
	 * endpoints. It is stored only when the owner is a part.
	 */
	@Override
	public String visitNode(ExpressionParser.InterfaceConnectionContext ctx) {

		SysmlV2Interface svi = new SysmlV2Interface();

		if (ctx.name != null) {
			svi.name = ctx.name.getText();
		}

		if (ctx.type != null) {
			svi.type = ctx.type.getText();
		}

		if (ctx.from != null) {
			String fromStr = ctx.from.getText();
			// An endpoint must contain exactly one dot. "motor.ctrl" gives part "motor" and port
			// "ctrl", while "a.b.c" splits into three pieces and is rejected, leaving that side
			// unset.
			String[] fromParts = fromStr.split("\\.");
			if (fromParts.length == 2) {
				svi.fromPart = fromParts[0];
				svi.fromPort = fromParts[1];
			} else {
				// invalid format
				System.err.println("Invalid left connection format: " + fromStr);
			}
		}

		if (ctx.to != null) {
			String toStr = ctx.to.getText();
			String[] toParts = toStr.split("\\.");
			if (toParts.length == 2) {
				svi.toPart = toParts[0];
				svi.toPort = toParts[1];
			} else {
				// invalid format
				System.err.println("Invalid right connection format: " + toStr);
			}
		}

		SysmlV2Element parentElement = currentElement();

		if (parentElement instanceof SysmlV2Part) {
			SysmlV2Part p = SysmlV2Part.asSysmlV2Part(parentElement);
			p.interfaces.add(svi);
			p.partElements.add(svi);
		} else {
			System.err.println("Interface connection used outside part which is not yet supported.");
		}

		return null;		
	}

	/**
	 * Creates an action definition owned by a part, or nested in another action def. The action is
	 * entered so that parameters, flow nodes and nested actions attach to it.
	 */
	@Override
	public String visitNode(ExpressionParser.ActionDefContext ctx) {

		String activityName = ctx.name.getText();
		boolean hasBody=false;
		String partText = null;

		if (ctx.body != null) {
			hasBody = true;
		}

		SysmlV2Element e = currentElement();
		SysmlV2Part part;
		
		if (e instanceof SysmlV2Part) {
			part = (SysmlV2Part) e;
		} else {
			// Any owner that is neither a part nor an action def throws ClassCastException here. A
			// nested def inherits the outer def's owning part.
			part = ((SysmlV2ActivityDef) e).belongsToPart;
		}

		SysmlV2ActivityDef a = new SysmlV2ActivityDef(activityName,hasBody,part);
		enterElement(a);
		
		visitChildren(ctx);
		exitElement();
	 
		// The def is attached only after its children are visited, so it is complete. A top-level
		// action goes to the part's activities and elements, while a nested one becomes content of
		// the outer action def.
		if( e instanceof SysmlV2Part) {
			SysmlV2Part p  = SysmlV2Part.asSysmlV2Part(e);
			p.activities.add(a);
			p.partElements.add(a);
		} else if (e instanceof SysmlV2ActivityDef) {			
			SysmlV2ActivityDef sa = SysmlV2ActivityDef.asSysmlV2ActivityDef(e);
			sa.activityContent.add(a);
		}
		
		return null;
	}	

	/**
	 * The direction text is lower-cased, so "IN" becomes "in". This form carries no type, and
	 * owners other than action defs, action uses and flow nodes are ignored without a message.
	 */
	@Override 
	public String visitNode(ExpressionParser.ParameterContext ctx) {
		String direction = ctx.direction.getText().toLowerCase();
		String name = ctx.name.getText();	

		SysmlV2Parameter parameter = new SysmlV2Parameter();
		parameter.name = name;
		parameter.setDirection(direction);
		
		SysmlV2Element e = currentElement();
		if (e instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef a = (SysmlV2ActivityDef) e;
			a.parameters.add(parameter);
		} else if (e instanceof SysmlV2ActivityUse) {
			SysmlV2ActivityUse au = (SysmlV2ActivityUse) e;
			au.parameters.add(parameter);
		} else if (e instanceof SysmlV2Node) {
			SysmlV2Node n = (SysmlV2Node) e;
			n.parameters.add(parameter);
		}

		return null;
	}

	/**
	 * Children are visited before the parameter is built. A missing type defaults to "double".
	 */
	@Override 
	public String visitNode(ExpressionParser.ParameterWithDefaultContext ctx) {

		visitChildren(ctx);

		String direction = ctx.direction.getText().toLowerCase();
		String name = ctx.name.getText();
		String defaultValue = ctx.defaultValue.getText();
		String type = ctx.type != null ? ctx.type.getText() : "double";

		SysmlV2Parameter parameter = new SysmlV2Parameter();
		parameter.name = name;
		parameter.setDirection(direction);
		parameter.defaultValue = defaultValue;
		parameter.type  = type;


		String mappedType = type;
		// Because of the "double" default, the type is never null here, so the mapping always
		// runs. parameter.type keeps the written name, while the primitive flag uses the mapped
		// name.
		if (type != null) {
			mappedType = mapType(type);
			parameter.isPrimitiveType = isPrimitive(mappedType);	
		}

		// Unlike the other parameter handlers, this one does not accept a flow node as owner.
		SysmlV2Element e = currentElement();
		if (e instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef a = (SysmlV2ActivityDef) e;
			a.parameters.add(parameter);
		} else if (e instanceof SysmlV2ActivityUse) {
			SysmlV2ActivityUse au = (SysmlV2ActivityUse) e;
			au.parameters.add(parameter);
		}

		return null;
	}

	/**
	 * The type is mapped before it is stored, so parameter.type holds the mapped name; unlike
	 * ParameterWithDefault, the stored type is not the written one.
	 */
	@Override 
	public String visitNode(ExpressionParser.TypedParameterContext ctx) {

		String direction = ctx.direction.getText().toLowerCase();
		String name = ctx.name.getText();
		String type = ctx.type != null ? ctx.type.getText() : "double";

		type=mapType(type);
		

		SysmlV2Parameter parameter = new SysmlV2Parameter();
		parameter.name = name;
		parameter.type  = type;
		parameter.isPrimitiveType = isPrimitive(type);	
		parameter.setDirection(direction);
	
		SysmlV2Element e = currentElement();
		if (e instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef a = (SysmlV2ActivityDef) e;
			a.parameters.add(parameter);
		} else if (e instanceof SysmlV2ActivityUse) {
			SysmlV2ActivityUse au = (SysmlV2ActivityUse) e;
			au.parameters.add(parameter);
		} else if (e instanceof SysmlV2Node) {
			SysmlV2Node n = (SysmlV2Node) e;
			n.parameters.add(parameter);
		} else {
			System.err.println("parameter def at unexpeded place");
		}

		return null;
	}
	
	/**
	 * Renames the current action def; this is how the local defs of entry, exit, do and transition
	 * actions get the name that buildActivityCall looks up. Children are visited only when such a
	 * def is current.
	 */
	@Override
	public String visitNode(ExpressionParser.ActionNameContext ctx) {
		String useAndDefName = ctx.name.getText();
		SysmlV2Element e = currentElement();
		if (e instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef a = (SysmlV2ActivityDef) e;
			a.name = useAndDefName;
			visitChildren(ctx);
		}
		
		return null;
	}

	/**
	 * A nested action def is accepted only inside an action def. It is added to the outer def's
	 * content while it is still entered.
	 */
	@Override
	public String visitNode(ExpressionParser.NestedActionDefContext ctx) {
  		String useAndDefname = ctx.name.getText(); 		
		SysmlV2ActivityDef def= new SysmlV2ActivityDef(); 
		def.name = useAndDefname; 
		
		SysmlV2Element e = currentElement();		
		if (e instanceof SysmlV2ActivityDef) {			
			SysmlV2ActivityDef a = (SysmlV2ActivityDef) e;
			enterElement(def);
			visitChildren(ctx);
			a.activityContent.add(def);
			exitElement();			
		}
		
		return null;
	}

	/**
	 * An action usage gets its own def. Inside an action def it is registered in the owning part's
	 * activities rather than in the outer def's content. buildActivityCall finds definitions by
	 * name in that list.
	 */
	@Override
	public String visitNode(ExpressionParser.ActionUsageContext ctx) {
 		String useAndDefname = ctx.name.getText(); 		
		SysmlV2ActivityDef def= new SysmlV2ActivityDef(); 
		def.name = useAndDefname; 
		
		SysmlV2Element e = currentElement();		
		if (e instanceof SysmlV2ActivityDef) {			
			SysmlV2ActivityDef a = (SysmlV2ActivityDef) e;
			enterElement(def);
			visitChildren(ctx);
			// belongsToPart is copied only after the children have been visited.
			a.belongsToPart.activities.add(def);
			def.belongsToPart = a.belongsToPart;
			exitElement();						
		} else if(e instanceof SysmlV2Part) {			
			SysmlV2Part p  = SysmlV2Part.asSysmlV2Part(e);
			// Inside a part, belongsToPart is set before the children are visited, so nested flow
			// nodes can copy it.
			def.belongsToPart = p;
			enterElement(def);
			visitChildren(ctx);
			p.activities.add(def);
			p.partElements.add(def);
			exitElement();						
		} else {
			System.err.println("ActionUse outside part or action");
		}

		return null;
	}

	/**
	 * Wraps the loop body in its own action def and adds a WhileLoop node to the outer def's flow.
	 * An unnamed body is numbered, for example "AnonymousWhileActionBody0".
	 */
	@Override
	public String visitNode(ExpressionParser.WhileLoopContext ctx) {
		
		SysmlV2ActivityDef bodyDef = new SysmlV2ActivityDef();		
		bodyDef.name = (ctx.name != null) ? ctx.name.getText() : "AnonymousWhileActionBody" + whileCounter++;
		bodyDef.type = (ctx.type != null) ? ctx.type.getText() : null;

		String while_guard_expr =  null;
		
		SysmlV2Element e = currentElement();
		if (e instanceof SysmlV2ActivityDef ) { 
			SysmlV2ActivityDef outer_def = (SysmlV2ActivityDef) e;
			bodyDef.belongsToPart = outer_def.belongsToPart;

			enterElement(bodyDef);
			visitChildren(ctx);
			exitElement();
			
			// A body without a declared type is marked as a combined use and definition.
			if (bodyDef.type == null) {
				bodyDef.useAndDef = true;
			}
			outer_def.activityContent.add(bodyDef);

			// Nodes are looked up by name, so a node already referenced, for example as a decide
			// target, is reused and resolved here.
			SysmlV2Node node = outer_def.flowModel.getOrCreateNode(bodyDef.name);

			WhileUntilPayload payload = new WhileUntilPayload();
			ExpressionTranslator translator = new ExpressionTranslator();
			// Both guards are optional. Each present guard is translated to target-language text.
			if (ctx.untilGuard != null) {
				payload.untilGuardText = translator.translate(ctx.untilGuard);
			}
			if (ctx.whileGuard != null) {
				payload.whileGuardText = translator.translate(ctx.whileGuard);
			}
			payload.activity.add(bodyDef);
			node.resolve(SysmlV2Node.Kind.WhileLoop, payload);
			// Parameters are copied from the body only when the node has none yet, so parameters
			// attached to the node earlier are kept.
			if (node.parameters.isEmpty())
				node.parameters.addAll(bodyDef.parameters);
			// Links the previous node in the chain to this loop, then makes the loop the parent
			// the next node links from. For example, "first A; then while ..." gives the edge A to
			// loop.
			outer_def.flowModel.addEdge(outer_def.flowModel.getLastAddedParent(), node, null);
			outer_def.flowModel.setNewParent(node);
			 
		} else {
			System.err.println("visitWhileFlow - def in wrong context");
		}

		
		return null;
	}

	/**
	 * Turns an if/else-if/else chain into one IfNode whose payload holds one action def per
	 * branch. The then, else-if and else bodies are visited with their branch def current.
	 */
	@Override
	public String visitNode(ExpressionParser.IfActionContext ctx) {
		SysmlV2IfActivityUse ifUseActivity = new SysmlV2IfActivityUse();
		// The counter is shared by every name in the chain. For an unnamed if with the counter at
		// 0, the use is named IfActionUse0 and its then branch IfActionThen1.
		ifUseActivity.name = (ctx.name != null) ? ctx.name.getText() : "IfActionUse" + ifCounter++;

		SysmlV2Element parentElement = currentElement();

		// the if action is only allowed inside an action
		if (parentElement instanceof SysmlV2ActivityDef ) {
			SysmlV2ActivityDef container = (SysmlV2ActivityDef) parentElement;
			ifUseActivity.belongsToPart = container.belongsToPart;

			ExpressionTranslator translator = new ExpressionTranslator();
			String guardText = translator.translate(ctx.guard);
			ifUseActivity.guard = guardText;

			SysmlV2ActivityDef branchDefinition = null;

			branchDefinition = new SysmlV2ActivityDef();
			branchDefinition.belongsToPart = container.belongsToPart; 
			branchDefinition.name = "IfActionThen" + ifCounter++;
			enterElement(branchDefinition);
			// Each body item is visited on its own with the branch def current, so the nested
			// items land in that branch.
			for (ExpressionParser.ActionBodyItemContext activityDefCtx : ctx.thenBody) {
				this.visit(activityDefCtx);
			}
			exitElement();

			IfPayload payload = new IfPayload();	
			payload.guard = guardText; 
			payload.activityThenContent = branchDefinition;

			// A plain else is read from this context only when there is no else-if chain; with a
			// chain, the final else belongs to the last else-if context.
			if (ctx.elseIf == null && ctx.elseBody != null && !ctx.elseBody.isEmpty()) {
				branchDefinition = new SysmlV2ActivityDef();
				branchDefinition.name = (ctx.elseName != null) ? ctx.elseName.getText() : "IfActionUseElse" + ifCounter++;
				branchDefinition.belongsToPart = container.belongsToPart;
				enterElement(branchDefinition);
				for (ExpressionParser.ActionBodyItemContext activityDefCtx : ctx.elseBody) {
					this.visit(activityDefCtx);
				}
				exitElement();
				// define an else part in the use and add the definition
				ifUseActivity.activityElseContent = branchDefinition; 
				payload.activityElseContent = branchDefinition;

			}

			ExpressionParser.IfActionContext elseIf = ctx.elseIf;

			// Follows the chain through elseIf.elseIf. Each else-if becomes an action def that
			// carries its own translated guard.
			while (elseIf != null)  {
				branchDefinition = new SysmlV2ActivityDef();
				branchDefinition.name = (ctx.elseName != null) ? ctx.elseName.getText() : "IfActionUseElseIf" + ifCounter++;
				branchDefinition.belongsToPart = container.belongsToPart;
				ExpressionTranslator translator1 = new ExpressionTranslator();
				branchDefinition.guard = translator1.translate(elseIf.guardExpression());
				enterElement(branchDefinition ) ;
				for (ExpressionParser.ActionBodyItemContext activityDefCtx :elseIf.thenBody) {
					this.visit(activityDefCtx);
				}
				exitElement();
				ifUseActivity.activityElseIfContent.add(branchDefinition);
				payload.activityElseIfContent.add(branchDefinition);

				// An else body on an else-if replaces activityElseContent, so after the loop the
				// else of the last else-if in the chain is the one kept.
				if (elseIf.elseBody != null && !elseIf.elseBody.isEmpty()) {
					branchDefinition = new SysmlV2ActivityDef();
					branchDefinition.name = (elseIf.elseName != null) ? elseIf.elseName.getText() : "IfActionUseElse" + ifCounter++;
					branchDefinition.belongsToPart = container.belongsToPart;
					enterElement(branchDefinition);
					for (ExpressionParser.ActionBodyItemContext activityDefCtx : elseIf.elseBody) {
						this.visit(activityDefCtx);
						
					}
					exitElement();
					// define an else part in the use and add the definition
					ifUseActivity.activityElseContent = branchDefinition; 
					payload.activityElseContent = branchDefinition;
				}
				elseIf = elseIf.elseIf;
			}
			// Only one flow node represents the whole chain. It is linked from the previous parent
			// and becomes the new parent.
			SysmlV2Node branchNode = container.flowModel.getOrCreateNode(ifUseActivity.name);
			branchNode.resolve(SysmlV2Node.Kind.IfNode, payload);
			SysmlV2Node entryPoint = container.flowModel.getLastAddedParent();
			container.flowModel.addEdge(entryPoint, branchNode, null);	
			container.flowModel.setNewParent(branchNode);

		} else {
			System.err.println("visitIfActionNode - in wrong context");
		}
		return null;
	}

	@Override
	public String visitNode(ExpressionParser.LoopUntilContext ctx) {
 		SysmlV2ActivityDef bodyDef= new SysmlV2ActivityDef();
		// Anonymous loop bodies are numbered, for example "body0", so each gets its own flow node.
		bodyDef.name = (ctx.name != null) ? ctx.name.getText() : "body" + loopCounter++;
		bodyDef.type = (ctx.type != null) ? ctx.type.getText() : null;

		SysmlV2Element e = currentElement();
		if (e instanceof SysmlV2ActivityDef ) { 
			SysmlV2ActivityDef outer_def = (SysmlV2ActivityDef) e;
			bodyDef.belongsToPart = outer_def.belongsToPart;
			enterElement(bodyDef);
			visitChildren(ctx);
			exitElement();
			
			if (bodyDef.type == null) {
				bodyDef.useAndDef = true;
			}
			// The body is added as content of the outer def, and the loop node below refers to the
			// same def through its payload.
			outer_def.activityContent.add(bodyDef);

			SysmlV2Node node = outer_def.flowModel.getOrCreateNode(bodyDef.name);

			LoopUntilPayload payload = new LoopUntilPayload();

			// untilGuard is required here.
			payload.untilGuardText = new ExpressionTranslator().translate(ctx.untilGuard);

			payload.activity.add(bodyDef);
			node.resolve(SysmlV2Node.Kind.LoopNode, payload);
			if (node.parameters.isEmpty())
				node.parameters.addAll(bodyDef.parameters);
			// Chains the loop after the previous node and makes it the new parent, as the while
			// handler does.
			outer_def.flowModel.addEdge(outer_def.flowModel.getLastAddedParent(), node, null);
			outer_def.flowModel.setNewParent(node);
			 
		} else {
			System.err.println("visitLoopFlow - def in wrong context");
		}
		return null;
	}

	/**
	 * The body def is entered before the owner is checked, and a type is required because it is
	 * read without a null check.
	 */
	@Override
	public String visitNode(ExpressionParser.ActionUseAndDefContext ctx) {
 		SysmlV2ActivityDef bodyDef= new SysmlV2ActivityDef();
		bodyDef.name = ctx.name.getText();
		bodyDef.type = ctx.type.getText();	
		enterElement(bodyDef);
		visitChildren(ctx);		
		exitElement();

		// After exitElement, currentElement() is the owner again, which is why the owner is read
		// only here.
		SysmlV2Element e = currentElement();
		if (e instanceof SysmlV2ActivityDef ) { 
			SysmlV2ActivityDef outer_def = (SysmlV2ActivityDef) e;
			bodyDef.belongsToPart = outer_def.belongsToPart;
			outer_def.activityContent.add(bodyDef);

			SysmlV2Node node = outer_def.flowModel.getOrCreateNode(bodyDef.name);

			ActionPayload payload = new ActionPayload();
			payload.activity.add(bodyDef);
			node.resolve(SysmlV2Node.Kind.ActionNode, payload);
			if (node.parameters.isEmpty())
			node.parameters.addAll(bodyDef.parameters);
			// The node becomes the new parent without an incoming edge. The next chained node
			// links from it, but nothing is linked into it here.
			outer_def.flowModel.setNewParent(node);
			 
		} else {
			System.err.println("Loop node use and def in wrong context");
		}

		return null;
	}

	/**
	 * An action node gets a def named after the node, and its type is generated from the node
	 * name. It becomes the new parent of the chain without an incoming edge.
	 */
	@Override
	public String visitNode(ExpressionParser.ActionNodeContext ctx) {
		SysmlV2ActivityDef a = new SysmlV2ActivityDef();		
		a.name = ctx.name.getText();	
		
		SysmlV2Element e = currentElement();
		if (e instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef sa = SysmlV2ActivityDef.asSysmlV2ActivityDef(e);
			a.belongsToPart = sa.belongsToPart;
		}
		enterElement(a);
		visitChildren(ctx);
		exitElement();

		if (e instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef sa = SysmlV2ActivityDef.asSysmlV2ActivityDef(e);
			SysmlV2Node n = sa.flowModel.getOrCreateNode(ctx.name.getText());						
			ActionPayload payload = new ActionPayload();
			payload.activity.add(a);

			if (n.parameters.isEmpty())
			n.parameters.addAll(a.parameters);

			n.resolve(SysmlV2Node.Kind.ActionNode, payload);

			// For a node named "move" the generated type is "moveDef".
			a.type=n.name+"Def";
			a.useAndDef = true;
			sa.activityContent.add(a);

			sa.flowModel.setNewParent(n);			 
		} else {
			System.err.println("Action node use and def in wrong context");
		}

		return null;
	}

	/**
	 * A plain assignment is stored as content text of the current action def, not as a flow node.
	 * For target x and value y+1 the text is "x = <translated y+1>;". Other owners are ignored
	 * without a message.
	 */
	@Override
	public String visitNode(ExpressionParser.AssignmentContext ctx) {
		
		String variableOrAttribute = ctx.target.getText();
		String assignedValueOrExpression = new ExpressionTranslator().translate(ctx.value);
		SysmlV2Element el = currentElement();
		if (el instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef def = (SysmlV2ActivityDef) el;
			SysmlV2Assignment assignment = 	new SysmlV2Assignment();
			// This counter is shared with the then-assign handler. An assignment followed by a
			// then-assign gives assignmentNode0 and assignmentNode1.
			assignment.name="assignmentNode" + assignmentCounter++;
			assignment.assignment=variableOrAttribute + " = " + assignedValueOrExpression + ";";
			assignment.leftSide=variableOrAttribute;
			assignment.rightSide = assignedValueOrExpression;
			def.activityContent.add(assignment);						
		}
		return null;
	}

	/**
	 * A then-assign becomes an AssignNode in the flow, linked from the previous node and made the
	 * new parent.
	 */
	@Override
	public String visitNode(ExpressionParser.ThenAssignContext ctx) {
		
		SysmlV2Element el = currentElement();
		if (el instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef def = (SysmlV2ActivityDef) el;
			SysmlV2ActionFlowModel model = def.flowModel;
			SysmlV2Node assignNode = model.getOrCreateNode("assignmentNode" + assignmentCounter++);

			AssignPayload payload = new AssignPayload();
			payload.leftSide = ctx.target.getText();
			payload.rightSide = new ExpressionTranslator().translate(ctx.value);
			assignNode.resolve(SysmlV2Node.Kind.AssignNode, payload);

			SysmlV2Node entryPoint = model.getLastAddedParent();
			model.addEdge(entryPoint, assignNode, null);
			model.setNewParent(assignNode);						
		} else {
			System.err.println("ThenAssignAction node use and def in wrong context");		
		}
		return null;
	}

	@Override
	public String visitNode(ExpressionParser.SendActionContext ctx) {

  		String actionUseAndDefName = (ctx.name != null) ? ctx.name.getText() : "SendActionUse" + sendCounter++;
		SysmlV2Element e = currentElement();
		if (e instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef def = (SysmlV2ActivityDef) e;
			SysmlV2ActionFlowModel model = def.flowModel;
			// resolve the send call
			ExpressionParser.SendCallContext sendCtx = ctx.sendCall();
			// The send text depends on the owning part, because the port type is found among that
			// part's port usages.
			String sendCallText = resolveSendCall(def.belongsToPart, sendCtx);
	
			SysmlV2Node sendNode = model.getOrCreateNode(actionUseAndDefName);
			
			SendPayload payload = new SendPayload();
			payload.sendActionText = sendCallText;
			sendNode.resolve(SysmlV2Node.Kind.SendNode, payload);

			SysmlV2Node entryPoint = model.getLastAddedParent();
			model.addEdge(entryPoint, sendNode, null);
			model.setNewParent(sendNode);
		} else {
			System.err.println("<send action>  used in wrong context");
		}
		return null;
	}

	/**
	 * Returns without visiting children, so nothing beneath an ignored action enters the model.
	 */
	@Override
	public String visitNode(ExpressionParser.IgnoredActionContext ctx) {
		return null;
	}
	
	/**
	 * The initial node starts a chain: it becomes the parent with no incoming edge. It is entered
	 * as the current element, so parameter children attach to the node itself.
	 */
	@Override
	public String visitNode(ExpressionParser.InitialNodeContext ctx) {
		SysmlV2Element el = currentElement();
		if (el instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef def = (SysmlV2ActivityDef) el;
			SysmlV2ActionFlowModel model = def.flowModel;
			SysmlV2Node initNode = model.getOrCreateNode(ctx.name.getText());						
			initNode.resolve(SysmlV2Node.Kind.InitNode, null);
			model.setNewParent(initNode);
			enterElement(initNode);
			visitChildren(ctx);
			exitElement();
		}
		return null;
	}

	/**
	 * A merge node carries no payload. It is linked from the previous node and becomes the new
	 * parent.
	 */
	@Override
	public String visitNode(ExpressionParser.MergeNodeContext ctx) {
		
		SysmlV2Element el = currentElement();
		if (el instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef def = (SysmlV2ActivityDef) el;
			SysmlV2ActionFlowModel model = def.flowModel;
			SysmlV2Node mergeNode = model.getOrCreateNode(ctx.name.getText());						
			mergeNode.resolve(SysmlV2Node.Kind.MergeNode, null);

			SysmlV2Node entryPoint = model.getLastAddedParent();
			model.addEdge(entryPoint, mergeNode, null);
			model.setNewParent(mergeNode);
		}
		return null;
	}

	@Override
	public String visitNode(ExpressionParser.DoneActionContext ctx) {
		SysmlV2Element el = currentElement();
		if (el instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef def = (SysmlV2ActivityDef) el;
			SysmlV2ActionFlowModel model = def.flowModel;
			// Each done creates a fresh terminal, such as Terminal0 then Terminal1. The counter is
			// shared with terminate and with decide else targets.
			SysmlV2Node terminalNode = model.getOrCreateNode("Terminal"+terminalCounter++);						
			terminalNode.resolve(SysmlV2Node.Kind.DoneNode, null);
			SysmlV2Node entryPoint = model.getLastAddedParent();
			model.addEdge(entryPoint, terminalNode, null);
			model.setNewParent(terminalNode);
		}
		return null;
	}

	@Override
	public String visitNode(ExpressionParser.TerminateActionContext ctx) {
		SysmlV2Element el = currentElement();
		if (el instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef def = (SysmlV2ActivityDef) el;
			SysmlV2ActionFlowModel model = def.flowModel;
			// Terminate produces the same DoneNode kind as done, so the two are not told apart in
			// the flow model.
			SysmlV2Node terminalNode = model.getOrCreateNode("Terminal"+terminalCounter++);						
			terminalNode.resolve(SysmlV2Node.Kind.DoneNode, null);
			SysmlV2Node entryPoint = model.getLastAddedParent();
			model.addEdge(entryPoint, terminalNode, null);
			model.setNewParent(terminalNode);
		}
		return null;
	}

	/**
	 * An action usage node adds an ActionNode that refers to a new def collecting the node's
	 * parameters and nested content. It then links the node into the chain.
	 */
	@Override
	public String visitNode(ExpressionParser.ActionUsageNodeContext ctx) {
		

		SysmlV2ActivityDef a = new SysmlV2ActivityDef();				
		a.name = ctx.name.getText();

		SysmlV2ActivityDef container = null;
		SysmlV2Element e = currentElement();
		if (e instanceof SysmlV2ActivityDef) {
			container = (SysmlV2ActivityDef) e;
			a.belongsToPart = container.belongsToPart;
		}
		enterElement(a);
		visitChildren(ctx);
		exitElement();

		if (e instanceof SysmlV2ActivityDef) {
			SysmlV2ActivityDef sa = (SysmlV2ActivityDef) e;
			SysmlV2ActionFlowModel model = sa.flowModel;
			SysmlV2Node n = model.getOrCreateNode(ctx.name.getText());			

			ActionPayload payload = new ActionPayload();
			payload.activity.add(a);

			if (n.parameters.isEmpty())
			n.parameters.addAll(a.parameters);
			
			n.resolve(SysmlV2Node.Kind.ActionNode, payload);
			
			// With an explicit type the def is a use of that existing definition. Otherwise its
			// type is generated as "<node>Def" and it is a combined use and definition.
			if (ctx.type != null) {
				a.type = ctx.type.getText();
				a.useAndDef = false;
			} else {
				a.type=n.name+"Def";
				a.useAndDef = true;
			}
			
			container.activityContent.add(a);						

			// add connection
			SysmlV2ActionFlowModel containerModel = container.flowModel;
			containerModel.addEdge(container.flowModel.getLastAddedParent(), n, null);
			containerModel.setNewParent(n);
		}	
		return null;
	}

	/**
	 * The temporary def only collects parameters from the children for the node; it is not added
	 * to any content. The node is linked and made parent but is not resolved here.
	 */
	@Override
	public String visitNode(ExpressionParser.FlowNodeContext ctx) {
		SysmlV2Element el = currentElement();

		if (el instanceof SysmlV2ActivityDef) {
			SysmlV2ActionFlowModel model = ((SysmlV2ActivityDef) el).flowModel;
			SysmlV2ActivityDef aDef = (SysmlV2ActivityDef) el;
			SysmlV2Node  n = model.getOrCreateNode(ctx.name.getText());			
			SysmlV2ActivityDef a = new SysmlV2ActivityDef();
			a.belongsToPart=(aDef.belongsToPart);
			enterElement(a);
			visitChildren(ctx);
			exitElement();
			
			if (n.parameters.isEmpty())
			n.parameters.addAll(a.parameters);			
			aDef.flowModel.addEdge(aDef.flowModel.getLastAddedParent(), n, null);			
			model.setNewParent(n);
		}
		return null;
	}

	/**
	 * A decide node gets one guarded edge per branch and an optional else edge. Branch targets are
	 * looked up or created by name, so they may be defined later in the source.
	 */
	@Override
	public String visitNode(ExpressionParser.DecideNodeContext ctx) {
		
		SysmlV2Element el = currentElement();

		if (el instanceof SysmlV2ActivityDef) {
			SysmlV2ActionFlowModel model = ((SysmlV2ActivityDef) el).flowModel;
			SysmlV2ActivityDef aDef = (SysmlV2ActivityDef) el;
			SysmlV2Node decideNode = model.getOrCreateNode(ctx.name == null ? "DecideNode"+decideCounter++ : ctx.name.getText());						
			DecidePayload payload = new DecidePayload();
			decideNode.resolve(SysmlV2Node.Kind.DecideNode, payload);	
			SysmlV2Node entryPoint = aDef.flowModel.getLastAddedParent();
			aDef.flowModel.addEdge(entryPoint, decideNode, null);
						
			for (ExpressionParser.DecideBranchContext branch : ctx.branches) {
				String guard = new ExpressionTranslator().translate(branch.guard);
				SysmlV2Node targetNode = model.getOrCreateNode(branch.target.getText());
				aDef.flowModel.addEdge(decideNode, targetNode, guard );
				// The parent is moved on every branch, so without an else the last line resets it;
				// with an else the else target ends as the parent.
				model.setNewParent(targetNode);
			}
			if (ctx.elseTarget != null) {
				String elseTarget = ctx.elseTarget.getText();
				SysmlV2Node elseNode = null;
				// The keywords "terminate" and "done" map to a fresh terminal node. Any other
				// target is a node of the flow, resolved where it is defined, like a branch target.
				if (elseTarget.equals("terminate") || elseTarget.equals("done") ) {
					elseNode = model.getOrCreateNode("Terminal"+ terminalCounter++);						
					elseNode.resolve(SysmlV2Node.Kind.DoneNode, null);
				} else {
					elseNode = model.getOrCreateNode(elseTarget);						
				}
				// For example, branches to A and B plus "else done" give edges D to A and D to B
				// with guards, and D to a new TerminalN labeled "else", which becomes the parent.
				aDef.flowModel.addEdge(decideNode, elseNode, "else" );
				model.setNewParent(elseNode);
			} else {
				model.setNewParent(decideNode);
			}
		}
		return null;
	}

	/**
	 * Entry actions are collected into a local def, and its name and parameters come from the
	 * children. The def is rendered by buildActivityCall and appended to the state's entry
	 * actions. Outside a state nothing happens.
	 */
	@Override
	public String visitNode(ExpressionParser.EntryActionContext ctx) {
    
    	if (currentElement() instanceof SysmlV2State) {
    		SysmlV2State r = (SysmlV2State) currentElement();    		
    		SysmlV2ActivityDef localDef = new SysmlV2ActivityDef();    		
    		enterElement(localDef);
    		visitChildren(ctx);
    		exitElement();
    		String methodBodyToCall = buildActivityCall(r.part, localDef);
			r.state.addEntryAction(methodBodyToCall);    			
    	}
		return null;		
	}

	/**
	 * Builds an initial pseudostate "InitOf<state>", a choice pseudostate and a transition between
	 * them. Then, for each branch, it registers the target state under the current state and adds
	 * a guarded transition from the choice to it.
	 */
	@Override
	public String visitNode(ExpressionParser.ChoiceTransitionContext ctx) {

		if (currentElement() instanceof SysmlV2State) {

    		SysmlV2State r = (SysmlV2State) currentElement();    		

			boolean hasRegion = r.region != null;
			ParsedState initialState = addInitialState(r,r.name, hasRegion);
 			Choice choiceState = new Choice();
			// The choice id and name are the same, for example C0; the counter moves on only when
			// the name is set.
			choiceState.setId("C"+choiceCounter);
			choiceState.setName("C"+choiceCounter++);
			// The choice is added to the shared stateMachineTree, not to the current state's tree.
			stateMachineTree.getChoices().add(choiceState);
			Transition initTrans = new Transition(UUID.randomUUID().toString());			
			initTrans.setSource(initialState.getId());
			initTrans.setTarget(choiceState.getId());
			r.part.stateMachineParserBase.transitions().add(initTrans);
			choiceState.addIncoming(initTrans.getId());

			// needs also a trans to the choice
			if (ctx.action != null) {
				// transiton has an action
	    		SysmlV2ActivityDef localDef = new SysmlV2ActivityDef();    		
	    		enterElement(localDef);
	    		visit(ctx.action);
	    		exitElement();
	    		String methodBodyToCall = buildActivityCall(r.part, localDef);
				initTrans.setAction(methodBodyToCall);    			
	
			}
			
			// create a path for every guard


			for (ExpressionParser.ChoiceBranchContext branch:  ctx.choiceBranch()) {
				String guard = (new ExpressionTranslator()).translate(branch.guard);
				// A history suffix is cut off, so a target written "Idle_H" refers to state
				// "Idle".
				String stateName = stripStateName(branch.target.getText());
				
				ParsedState n = new ParsedState();
				n.setName(stateName);
				n.setId(stateName);
				try {
					// A target that is already registered is tolerated: the message is logged, and
					// the transition still targets the state id.
					registerState(r, n, hasRegion);
				} catch (CodegenException ce) {
					System.err.println("State already exists");
				}
				Transition trans = new Transition(UUID.randomUUID().toString());
				trans.setSource(choiceState.getId());
				trans.setTarget(n.getId());	
				r.part.stateMachineParserBase.transitions().add(trans);			
				trans.setGuard(guard);		
				choiceState.addOutgoing(trans.getId());
				if (branch.action != null) {
					// transiton has an action
					
		    		SysmlV2ActivityDef localDef = new SysmlV2ActivityDef();    		
		    		enterElement(localDef);
		    		// The whole branch subtree is visited with localDef current, so the action
		    		// name sets the def's name before buildActivityCall looks it up.
		    		visitChildren(branch);
		    		exitElement();
		    		String methodBodyToCall = buildActivityCall(r.part, localDef);
					trans.setAction(methodBodyToCall);    			
				}			
			}
			
		}
		else {
			System.err.println("BasicTranstion not used in state");	 
		}

		return null;
	}

	/**
	 * Adds an initial pseudostate "InitOf<state>" and a transition from it to the named target,
	 * registering the target under the current state.
	 */
	@Override
	public String visitNode(ExpressionParser.InitialTransitionContext ctx) {

		String stateName = ctx.target.getText();
		stateName = stripStateName(stateName);

    	if (currentElement() instanceof SysmlV2State) {

    		SysmlV2State r = (SysmlV2State) currentElement();    		
			boolean hasRegion = r.region != null;    		
	           
			String actionToCall = "";
			// The action is rendered before the pseudostate is created; without an action the
			// transition gets the empty string.
			if (ctx.action != null) {
	    		SysmlV2ActivityDef localDef = new SysmlV2ActivityDef();    		
	    		enterElement(localDef);
	    		visitChildren(ctx);
	    		exitElement();
	    		actionToCall = buildActivityCall(r.part, localDef);
			}
			
  			// If a pseudostate of that name is already registered, addInitialState logs the
  			// failure but still returns a state with the same id. The transition therefore still
  			// starts from that id.
  			ParsedState initialState = addInitialState(r,r.name, hasRegion);
			ParsedState n = new ParsedState();
			n.setName(stateName);
			n.setId(stateName);
			
			try {
				registerState(r, n, hasRegion);
			} catch (CodegenException ce) {
				System.err.println("State already exists");
			}
			
			Transition trans = new Transition(UUID.randomUUID().toString());
			
			trans.setSource(initialState.getId());
			trans.setTarget(n.getId());	
			
			trans.setAction(actionToCall);
			r.part.stateMachineParserBase.transitions().add(trans);			
		}
		else {
			System.err.println("BasicTranstion not used in state");	 
		}
		return null;
	}


	/**
	 * A do action is either an action rendered through a local def or a send call resolved against
	 * the state's part. Either one is appended to the state's do actions.
	 */
	@Override
	public String visitNode(ExpressionParser.DoActionContext ctx) {

		if (currentElement() instanceof SysmlV2State) {
    		SysmlV2State r = (SysmlV2State) currentElement();    		

			String guard = null;
			String methodBodyToCall = null;			

			if (ctx.action != null) {
	    		SysmlV2ActivityDef localDef = new SysmlV2ActivityDef();    		
	    		enterElement(localDef);
	    		visitChildren(ctx);
	    		exitElement();
	    		methodBodyToCall = buildActivityCall(r.part, localDef);
	    		r.state.addDoAction(methodBodyToCall);    			
			} else if (ctx.sendCall() != null) {	
				methodBodyToCall = resolveSendCall(r.part, ctx.sendCall());
				r.state.addDoAction(methodBodyToCall);    			
			}
		}
		return null;
	}
		
    /**
     * Mirrors the entry action handler but appends the rendered call to the state's exit actions.
     */
    @Override
	public String visitNode(ExpressionParser.ExitActionContext ctx) {
    
    	if (currentElement() instanceof SysmlV2State) {
    		SysmlV2State r = (SysmlV2State) currentElement();    		
    		SysmlV2ActivityDef localDef = new SysmlV2ActivityDef();    		
    		enterElement(localDef);
    		visitChildren(ctx);
    		exitElement();
    		String methodBodyToCall = buildActivityCall(r.part, localDef);
    		r.state.addExitAction(methodBodyToCall);    			
    	}
		return null;
	}
		    
	/**
	 * A state def starts or extends the state machine of its owner, which must be a part or an
	 * activity because the machine base is used without a null check. It adds the named state, an
	 * initial pseudostate and a transition between them. The state is then entered so nested
	 * states and transitions attach to it.
	 */
	@Override
	public String visitNode(ExpressionParser.StateDefContext ctx) {
		boolean isCompositeState = ctx.body != null; // not using this information 
		String stateName = ctx.name.getText();
		SysmlV2Part sysmlPart  = null;		
		ParsedState n = null;
		StateMachineParserBase stateMachineBase = null;
		SysmlV2Element e = currentElement();
		if ( e instanceof  SysmlV2Part ) {
			sysmlPart = (SysmlV2Part) e;
			// The machine is created on the first state def of the owner; a later one adds to it.
			if (sysmlPart.stateMachineParserBase == null) {			
				sysmlPart.stateMachineParserBase = new StateMachineParserBase();
				sysmlPart.stateMachineParserBase.init();
			}
			stateMachineTree =sysmlPart.stateMachineParserBase.getTree();
			stateMachineBase = sysmlPart.stateMachineParserBase;
		} else if (e instanceof SysmlV2Activity) {
			SysmlV2Activity sysmlActivity = (SysmlV2Activity) e; 
			if (sysmlActivity.stateMachineParserBase == null) {
				sysmlActivity.stateMachineParserBase = new StateMachineParserBase();
				sysmlActivity.stateMachineParserBase.init();
			}
			stateMachineTree =sysmlActivity.stateMachineParserBase.getTree();
			stateMachineBase = sysmlActivity.stateMachineParserBase;
		}
		
		n = new ParsedState();		
		// The name is resolved through the machine base, which sets the history flags on n. The
		// cleaned name becomes both the state's name and its id.
		stateName =  stateMachineBase.getStateNameAndHistoryFlag(n, stateName);			
		n.setName(stateName);
		n.setId(stateName);
		
		// Each state def gets an initial pseudostate with a random UUID id, so the ids never
		// collide, and a transition from it to the new state. Like the initial pseudostates of the
		// other parsers it has no name, so it is no state of the generated code.
		ParsedState pseudostate = new ParsedState();
		pseudostate.setId(UUID.randomUUID().toString());
		pseudostate.setInitial();

		try {
			// Both states are added in order. A duplicate is only logged, and the initial
			// transition is still added afterwards.
			stateMachineTree.addState(n);
			stateMachineTree.addState(pseudostate);
		} catch (CodegenException ce) {
			System.err.println("State <"+stateName+">already exists in model.");
		}	
		Transition trans = new Transition(UUID.randomUUID().toString());
		
		trans.setSource(pseudostate.getId());
		trans.setTarget(n.getId());		
		stateMachineBase.transitions().add(trans);
	
		// When the owner is an activity, sysmlPart stays null, so this state carries no part.
		enterElement(new SysmlV2State(stateName, n, sysmlPart, false, stateMachineTree ));
		visitChildren(ctx);
		exitElement();
		try {
			// History is post-processed after the children are visited, so it sees the whole
			// machine built so far from the root state.
			stateMachineTree.postprocessHistory(stateMachineTree.getRootState());
		} catch (CodegenException ce) {
			System.err.println("Error in postprocessHistory2");		
		}	

    	return null;
	}

    /**
     * A nested state usage becomes a new state, or a region in a parallel parent; its body makes
     * it composite. Its children are visited with the new state current.
     */
    @Override
	public String visitNode(ExpressionParser.StateUsageContext ctx) {
		String stateName = ctx.name.getText();
		boolean isCompositeState = ctx.body != null;
		ParsedState n = null;

		if (currentElement() instanceof SysmlV2State) {
			SysmlV2State oldContainer = (SysmlV2State) currentElement();

			SysmlV2State newContainer  = enterState(stateName, isCompositeState, oldContainer );
			enterElement(newContainer);		
			visitChildren(ctx);
			exitElement();
    	} else {
    		System.err.println("A state should not appear outside a state def");
    	}
    	return null;
    }

	/**
	 * Registers the declared state under the current state, but does not enter it or visit its
	 * children.
	 */
	@Override
	public String visitNode(ExpressionParser.StateDeclarationContext ctx) {
		String stateName = ctx.name.getText();
		boolean isCompositeState = false;
		if (currentElement() instanceof SysmlV2State) {
			SysmlV2State oldContainer = (SysmlV2State) currentElement();
			SysmlV2State newContainer  = enterState(stateName, false, oldContainer );		
		}else {
    		System.err.println("A state should not appear outside a state def");
    	}
    	return null;
    }

	/**
	 * Same as a state usage, but a simple state is never composite.
	 */
	@Override
	public String visitNode(ExpressionParser.SimpleStateContext ctx) {

		String stateName = ctx.name.getText();
		boolean isCompositeState = false;
		if (currentElement() instanceof SysmlV2State) {
			SysmlV2State oldContainer = (SysmlV2State) currentElement();
			SysmlV2State newContainer  = enterState(stateName, isCompositeState, oldContainer );		
			enterElement(newContainer);		
			visitChildren(ctx);
			exitElement();
    	} else {
    		System.err.println("A state should not appear outside a state def");
    	}
		return null;
	}

	/**
	 * A named transition with an explicit source and target. Both names are stripped of history
	 * suffixes, and the transition is added to the part's machine whether or not a trigger was
	 * found.
	 */
	@Override
	public String visitNode(ExpressionParser.TransitionContext ctx) {

		String transitionName = ctx.name.getText();
		String sourceStateName = stripStateName(ctx.source.getText());
		String targetState = stripStateName(ctx.target.getText());

		if (currentElement() instanceof SysmlV2State) {
    		SysmlV2State r = (SysmlV2State) currentElement();
    		Transition trans = new Transition(transitionName);
    		trans.setSource(sourceStateName);
    		trans.setTarget(targetState);
    		if (ctx.action != null) {
	    		SysmlV2ActivityDef localDef = new SysmlV2ActivityDef();    		
	    		enterElement(localDef);
	    		visitChildren(ctx);
	    		exitElement();
	    		String methodBodyToCall = buildActivityCall(r.part, localDef);
	    		trans.setAction(methodBodyToCall);    			
    		} else  if (ctx.sendAction != null) {
				trans.setAction(resolveSendCall(r.part, ctx.sendAction));   		    			
    		}				
			if (ctx.guard!= null) {
				ExpressionTranslator translator = new ExpressionTranslator();
				String guard = translator.translate(ctx.guard);
				trans.setGuard(guard);  
			}
    		// Only one trigger is used, with priority event, then signal, then time trigger.
    		if (ctx.event != null) {
    			String eventOrigin = null;
    			if (ctx.eventOrigin != null) {    				
    				eventOrigin = ctx.eventOrigin.getText();
    			}
    			addEventTrigger(ctx.event.getText(), eventOrigin, r,trans);
    		} else if (ctx.signal != null) {
    			addEventTrigger(ctx.signal.getText(), null, r,trans);
    		} else if (ctx.timeTrigger() != null) {
    			ExpressionParser.TimeTriggerContext time = ctx.timeTrigger();
    			if (time != null) {
    					// A time trigger needs the source state to exist already in the part's
    					// tree, so the source must be declared earlier in the text. Otherwise the
    					// trigger is skipped with a message.
    					State sourceState = r.part.stateMachineParserBase.getTree().findState(sourceStateName);
        				if (sourceState == null) {
        					System.err.println("Transitions uses state, but state not yet defined. First define state!");        					
        				} else {
            				addTimeoutTrigger(sourceState,r.part,trans,time );
        				}   				
    			}
    		}
    		r.part.stateMachineParserBase.transitions().add(trans);			
    	} else {
    		System.err.println("Transtion not used in state");	 
    	}   			
    	return null;
	}
	
	/**
	 * Cuts a name at its first "_HH", or else at its first "_H", when that marker is not at
	 * position 0. "Run_H" gives "Run", while "A_HB_HH" gives "A_HB" because the deep-history
	 * marker takes precedence. The result is stripped.
	 */
	public String stripStateName(String statenameWithNonCanonicalSuffix) {
		int branchIndex = statenameWithNonCanonicalSuffix.indexOf("_H");
		int deepHistoryIndex = statenameWithNonCanonicalSuffix.indexOf("_HH");
		String result = statenameWithNonCanonicalSuffix;
		if (deepHistoryIndex > 0) {
			result = statenameWithNonCanonicalSuffix.substring(0, deepHistoryIndex);
		} else if (branchIndex > 0) {
			result = statenameWithNonCanonicalSuffix.substring(0, branchIndex);
		}
		return result.strip();
	}

	/**
	 * A transition written inside a state: its source is the current state's id, and its id is a
	 * random UUID. A missing target is reported with its source line number, and nothing is added.
	 */
	@Override
	public String visitNode(ExpressionParser.BasicTransitionContext ctx) {

		if (ctx.target == null) {
			System.err.println("Error in line " + ctx.getStart().getLine() + " - expecting state name");
			return null;
		} else {
			String targetState = stripStateName(ctx.target.getText());
			if (currentElement() instanceof SysmlV2State) {
	    		SysmlV2State r = (SysmlV2State) currentElement();    		
	    		Transition trans = new Transition(UUID.randomUUID().toString());
	    		trans.setSource(r.state.getId());
	    		trans.setTarget(targetState);
	    		
	    		// Only one trigger is used, with priority event, then signal, then "after" with a
	    		// time trigger.
	    		if (ctx.event != null) {
					String eventOrigin = null;
					if (ctx.eventOrigin != null) {    				
						eventOrigin = ctx.eventOrigin.getText();					
					}
					addEventTrigger(ctx.event.getText(), eventOrigin, r, trans);
				} else if (ctx.signal != null) {
					addEventTrigger(ctx.signal.getText(), null, r, trans);
				} else if (ctx.after != null) {
					ExpressionParser.TimeTriggerContext time = ctx.timeTrigger();
					if (time != null) {
						addTimeoutTrigger(r.state,r.part,trans,time );
					}
				}
	    		
	    		// Without an action, a send action becomes the transition action. The guard is
	    		// translated separately and may be combined with either.
	    		if (ctx.action != null) {
		    		SysmlV2ActivityDef localDef = new SysmlV2ActivityDef();    		
		    		enterElement(localDef);
		    		visitChildren(ctx);
		    		exitElement();
		    		String methodBodyToCall = buildActivityCall(r.part, localDef);
	    			trans.setAction(methodBodyToCall);    			
	    		} else  if (ctx.sendAction != null) {
     				trans.setAction(resolveSendCall(r.part, ctx.sendAction));   		    			
	    		}		
				if (ctx.guard != null) {
					ExpressionTranslator translator = new ExpressionTranslator();
					String guard = translator.translate(ctx.guard);
					trans.setGuard(guard);  
				}
	    		
				r.part.stateMachineParserBase.transitions().add(trans);			
	    	}
	    	else {
	    		System.err.println("BasicTranstion not used in state");	 
	    	}   		
		}

		return null;
	}

   	/**
   	 * The event text is the payload, or, when arguments are given, the arguments joined by commas,
   	 * which replace the payload. For example, arguments a and b give "a,b". The port is required
   	 * because it is read without a null check.
   	 */
   	private String resolveSendCall(SysmlV2Part sysmlPart, ExpressionParser.SendCallContext sendCall) {
		String payload = sendCall.payload == null ? null : sendCall.payload.getText();
		String portName = null;
		String argumentList = null;
		if (!sendCall.arguments.isEmpty() ) {
			var argumentTexts  = sendCall.arguments.stream().map(argument-> argument.getText()).toList();
			argumentList = String.join(",", argumentTexts);
		}
		String eventName = payload;
		if (argumentList != null ) { eventName = argumentList; }
		portName = sendCall.port.getText();							
		String targetState = sendCall.target == null ? null : sendCall.target.getText();
		return buildSendCall(targetState, eventName,portName,sysmlPart);
	}

	/**
	 * Ensures the part has an event enum, then sets the transition's event enum and event. Without
	 * one, an enum "<Part>SM_EVENT_T" is created, linked to the part and added to enumDefs, so
	 * later calls find it.
	 */
	private void addEventTrigger(String eventName, String localParamRef, SysmlV2State sysmlState, Transition trans) {
		
		// check that an event enum is defined
		SysmlV2EnumDef eventEnum = findEventEnum(sysmlState.part);
		if (eventEnum == null) {	
			eventEnum = new SysmlV2EnumDef(sysmlState.part.name+ "SM_EVENT_T", null);
			String msg = "An event enum is defined for items used as events."+ System.lineSeparator();
			msg += "Create one with name " + eventEnum.name.toUpperCase() + System.lineSeparator(); 
			msg += "for internal purposes." + System.lineSeparator();
			System.err.println(msg);		
			eventEnum.enumRefToPartStateMachine = sysmlState.part.name;
			enumDefs.add(eventEnum);
			sysmlState.part.smEventType = eventEnum.type;
		}
		
		Pair<String,String>  qualifiedEventParts = splitQualifiedName(eventName);
		// An unqualified name such as "go" belongs to the part's event enum.
		trans.setEventEnum(qualifiedEventParts.first != null ? qualifiedEventParts.first : eventEnum.name);

		if (localParamRef != null) {
			// there is a local parameter reference given - data channel does exist
			trans.setConditional();
			// With an origin the event becomes a condition on that data channel. For origin p,
			// event go and base type B it is "rightSide_p.hasEvent(static_cast<B>(go))"; the full
			// event name is used, not the split entry.
			String conditionExpr = "rightSide_"
					+localParamRef
					+ ".hasEvent(static_cast<" 
					+ CodegenConfig.getInstance().getEnumBaseTypeForEvents()
					+">("+eventName+"))";
			trans.setEvent(conditionExpr);		
		} else {
			trans.setEvent(qualifiedEventParts.second);
		}
	}

	/**
	 * Finds the type of the named port among the part's port usages; if several match, the last
	 * one wins. For port "out" of type "Cmd" and event "go" the result is
	 * "out.send(CmdDef{{go}});". Without a match, the returned call is an error text that is also
	 * logged.
	 */
	private String buildSendCall(String target, String eventName, String portname, SysmlV2Part part) {
		String portType = null;
		// resolve port type for portname
		String payloadName = null;
		for ( var p : part.portUse) {
			if (p.name.equals(portname)) {
				portType = p.type;
			}
		}
		payloadName = portType+"Def" + "{{" + eventName + "}}";
		String sendCall;
		if (portType != null) {
			sendCall = portname + ".send("+payloadName+");";
		} else {
			sendCall = "error - cannot find port to send data to";
			System.err.println(sendCall);
		}
		return sendCall;
	}


	/**
	 * Immutable holder for the two halves of a split name.
	 */
	private class Pair<K, V> {
	    public final K first;
	    public final V second;
	    
	    public Pair(K first, V second) {
	        this.first = first;
	        this.second = second;
	    }
	}

	/**
	 * Splits at the last "::" if there is one, otherwise at the last dot. "A::B::c" gives ("A::B",
	 * "c"), "p.c" gives ("p", "c"), and a name with no separator gives (null, name).
	 */
	private Pair<String,String> splitQualifiedName(String eventName) {
		int scopeIndex = eventName.lastIndexOf("::");
		int dotIndex = eventName.lastIndexOf(".");
		Pair<String,String> pair = null ;
		if (scopeIndex != -1) {			
			String enumType = eventName.substring(0, scopeIndex);			
			String enumEntry = eventName.substring(scopeIndex + 2);		    
		    pair = new Pair<String,String>(enumType,enumEntry);
		} else if (dotIndex != -1) {			
			String enumType = eventName.substring(0, dotIndex);			
			String enumEntry = eventName.substring(dotIndex + 1);		    
		    pair = new Pair<String,String>(enumType,enumEntry);
		} else {
			pair = new Pair<String,String>(null,eventName); 
		}
		return pair;
	}


	/**
	 * Adds a timeout trigger numbered by the counter n. The part gets a handle variable
	 * timeoutId<n> with default -1, the event enum gets entry evTimeout<n>, and the transition
	 * fires on that event. The source state starts the timer on entry and cancels it on exit. The
	 * counter advances last, so every line here uses the same n.
	 */
	private void addTimeoutTrigger(State state, SysmlV2Part part, Transition trans , ExpressionParser.TimeTriggerContext time) {
		// needs event enum
		SysmlV2EnumDef eventEnum = findEventEnum(part); 
		if (eventEnum == null) {			
			System.err.println("Event enum must defined before event useage.");	
			// Without an event enum for the part, the whole process ends with exit status -1.
			System.exit(-1); 
		}		
		String timeUnit = time.unit.getText();
		SysmlV2Variable timeOutIdHandle = new SysmlV2Variable("timeoutId"+currentTimeoutId(), 
					"TimeoutManager::TimeoutHandle"); 

		timeOutIdHandle.defaultValue="-1";
		part.variables.add(timeOutIdHandle);
		// The timeout entry is appended after the enum's entries were sorted, so it stays at the
		// end.
		eventEnum.entries.add(timeoutEventName());		
		trans.setEvent(timeoutEventName());
		trans.setEventEnum(eventEnum.name);
		String timeoutDuration = null;
		if (time.amount != null) {
			// The amount is parsed as a float, so "2" becomes 2.0. With unit "s" the duration text
			// is msFromTimeUnit(2.0,"s").
			float timeValue = Float.parseFloat(time.amount.getText());
			if (CodegenConfig.getInstance().isDeveloperFlag()) {
				System.out.println("Time = "+ timeValue+" "+timeUnit);
			}
			timeoutDuration = "msFromTimeUnit("+ timeValue+",\""+timeUnit+"\")";
		} else if (time.variable != null) {
			String varName = time.variable.getText();
			if (CodegenConfig.getInstance().isDeveloperFlag()) {
				System.out.println("Time = " + varName + " " + timeUnit);
			}
			timeoutDuration = "msFromTimeUnit("+ varName+",\""+timeUnit+"\")";
		}
		String msg = "//Automatically generated from accept after transition";
		state.addEntryAction(msg);
		msg = eventEnumTypeName(part)+ " " + timeoutEventName()+"Message = "+ eventEnumTypeName(part)+"::"+timeoutEventName()+";";
		state.addEntryAction(msg);
		// The timer callback captures the prepared event message, for example evTimeout0Message,
		// and passes it to onTimeout when the timer fires.
		msg = "timeoutId"+ currentTimeoutId() + " = tm.startTimer(std::chrono::milliseconds("+timeoutDuration+"), [this, "+timeoutEventName()+"Message](){onTimeout("+timeoutEventName()+"Message);});";
		state.addEntryAction(msg);
		msg ="tm.cancelTimer("+"timeoutId"+ currentTimeoutId()+");";
		state.addExitAction(msg);
		incrementTimeoutId();
	}

	/**
	 * Returns the first enum def whose state machine reference equals the part's name, or null. As
	 * a side effect, it sets the part's smEventType when one is found.
	 */
	private SysmlV2EnumDef findEventEnum(SysmlV2Part currentPart) {

	    if (enumDefs == null) {
	        return null;
	    }

		SysmlV2EnumDef eventEnum = null;
		for ( var e : enumDefs ) {
			if (currentPart.name.equals(e.enumRefToPartStateMachine)) {
				 eventEnum = e;
				 break;
			}
		}
		if (eventEnum != null ) {
			// An enum found without a name leaves an error text as the event type instead of null.
			currentPart.smEventType = eventEnum.name != null ? eventEnum.name : "error - event enum def for sm of " + currentPart.name + "not found";			
		}
		return eventEnum;
	}

	private void incrementTimeoutId() {
		timeoutIdCounter++;
	}
	
	private int currentTimeoutId() {
		return timeoutIdCounter;
	}

	private String timeoutEventName() {
		return "evTimeout"+timeoutIdCounter;
	}

	/**
	 * Requires an event enum for the part; addTimeoutTrigger checks this before calling it.
	 */
	private String eventEnumTypeName(SysmlV2Part currentPart) {
		return findEventEnum(currentPart).name;
	}
	
	@SuppressWarnings("unused")
	private String timeType() {
		if (CodegenConfig.getInstance().isUseEnumBaseTypes()) {
			return CodegenConfig.getInstance().getEnumBaseTypeForEvents();
		}
		return "int";
	}


   	/**
   	 * Renders an action as a braced block that declares an instance of "<name>Def", assigns the
   	 * input parameters and calls it with *this. The action is first checked against the definition
   	 * of the same name in the part's activities. Mismatches in parameter count or direction are
   	 * only logged, and the block is produced anyway.
   	 */
   	private String buildActivityCall(SysmlV2Part sysmlPart, SysmlV2ActivityDef activity) {

		String methodBodyToCall;
		// The part must be non-null; the lookup uses the first definition whose name equals the
		// action's name.
		SysmlV2ActivityDef referenceDef = sysmlPart.activities.stream().filter( ad -> { return ad.name.equals(activity.name); }).findFirst().orElse(null);
		if (referenceDef == null) {
			System.err.println("Activity <"+ activity.name +"> lacks a definition");
		} else {
			if( referenceDef.parameters.size() != activity.parameters.size() ) {
				System.err.println("Activity <"+ activity.name + "> parameter number does not match definition");
			} else {                                
				for (int i = 0; i < referenceDef.parameters.size(); i++) {
					if (!referenceDef.parameters.get(i).getDirection().equals(activity.parameters.get(i).getDirection())) {
						System.err.println("Activity <"+ activity.name +"> has parameter <"+referenceDef.parameters.get(i).name + "> that does not match with definition" );
					}
				}
			}
		}
		
		methodBodyToCall  = "{\n";
		methodBodyToCall  += "\t"+activity.name+"Def "+activity.name+";" + "\n";

		// Between the declaration and the call, each parameter that is not out or inout gets an
		// assignment line: "<activity>.<param> = <default or param name>;".
		methodBodyToCall +=
		   activity.parameters.stream()
		      .filter(p -> !p.isOutOrInOut)
		      .map(p -> {
		          // For action move with input speed defaulting to 5 the block is "{", "moveDef
		          // move;", "move.speed = 5;", "move(*this);", "}". An input without a default is
		          // assigned the parameter's own name.
		          return "\t"+activity.name+"."+p.name + " = " + (p.defaultValue != null ? p.defaultValue : p.name) + ";\n";
		      })
		      .collect(Collectors.joining());

		methodBodyToCall  += "\t"+activity.name+"(*this);" + "\n";
		methodBodyToCall  += "}\n";				
		return methodBodyToCall;
	}
	
    // Creates the state (or, inside a parallel parent, the region) for a nested state declaration.
    // hasRegion is true if the state has a body in curly brackets.
    private SysmlV2State enterState(String stateName, boolean hasRegion, SysmlV2State parent) {

		ParsedState n = null;
		SysmlV2State sm = null;
    	Region parentRegion = null;

		// In a parallel parent each nested name maps to a region. The region is found by name so
		// that repeated mentions reuse it.
		if (parent.isParallel) {    // parallel state: region exists and must be reused in different calls   		
    		if (parent.state != null && parent.state.getRegions()!= null)  {
    			parentRegion = parent.state.getRegions().stream().filter(r -> r.getName().equals(stateName)).findFirst().orElse(null);	                	
    		}
    		if (parentRegion == null) {  		
    			// A new region hangs off the parent state, or off the parent region when the
    			// parent has no state of its own.
    			parentRegion = new Region(parent.state, null);
    			parentRegion.setName(stateName);
    			parentRegion.setId(stateName);
    			if (parent.state != null) {
    				parent.state.addRegion(parentRegion);    			    					
    			} else {
    				parent.region.addSubRegion(parentRegion);
    			}
    		}
        	// The new state lives in the region's own tree, not in the parent's.
        	sm = new SysmlV2State(stateName, parentRegion, parent.part, hasRegion, parentRegion.getStateTree());   	
		} else {   // nonparallel state             

    		// For a non-parallel parent, a ParsedState is created with its history flag resolved from
    		// the name and registered under the parent.
    		n = new ParsedState();    			
	        String stateNameAndHistoryFlag =  parent.part.stateMachineParserBase.getStateNameAndHistoryFlag(n, stateName);
    		n.setName(stateNameAndHistoryFlag);
    		n.setId(stateNameAndHistoryFlag);

    		try {
    			registerState(parent, n, false);    				        			
    		} catch (CodegenException ce) {  
    			System.err.println("Info: State <" + n + "> already created;");
   				ParsedState s = (ParsedState) parent.tree.findState(stateNameAndHistoryFlag);
   				s.setHistory(n.isHistory());
    			if (n.hasDeepHistory()) {
    				s.setDeepHistory();
    			}
    			n = s;
    		}
    		sm = new SysmlV2State(stateNameAndHistoryFlag, n, parent.part, hasRegion, parent.tree);
		}
		return sm;
	}

	/**
	 * A parent without a state, or a parallel flag, puts the state directly into the tree.
	 * Otherwise the state is added to the tree as nested and also as a child of the parent state.
	 * Duplicate errors propagate to the caller, which logs them.
	 */
	private void registerState(SysmlV2State parent, ParsedState n, boolean isParallel) throws CodegenException {
		if (parent.state == null || isParallel ) {   			 	
    		parent.tree.addState(n);
		} else {    			    				
    		parent.tree.addNestedState(n);
    		parent.state.addChild(n);
		}
	}
    
	private void addStateTransition(SysmlV2State smState, String pseudoname , boolean hasRegion) {

    	// create initial state and transition to this
		ParsedState initialState = addInitialState(smState,pseudoname, hasRegion);
    	
		String targetStateName = findOrAddState(smState, pseudoname, hasRegion);
    	
        Transition trans = new Transition(UUID.randomUUID().toString());
        
        trans.setSource(initialState.getId());
        trans.setTarget(targetStateName);        
        smState.part.stateMachineParserBase.transitions().add(trans);

	}

	private String findOrAddState(SysmlV2State smState, String pseudoname, boolean hasRegion) {
		ParsedState n = (ParsedState) smState.tree.getStates().stream().filter(s-> s.getName().equals(pseudoname)).findFirst().orElse(null);
		String name = null;
		if (n == null) {
	        try {
	    		n = new ParsedState();
	    		n.setName(pseudoname);
	    		n.setId(pseudoname);
				registerState(smState, n, hasRegion);
				name = n.getId();
			} catch (Exception e) {
				System.err.println("Error while adding state to parent " + (hasRegion ? "" : smState.name));
			}				
		}
		return name;
	}

	/**
	 * Creates an initial pseudostate named and identified "InitOf<stateName>" and registers it
	 * under the given state. A failed registration is logged, but the state is still returned, so
	 * callers can use its id.
	 */
	private ParsedState addInitialState(SysmlV2State smState, String stateName, boolean hasRegion) {
		String initialStateName = null;
		ParsedState initialState =  new ParsedState();
		initialStateName = "InitOf"+stateName;

		initialState.setName(initialStateName);
		initialState.setId(initialState.getName());
		initialState.setInitial();
		try {
			registerState(smState, initialState, hasRegion);		
		}catch (Exception ce) {
			System.err.println("Error while adding inital state to parent " + smState.name);
		}		
		return initialState;
	}	
	
	private SysmlV2State enterStateInTree(StateTree tree, SysmlV2Part part, String pseudoname) {
		
		// find init pseudo state in sub states
		String initialStateName = null;
		ParsedState initialState = (ParsedState) tree.getStates().stream().filter(s-> s.isInitial()).findFirst().orElse(null);
		if (initialState == null) {
			initialState =  new ParsedState();
			initialStateName = "InitOf"+pseudoname;
			
			initialState.setName(initialStateName);
			initialState.setId(initialState.getName());
			initialState.setInitial();
			try {
				tree.addState(initialState);		
			}catch (Exception ce) {
				System.err.println("Error while adding inital state to parent " + initialState.getName());
			}
		}

		ParsedState n = (ParsedState) tree.getStates().stream().filter(s-> s.getName().equals(pseudoname)).findFirst().orElse(null);
		String name = null;
		if (n == null) {
	        try {
	        	n = new ParsedState();
	        	n.setName(pseudoname);
	    		n.setId(pseudoname);
				tree.addState(n);
				name = n.getId();
			} catch (Exception e) {
				System.err.println("Error while adding state to parent " + n.getName());
			}				
		}
		
		// create transition from init to this
		addInitTransition(part,initialState,name);
		
		return new SysmlV2State(pseudoname, n, part, false, tree);
	}

	private void addInitTransition(SysmlV2Part part, ParsedState fromState, String toState) {
		Transition trans = new Transition(UUID.randomUUID().toString());		
		trans.setSource(fromState.getId());				
		trans.setTarget(toState);
		part.stateMachineParserBase.transitions().add(trans);
	}
}
