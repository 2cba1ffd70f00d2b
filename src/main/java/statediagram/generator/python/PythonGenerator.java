package statediagram.generator.python;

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
        String stateVar = languageSyntax.stateVarReference(CopyMode.NONE);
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

        List<String> states = new ArrayList<>();
        for (State s : sc.getStates(true)) {
            if (s.getName() != null) {
                states.add(s.getName());
            }
        }
        states.add("UNKNOWN_STATE");
        writeConstants(out, "States", states, enums);
        List<String> events = new ArrayList<>(getEventNames(sc));
        if (!events.contains(className.toUpperCase() + "_NO_MSG")) {
            events.add(className.toUpperCase() + "_NO_MSG");
        }
        writeConstants(out, "Events", events, enums);

        List<String> stateVars = new ArrayList<>();
        stateVars.add(languageSyntax.getStateVarName());
        for (String line : getStateVariables(className, sc.getStateTree().getRootState(), sc, "", "\n").split("\n")) {
            if (!line.isEmpty()) {
                stateVars.add(line);
            }
        }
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
        out.writeRaw(out.indentText(stateVarInitCode(sc.getStateTree().getRootState(), sc, stateVar), 3, false));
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
                out.writeLine(out.indentString(2) + "return " + stateCheck(s, sc));
                out.writeLine("");
            }
        }

        if (config.isInstanceFlag()) {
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
            out.writeLine(out.indentString(1) + "traceEvents = [");
            for (String event : getSimulator().getEvents()) {
                out.writeLine(out.indentString(2) + "\"" + StringEscaper.escape(event) + "\",");
            }
            out.writeLine(out.indentString(2) + "\"__INIT__\"");
            out.writeLine(out.indentString(1) + "]");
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

    // the assignments of the default states to the state variables below parent
    private String stateVarInitCode(State parent, StateChart sc, String stateVar) throws CodegenException {
        String result = "";
        State defaultState = sc.getInitialState(parent);
        // an initial choice sets the state variable in the init code of its branches
        if (defaultState != null && !(defaultState instanceof Choice)) {
            result += stateVar + " = States." + defaultState.getName() + "\n";
        }
        String prefix = languageSyntax.stateVarReference(CopyMode.NONE);
        for (State child : sc.getStateTree().getChildStates(parent, false)) {
            if (child.isComposite()) {
                result += stateVarInitCode(child, sc, prefix + child.getName());
            }
            for (Region r : child.getRegions()) {
                result += stateVarInitCode(r.getStateTree().getRootState(), r, prefix + r.getName());
            }
        }
        return result;
    }

    // the state variables of the state and its ancestors hold them, and the owner of a region is active
    private String stateCheck(State s, StateChart sc) {
        StateChart chart = sc.getSubChart(s);
        List<String> checks = new ArrayList<>();
        for (State owner = s; owner.getParent() != null; owner = owner.getParent()) {
            String var = languageSyntax.stateVarReference(CopyMode.NONE);
            if (owner.getParent() != chart.getStateTree().getRootState()) {
                var += owner.getParent().getName();
            } else if (chart.isInRegion()) {
                var += ((Region) chart).getName();
            }
            checks.add("(" + var + " == States." + owner.getName() + ")");
        }
        if (chart.isInRegion()) {
            checks.add("self.isIn" + ((Region) chart).getParentState().getName() + "()");
        }
        return String.join(" and ", checks);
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
