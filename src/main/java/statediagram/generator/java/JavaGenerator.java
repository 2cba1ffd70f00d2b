package statediagram.generator.java;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.csharp.StateCodeHelper;
import statediagram.generator.StateMachineCodeGenerator;
import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.util.StringEscaper;
import text.CodeWriter;

/**
 * Writes the state machine as one Java class (-l java): states and events as enums or int
 * constants (UseJavaEnums), initialize, processEvent with the state switch, the region
 * methods, isIn helpers and, with -Trace, the trace hook. Namespace gives the package,
 * BaseClassMachine the superclass.
 */
public class JavaGenerator extends StateMachineCodeGenerator {

    public JavaGenerator(StateChart statechart, String machineName) {
        super(statechart, machineName);
    }

    public void generate(String className, FileWriter fw, String modelFileName, StateChart sc) throws CodegenException {
        CodegenConfig config = CodegenConfig.getInstance();
        JavaSyntax syntax = (JavaSyntax) languageSyntax;
        String stateType = syntax.stateType().trim();
        String eventType = syntax.eventType();
        CodeWriter out = new CodeWriter();
        out.setWriter(fw);

        writeCopyright(out, syntax);
        out.writeLine(syntax.commentOpen() + " This file is generated from " + modelFileName + " - do not edit manually " + syntax.commentClose());
        out.writeLine(syntax.commentOpen() + " Generated on: " + config.getDateHeader() + config.getVersionHeader() + syntax.commentClose() + "\n");

        if (!config.getNamespace().isEmpty()) {
            out.writeLine("package " + config.getNamespace() + ";\n");
        }
        if (sc.hasHeaderComment()) {
            out.writeLine(sc.getHeaderComment());
        }

        String base = config.hasBaseClassMachine() ? " extends " + config.getBaseClassMachine() : "";
        out.writeLine("public class " + className + base + " {");
        out.writeLine("");
        List<String> states = new ArrayList<>();
        for (State s : sc.getStates(true)) {
            if (s.getName() != null) {
                states.add(s.getName());
            }
        }
        states.add("__UNKNOWN_STATE__");
        writeConstants(out, "States", states);
        List<String> events = new ArrayList<>(getEventNames(sc));
        if (!events.contains(className.toUpperCase() + "_NO_MSG")) {
            events.add(className.toUpperCase() + "_NO_MSG");
        }
        writeConstants(out, "Events", events);

        out.writeLine(out.indentString(1) + "// flag if initialized");
        out.writeLine(out.indentString(1) + "protected boolean m_initialized = false;");
        out.writeLine("");
        out.writeLine(out.indentString(1) + "// state variables");
        out.writeLine(out.indentString(1) + "protected " + stateType + " " + syntax.getStateVarName() + ";");
        out.writeRaw(out.indentText(getStateVariables(className, sc.getStateTree().getRootState(), sc, "protected " + stateType + " ", ";\n"), 1, false));
        out.writeLine("");

        // initialize: state variables to their default states, then the init actions and entry code
        out.writeLine(out.indentString(1) + "public void initialize(){");
        out.writeLine(out.indentString(2) + "if(m_initialized==false){");
        out.writeLine(out.indentString(3) + "m_initialized=true;");
        out.writeLine("");
        out.writeLine(out.indentString(3) + "// Set state vars to default states");
        out.writeRaw(out.indentText(stateVarInitCode(sc.getStateTree().getRootState(), sc, ""), 3, false));
        out.writeLine("");
        out.writeLine(out.indentString(3) + "// call on entry code of default states");
        out.writeLine(out.indentText(buildInitCode(sc.getStateTree().getRootState(), sc, 0), 3, false));
        out.writeLine(out.indentString(2) + "}");
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("");

        if (!config.isInlineChangeToStateCode()) {
            List<String> stateVars = new ArrayList<>();
            stateVars.add(syntax.getStateVarName());
            for (String line : getStateVariables(className, sc.getStateTree().getRootState(), sc, "", "\n").split("\n")) {
                if (!line.isEmpty()) {
                    stateVars.add(line);
                }
            }
            for (String var : stateVars) {
                String suffix = var.substring(syntax.getStateVarName().length());
                out.writeLine(out.indentString(1) + "protected void " + className.toLowerCase() + "ChangeToState" + suffix + "(" + stateType + " state){");
                out.writeLine(out.indentString(2) + var + " = state;");
                out.writeLine(out.indentString(1) + "}");
                out.writeLine("");
            }
        }

        // the event handler
        out.writeLine(out.indentString(1) + "public int processEvent(" + eventType + " msg){");
        out.writeLine(out.indentString(2) + "int evConsumed = 0;");
        out.writeLine("");
        out.writeLine(out.indentString(2) + "if(m_initialized==false) return 0;");
        if (sc.hasActions()) {
            out.writeLine("");
            out.writeLine(out.indentString(2) + "// Action code");
            out.writeLine(out.indentText(sc.getActionCode(), 2, false));
        }
        writeStateFunction(out, modelFileName, 2, sc);
        if (sc.hasPostActionCode()) {
            out.writeLine("");
            out.writeLine(out.indentString(2) + "// Post action code");
            out.writeLine(out.indentText(sc.getPostActionCode(), 2, false));
        }
        out.writeLine(out.indentString(2) + "return evConsumed;");
        out.writeLine(out.indentString(1) + "}");

        writeRegionCode(className, modelFileName, sc, syntax, new StateCodeHelper(), out, 1);

        // helpers: innermost active state and the state checks
        out.writeLine(out.indentString(1) + "// Helper to get innermost active state id");
        out.writeLine(out.indentString(1) + "public " + stateType + " getInnermostActiveState(){");
        List<State> leaves = sortStates(sc.getStateTree().getLeafStates(), sc);
        leaves.removeIf(State::isInitial);
        String keyword = "if(";
        for (int i = leaves.size() - 1; i >= 0; i--) {
            out.writeLine(out.indentString(2) + keyword + "isIn" + leaves.get(i).getName() + "()){");
            out.writeLine(out.indentString(3) + "return States." + leaves.get(i).getName() + ";");
            keyword = "}else if(";
        }
        out.writeLine(out.indentString(2) + "}else{");
        out.writeLine(out.indentString(3) + "return States.__UNKNOWN_STATE__;");
        out.writeLine(out.indentString(2) + "}");
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("");

        out.writeLine(out.indentString(1) + "// Helper(s) to find out if the machine is in a certain state");
        for (State s : sc.getStateTree().getAllStates()) {
            if (!s.isInitial()) {
                out.writeLine(out.indentString(1) + "public boolean isIn" + s.getName() + "(){return (" + stateCheck(s, sc) + ");}");
            }
        }
        out.writeLine("");

        if (config.isInstanceFlag()) {
            List<String> hooks = new ArrayList<>();
            hooks.add(className);
            for (Region r : sc.getRegions()) {
                hooks.add(className + r.getName());
            }
            out.writeLine(out.indentString(1) + "// overwrite method(s) to add own trace code");
            for (String hook : hooks) {
                out.writeLine(out.indentString(1) + "protected void " + hook + "TraceEvent(int evt){");
                out.writeLine(out.indentString(2) + "System.out.println(\"Trace Event: \" + traceEvents[evt]);");
                out.writeLine(out.indentString(1) + "}");
                out.writeLine("");
            }
            out.writeLine(out.indentString(1) + "public String[] traceEvents = {");
            for (String event : getSimulator().getEvents()) {
                out.writeLine(out.indentString(2) + "\"" + StringEscaper.escape(event) + "\",");
            }
            out.writeLine(out.indentString(2) + "\"__INIT__\"");
            out.writeLine(out.indentString(1) + "};");
        }
        out.writeLine("}");
    }

    // an enum, or for Java 1.4 a class of int constants
    private void writeConstants(CodeWriter out, String name, List<String> constants) {
        if (CodegenConfig.getInstance().isUseJavaEnums()) {
            out.writeLine(out.indentString(1) + "public enum " + name + " {");
            for (int i = 0; i < constants.size(); i++) {
                out.writeLine(out.indentString(2) + constants.get(i) + (i < constants.size() - 1 ? "," : ""));
            }
        } else {
            out.writeLine(out.indentString(1) + "public static final class " + name + " {");
            for (int i = 0; i < constants.size(); i++) {
                out.writeLine(out.indentString(2) + "public static final int " + constants.get(i) + " = " + i + ";");
            }
        }
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("");
    }

    // the assignments of the default states to the state variables below parent
    private String stateVarInitCode(State parent, StateChart sc, String varSuffix) throws CodegenException {
        String result = "";
        State defaultState = sc.getInitialState(parent);
        // an initial choice sets the state variable in the init code of its branches
        if (defaultState != null && !(defaultState instanceof Choice)) {
            result += languageSyntax.getStateVarName() + varSuffix + " = States." + defaultState.getName() + ";\n";
        }
        for (State child : sc.getStateTree().getChildStates(parent, false)) {
            if (child.isComposite()) {
                result += stateVarInitCode(child, sc, child.getName());
            }
            for (Region r : child.getRegions()) {
                result += stateVarInitCode(r.getStateTree().getRootState(), r, r.getName());
            }
        }
        return result;
    }

    // the state variables of the state and its ancestors hold them, and the owner of a region is active
    private String stateCheck(State s, StateChart sc) {
        StateChart chart = sc.getSubChart(s);
        List<String> checks = new ArrayList<>();
        for (State owner = s; owner.getParent() != null; owner = owner.getParent()) {
            String var = languageSyntax.getStateVarName();
            if (owner.getParent() != chart.getStateTree().getRootState()) {
                var += owner.getParent().getName();
            } else if (chart.isInRegion()) {
                var += ((Region) chart).getName();
            }
            checks.add("(" + var + " == States." + owner.getName() + ")");
        }
        if (chart.isInRegion()) {
            checks.add("isIn" + ((Region) chart).getParentState().getName() + "()");
        }
        return String.join(" && ", checks);
    }
}
