/*
 * Builds the C#-specific pieces of generated state-machine code as strings: switch heads and
 * tails, case labels, state-variable names, entry/exit/do calls, trace calls and event parameters.
 * Several methods read the shared CodegenConfig on every call, so separate state classes, enum
 * typing, tracing and the unknown-state handler code decide their output. Copy modes are ignored
 * throughout: copyKind reports CopyMode.NONE and stateVarReference always gives the plain
 * "stateVar" name, to which callers append a state or region name.
 */
package statediagram.csharp;

import codegen.CodegenConfig;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Region;
import statediagram.model.Transition;
import statediagram.generator.ActionCode;
import statediagram.generator.CodeStyle;
import statediagram.generator.StateMachineCodeGenerator.CopyMode;
import statediagram.simulator.EventMap;
import text.CodeWriter;

public class CSharpSyntax implements CodeStyle
{
	/**
	 * Used only for indentString and indentText when building the default branch in switchEnd.
	 */
	CodeWriter out = new CodeWriter();

	public CSharpSyntax(){};

	@Override
	public String getStateVarName(){ return "stateVar"; }
	@Override
	public String switchStart(String stateVarArg)
	{
		// stateVarReference ignores the copy mode, so the argument is appended to the base name: "Sub"
		// gives "switch (stateVarSub) {", and an empty argument switches on the top-level
		// stateVar.
		return "switch (" + stateVarReference(CopyMode.NONE) + stateVarArg + ") {";
	}
	@Override
	public String switchEnd(String stateVarArg)
	{
		String result ="";
		result = result + out.indentString(1) + "default:\n";

		String handlerCode = CodegenConfig.getInstance().getUnknownStateHandlerCode();
		// Without configured handler code, the default branch gets a placeholder comment so the
		// generated default case is never left with only break.
		if(handlerCode!=null)
		{
			// Handler code is re-indented two levels so it lines up under the default label.
			result = result + out.indentText(handlerCode,2,false) + "\n";
		}
		else
		{
			result = result + out.indentString(2) + commentOpen() + " Intentionally left blank" + commentClose() + "\n";
		}
		result = result + out.indentString(1) + "break;\n";
		result = result +  "} " + commentOpen() + " end switch " + stateVarArg + commentClose();
		return result;
	}
	@Override
	public String nullTransitionAction(State sourceState, State targetState, Transition t)
	{
		// Returns null for every transition, so no extra code is produced for null transitions.
		return null;
	}
	@Override
	public String getReceiverPrefix(){ return ""; }
	@Override
	public String validationHandlerCall(String from, String to, String machineName)
	{
		// machineName is not used; from "A" and to "B" give "validationHandler(States.A,
		// States.B);".
		return "validationHandler("+statesPrefix()+from+", "+statesPrefix()+to+");";
	}
	@Override
	public String caseLabel(State s, StateChart sc)
	{
		// The chart argument is unused; the label is always qualified with the generated States
		// enum.
		return "case States." + s.getName() + ":";
	}
	@Override
	public String caseBreak(String stateVarArg)
	{
		return  "break; " + commentOpen() + " end of case " + stateVarArg + " " + commentClose();
	}
	@Override
	public String commentOpen(){ return "/*"; }
	@Override
	public String commentClose(){ return " */"; }
	@Override
	public String space(){ return " ";}
	@Override
	public String stateVarReference(CopyMode copyMode)
	{
			return getStateVarName();
	}
	@Override
	public String getCopyPrefix(CopyMode cpMode){ return ""; }
	@Override
	public String instanceArgument(boolean arm){ return ""; }
	@Override
	public String traceCallPrefix(){ return ""; }
	@Override
	public String msgName(String machineName)
	{
		// The property is compared case-insensitively with "yes"; with machine "Foo" that gives
		// "FooMsg", otherwise plain "msg".
		if (CodegenConfig.getInstance().getProperties().getProperty("PrefixMsgWithMachineName").equalsIgnoreCase("yes"))
			return machineName + "Msg";
		else
			return "msg";
	}
	@Override
	public String traceEventCall(Transition t, String guard, EventMap eventMap)
	{
		String trace = null;
		if (CodegenConfig.getInstance().isTraceEnabled())
		{
			// Stays null when tracing is off, and callers see null rather than an empty string.
			trace = "TraceEvent(" + eventMap.indexOfGuardedEvent(t, guard) + ");";
		}
		return trace;
	}
	public String stateType()
	{
		if (CodegenConfig.getInstance().isUseJavaEnums())
			return "States";
		else
			return "int ";
	}

	@Override
	public String statesPrefix()
	{
		return "States.";
	}

	@Override
	public String exitActionCall(State oldState) {
		String exitCode = "";
		if (oldState != null) {
			// With separate state classes, the call goes to the m_<lowercased name> field that the
			// generator declares. Otherwise the exit action text is inlined. The result is empty
			// when there is no state or no exit action.
			if (CodegenConfig.getInstance().isSeparateStateClasses()) {
				if (oldState.hasExitAction()) {
					exitCode = "m_" + oldState.getName().toLowerCase() + ".Exit();\n";
				}
			} else {
				if (oldState.hasExitAction()) {
					exitCode = oldState.getExitAction() + "\n";
				}
			}
		}
		return exitCode;
	}

	@Override
	public String entryActionCall(State state) {
		String entryCode = "";
		if (state != null) {
			if (CodegenConfig.getInstance().isSeparateStateClasses()) {
				if (state.hasEntryAction()) {
					// Same pattern as exitActionCall: Entry() on the state's instance field, or
					// the raw entry text.
					entryCode = "m_" + state.getName().toLowerCase() + ".Entry();\n";
				}
			} else {
				if (state.hasEntryAction()) {
					entryCode = state.getEntryAction() + "\n";
				}
			}
		}
		return entryCode;
	}

	@Override
	public String doActionCall(State state) {
		String actionCode = "";
		if (state != null) {
			if (CodegenConfig.getInstance().isSeparateStateClasses()) {
				if (state.hasDoAction()) {
					// Same pattern again, calling the instance's Action() method for the do
					// activity.
					actionCode = "m_" + state.getName().toLowerCase() + ".Action();\n";
				}
			} else {
				if (state.hasDoAction()) {
					actionCode = state.getDoAction() + "\n";
				}
			}
		}
		return actionCode;
	}

	@Override
	public String eventParamDecl(String machineName, Region region)
	{
		// Includes the closing parenthesis of the parameter list; machine and region do not change
		// it.
		return "Events msg)";
	}

	@Override
	public String eventArg(String machineName, Region region, boolean eventConsumedEmpty)
	{
		return "msg";
	}
	@Override
	public String returnTypePrefix(String machineName)
	{
		return "int ";
	}
	@Override
	public String scopeQualifier(String machineName)
	{
		return "";
	}
	@Override
	public CopyMode copyKind(StateChart sc, State state, boolean inRegion)
	{
		return CopyMode.NONE;
	}
	@Override
	public String getEmptySuffix()
	{
		return "";
	}
	@Override
	public String identity(String str)
	{
		return str;
	}
	@Override
	public String caseLabelFor(State state, StateChart sc)
	{
		// Passing null is harmless because caseLabel only reads the state's name.
		return caseLabel(state,null);
	}
	@Override
	public String traceEventInt(int eventId)
	{
		// Like traceEventCall, this yields null when tracing is disabled.
		if (CodegenConfig.getInstance().isTraceEnabled())
			return "TraceEvent(" + eventId + ");";
		else
			return null;
	}
	@Override
	public String openBrace(String machineName)
	{
		return "{";
	}
	@Override
	public String closeBrace()
	{
		return "}";
	}
	@Override
	public String evConsumedAssign(String machineName, ActionCode actionCode)
	{
		return "int evConsumed = 0;";
	}
	@Override
	public String evConsumedOrTransitionCall(StateChart sc, Region region, String machineName)
	{
		// With machine "Foo" and region "R1" this yields "evConsumed |= FooR1(msg);".
		return "evConsumed |= " + getReceiverPrefix() + machineName + region.getName() + "(msg);";
	}
	@Override
	public String templatePrefix()
	{
		return "protected ";
	}
}
