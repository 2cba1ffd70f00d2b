/*
 * Builds single Lua lines that test a state variable against States constants, forming an
 * if/elseif/end chain.
 */
package statediagram.generator.lua;

import statediagram.generator.ConditionalSpec;

/**
 * The if/elseif chains on a state variable in the exit and entry chains of the Lua code.
 */
public class LuaConditional implements ConditionalSpec {

    @Override
    public String caseHeader(String stateVarName, String stateName, int index, int lastElementIndex) {
        // The last index closes the chain instead of testing a state: for states A, B with
        // lastElementIndex 2, index 0 gives "if ... A then", 1 gives "elseif ... B then", 2 gives
        // "end".
        if (index == lastElementIndex) {
            return closeBranch();
        }
        // stateVarName is a suffix appended to "self.stateVar", not the full variable name.
        return (index == 0 ? "if " : "elseif ") + "self.stateVar" + stateVarName + " == States." + stateName + " then";
    }

    @Override
    public String ifBranch(String source, String first) {
        return "if " + source + " == States." + first + " then";
    }

    @Override
    public String elseIfBranch(String source, String second) {
        return "elseif " + source + " == States." + second + " then";
    }

    @Override
    public String closeBranch() {
        return "end";
    }
}
