package statediagram.cppgen;

import java.util.ArrayList;
import java.util.List;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.generator.CodeStyle;
import statediagram.cpp.CppSyntax;
import statediagram.cpp.NamespaceHelper;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.TransitionTarget;
import statediagram.traversal.StateTraverser;
import statediagram.traversal.StateVisitor;
import text.CodeWriter;

/**
 * @brief the class does not generate the switch-case statements for the model.
 * However, it generates code that checks if the machine is currently in a given
 * state and provides isIn<State>(void) methods
 *
 */
public class ActiveStateChecker {

    StateChart model = null;
    CodeStyle naming = null;
    String machineName = null;
    NamespaceHelper parameterFormatter = null;

    /**
     * The constructor requires a statechart model.
     *
     * @param m statechart model.
     */
    public ActiveStateChecker(final StateChart m, final String machineName) {
        model = m;
        naming = new CppSyntax();
        this.machineName = machineName;
        parameterFormatter = new NamespaceHelper();
    }

    /**
     * Writes the isIn functions for the states of every region of the model.
     *
     * @param sw the output streamwriter
     * @param indent indention level for the code
     * @throws an {@link codegen.CodegenException}
     */
    public void writeIsInFunctions(final CodeWriter sw,
        final int indent) throws CodegenException {

        // Each region is passed as the chart with recursive set, so every isIn function generated
        // for it also calls isIn of the region's parent state.
        for (final Region r : this.model.getRegions()) {
            this.writeStateChecks(sw, indent, r, true);
        }
    }

    /**
     * Writes the isIn functions for the visible top-level states of the given
     * model.
     */
    public void writeStateChecks(final CodeWriter sw, final int indent,
        final StateChart m, final boolean recursive) throws CodegenException {
        /* Iterate over all toplevel substates to build conditions */
        String code = "";
        // Only the direct states of the chart's root region get an isIn function here. All text is
        // built first and written with one writeRaw call, so a CodegenException leaves nothing of
        // this chart written.
        for (final State s : m.getStateTree().getStates()) {
            if (s.isInitial()) {
                continue; /* skip hidden states */
            }
            /* Build the isIn function of the state */
            code += this.buildIsInCondition(sw, indent, s, m, recursive);
        }
        sw.writeRaw(code);
    }

    /**
     * Collect all innermost states of the machine
     *
     * @param sw the output streamwriter
     * @throws an {@link codegen.CodegenException}
     */
    public void writeInnermostActiveStates(final CodeWriter sw,
        final int indent) throws CodegenException {

        // Filled by the visitor below. The order of this list decides the order of the generated
        // if statements.
        final ArrayList<State> innermost = new ArrayList<State>();

        /* Visitor to collect all innermost states */
        final class CollectingVisitor implements StateVisitor {

            @Override
            public boolean visit(final State s, final StateChart r)
                throws CodegenException {
                // The contains check keeps a state once even if the traversal reaches it more than
                // once. A state is kept only if it is not a transition target, not hidden, not
                // pseudo, not composite and not named root.
                if (!innermost
                    .contains(s) &&
                    /* avoid duplicates */
                    !(s instanceof TransitionTarget) &&
                    /* exclude transition target pseudo states */
                    !s.isInitial() &&
                    /* exclude hidden states */
                    !s.getName().equals("root") &&
                    /* exclude root state */
                    !s.isFinal() &&
                    /* exclude pseudo states */
                    !s.isComposite()) { /* exclude composite (non-leafs) */
                    innermost.add(s);
                }
                return true;
            }

        }

        final CollectingVisitor v = new CollectingVisitor();
        final StringBuilder builder = new StringBuilder();
        builder.append(sw.defaultLineEnding());

        final String stateNamespace = "States";
        // One slot per region plus one. The generated code writes one slot per active innermost
        // state, so this is the largest count the array can hold. Two regions give
        // std::array<States, 3>.
        final int maxActiveStates = this.model.getRegions().size() + 1;

        builder.append(sw.indentString(indent) +
            "// Return innermost active states");
        builder.append(sw.defaultLineEnding());

        // The configuration picks between a growing std::forward_list and a fixed std::array
        // paired with the count of used slots.
        if (CodegenConfig.getInstance().isUseForwardListForInnermostStates()) {
            if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
                builder.append(sw.indentString(indent) + "auto " +
                    "getInnermostActiveStates(" +
                    this.parameterFormatter.voidKeyword() +
                    ") const -> std::forward_list<" + stateNamespace + "> {");
                builder.append(sw.defaultLineEnding());
            }
            else {
                builder.append(sw.indentString(indent) +
                    "const std::forward_list<" + stateNamespace + "> " +
                    "getInnermostActiveStates" + "(" +
                    parameterFormatter.voidKeyword() + ") const {");
                builder.append(sw.defaultLineEnding());
            }

            builder.append(sw.indentString(indent + 1) +
                "std::forward_list<" + stateNamespace +
                "> stateList;");
            builder.append(sw.defaultLineEnding());
            builder.append(sw.defaultLineEnding());

            new StateTraverser(v).traverse(this.model.getStateTree().getRootState(), this.model);

            // push_front reverses the order. For innermost [A, B] with both active, the returned
            // list reads B then A.
            for (final State s : innermost) {
                /* check if state s is active */
                builder.append(sw.indentString(indent + 1) +
                    "if ( isIn" + s.getName() + "() ) {");
                /* push the active state to the front of the list */
                builder.append(
                "stateList.push_front(" +
                    stateNamespace +
                    "::" + s.getName() + ");}");
                builder.append(sw.defaultLineEnding());
            }
            builder.append(sw.indentString(indent + 1) +
                "return stateList;");
            builder.append(sw.defaultLineEnding());
        }
        else {
            if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
                builder.append(sw
                    .indentString(indent) +
                    "auto getInnermostActiveStates(" +
                    this.parameterFormatter.voidKeyword() +
                    ") const -> std::pair<std::array<" +
                    stateNamespace +
                    ", " +
                    maxActiveStates +
                    ">, std::size_t> {");
                builder.append(sw.defaultLineEnding());
            }
            else {
                builder.append(sw
                    .indentString(indent) +
                    "const std::pair<std::array<" +
                    stateNamespace +
                    ", " +
                    maxActiveStates +
                    ">, std::size_t> " +
                    /* the size_t of the pair tells how many elements */
                    /* of the array are actually used */
                    "getInnermostActiveStates" +
                    "(" + this.parameterFormatter.voidKeyword() +
                    ") const {");
                builder.append(sw.defaultLineEnding());
            }

            // = {} value-initialises every slot, so slots at or after the returned index hold the
            // zero enumerator rather than indeterminate values.
            builder.append(sw.indentString(indent + 1) +
                "std::array<" + stateNamespace + "," + maxActiveStates +
                "> stateList = {};");
            builder.append(sw.defaultLineEnding());
            builder.append(sw.indentString(indent + 1) +
                "std::size_t index = 0;");
            builder.append(sw.defaultLineEnding());

            // This is the same traversal as in the other branch. Only one branch runs per call, so
            // the list is filled once.
            new StateTraverser(v).traverse(this.model.getStateTree().getRootState(), this.model);

            for (final State s : innermost) {
                /* check if state s is active */
                builder.append(sw.indentString(indent + 1) +
                    "if ( isIn" + s.getName() + "() ) {");
                /*
                 * push state to abstract array{maxActiveStates}. The recipient knows how
                 * many states are active by checking the index returned as
                 * second member of the pair
                 */
                builder.append("stateList[index++] = " +
                    stateNamespace +
                    "::" + s.getName() + ";}");
                builder.append(sw.defaultLineEnding());
            }
            builder.append(sw.indentString(indent + 1) +
                "return {stateList, index};");
            builder.append(sw.defaultLineEnding());
        }
        builder.append(sw.indentString(indent) + "}");
        builder.append(sw.defaultLineEnding());
        builder.append(sw.defaultLineEnding());
        sw.writeRaw(builder.toString());
    }

    /**
     * Write the isIn function for one state. Recursion happens until the root
     * state of the main model is reached
     *
     * @param sw the output streamwriter
     * @param indent indention level for the code
     * @param state state to be checked
     * @param recursive true => reached top state of respective submodel
     * @return the code generated for the condition for out
     * @throws an {@link codegen.CodegenException}
     */
    private String buildIsInCondition(final CodeWriter sw, int indent,
        final State state, final StateChart m, final boolean recursive)
        throws CodegenException, NullPointerException {
        final List<State> list = new ArrayList<State>();
        // collectAncestors fills the path to the state, and the loop uses every entry but the last
        // one. A path of three entries gives "(a) && (b)".
        m.getStateTree().collectAncestors(state, list);

        /* First build the header of the function */
        String code = "";
        // The header leaves two parentheses open after return. Both endings below close exactly
        // those two, so the header and the endings must change together.
        code += this.buildIsInHeader(sw, indent, state);

        StateChart submodel = null;
        /* go through the list */
        for (int i = 0; i < (list.size() - 1); i++) {
            /* Delegate the statevariable name, e.g., stateVars.state1 */
            String statevar = "stateVars." + this.naming.getStateVarName();
            /* Check if state is child state and traverse submodel */
            submodel = m.getSubChart(list.get(i));

            /* process list from left to right */
            if (recursive) {
                // In recursive mode the chart must be a Region, because its name is taken through
                // a cast when the parent is the state named root.
                final State pstate = list.get(i).getParent();
                if (pstate.getName().equals("root")) {
                    /* If root state is reached, name of region is used */
                    statevar += ((Region) m).getName();
                }
                else if (list.size() > 2) {
                    /*
                     * Name of parent surrounding state is used as identifier
                     */
                    statevar += pstate;
                }
            }
            else {
                /* if the predecessor state is a toplevel composite state */
                if (list.get(i).getParent() != submodel.getStateTree()
                    .getRootState()) {
                    statevar += list.get(i).getParent().getName();
                }
            }
            code += "(" + statevar +
                " == " + this.naming.statesPrefix() +
                list.get(i).getName() + ")";
            // No " && " is added after the last condition.
            if (i < (list.size() - 2)) {
                /* add syntax for "and" unless last state reached */
                code += " && ";
            }
        }

        // A path shorter than two entries never runs the loop, so submodel stays null. The
        // generator then ends the whole process with -1 instead of throwing CodegenException.
        if (submodel == null) {
            System.err
                .println(
                    "Error in IsIn* Code generation. " +
                        "Please submit a bug report providing a minimal example " +
                        "reproducing the error");
            System.exit(-1);
        }

        // Recursive checks also call isIn of the submodel's parent state, so the result is true
        // only while that enclosing state is active. The submodel must be a Region for the cast.
        if (recursive) {
            code += " && isIn" + ((Region) submodel).getParentState().getName()
                + "()));}\n";
        }
        else {
            // The ternary only restates the condition as a bool.
            code += ") ? (true) : (false));}\n";
        }
        code += sw.defaultLineEnding();
        code += sw.defaultLineEnding();
        return code;
    }

    /**
     * Build the header of the function
     *
     * @param state the state that shall be checked for
     * @param sw the output streamwriter
     * @param indent indention level for the code
     * @return a header matching the language and returning a bool
     */
    protected String buildIsInHeader(final CodeWriter sw, final int indent,
        final State state) {
        String code = "";
        if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
            code += sw
                .indentString(indent) + "auto " +
                "isIn" + state.getName() +
                "(" + this.parameterFormatter.voidKeyword() +
                ") const -> bool {return((";
        }
        else {
            code +=
                sw.indentString(indent) + "bool " + "isIn" + state.getName() +
                    "(" + this.parameterFormatter.voidKeyword() +
                    ") const {return((";
        }
        return code;
    }

    /**
     * @brief generate action code for getting the innermost active state
     *
     * @param sw streamwriter of compiler
     * @param indent indentation, number of indentation tabulator
     * @param stateTypeName prefix put before the States type of the local state variable
     * @return string
     */
    public String buildInnermostActiveState(final CodeWriter sw,
        final int indent, final String stateTypeName,
        final StateChart m, final List<State> states) {
        final StringBuilder builder = new StringBuilder();
        final CodeStyle naming = new CppSyntax();
        final NamespaceHelper sp = new NamespaceHelper();

        final String stateNamespace = "States";
        /* Switch to new C++ trailing return type */
        if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
            builder
                .append(sw.indentString(indent) +
                    "auto " +
                    "getInnermostActiveState" +
                    "(" + sp.voidKeyword() +
                    ") const -> " +
                    stateNamespace +
                    "{\n");
        }
        else {
            /*
             * Put const to avoid that somebody changes the state directly via
             * pointer arithmetic
             */
            builder.append(sw.indentString(indent) +
                stateNamespace +
                " getInnermostActiveState" +
                "(" + sp.voidKeyword() +
                ") const {\n");
        }

        /*
         * Add one line of code
         */
        builder.append("\n");

        // state starts at NUM_STATES. Because the final else branch is empty, NUM_STATES is
        // returned unchanged when no listed state is active.
        builder.append(sw.indentString(indent + 1) + stateTypeName +
            "States state = " + naming.statesPrefix() + "NUM_STATES;\n");
        /*
         * Add one line of code
         */
        builder.append("\n");

        /* Generate the traversal code */
        boolean first = true;
        boolean hasElseCase = false;
        // Walking from the back means the last listed state is tested first and wins when several
        // are active. [A, B, C] gives if(isInC) else if(isInB) else if(isInA).
        int i = states.size() - 1; /* start from back of list */
        int count = states.size();
        while (count > 0) {
            if (!first) {
                /*
                 * Every branch after the first is an else if branch
                 */
                if (i >= 0) {
                    // Inside the loop i always equals count minus one, so this holds from the
                    // second pass on and every later state gets an else if.
                    hasElseCase = true;
                }
            }
            final String curName = states.get(i).getName();
            if (first) {
                builder.append(sw
                    .indentString(indent + 1) + "if(isIn" +
                    curName + "()){\n");
                builder
                    .append(sw.indentString(indent + 2) + "state = " +
                        naming.statesPrefix() + curName + ";\n");
            }
            else {
                if (hasElseCase) {
                    builder.
                        append(sw.indentString(indent + 1) +
                            "}else if(isIn" + curName + "()){\n");
                    builder
                        .append(sw.indentString(indent + 2) + "state = " +
                            naming.statesPrefix() + curName + ";\n");
                }
            }
            first = false;
            count--;
            i--;
        }
        /*
         * Create a dummy else case which never can be executed
         */
        builder.append(sw.indentString(indent + 1) + "}else{\n");
        builder
            .append(sw.indentString(indent + 2) +
                "// intentionally left blank\n");
        builder.append(sw.indentString(indent + 1) + "}\n");

        builder.append(sw.indentString(indent + 1) + "return (state);\n");
        builder.append(sw.indentString(indent) + "}");
        builder.append("\n");
        return builder.toString();
    }
}
