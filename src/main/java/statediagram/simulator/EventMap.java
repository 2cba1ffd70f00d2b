package statediagram.simulator;

import java.util.ArrayList;
import java.util.List;

import statediagram.model.Transition;

/**
 * Gives each distinct event-plus-guard key an index. representatives holds, at the same index, the
 * first transition found for that key.
 */
public class EventMap {

  private List<Transition> transitions;

  private List<String> eventKeys = new ArrayList<>();

  private List<Transition> representatives = new ArrayList<>();

  public EventMap() {
  }

  /**
   * Builds the event-to-integer representation. Use this to create event-columns.
   *
   * @param transitions - all the transitions of the state-charts.
   */
  public void buildEventMap(List<Transition> transitions) {
    // A second call replaces transitions but appends to the existing keys and representatives.
    this.transitions = transitions;
    for (Transition currentTransition : transitions) {
      String currentGuard = currentTransition.getGuard();
      String currentEvent = currentTransition.getEvent();

      // Transitions without an event get no index.
      if (currentEvent != null) {
        String currentKey = currentEvent;
        if (currentGuard != null && currentGuard.length() != 0) {
          // Guarded keys end in ":\n". For event "go" with guard "x>0" the key is "go[x>0]:\n",
          // the same text TransitionLabel builds.
          currentKey += "[" + currentGuard + "]:\n";
        }
        // Only the first transition with a given key becomes its representative.
        if (!eventKeys.contains(currentKey)) {
          eventKeys.add(currentKey);
          representatives.add(currentTransition);
        }
      }
    }
  }

  /**
   * Adds the given event keys (event, or event + "[guard]:\n", as built by buildEventMap), each
   * key once, in the given order. No representatives are recorded.
   *
   * @param keys - the event keys of the transitions of a state chart
   */
  public void load(List<String> keys) {
    for (String key : keys) {
      if (!eventKeys.contains(key)) {
        eventKeys.add(key);
      }
    }
  }

  /**
   * Get the index of an element in the event map list.
   *
   * @param event
   * @return the index, or -1 if not found
   */
  public int indexOfEvent(String event) {
    // Lookup is by exact string, so the caller must pass the full key, including any ":\n".
    int retval = eventKeys.indexOf(event);
    if (retval == -1) {
      System.out.println("Internal error: retVal in getRefFromTransition = -1 \n");
      System.out.println("Event map is:" + eventKeys + "\n\n\n\n");
      System.out.println("Req. transition was " + event);
    }
    return retval;
  }

  /**
   * Get the index of an element in the event map list. Use this for exit_/enter_ Actions.
   *
   * @param t
   * @param guard
   * @return the index, or -1 if not found
   */
  public int indexOfGuardedEvent(Transition t, String guard) {
    int retval;
    if (guard == null || guard.length() == 0) {
      retval = eventKeys.indexOf(t.getEvent());
    } else {
      retval = eventKeys.indexOf(t.getEvent() + "[" + guard + "]:\n");
    }
    if (retval == -1) {
      System.out.println("Internal error: retVal in getRefFromTransition = -1 \n");
      System.out.println("Event map is:" + eventKeys + "\n\n\n\n");
      System.out.println("Req. transition was " + t + " Guard was " + guard);
    }
    return retval;
  }

  /**
   * Use this for joinTransitions/initialTransitions.
   *
   * @param t
   * @param guardTransition
   * @return the index, or -1 if not found
   */
  public int indexOfTransitionPair(Transition t, Transition guardTransition) {
    int retval;
    // A null guardTransition means the unguarded key, the bare event name.
    if (guardTransition == null) {
      retval = eventKeys.indexOf(t.getEvent());
    } else {
      retval = eventKeys.indexOf(t.getEvent() + "[" + guardTransition.getGuard() + "]:\n");
    }
    if (retval == -1) {
      System.out.println("Internal error: retVal in getRefFromTransition = -1 \n");
      System.out.println("First transition was " + t + " Second transition was " + guardTransition);
    }
    return retval;
  }

  /**
   * Get a list of all events in the model.
   *
   * @return The list of events.
   */
  public List<String> getEvents() {
    // Returns the internal list, not a copy.
    return eventKeys;
  }

  /**
   * Get a list of all representing Transitions.
   *
   * @return The list of Transitions.
   */
  public List<Transition> getTransitions() {
    return representatives;
  }

  /**
   * Get the number of elements in the eventMap.
   *
   * @return the number of events
   */
  public int getEventCount() {
    return eventKeys.size();
  }

  /**
   * Get an Event, identified by its index.
   *
   * @param i
   * @return the event
   */
  public String getEvent(int i) {
    // Throws for i outside 0..getEventCount()-1.
    return eventKeys.get(i);
  }

  public Transition getRepresentative(int i) {
    return representatives.get(i);
  }

  @Override
  public String toString() {
    String result = "";
    for (String key : eventKeys) {
      // The result keeps a trailing comma, for example "a,b[x]:\n,".
      result += key + ",";
    }
    return result;
  }

}
