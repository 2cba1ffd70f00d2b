package statediagram.generator.clanguage;

import codegen.CodegenConfig;
import statediagram.cpp.CppSyntax;
import statediagram.generator.StateMachineCodeGenerator.CopyMode;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.simulator.EventMap;

/**
 * The C texts of the state machine (-l cx): the C++ switch, case and comment texts, with the
 * action code inline; the state variables live in the instance data of the machine, reached
 * through the instance variable; the names of the instance variable, its type and the event type
 * follow the StateMachine settings of the configuration.
 */
public class DefaultCodeStyle extends CppSyntax {
    private final String machineName;

    public DefaultCodeStyle(String machineName) {
        this.machineName = machineName;
    }

    /** "instanceVar", prefixed with the machine name when PrefixInstanceVarWithMachineName is set. */
    public String instanceVarName() {
        if (CodegenConfig.getInstance().isPrefixInstanceVarWithMachineName()) {
            return machineName + "InstanceVar";
        }
        return "instanceVar";
    }

    /**
     * True when the instance variable is a pointer: a parameter of the machine functions
     * (HsmFunctionWithInstanceParameters) or a global pointer (UseInstancePointer).
     */
    public boolean isInstancePointer() {
        return CodegenConfig.getInstance().isHsmFunctionWithInstanceParameters()
                || CodegenConfig.getInstance().isUseInstancePointer();
    }

    /** The instance variable followed by the member access operator. */
    public String instanceAccess() {
        return instanceVarName() + (isInstancePointer() ? "->" : ".");
    }

    /** The type of the instance data: a typedef name or a struct tag (UseTypedefForInstanceData). */
    public String instanceType() {
        if (CodegenConfig.getInstance().isUseTypedefForInstanceData()) {
            // For machine "door", this gives "DOOR_INSTANCEDATA_T", or "struct doorInstanceData"
            // without the typedef.
            return machineName.toUpperCase() + "_INSTANCEDATA_T";
        }
        return "struct " + machineName + "InstanceData";
    }

    public String eventType() {
        return machineName.toUpperCase() + "_EVENT_T";
    }

    @Override
    public String caseLabel(State state, StateChart owningChart) {
        return "case " + statesPrefix() + state.getName() + ":";
    }

    /** Calls the user's validation handler, MachineValidationHandler(from, to). */
    @Override
    public String validationHandlerCall(String oldStateName, String newStateName, String machineName) {
        // The machineName used here is the parameter, not the field. Both states take
        // statesPrefix() so they match the case labels.
        return machineName + "ValidationHandler(" + statesPrefix() + oldStateName + ", " + statesPrefix() + newStateName + ");";
    }

    /** The switches read the state variables, transitions write their copy. */
    @Override
    public String stateVarReference(CopyMode copyMode) {
        // Only CopyMode.NONE reads the live state variables; every other mode writes
        // stateVarsCopy.
        if (copyMode == CopyMode.NONE) {
            return instanceAccess() + "stateVars." + getStateVarName();
        }
        return instanceAccess() + "stateVarsCopy." + getStateVarName();
    }

    /** The instance argument of a change-to-state function, when the instance is a parameter. */
    @Override
    public String instanceArgument(boolean nullActionBool) {
        // The flag is not used. The argument is added only when the instance is a function
        // parameter.
        if (CodegenConfig.getInstance().isHsmFunctionWithInstanceParameters()) {
            return instanceVarName() + ", ";
        }
        return "";
    }

    /** The trace call names the instance: MachineTraceEvent(inst_id, evt). */
    @Override
    public String traceEventCall(Transition t, String guard, EventMap events) {
        return traceEventInt(events.indexOfGuardedEvent(t, guard));
    }

    @Override
    public String exitActionCall(State s) {
        // A null state gives empty text, as in the entry and do variants.
        return s != null && s.hasExitAction() ? s.getExitAction() + "\n" : "";
    }

    @Override
    public String entryActionCall(State s) {
        return s != null && s.hasEntryAction() ? s.getEntryAction() + "\n" : "";
    }

    @Override
    public String doActionCall(State s) {
        return s != null && s.hasDoAction() ? s.getDoAction() + "\n" : "";
    }

    /** "Machine_" when PrefixStateNamesWithMachineName is set. */
    @Override
    public String statesPrefix() {
        if (CodegenConfig.getInstance().isPrefixStateNamesWithMachineName()) {
            return machineName + "_";
        }
        return "";
    }

    /**
     * The parameters of a region function: the instance (when it is a parameter), the event and
     * the user defined parameter.
     */
    @Override
    public String eventParamDecl(String machineName, Region region) {
        // The list starts with the instance pointer only when the machine functions take the
        // instance. Then come the event parameter and the trimmed user declaration. The closing
        // ')' is included here, unlike in eventArg.
        String params = "";
        if (CodegenConfig.getInstance().isHsmFunctionWithInstanceParameters()) {
            params += instanceType() + " *" + instanceVarName() + ", ";
        }
        params += eventType() + " " + msgName(machineName);
        if (CodegenConfig.getInstance().hasHsmFunctionUserDefinedParameter()) {
            params += ", " + CodegenConfig.getInstance().getHsmFunctionUserDefinedParameter().trim();
        }
        return params + ")";
    }

    /** The arguments of a region function call, matching {@link #eventParamDecl(String, Region)}. */
    @Override
    public String eventArg(String machineName, Region region, boolean eventConsumedEmpty) {
        String args = "";
        if (CodegenConfig.getInstance().isHsmFunctionWithInstanceParameters()) {
            args += instanceVarName() + ", ";
        }
        args += msgName(machineName);
        // The regex removes everything up to the last whitespace, '*' or '&'. For example, "
        // const void *ctx " is trimmed and gives "ctx".
        if (CodegenConfig.getInstance().hasHsmFunctionUserDefinedParameter()) {
            // the name of the parameter is the last word of its declaration
            args += ", " + CodegenConfig.getInstance().getHsmFunctionUserDefinedParameter().trim().replaceAll(".*[\\s*&]", "");
        }
        return args;
    }

    @Override
    public String returnTypePrefix(String machineName) {
        // The configured uint8 type, whatever the machine.
        return CodegenConfig.getInstance().getUint8Type() + " ";
    }

    @Override
    public String scopeQualifier(String machineName) {
        return "";
    }

    @Override
    public String traceEventInt(int eventCode) {
        if (CodegenConfig.getInstance().isTraceEnabled()) {
            return "TraceEvent(" + instanceAccess() + "inst_id, " + eventCode + "U);";
        }
        // Returns null, not an empty string, when tracing is off, and traceEventCall passes that
        // null on. The 'U' suffix makes the event code an unsigned C literal.
        return null;
    }

    @Override
    public String evConsumedOrTransitionCall(StateChart chartMakingCall, Region region, String machineName) {
        // The region results are OR-ed, so evConsumed stays set once any region consumed the
        // event. The call is closed here because eventArg adds no ')'.
        return "evConsumed |= " + machineName + region.getName() + "(" + eventArg(machineName, region, false) + ");";
    }

    /** Region functions are local to the C file. */
    @Override
    public String templatePrefix() {
        return "static ";
    }
}
