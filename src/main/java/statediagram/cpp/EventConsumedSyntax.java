/*
 * Emits the C++ fragments that track whether the current event was handled through a variable
 * named evConsumed. The variable is either bool or a configured numeric type, and each method
 * reads that choice from CodegenConfig at call time. A typical sequence is an openProcessedCheck
 * block, markConsumed inside it, and closeBlock to end it.
 */
package statediagram.cpp;

import codegen.CodegenConfig;
import statediagram.generator.ActionCode;
import statediagram.model.Transition;

public class EventConsumedSyntax implements ActionCode {
    /**
     * Must match the variable declared by CppSyntax.evConsumedAssign, which spells the same name
     * literally.
     */
    public static final String consumedVarName = "evConsumed";

    @Override
    public String openProcessedCheck() {
        if (CodegenConfig.getInstance().isReturnAndProcessEventTypeOfStateMachineIsBool()) {
            return ("if(" + consumedVarName + "==" + "false" + "){");
        } else {
            if (CodegenConfig.getInstance().isUseStdLibrary()) {
                return ("if(" + consumedVarName + "==" + "static_cast<" + CodegenConfig.getInstance().getReturnAndProcessEventTypeOfStateMachine() + ">" + "(0)" + "){");
            } else {
                return ("if(" + consumedVarName + "==" + "0" + "){");
            }
        }
    }

    @Override
    public String markConsumed(Transition transition) {
        if (CodegenConfig.getInstance().isUseStdLibrary()) {
            if (CodegenConfig.getInstance().isReturnAndProcessEventTypeOfStateMachineIsBool()) {
                return (consumedVarName + "=" + "static_cast<" + CodegenConfig.getInstance().getReturnAndProcessEventTypeOfStateMachine() + ">" + "(true)" + ";");
            } else {
                if (transition.isInternal() == false) {
                    return (consumedVarName + " = " + "static_cast<" + CodegenConfig.getInstance().getReturnAndProcessEventTypeOfStateMachine() + ">" + "(1U)" + ";");
                } else {
                    return (consumedVarName + " = " + "static_cast<" + CodegenConfig.getInstance().getReturnAndProcessEventTypeOfStateMachine() + ">" + "(16U)" + ";");
                }
            }
        } else {
            if (CodegenConfig.getInstance().isReturnAndProcessEventTypeOfStateMachineIsBool()) {
                return (consumedVarName + " = " + "true" + ";");
            } else {
                if (transition.isInternal() == false) {
                    return (consumedVarName + " = " + "1U" + ";");
                } else {
                    return (consumedVarName + " = " +  "16U" + ";");
                }
            }
        }
    }

    @Override
    public String closeBlock() {
        return "}";
    }

    @Override
    public String consumedFalse() {
        if(CodegenConfig.getInstance().isReturnAndProcessEventTypeOfStateMachineIsBool()){
            return "false";
        }
        else{
            return "0U";
        }
    }
}
