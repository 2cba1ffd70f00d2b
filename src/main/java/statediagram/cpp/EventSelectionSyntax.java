/*
 * Builds the C++ if / else-if chain that picks the handler for the current event, and the
 * expressions tested in it. Branch closing and comments use the CodeStyle given to the
 * constructor, and event naming follows CodegenConfig. Guards and actions pass through unchanged.
 */
package statediagram.cpp;

import codegen.CodegenConfig;
import statediagram.generator.CodeStyle;
import statediagram.generator.EventSelectionSpec;
import statediagram.model.Transition;
import text.CodeWriter;

public class EventSelectionSyntax implements EventSelectionSpec {
    CodeWriter writer = new CodeWriter();
    protected CodeStyle syntax;

    public EventSelectionSyntax(CodeStyle syntax) {
        this.syntax = syntax;
    }

    @Override
    public String caseLine(String eventMatchExpr, int i, int lastIndex,
                            boolean hasDefaultCase, boolean useElseIfSyntax) {
        // With lastIndex 0 nothing is emitted, so a single case gets no if wrapper.
        if (lastIndex == 0)
            return "";
        if (i == 0)
            return ("if(" + eventMatchExpr + "){");
        else if (i == lastIndex && hasDefaultCase == true) {
            return ("}else{\n" + writer.indentString(1) + syntax.commentOpen() + " Intentionally left blank"
                    + syntax.commentClose() + "\n} " + syntax.commentOpen() + "end of event selection"
                    + syntax.commentClose());
        } else if (i == lastIndex && hasDefaultCase == false) {
            return ("} " + syntax.commentOpen() + "end of event selection" + syntax.commentClose());
        } else if (eventMatchExpr.length() == 0) {
            return ("}else{");
        } else {
            return ("}else if(" + eventMatchExpr + "){");
        }
    }

    @Override
    public String eventName(String event, boolean verbatim, String machineName, Transition transition) {
        String msg;
        if (verbatim) {
            msg = event;
        } else if (CodegenConfig.getInstance().isUseEnumBaseTypes()) {
            msg = syntax.msgName(machineName) + "==" + machineName.toUpperCase()
                    + "_EVENT_T::" + event;
        } else {

            msg = syntax.msgName(machineName) + "==" + event;
        }
        return msg;
    }

    @Override
    public String guardExpression(String guard) {
        return guard;
    }

    @Override
    public String actionCode(String action) {
        return action;
    }
}
