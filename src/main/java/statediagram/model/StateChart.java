package statediagram.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import codegen.CodegenConfig;
import text.CodeWriter;

/**
 * A state chart: the state tree with its transitions and history states, the texts the model
 * adds to the generated code (header, action, post-action, state header) and the lookups the
 * generators and the interpreter need, such as the default state of a composite state or the
 * transitions of a state grouped by event with choices resolved. A Region is a chart of its own
 * inside an orthogonal state.
 */
public class StateChart {

    /** How quotation marks in transition texts are treated; they are kept as they are. */
    public enum QuoteMode {
        NOT_ESCAPEESCAPE_QUOTATION_MARKS
    }

    /**
     * How choices are treated: a transition into a choice is replaced by one transition per
     * outgoing branch of the choice.
     */
    public enum ChoiceMode {
        RESOLVE_TRANS2_CHOICES
    }

    /**
     * Replaced by setTree; every lookup reads the field anew.
     */
    private StateTree tree = new StateTree();
    private final ModelList<Transition> transitions = new ModelList<>();
    private final HistoryStates historyStates = new HistoryStates();
    /** Regions registered explicitly (sub-regions, attached submachines), not found in the tree. */
    private final List<Region> attachedRegions = new ArrayList<>();
    /**
     * TreeMap keeps the method names sorted.
     */
    private final Map<String, String> labelMap = new TreeMap<>();
    private StateChart rootChart;
    private String headerComment;
    private String actionCode;
    private String postActionCode;
    private String stateHeader;
    private boolean layoutLRDirection;

    public StateTree getStateTree() {
        return tree;
    }

    public void setTree(StateTree tree) {
        this.tree = tree;
    }

    /** Sets the top chart this chart belongs to (the top chart itself for the top chart). */
    public void setRootChart(StateChart rootChart) {
        this.rootChart = rootChart;
    }

    /**
     * Null when no chart was linked; ReachabilityChecker and Region then treat this chart as the
     * top chart.
     */
    StateChart getRootChart() {
        return rootChart;
    }

    /** False for the top chart, true for a region. */
    public boolean isInRegion() {
        return false;
    }

    // ---------------------------------------------------------------- texts

    /** Sets the "header:" text of the model. */
    public void setGeneratorFlagsHeader(String header) {
        this.headerComment = header;
    }

    public boolean hasHeaderComment() {
        return headerComment != null && !headerComment.isEmpty();
    }

    public String getHeaderComment() {
        return headerComment;
    }

    /** Sets the code run by the state machine before the event handling ("action:"). */
    public void setAction(String action) {
        this.actionCode = action;
    }

    public boolean hasActions() {
        return actionCode != null && !actionCode.isEmpty();
    }

    public String getActionCode() {
        return actionCode;
    }

    /** Sets the code run by the state machine after the event handling ("postAction:"). */
    public void setPostAction(String postAction) {
        this.postActionCode = postAction;
    }

    public boolean hasPostActionCode() {
        return postActionCode != null && !postActionCode.isEmpty();
    }

    public String getPostActionCode() {
        return postActionCode;
    }

    /** Sets the state header text, code written at the top of the generated state code. */
    public void setCppStateHeader(String header) {
        this.stateHeader = header;
    }

    /** The state header text (includes for the state files), or null. */
    public String getAdditionalIncludes() {
        return stateHeader;
    }

    /** Sets the layout direction of the diagram (left to right when true). */
    public void setLayoutLRDirection(boolean layoutLRDirection) {
        this.layoutLRDirection = layoutLRDirection;
    }

    /** True when the diagram is laid out left to right. */
    public boolean isLayoutLRDirection() {
        return layoutLRDirection;
    }

    /** State method names mapped to their method type "A", "B" or "C" (StateMethodMapper). */
    public Map<String, String> getLabelMap() {
        return labelMap;
    }

    /** True when the list of public symbols is written (option EnableOpaqueStateMachinePattern). */
    public boolean isGeneratePublicList() {
        return CodegenConfig.getInstance().isEnableOpaqueStateMachinePattern();
    }

    /** The name of the SCXML document: the name of the root state. */
    public String getScxmlName() {
        return tree.getRootState().getName();
    }

    /** The id of the default state of the root, or null. */
    public String getScxmlInitial() {
        State s = getInitialState(tree.getRootState());
        return s == null ? null : s.getId();
    }

    /** The SCXML data model: "null", the model keeps its variables in the configuration. */
    public String getScxmlDatamodel() {
        // The four-letter string, not a Java null.
        return "null";
    }

    // ---------------------------------------------------------------- states and regions

    /** All states of the chart and its regions (the demo limit counts them). */
    public ModelList<State> getStates() {
        ModelList<State> result = new ModelList<>();
        // A fresh list each call; changing it does not change the model.
        result.addAll(getStates(true));
        return result;
    }

    /**
     * The states of this chart's tree, followed by the states of all regions when withRegions
     * is set; pseudostates included.
     */
    public ArrayList<State> getStates(boolean withRegions) {
        ArrayList<State> result = new ArrayList<>(tree.getStates());
        if (withRegions) {
            for (Region r : getRegions()) {
                for (State s : r.getStateTree().getStates()) {
                    // A state reachable through more than one region is added once.
                    if (!result.contains(s)) {
                        result.add(s);
                    }
                }
            }
        }
        return result;
    }

    /**
     * All regions below this chart, nested regions included: a region comes before the regions
     * inside it.
     */
    public ArrayList<Region> getRegions() {
        ArrayList<Region> result = new ArrayList<>();
        List<Region> direct = tree.collectRegions(tree.getRootState());
        // Regions found in the tree come first, then the attached ones, and getRegions keeps that
        // order.
        direct.addAll(attachedRegions);
        for (Region r : direct) {
            addWithNested(r, result);
        }
        return result;
    }

    private static void addWithNested(Region r, List<Region> result) {
        // A region already listed is skipped along with its nested regions, so a region reached
        // twice appears once and a cycle of regions ends.
        if (result.contains(r)) {
            return;
        }
        result.add(r);
        for (Region nested : r.getRegions()) {
            addWithNested(nested, result);
        }
    }

    /** Registers a region that is not reachable through the states of the tree. */
    void attachRegion(Region r) {
        if (!attachedRegions.contains(r)) {
            attachedRegions.add(r);
        }
    }

    /** The chart (this one or one of its regions) whose tree holds the state, or null. */
    public StateChart getSubChart(State s) {
        State top = s;
        // Walks to the top of s's tree. The parent of a RegionProxyState is the owning state, so a
        // proxy leads to the owner's tree.
        while (top.getParent() != null) {
            top = top.getParent();
        }
        if (top == tree.getRootState()) {
            return this;
        }
        for (Region r : getRegions()) {
            if (top == r.getStateTree().getRootState()) {
                return r;
            }
        }
        // Null when s is in no tree of this chart or of its regions.
        return null;
    }

    /** The states transitions neither leave nor enter (see StateTree.isExcluded). */
    public Collection<State> getExcludedStates() {
        List<State> result = new ArrayList<>();
        // The root is always excluded, whatever isExcluded says of it.
        result.add(tree.getRootState());
        for (State s : tree.getStates()) {
            if (tree.isExcluded(s)) {
                result.add(s);
            }
        }
        result.addAll(connectors());
        return result;
    }

    public HistoryStates getHistoryStates() {
        return historyStates;
    }

    /**
     * Finds the state a transition end refers to: a state, choice, junction, entry or exit
     * point of this chart (by id, else by name), the owner of a history pseudostate, or a state
     * of one of the regions.
     *
     * @return the state, or null
     */
    public State getState(String ref) {
        // A null end, for example an unset target, resolves to no state.
        if (ref == null) {
            return null;
        }
        // This chart comes first, so a name that is also used in a region resolves to this chart's
        // state.
        State s = findOwnState(ref);
        if (s != null) {
            return s;
        }
        // In a region this is the top chart's map.
        for (HistoryState h : getHistoryStates().values()) {
            if (ref.equals(h.getId())) {
                return h.getOwner();
            }
        }
        for (Region r : getRegions()) {
            s = r.findOwnState(ref);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    /** Looks the reference up in this chart only (tree and pseudostates), by id, then by name. */
    State findOwnState(String ref) {
        State s = findOwn(ref, true);
        // Ids win over names: when one state's name equals another state's id, the lookup finds
        // the state with that id.
        return s != null ? s : findOwn(ref, false);
    }

    private State findOwn(String key, boolean byId) {
        State s = tree.findOwn(key, byId);
        if (s != null) {
            return s;
        }
        for (ConnectorState c : connectors()) {
            // Pseudostates are searched after the tree, so a tree state with the same key wins.
            if (key.equals(byId ? c.getId() : c.getName())) {
                return c;
            }
        }
        return null;
    }

    private List<ConnectorState> connectors() {
        List<ConnectorState> result = new ArrayList<>(tree.getChoices());
        result.addAll(tree.getJunctions());
        result.addAll(tree.getEntryPoints());
        result.addAll(tree.getExitPoints());
        return result;
    }

    /** True when the transition end ref denotes the state s. */
    boolean refersTo(String ref, State s) {
        if (ref == null || s == null) {
            return false;
        }
        // Comparing ids first saves the full lookup; otherwise a name or history id that resolves
        // to s also matches.
        return ref.equals(s.getId()) || getState(ref) == s;
    }

    // ---------------------------------------------------------------- initial states

    /** The initial pseudostate among the substates of parent, or null. */
    public State getInitialSubstate(State parent) {
        for (State child : parent.getSubstates()) {
            // With several initial substates, the first one wins.
            if (child.isInitial()) {
                return child;
            }
        }
        return null;
    }

    /**
     * The default state of parent: the target of the transition leaving its initial
     * pseudostate. It may be a Choice. Null when parent has no initial pseudostate or that has
     * no transition.
     */
    public State getInitialState(State parent) {
        State init = getInitialSubstate(parent);
        if (init == null) {
            return null;
        }
        for (Transition t : transitions) {
            // Only the first transition leaving the initial pseudostate, in model order, counts.
            if (refersTo(t.getSource(), init)) {
                return getState(t.getTarget());
            }
        }
        return null;
    }

    /** The transition from an initial pseudostate to the given default state, or null. */
    public Transition getInitialTransition(State target) {
        for (Transition t : transitions) {
            if (refersTo(t.getTarget(), target)) {
                State source = getState(t.getSource());
                // A transition from any initial pseudostate counts, whichever composite state it
                // belongs to.
                if (source != null && source.isInitial()) {
                    return t;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- transitions

    /** The transitions of this chart; the list itself. */
    public ModelList<Transition> getTransitions() {
        return transitions;
    }

    public void removeTransition(String id) {
        // Removes every transition with this id and does nothing for an unknown id; a null id
        // throws NullPointerException when the list is not empty.
        transitions.removeIf(t -> id.equals(t.getId()));
    }

    /** The transitions of this chart and of all its regions. */
    public List<Transition> getAllTransitions() {
        List<Transition> result = new ArrayList<>(transitions);
        for (Region r : getRegions()) {
            for (Transition t : r.getTransitions()) {
                if (!result.contains(t)) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * The transitions leaving the given states, choices resolved (see ChoiceMode), in a new
     * list. With withRegions the transitions of all regions are added.
     */
    public List<Transition> getTransitions(Collection<State> states, QuoteMode quoteMode, ChoiceMode choiceMode,
            boolean withRegions) {
        List<Transition> result = new ArrayList<>();
        for (Transition t : transitions) {
            State source = getState(t.getSource());
            // Sources resolve by id or name; a source that resolves to no state is skipped.
            if (source != null && states.contains(source)) {
                // The branches also carry the action of the transition into the choice.
                result.addAll(resolveChoices(t, true));
            }
        }
        if (withRegions) {
            for (Region r : getRegions()) {
                // false stops nesting here, because getRegions already lists the nested regions.
                result.addAll(r.getTransitions(r.getStateTree().getStates(), quoteMode, choiceMode, false));
            }
        }
        return result;
    }

    /**
     * The event keys of the transitions leaving the states below root, choices resolved, one
     * per transition with an event: the event, or event + "[guard]:\n" for a guarded one (the
     * keys of the EventMap).
     */
    public List<String> prepareTransitions(State root, QuoteMode quoteMode, ChoiceMode choiceMode,
            boolean withRegions) {
        List<String> keys = new ArrayList<>();
        for (Transition t : getTransitions(tree.getChildStates(root, true), quoteMode, choiceMode, withRegions)) {
            if (t.getEvent() == null || t.getEvent().isEmpty()) {
                continue;
            }
            // Example: event "ev" with guard "x>0" gives "ev[x>0]:\n", and unguarded "ev" gives
            // "ev". Duplicate keys are kept.
            keys.add(t.hasGuard() ? t.getEvent() + "[" + t.getGuard() + "]:\n" : t.getEvent());
        }
        return keys;
    }

    /**
     * The transitions leaving src as they are in the model (choices not resolved), taken from
     * the chart whose tree has the given root.
     */
    public List<Transition> getTransitionsFrom(State src, State root) {
        StateChart chart = getSubChart(root);
        // A root that is in no tree of this chart falls back to this chart.
        if (chart == null) {
            chart = this;
        }
        List<Transition> result = new ArrayList<>();
        // The same list that chart.getTransitions returns.
        for (Transition t : chart.transitions) {
            if (chart.refersTo(t.getSource(), src)) {
                result.add(t);
            }
        }
        return result;
    }

    /** The transitions of the list that leave the state s. */
    public List<Transition> getOutgoingTransitions(State s, List<Transition> list) {
        List<Transition> result = new ArrayList<>();
        for (Transition t : list) {
            if (refersTo(t.getSource(), s)) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * The transitions leaving s, choices resolved, grouped by event in model order; transitions
     * without an event are under the key "". A transition into a choice is replaced by one
     * transition per branch; withInAction decides whether the branches also carry the action of
     * the transition into the choice (false when the caller writes that action itself).
     */
    public Map<String, ArrayList<Transition>> getEventTransitions(State s, boolean withInAction) {
        // LinkedHashMap keeps the events in the order of their first transition.
        Map<String, ArrayList<Transition>> result = new LinkedHashMap<>();
        for (Transition t : transitions) {
            if (!refersTo(t.getSource(), s)) {
                continue;
            }
            for (Transition r : resolveChoices(t, withInAction)) {
                // A null event and an empty event both end up under "".
                String key = r.getEvent() == null ? "" : r.getEvent();
                result.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
            }
        }
        return result;
    }

    /**
     * Replaces a transition into a choice by one new transition per outgoing branch: source,
     * event and flags of t, target of the branch, the guards of t and the branch combined, and
     * the action of t (when withInAction) followed by the branch action. Choices behind choices
     * are resolved the same way. Other transitions are returned as they are.
     */
    private List<Transition> resolveChoices(Transition t, boolean withInAction) {
        List<Transition> result = new ArrayList<>();
        State target = getState(t.getTarget());
        // A target that is not found is null and no Choice, so such a transition is kept as it is.
        if (!(target instanceof Choice)) {
            result.add(t);
            return result;
        }
        for (Transition out : transitions) {
            // Skips only a loop from the choice to itself. Choices must not form a longer cycle,
            // as every choice reached is resolved recursively.
            if (out == t || !refersTo(out.getSource(), target)) {
                continue;
            }
            // Inner branches always carry their own incoming actions; withInAction governs only
            // the action of t.
            for (Transition branch : resolveChoices(out, true)) {
                // Made from t with its event; target, guard and action are then set from the
                // branch.
                Transition r = new Transition(t, t.getEvent());
                r.setTarget(branch.getTarget());
                r.setGuard(combineGuards(t.getGuard(), branch.getGuard()));
                r.setAction(withInAction ? join(t.getAction(), branch.getAction()) : branch.getAction());
                result.add(r);
            }
        }
        return result;
    }

    /**
     * The guard of a branch reached through a guarded transition: both guards and-ed. An "else"
     * or missing guard adds nothing; the branches keep their order, so an "else" still means
     * "none of the branches before".
     */
    private static String combineGuards(String outer, String inner) {
        // "else" counts as no guard on either side.
        boolean hasOuter = outer != null && !outer.isEmpty() && !outer.equals("else");
        boolean hasInner = inner != null && !inner.isEmpty() && !inner.equals("else");
        if (hasOuter && hasInner) {
            // Example: outer "a" and inner "b" give "(a) && (b)".
            return "(" + outer + ") && (" + inner + ")";
        }
        if (hasOuter) {
            return outer;
        }
        // Example: outer "else" and inner "b" give "b", and outer "a" and inner "else" give "a".
        // With neither guard present, outer is returned as it is (null, empty or "else").
        return inner != null && !inner.isEmpty() ? inner : outer;
    }

    private static String join(String first, String second) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        // Example: join("x();", "y();") gives "x();\ny();".
        return first + "\n" + second;
    }

    /**
     * The sorted events of all transitions, without start transitions and empty events;
     * internal transitions only when withInternal is set.
     */
    public Set<String> getEventSet(boolean withInternal) {
        // TreeSet sorts the events and keeps each one once.
        Set<String> events = new TreeSet<>();
        // Includes the transitions of all regions.
        for (Transition t : getAllTransitions()) {
            if (t.isStartTransition() || t.getEvent() == null || t.getEvent().isEmpty()) {
                continue;
            }
            if (t.isInternal() && !withInternal) {
                continue;
            }
            events.add(t.getEvent());
        }
        return events;
    }

    // ---------------------------------------------------------------- init code

    /**
     * The code run when the machine starts, as the interpreter shows it: below state, the
     * action of the initial transition, then the entry code of the default state and, for a
     * composite default state, its own init code. An initial transition ending in a choice
     * gives every branch, each introduced by a line placeholder + "[guard]" and indented one
     * level deeper. The regions are left out; their interpreters initialize them.
     *
     * @param state       the state whose default states are entered
     * @param chart       the chart holding state
     * @param indent      indentation level of the lines
     * @param placeholder text introducing a choice branch
     * @return the code, empty when state has no initial transition
     */
    public String generateInitCode(State state, StateChart chart, int indent, String placeholder) {
        String code = "";
        State init = chart.getInitialSubstate(state);
        if (init == null) {
            return code;
        }
        // Passing chart's own root keeps the lookup inside chart; choices are not resolved here.
        List<Transition> initTrs = chart.getTransitionsFrom(init, chart.getStateTree().getRootState());
        if (initTrs.isEmpty()) {
            return code;
        }
        // Only the first transition from the initial pseudostate is used.
        Transition initTr = initTrs.get(0);
        State target = chart.getState(initTr.getTarget());
        // An unresolved target gives no code at all, not even the action of the transition.
        if (target == null) {
            return code;
        }
        CodeWriter cw = new CodeWriter();
        if (initTr.hasAction()) {
            code += cw.indentText(initTr.getAction(), indent, false) + "\n";
        }
        if (target instanceof Choice) {
            // The choice-resolved transitions leaving init, without the initial action (already
            // written above). An initial transition has no event, so they sit under "".
            List<Transition> branches = chart.getEventTransitions(init, false).getOrDefault("", new ArrayList<>());
            for (Transition branch : branches) {
                // Example with placeholder "if": the line reads "if[x>0]" after the indentation; a
                // missing guard prints as "[null]".
                code += cw.indentString(indent) + placeholder + "[" + branch.getGuard() + "]\n";
                if (branch.hasAction()) {
                    code += cw.indentText(branch.getAction(), indent + 1, false) + "\n";
                }
                // Each branch's default state is entered one level deeper.
                code += enterDefaultState(chart.getState(branch.getTarget()), chart, indent + 1, placeholder, cw);
            }
        } else {
            code += enterDefaultState(target, chart, indent, placeholder, cw);
        }
        return code;
    }

    /**
     * s must not be null.
     */
    private String enterDefaultState(State s, StateChart chart, int indent, String placeholder, CodeWriter cw) {
        String code = "";
        if (s.hasEntryAction()) {
            code += cw.indentText(s.getEntryAction(), indent, false) + "\n";
        }
        // The nested default states follow the entry code; the lookups stay in the same chart.
        if (s.isComposite()) {
            // The regions of s are not entered here.
            code += generateInitCode(s, chart, indent, placeholder);
        }
        return code;
    }
}
