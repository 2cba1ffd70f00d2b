package statediagram.generator.java;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.csharp.StateCodeHelper;
import statediagram.generator.StateMachineCodeGenerator;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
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
        writeConstants(out, "States", stateConstants(sc, "__UNKNOWN_STATE__"));
        writeConstants(out, "Events", eventConstants(sc, className));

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
        out.writeRaw(out.indentText(stateVarInits(sc.getStateTree().getRootState(), sc, "", ";"), 3, false));
        out.writeLine("");
        out.writeLine(out.indentString(3) + "// call on entry code of default states");
        out.writeLine(out.indentText(buildInitCode(sc.getStateTree().getRootState(), sc, 0), 3, false));
        out.writeLine(out.indentString(2) + "}");
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("");

        if (!config.isInlineChangeToStateCode()) {
            for (String var : stateVarNames(sc)) {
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
                out.writeLine(out.indentString(1) + "public boolean isIn" + s.getName() + "(){return (" + isInCondition(s, sc, "(%s == %s)", " && ", owner -> "isIn" + owner + "()") + ");}");
            }
        }
        out.writeLine("");

        if (config.isTraceEnabled()) {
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
            writeTraceTable(out, 1, "public String[] traceEvents = {", "};", true);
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
}
