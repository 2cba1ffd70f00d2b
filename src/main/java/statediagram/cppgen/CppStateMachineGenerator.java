package statediagram.cppgen;

import java.util.Iterator;
import java.util.Set;

import org.stringtemplate.v4.STGroup;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.generator.CodeStyle;
import statediagram.generator.StateMachineCodeGenerator;
import statediagram.cpp.CppSyntax;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import text.StringCodeWriter;

public class CppStateMachineGenerator extends StateMachineCodeGenerator {

	STGroup templateGroup;


public CppStateMachineGenerator(final StateChart m, final String machineName) {
		super(m, machineName);
	}

	/* no event handler stub is generated */
	@Override
	public void emitHandlerStub(final String functionName, final String modelFileName, final StateChart m) throws CodegenException {
	}

	/* Write states enum */
	@Override
	public String writeStatesEnum(final int indent, final StateChart m) {
		final StringCodeWriter sw = new StringCodeWriter();

		final String enumType = CodegenConfig.getInstance().getEnumBaseTypeForStates();
		sw.writeLine(sw.indentString(indent) + "enum class States : " +enumType+ " {");
		// Enumerators follow the order of getStates(true) and skip unnamed states.
		// writeNameTables counts and lists states the same way, so NUM_STATES equals the
		// stateNames size and a state's underlying value is its index there.
		for (final State s : m.getStates(true)) {
			if (s.getName() != null) {
				sw.writeLine(sw.indentString(indent + 1) + s.getName() + ",");
			}
		}
		sw
		.writeLine(
				sw.indentString(indent + 1) + "NUM_STATES  " + "// number of states in the machine");
		sw.writeLine(sw.indentString(indent) + "};");
		sw.writeLine("");
		return sw.getText();
	}

	@Override
	public String writeStateVariables(final StateChart m, final int indent) {
			final StringCodeWriter sw = new StringCodeWriter();
			/* Write member variables */
			final String initVarType = CodegenConfig.getInstance().getInitializedFlagTypeOfStateMachine();

			sw.writeLine(sw.indentString(indent) + "// Flag if state machine was already initialized");
			sw.writeLine(sw.indentString(indent) + initVarType + " " + "m_initialized=0;");
			sw.writeLine("");
			sw.writeLine(sw.indentString(indent) + "// State variables");
			sw.writeLine(sw.indentString(indent) + "struct stateVarsT{");
			// The top state variable comes first. getStateVariables adds one member per further
			// state variable, and nothing when it returns an empty string.
			sw.writeLine(sw.indentString(indent + 1) + "States " + this.languageSyntax.getStateVarName() + ";");
			final String stateVars = this.getStateVariables(this.machineName, m.getStateTree().getRootState(),
					m, "States ", ";\n");
			if (stateVars.length() != 0) {
				sw.writeRaw(sw.indentText(stateVars, indent+1, false));
			}
			sw.writeLine(sw.indentString(indent) + "};");
			sw.writeLine("");
			// Generated code works on stateVarsCopy and copies it back to stateVars at the end, so
			// all changes of one run become visible together.
			sw.writeLine(sw.indentString(indent) + "stateVarsT stateVars;");
			sw.writeLine(sw.indentString(indent) + "stateVarsT stateVarsCopy;");
			return (sw.getText());
	}

	/**
	 * This function calculates the init code of a given state. Since regions are
	 * kind of states, they can be passed through this function as well
	 *
	 * @param name name of the machine (state diagram name)
	 * @param s the state to be initialized. If the state is a state variable is
	 *          set and if the state has child regions, the their initial states
	 *          are set recursively.
	 * @return the c code required to initialize this state including child states
	 */
	private String writeStateVarInit(final String name, final State s, final StateChart m)
			throws CodegenException {
		String code = "";

		/*
		 * set state vars of child states of 's'
		 */
		final CodeStyle naming = new CppSyntax();
		for (final State cs : m.getStateTree().getChildStates(s, false)) {
			// A child with substates gets its own state variable set to its initial state, and its
			// children are handled by recursion. A child with regions sets one variable per region.
			if (cs.isComposite()) {
				final State is = m.getInitialState(cs);
				code +=
						"stateVarsCopy." + naming.getStateVarName() + cs.getName() + " = " +
						naming.statesPrefix() + is.getName() + "; /* set init state of " +
								cs.getName() + " */\n";
				/* recurse to set child states */
				code += this.writeStateVarInit(name, cs, m);
			}
			else if (cs.hasRegions()) {
				/* add state variable of composite states */
				for (final Region cr : cs.getRegions()) {
					// Every child region must report cs as its parent. Otherwise generation stops
					// the process with exit code 1.
					if (cs.equals(cr.getParentState())) {
						code += 
								"stateVarsCopy." + naming.getStateVarName() +
								cr.getName() + " = " + naming.statesPrefix()
								+ cr
								.getInitialState(cr.getStateTree().getRootState())
								.getName() + "; /* set init state of " + cr.getName() +
								" */\n";
					}
					else {
						System.out
						.println(
								"Fatal Error getStateVarInitCode. " +
										"Issue a bug report with a simple statediagram.model causing this problem.");
						System.exit(1);
					}
					/* recurse to next composite level */
					code +=
							this.writeStateVarInit(name, cr.getStateTree()
									.getRootState(),
									cr);
				}
			}
		}
		return code;
	}

	/* write initialize function */
	@Override
	public String writeInitializeFunction(final String name, final StateChart m)
			throws CodegenException {
		int indent = 0; /* start with 0 */
		final StringCodeWriter sw = new StringCodeWriter();
		/*
		 * Write init function that is called when the initialize is entered
		 * firstly
		 */
		sw.writeLine(sw.indentString(indent) + "void initialize" + "(void){");
		sw.writeLine(sw
				.indentString(indent + 1) + "//call on entry code of default states");
		// The body runs only while m_initialized is 0 and sets it to 1 first, so later calls to
		// initialize skip it.
		sw.writeLine(
				sw.indentString(indent + 1) + "if(m_initialized" + "==" + "static_cast<" +
				CodegenConfig.getInstance().getInitializedFlagTypeOfStateMachine() + ">" + "(0U)){");
		

		sw.writeLine(
				sw.indentString(indent + 2) + "m_initialized" + "=" + "static_cast<" +
						CodegenConfig.getInstance().getInitializedFlagTypeOfStateMachine() + ">" + "(1U)" + ";");
		sw.writeLine(
				"");
		sw.writeLine(sw.indentString(indent + 2) + "//Create copy of statevar");
		sw.writeLine(
				sw.indentString(indent + 2) + "stateVarsCopy" + " = " + "stateVars" + ";");
		sw.writeLine("");		
		/* Add statevar setup and recurse to set also child states */
		sw
		.writeLine(sw.indentString(indent + 2) + "// Set state vars to default states\n");
		final CodeStyle naming = new CppSyntax();
		// Defaults are written into stateVarsCopy because the copy is written back to stateVars at
		// the end of this block. Anything written to stateVars directly would be overwritten.
		String initCode = "stateVarsCopy" + "." + naming.getStateVarName() +
				" = " + naming.statesPrefix()
				+ m
				.getInitialState(m.getStateTree().getRootState())
				.getName() + "; /* set init state of top state */\n";

		initCode += this.writeStateVarInit(name, m.getStateTree().getRootState(), m);
		sw.writeLine(sw.indentText(initCode, indent + 2, false));
		/* Delegate entryActionCode to state function when init is called */
		initCode = buildInitCode(m.getStateTree().getRootState(), m, 1);
		sw.writeLine("\n");
		// Entry code of the default states comes after the state variables are set. An empty
		// result writes nothing.
		if (initCode.length() != 0) {
			sw.writeLine(sw.indentText(initCode, 2, false));
		}
		sw.writeLine(
				sw.indentString(indent + 2) + "// Copy state variables back");
		sw.writeLine(
				sw.indentString(indent + 2) + "stateVars" + " = " + "stateVarsCopy" + ";");
		sw.writeLine(
				"");
		sw.writeLine(sw.indentString(indent + 1) + "}");
		sw.writeLine("");
		sw.writeLine(sw.indentString(indent) + "}");
		return sw.getText();
	}

	@Override
	public String writeNameTables(final int indent, final StateChart m, final String eventType) {
		final StringCodeWriter sw = new StringCodeWriter();
		int numStates = 0;
		for (final State s : m.getStates(true)) {
			if (s.getName() != null) {
				numStates += 1;
			}
		}

		sw.writeLine("");
		sw.writeLine(sw.indentString(indent) + "/* State names */");
		sw
				.writeLine(sw.indentString(indent) + "const std::array<std::string, " +
						numStates + "> stateNames" + " = { \\");
		// Names are written in enum order, so stateNames indexed by a state's value gives that
		// state's own name.
		final Iterator<State> iter = m.getStates(true).iterator();
		sw.writeRaw(sw.indentString(indent + 1));
		while (iter.hasNext()) {
			final State s = iter.next();
			if (s.getName() != null) {
				sw.writeRaw("\"" + s.getName() + "\"");
				if (iter.hasNext()) {
					sw.writeRaw(",");
				}
			}
		}
		sw.writeLine(sw.indentString(indent) + "};");
		sw.writeLine("");

		sw.writeLine("");

		final Set<String> events = m.getEventSet(false);
		int nEvents = 0;
		for (@SuppressWarnings("unused")
		final String n : events) {
			nEvents += 1;
		}
		// Room for NO_MSG is always counted, and the declared size adds one more for the leading
		// "None". Events {A, B} give size 4: "None", "A", "B", "NO_MSG".
		nEvents += 1; /* NO_MSG entry */

		/* one extra element for the leading "None" entry */
		sw.writeLine("");
		sw.writeLine(sw.indentString(indent) + "/* Event names */");
		sw
				.writeLine(sw.indentString(indent) + "const std::array<std::string, " +
						(nEvents + 1) +
						"> eventNames" + " = { \\");
		boolean foundNoMsg = false;
		final Iterator<String> eventIter = events.iterator();
		sw.writeRaw(sw.indentString(indent + 1));
		sw.writeRaw("\"None\",");
		while (eventIter.hasNext()) {
			final String s = eventIter.next();
			if (s.compareTo("NO_MSG") == 0) {
				foundNoMsg = true;
			}
			sw.writeRaw("\"" + s + "\"");
			if (eventIter.hasNext()) {
				sw.writeRaw(",");
			}
		}
		// With no events the table is "None", "NO_MSG". If the set already holds NO_MSG, nothing
		// is appended and the last element of the declared size stays an empty string.
		if (events.size() == 0) {
			sw.writeRaw("\"" + "NO_MSG" + "\"};");
		}
		else if (!foundNoMsg) {
			sw.writeRaw(",\"" + "NO_MSG" + "\"};");
		}
		else {
			sw.writeRaw("};");
		}

		sw.writeLine("");
		sw.writeLine("");
		if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
			sw.writeLine(sw.indentString(indent) +
					"auto " + "getNameByState" +
					"(const States state) const -> std::string {");
			sw.writeLine(sw.indentString(indent + 1) +
					"return (static_cast<const std::string>(stateNames[" + "static_cast<" + CodegenConfig.getInstance().getEnumBaseTypeForStates() +">" +
							"(state)]));");
			sw.writeLine(sw.indentString(indent) + "}");
			sw.writeLine("");
			sw
					.writeLine(sw.indentString(indent) +
							"auto " + "getNameByEvent" + "(const " +
							eventType + " evt) const -> std::string {");
			// Index 0 holds "None", so an event whose underlying value is 0 reads as "None".
			sw.writeLine(sw.indentString(indent + 1) + "return (" +
					"static_cast<const std::string>(eventNames[static_cast<" + CodegenConfig.getInstance().getEnumBaseTypeForEvents() + ">(evt)]));");
			sw.writeLine(sw.indentString(indent) + "}");
		}
		else {
			sw.writeLine(sw.indentString(indent) +
					"const std::string " + "getNameByState" +
					"(const States state) const {");
			sw.writeLine(sw.indentString(indent + 1) +
					"return (static_cast<const std::string>(stateNames[" + 
					"static_cast<" + CodegenConfig.getInstance().getEnumBaseTypeForStates() + ">" +
							"(state)]));");
			sw.writeLine(sw.indentString(indent) + "}");
			sw.writeLine("");
			sw
					.writeLine(sw.indentString(indent) +
							"const std::string " + "getNameByEvent" + "(const " +
							eventType + " evt) const {");
			sw.writeLine(sw.indentString(indent + 1) + "return (" +
					"static_cast<const std::string>(eventNames[static_cast<" + CodegenConfig.getInstance().getEnumBaseTypeForEvents() + ">(evt)]));");
			sw.writeLine(sw.indentString(indent) + "}");
		}

		sw.writeLine("");
		return sw.getText();
	}

	@Override
	public String writeEventHandler(final String handlerName, final String modelFileName,
			final StateChart m, final int indent, final CodeStyle style) throws CodegenException {
		final StringCodeWriter sw = new StringCodeWriter();

		sw.writeLine("void " + handlerName + "(void)" +"{");
		final String returnType = style.returnTypePrefix(handlerName);
		sw
		.writeLine(sw
				.indentString(indent + 1) + "//Flag whether event was consumed");
		// evConsumed gets the type derived from the handler name and starts at 0.
		sw.writeLine(sw.indentString(indent + 1) + returnType + " " +
				"evConsumed" + "=0" + ";");
		sw.writeLine("");
		sw.writeLine(sw.indentString(indent + 1)+
				"//Check whether the machine is already initialized");
		sw
		.writeLine(sw.indentString(indent + 1) + "if(m_initialized" + "==" + "static_cast<" +
				CodegenConfig.getInstance().getInitializedFlagTypeOfStateMachine() + ">" + "(0U)){");
		// initialize() sets m_initialized itself and does nothing once it is set
		sw.writeLine(
				sw.indentString(indent + 2) + "initialize();");
		sw.writeLine(
				sw.indentString(indent + 1) + "}");		
		sw.writeLine("");
		sw.writeLine(sw.indentString(indent + 1) + "//Create copy of statevar");
		// The state function runs on stateVarsCopy. Transitions become visible in stateVars only
		// at the copy back below.
		sw.writeLine(
				sw.indentString(indent + 1) + "stateVarsCopy" + " = " + "stateVars" + ";");
		sw.writeLine(
				"");

		// Chart-level action code runs on every handler call, before the state function.
		if (m.hasActions()) {
			sw.writeLine(sw.indentString(indent + 1) + "/* action code */");
			sw.writeLine(sw
					.indentText(m.getActionCode(), indent + 1, false));
			sw.writeLine("");
		}

		/* Evaluate the state function */
		super.writeStateFunction(sw, modelFileName, indent + 1, m);

		sw.writeLine(
				"");
		sw.writeLine(sw.indentString(indent + 1) + "// Copy state variables back");
		sw.writeLine(
				sw.indentString(indent + 1) + "stateVars" + " = " + "stateVarsCopy" +";");
		sw.writeLine(
				"");

		sw.writeLine("} // end state machine handler");

		// the handler calls one function per region
		for (final Region r : m.getRegions()) {
			sw.writeLine("");
			sw.writeLine(this.buildRegionSignature(handlerName, style, r, true) + "{");
			sw.writeLine(sw.indentString(indent + 1) + style.evConsumedAssign(handlerName, this.branchWriter));
			this.writeRegionFunction(sw, modelFileName, indent + 1, r);
			sw.writeLine(sw.indentString(indent + 1) + "return evConsumed;");
			sw.writeLine("}");
		}
		return sw.getText();
	}
}
