package statediagram.generator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;

/**
 * The states a transition passes: from the source state up through its ancestors to the
 * common ancestor of source and target (the lowest state containing both, never one of them),
 * then down through the target's ancestors to the target. Iterating the path moves a cursor
 * whose flags tell the loop what to do with the current state: leave it, run the transition
 * action at the top, or enter it.
 */
public class TransitionPath implements Iterable<State> {

    /**
     * Source first, then the states left on the way up, the common ancestor once, then the states
     * entered down to the target.
     */
    private final List<State> states = new ArrayList<>();
    private final State source;
    private final State target;
    private State commonAncestor;
    /** Index of the common ancestor, -1 when there is none. */
    private int top = -1;
    /** Index of the first state of the way down (the common ancestor when there is one). */
    private int enterFrom;
    private int cursor = -1;

    /**
     * A and B under P give [A, P, B] with top and enterFrom 1. A self transition on A gives [A, P,
     * A], so A is left and re-entered.
     */
    public TransitionPath(Transition transition, StateChart chart) {
        source = chart.getState(transition.getSource());
        target = chart.getState(transition.getTarget());

        List<State> up = new ArrayList<>();
        for (State s = source; s != null; s = s.getParent()) {
            up.add(s);
        }
        List<State> down = new ArrayList<>();
        for (State s = target; s != null; s = s.getParent()) {
            down.add(0, s);
        }
        // lowest proper ancestor of the source that is also a proper ancestor of the target
        for (int i = 1; i < up.size() && commonAncestor == null; i++) {
            // Starting at index 1 keeps the source from being the common ancestor, and the target
            // is excluded as well. A transition into an ancestor or a descendant therefore leaves
            // and re-enters the outer state.
            if (down.indexOf(up.get(i)) >= 0 && up.get(i) != target) {
                commonAncestor = up.get(i);
            }
        }
        if (commonAncestor == null) {
            // source and target in different trees: leave all of one, enter all of the other
            states.addAll(up);
            // Without a common ancestor top stays -1, so isAtTop is never true while iterating,
            // and entering starts right after the source's outermost state.
            enterFrom = states.size();
            states.addAll(down);
        } else {
            // The common ancestor ends the upward part and is skipped in the downward part, so it
            // appears once.
            states.addAll(up.subList(0, up.indexOf(commonAncestor) + 1));
            top = states.size() - 1;
            // isEntering is already true at the common ancestor; isAtTop tells it apart.
            enterFrom = top;
            states.addAll(down.subList(down.indexOf(commonAncestor) + 1, down.size()));
        }
    }

    /** The number of states on the path, the common ancestor included. */
    public int getLength() {
        return states.size();
    }

    /** The state at the given position; 0 is the source state. */
    public State getStateAt(int index) {
        return states.get(index);
    }

    /** The lowest state containing both source and target; null when there is none. */
    public State getCommonAncestor() {
        return commonAncestor;
    }

    public State getSourceState() {
        return source;
    }

    public State getTargetState() {
        return target;
    }

    /** True when the current state is the source state (the first one left). */
    public boolean isAtSource() {
        return cursor == 0;
    }

    /** True when the current state is the target state (the last one entered). */
    public boolean isAtTarget() {
        return cursor == states.size() - 1;
    }

    /** True at the common ancestor, where the transition action runs; it is neither left nor entered. */
    public boolean isAtTop() {
        return cursor == top;
    }

    /** True from the common ancestor on, on the way down to the target. */
    public boolean isEntering() {
        return cursor >= enterFrom;
    }

    /** Iterates the path from the source to the target, moving the cursor along. */
    @Override
    public Iterator<State> iterator() {
        // The cursor lives in the path, so every new iteration restarts it, and two iterations at
        // once would share it.
        cursor = -1;
        return new Iterator<State>() {
            @Override
            public boolean hasNext() {
                return cursor + 1 < states.size();
            }

            @Override
            public State next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Advancing before returning makes the flags describe the state just returned.
                cursor++;
                return states.get(cursor);
            }
        };
    }
}
