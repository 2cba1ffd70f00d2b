package statediagram.model;

import java.util.LinkedHashMap;

/**
 * The history pseudostates of a model, keyed by the id of the history pseudostate, in the order
 * they were read.
 */
public class HistoryStates extends LinkedHashMap<String, HistoryState> {
}
