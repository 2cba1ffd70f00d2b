/*
 * Builds the C++ text for event selection in generated state-machine code. caseLine turns a branch
 * index into the opening if, a middle else-if or else, or the chain's closing brace; eventName
 * compares the machine's message with an event; guards and actions pass through unchanged.
 */
package statediagram.cppgen;

import codegen.CodegenConfig;
import statediagram.generator.CodeStyle;
import statediagram.generator.EventSelectionSpec;
import statediagram.model.Transition;
import text.CodeWriter;

public class EventBranchFormatter implements EventSelectionSpec {
	CodeWriter indenter = new CodeWriter();
	CodeStyle syntax;

	public EventBranchFormatter(final CodeStyle syntax) {
		this.syntax = syntax;
	}

	@Override
	public String caseLine(final String eventCondition, final int branchNumber, final int branchCount,
									  final boolean hasDefaultBranch, final boolean useElseIfSyntax) {
		// With no branches nothing is emitted, so no chain is opened or closed.
		if (branchCount == 0) {
			return "";
		}
		if (branchNumber == 0) {
			return "if(" + eventCondition + "){";
		}
		else if ((branchNumber == branchCount) && hasDefaultBranch) {
			return "}else{\n" + indenter.indentString(1) +
					this.syntax.commentOpen() +
					" Intentionally left blank" +
					this.syntax.commentClose() + "\n} " +
					this.syntax.commentOpen() + "end of event selection" + this.syntax.commentClose();
		}
		else if ((branchNumber == branchCount) && !hasDefaultBranch) {
			return "} " + this.syntax.commentOpen() + "end of event selection" + this.syntax.commentClose();
		}
		else {
			// An empty condition turns a middle branch into a plain else.
			if (eventCondition.length() == 0) {
				return "}else{";
			}
			else {
				return "}else if(" + eventCondition + "){";
			}
		}
	}

	@Override
	public String eventName(final String event, final boolean verbatim, final String machineName, final Transition t) {
		String ret = null;
		// The default branch returns event as is and never reads t, so t may be null there.
		if (verbatim) {
			ret = event;
		}
		else {
			String eventEnum = "";
			if (null != t.getEventEnum()) {
				eventEnum = t.getEventEnum();
			}
			// With enum base types, the event is qualified by the transition's enum name.
			if (CodegenConfig.getInstance().isUseEnumBaseTypes()) {
				ret = this.syntax.msgName(machineName) + "==" + eventEnum + "::" +
					event;
			}
			else {
				ret = this.syntax.msgName(machineName) + "==" + event;
			}
		}
		return ret;
	}

	@Override
	public String guardExpression(final String guard) {
		return guard;
	}

	@Override
	public String actionCode(final String action) {
		return action;
	}
}
