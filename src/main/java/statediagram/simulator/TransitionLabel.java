/*
 * Formats a transition as text for display. The event part has the same key form as EventMap. An
 * action is added as "/ action", and toString adds source and target names.
 */
package statediagram.simulator;

import statediagram.model.StateChart;
import statediagram.model.Transition;

public class TransitionLabel {
  public Transition transition;
  private StateChart model;

  public TransitionLabel(Transition t, StateChart model) {
    this.transition = t;
    this.model = model;
  }

  /**
   * True for a self transition.
   */
  public boolean isSelfTransition() {
    return transition.isSelfTransition();
  }

  /**
   * For event "go", no guard and action "x=1" this gives "go / x=1"; a null or empty action adds
   * nothing.
   */
  public String getLabel() {
    String result = getEventLabel();
    String action = transition.getAction();
    if (action != null && action.length() > 0) {
      result += " / " + action;
    }
    return result;
  }

  /**
   * A null or empty guard gives the bare event, such as "go". Guard "x>0" gives "go[x>0]:\n", the
   * key that findTransition accepts.
   */
  private String getEventLabel() {
    String g = transition.getGuard(), result = "";

    if (g == null) {
      result = transition.getEvent();
    } else {
      if (g.length() == 0) {
        result = transition.getEvent();
      } else {
        result = transition.getEvent() + "[" + g + "]:\n";
      }
    }
    return result;
  }

  @Override
  public String toString() {
    String result = getEventLabel(),
        src = "",
        trg = "";
    // If either state lookup throws, only the event label is returned, with no "(src->trg)".
    try {
      src = model.getState(transition.getSource()).getName();
      trg = model.getState(transition.getTarget()).getName();
    } catch (Exception e) {
      return result;
    }
    return result + "(" + src + "->" + trg + ")";
  }

}
