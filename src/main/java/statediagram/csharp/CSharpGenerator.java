package statediagram.csharp;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.generator.StateMachineCodeGenerator;
import statediagram.util.StringEscaper;
import text.CodeWriter;

/**
 *
 * Implements the slighlty modified version of the code generator
 * (derived from the generator class). This version generates c# code.
 * This class implements all the methods and functions that are c# specific.
 *
 */
public class CSharpGenerator extends StateMachineCodeGenerator
{
	public CSharpGenerator(StateChart theStatechart, String machineName)
	{
		super(theStatechart, machineName);

		languageSyntax = new CSharpSyntax();
	}
	/**
	 * Generates the c# state machine code and writes it
	 * using the given file writer.
	 *
	 * @param className name of the statemachine class to generate
	 * @param fw is the file writer used to write the generated code
	 * @param modelFileName filename of the statediagram model
	 * @param sc the statechart modell
	 * 
	 */
	public void generate(String className, FileWriter fw, String modelFileName, StateChart sc) throws CodegenException
	{
		this.fileWriter = fw;
		this.modelFileName = modelFileName;

		int indentLevel = 0;

		String versionHeader = CodegenConfig.getInstance().getVersionHeader();

		CodeWriter out = new CodeWriter();
		out.setWriter(fw);
		CodeWriter.setLineEnding(className);

		// write the copyright first
		writeCopyright(out, languageSyntax);

		out.writeLine(languageSyntax.commentOpen() + " This file is generated from " + modelFileName + " - do not edit manually " + languageSyntax.commentClose());
		out.writeLine(languageSyntax.commentOpen() + " Generated on: " + CodegenConfig.getInstance().getDateHeader() + versionHeader + " */" + "\n\n");

		if (sc.hasHeaderComment())
			out.writeLine(sc.getHeaderComment());

		String namespace = CodegenConfig.getInstance().getNamespace();
		if (namespace.length() != 0)
		{
			out.writeLine("namespace " + namespace);
			out.writeLine("{");
			out.writeLine("");
			indentLevel++;
		}

		// write the state classes using a factory, 
		// the classes can be individually derived and extended
		if (CodegenConfig.getInstance().isSeparateStateClasses())
		{
			writeStateClasses(sc.getStates(true), sc.getAdditionalIncludes(), out, indentLevel);
			out.writeLine("");
			writeFactoryClass(sc.getStates(true), className, out, indentLevel);
		}

		out.writeLine("");

		writeMachineClass(out, indentLevel, sc);

		out.writeLine("");
		out.writeLine("");

		String returnType = "int ";
		
		// Write the statehandler method consisting of a big state switch case
		if(CodegenConfig.getInstance().isUseEventObject())
		{
			// write the user message instance
			String usrMsg = CodegenConfig.getInstance().getEventObjectType();

			// write the beginning of the statehandler method.
			out.writeLine(out.indentString(indentLevel+1)+"public " + returnType + "ProcessEvent(" + usrMsg +" userData){");
		}
		else
		{
			out.writeLine(out.indentString(indentLevel + 1) + "public " + returnType + "ProcessEvent(Events msg){");
		}
		out.writeLine("");
		out.writeLine(out.indentString(indentLevel + 2) + "int evConsumed = 0;");
		out.writeLine("");
		// add all user defined variables.
		String vars = CodegenConfig.getInstance().getProperties().getProperty("AdditionalLocalMachineVars");
		out.writeLine(out.indentText(vars, indentLevel + 2, false));
		out.writeLine("");
		if (CodegenConfig.getInstance().isUseEventObject() && vars.isBlank())
		{
			out.writeLine(out.indentString(indentLevel + 2) + "// Default code - overwrite 'AdditionalLocalMachineVars' to change.");
			out.writeLine(out.indentString(indentLevel + 2) + "Events msg = userData.msg;");
			out.writeLine("");
		}
		out.writeLine(out.indentString(indentLevel + 2) + "if(m_initialized==false) return 0;");
		out.writeLine("");

		// Generate the action part before the switch case
		if (sc.hasActions())
		{
			out.writeLine(out.indentString(indentLevel + 2) + "// Action code ");
			out.writeLine(out.indentText(sc.getActionCode(), indentLevel + 2, false));
			out.writeLine("");
		}

		super.writeStateFunction(out, modelFileName, indentLevel + 2, sc);

		// Generate the action part after the switch case
		if (sc.hasPostActionCode())
		{
			String pAction = sc.getPostActionCode();
			out.writeLine("");
			out.writeLine(out.indentString(2) + "// Post action code ");
			out.writeRaw(out.indentText(pAction, 2, false));
			out.writeLine("");
		}

		// write trailer
		out.writeLine(out.indentString(2) + "return evConsumed;");
		out.writeLine(out.indentString(1) + "}");

		// Generate region state functions
		StateCodeHelper stateCodeHelper = new StateCodeHelper();

		writeRegionCode(className, modelFileName, sc, languageSyntax, stateCodeHelper, out, indentLevel);

		// generate end of the class
		out.writeLine("}");

		if (namespace.length() != 0)
			out.writeLine("} // End of namespace");
	}

	private String nestedStateChangeMethods(String className, State s, CodeWriter out, StateChart statechart)
	{
		String result = "";
		if (!CodegenConfig.getInstance().isInlineChangeToStateCode())
		{
			for(State substate : statechart.getStateTree().getChildStates(s,false))
			{
				if(!substate.getSubstates().isEmpty())
				{
					result = result + "protected void " + className.toLowerCase() + "ChangeToState" + substate.getName() + "(" + ((CSharpSyntax) languageSyntax).stateType() + " state){\n";
					result = result + out.indentString(1) + "stateVar" + substate.getName() + " = state;\n";
					result = result + "}\n\n";
					result = result + nestedStateChangeMethods(className,substate,out,statechart);
				}
				for(Region region : substate.getRegions())
				{
					result = result + "protected void " + className.toLowerCase() + "ChangeToState" + region.getName() + "(" + ((CSharpSyntax) languageSyntax).stateType() + " state){\n";
					result = result + out.indentString(1) + "stateVar" + region.getName() + " = state;\n";
					result = result + "}\n\n";
					result = result + nestedStateChangeMethods(className,region.getStateTree().getRootState(),out,region);
				}
			}
		}
		return result;
	}

	/**
	 * Generates the actual state machine class.
	 *
	 * @param out is a CodeWriter instance used to generate the code
	 * @param indent code indent level of the state machine class
	 * @param sc the statechart model to generate the state machine for
	 */
	private void writeMachineClass(CodeWriter out, int indent, StateChart sc) throws CodegenException
	{
		boolean useBaseMachine = CodegenConfig.getInstance().getBaseClassMachine().length() != 0;

		try
		{
			out.writeLine("");
			if(useBaseMachine)
				out.writeLine(out.indentString(indent) + "public class " + machineName + " : " + CodegenConfig.getInstance().getBaseClassMachine());
			else
			{
				if(CodegenConfig.getInstance().isPartialClass())
					out.writeLine(out.indentString(indent) + "public partial class " + machineName);
				else
					out.writeLine(out.indentString(indent) + "public class " + machineName);
			}
			out.writeLine(out.indentString(indent) + "{");
			out.writeLine("");
			indent++;

			// write the state enum values
			writeStateEnum(out, indent, sc.getStates(true));

			writeEventsEnum(out, indent, sc);

			out.writeLine("");
			out.writeLine(out.indentString(indent) + "// flag if initialized");
			out.writeLine(out.indentString(indent) + "protected bool m_initialized=false;");
			out.writeLine("");

			if (CodegenConfig.getInstance().isSeparateStateClasses())
			{
				out.writeLine("#pragma warning disable 414");

				// write the instances of the state classes
				out.writeLine(out.indentString(indent) + "//states");
				for (State s : sc.getStates(true))
				{
					if (s.getName() != null)
					{
						out.writeLine(out.indentString(indent) + s.getName() + " m_" + s.getName().toLowerCase() + ";");
					}
				}
				out.writeLine("");
				out.writeLine(out.indentString(indent) + "//factory to create states");
				out.writeLine(out.indentString(indent) + "private " + machineName + "Factory m_factory;");
				out.writeLine("");
			}
			out.writeLine("");

			// write the statevariables
			out.writeLine(out.indentString(indent) + "//state variables");
			out.writeLine(out.indentString(indent) + ((CSharpSyntax) languageSyntax).stateType() + " " + languageSyntax.getStateVarName() + ";");

			// write the statevariables for each state which has substates
			String tmpStr = getStateVariables(machineName, sc.getStateTree().getRootState(), sc, "States ", ";\n");
			if (tmpStr.length() != 0)
			{
				out.writeRaw(out.indentText(tmpStr, indent, false));
			}

			out.writeLine("");

			// write default constructor to init the state handler class
			out.writeLine(out.indentString(indent) + "// State handler class default ctor");
			out.writeLine(out.indentString(indent) + "public " + machineName + "()");
			out.writeLine(out.indentString(indent) + "{");
			out.writeLine(out.indentString(indent + 1) + "m_initialized=false;");
			if (CodegenConfig.getInstance().isSeparateStateClasses())
			{
				out.writeLine(out.indentString(indent + 1) + "m_factory=null;");
			}
			out.writeLine(out.indentString(indent) + "}");
			out.writeLine("");

			// write user defined state methods
			// the user can define empty methods for the activitys 
			// of the states as defined in the state diagram itself (as declaration).
			// The statisidagram tool will generate empty method declarations here using the given
			// default prefix.
			Map stateMethods = sc.getLabelMap();
			if(!stateMethods.isEmpty())
			{
				// write the activity methods as user defined type A,B or C 
				String prefixA = CodegenConfig.getInstance().getPrefixActivityMethodsTypeA();
				String prefixB = CodegenConfig.getInstance().getPrefixActivityMethodsTypeB();
				String prefixC = CodegenConfig.getInstance().getPrefixActivityMethodsTypeC();
				out.writeLine(out.indentString(indent) + "// User defined state entry/do/exit method declarations");
				for (Object obj : stateMethods.keySet())
				{
					String methodType = (String) stateMethods.get(obj);
					String stateName = (String) obj;

					switch (methodType)
					{
						case "A":
							out.writeLine(out.indentString(indent) + prefixA + stateName + " {}");
							break;
						case "B":
							out.writeLine(out.indentString(indent) + prefixB + stateName + " {}");
							break;
						case "C":
							out.writeLine(out.indentString(indent) + prefixC + stateName + " {}");
							break;
						default:
							break;
					}
				}
				out.writeLine("");
				out.writeLine("");
			}

			// write constructor to init the state handler class
			if (CodegenConfig.getInstance().isSeparateStateClasses())
			{
				out.writeLine(out.indentString(indent) + "// State handler class ctor with factory");
				out.writeLine(out.indentString(indent) + "public " + machineName + "(" + machineName + "Factory factory)");
				out.writeLine(out.indentString(indent) + "{");
				out.writeLine(out.indentString(indent + 1) + "m_initialized=false;");
				out.writeLine(out.indentString(indent + 1) + "if((object)factory!=null){");
				out.writeLine(out.indentString(indent + 2) + "m_factory = factory;");
				out.writeLine(out.indentString(indent + 1) + "}else{");
				out.writeLine(out.indentString(indent + 2) + "m_factory=null;");
				out.writeLine(out.indentString(indent + 1) + "}");
				out.writeLine(out.indentString(indent) + "}");
				out.writeLine("");
			}

			// write the reset history methods
			out.writeLine(out.indentString(indent) + "/* Helper(s) to reset history */");
			tmpStr = resetHistoryMethods(machineName, sc.getStateTree().getRootState(), sc);
			out.writeRaw(out.indentText(tmpStr, indent, false));
			out.writeLine("");

			// write method returning the innermost active state
			out.writeLine(out.indentString(indent) + "/* Helper to get innermost active state id */");
			out.writeLine(out.indentText(innermostStateMethod(machineName, indent, out, sc), indent, false));
			out.writeLine("");

			// write function hook called for transition validation
			if (CodegenConfig.getInstance().isValidationCall())
			{
				out.writeLine(out.indentString(indent) + "// Prototype of the validation handler.");
				out.writeLine(out.indentString(indent) + "// You have to implement this function yourself and define your own");
				out.writeLine(out.indentString(indent) + "// reaction if the validation fails.");
				out.writeLine(out.indentString(indent) + "protected virtual void validationHandler(States from, States to){");
				out.writeLine(out.indentString(indent+1) + "Console.WriteLine(\"Change state from: \" + Enum.GetName(typeof(States), from) + \" to \" + Enum.GetName(typeof(States), to));");
				out.writeLine(out.indentString(indent) + "}");
			}

			out.writeLine("");
			out.writeLine("");

			// write helper functions if we are in a certain state
			out.writeLine(out.indentString(indent) + "// Helper(s) to find out if the machine is in a certain state");
			for (State s : sc.getStateTree().getAllStates())
			{
				if (s.isInitial())
				{
					continue;
				}
				// the chart of the state: the machine or the region the state is in
				StateChart chart = sc.getSubChart(s);

				// collect all parents for easier state check generation
				List<State> listOfOwnerStates = new ArrayList<>();
				sc.getStateTree().collectAncestors(s, listOfOwnerStates);

				// generate the state check function
				String stateCheckFunction = "public bool IsIn" + s.getName() + "(){return ((";

				// add checks for all ancestors of the current state
				for (int i = 0; i < (listOfOwnerStates.size() - 1); i++)
				{
					// get name of state var
					String statevar = languageSyntax.getStateVarName();

					if (listOfOwnerStates.get(i).getParent() != chart.getStateTree().getRootState())
					{
						statevar += listOfOwnerStates.get(i).getParent().getName();
					}
					else if (chart.isInRegion())
					{
						statevar += ((Region) chart).getName();
					}

					stateCheckFunction += "(" + statevar + "== " + languageSyntax.statesPrefix() + listOfOwnerStates.get(i).getName() + ")";

					if (i < (listOfOwnerStates.size() - 2))
					{
						// append and if necessary
						stateCheckFunction += "&&";
					}
				}

				if (chart.isInRegion())
				{
					stateCheckFunction += "&&IsIn" + ((Region) chart).getParentState().getName() + "()";
				}
				stateCheckFunction += ") ? (true) : (false));}";

				out.writeLine(out.indentString(indent) + stateCheckFunction);
			}

			out.writeLine("");
			out.writeLine("");

			if (CodegenConfig.getInstance().isTraceEnabled())
			{
				out.writeLine(out.indentString(indent) + "// overwrite method to add own trace code");
				out.writeLine(out.indentString(indent) + "protected virtual void " + machineName + "TraceEvent(int evt){");
				out.writeLine(out.indentString(indent + 1) + " Console.WriteLine(\"Trace Event: \" + traceEvents[evt]);");
				out.writeLine(out.indentString(indent) + "}");
				out.writeLine("");
				for (Region r : sc.getRegions())
				{
					out.writeLine(out.indentString(indent) + "protected virtual void " + machineName + r.toString() + "TraceEvent(int evt){");
					out.writeLine(out.indentString(indent + 1) + " Console.WriteLine(\"Trace Event: \" + traceEvents[evt]);");
					out.writeLine(out.indentString(indent) + "}");
					out.writeLine("");
				}

				// get the event name list
				List<String> eventNames = getEventMap().getEvents();
				// write trace events string array
				out.writeLine(out.indentString(indent) + "public String[] traceEvents={");
				if (eventNames.size() > 0)
				{
					for (int i = 0; i <= (eventNames.size() - 2); i++)
					{
						out.writeLine(out.indentString(indent + 1) + "\"" + StringEscaper.escape(eventNames.get(i)) + "\",");
					}
					// last event name must omit the comma
					out.writeLine(out.indentString(indent + 1) + "\"" + StringEscaper.escape(eventNames.get(eventNames.size() - 1)) + "\"");
				}
				out.writeLine(out.indentString(indent) + "};");
				out.writeLine("");
				out.writeLine("");
			}

			out.writeLine("");
			out.writeLine("");
			// initializer method
			out.writeLine(out.indentString(indent) + "public void Initialize()" + "{");
			out.writeLine("");
			out.writeLine(out.indentString(indent + 1) + "if(m_initialized==false)" + "{");
			out.writeLine("");
			out.writeLine(out.indentString(indent + 2) + "m_initialized=true;");
			out.writeLine("");
			if (CodegenConfig.getInstance().isSeparateStateClasses())
			{
				out.writeLine(out.indentString(indent + 2) + "if((object)m_factory!=null){");
				out.writeLine(out.indentString(indent + 3) + "// use factory");
				for (State st : sc.getStates(true))
				{
					if (st.getName() != null)
					{
						out.writeLine(out.indentString(indent + 3) + "m_" + st.getName().toLowerCase() + " = m_factory.Create" + st.getName() + "();");
					}
				}
				out.writeLine("");
				out.writeLine(out.indentString(indent + 2) + "}else{");
				for (State st : sc.getStates(true))
				{
					if (st.getName() != null)
					{
						out.writeLine(out.indentString(indent + 3) + "m_" + st.getName().toLowerCase() + " = new " + st.getName() + "();");
					}
				}
				out.writeLine(out.indentString(indent + 2) + "}");
				out.writeLine("");
			}

			out.writeLine("");
			out.writeLine(out.indentString(indent + 2) + "// Set state vars to default states");
			String str = "";
			// init top state first
			State top = sc.getStateTree().getRootState();
			// an initial choice sets the state variable in the init code of its branches
			if (!(sc.getInitialState(top) instanceof Choice))
			{
				str += languageSyntax.getStateVarName() + " = " + languageSyntax.statesPrefix() + sc.getInitialState(top).getName() + "; /* set init state of top state */\n";
			}
			str += stateVarInitCode(machineName, top, sc);
			out.writeLine(out.indentText(str, indent + 2, false));

			// write code to initialize
			out.writeLine("");
			out.writeLine(out.indentString(indent + 2) + "//call on entry code of default states");
			// write on entry/init actions
			str = buildInitCode(top, sc, 0);
			out.writeLine(out.indentText(str, indent + 2, false));

			out.writeLine("");
			out.writeLine(out.indentString(indent + 1) + "}");
			out.writeLine("");
			out.writeLine(out.indentString(indent) + "}");
			out.writeLine("");

			// write the change to state methods
			out.writeLine(out.indentString(indent) + "protected void " + machineName.toLowerCase() + "ChangeToState(" + ((CSharpSyntax) languageSyntax).stateType() + " state){");
			out.writeLine(out.indentString(indent+1)+"stateVar=state;");
			out.writeLine(out.indentString(indent) + "}");
			out.writeLine("");
			// write method for nested states
			tmpStr = nestedStateChangeMethods(machineName, sc.getStateTree().getRootState(), out, sc);
			out.writeRaw(out.indentText(tmpStr, indent, false));
			out.writeLine("");
		} catch (Exception e)
		{
			System.out.println("Internal error creating the machine class. Please create a bug report.");
			e.printStackTrace();
			throw new CodegenException(e.toString());
		}
	}

	private String innermostStateMethod(String machineName, int indent, CodeWriter out, StateChart sc)
	{
		StringBuilder result = new StringBuilder();
		List<State> states = sortStates(sc.getStateTree().getLeafStates(),sc);
		states.removeIf(State::isInitial);

		if(CodegenConfig.getInstance().isUseJavaEnums())
			result.append("public States GetInnermostActiveState() {\n");
		else
			result.append("public int GetInnermostActiveState() {\n");

		boolean isFirst = true;
		boolean addElse = false;
		for(int index = states.size()-1, elemCount = states.size(); elemCount>0; --index, --elemCount)
		{
			if(isFirst==false)
			{
				addElse = true;
			}

			String stateNameStr = states.get(index).getName();
			if(isFirst)
			{
				result.append(out.indentString(indent) + "if(" + "IsIn" + stateNameStr + "()){\n");
				if(CodegenConfig.getInstance().isUseJavaEnums())
				{
					result.append(out.indentString(indent+1) + "return States." + stateNameStr + ";\n");
				}
				else
				{
					result.append(out.indentString(indent + 1) + "return " + stateNameStr + ";\n");
				}
			}
			else
			{
				if(addElse)
				{
					result.append(out.indentString(indent) + "}else if(" + "IsIn" + stateNameStr + "()){\n");
					if(CodegenConfig.getInstance().isUseJavaEnums())
					{
						result.append(out.indentString(indent + 1) + "return States." + stateNameStr + ";\n");
					}
					else
					{
						result.append(out.indentString(indent + 1) + "return " + stateNameStr + ";\n");
					}
				}
			}
			isFirst = false;
		}

		result.append(out.indentString(indent) + "}else{\n");
		if(CodegenConfig.getInstance().isUseJavaEnums())
		{
			result.append(out.indentString(indent + 1) + "return States.__UNKNOWN_STATE__;\n");
		}
		else
		{
			result.append(out.indentString(indent + 1) + "return __UNKNOWN_STATE__;\n");
		}

		result.append(out.indentString(indent)+"}\n");
		result.append(("}"));
		return result.toString();
	}

	private void writeEventsEnum(CodeWriter out, int indent, StateChart sc)
	{
		Set<String> eventNames = getEventNames(sc);
		boolean noMsgFound = false;	// true if the events already contain the no-message entry

		out.writeLine(out.indentString(indent) + "public enum Events : int {");
		Iterator<String> iter = eventNames.iterator();
		while (iter.hasNext())
		{
			String eventName = iter.next();
			if (eventName.compareTo((machineName.toUpperCase() + "_NO_MSG")) == 0)
			{
				noMsgFound = true;    // NO_MSG is already defined
			}
			// write comma at the end
			out.writeLine(out.indentString(indent + 1) + eventName + ",");
		}
		if (!noMsgFound)
		{
			out.writeLine(out.indentString(indent + 1) + machineName.toUpperCase() + "_NO_MSG");
		}
		out.writeLine(out.indentString(indent) + "}\n");
	}

	private void writeStateEnum(CodeWriter out, int indent, List<State> states)
	{
		out.writeLine(out.indentString(indent)+"public enum States : int{");
		for (State s : states)
		{
			if (s.getName() != null)
			{
				out.writeLine(out.indentString(indent+1)+s.getName() + ",");
			}
		}
		out.writeLine(out.indentString(indent+1) + "__UNKNOWN_STATE__");
		out.writeLine(out.indentString(indent)+"}");
		out.writeLine("");
	}

	private String resetHistoryMethods(String className,State parentState, StateChart sc) throws CodegenException
	{
		String result = "";
		for(State substate : sc.getStateTree().getChildStates(parentState,false))
		{
			if(!substate.getSubstates().isEmpty())
			{
				State defaultState = sc.getInitialState(substate);
				result = result + "public void ResetHistory" + substate.getName() + "(){"+languageSyntax.getStateVarName()+substate.getName()+"=" +languageSyntax.statesPrefix()+defaultState.getName() +";}\n";
				result = result + resetHistoryMethods(className,substate,sc);
			}
		}
		return result;
	}

	private String stateVarInitCode(String className, State parent, StateChart sc) throws CodegenException
	{
		String result = "";
		for(State substate : sc.getStateTree().getChildStates(parent,false))
		{
			if(!substate.getSubstates().isEmpty())
			{
				State defaultState = sc.getInitialState(substate);
				if (!(defaultState instanceof Choice))
				{
					result = result + languageSyntax.getStateVarName() + substate.getName() +" = "+languageSyntax.statesPrefix()+defaultState.getName()+"; /* set init state of "+substate.getName()+" */\n";
				}
				result = result + stateVarInitCode(className,substate,sc);
			}
			else
			{
				if(substate.hasRegions())
				{
					for(Region r : substate.getRegions())
					{
						if(substate.equals(r.getParentState()) == true)
						{
							result = result + languageSyntax.getStateVarName() + r.getName() + " = " + languageSyntax.statesPrefix() + r.getInitialState(r.getStateTree().getRootState()).getName() + "; /* set init state of " + r.getName() + " */" + "\n";
						}
						else
						{
							System.out.println("Fatal Error getStateVarInitCode. Issue a bug report with a simple statediagram.model causing this problem.");
							System.exit(1);
						}
						result = result + stateVarInitCode(className,r.getStateTree().getRootState(),r);
					}
				}
			}
		}
		return result;
	}

	private void writeStateClasses(List<State>states, String additionalIncludes, CodeWriter out, int indent)
	{
		try
		{
			boolean useBaseClass = false;
			String baseClassState = CodegenConfig.getInstance().getBaseClassStates();
			if(baseClassState.length()!=0)
				useBaseClass = true;
			// write the c# state classes
			// these classes can be individually derived
			// the classes are created by a factory
			for (State s : states)
			{
				if (s.getName() != null)
				{
					if (additionalIncludes != null)
					{
						out.writeRaw(additionalIncludes);
					}
					if(useBaseClass)
					{
						out.writeRaw("");
						out.writeLine(out.indentString(indent)+"public class " + s.getName() + " : "+ baseClassState +"{");
					}
					else
					{
						out.writeLine(out.indentString(indent)+"public class " + s.getName() + "{");
					}

					out.writeRaw("");
					out.writeLine(out.indentString(indent+1)+"public " + s.getName() + "()");
					out.writeLine(out.indentString(indent+1)+"{");
					out.writeLine(out.indentString(indent + 1) + "}");
					out.writeRaw("");


					// entry code
					if(s.hasEntryAction())
					{
						out.writeLine(out.indentString(indent+1)+"public virtual void Entry()");
						out.writeLine(out.indentString(indent+1)+"{");
						out.writeLine(out.indentString(indent+2) + s.getEntryAction());
						out.writeLine(out.indentString(indent+1)+"}");
						out.writeRaw("");
					}

					// exit code
					if(s.hasExitAction())
					{
						out.writeLine(out.indentString(indent+1)+"public virtual void Exit()");
						out.writeLine(out.indentString(indent+1)+"{");
						out.writeLine(out.indentString(indent+2) + s.getExitAction());
						out.writeLine(out.indentString(indent+1)+"}");
						out.writeRaw("");
					}

					// do code (activity)
					if(s.hasDoAction())
					{
						out.writeLine(out.indentString(indent+1)+"public virtual void Action()");
						out.writeLine(out.indentString(indent+1)+"{");
						out.writeLine(out.indentString(indent+2) + s.getDoAction());
						out.writeLine(out.indentString(indent+1)+"}");
						out.writeLine("");
					}

					out.writeLine(out.indentString(indent)+"}");
					out.writeLine("");
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("Internal problem generating c# state classes. Please report a bug!");
			e.printStackTrace();
		}
	}

	private void writeFactoryClass(List<State> states, String className, CodeWriter out, int indent)
	{
		try
		{
			out.writeLine("");
			out.writeLine(out.indentString(indent) + "public class " + className + "Factory");
			out.writeLine(out.indentString(indent) + "{");
			out.writeLine("");
			out.writeLine(out.indentString(indent + 1) + "~ " + className + "Factory() {} // empty dtor");
			out.writeLine("");

			for (State s : states)
			{
				if (s.getName() != null)
				{
					out.writeLine(out.indentString(indent + 1) + "public " + "virtual " + s.getName() + " Create" + s.getName() + "() {");
					out.writeLine(out.indentString(indent + 2) + "return new " + s.getName() + "();");
					out.writeLine(out.indentString(indent + 1) + "}");
					out.writeLine("");
				}
			}

			out.writeLine(out.indentString(indent) + "} // end factory class");
		} catch (Exception e)
		{
			System.out.println("Could not create c# factory class. Please report a bug.");
			e.printStackTrace();
		}
	}
}
