package statediagram.generator.lua;

import statediagram.generator.ActionCode;
import statediagram.model.Transition;

/**
 * The consumed-flag texts of the Lua event handler, whose flag is the boolean evConsumed.
 */
public class LuaActionCode implements ActionCode {

    @Override
    public String openProcessedCheck() {
        // The flag is a boolean, so this test holds until a transition marks the event consumed.
        return "if not evConsumed then";
    }

    @Override
    public String closeBlock() {
        return "end";
    }

    @Override
    public String markConsumed(Transition transition) {
        return "evConsumed = true";
    }

    @Override
    public String consumedFalse() {
        // This is the start value that LuaSyntax.evConsumedAssign writes.
        return "false";
    }
}
