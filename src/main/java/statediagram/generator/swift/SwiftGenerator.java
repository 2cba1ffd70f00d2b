package statediagram.generator.swift;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.generator.StateMachineCodeGenerator;
import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.util.StringEscaper;
import text.CodeWriter;

/**
 * Writes the state machine as a Swift class (derived from BaseClassMachine): the States and
 * Events enums, initialize, processEvent with the signature SwiftEventHandlerParameters gives,
 * the region methods, the isIn helpers and the trace hooks.
 */
public class SwiftGenerator extends StateMachineCodeGenerator {

    public SwiftGenerator(StateChart statechart, String machineName) {
        super(statechart, machineName);
    }

    /** Writes the class; a model the generator cannot handle ends in an IOException with its message. */
    public void generate(String machineName, FileWriter fw, String modelFileName, StateChart sc) throws IOException {
        try {
            writeClass(machineName, fw, modelFileName, sc);
        } catch (CodegenException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private void writeClass(String machineName, FileWriter fw, String modelFileName, StateChart sc) throws CodegenException {
        this.fileWriter = fw;
        this.headerName = modelFileName;
        CodegenConfig config = CodegenConfig.getInstance();
        String open = languageSyntax.commentOpen();
        String close = languageSyntax.commentClose();

        CodeWriter out = new CodeWriter();
        out.setWriter(fw);
        writeCopyright(out, languageSyntax);
        out.writeLine(open + " This file is generated from " + modelFileName + " - do not edit manually " + close);
        out.writeLine(open + " Generated on: " + config.getDateHeader() + config.getVersionHeader() + close + "\n");
        if (sc.hasHeaderComment()) {
            out.writeLine(sc.getHeaderComment());
        }

        out.writeLine("class " + machineName + (config.hasBaseClassMachine() ? ": " + config.getBaseClassMachine() : "") + " {");
        out.writeLine("");

        List<String> states = new ArrayList<>();
        for (State s : sc.getStates(true)) {
            if (s.getName() != null) {
                states.add(s.getName());
            }
        }
        states.add("__UNKNOWN_STATE__");
        writeEnum(out, "States", states);

        List<String> events = new ArrayList<>(getEventNames(sc));
        String noMsg = machineName.toUpperCase() + "_NO_MSG";
        if (!events.contains(noMsg)) {
            events.add(noMsg);
        }
        writeEnum(out, "Events", events);

        out.writeLine(out.indentString(1) + "// flag if initialized");
        out.writeLine(out.indentString(1) + "var m_initialized = false");
        out.writeLine("");
        out.writeLine(out.indentString(1) + "// state variables");
        String[] stateVars = (languageSyntax.getStateVarName() + "\n"
                + getStateVariables(machineName, sc.getStateTree().getRootState(), sc, "", "\n")).split("\n");
        for (String var : stateVars) {
            out.writeLine(out.indentString(1) + "var " + var + " = States.__UNKNOWN_STATE__");
        }
        out.writeLine("");

        State top = sc.getStateTree().getRootState();
        out.writeLine(out.indentString(1) + "func initialize() {");
        out.writeLine(out.indentString(2) + "if m_initialized == false {");
        out.writeLine(out.indentString(3) + "m_initialized = true");
        out.writeLine("");
        out.writeLine(out.indentString(3) + "// Set state vars to default states");
        out.writeLine(out.indentText(stateVarInits(top, sc, ""), 3, false));
        out.writeLine(out.indentString(3) + "// call on entry code of default states");
        out.writeLine(out.indentText(buildInitCode(top, sc, 0), 3, false));
        out.writeLine(out.indentString(2) + "}");
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("");

        String parameters = config.getSwiftEventHandlerParameters();
        out.writeLine(out.indentString(1) + "func processEvent(" + (parameters.isBlank() ? "_ msg: Events" : parameters) + ") -> Int {");
        out.writeLine(out.indentString(2) + "var evConsumed = 0");
        out.writeLine(out.indentText(config.getProperties().getProperty("AdditionalLocalMachineVars"), 2, false));
        out.writeLine(out.indentString(2) + "if m_initialized == false {");
        out.writeLine(out.indentString(3) + "return 0");
        out.writeLine(out.indentString(2) + "}");
        if (sc.hasActions()) {
            out.writeLine(out.indentString(2) + "// Action code");
            out.writeLine(out.indentText(sc.getActionCode(), 2, false));
        }
        writeStateFunction(out, modelFileName, 2, sc);
        if (sc.hasPostActionCode()) {
            out.writeLine(out.indentString(2) + "// Post action code");
            out.writeLine(out.indentText(sc.getPostActionCode(), 2, false));
        }
        out.writeLine(out.indentString(2) + "return evConsumed");
        out.writeLine(out.indentString(1) + "}");

        writeRegionCode(machineName, modelFileName, sc, languageSyntax, branchWriter, out, 1);

        out.writeLine(out.indentString(1) + "// Functions to change the state variables");
        for (String var : stateVars) {
            String suffix = var.substring(languageSyntax.getStateVarName().length());
            out.writeLine(out.indentString(1) + "func " + machineName.toLowerCase() + "ChangeToState" + suffix + "(_ state: States) {");
            out.writeLine(out.indentString(2) + var + " = state");
            out.writeLine(out.indentString(1) + "}");
        }
        out.writeLine("");

        out.writeLine(out.indentString(1) + "// Helpers to find out if the machine is in a certain state");
        for (State s : sc.getStateTree().getAllStates()) {
            if (!s.isInitial()) {
                out.writeLine(out.indentString(1) + "func isIn" + s.getName() + "() -> Bool {");
                out.writeLine(out.indentString(2) + "return " + isInCondition(s, sc));
                out.writeLine(out.indentString(1) + "}");
            }
        }
        out.writeLine("");

        out.writeLine(out.indentString(1) + "// Helper to get the innermost active state");
        out.writeLine(out.indentString(1) + "func getInnermostActiveState() -> States {");
        List<State> leaves = sortStates(sc.getStateTree().getLeafStates(), sc);
        leaves.removeIf(State::isInitial);
        for (int i = leaves.size() - 1; i >= 0; i--) {
            out.writeLine(out.indentString(2) + "if isIn" + leaves.get(i).getName() + "() {");
            out.writeLine(out.indentString(3) + "return States." + leaves.get(i).getName());
            out.writeLine(out.indentString(2) + "}");
        }
        out.writeLine(out.indentString(2) + "return States.__UNKNOWN_STATE__");
        out.writeLine(out.indentString(1) + "}");

        if (config.isInstanceFlag()) {
            out.writeLine("");
            out.writeLine(out.indentString(1) + "// overwrite to add own trace code");
            List<String> hooks = new ArrayList<>();
            hooks.add(machineName);
            for (Region region : sc.getRegions()) {
                hooks.add(machineName + region);
            }
            for (String hook : hooks) {
                out.writeLine(out.indentString(1) + "func " + hook + "TraceEvent(_ evt: Int) {");
                out.writeLine(out.indentString(2) + "print(\"Trace Event: \" + traceEvents[evt])");
                out.writeLine(out.indentString(1) + "}");
            }
            out.writeLine("");
            out.writeLine(out.indentString(1) + "let traceEvents: [String] = [");
            for (String event : getSimulator().getEvents()) {
                out.writeLine(out.indentString(2) + "\"" + StringEscaper.escape(event) + "\",");
            }
            out.writeLine(out.indentString(1) + "]");
        }
        out.writeLine("}");
    }

    private void writeEnum(CodeWriter out, String type, List<String> names) {
        out.writeLine(out.indentString(1) + "enum " + type + ": Int {");
        for (String name : names) {
            out.writeLine(out.indentString(2) + "case " + name);
        }
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("");
    }

    // sets the state variables of the top, of each composite state and each region to their
    // default states; an initial choice sets its variable in the init code instead
    private String stateVarInits(State parent, StateChart chart, String suffix) {
        String result = "";
        State initial = chart.getInitialState(parent);
        if (!(initial instanceof Choice)) {
            result += languageSyntax.stateVarReference(CopyMode.NONE) + suffix + " = "
                    + languageSyntax.statesPrefix() + initial.getName() + "\n";
        }
        for (State child : chart.getStateTree().getChildStates(parent, false)) {
            if (child.isComposite()) {
                result += stateVarInits(child, chart, child.getName());
            }
            for (Region region : child.getRegions()) {
                result += stateVarInits(region.getStateTree().getRootState(), region, region.getName());
            }
        }
        return result;
    }

    // the state variables of the state and its ancestors hold them, up to the state owning its region
    private String isInCondition(State s, StateChart sc) {
        StateChart chart = sc.getSubChart(s);
        List<State> path = new ArrayList<>();
        sc.getStateTree().collectAncestors(s, path);
        List<String> tests = new ArrayList<>();
        for (State p : path.subList(0, path.size() - 1)) {
            String suffix = "";
            if (p.getParent() != chart.getStateTree().getRootState()) {
                suffix = p.getParent().getName();
            } else if (chart.isInRegion()) {
                suffix = ((Region) chart).getName();
            }
            tests.add(languageSyntax.stateVarReference(CopyMode.NONE) + suffix + " == " + languageSyntax.statesPrefix() + p.getName());
        }
        if (chart.isInRegion()) {
            tests.add("isIn" + ((Region) chart).getParentState().getName() + "()");
        }
        return String.join(" && ", tests);
    }
}
