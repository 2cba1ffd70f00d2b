package statediagram.generator.python;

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
import text.StringCodeWriter;

/**
 * Writes the state machine as a Python module (-l python): States and Events as classes of int
 * constants or as enum.Enum (PythonUseEnums), a machine class (derived from BaseClassMachine)
 * with initialize, processEvent with the state switch, the region methods, isIn helpers and,
 * with -Trace, the trace hook; PythonUseFunctionAnnotation annotates the methods.
 */
public class PythonGenerator extends StateMachineCodeGenerator {

    public PythonGenerator(StateChart statechart, String machineName) {
        super(statechart, machineName);
    }

    public void generate(String className, FileWriter fw, String modelFileName, StateChart sc) throws IOException, CodegenException {
        CodegenConfig config = CodegenConfig.getInstance();
        boolean enums = config.isPythonUseEnums();
        boolean annotate = config.isPythonUseFunctionAnnotation();
        String stateType = enums ? "States" : "int";
        StringCodeWriter out = new StringCodeWriter();

        writeCopyright(out, languageSyntax);
        out.writeLine("# This file is generated from " + modelFileName + " - do not edit manually");
        out.writeLine("# Generated on: " + config.getDateHeader() + config.getVersionHeader() + "\n");
        if (enums) {
            out.writeLine("import enum\n");
        }
        if (sc.hasHeaderComment()) {
            out.writeLine(sc.getHeaderComment());
        }

        writeConstants(out, "States", stateConstants(sc, "UNKNOWN_STATE"), enums);
        writeConstants(out, "Events", eventConstants(sc, className), enums);

        List<String> stateVars = stateVarNames(sc);
        if (!config.isInlineChangeToStateCode()) {
            for (String var : stateVars) {
                String suffix = var.substring(languageSyntax.getStateVarName().length());
                out.writeLine("def " + className.toLowerCase() + "ChangeToState" + suffix + "(sm, state):");
                out.writeLine(out.indentString(1) + "sm." + var + " = state");
                out.writeLine("\n");
            }
        }

        String base = config.hasBaseClassMachine() ? "(" + config.getBaseClassMachine() + ")" : "";
        out.writeLine("class " + className + base + ":");
        out.writeLine("");
        out.writeLine(out.indentString(1) + "def __init__(self):");
        if (config.hasBaseClassMachine()) {
            out.writeLine(out.indentString(2) + "super().__init__()");
        }
        out.writeLine(out.indentString(2) + "# flag if initialized");
        out.writeLine(out.indentString(2) + "self.m_initialized = False");
        out.writeLine(out.indentString(2) + "# state variables");
        for (String var : stateVars) {
            out.writeLine(out.indentString(2) + "self." + var + " = States.UNKNOWN_STATE");
        }
        out.writeLine("");

        // initialize: state variables to their default states, then the init actions and entry code
        out.writeLine(out.indentString(1) + "def initialize(self)" + (annotate ? " -> None" : "") + ":");
        out.writeLine(out.indentString(2) + "if not self.m_initialized:");
        out.writeLine(out.indentString(3) + "self.m_initialized = True");
        out.writeLine("");
        out.writeLine(out.indentString(3) + "# Set state vars to default states");
        out.writeRaw(out.indentText(stateVarInits(sc.getStateTree().getRootState(), sc, "", ""), 3, false));
        out.writeLine("");
        out.writeLine(out.indentString(3) + "# call on entry code of default states");
        out.writeLine(out.indentText(buildInitCode(sc.getStateTree().getRootState(), sc, 0), 3, false));
        out.writeLine("");

        // the event handler
        out.writeLine(out.indentString(1) + "def processEvent(" + languageSyntax.eventParamDecl(className, null) + ":");
        out.writeLine(out.indentString(2) + "evConsumed = 0");
        out.writeLine("");
        out.writeLine(out.indentString(2) + "if not self.m_initialized:");
        out.writeLine(out.indentString(3) + "return 0");
        if (sc.hasActions()) {
            out.writeLine("");
            out.writeLine(out.indentString(2) + "# Action code");
            out.writeLine(out.indentText(sc.getActionCode(), 2, false));
        }
        writeStateFunction(out, modelFileName, 2, sc);
        if (sc.hasPostActionCode()) {
            out.writeLine("");
            out.writeLine(out.indentString(2) + "# Post action code");
            out.writeLine(out.indentText(sc.getPostActionCode(), 2, false));
        }
        out.writeLine(out.indentString(2) + "return evConsumed");

        writeRegionCode(className, modelFileName, sc, languageSyntax, branchWriter, out, 1);

        // helpers: innermost active state and the state checks
        out.writeLine(out.indentString(1) + "# Helper to get innermost active state id");
        out.writeLine(out.indentString(1) + "def getInnermostActiveState(self)" + (annotate ? " -> " + stateType : "") + ":");
        List<State> leaves = sortStates(sc.getStateTree().getLeafStates(), sc);
        leaves.removeIf(State::isInitial);
        for (int i = leaves.size() - 1; i >= 0; i--) {
            out.writeLine(out.indentString(2) + "if self.isIn" + leaves.get(i).getName() + "():");
            out.writeLine(out.indentString(3) + "return States." + leaves.get(i).getName());
        }
        out.writeLine(out.indentString(2) + "return States.UNKNOWN_STATE");
        out.writeLine("");

        out.writeLine(out.indentString(1) + "# Helper(s) to find out if the machine is in a certain state");
        for (State s : sc.getStateTree().getAllStates()) {
            if (!s.isInitial()) {
                out.writeLine(out.indentString(1) + "def isIn" + s.getName() + "(self)" + (annotate ? " -> bool" : "") + ":");
                out.writeLine(out.indentString(2) + "return " + isInCondition(s, sc, "(%s == %s)", " and ", owner -> "self.isIn" + owner + "()"));
                out.writeLine("");
            }
        }

        if (config.isTraceEnabled()) {
            out.writeLine(out.indentString(1) + "# overwrite method(s) to add own trace code");
            List<String> hooks = new ArrayList<>();
            hooks.add(className);
            for (Region r : sc.getRegions()) {
                hooks.add(className + r.getName());
            }
            for (String hook : hooks) {
                out.writeLine(out.indentString(1) + "def " + hook + "TraceEvent(self, evt" + (annotate ? ": int) -> None" : ")") + ":");
                out.writeLine(out.indentString(2) + "print(\"Trace Event: \" + self.traceEvents[evt])");
                out.writeLine("");
            }
            writeTraceTable(out, 1, "traceEvents = [", "]", true);
        }

        fw.write(withBlockEnds(out.getText(), out.indentString(1)));
    }

    private void writeConstants(CodeWriter out, String name, List<String> constants, boolean enums) {
        out.writeLine("class " + name + (enums ? "(enum.Enum)" : "") + ":");
        for (int i = 0; i < constants.size(); i++) {
            out.writeLine(out.indentString(1) + constants.get(i) + " = " + i);
        }
        out.writeLine("\n");
    }

    /**
     * Python has no block ends, but no block may be empty: a line ending in ":" whose next code
     * line is not indented deeper gets a "pass" one step (indentStep) below it.
     */
    private static String withBlockEnds(String code, String indentStep) {
        String[] lines = code.split("\n", -1);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            result.add(lines[i]);
            String line = lines[i].strip();
            if (line.endsWith(":") && !line.startsWith("#")) {
                int next = i + 1;
                while (next < lines.length && (lines[next].isBlank() || lines[next].strip().startsWith("#"))) {
                    next++;
                }
                int indent = indentOf(lines[i]);
                if (next == lines.length || indentOf(lines[next]) <= indent) {
                    result.add(lines[i].substring(0, indent) + indentStep + "pass");
                }
            }
        }
        return String.join("\n", result);
    }

    private static int indentOf(String line) {
        return line.length() - line.stripLeading().length();
    }
}
