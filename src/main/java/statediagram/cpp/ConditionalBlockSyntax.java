/*
 * Builds the C++ if / else-if text that tests a state variable against enumerator names, for use
 * where a switch is not generated. The CodeStyle passed in supplies the enumerator prefix and the
 * state variable reference. A chain is opened by index 0 or ifBranch, continued by middle indices
 * or elseIfBranch, and closed by the last index or closeBranch.
 */
package statediagram.cpp;

import statediagram.generator.CodeStyle;
import statediagram.generator.ConditionalSpec;
import statediagram.generator.StateMachineCodeGenerator.CopyMode;
import text.CodeWriter;

public class ConditionalBlockSyntax implements ConditionalSpec {
    CodeStyle syntax;

    public ConditionalBlockSyntax(CodeWriter writer, CodeStyle syntax) {
        this.syntax = syntax;
    }

    @Override
    public String caseHeader(String stateVarName, String stateName, int index,
                       int lastElementIndex) {
        // This local writer is used only for the one-level indent inside the closing else.
        CodeWriter writer = new CodeWriter();
        // Index 0 opens the chain; with CppSyntax and enum base types on, stateVarName "Main" and
        // stateName "Idle" give "if(stateVars.stateVarMain == States::Idle){".
        if (index == 0) {
            return ("if(" + syntax.stateVarReference(CopyMode.NONE) + stateVarName + " == "
                    + syntax.statesPrefix() + stateName + "){");
        } else if (index == lastElementIndex) {
            return ("}else {\n" + writer.indentString(1)
                    + "/* Intentionally left blank */\n};\n");
        } else {
            return ("}else if(" + syntax.stateVarReference(CopyMode.NONE) + stateVarName + " == "
                    + syntax.statesPrefix() + stateName + "){");
        }
    }

    @Override
    public String ifBranch(String source, String first) {
        return ("if(" + source + " == "
                + syntax.statesPrefix() + first + "){");
    }

    @Override
    public String elseIfBranch(String source, String second) {
        return ("}else if(" +source + " == "
                + syntax.statesPrefix() + second + "){");
    }

    @Override
    public String closeBranch() {
        return ("}");
    }

}
