/*
 * Writes the C++ member function bodies that report which states of a chart are active. The isIn
 * functions AND one equality test per ancestor level, and in region mode they also call the
 * enclosing state's isIn function. The innermost-state functions call those isIn functions, so the
 * isIn functions must exist in the generated class. The text goes to a CodeWriter or comes back as
 * a String. Naming follows a private CppSyntax and NamespaceHelper, and both consult the global
 * CodegenConfig.
 */
package statediagram.cpp;

import java.util.ArrayList;
import java.util.List;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.generator.CodeStyle;
import statediagram.model.ConnectorState;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.traversal.StateTraverser;
import statediagram.traversal.StateVisitor;
import text.CodeWriter;

public class CppSourceGenerator {
    StateChart chart = null;
    CodeStyle syntax;
    String className = null;
    NamespaceHelper namespaceHelper;

    /**
     * The syntax and the namespace helper are created here, so both read CodegenConfig as it
     * stands at construction.
     */
    public CppSourceGenerator(StateChart chart, String className) {
        this.chart = chart;
        this.syntax = new CppSyntax();
        this.className = className;
        this.namespaceHelper = new NamespaceHelper();
    }

    /**
     * Each region is passed as the chart with genIsInOtherRegion true, so every generated test
     * also requires the region's parent state to be active.
     */
    public void writeIsInFunctions(CodeWriter cw, int indentLevel) throws CodegenException {
        for (Region r : chart.getRegions()) {
            writeIsInFunctionsForChart(cw, indentLevel, r, true);
        }
    }

    /**
     * All function texts are concatenated first and handed to the writer in one writeRaw call.
     */
    public void writeIsInFunctionsForChart(CodeWriter cw, int indentLevel, StateChart stateChart, boolean genIsInOtherRegion) throws CodegenException {
        String isInString = "";
        for (State s : stateChart.getStateTree().getStates()) {
            if (s.isInitial()) {
                continue; // no isIn function for initial states
            }
            isInString += buildIsInCondition(cw, indentLevel, s, stateChart, genIsInOtherRegion);
        }
        cw.writeRaw(isInString);
    }

    /**
     * Writes getInnermostActiveStates. Depending on configuration it returns either a
     * std::forward_list or a pair of a fixed std::array and a count. Only leaf states that are
     * tested at run time through their isIn functions are included.
     */
    public void writeInnermostActiveStates(CodeWriter cw, int indentLevel) throws CodegenException {
        final ArrayList<State> innermostStates = new ArrayList<State>();
        StateVisitor v = new StateVisitor() {
            @Override
            public boolean visit(State state, StateChart o)
                    throws CodegenException {
                // Filters out connectors, initial, composite and final states and any state named
                // "root", and skips states already collected, so each leaf appears once.
                if (!innermostStates.contains(state) && !(state instanceof ConnectorState) && !state.isInitial() && !state.getName().equals("root") && !state.isComposite() && !state.isFinal()) {
                    innermostStates.add(state);
                }
                return true;
            }
        };
        StringBuilder sb = new StringBuilder();
        sb.append(cw.defaultLineEnding());
        String className_prepend_States_with_namespace = className + "::States";
        // One slot per region plus one; a chart with two regions gives an array of three states.
        int maximum_number_concurrent_active_states = (chart.getRegions().size() + 1);
        sb.append(cw.indentString(indentLevel) + "// Return innermost active states").append(cw.defaultLineEnding());
        if (CodegenConfig.getInstance().isUseForwardListForInnermostStates()) {
            if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
                sb.append(cw.indentString(indentLevel) + "auto " + className + "::getInnermostActiveStates(" + namespaceHelper.voidKeyword() + ") const -> std::forward_list<" + className_prepend_States_with_namespace + "> {").append(cw.defaultLineEnding());
            } else {
                sb.append(cw.indentString(indentLevel) + "const std::forward_list<" + className_prepend_States_with_namespace + "> " + className + "::getInnermostActiveStates(" + namespaceHelper.voidKeyword() + ") const {").append(cw.defaultLineEnding());
            }
            sb.append(cw.indentString(indentLevel + 1) + "std::forward_list<" + className_prepend_States_with_namespace + "> stateList;").append(cw.defaultLineEnding());
            sb.append(cw.defaultLineEnding());
            // The traversal fills innermostStates through the visitor above; the loop after it
            // depends on that list.
            new StateTraverser(v).traverse(chart.getStateTree().getRootState(), chart);
            for (State innermostActiveState : innermostStates) {
                sb.append(cw.indentString(indentLevel + 1) + "if ( isIn" + innermostActiveState.getName() + "() ) {");
                // push_front means the returned list holds active states in the reverse of
                // traversal order.
                sb.append("stateList.push_front(States::" + innermostActiveState.getName() + ");}").append(cw.defaultLineEnding());

            }
            sb.append(cw.indentString(indentLevel + 1) + "return stateList;").append(cw.defaultLineEnding());
        } else {
            String return_type = "std::pair<std::array<" + className_prepend_States_with_namespace + ", " + maximum_number_concurrent_active_states + ">, std::size_t>";
            if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
                sb.append(cw.indentString(indentLevel) + "auto " + className + "::getInnermostActiveStates(" + namespaceHelper.voidKeyword() + ") const -> " + return_type + " {").append(cw.defaultLineEnding());
            } else {
                sb.append(cw.indentString(indentLevel) + "const " + return_type + " " + className + "::getInnermostActiveStates(" + namespaceHelper.voidKeyword() + ") const {").append(cw.defaultLineEnding());
            }
            // The array is value-initialised with "= {}" and index counts the filled slots, so
            // callers read only the first index entries of the returned pair.
            sb.append(cw.indentString(indentLevel + 1) + "std::array<" + className_prepend_States_with_namespace + "," + maximum_number_concurrent_active_states + "> stateList = {};").append(cw.defaultLineEnding());
            sb.append(cw.indentString(indentLevel + 1) + "std::size_t index = 0;");
            sb.append(cw.defaultLineEnding());
            new StateTraverser(v).traverse(chart.getStateTree().getRootState(), chart);
            for (State innermostActiveState : innermostStates) {
                sb.append(cw.indentString(indentLevel + 1) + "if ( isIn" + innermostActiveState.getName() + "() ) {");
                sb.append("stateList[index++] = States::" + innermostActiveState.getName() + ";}").append(cw.defaultLineEnding());
            }
            sb.append(cw.indentString(indentLevel + 1) + "return {stateList, index};").append(cw.defaultLineEnding());
        }
        sb.append(cw.indentString(indentLevel) + "}").append(cw.defaultLineEnding());
        sb.append(cw.defaultLineEnding());
        cw.writeRaw(sb.toString());
    }


    /**
     * Builds one isIn function. The header opens "return((". Each ancestor entry except the last
     * adds one parenthesised equality test. The tail closes both parentheses and the function. For
     * a list of three entries, i runs over 0 and 1, and " && " is added only after i = 0.
     */
    private String buildIsInCondition(CodeWriter cw, int indentLevel, State
            state, StateChart
                      chart, boolean genIsInOtherRegion)
            throws CodegenException,
            NullPointerException {
        List<State> stateList = new ArrayList<State>();
        // The ancestor list decides both how many tests are made and where the loop stops.
        chart.getStateTree().collectAncestors(state, stateList);
        String t = "";
        String stateVar = "";
        StateChart c = null;
        t += isInFunctionHeader(cw, indentLevel, state);
        // steps through this state's parents from closest to most distant
        for (int i = 0; i < stateList.size() - 1; i++) {
            // create a condition for this layer
            stateVar = "stateVars." + syntax.getStateVarName();
            // c is the chart owning this ancestor; it is needed below for its root state or, in
            // region mode, its parent state.
            c = chart.getSubChart(stateList.get(i));
            if (genIsInOtherRegion) {
                State parent = stateList.get(i).getParent();
                // Top-level states use a variable suffixed with the region name, which requires
                // chart to be a Region in this mode.
                if (parent.getName().equals("root")) {
                    stateVar += ((Region) chart).getName();
                } else {
                    // With two entries or fewer nothing is appended here, so the test uses the
                    // bare state variable; otherwise the parent State is appended in string form.
                    if (stateList.size() > 2) {
                        stateVar += parent;
                    }
                }
            } else {

                // Outside region mode, states directly under the sub-chart's root use the bare
                // variable; deeper states get the parent's name as suffix.
                if (stateList.get(i).getParent() != c.getStateTree().getRootState()) {
                    stateVar += stateList.get(i).getParent().getName();
                }
            }
            t += "(" + stateVar + " == " + syntax.statesPrefix() + stateList.get(i).getName() + ")";
            if (i < stateList.size() - 2) {
                t += " && ";
            }
        }
        // c remains null only when the loop never ran, that is when the ancestor list has fewer
        // than two entries; generation then stops the whole process.
        if (c == null) {
            System.err.println("Error in IsIn* Code generation. Please submit a bug report providing a minimal example reproducing the error");
            System.exit(-1);
        }
        if (genIsInOtherRegion) {
            // Closes both parentheses opened in the header after ANDing with the region's parent
            // state's isIn call, so an inner state counts as active only while its enclosing state
            // is.
            t += " && isIn" + ((Region) c).getParentState().getName() + "()));}\n";
        } else {
            // Produces for example "return((a && b) ? (true) : (false));}", where the first ")"
            // closes the test group and the last closes the return expression.
            t += ") ? (true) : (false));}\n";
        }
        // Two line endings follow the newline, leaving blank lines between the generated
        // functions.
        t += cw.defaultLineEnding();
        return t + cw.defaultLineEnding();
    }

    /**
     * Only the opening part is returned: signature plus "{return((", which buildIsInCondition must
     * balance.
     */
    protected String isInFunctionHeader(CodeWriter cw, int indentLevel, State state) {
        String t = "";
        if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
            t += cw.indentString(indentLevel)+ "auto " + className + "::isIn" + state.getName() + "(" + namespaceHelper.voidKeyword() + ") const -> bool {return((";
        } else {
            t += cw.indentString(indentLevel) + "bool " + className + "::isIn" + state.getName() + "(" + namespaceHelper.voidKeyword() + ") const {return((";
        }
        return t;
    }

    /**
     * Returns getInnermostActiveState as a single if / else-if chain. The chain starts at the end
     * of states, so later list entries are tested first and win when several are active. For [A,
     * B, C] it tests isInC, then isInB, then isInA. If none is active, state keeps NUM_STATES.
     */
    public String writeGetInnermostActiveState(CodeWriter cw, int indentLevel, String machineName, StateChart rootChart, List<State> states) {
        StringBuilder sb = new StringBuilder();
        CodeStyle cppSyntax = new CppSyntax();
        NamespaceHelper namespaceHelper = new NamespaceHelper();

        String className_prepend_States_with_namespace = machineName + "::States";
        if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
            sb.append(cw.indentString(indentLevel) + "auto " + machineName + "::" + "getInnermostActiveState(" + namespaceHelper.voidKeyword() + ") const -> " + className_prepend_States_with_namespace + "{" + "\n");
        } else {
            sb.append(cw.indentString(indentLevel) + className_prepend_States_with_namespace + " " + machineName + "::" + "getInnermostActiveState(" + namespaceHelper.voidKeyword() + ") const {" + "\n");
        }


        sb.append("\n");
        // NUM_STATES is the value returned when no isIn call succeeds.
        sb.append(cw.indentString(indentLevel + 1) + machineName + "::States state = " + cppSyntax.statesPrefix() + "NUM_STATES;" + "\n");
        sb.append("\n");

        boolean first = true;
        boolean hasElseIf = false;
        // start at last element of sorted state list.
        int currentIndex = states.size() - 1;
        for (int ii = states.size(); ii > 0; ii--) {

            // Inside the loop currentIndex is never negative, so every pass after the first sets
            // hasElseIf and emits an else-if.
            if (first == false && currentIndex >= 0) {
                hasElseIf = true;
            }

            String stateName = states.get(currentIndex).getName();
            if (first) {
                sb.append(cw.indentString(indentLevel + 1) + "if(isIn" + stateName + "()){" + "\n");
                sb.append(cw.indentString(indentLevel + 2) + "state = " + cppSyntax.statesPrefix() + stateName + ";" + "\n");
            } else if (hasElseIf == true) {
                sb.append(cw.indentString(indentLevel + 1) + "}else if(isIn" + stateName + "()){" + "\n");
                sb.append(cw.indentString(indentLevel + 2) + "state = " + cppSyntax.statesPrefix() + stateName + ";" + "\n");
            }

            first = false;
            currentIndex--;
        }
        // Closes the last branch with an empty else before returning state.
        sb.append(cw.indentString(indentLevel + 1) + "}else{" + "\n");
        sb.append(cw.indentString(indentLevel + 2) + "// intentionally left blank" + "\n");
        sb.append(cw.indentString(indentLevel + 1) + "}" + "\n");
        sb.append(cw.indentString(indentLevel + 1) + "return (state);" + "\n");
        sb.append(cw.indentString(indentLevel) + "}");
        sb.append("\n");

        return sb.toString();
    }
}
