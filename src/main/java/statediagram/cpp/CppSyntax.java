/*
 * Supplies the C++ spellings the state machine generator asks for through CodeStyle. These cover
 * switch and case text, state variable references, action calls, tracing and event parameter
 * lists. Almost every choice is read from the global CodegenConfig at call time, so the same
 * instance emits different code if the configuration changes. Some hooks have no C++ form and
 * return empty strings or null.
 */
package statediagram.cpp;

import codegen.CodegenConfig;
import statediagram.generator.ActionCode;
import statediagram.generator.CodeStyle;
import statediagram.generator.StateMachineCodeGenerator.CopyMode;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.simulator.EventMap;
import text.CodeWriter;

public class CppSyntax implements CodeStyle {
    /**
     * Used only to produce indentation inside the generated default branch.
     */
    CodeWriter writer = new CodeWriter();


    @Override
    public String getStateVarName() {
        return "stateVar";
    }

    @Override
    public String switchStart(String switchVariableName) {
        // Always reads the live variable (CopyMode.NONE), e.g. "switch (stateVars.stateVarMain)
        // {".
        return "switch (" + stateVarReference(CopyMode.NONE) + switchVariableName + ") {";
    }

    /**
     * Closes a switch with a default case: two-level indented handler code from the configuration
     * if any, else an empty comment, then break and a closing brace tagged with the variable name.
     */
    @Override
    public String switchEnd(String switchVariableName) {
        // Handle default case.
        String caseBlockString = "" + writer.indentString(1) + "default:\n";

        // Configured handler code replaces the blank default branch body.
        String handlerCode = CodegenConfig.getInstance().getUnknownStateHandlerCode();

        if (handlerCode != null) {
            caseBlockString += writer.indentText(handlerCode, 2, false) + "\n";
        } else {
            caseBlockString += (writer.indentString(2) + commentOpen() + " Intentionally left blank" + commentClose() + "\n");
        }

        caseBlockString += writer.indentString(1) + "break;\n";
        caseBlockString += "} " + commentOpen() + " end switch " + switchVariableName + commentClose();

        return caseBlockString;
    }

    @Override
    public String getReceiverPrefix() {
        return "";
    }

    /**
     * With enum base types the enumerator is qualified as States::Name; otherwise the bare name is
     * used. The owning chart is not consulted.
     */
    @Override
    public String caseLabel(State state, StateChart owningChart) {
        if (CodegenConfig.getInstance().isUseEnumBaseTypes()) {
            return "case States::" + state.getName() + ":";
        } else {
            return "case " + state.getName() + ":";
        }
    }

    @Override
    public String caseBreak(String switchVariableName) {
        return "break; " + commentOpen() + " end of case " + switchVariableName + " " + commentClose();

    }

    @Override
    public String commentOpen() {
        return "/*";
    }

    @Override
    public String commentClose() {
        return (" */");
    }

    @Override
    public String space() {
        return (" ");
    }

    @Override
    public String validationHandlerCall(String oldStateName, String newStateName, String machineName) {
        return "validationHandler(" + statesPrefix() + oldStateName + ", " + statesPrefix() + newStateName + ");";
    }

    /**
     * NONE reads stateVars; any other mode reads stateVarsCopy, which copyKind below always
     * selects.
     */
    @Override
    public String stateVarReference(CopyMode copyMode) {
        if (copyMode.equals(CopyMode.NONE)) {
            return "stateVars." + getStateVarName();
        } else {
            return "stateVarsCopy." + getStateVarName();
        }
    }

    @Override
    public String getCopyPrefix(CopyMode copyMode) {
        return "";
    }

    @Override
    public String instanceArgument(boolean nullActionBool) {
        return "";
    }

    @Override
    public String traceCallPrefix() {
        return "";
    }

    @Override
    public String msgName(String machineName) {
        // default.cfg sets the property, and the loaded configuration falls back to it, so a
        // configuration without the key reads "no".
        String prefixMsgName = CodegenConfig.getInstance().getProperties().getProperty("PrefixMsgWithMachineName");
        // The comparison ignores case, so "YES" or "Yes" also prefix the message name, giving e.g.
        // "doorMsg" for machine "door".
        if (prefixMsgName.equalsIgnoreCase("yes")) {
            return machineName + "Msg";
        } else {
            return "msg";
        }
    }

    /**
     * Returns null when tracing is off, so callers must handle null. With the standard library the
     * index is cast to uint16_t, e.g. "TraceEvent(static_cast<uint16_t>(3U));".
     */
    @Override
    public String traceEventCall(Transition t, String guard, EventMap events) {
        if (CodegenConfig.getInstance().isTraceEnabled()) {
            if (CodegenConfig.getInstance().isUseStdLibrary()) {
                return "TraceEvent(static_cast<uint16_t>(" + events.indexOfGuardedEvent(t, guard) + "U));";
            } else {
                return "TraceEvent(" + events.indexOfGuardedEvent(t, guard) + "U);";
            }
        } else {
            return null;
        }
    }

    /**
     * With separate state classes a state named "Idle" gives "m_idle->exit();"; otherwise its exit
     * action text is emitted as written. A null state or a state without an exit action gives an
     * empty string.
     */
    @Override
    public String exitActionCall(State s) {
        String exitActionCall = "";
        if (s != null) {
            if (CodegenConfig.getInstance().isSeparateStateClasses()) {
                if (s.hasExitAction() == true) {
                    exitActionCall = "m_" + s.getName().toLowerCase() + "->exit();\n";
                }
            } else {
                if (s.hasExitAction() == true) {
                    exitActionCall = s.getExitAction() + "\n";
                }
            }
        }
        return exitActionCall;
    }

    /**
     * Same rules as exitActionCall, but with entry() and the entry action text.
     */
    @Override
    public String entryActionCall(State s) {
        String entryActionCall = "";
        if (s != null) {
            if (CodegenConfig.getInstance().isSeparateStateClasses()) {
                if (s.hasEntryAction() == true) {
                    entryActionCall = "m_" + s.getName().toLowerCase() + "->entry();\n";
                }
            } else {
                if (s.hasEntryAction() == true) {
                    entryActionCall = s.getEntryAction() + "\n";
                }
            }
        }
        return entryActionCall;
    }

    /**
     * Same rules again, but the generated member call is action() for the do action.
     */
    @Override
    public String doActionCall(State s) {
        String doActionCall = "";
        if (s != null) {
            if (CodegenConfig.getInstance().isSeparateStateClasses()) {
                if (s.hasDoAction() == true) {
                    doActionCall = "m_" + s.getName().toLowerCase() + "->action();\n";
                }
            } else {
                if (s.hasDoAction() == true) {
                    doActionCall = s.getDoAction() + "\n";
                }
            }
        }
        return doActionCall;
    }

    /**
     * Every generated enumerator reference goes through this prefix, so it must match caseLabel's
     * qualification.
     */
    @Override
    public String statesPrefix() {
        if (CodegenConfig.getInstance().isUseEnumBaseTypes()) {
            return "States::";
        } else {
            return "";
        }
    }

    /**
     * Returns the remainder of a parameter list, including the closing parenthesis but not the
     * opening one. For machine "door" with the event parameter on and no templates this is
     * "DOOR_EVENT_T msg)". With templates the configured template parameter is appended before the
     * parenthesis.
     */
    @Override
    public String eventParamDecl(String machineName, Region region) {
        // should return EVENT_T msg
        if (CodegenConfig.getInstance().isCppxTemplateUse()) {
            String returnString = "";
            String templateParameterString = CodegenConfig.getInstance().getCppxTemplateParameter();

            if (CodegenConfig.getInstance().isCppHsmFunctionWithEventParameter()) {
                returnString += machineName.toUpperCase() + "_EVENT_T msg, " + templateParameterString + " )";
            } else {
                returnString += templateParameterString + " )";
            }
            return returnString;
        } else {
            if (CodegenConfig.getInstance().isCppHsmFunctionWithEventParameter()) {
                String returnString = "";
                returnString += machineName.toUpperCase() + "_EVENT_T msg)";
                return returnString;
            } else {
                return " )";
            }
        }
    }

    @Override
    public String eventArg(String machineName, Region region, boolean eventConsumedEmpty) {
        if (CodegenConfig.getInstance().isCppHsmFunctionWithEventParameter()) {
            return "msg";
        } else {
            return "";
        }
    }

    /**
     * The trailing space lets callers append the function name directly.
     */
    @Override
    public String returnTypePrefix(String machineName) {
        if (CodegenConfig.getInstance().isReturnAndProcessEventTypeOfStateMachineIsBool()) {
            return "bool ";
        } else {
            return CodegenConfig.getInstance().getReturnAndProcessEventTypeOfStateMachine() + " ";
        }
    }

    @Override
    public String scopeQualifier(String machineName) {
        return machineName + "::";
    }

    /**
     * Every caller is told to use the copied state variables, whatever the chart, state or region.
     */
    @Override
    public CopyMode copyKind(StateChart owningChart, State s, boolean inRegion) {
        return CopyMode.COPY;
    }

    @Override
    public String getEmptySuffix() {
        return "";
    }

    @Override
    public String identity(String name) {
        return name;
    }

    /**
     * caseLabel ignores the chart, so null is passed.
     */
    @Override
    public String caseLabelFor(State target, StateChart owningChart) {
        return caseLabel(target, null);
    }
    /**
     * Same output shape as traceEventCall but with an event code given directly; null when tracing
     * is off.
     */
    @Override
    public String traceEventInt(int eventCode) {
        if (CodegenConfig.getInstance().isTraceEnabled()) {
            if (CodegenConfig.getInstance().isUseStdLibrary()) {
                return "TraceEvent(static_cast<uint16_t>(" + eventCode + "U));";
            } else {
                return "TraceEvent(" + eventCode + "U);";
            }
        } else {
            return null;
        }
    }
    @Override
    public String openBrace(String machineName) {
        return ("{");
    }
    @Override
    public String closeBrace() {
        return ("}");
    }
    /**
     * Declares and initialises the accumulator, e.g. "bool evConsumed = false;" when the return
     * type is bool.
     */
    @Override
    public String evConsumedAssign(String machineName, ActionCode actionCodeSpec) {
        return returnTypePrefix(machineName) + "evConsumed = " + actionCodeSpec.consumedFalse() + ";";
    }
    /**
     * ORs a region function's result into evConsumed, e.g. "evConsumed |= doorMain(msg);" for
     * machine "door" and region "Main".
     */
    @Override
    public String evConsumedOrTransitionCall(StateChart chartMakingCall, Region region, String machineName) {

        String assignCall;
        if (CodegenConfig.getInstance().isCppxTemplateUse()) {
            String templateParameterString = "";
            templateParameterString = CodegenConfig.getInstance().getCppxTemplateParameter();
            String templateParameterString_first = "";
            String templateParameterString_second = "";
            if (CodegenConfig.getInstance().isCppHsmFunctionWithEventParameter()) {
                templateParameterString_first = "msg, ";
            } else {
                templateParameterString_first = "";
            }

            // The argument is the text from the last space of the template parameter onward. For
            // "T data" that is " data", giving "(msg,  data)". A parameter without a space makes
            // lastIndexOf return -1 and substring throw.
            int indexShiftBy = templateParameterString.lastIndexOf(" ");
            templateParameterString_second = templateParameterString.substring(indexShiftBy);
            assignCall = "evConsumed |= " + getReceiverPrefix() + machineName + region.getName() + "(" + templateParameterString_first + templateParameterString_second + ");";

        } else {
            String templateParameterString_first = "";
            if (CodegenConfig.getInstance().isCppHsmFunctionWithEventParameter()) {
                templateParameterString_first = "msg";
            } else {
                templateParameterString_first = "";
            }

            assignCall = "evConsumed |= " + getReceiverPrefix() + machineName + region.getName() + "(" + templateParameterString_first + ");";
        }

        return assignCall;
    }
    @Override
    public String templatePrefix() {
        // Matches the template keyword to the configuration flag also checked in eventParamDecl
        // and evConsumedOrTransitionCall.
        if (CodegenConfig.getInstance().isCppxTemplateUse()) {
            return "template <typename T> ";
        } else {
            return "";
        }
    }
    @Override
    public String nullTransitionAction(State pastState, State presentState, Transition transition) {
        return null;
    }
}
