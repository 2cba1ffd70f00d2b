package statediagram.generator.python;

import statediagram.generator.ConditionalSpec;

/**
 * The if/elif chains on a state variable in the exit and entry chains of the Python code.
 */
public class PythonConditional implements ConditionalSpec {

    @Override
    public String caseHeader(String stateVarName, String stateName, int index, int lastElementIndex) {
        // The last element gets no header, so it runs as the unconditioned tail of the chain;
        // index 0 opens with if, later ones with elif.
        if (index == lastElementIndex) {
            return "";
        }
        return (index == 0 ? "if " : "elif ") + "self.stateVar" + stateVarName + " == States." + stateName + ":";
    }

    @Override
    public String ifBranch(String source, String first) {
        return "if " + source + " == States." + first + ":";
    }

    @Override
    public String elseIfBranch(String source, String second) {
        return "elif " + source + " == States." + second + ":";
    }

    @Override
    public String closeBranch() {
        return "";
    }
}
