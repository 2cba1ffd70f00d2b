package statediagram.model;

/**
 * A shallow or deep history pseudostate. It belongs to the composite state it remembers the
 * last active substate of; transitions may end in it by its id.
 */
public class HistoryState {

    /** Shallow history remembers the direct substate, deep history the whole nesting. */
    public enum HistoryKind {
        Shallow, Deep
    }

    private final HistoryKind kind;
    private final String id;
    /**
     * StateChart.getState answers this owner for the history id, so a transition into the history
     * ends in the owner.
     */
    private final State owner;
    private String name;

    public HistoryState(HistoryKind kind, String id, State owner) {
        this.kind = kind;
        this.id = id;
        this.owner = owner;
    }

    public HistoryKind getKind() {
        return kind;
    }

    /** The id of the history pseudostate. */
    public String getId() {
        return id;
    }

    /** The composite state whose history this is. */
    public State getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    /**
     * The name is optional and null until set.
     */
    public void setName(String name) {
        this.name = name;
    }
}
