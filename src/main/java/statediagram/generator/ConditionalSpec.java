package statediagram.generator;

/**
 * Chains of tests on a state variable, used where the exit and entry chains branch on the
 * substate a composite state is in.
 */
public interface ConditionalSpec {

    /**
     * One branch of the chain on the state variable of the parent: index 0 opens the chain,
     * lastElementIndex closes it.
     */
    String caseHeader(String stateVarName, String stateName, int index, int lastElementIndex);

    /**
     * Opens a test of source; elseIfBranch adds further tests and closeBranch ends the chain.
     */
    String ifBranch(String source, String first);

    String elseIfBranch(String source, String second);

    String closeBranch();
}
