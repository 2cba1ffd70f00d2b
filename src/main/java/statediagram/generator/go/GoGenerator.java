package statediagram.generator.go;

import java.io.FileWriter;
import java.util.List;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.generator.StateMachineCodeGenerator;
import statediagram.model.State;
import statediagram.model.StateChart;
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
        this.modelFileName = modelFileName;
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
        if (config.isTraceEnabled()) {
            out.writeLine("import \"fmt\"");
            out.writeLine("");
        }
        if (sc.hasHeaderComment()) {
            out.writeLine(sc.getHeaderComment());
        }

        writeConstants(out, "States", stateConstants(sc, "__UNKNOWN_STATE__"));
        writeConstants(out, "Events", eventConstants(sc, machineName));

        List<String> stateVars = stateVarNames(sc);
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
        out.writeLine(out.indentText(stateVarInits(top, sc, "", ""), 2, false));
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
                out.writeLine(out.indentString(1) + "return " + isInCondition(s, sc, "%s == %s", " && ", owner -> "sm.IsIn" + owner + "()"));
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

        if (config.isTraceEnabled()) {
            String table = machineName.toLowerCase() + "TraceEvents";
            out.writeLine("");
            out.writeLine("// Trace hook: add your own trace code here");
            out.writeLine(receiver + "traceEvent(evt int) {");
            out.writeLine(out.indentString(1) + "fmt.Println(\"Trace Event: \" + " + table + "[evt])");
            out.writeLine("}");
            out.writeLine("");
            writeTraceTable(out, 0, "var " + table + " = []string{", "}", false);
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
}
