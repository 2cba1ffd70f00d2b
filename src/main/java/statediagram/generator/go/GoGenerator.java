package statediagram.generator.go;

import java.io.FileWriter;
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
 * Writes the state machine as a Go file: state and event constants, the machine struct
 * (embedding BaseClassMachine) with Initialize, ProcessEvent, the region methods, the isIn
 * helpers and the trace hook, in the package given by Namespace.
 */
public class GoGenerator extends StateMachineCodeGenerator {

    public GoGenerator(StateChart statechart, String machineName) {
        super(statechart, machineName);
    }

    public void generate(String machineName, FileWriter fw, String modelFileName, StateChart sc) throws CodegenException {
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

        String namespace = config.getNamespace();
        out.writeLine("package " + (namespace.isBlank() ? machineName.toLowerCase() : namespace));
        out.writeLine("");
        if (config.isInstanceFlag()) {
            out.writeLine("import \"fmt\"");
            out.writeLine("");
        }
        if (sc.hasHeaderComment()) {
            out.writeLine(sc.getHeaderComment());
        }

        List<String> states = new ArrayList<>();
        for (State s : sc.getStates(true)) {
            if (s.getName() != null) {
                states.add(s.getName());
            }
        }
        states.add("__UNKNOWN_STATE__");
        writeConstants(out, "States", states);

        List<String> events = new ArrayList<>(getEventNames(sc));
        String noMsg = machineName.toUpperCase() + "_NO_MSG";
        if (!events.contains(noMsg)) {
            events.add(noMsg);
        }
        writeConstants(out, "Events", events);

        String[] stateVars = (languageSyntax.getStateVarName() + "\n"
                + getStateVariables(machineName, sc.getStateTree().getRootState(), sc, "", "\n")).split("\n");
        out.writeLine("type " + machineName + " struct {");
        if (config.hasBaseClassMachine()) {
            out.writeLine(out.indentString(1) + config.getBaseClassMachine());
        }
        out.writeLine(out.indentString(1) + "initialized bool");
        for (String var : stateVars) {
            out.writeLine(out.indentString(1) + var + " States");
        }
        out.writeLine("}");
        out.writeLine("");

        String receiver = "func (sm *" + machineName + ") ";
        State top = sc.getStateTree().getRootState();
        out.writeLine(receiver + "Initialize() {");
        out.writeLine(out.indentString(1) + "if !sm.initialized {");
        out.writeLine(out.indentString(2) + "sm.initialized = true");
        out.writeLine("");
        out.writeLine(out.indentString(2) + "// Set state vars to default states");
        out.writeLine(out.indentText(stateVarInits(top, sc, ""), 2, false));
        out.writeLine(out.indentString(2) + "// call on entry code of default states");
        out.writeLine(out.indentText(buildInitCode(top, sc, 0), 2, false));
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("}");
        out.writeLine("");

        out.writeLine(receiver + "ProcessEvent(msg Events) int {");
        out.writeLine(out.indentString(1) + "evConsumed := 0");
        out.writeLine(out.indentString(1) + "if !sm.initialized {");
        out.writeLine(out.indentString(2) + "return 0");
        out.writeLine(out.indentString(1) + "}");
        if (sc.hasActions()) {
            out.writeLine(out.indentString(1) + "// Action code");
            out.writeLine(out.indentText(sc.getActionCode(), 1, false));
        }
        writeStateFunction(out, modelFileName, 1, sc);
        if (sc.hasPostActionCode()) {
            out.writeLine(out.indentString(1) + "// Post action code");
            out.writeLine(out.indentText(sc.getPostActionCode(), 1, false));
        }
        out.writeLine(out.indentString(1) + "return evConsumed");
        out.writeLine("}");

        writeRegionCode(machineName, modelFileName, sc, languageSyntax, branchWriter, out, 0);

        out.writeLine("// Functions to change the state variables");
        for (String var : stateVars) {
            String suffix = var.substring(languageSyntax.getStateVarName().length());
            out.writeLine("func " + machineName.toLowerCase() + "ChangeToState" + suffix + "(sm *" + machineName + ", state States) {");
            out.writeLine(out.indentString(1) + "sm." + var + " = state");
            out.writeLine("}");
        }
        out.writeLine("");

        out.writeLine("// Helpers to find out if the machine is in a certain state");
        for (State s : sc.getStateTree().getAllStates()) {
            if (!s.isInitial()) {
                out.writeLine(receiver + "IsIn" + s.getName() + "() bool {");
                out.writeLine(out.indentString(1) + "return " + isInCondition(s, sc));
                out.writeLine("}");
            }
        }
        out.writeLine("");

        out.writeLine("// Helper to get the innermost active state");
        out.writeLine(receiver + "GetInnermostActiveState() States {");
        List<State> leaves = sortStates(sc.getStateTree().getLeafStates(), sc);
        leaves.removeIf(State::isInitial);
        for (int i = leaves.size() - 1; i >= 0; i--) {
            out.writeLine(out.indentString(1) + "if sm.IsIn" + leaves.get(i).getName() + "() {");
            out.writeLine(out.indentString(2) + "return " + leaves.get(i).getName());
            out.writeLine(out.indentString(1) + "}");
        }
        out.writeLine(out.indentString(1) + "return __UNKNOWN_STATE__");
        out.writeLine("}");

        if (config.isValidationCall()) {
            out.writeLine("");
            out.writeLine("// Each state change calls sm.validationHandler(from, to States): define it for *" + machineName);
            out.writeLine("// or for its embedded struct, with your own reaction if the validation fails.");
        }

        if (config.isInstanceFlag()) {
            String table = machineName.toLowerCase() + "TraceEvents";
            out.writeLine("");
            out.writeLine("// Trace hook: add your own trace code here");
            out.writeLine(receiver + "traceEvent(evt int) {");
            out.writeLine(out.indentString(1) + "fmt.Println(\"Trace Event: \" + " + table + "[evt])");
            out.writeLine("}");
            out.writeLine("");
            out.writeLine("var " + table + " = []string{");
            for (String event : getSimulator().getEvents()) {
                out.writeLine(out.indentString(1) + "\"" + StringEscaper.escape(event) + "\",");
            }
            out.writeLine("}");
        }
    }

    private void writeConstants(CodeWriter out, String type, List<String> names) {
        out.writeLine("type " + type + " int");
        out.writeLine("");
        out.writeLine("const (");
        out.writeLine(out.indentString(1) + names.get(0) + " " + type + " = iota");
        for (String name : names.subList(1, names.size())) {
            out.writeLine(out.indentString(1) + name);
        }
        out.writeLine(")");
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
            tests.add(languageSyntax.stateVarReference(CopyMode.NONE) + suffix + " == " + p.getName());
        }
        if (chart.isInRegion()) {
            tests.add("sm.IsIn" + ((Region) chart).getParentState().getName() + "()");
        }
        return String.join(" && ", tests);
    }
}
