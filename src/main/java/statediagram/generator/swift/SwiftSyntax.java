package statediagram.generator.swift;

import codegen.CodegenConfig;
import statediagram.csharp.CSharpSyntax;
import statediagram.generator.ActionCode;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;

/**
 * The Swift texts of the state machine: the C# switch, case and comment texts, with the region
 * functions written as methods whose parameters come from the Swift region handler settings.
 */
public class SwiftSyntax extends CSharpSyntax {

    @Override
    public String msgName(String machineName) {
        // Matches the parameter name in the default "_ msg: Events" declaration.
        return "msg";
    }

    @Override
    public String exitActionCall(State s) {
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

    /** SwiftRegionEventHandlerParameters, by default the event, with the return type. */
    @Override
    public String eventParamDecl(String machineName, Region region) {
        String parameters = CodegenConfig.getInstance().getSwiftRegionEventHandlerParameters();
        // This text closes the parameter list. Swift puts the return type after the list, so
        // returnTypePrefix is empty.
        return (parameters.isBlank() ? "_ msg: Events" : parameters) + ") -> Int ";
    }

    @Override
    public String returnTypePrefix(String machineName) {
        return "";
    }

    @Override
    public String evConsumedAssign(String machineName, ActionCode actionCode) {
        return "var evConsumed = 0";
    }

    /** Calls the region function with SwiftRegionEventHandlerCallingParameters, by default msg. */
    @Override
    public String evConsumedOrTransitionCall(StateChart sc, Region region, String machineName) {
        String arguments = CodegenConfig.getInstance().getSwiftRegionEventHandlerCallingParameters();
        // The arguments must fit SwiftRegionEventHandlerParameters. |= keeps evConsumed nonzero
        // once any region has returned nonzero.
        return "evConsumed |= " + machineName + region.getName() + "(" + (arguments.isBlank() ? "msg" : arguments) + ")";
    }

    @Override
    public String templatePrefix() {
        return "func ";
    }
}
