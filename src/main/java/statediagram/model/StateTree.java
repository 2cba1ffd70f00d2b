package statediagram.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import codegen.CodegenConfig;
import codegen.CodegenException;

/**
 * The state hierarchy of one chart or region: a root state named "root" with the states below
 * it, plus the pseudostates that are not part of the hierarchy (choices, junctions, entry and
 * exit points). The states of orthogonal regions live in the regions' own trees.
 */
public class StateTree {

    /**
     * The default root is replaced by setRoot or copyRootFrom, and indexStates never registers it.
     */
    private ParsedState root = new ParsedState("root", "root", false);
    /** States registered by the parsers; lookups also reach those not attached yet. */
    private final List<State> registered = new ArrayList<>();
    private final List<Choice> choices = new ArrayList<>();
    private final List<Junction> junctions = new ArrayList<>();
    private final List<EntryPoint> entryPoints = new ArrayList<>();
    private final List<ExitPoint> exitPoints = new ArrayList<>();
    /** Numbers the initial pseudostates added by addInitState, so their ids differ in all trees. */
    private static int initCounter = 0;

    public ParsedState getRootState() {
        return root;
    }

    public void setRoot(ParsedState root) {
        this.root = root;
    }

    /**
     * The topmost ancestor of the registered states, that is the state all of them hang below;
     * the current root when nothing is registered.
     */
    public ParsedState findRoot() {
        if (registered.isEmpty()) {
            return root;
        }
        // All registered states are taken to hang below one top, so only the first one's chain is
        // walked. The top must be a ParsedState or the cast fails.
        State top = registered.get(0);
        while (top.getParent() != null) {
            top = top.getParent();
        }
        return (ParsedState) top;
    }

    /** Makes the given state the root and registers the states below it. */
    public void copyRootFrom(ParsedState newRoot) {
        root = newRoot;
        // This registration skips the duplicate id check that addState makes.
        indexStates(newRoot);
    }

    /**
     * Adds a top level state: it is registered and, unless it already has a parent, attached
     * below the root.
     *
     * @throws CodegenException when another state with the same id is in the tree
     */
    public void addState(State s) throws CodegenException {
        register(s);
        if (s.getParent() == null) {
            root.addChild(s);
        }
    }

    /**
     * Registers a nested state; the caller attaches it to its parent state.
     *
     * @throws CodegenException when another state with the same id is in the tree
     */
    public void addNestedState(State s) throws CodegenException {
        register(s);
    }

    private void register(State s) throws CodegenException {
        // Registering the same state again does nothing and is not an error.
        if (registered.contains(s)) {
            return;
        }
        // States without an id never clash. The check covers this tree only, not region trees.
        if (s.getId() != null) {
            State other = findOwn(s.getId(), true);
            if (other != null && other != s) {
                throw new CodegenException("State <" + s.getId() + "> already exists in model.");
            }
        }
        registered.add(s);
    }

    /** Registers the given state (unless it is a root) and every state below it. */
    public void indexStates(State subtree) {
        // A state without a parent, such as the root, is not registered, but its children are.
        if (subtree.getParent() != null && !registered.contains(subtree)) {
            registered.add(subtree);
        }
        for (State child : subtree.getSubstates()) {
            indexStates(child);
        }
    }

    /**
     * Searches the tree and the trees of its regions for a state: first by id, then by name.
     *
     * @return the state, or null when there is none
     */
    public State findState(String id) {
        if (id == null) {
            return null;
        }
        // An id match anywhere wins over a name match, so a state whose name equals another
        // state's id is never found by that name.
        State s = find(id, true);
        return s != null ? s : find(id, false);
    }

    private State find(String key, boolean byId) {
        State s = findOwn(key, byId);
        if (s != null) {
            return s;
        }
        // Region trees are searched after this tree, in collectRegions order.
        for (Region r : collectRegions(root)) {
            s = r.getStateTree().findOwn(key, byId);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    /** Searches the root, the states below it and the registered states of this tree only. */
    State findOwn(String key, boolean byId) {
        // The hierarchy is searched first; the registered list also reaches states not yet
        // attached to a parent.
        State s = findBelow(root, key, byId);
        if (s != null) {
            return s;
        }
        for (State r : registered) {
            if (matches(r, key, byId)) {
                return r;
            }
        }
        return null;
    }

    private static State findBelow(State s, String key, boolean byId) {
        if (matches(s, key, byId)) {
            return s;
        }
        for (State child : s.getSubstates()) {
            State found = findBelow(child, key, byId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean matches(State s, String key, boolean byId) {
        // The key must not be null; a state with a null id or name simply does not match.
        return key.equals(byId ? s.getId() : s.getName());
    }

    /**
     * The states of this tree in hierarchy order (parents before their children), initial
     * pseudostates included, without the root and without the states of region trees.
     */
    public List<State> getStates() {
        List<State> result = new ArrayList<>();
        collectBelow(root, result, false, true);
        return result;
    }

    /** The states of this tree followed by the states of all region trees below it. */
    public List<State> getAllStates() {
        List<State> result = getStates();
        for (Region r : collectRegions(root)) {
            result.addAll(r.getStateTree().getStates());
        }
        return result;
    }

    /** The states of getAllStates() without substates. */
    public List<State> getLeafStates() {
        List<State> result = new ArrayList<>();
        for (State s : getAllStates()) {
            if (!s.isComposite()) {
                result.add(s);
            }
        }
        return result;
    }

    /** The direct children of the root. */
    public List<State> getTopLevelStates() {
        // This is a copy, so changing the list leaves the root's children alone.
        return new ArrayList<>(root.getSubstates());
    }

    /**
     * The children of a state, or all its descendants when recursive, parents before children.
     * Initial pseudostates are left out: they are no states the machine can be in; they are
     * found with StateChart.getInitialSubstate.
     */
    public List<State> getChildStates(State s, boolean recursive) {
        List<State> result = new ArrayList<>();
        collectBelow(s, result, !recursive, false);
        return result;
    }

    private static void collectBelow(State s, List<State> result, boolean directOnly, boolean withInitial) {
        for (State child : s.getSubstates()) {
            // Skipping an initial pseudostate also skips anything below it.
            if (!withInitial && child.isInitial()) {
                continue;
            }
            result.add(child);
            if (!directOnly) {
                collectBelow(child, result, false, withInitial);
            }
        }
    }

    /** Adds the state and its ancestors to the list, ending with the root of its tree. */
    public void collectAncestors(State s, List<State> list) {
        // The walk stops at the root of the state's own tree. Unlike StateOrderComparator, it does
        // not cross into the state owning a region.
        for (State p = s; p != null; p = p.getParent()) {
            list.add(p);
        }
    }

    /**
     * All regions below the given state, nested regions included (a region comes before the
     * regions inside it).
     */
    public List<Region> collectRegions(State s) {
        List<Region> result = new ArrayList<>();
        collectRegions(s, result);
        return result;
    }

    private static void collectRegions(State s, List<Region> result) {
        for (Region r : s.getRegions()) {
            // The contains check lists a region reached twice only once and stops the walk there.
            if (!result.contains(r)) {
                result.add(r);
                collectRegions(r.getStateTree().getRootState(), result);
            }
        }
        for (State child : s.getSubstates()) {
            collectRegions(child, result);
        }
    }

    /**
     * The region of the owner with the given name; the name may also carry the owner's name as
     * prefix (option PrefixStateNamesWithParentName).
     *
     * @return the region, or null
     */
    public Region findRegion(State owner, String name) {
        for (Region r : owner.getRegions()) {
            // With owner "A" and name "B", regions named "B" or "AB" match. The name must not be
            // null.
            if (name.equals(r.getName()) || (owner.getName() + name).equals(r.getName())) {
                return r;
            }
        }
        return null;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public List<Junction> getJunctions() {
        return junctions;
    }

    public List<EntryPoint> getEntryPoints() {
        return entryPoints;
    }

    public List<ExitPoint> getExitPoints() {
        return exitPoints;
    }

    /**
     * Adds an initial pseudostate below the given state when it has none. The transition to the
     * default state is added by the StateMachineBuilder.
     */
    public void addInitState(ParsedState state) {
        for (State child : state.getSubstates()) {
            if (child.isInitial()) {
                // Returning here means a second call never adds a second initial pseudostate.
                return;
            }
        }
        // With the counter at 0 and a state with id "S", this gives "__init0_S". The counter is
        // static and never reset, so it counts across all trees.
        ParsedState init = new ParsedState(null, "__init" + initCounter++ + "_" + state.getId(), true);
        state.addChild(init);
    }

    /**
     * Propagates deep history: every state below a state with deep history, in region trees
     * too, gets the history flag, and so does the root of each such region.
     *
     * @throws CodegenException never; declared for the callers' error handling
     */
    public void postprocessHistory(State s) throws CodegenException {
        propagateHistory(s, false);
    }

    private static void propagateHistory(State s, boolean inDeepHistory) {
        // Children below a deep history state get only the plain history flag; the deep flag
        // itself is not copied to them.
        boolean deep = inDeepHistory || s.hasDeepHistory();
        for (State child : s.getSubstates()) {
            if (deep) {
                child.setHistory();
            }
            propagateHistory(child, deep);
        }
        for (Region r : s.getRegions()) {
            State regionRoot = r.getStateTree().getRootState();
            if (deep) {
                // Region roots are flagged too, so history also holds inside orthogonal regions.
                regionRoot.setHistory();
            }
            propagateHistory(regionRoot, deep);
        }
    }

    /**
     * True for the states a transition neither leaves nor enters: the root, initial
     * pseudostates and connector states.
     */
    public boolean isExcluded(State s) {
        // Only this tree's own root is compared, so the root of another tree is not excluded by
        // this check.
        return s == root || s.isInitial() || s instanceof ConnectorState;
    }

    /** True when trace code is generated (option -Trace). */
    public boolean isTraceEnabled() {
        return CodegenConfig.getInstance().isTraceEnabled();
    }

    /**
     * Lists the names of all states as the generated code names them, without initial
     * pseudostates and unnamed entries (option -Lstates).
     */
    public void listStates() {
        System.out.println("States:");
        for (State s : getAllStates()) {
            if (!s.isInitial() && s.getName() != null && !s.getName().isEmpty()) {
                System.out.println(s.getName());
            }
        }
    }

    /** Lists the distinct events of the given transitions, sorted (option -Levents). */
    public void listEvents(List<Transition> transitions) {
        // The TreeSet sorts the events and drops duplicates; null and empty events are skipped.
        Set<String> events = new TreeSet<>();
        for (Transition t : transitions) {
            if (t.getEvent() != null && !t.getEvent().isEmpty()) {
                events.add(t.getEvent());
            }
        }
        System.out.println("Events:");
        for (String e : events) {
            System.out.println(e);
        }
    }

    /** Prints the tree for debugging. */
    public void print() {
        print(root, "");
        for (Choice c : choices) {
            System.out.println("choice " + c.getName() + " (" + c.getId() + ")");
        }
        for (Junction j : junctions) {
            System.out.println("junction " + j.getName() + " (" + j.getId() + ")");
        }
    }

    private static void print(State s, String indent) {
        System.out.println(indent + s.getName() + " (" + s.getId() + ")"
                + (s.isInitial() ? " initial" : "") + (s.isFinal() ? " final" : "")
                + (s.isHistory() ? " history" : ""));
        for (State child : s.getSubstates()) {
            print(child, indent + "  ");
        }
        for (Region r : s.getRegions()) {
            System.out.println(indent + "  region " + r.getName());
            print(r.getStateTree().getRootState(), indent + "    ");
        }
    }
}
