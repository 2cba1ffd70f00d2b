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
	 * @return 1 if outer contains inner, 0 if outer has the same geometry as inner, -1 otherwise
	 */

	private int compareContainment(State outer, State inner) {
		if (outer.left==inner.left && outer.top==inner.top && outer.width==inner.width && outer.height==inner.height) {
			return 0;
		}
		// Containment is strict on all four edges, so a state touching its container's border gets
		// no parent.
		if (outer.left < inner.left && outer.top < inner.top && outer.left + outer.width > inner.left + inner.width && outer.top + outer.height > inner.top + inner.height) {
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
	public State findStateById(String id) {
		if (id==null || id.isBlank()) {
			return null;
		}
		for (State state : states) {
			if (state.id.equals(id)) {
				return state;
			}
		}
		return null;
	}

}
