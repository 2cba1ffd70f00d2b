package statediagram.model;

import java.util.ArrayList;
import java.util.List;

import codegen.CodegenConfig;

/**
 * A state of the state machine model: name and id, kind flags (initial, final, history),
 * its place in the state hierarchy (parent, substates, orthogonal regions) and the
 * entry, exit and do code of its compartment.
 */
public class State {

    /** History kinds as written in PlantUML ([H] and [H*]). */
    public enum HistoryMode {
        FLAT, DEEP
    }

    private String id;
    private String name;
    private String note;
    private String rank;
    private String color;

    private boolean initial;
    private boolean fin;
    private boolean history;
    private boolean deepHistory;

    private State parent;
    private final ArrayList<State> substates = new ArrayList<>();
    private final ArrayList<Region> regions = new ArrayList<>();

    private String entryAction;
    private String exitAction;
    private String doAction;
    private final List<String> constraints = new ArrayList<>();

    public State() {
    }

    public State(String name, String id, boolean initial) {
        this.name = name;
        this.id = id;
        this.initial = initial;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name for messages: the name, or the id of a state without a name.
     */
    public String getDisplayName() {
        return name != null ? name : id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Whether nested names are prefixed with the name of their parent (configuration flag).
     */
    public boolean isPrefixStateNamesWithParentName() {
        // Read from the global configuration on every call, so it is the same for all states.
        return CodegenConfig.getInstance().isPrefixStateNamesWithParentName();
    }

    public boolean isInitial() {
        return initial;
    }

    /**
     * One way: no method clears initial or final again.
     */
    public void setInitial() {
        initial = true;
    }

    public boolean isFinal() {
        return fin;
    }

    public void setFinal() {
        fin = true;
    }

    /** A composite state has substates. States with regions only are not composite. */
    public boolean isComposite() {
        // Goes through getSubstates, so an override such as RegionProxyState decides what counts.
        return !getSubstates().isEmpty();
    }

    /** A top level state is a direct child of the tree root. */
    public boolean isTopLevel() {
        State p = getParent();
        // Goes by the parent's name only; region trees also name their root "root", so their
        // direct children count too.
        return p != null && "root".equals(p.getName());
    }

    /** Switches (shallow) history on. */
    public void setHistory() {
        history = true;
    }

    /** Sets the history flag as given; false clears it. */
    public void setHistory(boolean history) {
        // deepHistory is left as it was.
        this.history = history;
    }

    /** Switches deep history on; a deep history is also a history. */
    public void setDeepHistory() {
        // history is set too, so isHistory is also true for deep history.
        history = true;
        deepHistory = true;
    }

    public void setHistoryMode(HistoryMode mode) {
        if (mode == HistoryMode.DEEP) {
            setDeepHistory();
        } else {
            setHistory();
        }
    }

    /** True when the state re-enters its last active substate (shallow or deep history). */
    public boolean isHistory() {
        return history;
    }

    public boolean hasDeepHistory() {
        return deepHistory;
    }

    public State getParent() {
        return parent;
    }

    /** The direct substates in insertion order; never null. */
    public List<State> getSubstates() {
        // The live list: changing it directly bypasses the parent link addChild keeps.
        return substates;
    }

    /**
     * Adds child as the last substate of this state. A child that still hangs below another
     * parent is removed from it first.
     */
    public void addChild(State child) {
        // Detaching first keeps a state in one parent's list only; adding a child to its own
        // parent again moves it to the end.
        if (child.parent != null) {
            child.parent.substates.remove(child);
        }
        child.parent = this;
        substates.add(child);
    }

    public boolean hasRegions() {
        return !regions.isEmpty();
    }

    /** The orthogonal regions of this state; never null. */
    public List<Region> getRegions() {
        return regions;
    }

    /** Adds a region; a region that is already attached is not added again. */
    public void addRegion(Region region) {
        if (!regions.contains(region)) {
            regions.add(region);
        }
    }

    /** The entry code, or null when there is none. */
    public String getEntryAction() {
        return entryAction;
    }

    public boolean hasEntryAction() {
        // An empty string counts as no action.
        return entryAction != null && !entryAction.isEmpty();
    }

    public void setEntryAction(String code) {
        entryAction = code;
    }

    /** Appends a line of entry code. */
    public void addEntryAction(String code) {
        entryAction = append(entryAction, code);
    }

    /** The exit code, or null when there is none. */
    public String getExitAction() {
        return exitAction;
    }

    public boolean hasExitAction() {
        return exitAction != null && !exitAction.isEmpty();
    }

    public void setExitAction(String code) {
        exitAction = code;
    }

    /** Appends a line of exit code. */
    public void addExitAction(String code) {
        exitAction = append(exitAction, code);
    }

    /** The do code, or null when there is none. */
    public String getDoAction() {
        return doAction;
    }

    public boolean hasDoAction() {
        return doAction != null && !doAction.isEmpty();
    }

    public void setDoAction(String code) {
        doAction = code;
    }

    /** Appends a line of do code. */
    public void addDoAction(String code) {
        doAction = append(doAction, code);
    }

    /** Adds the text of a "constraints:" compartment line. */
    public void addConstraint(String constraint) {
        constraints.add(constraint);
    }

    @Override
    public String toString() {
        // Null for an unnamed state, unlike getDisplayName.
        return getName();
    }

    private static String append(String code, String line) {
        // Example: append("a();", "b();") gives "a();\nb();", and append(null, "b();") gives
        // "b();".
        return code == null ? line : code + "\n" + line;
    }
}
