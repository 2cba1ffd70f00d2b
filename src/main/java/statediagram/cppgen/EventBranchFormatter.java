package statediagram.cppgen;

import codegen.CodegenConfig;
import statediagram.generator.CodeStyle;
import statediagram.generator.EventSelectionSpec;
import statediagram.model.Transition;
import text.CodeWriter;

public class EventBranchFormatter implements EventSelectionSpec {
	CodeWriter indenter = new CodeWriter();
	CodeStyle machine;

	public EventBranchFormatter(final CodeStyle m) {
		this.machine = m;
	}

	@Override
	public String caseLine(final String eventCondition, final int branchNumber, final int branchCount,
									  final boolean hasDefaultBranch, final boolean closeBrace) {
		// No branches gives no text at all, not even an if.
		if (branchCount == 0) {
			return "";
		}
		// Branch 0 opens the if and branchNumber equal to branchCount closes the chain, so a
		// caller makes branchCount + 1 calls. The default else is added only at that closing call.
		if (branchNumber == 0) {
			return "if(" + eventCondition + "){";
		}
		else if ((branchNumber == branchCount) && hasDefaultBranch) {
			return "}else{\n" + indenter.indentString(1) +
					this.machine.commentOpen() +
					" Intentionally left blank" +
					this.machine.commentClose() + "\n} " +
					this.machine.commentOpen() + "end of event selection" + this.machine.commentClose();
		}
		else if ((branchNumber == branchCount) && !hasDefaultBranch) {
			return "} " + this.machine.commentOpen() + "end of event selection" + this.machine.commentClose();
		}
		else {
			// An empty condition between the first and the last branch gives a plain else.
			if (eventCondition.length() == 0) {
				return "}else{";
			}
			else {
				return "}else if(" + eventCondition + "){";
			}
		}
	}

	@Override
	public String eventName(final String msg, final boolean getDefaultBranch, final String msgName, final Transition t) {
		String ret = null;
		// The default branch returns msg as is and never reads t, so t may be null there.
		if (getDefaultBranch) {
			ret = msg;
		}
		else {
			String evName = "";
			if (null != t.getEventEnum()) {
				evName = t.getEventEnum();
			}
			if (CodegenConfig.getInstance().isUseEnumBaseTypes()) {
				ret = this.machine.msgName(msgName) + "==" + evName + "::" +
					msg;
			}
			else {
				ret = this.machine.msgName(msgName) + "==" + msg;
			}
		}
		return ret;
	}

	@Override
	public String guardExpression(final String tSymbol) {
		return tSymbol;
	}

	@Override
	public String actionCode(final String s) {
		return s;
	}
}
