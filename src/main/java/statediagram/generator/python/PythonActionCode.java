package statediagram.generator.python;

import statediagram.generator.ActionCode;
import statediagram.model.Transition;

/**
 * The consumed-flag texts of the Python event handler, whose flag is the int evConsumed.
 */
public class PythonActionCode implements ActionCode {

    @Override
    public String openProcessedCheck() {
        return "if evConsumed == 0:";
    }

    @Override
    public String closeBlock() {
        return "";
    }

    /**
     * The transition is never used: every consumed transition sets the int flag to 1, against
     * consumedFalse's 0.
     */
    @Override
    public String markConsumed(Transition transition) {
        return "evConsumed = 1";
    }

    @Override
    public String consumedFalse() {
        return "0";
    }
}
