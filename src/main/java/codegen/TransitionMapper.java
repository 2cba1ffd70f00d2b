package codegen;

import java.util.List;
import java.util.Map;

import statediagram.model.State;
import statediagram.model.StateChart;

public class TransitionMapper {
	/**
	 * Map state labels according indications of prefix for methods A, B and C
	 *
	 * @param diagram StateChart
	 */
	public void mapTransitions(StateChart diagram) {
		// The labels of each state are mapped in this order: do, exit, entry. A name that occurs
		// in several of them keeps the type of the last one mapped.
		List states = diagram.getStates(true);
		String prefixTypeA = CodegenConfig.getInstance().getIndicationActivitiesAreMethodsTypeA();
		String prefixTypeB = CodegenConfig.getInstance().getIndicationActivitiesAreMethodsTypeB();
		String prefixTypeC = CodegenConfig.getInstance().getIndicationActivitiesAreMethodsTypeC();

		Map<String, String> labels = diagram.getLabelMap();
		for (Object stat : states) {
			State s = (State) stat;
			mapDoLabels(prefixTypeA, prefixTypeB, prefixTypeC, labels, s);

			mapExitLabels(prefixTypeA, prefixTypeB, prefixTypeC, labels, s);

			mapEntryLabels(prefixTypeA, prefixTypeB, prefixTypeC, labels, s);
		}
	}

	private void mapEntryLabels(String prefixTypeA, String prefixTypeB, String prefixTypeC, Map<String, String> labels, State s) {
		// Prefixes are tested A, then B, then C, and the first match wins. If one prefix starts
		// another, the earlier type takes every label both match.
		if (s.hasEntryAction() && s.getEntryAction().startsWith(prefixTypeA)) {
			String key = s.getEntryAction();
			putEntryKey(labels, prefixTypeA, s, key, "A");
		} else if (s.hasEntryAction() && s.getEntryAction().startsWith(prefixTypeB)) {
			String key = s.getEntryAction();
			putEntryKey(labels, prefixTypeB, s, key, "B");
		} else if (s.hasEntryAction() && s.getEntryAction().startsWith(prefixTypeC)) {
			String key = s.getEntryAction();
			putEntryKey(labels, prefixTypeC, s, key, "C");
		}
	}

	private void mapExitLabels(String prefixTypeA, String prefixTypeB, String prefixTypeC, Map<String, String> labels, State s) {
		if (s.hasExitAction() && s.getExitAction().startsWith(prefixTypeA)) {
			String key = s.getExitAction();
			putExitKey(labels, prefixTypeA, s, key, "A");
		} else if (s.hasExitAction() && s.getExitAction().startsWith(prefixTypeB)) {
			String key = s.getExitAction();
			putExitKey(labels, prefixTypeB, s, key, "B");
		} else if (s.hasExitAction() && s.getExitAction().startsWith(prefixTypeC)) {
			String key = s.getExitAction();
			putExitKey(labels, prefixTypeC, s, key, "C");
		}
	}

	private void mapDoLabels(String prefixTypeA, String prefixTypeB, String prefixTypeC, Map<String, String> labels, State s) {
		if (s.hasDoAction() && s.getDoAction().startsWith(prefixTypeA)) {
			String key = s.getDoAction();
			putDoKey(labels, prefixTypeA, s, key, "A");
		} else if (s.hasDoAction() && s.getDoAction().startsWith(prefixTypeB)) {
			String key = s.getDoAction();
			putDoKey(labels, prefixTypeB, s, key, "B");
		} else if (s.hasDoAction() && s.getDoAction().startsWith(prefixTypeC)) {
			String key = s.getDoAction();
			putDoKey(labels, prefixTypeC, s, key, "C");
		}
	}

	/**
	 * Example: with prefix "m(" and label "m(foo)", the state text becomes "foo)" and the map key
	 * becomes "foo". A label equal to the prefix has no closing character left and throws.
	 */
	private void putEntryKey(Map<String, String> labels, String prefixTypeA, State s, String key, String type) {
		String cs = key.substring(prefixTypeA.length());
		s.setEntryAction(cs);
		// strip the trailing closing character
		cs = cs.substring(0, cs.length() - 1);
		try {
			// Map.put overwrites an existing key, so a repeated name takes the latest type.
			labels.put(cs, type);
		} catch (Exception e) {
			System.out.println("key availabel"); //NON-NLS
		}
	}

	private void putExitKey(Map<String, String> labels, String prefixTypeA, State s, String key, String type) {
		String cs = key.substring(prefixTypeA.length());
		s.setExitAction(cs);
		cs = cs.substring(0, cs.length() - 1);
		try {
			labels.put(cs, type);
		} catch (Exception e) {
			System.out.println("key availabel"); //NON-NLS
		}
	}

	private void putDoKey(Map<String, String> labels, String prefixTypeA, State s, String key, String type) {
		String cs = key.substring(prefixTypeA.length());
		s.setDoAction(cs);
		cs = cs.substring(0, cs.length() - 1);
		try {
			labels.put(cs, type);
		} catch (Exception e) {
			System.out.println("key availabel"); //NON-NLS
		}
	}
}
