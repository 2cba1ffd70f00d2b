package statediagram.drawio;

import java.util.ArrayList;
import java.util.List;

public class StateList {
	public List<State> states = new ArrayList<>();

	public void linkParents() {
		// Check containment

		for (State stateB : states) {
			// Pairs every state with every other state, so the cost grows with the square of the
			// state count.
			for (State stateA : states) {
				if (compareContainment(stateA, stateB) > 0) {
					if (stateB.parent==null) {
						stateB.parent = stateA;
					} else {
						// Keeps the innermost container: a candidate that lies strictly inside the
						// current parent replaces it.
						if (compareContainment(stateB.parent, stateA) > 0) {
							// smaller parent found
							stateB.parent = stateA;
						}
					}
				}
			}
		}

	}

	/**
	 *  compare the geometry of two states whether one of them contains the other one.
	 * @return 1 if s1 contains s2, 0 if s1 has the same geometry as s2, -1 otherwise
	 */

	private int compareContainment(State s1, State s2) {
		if (s1.left==s2.left && s1.top==s2.top && s1.width==s2.width && s1.height==s2.height) {
			return 0;
		}
		// Containment is strict on all four edges, so a state touching its container's border gets
		// no parent.
		if (s1.left < s2.left && s1.top < s2.top && s1.left + s1.width > s2.left + s2.width && s1.top + s1.height > s2.top + s2.height) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Returns the first state without a parent in list order; with several top-level states the
	 * others are ignored here.
	 */
	public State findRootState() {
		for (State state : states) {
			if (state.parent==null) {
				return state;
			}
		}
		return null;
	}

	/**
	 * @return the state with this id or null
	 */
	public State findStateByName(String name) {
		if (name==null || name.isBlank()) {
			return null;
		}
		for (State state : states) {
			if (state.id.equals(name)) {
				return state;
			}
		}
		return null;
	}

}
