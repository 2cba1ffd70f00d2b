package statediagram.generator.swift;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.generator.StateMachineCodeGenerator;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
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
        this.modelFileName = modelFileName;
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

        writeEnum(out, "States", stateConstants(sc, "__UNKNOWN_STATE__"));
        writeEnum(out, "Events", eventConstants(sc, machineName));

        out.writeLine(out.indentString(1) + "// flag if initialized");
        out.writeLine(out.indentString(1) + "var m_initialized = false");
        out.writeLine("");
        out.writeLine(out.indentString(1) + "// state variables");
        List<String> stateVars = stateVarNames(sc);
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
        out.writeLine(out.indentText(stateVarInits(top, sc, "", ""), 3, false));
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
                out.writeLine(out.indentString(2) + "return " + isInCondition(s, sc, "%s == %s", " && ", owner -> "isIn" + owner + "()"));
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

        if (config.isTraceEnabled()) {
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
            writeTraceTable(out, 1, "let traceEvents: [String] = [", "]", false);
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
}
