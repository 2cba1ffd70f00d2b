package statediagram.generator;

import codegen.CodegenConfig;
import codegen.CodegenException;
import text.CodeWriter;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

import statediagram.cpp.CppSyntax;
import statediagram.cpp.NamespaceHelper;
import statediagram.graph.GraphRenderer;
import statediagram.machine.StateMachine;
import statediagram.model.Choice;
import statediagram.model.HistoryState;
import statediagram.model.Region;
import statediagram.model.RegionProxyState;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.StateOrderComparator;
import statediagram.model.Transition;
import statediagram.simulator.EventMap;
import statediagram.util.StringEscaper;

/**
 * Generates the state machine code: the state switch bodies with their event checks,
 * transitions with exit and entry chains, region functions and the trace event tables.
 */
public class StateMachineCodeGenerator {
    protected ActionFactory languageFactory;
    protected CodeStyle languageSyntax;

    protected ActionCode branchWriter;
    protected String machineName;
    protected FileWriter fileWriter;
    protected String modelFileName;

    private EventMap eventMap;
    protected static String copyLabel = "Copy";

    public static enum CopyMode {NONE, AMPERSAND_COPY, COPY}


    public boolean inRegion = false;
    String exitCode = ""; // exit code collected for the current transition

    Map<String, String> pendingStateVars = new TreeMap<>();


    public StateMachineCodeGenerator(StateChart sm, String stateMachineName) {
        this.machineName = stateMachineName;

        this.languageFactory = new ActionFactory();
        this.languageSyntax = languageFactory.createCodeStyle(stateMachineName);

        this.branchWriter = languageFactory.createActionCode();

        initEventMap(sm);
    }

    private void initEventMap(StateChart sm) {
        List<String> transitions = sm.prepareTransitions(sm.getStateTree().getRootState(), StateChart.QuoteMode.NOT_ESCAPEESCAPE_QUOTATION_MARKS, StateChart.ChoiceMode.RESOLVE_TRANS2_CHOICES, true);

        eventMap = new EventMap();
        eventMap.load(transitions);
    }

    protected Set<String> getEventNames(StateChart model) {
        List<Transition> found = model.getAllTransitions();
        Set<String> events = new HashSet<>();

        for (Transition currentTransition : found) {
            if (currentTransition.getEvent() != null && !currentTransition.getEvent().isEmpty()) {
                events.add(currentTransition.getEvent());
            }
        }

        return events;
    }

    protected EventMap getEventMap() {
        return eventMap;
    }

    protected String entryName(State source) {
        return source.getName().toLowerCase() + "Entry";
    }


    public int getTraceEventCount() {
        return getEventMap().getEventCount();
    }

    public String getStateVariables(String machineName, State state, StateChart sm, String declLineHead, String declLineTail) {
        String stateVars = "";

        List<State> substates = sm.getStateTree().getChildStates(state, false);
        for (State nextState : substates) {
            if (!nextState.getSubstates().isEmpty()) {
                stateVars += declLineHead + languageSyntax.getStateVarName() + nextState.getName() + declLineTail;
                stateVars += getStateVariables(machineName, nextState, sm, declLineHead, declLineTail);
            } else if (nextState.hasRegions()) {
                List<Region> regions = nextState.getRegions();
                for (Region region : regions) {
                    if (nextState.equals(region.getParentState())) {
                        stateVars += declLineHead + languageSyntax.getStateVarName() + region.getName() + declLineTail;
                    }
                    else {
                        System.out.println("Fatal Error getStateVariables. Issue a bug report with a simple statediagram.model causing this problem.");
                        System.exit(1);
                    }
                    stateVars += getStateVariables(machineName, region.getStateTree().getRootState(), region, declLineHead, declLineTail);
                }
            }
        }

        return stateVars;
    }

    /**
     * Returns a copy of the given states sorted with a {@link StateOrderComparator}.
     *
     * @param stateList list of states
     * @param sm        state chart
     * @return sorted copy of the list
     */
    public List<State> sortStates(List<State> stateList, StateChart sm) {
        List<State> result = new ArrayList<>(stateList);

        Collections.sort(result, new StateOrderComparator(sm));
        return result;
    }

    // -------- helpers of the language writers

    /** The names of the states, then unknownState, the constant of no known state. */
    protected List<String> stateConstants(StateChart chart, String unknownState) {
        List<String> states = new ArrayList<>();
        for (State s : chart.getStates(true)) {
            if (s.getName() != null) {
                states.add(s.getName());
            }
        }
        states.add(unknownState);
        return states;
    }

    /** The names of the events, with MACHINE_NO_MSG added unless the model has it. */
    protected List<String> eventConstants(StateChart chart, String machineName) {
        List<String> events = new ArrayList<>(getEventNames(chart));
        String noMsg = machineName.toUpperCase() + "_NO_MSG";
        if (!events.contains(noMsg)) {
            events.add(noMsg);
        }
        return events;
    }

    /** "stateVar" and the state variables of the composite states and regions. */
    protected List<String> stateVarNames(StateChart chart) {
        List<String> names = new ArrayList<>();
        names.add(languageSyntax.getStateVarName());
        for (String line : getStateVariables(machineName, chart.getStateTree().getRootState(), chart, "", "\n").split("\n")) {
            if (!line.isEmpty()) {
                names.add(line);
            }
        }
        return names;
    }

    /**
     * Sets the state variable of parent (the base name followed by suffix) and those of the
     * composite states and regions below it to their default states, one line each ending in
     * statementEnd (e.g. ";"); an initial choice sets its variable in the init code instead.
     */
    protected String stateVarInits(State parent, StateChart chart, String suffix, String statementEnd) {
        String result = "";
        State initial = chart.getInitialState(parent);
        if (initial != null && !(initial instanceof Choice)) {
            result += languageSyntax.stateVarReference(CopyMode.NONE) + suffix + " = "
                    + languageSyntax.statesPrefix() + initial.getName() + statementEnd + "\n";
        }
        for (State child : chart.getStateTree().getChildStates(parent, false)) {
            if (child.isComposite()) {
                result += stateVarInits(child, chart, child.getName(), statementEnd);
            }
            for (Region region : child.getRegions()) {
                result += stateVarInits(region.getStateTree().getRootState(), region, region.getName(), statementEnd);
            }
        }
        return result;
    }

    /**
     * The condition of an isIn helper: the state variables of the state and its ancestors hold
     * them, each written by the format test from the variable and the state constant (e.g.
     * "%s == %s"), joined by and; for a state in a region also ownerTest of the name of the
     * state owning the region.
     */
    protected String isInCondition(State s, StateChart sc, String test, String and, Function<String, String> ownerTest) {
        StateChart chart = sc.getSubChart(s);
        List<String> tests = new ArrayList<>();
        for (State owner = s; owner.getParent() != null; owner = owner.getParent()) {
            String suffix = "";
            if (owner.getParent() != chart.getStateTree().getRootState()) {
                suffix = owner.getParent().getName();
            } else if (chart.isInRegion()) {
                suffix = ((Region) chart).getName();
            }
            tests.add(String.format(test, languageSyntax.stateVarReference(CopyMode.NONE) + suffix,
                    languageSyntax.statesPrefix() + owner.getName()));
        }
        if (chart.isInRegion()) {
            tests.add(ownerTest.apply(((Region) chart).getParentState().getName()));
        }
        return String.join(and, tests);
    }

    /**
     * The table of the trace event names between the lines open and close at the given indent;
     * withInit ends it with "__INIT__", the name of the init event.
     */
    protected void writeTraceTable(CodeWriter out, int indent, String open, String close, boolean withInit) {
        out.writeLine(out.indentString(indent) + open);
        for (String event : getEventMap().getEvents()) {
            out.writeLine(out.indentString(indent + 1) + "\"" + StringEscaper.escape(event) + "\",");
        }
        if (withInit) {
            out.writeLine(out.indentString(indent + 1) + "\"__INIT__\"");
        }
        out.writeLine(out.indentString(indent) + close);
    }

    //-------------------------------------
    public String buildGraphComment(StateChart model) throws Exception {
        String outLine = "";
        List errors = new ArrayList();
        StateMachine sm = new StateMachine();
        sm.build(model.getStateTree().getRootState(), model);

        // doxygen comment that embeds the state machine as dot graph
        outLine += "/**";
        outLine += "Here is the graph that shows the state machine this function implements";
        outLine += "\\dot\n";
        GraphRenderer dotRenderer = new GraphRenderer(GraphRenderer.GraphFormat.DOT);
        outLine += "digraph G {\n";
        outLine += dotRenderer.render(null, "", model, sm, GraphRenderer.Decoration.NOTHING, errors);
        outLine += "}\n";
        outLine += "\\enddot\n";
        outLine += "*/\n";

        return outLine;

    }

    // -------- start
    public void writeCopyright(CodeWriter cw, CodeStyle codeStyle) {
        if (CodegenConfig.getInstance().isGenerateHeaders()) {
            cw.writeRaw(codeStyle.commentOpen() + " (c) Example Codeworks Ltd. - All rights reserved. Reproduction, modification,\n");
            cw.writeRaw(codeStyle.space() + "  use or disclosure to third parties without express\n");
            cw.writeRaw(codeStyle.space() + "  authority is forbidden. Generator running in demo mode!\n");
            cw.writeRaw(codeStyle.space() + "  Please purchase a license if you want to use this software in projects.\n");
            cw.writeRaw(codeStyle.commentClose() + "\n\n");
        } else {
            cw.writeRaw(CodegenConfig.getInstance().getProperties().getProperty("Copyright"));
        }
        cw.writeLine(codeStyle.commentOpen() + " Command line options: " + CodegenConfig.getInstance().getHeaderPrefix() + " " + codeStyle.commentClose());
    }

    // -------- parts a language writer provides; the base class writes nothing

    /** Writes the header file of the machine. */
    public void writeHeader(String machineName, FileWriter targetFile, String modelFileName, StateChart chart) throws CodegenException {
    }

    /** Writes the source file of the machine. */
    public void writeSource(String machineName, FileWriter targetFile, String modelFileName, StateChart chart) throws CodegenException {
    }

    /** Prepares the writer for the handler function of the given name, generated from the given model file. */
    public void emitHandlerStub(String functionName, String modelFileName, StateChart chart) throws CodegenException {
    }

    /** The enumeration of the states. */
    public String writeStatesEnum(int indent, StateChart chart) {
        return "";
    }

    /** The declarations of the state variables. */
    public String writeStateVariables(StateChart chart, int indent) {
        return "";
    }

    /** The function that enters the default states. */
    public String writeInitializeFunction(String name, StateChart chart) throws CodegenException {
        return "";
    }

    /** The tables and functions giving the names of states and events (eventType: type of an event). */
    public String writeNameTables(int indent, StateChart chart, String eventType) {
        return "";
    }

    /** The event handler function. */
    public String writeEventHandler(String handlerName, String modelFileName, StateChart chart, int indent, CodeStyle style) throws CodegenException {
        return "";
    }

    private enum Direction {DOWNWARDS, UPWARDS}

    private enum Timing {IMMEDIATELY, LATER}

    // collects the exit code of the substates of the given state into exitCode
    private void writeSubstateCode(State state, int indentLevel, CodeWriter cw, StateChart sm) throws CodegenException {
        ConditionalSpec conditionalSpec = languageFactory.createConditionalSpec(cw, languageSyntax);

        List<State> substates = sm.getStateTree().getChildStates(state, false);

        List<State> filtered = new ArrayList<>();
        // generate state labels only for states with on_exit code, substates or regions
        for (State st : substates) {
            if (st.hasExitAction() || st.isComposite() || st.hasRegions()) {
                filtered.add(st);
            }
        }

        boolean entryCodeExists = false;
        int substateIndex=0;
        for (substateIndex=0; substateIndex<filtered.size(); substateIndex++) {
            State nextState = filtered.get(substateIndex);
            if (nextState.hasExitAction() || nextState.isComposite() || nextState.hasRegions()) {
                entryCodeExists = true;
                exitCode += cw.defaultLineEnding();
                exitCode += cw.indentString(indentLevel) + conditionalSpec.caseHeader(state.getName(), nextState.getName(), substateIndex, state.getSubstates().size()) + "\n";

                if (nextState.isComposite()) {
                    writeSubstateCode(nextState, indentLevel + 1, cw, sm);
                }
                if (nextState.hasRegions()) {
                    List<Region> regions = nextState.getRegions();
                    for (Region region : regions) {
                        State rootState = region.getStateTree().getRootState();
                        RegionProxyState proxy = new RegionProxyState(region, rootState);
                        writeSubstateCode(proxy, indentLevel + 1, cw, region);
                    }
                }
                exitCode += cw.indentText(languageSyntax.exitActionCall(nextState), indentLevel + 1, false);
                exitCode += cw.defaultLineEnding();

                if (!state.isTopLevel() || !state.getParent().isHistory()) {
                    adjustStateVar(nextState, Direction.UPWARDS, Timing.LATER, sm);
                }

            }
        }
        if (entryCodeExists) {
            exitCode += cw.indentText(conditionalSpec.caseHeader(state.getName(), "", substateIndex, filtered.size()), indentLevel, false);
            exitCode += cw.defaultLineEnding();
        }
    }

    // generate code to recursively execute the entry
    // code of a default history state
    private void writeEntryChain(State state, int indentLevel, CodeWriter cw, StateChart sm, HistoryState.HistoryKind kind, TransitionPath path) throws CodegenException {
        ConditionalSpec conditionalSpec = languageFactory.createConditionalSpec(cw, languageSyntax);
        EventSelectionSpec selectionSpec = languageFactory.createEventSelectionSpec(machineName);
        if (state.isHistory() &&  !CodegenConfig.getInstance().isTransitionsCanEndInHistoryStates()
                || (state.isHistory() && kind != null && CodegenConfig.getInstance().isTransitionsCanEndInHistoryStates())) {
            //  current state is a composite state, execute entry code of the default state
            // its working similar to writeSubstateCode. It builds a switch statement that branches
            // by state id
            cw.writeLineIndented(adjustStateVar(state, Direction.DOWNWARDS, Timing.IMMEDIATELY, sm) + languageSyntax.commentOpen() + " entry chain " + languageSyntax.commentClose(), indentLevel);
            boolean entryCodeExists = false;
            List<State> substates = sm.getStateTree().getChildStates(state, false);

            List<State> filtered = new ArrayList<>();
            // generate state labels only for states with on_entry code, substates or regions
            for (State st : substates) {
                if (st.hasEntryAction() || st.isComposite() || st.hasRegions() ) {
                    filtered.add(st);
                }
            }

            int numStates = filtered.size();
            int index=0;
            for (index = 0; index < numStates; index++) {
                State nextState = filtered.get(index);
                if (nextState.hasEntryAction() || nextState.isComposite() || nextState.hasRegions()) {
                    entryCodeExists = true;

                    cw.writeLineIndented(conditionalSpec.caseHeader(state.getName(), nextState.getName(), index, numStates), indentLevel);

                    String entryActionCall = languageSyntax.entryActionCall(nextState);
                    if (entryActionCall != null) {
                        cw.writeLine(cw.indentText(entryActionCall, indentLevel + 1, false));
                    }

                    if (nextState.isComposite()) {
                        writeEntryChain(nextState, indentLevel + 1, cw, sm, kind, path);
                    } else if (nextState.hasRegions()) {
                        List<Region> regions = nextState.getRegions();
                        for (Region region : regions) {
                            RegionProxyState proxy = new RegionProxyState(region, region.getStateTree().getRootState());
                            writeEntryChain(proxy, indentLevel + 1, cw, region, kind, path);
                        }
                    }

                }
            }

            if (entryCodeExists) {
                cw.writeLine(cw.indentText(conditionalSpec.caseHeader(state.getName(), "", index, numStates), indentLevel, false));
            }
        } else {
            // Initial transition
            State target = sm.getInitialState(state);
            if (target instanceof Choice) {
                //==================================
                Map<String, ArrayList<Transition>> branches = sm.getEventTransitions(sm.getInitialSubstate(state), true);

                EventSelectionSpec choiceSpec = languageFactory.createEventSelectionSpec(machineName);


                int numBranches = 0;
                try {
                    numBranches = branches.get("").size();
                } catch (Exception e) {
                    numBranches = branches.get(null).size();
                }

                cw.writeLineIndented(adjustStateVar(state, Direction.DOWNWARDS, Timing.IMMEDIATELY, sm) + " " + languageSyntax.commentOpen() + " Default in entry chain " + languageSyntax.commentClose(), indentLevel);

                cw.writeLineIndented("", indentLevel);
                cw.writeLineIndented(languageSyntax.commentOpen() + " Init ends in choice, select default state based on given guards " + languageSyntax.commentClose(), indentLevel);

                for (int branchIndex = 0; branchIndex < numBranches; branchIndex++) {
                    Transition nextTr = null;
                    try {
                        nextTr = branches.get("").get(branchIndex);
                    } catch (Exception e) {
                        nextTr = branches.get(null).get(branchIndex);
                    }
                    State nextState = sm.getStateTree().findState(nextTr.getTarget());

                    String  caseLabel;
                    if (nextTr.getGuard().equals("else")) {
                        caseLabel = choiceSpec.caseLine("", branchIndex, numBranches, false, nextTr.isConditional());
                    } else {
                        caseLabel = choiceSpec.caseLine(nextTr.getGuard(), branchIndex, numBranches, false, nextTr.isConditional());
                    }

                    cw.writeLineIndented(caseLabel, indentLevel);

                    //      perform transition actions if there are any
                    if (nextTr.getAction() != null && nextTr.getAction().length() != 0) {
                        cw.writeRaw(cw.indentText(selectionSpec.actionCode(nextTr.getAction() + cw.defaultLineEnding()), indentLevel+1, false));
                    }

                    if (nextState.hasEntryAction()) {
                        cw.writeRaw(cw.indentText(languageSyntax.entryActionCall(nextState), indentLevel+1, false));
                    }

                    if (nextState.isComposite()) {
                        writeEntryChain(nextState, indentLevel+1, cw, sm, kind, path);
                    } else if (nextState.hasRegions()) {
                        List<Region> regions = nextState.getRegions();
                        for (Region region : regions) {
                            RegionProxyState proxy = new RegionProxyState(region, region.getStateTree().getRootState());
                            writeEntryChain(proxy, indentLevel+1, cw, region, kind, path);
                        }
                    }else {
                        cw.writeLineIndented(adjustStateVar(nextState, Direction.DOWNWARDS, Timing.IMMEDIATELY, sm) + " " + languageSyntax.commentOpen() + " Selective default in entry chain " + languageSyntax.commentClose(), indentLevel+1);
                    }

                }
                cw.writeLineIndented(choiceSpec.caseLine("", numBranches, numBranches, false, false), indentLevel); // end switch case
                //==============



            } else {
                Transition nextTr = sm.getInitialTransition(target);

                if (nextTr.getAction() != null && nextTr.getAction().length() != 0) {

                    cw.writeLine(cw.indentText(selectionSpec.actionCode(nextTr.getAction()), indentLevel, false));
                }

                if (target.hasEntryAction()) {
                    cw.writeRaw(cw.indentText(languageSyntax.entryActionCall(target), indentLevel, false));
                }

                // modify state var in the activation
                cw.writeLineIndented(adjustStateVar(state, Direction.DOWNWARDS, Timing.IMMEDIATELY, sm) + " " + languageSyntax.commentOpen() + " Default in entry chain " + languageSyntax.commentClose(), indentLevel);

                if (target.isComposite()) {
                    writeEntryChain(target, indentLevel, cw, sm, kind, path);
                } else if (target.hasRegions()) {
                    List<Region> regions = target.getRegions();
                    for (Region region : regions) {
                        RegionProxyState proxy = new RegionProxyState(region, region.getStateTree().getRootState());
                        writeEntryChain(proxy, indentLevel, cw, region, kind, path);
                    }
                } else {
                    cw.writeLineIndented(adjustStateVar(target, Direction.DOWNWARDS, Timing.IMMEDIATELY, sm) + " " + languageSyntax.commentOpen() + " Default in entry chain " + languageSyntax.commentClose(), indentLevel);
                }
            }
        }
    }

    /**
     * generates code which sets state variables either upwards
     * (when the chain of the required updates ends)
     * or downwards in the initial chain
     *
     * @param nextState state whose parent's state variable is set
     * @param going     direction of the update
     * @param when      write the code now or collect it for later
     * @param sm        statechart
     * @return the generated code, null if it was collected for later
     */
    private String adjustStateVar(State nextState, Direction going, Timing when, StateChart sm) throws CodegenException {
        String code = null;
        if (going == Direction.UPWARDS) {
            // don't set state var for the root level
            if (!nextState.getParent().isHistory() && !nextState.isTopLevel()) {

                State defaultState = sm.getInitialState(nextState.getParent());

                String parentName = nextState.getParent().getName();
                if (parentName.equals(sm.getStateTree().getRootState().getName())) {
                    if (sm.isInRegion()) {
                        Region region = (Region)sm;
                        // the root of a region is named after the region
                        parentName = region.getName();
                    } else {
                        parentName = "";
                    }
                }

                if (CodegenConfig.getInstance().isInlineChangeToStateCode()) {
                    code = languageSyntax.stateVarReference(languageSyntax.copyKind(sm,nextState,inRegion)) +parentName+  " = " + languageSyntax.statesPrefix() + languageSyntax.identity(defaultState.getName()) + ";";
                } else {
                    code = machineName.toLowerCase() + "ChangeToState" + parentName + "(" + languageSyntax.instanceArgument(true) + languageSyntax.statesPrefix() + languageSyntax.identity(defaultState.getName()) + ");";
                }
                if (when==Timing.LATER) {
                    pendingStateVars.put(parentName,code);
                    return null;
                } else {
                    pendingStateVars.remove(parentName);
                    return code;
                }
            }
        } else if(going ==Direction.DOWNWARDS){
            String parentName = nextState.getParent().getName();
            if (parentName.equals(sm.getStateTree().getRootState().getName())) {
                if (sm.isInRegion()) {
                    Region region = (Region)sm;
                    // the root of a region is named after the region
                    parentName = region.getName();
                } else {
                    parentName = "";
                }
            }
            code = "";
            // do not set a state var for a region proxy state
            if (!(nextState instanceof RegionProxyState)) {
                if (CodegenConfig.getInstance().isInlineChangeToStateCode()) {
                    code = languageSyntax.stateVarReference(languageSyntax.copyKind(sm,nextState,inRegion)) +parentName + " = " + languageSyntax.statesPrefix() + languageSyntax.identity(nextState.getName()) + ";";
                } else {
                    code = machineName.toLowerCase() + "ChangeToState" + parentName + "(" + languageSyntax.instanceArgument(true) + languageSyntax.statesPrefix() + languageSyntax.identity(nextState.getName()) + ");";
                }
            }
            if (when==Timing.LATER) {
                pendingStateVars.put(parentName,code);
                return null;
            } else{
                pendingStateVars.remove(parentName);
                return code;
            }
        }
        return "Error in adjustStateVar()";
    }

    public void writeStateFunction(CodeWriter cw, String modelFileName, int level, StateChart sm) throws CodegenException {
        cw.newLine();
        cw.writeLineIndented(languageSyntax.switchStart(""), level);
        writeStateBodies(sm.getStateTree().getRootState(), level, cw, sm);
        cw.newLine();

        cw.writeLine(cw.indentText(languageSyntax.switchEnd("stateVar_" + sm.getStateTree().getRootState().getName()), level, false));
    }

    protected void writeRegionFunction(CodeWriter cw, String modelFileName, int level, Region region) throws CodegenException {
        cw.writeLine("");
        this.inRegion = true;
        cw.writeLineIndented(languageSyntax.switchStart(region.getName()), level);

        writeStateBodies(region.getStateTree().getRootState(), level, cw, region);
        cw.writeLine("");

        cw.writeLine(cw.indentText(languageSyntax.switchEnd("stateVar_" + region.getStateTree().getRootState().getName()), level, false));

        inRegion = false;
    }


    /**
     * Method getExitStates() collects the states on the shortest transition path
     * up to the common ancestor whose exit code can be written once for all given transitions
     *
     * @param list  transitions triggered by the same event
     * @param out   code writer
     * @param model state chart
     * @return states on the shortest path below the common ancestor
     */
    private List<State> getExitStates(List<Transition> list, CodeWriter out, StateChart model) {
        List<State> ret = new ArrayList<>();
        List<TransitionPath> transPaths = new ArrayList<TransitionPath>();

        int minLen = 0;
        for (Transition trans : list) {
            if (trans.isInnerTransition()) {
                if (list.size() > 1) {
                    System.out.println("Attention: There is an inner transition and at least one other transition triggered by the same event (" + trans.getEvent() + ").\n\tExit code optimization can't take place.\n\tI.e. exit code which delives a result evaluated in a guard does not work!");
                }
                return ret;
            }
        }

        for (Transition trans : list) {
            TransitionPath path = new TransitionPath(trans, model);
            int len = path.getLength();
            if ( minLen == 0) {
                minLen = len;
            }
            // put shorter paths in front
            if (len < minLen) {
                minLen = len;
                transPaths.add(0, path);
            } else {
                transPaths.add(path);
            }

        }

        // now collect the states on the shortest path up to the common ancestor
        try {
            TransitionPath shortestPath = transPaths.get(0);
            State ancestor = shortestPath.getCommonAncestor();
            int len = shortestPath.getLength();

            for (int i=0; i < len; i++) {
                State exitState = shortestPath.getStateAt(i);
                if (exitState.equals(ancestor)) {
                    // do not include the common ancestor
                    return ret;
                }
                for (TransitionPath path : transPaths) {
                    if (!(path.getStateAt(i).equals(exitState)) || exitState.equals(path.getCommonAncestor())) {
                        // not left by every transition
                        return ret;
                    }
                }
                ret.add(exitState);
            }
        } catch (Exception e) {
            // no path or a path shorter than the index: keep the states collected so far
        }

        return ret;
    }


    private void writeStateBodies(State state, int level, CodeWriter cw, StateChart sm) throws CodegenException {

        List<State> substates = sm.getStateTree().getChildStates(state, false);

        boolean first = false;
        for (State substate : substates) {
            cw.writeLine("");

            // Write case label

            if (!first) {
                cw.writeLineIndented(languageSyntax.caseLabel(substate, sm), level + 1);
                first = true;
            } else {
                cw.writeLineIndented(languageSyntax.caseLabelFor(substate, sm), level + 1);
            }

            // Action code
            if (substate.hasDoAction()) {
                cw.writeLineIndented(languageSyntax.commentOpen() + " action code " + languageSyntax.commentClose(), level + 2);
                cw.writeLine(cw.indentText(languageSyntax.doActionCall(substate), level + 2, false));
                cw.writeLine("");
            }

            SortedSet<String> eventSet = null;
            if(CodegenConfig.getInstance().checkReverseStateProcessingOrder()) {
                cw.writeLineIndented("//-- RevOr Check for events starting on this state", level + 2);

                Map<String, ArrayList<Transition>> branches = sm.getEventTransitions(substate, true);
                eventSet = new TreeSet<String>(branches.keySet());

                if (!eventSet.isEmpty()) {
                    writeEventChecks(level, cw, sm, branches, eventSet);
                    cw.writeLineIndented("//-- RevOr end of Check for events starting on this state", level + 2);
                }
                if (substate.isComposite() || substate.hasRegions()){
                    if (!eventSet.isEmpty()) {
                        level++;
                        cw.writeRaw(cw.defaultLineEnding());
                        cw.writeIndented(languageSyntax.commentOpen() + " Check if event was already processed " + languageSyntax.commentClose()  +"\n", level + 1);
                        cw.writeLineIndented(branchWriter.openProcessedCheck(), level + 1);
                        cw.writeRaw(cw.defaultLineEnding());
                    }
                }
            }

            if (substate.isComposite()) {
                cw.newLine();
                cw.writeLineIndented(languageSyntax.switchStart(substate.getName()), level + 2);

                writeStateBodies(substate, level + languageFactory.getIndentStep(), cw, sm);

                cw.newLine();
                cw.writeLine(cw.indentText(languageSyntax.switchEnd(substate.getName()), level + 2, false));
            } else if (substate.hasRegions()) {
                cw.writeLineIndented(languageSyntax.commentOpen() + " calling region code " + languageSyntax.commentClose(), level + 2);

                List<Region> regions = substate.getRegions();
                for (int i = 0; i < regions.size(); i++) {
                    Region region = regions.get(i);

                    cw.writeLine(cw.indentText(languageSyntax.evConsumedOrTransitionCall(sm, region, machineName), level + 2, false));

                }

            }

            if(!CodegenConfig.getInstance().checkReverseStateProcessingOrder()) {
                Map<String, ArrayList<Transition>> branches = sm.getEventTransitions(substate, true);
                eventSet = new TreeSet<String>(branches.keySet());

                if (!eventSet.isEmpty()) {
                    if (substate.isComposite() || substate.hasRegions()){
                        level++;
                        cw.writeRaw(cw.defaultLineEnding());
                        cw.writeIndented(languageSyntax.commentOpen() + " Check if event was already processed " + languageSyntax.commentClose()  +"\n", level + 1);
                        cw.writeLineIndented(branchWriter.openProcessedCheck(), level + 1);
                        cw.writeRaw(cw.defaultLineEnding());
                    }

                    writeEventChecks(level, cw, sm, branches, eventSet);

                    if (substate.isComposite() || substate.hasRegions()) {
                        cw.writeLineIndented(branchWriter.closeBlock(), level + 1);
                        level--;
                    }
                }
            }

            if(CodegenConfig.getInstance().checkReverseStateProcessingOrder()){
                if (substate.isComposite() || substate.hasRegions()) {
                    // close if statement
                    if (!eventSet.isEmpty()) {
                        cw.writeLineIndented("//-- RevOr write closing statement of the check if events were processed in substates", level + 1);
                        cw.writeLineIndented(branchWriter.closeBlock(), level+1);
                        level--;
                    }
                }
            }

            cw.writeIndented(languageSyntax.caseBreak(substate.getName()), level + 1);
            cw.newLine();
        }
    }

    private void writeEventChecks(int level, CodeWriter cw, StateChart sm, Map<String, ArrayList<Transition>> branches, SortedSet<String> eventSet) throws CodegenException {
        int numEvents = eventSet.size();
        int eventIndex = 0;
        EventSelectionSpec selectionSpec = languageFactory.createEventSelectionSpec(machineName);
        for (String event : eventSet) {
            List<Transition> list = branches.get(event);
            List<State> exitCodeStates = getExitStates(list, cw, sm);
            Transition nextTr = list.get(0);
            cw.writeLineIndented(selectionSpec.caseLine(selectionSpec.eventName(event, nextTr.isConditional(), machineName, nextTr), eventIndex, numEvents, true, nextTr.isConditional()), level + 2);
            eventIndex++;
            // write exit code for the shortest pathes
            if (CodegenConfig.getInstance().isOptimizeExitCode()) {
                boolean writeExit = true;
                for (State state : exitCodeStates) {
                    if (writeExit) {
                        writeExit = false;
                        if (state.isComposite() || state.hasRegions()) {
                            exitCodeStates.clear();
                            break;
                        }
                    }
                    if (!sm.getStateTree().isExcluded(state)) {
                        writeOnExit(level, cw, sm, level + 1, state);
                    }
                }
            }
            writeTransitions(level + 2, list, cw, sm, exitCodeStates);
        }

        // invoke empty path otherwise
        cw.writeRaw(cw.indentText(selectionSpec.caseLine("", eventIndex, numEvents, true, false), level + 2, false) + "\n");
    }

    private void writeTransitions(int level, List<Transition> list, CodeWriter cw, StateChart sm, List<State> exitCodeStateList) throws CodegenException {
        int numTransitions = list.size();
        int transitionIndex = 0;
        EventSelectionSpec selectionSpec = languageFactory.createEventSelectionSpec(machineName);

        boolean hasDefaultCase = true;
        boolean hasGuard = false;
        boolean conditionalEvent = false;

        int levelIncrement = 0;
        for (Transition nextTr : list) {
            pendingStateVars.clear(); // state variable updates collected for this transition
            hasGuard = nextTr.hasGuard();
            conditionalEvent = nextTr.isConditional();
            if (hasGuard) {
                String guardExpr = nextTr.getGuard();
                levelIncrement = 1;
                String caseLabel;
                if (guardExpr.equals("else")) {
                    hasDefaultCase = false;
                    caseLabel = selectionSpec.caseLine("", transitionIndex, numTransitions, hasDefaultCase, conditionalEvent);
                } else {
                    caseLabel = selectionSpec.caseLine(selectionSpec.guardExpression(guardExpr), transitionIndex, numTransitions, hasDefaultCase, true);
                }
                cw.writeLineIndented(caseLabel, level + levelIncrement);

            }

            if (nextTr.isInnerTransition()) {
                cw.writeLineIndented(branchWriter.markConsumed(nextTr), 1 + level + levelIncrement);
                if (nextTr.hasAction()) {
                    String actionCode = selectionSpec.actionCode(nextTr.getAction());
                    cw.writeLineIndented(languageSyntax.commentOpen() + " Action code for inner transition " + languageSyntax.commentClose(), 1 + level + levelIncrement);
                    cw.writeLine(cw.indentText(actionCode, 1 + level + levelIncrement, false));
                    cw.writeRaw(cw.defaultLineEnding());
                }
            } else {
                TransitionPath transPath = new TransitionPath(nextTr, sm);

                cw.writeIndented(languageSyntax.commentOpen() + " Transition from " + transPath.getSourceState().getName()
                        + " to " + transPath.getTargetState().getName() + languageSyntax.commentClose() + "\n",1 + level + levelIncrement);

                // write validation code
                if (CodegenConfig.getInstance().isValidationCall()) {
                    String fromPath = sm.getState(nextTr.getSource()).getName();
                    String toPath = sm.getState(nextTr.getTarget()).getName();

                    cw.writeLineIndented(languageSyntax.validationHandlerCall(fromPath, toPath, machineName), 1 + level + levelIncrement);
                }

                cw.writeLineIndented(branchWriter.markConsumed(nextTr), 1 + level + levelIncrement);

                writeTransitionActions(level, cw, sm, selectionSpec, levelIncrement, nextTr, transPath, exitCodeStateList);
            }

            transitionIndex++;
            if(!(nextTr.isInnerTransition())) {
                Set<String> keys = pendingStateVars.keySet();
                if (!keys.isEmpty())
                    cw.writeLineIndented(languageSyntax.commentOpen() + " adjust state variables " + languageSyntax.commentClose(), level+ 1 + levelIncrement);
                for (String key:keys) {
                    cw.writeLine(cw.indentText(pendingStateVars.get(key), level + 1 + levelIncrement, false));
                }
            }
            if (CodegenConfig.getInstance().getTargetLanguage() == CodegenConfig.TargetLanguage.RUST) {
                cw.writeLineIndented(languageSyntax.nullTransitionAction(sm.getState(nextTr.getSource()), sm.getState(nextTr.getTarget()), nextTr), level + 1 + levelIncrement);
            }
            String traceEventCall = languageSyntax.traceEventCall(nextTr, nextTr.getGuard(), getEventMap());
            if (traceEventCall != null) {
                String inRegionStr;
                if (sm.isInRegion()) {
                    inRegionStr = sm.toString();
                } else {
                    inRegionStr="";
                }

                if (CodegenConfig.getInstance().getTargetLanguage() == CodegenConfig.TargetLanguage.GOLang) {
                    cw.writeLineIndented(traceEventCall, level + 1 + levelIncrement);
                } else {
                    cw.writeLineIndented(languageSyntax.traceCallPrefix() + machineName + inRegionStr + traceEventCall, level + 1 + levelIncrement);
                }
            }
        }

        if (hasGuard) {
            cw.writeLine(cw.indentText(selectionSpec.caseLine("", transitionIndex, numTransitions, hasDefaultCase, conditionalEvent), level + levelIncrement, false));
        }

    }

    // walks the transition path and writes exit code, transition action and entry code
    public void writeTransitionActions(int level, CodeWriter cw, StateChart sm, EventSelectionSpec selectionSpec, int levelIncrement,
            Transition nextTr, TransitionPath transPath, List<State> exitCodeStateList) throws CodegenException {
        HistoryState.HistoryKind kind = null;
        HistoryState history = sm.getHistoryStates().get(nextTr.getTarget());
        if (history != null) {
            kind = history.getKind();
        }
        for (State state : transPath) {
            boolean entering = transPath.isEntering();
            if (transPath.isAtTop() && nextTr.hasAction()) {
                String actionCode = selectionSpec.actionCode(nextTr.getAction());
                cw.writeLineIndented(languageSyntax.commentOpen() + " Action code for transition " + languageSyntax.commentClose(), 1 + level + levelIncrement);
                cw.writeLine(cw.indentText(actionCode, 1 + level + levelIncrement, false));
                cw.writeRaw(cw.defaultLineEnding());
            }
            if (sm.getStateTree().isExcluded(state)) {
                continue;
            }
            if (transPath.isAtSource() && state.isComposite() || transPath.isAtSource() && state.hasRegions()) {
                exitCode = "";
                if (state.isComposite()) {
                    writeSubstateCode(state, 1 + level + levelIncrement, cw, sm);
                } else if (state.hasRegions()) {
                    cw.writeLine("");
                    cw.writeIndented(languageSyntax.commentOpen() + " Exit code for regions in state " + state.getName() + languageSyntax.commentClose(), 1 + level + levelIncrement);
                    for (Region region : state.getRegions()) {
                        writeSubstateCode(new RegionProxyState(region, region.getStateTree().getRootState()), 1 + level + levelIncrement, cw, region);
                    }
                    cw.writeLine("");
                }
                cw.writeLineIndented(exitCode, level + 1);
                if (state.hasExitAction()) {
                    cw.writeRaw(cw.indentText(languageSyntax.exitActionCall(state), 1 + level + levelIncrement, false));
                    cw.writeRaw(cw.defaultLineEnding());
                }
                continue;
            }
            if (transPath.isAtTarget() && state.isComposite() || transPath.isAtTarget() && state.hasRegions()) {
                if (state.hasEntryAction()) {
                    cw.writeLineIndented(languageSyntax.commentOpen() + " OnEntry code of state " + state.getName() + languageSyntax.commentClose(), 1 + level + levelIncrement);
                    cw.writeRaw(cw.indentText(languageSyntax.entryActionCall(state), 1 + level + levelIncrement, false));
                }
                if (state.isComposite()) {
                    writeEntryChain(state, 1 + level + levelIncrement, cw, sm, kind, transPath);
                } else if (state.hasRegions()) {
                    cw.writeLine("");
                    cw.writeLineIndented(languageSyntax.commentOpen() + " Entry code for regions in state " + state.getName() + languageSyntax.commentClose(), 1 + level + levelIncrement);
                    for (Region region : state.getRegions()) {
                        adjustStateVar(state, Direction.DOWNWARDS, Timing.LATER, sm);
                        writeEntryChain(new RegionProxyState(region, region.getStateTree().getRootState()), 1 + level + levelIncrement, cw, region, kind, transPath);
                    }
                    cw.writeLine("");
                }
                cw.writeRaw(cw.defaultLineEnding());
                continue;
            }
            if (entering && transPath.isAtTop()) {
                continue;
            }
            if (entering) {
                if (state.hasEntryAction()) {
                    cw.writeLineIndented(languageSyntax.commentOpen() + " OnEntry code of state " + state.getName() + languageSyntax.commentClose(), 1 + level + levelIncrement);
                    cw.writeRaw(cw.indentText(languageSyntax.entryActionCall(state), 1 + level + levelIncrement, false));
                }
                adjustStateVar(state, Direction.DOWNWARDS, Timing.LATER, sm);
                cw.writeRaw(cw.defaultLineEnding());
                continue;
            }
            if (CodegenConfig.getInstance().isOptimizeExitCode()) {
                // exit code of these states was already written before the transitions
                if (exitCodeStateList.contains(state)) {
                    continue;
                }
                writeOnExit(level, cw, sm, levelIncrement, state);
                continue;
            }
            writeOnExit(level, cw, sm, levelIncrement, state);
        }
    }

    public void writeOnExit(int topLevel, CodeWriter cw, StateChart sm, int indentLevel, State state) throws CodegenException {
        if (state.hasExitAction()) {
            cw.writeLineIndented(languageSyntax.commentOpen() + " OnExit code of state " + state.getName() + languageSyntax.commentClose(), indentLevel + topLevel + 1);
            cw.writeRaw(cw.indentText(languageSyntax.exitActionCall(state), indentLevel + 1 + topLevel, false));
        }

        adjustStateVar(state, Direction.UPWARDS, Timing.LATER, sm);
        cw.writeRaw(cw.defaultLineEnding());
    }

    public void setMachineName(String name) {
        this.machineName = name;
    }

    public void writeTraceEventsC(String machineName, String fileName, FileWriter fw, String modelFileName, StateChart model) {
        CodeWriter cw = new CodeWriter();
        cw.setWriter(fw);
        CodeStyle codeStyle = languageSyntax;

        EventMap eventMap = getEventMap();

        writeCopyright(cw, codeStyle);
        cw.writeLine(codeStyle.commentOpen() + " This file is generated from " + fileName + " - do not edit manually " + codeStyle.commentClose());
        cw.writeLine(codeStyle.commentOpen() + " Generated on: " + CodegenConfig.getInstance().getVersionHeader() + codeStyle.commentClose() + " \n\n");
        cw.writeLine("");

        cw.writeLine("const char* const " + machineName + "TraceEvents[] = {");

        if (eventMap.getEventCount() > 0) {
            for (String event : eventMap.getEvents()) {
                cw.writeLine(cw.indentString(1) + "\"" + StringEscaper.escape(event) + "\",");
            }
            cw.writeLine(cw.indentString(1) + "\"__INIT__\"");
        }

        cw.writeLine("};");
    }

    public void writeTraceEventsCpp(String machineName, String fileName, FileWriter fw, String modelFileName, StateChart model) {
        CodeWriter cw = new CodeWriter();
        cw.setWriter(fw);
        CodeStyle codeStyle = new CppSyntax();
        NamespaceHelper hlp = new NamespaceHelper();
        int ind = 0;

        EventMap eventMap = getEventMap();

        writeCopyright(cw, codeStyle);
        cw.writeLine(codeStyle.commentOpen() + " This file is generated from " + fileName + " - do not edit manually " + codeStyle.commentClose());
        cw.writeLine(codeStyle.commentOpen() + " Generated on: " + CodegenConfig.getInstance().getVersionHeader() + codeStyle.commentClose() + " \n\n");
        if (CodegenConfig.getInstance().isUseStdLibrary()) {
            cw.writeLine("");
            cw.writeLine("#include <string>");
            cw.writeLine("");
        }

        ind = hlp.openNamespace(cw, ind);

        cw.writeLine("");

        if (CodegenConfig.getInstance().isUseStdLibrary()) {
            cw.writeLine(cw.indentString(ind) + "std::string " + machineName + "TraceEvents[] = {");
        } else {
            cw.writeLine(cw.indentString(ind) + "const char* " + machineName + "TraceEvents[] = {");
        }

        //insert events
        if (eventMap.getEventCount() > 0) {
            for (String event : eventMap.getEvents()) {
                cw.writeLine(cw.indentString(ind) + "\"" + StringEscaper.escape(event) + "\",");
            }
            cw.writeLine(cw.indentString(ind) + "\"__INIT__\"");
        }

        cw.writeLine(cw.indentString(ind) + "};");

        cw.writeLine("");

        //close namespace
        hlp.closeNamespace(cw, 0);

        cw.writeLine("");
    }

    public void writeEventHeader(String machineName, String fileName, FileWriter fw, String modelFileName, boolean asJavaClass, StateChart model) {
        CodeWriter cw = new CodeWriter();
        cw.setWriter(fw);
        CodeStyle codeStyle = languageSyntax;
        int ind = 0;

        EventMap eventMap = getEventMap();

        writeCopyright(cw, codeStyle);
        cw.writeLine(codeStyle.commentOpen() + " This file is generated from " + fileName + " - do not edit manually " + codeStyle.commentClose());
        cw.writeLine(codeStyle.commentOpen() + " Generated on: " + CodegenConfig.getInstance().getVersionHeader() + codeStyle.commentClose() + " \n\n");

        //surround with extra stuff or not
        NamespaceHelper hlp = new NamespaceHelper();
        if (!asJavaClass) {
            hlp.writeHeaderGuardStart(cw, fileName.toUpperCase() + hlp.namespaceMacroPrefix());
            if(CodegenConfig.getInstance().isUseStdLibrary()) {
                cw.writeLine("");
                cw.writeLine("#include <cstdint>");
                cw.writeLine("#include <string>");
                cw.writeLine("#include <array>");
            } else {
                cw.writeLine("");
                cw.writeLine(CodegenConfig.getInstance().getAdditionalTraceIncludeValue());
            }
            ind = hlp.openNamespace(cw, 0);
            cw.writeLine("");
            cw.writeLine(cw.indentString(ind) + codeStyle.commentOpen() + "Simulation strings which can be sent to the state-machine statediagram.simulator via UDP" + codeStyle.commentClose());
            cw.writeLine(cw.indentString(ind) + codeStyle.commentOpen() + "or to print which event triggered a state change in trace code. " + codeStyle.commentClose());
            String defString = machineName + "_TRACE_EVENT_LEN (";
            cw.writeLine(cw.indentString(ind) + "#define " + defString.toUpperCase() + (eventMap.getEventCount()+1) + "U)");
            cw.writeLine("");

            //write functions here
            if(CodegenConfig.getInstance().isUseStdLibrary()) {
                cw.writeLine(cw.indentString(ind) + "void " + machineName + "TraceEvent(const " + CodegenConfig.getInstance().getEnumBaseTypeForEvents() + " evt);");
                cw.writeLine("");
                cw.writeLine(cw.indentString(ind) + "std::array<std::string const," + (eventMap.getEventCount()+1) + "U> const " + machineName + "TraceEvents {");
                if (eventMap.getEventCount() > 0) {
                    for (String event : eventMap.getEvents()) {
                        cw.writeLine(cw.indentString(ind+1) + "\"" + StringEscaper.escape(event) + "\",");
                    }
                    cw.writeLine(cw.indentString(ind+1) + "\"__INIT__\"");
                }
                cw.writeLine(cw.indentString(ind) + "};");
                cw.writeLine("");
            } else {
                if (CodegenConfig.getInstance().getTargetLanguage() == CodegenConfig.TargetLanguage.CX) {
                    cw.writeLine(cw.indentString(ind) + "void " + machineName + "TraceEvent(" + CodegenConfig.getInstance().getUint16Type() + " inst_id, "+ CodegenConfig.getInstance().getUint16Type() + " evt);");
                } else {
                    cw.writeLine(cw.indentString(ind) + "void " + machineName + "TraceEvent(" + CodegenConfig.getInstance().getUint16Type() + " evt);");
                }
            }
            List<Region> regions = model.getRegions();
            for (Region region : regions) {
                if (CodegenConfig.getInstance().getTargetLanguage() == CodegenConfig.TargetLanguage.CX) {
                    cw.writeLine(cw.indentString(ind) + "void " + machineName +  region.toString() + "TraceEvent(" + CodegenConfig.getInstance().getUint16Type() + " inst_id, "+ CodegenConfig.getInstance().getUint16Type() + " evt);");
                } else {
                    cw.writeLine(cw.indentString(ind) + "void " + machineName +  region.toString() + "TraceEvent(" + CodegenConfig.getInstance().getUint16Type() + " evt);");
                }
            }
            cw.writeLine("");

            //closing
            hlp.closeNamespace(cw, ind);
            cw.writeLine("\n#endif");
        } else {
            // no namespace, all events are written as a string table of a class

            cw.writeLine("\n/* Simulation events which can be sent to the state-machine statediagram.simulator */");
            cw.writeLine("class " + machineName + "{");
            cw.writeLine(cw.indentString(1) + "public String[] simulationEvents={");

            for (String event : eventMap.getEvents()) {
                cw.writeLine(cw.indentString(1) + "\"" + StringEscaper.escape(event) + "\",");
            }
            cw.writeLine(cw.indentString(1) + "\"__INIT__\"");

            cw.writeLine(cw.indentString(1) + "};");
            cw.writeLine("\n");
            cw.writeLine(cw.indentString(1) + "String getEventFromRef(int ref){");
            cw.writeLine(cw.indentString(2) + "return simulationEvents[ref];");
            cw.writeLine(cw.indentString(1) + "}");
            cw.writeLine("}");
        }
    }

    public void writeRegionPrototypes(String generatedMachineName, StateChart model, CodegenConfig provider,
                                      CodeWriter cw, CodeStyle codeStyle, int indentLevel) {
        if (model.getRegions().size() == 0) {
            return;
        }

        cw.writeLine(cw.indentString(indentLevel) + codeStyle.commentOpen() + " Region handler prototypes " + codeStyle.commentClose());

        List<Region> regions = model.getRegions();
        for (Region region : regions) {
            String returnString = buildRegionSignature(generatedMachineName, codeStyle, region, true);
            cw.writeLine(cw.indentString(indentLevel) + returnString + ";");
        }
    }

    protected String buildRegionSignature(String generatedMachineName, CodeStyle codeStyle, Region region, boolean forHeader) {
        String scope = "";
        String returnString = "";
        if (forHeader || CodegenConfig.getInstance().isCppxTemplateUse()) {
            scope="";
        } else {
            scope=codeStyle.scopeQualifier(generatedMachineName);
        }
        returnString += codeStyle.templatePrefix() + codeStyle.returnTypePrefix(generatedMachineName) + scope +  generatedMachineName + region.getName() + "(";

        returnString += codeStyle.eventParamDecl(generatedMachineName, region);
        return returnString;
    }


    public void writeRegionCode(String generatedMachineName, String fileName, StateChart model,
            CodeStyle codeStyle, ActionCode actionCode, CodeWriter cw, int indentLevel) throws CodegenException {
        cw.writeLine("");
        cw.writeLine("");

        List<Region> regions = model.getRegions();
        for (Region region : regions) {

            cw.writeLine("");
            cw.writeLine("");
            cw.writeLine(cw.indentString(indentLevel) + codeStyle.commentOpen() + " Region code for state " + region.getName() + codeStyle.commentClose());
            cw.writeLine("");

            String returnString = buildRegionSignature(generatedMachineName, codeStyle, region, false);

            cw.writeLine(cw.indentString(indentLevel) + returnString + codeStyle.openBrace(generatedMachineName));
            cw.writeLine("");

            cw.writeLine(cw.indentString(indentLevel+1) + codeStyle.evConsumedAssign(generatedMachineName, branchWriter));

            writeRegionFunction(cw, fileName, indentLevel+1, region);
            cw.writeLine("");

            cw.writeLine(cw.indentString(indentLevel+1) + "return evConsumed;");
            cw.writeLine(cw.indentString(indentLevel) + codeStyle.closeBrace());
            cw.writeLine("");
            cw.writeLine("");
        }
    }

    // builds the init code of a region: actions of the initial transition, entry actions
    // and the state variable settings; an initial choice is resolved by its guards
    public String buildInitCode(State state, StateChart region, int indentLevel) throws CodegenException{
        String initCode = "";
        State rEntry = region.getInitialSubstate(state);
        if (rEntry ==null){
            return initCode;
        }
        List<Transition> initTrs = region.getTransitionsFrom(rEntry, region.getStateTree().getRootState());
        if (initTrs.isEmpty()) {
            throw new CodegenException("Error: Did not find init transition");
        }

        Transition nextTr = initTrs.get(0);
        if (nextTr == null){
            return initCode;
        }
        State subStateTarget = region.getState(nextTr.getTarget());
        if (subStateTarget ==null){
            return initCode;
        }

        if (subStateTarget instanceof Choice){
            ActionFactory languageFactory = new ActionFactory();
            CodeWriter cw = new CodeWriter();
            EventSelectionSpec selSpec = languageFactory.createEventSelectionSpec(machineName);
            CodeStyle languageSyntax = languageFactory.createCodeStyle(machineName);
            Map<String, ArrayList<Transition>> branches = region.getEventTransitions(rEntry, false);

            EventSelectionSpec selectionSpec = languageFactory.createEventSelectionSpec(machineName);

            int numBranches =0;
            String key = "";
            try {
                numBranches = branches.get("").size();
            } catch (Exception e) {
                numBranches = branches.get(null).size();
                key = null;
            }
            if(nextTr.hasAction())
                initCode += cw.indentString(indentLevel) + nextTr.getAction()+ cw.defaultLineEnding();

            for (int branchIndex = 0; branchIndex < numBranches; branchIndex++) {


                nextTr = branches.get(key).get(branchIndex);
                State nextState = region.getStateTree().findState(nextTr.getTarget());




                String caseLabel = "";
                if (nextTr.getGuard().equals("else")) {
                    caseLabel = selectionSpec.caseLine("", branchIndex, numBranches, false, nextTr.isConditional());
                } else {
                    caseLabel = selectionSpec.caseLine(nextTr.getGuard(), branchIndex, numBranches, false, nextTr.isConditional());
                }

                initCode += cw.indentString(indentLevel) + caseLabel + cw.defaultLineEnding();

                //       perform transition actions if there are any
                if (nextTr.getAction() != null && nextTr.getAction().length() != 0) {
                    initCode += cw.indentText(selSpec.actionCode(nextTr.getAction()) + cw.defaultLineEnding(),indentLevel + 1, false);
                }

                if (nextState.hasEntryAction()) {
                    initCode += cw.indentText(languageSyntax.entryActionCall(nextState) + cw.defaultLineEnding(), indentLevel+1, false);
                }

                // modify state var in the activation
                initCode += cw.indentString(indentLevel+1) + adjustStateVar(nextState, Direction.DOWNWARDS, Timing.IMMEDIATELY, region) + cw.defaultLineEnding();
                if (nextState.isComposite()) {
                    initCode += buildInitCode(nextState, region, indentLevel+1);
                } else if (nextState.hasRegions()) {
                    List<Region> regions = nextState.getRegions();
                    for (Region reg : regions) {
                        initCode += buildInitCode(reg.getStateTree().getRootState(), reg, indentLevel+1);
                    }
                }
            }
            initCode += cw.indentString(indentLevel) + selectionSpec.caseLine("", numBranches, numBranches, false, false) + cw.defaultLineEnding(); // end switch case
        }
        else {
            CodeWriter cw = new CodeWriter();
            if (nextTr.hasAction()) {
                initCode += cw.indentText(nextTr.getAction() + "\n", indentLevel, false);
            }

            if (subStateTarget.hasEntryAction()) {
                initCode += cw.indentText(languageSyntax.entryActionCall(subStateTarget) + "\n", indentLevel, false);
            }
            if (!subStateTarget.getSubstates().isEmpty()){
                initCode += buildInitCode(subStateTarget, region, indentLevel);
            }
            else if (subStateTarget.hasRegions()) {
                List<Region> subRegions = subStateTarget.getRegions();
                for (Region reg : subRegions) {
                    initCode += buildInitCode(reg.getStateTree().getRootState(), reg, indentLevel);
                }
            }
        }
        return initCode;
    }

}
