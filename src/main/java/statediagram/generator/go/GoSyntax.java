package statediagram.generator.go;

import codegen.CodegenConfig;
import statediagram.csharp.CSharpSyntax;
import statediagram.generator.ActionCode;
import statediagram.generator.StateMachineCodeGenerator.CopyMode;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import statediagram.simulator.EventMap;

/**
 * The Go texts of the state machine: the C# switch and comment texts, with the state constants
 * unqualified, the machine reached through the receiver "sm" and the region functions written
 * as methods.
 */
public class GoSyntax extends CSharpSyntax {

    @Override
    public String getReceiverPrefix() {
        return "sm.";
    }

    @Override
    public String stateVarReference(CopyMode copyMode) {
        // The copy mode is ignored, so reads and writes both use the field on sm.
        return "sm." + getStateVarName();
    }

    @Override
    public String caseLabel(State s, StateChart sc) {
        return "case " + s.getName() + ":";
    }

    @Override
    public String statesPrefix() {
        return "";
    }

    /** The change-to-state functions take the machine as first argument. */
    @Override
    public String instanceArgument(boolean arm) {
        // Matches the change functions, which take the machine pointer as their first parameter.
        return "sm, ";
    }

    @Override
    public String validationHandlerCall(String from, String to, String machineName) {
        // Go needs no trailing ';', unlike the C call.
        return "sm.validationHandler(" + from + ", " + to + ")";
    }

    @Override
    public String msgName(String machineName) {
        return "msg";
    }

    /** The whole trace call: the generator writes it without a prefix for Go. */
    @Override
    public String traceEventCall(Transition t, String guard, EventMap eventMap) {
        if (CodegenConfig.getInstance().isTraceEnabled()) {
            return "sm.traceEvent(" + eventMap.indexOfGuardedEvent(t, guard) + ")";
        }
        return null;
    }

    @Override
    public String exitActionCall(State s) {
        // Unlike the C style there is no null check, so s must not be null.
        return s.hasExitAction() ? s.getExitAction() + "\n" : "";
    }

    @Override
    public String entryActionCall(State s) {
        return s.hasEntryAction() ? s.getEntryAction() + "\n" : "";
    }

    @Override
    public String doActionCall(State s) {
        return s.hasDoAction() ? s.getDoAction() + "\n" : "";
    }

    @Override
    public String eventParamDecl(String machineName, Region region) {
        // The closing ')' and the return type go here, because returnTypePrefix holds the
        // receiver.
        return "msg Events) int ";
    }

    /** The receiver of a region method, written between "func " and its name. */
    @Override
    public String returnTypePrefix(String machineName) {
        return "(sm *" + machineName + ") ";
    }

    @Override
    public String evConsumedAssign(String machineName, ActionCode actionCode) {
        // ':=' declares the counter, so each method writes it once before any use.
        return "evConsumed := 0";
    }

    @Override
    public String templatePrefix() {
        return "func ";
    }
}
