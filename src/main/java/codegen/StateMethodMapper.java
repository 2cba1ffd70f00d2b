/*
 * Rewrites state actions whose text starts with one of three configured prefixes, marking them as
 * method types A, B or C. For each state returned by getStates(true), the do, exit and entry
 * actions are checked in that order. On a match, the prefix is stripped from the action stored in
 * the state, and the stripped name, minus its last character, is recorded in the diagram's label
 * map with the type letter.
 */
package codegen;

import java.util.List;
import java.util.Map;

import statediagram.model.State;
import statediagram.model.StateChart;

public class StateMethodMapper {
	/**
	 * Map state labels according indications of prefix for methods A, B and C
	 *
	 * @param diagram StateChart
	 */
	public void mapStateMethods(StateChart diagram) {
		List<State> states = diagram.getStates(true);
		String prefixTypeA = CodegenConfig.getInstance().getIndicationActivitiesAreMethodsTypeA();
		String prefixTypeB = CodegenConfig.getInstance().getIndicationActivitiesAreMethodsTypeB();
		String prefixTypeC = CodegenConfig.getInstance().getIndicationActivitiesAreMethodsTypeC();

		Map<String, String> labels = diagram.getLabelMap();
		for (State s : states) {
			mapDoLabels(prefixTypeA, prefixTypeB, prefixTypeC, labels, s);

			mapExitLabels(prefixTypeA, prefixTypeB, prefixTypeC, labels, s);

			mapEntryLabels(prefixTypeA, prefixTypeB, prefixTypeC, labels, s);
		}
	}

	private void mapEntryLabels(String prefixTypeA, String prefixTypeB, String prefixTypeC, Map<String, String> labels, State s) {
		// Prefixes are tested in the order A, B, C, and the first match wins. So if A is "m" and B
		// is "mb", the action "mbfoo)" is classed as A.
		if (s.hasEntryAction() && s.getEntryAction().startsWith(prefixTypeA)) {
			putEntryKey(labels, prefixTypeA, s, s.getEntryAction(), "A");
		} else if (s.hasEntryAction() && s.getEntryAction().startsWith(prefixTypeB)) {
			putEntryKey(labels, prefixTypeB, s, s.getEntryAction(), "B");
		} else if (s.hasEntryAction() && s.getEntryAction().startsWith(prefixTypeC)) {
			putEntryKey(labels, prefixTypeC, s, s.getEntryAction(), "C");
		}
	}

	private void mapExitLabels(String prefixTypeA, String prefixTypeB, String prefixTypeC, Map<String, String> labels, State s) {
		if (s.hasExitAction() && s.getExitAction().startsWith(prefixTypeA)) {
			putExitKey(labels, prefixTypeA, s, s.getExitAction(), "A");
		} else if (s.hasExitAction() && s.getExitAction().startsWith(prefixTypeB)) {
			putExitKey(labels, prefixTypeB, s, s.getExitAction(), "B");
		} else if (s.hasExitAction() && s.getExitAction().startsWith(prefixTypeC)) {
			putExitKey(labels, prefixTypeC, s, s.getExitAction(), "C");
		}
	}

	private void mapDoLabels(String prefixTypeA, String prefixTypeB, String prefixTypeC, Map<String, String> labels, State s) {
		if (s.hasDoAction() && s.getDoAction().startsWith(prefixTypeA)) {
			putDoKey(labels, prefixTypeA, s, s.getDoAction(), "A");
		} else if (s.hasDoAction() && s.getDoAction().startsWith(prefixTypeB)) {
			putDoKey(labels, prefixTypeB, s, s.getDoAction(), "B");
		} else if (s.hasDoAction() && s.getDoAction().startsWith(prefixTypeC)) {
			putDoKey(labels, prefixTypeC, s, s.getDoAction(), "C");
		}
	}

	private void putEntryKey(Map<String, String> labels, String prefix, State s, String label, String type) {
		// For example, prefix "A(" and label "A(init)" give the entry action "init)" and the map
		// entry "init" mapped to "A".
		String cs = label.substring(prefix.length());
		s.setEntryAction(cs);
		// strip the trailing closing character
		cs = cs.substring(0, cs.length() - 1);
		try {
			// Map.put replaces any earlier type recorded for the same name.
			labels.put(cs, type);
		} catch (Exception e) {
			System.out.println("key availabel"); //NON-NLS
		}
	}

	private void putExitKey(Map<String, String> labels, String prefix, State s, String label, String type) {
		String cs = label.substring(prefix.length());
		s.setExitAction(cs);
		// Same stripping as for entry actions: the state keeps the closing character, while the
		// map key drops it. A label equal to the prefix leaves an empty string, and this substring
		// then throws.
		cs = cs.substring(0, cs.length() - 1);
		try {
			labels.put(cs, type);
		} catch (Exception e) {
			System.out.println("key availabel"); //NON-NLS
		}
	}

	private void putDoKey(Map<String, String> labels, String prefix, State s, String label, String type) {
		String cs = label.substring(prefix.length());
		s.setDoAction(cs);
		cs = cs.substring(0, cs.length() - 1);
		try {
			labels.put(cs, type);
		} catch (Exception e) {
			System.out.println("key availabel"); //NON-NLS
		}
	}
}
