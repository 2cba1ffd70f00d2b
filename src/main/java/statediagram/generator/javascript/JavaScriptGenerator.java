package statediagram.generator.javascript;

import java.util.ArrayList;
import java.util.List;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.csharp.StateCodeHelper;
import statediagram.generator.StateMachineCodeGenerator;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import text.StringCodeWriter;

/**
 * Writes the state machine as JavaScript (-l js, -l mjs): frozen States and Events objects and
 * a class with initialize, processEvent with the state switch, the region methods, isIn helpers
 * and, with -Trace, the trace hook. The .js file exports them through module.exports, the .mjs
 * file is an ES module.
 */
public class JavaScriptGenerator extends StateMachineCodeGenerator {

    private final StateChart statechart;
    private final StringCodeWriter out = new StringCodeWriter();

    public JavaScriptGenerator(StateChart statechart, String machineName) {
        super(statechart, machineName);
        this.statechart = statechart;
    }

    /** Generates the code of the machine className from the model file; getOutput returns it. */
    public void generate(String className, String modelFileName) throws CodegenException {
        CodegenConfig config = CodegenConfig.getInstance();
        StateChart sc = statechart;
        boolean module = config.getTargetLanguage() == CodegenConfig.TargetLanguage.MJS;
        String export = module ? "export " : "";

        writeCopyright(out, languageSyntax);
        out.writeLine(languageSyntax.commentOpen() + " This file is generated from " + modelFileName + " - do not edit manually " + languageSyntax.commentClose());
        out.writeLine(languageSyntax.commentOpen() + " Generated on: " + config.getDateHeader() + config.getVersionHeader() + languageSyntax.commentClose() + "\n");
        if (sc.hasHeaderComment()) {
            out.writeLine(sc.getHeaderComment());
        }

        writeConstants(export, "States", stateConstants(sc, "__UNKNOWN_STATE__"));
        writeConstants(export, "Events", eventConstants(sc, className));

        List<String> stateVars = stateVarNames(sc);
        if (!config.isInlineChangeToStateCode()) {
            for (String var : stateVars) {
                String suffix = var.substring(languageSyntax.getStateVarName().length());
                out.writeLine("function " + className.toLowerCase() + "ChangeToState" + suffix + "(sm, state) {");
                out.writeLine(out.indentString(1) + "sm." + var + " = state;");
                out.writeLine("}");
                out.writeLine("");
            }
        }

        out.writeLine(export + "class " + className + " {");
        out.writeLine("");
        out.writeLine(out.indentString(1) + "constructor() {");
        out.writeLine(out.indentString(2) + "// flag if initialized");
        out.writeLine(out.indentString(2) + "this.m_initialized = false;");
        out.writeLine(out.indentString(2) + "// state variables");
        for (String var : stateVars) {
            out.writeLine(out.indentString(2) + "this." + var + " = States.__UNKNOWN_STATE__;");
        }
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("");

        // initialize: state variables to their default states, then the init actions and entry code
        out.writeLine(out.indentString(1) + "initialize() {");
        out.writeLine(out.indentString(2) + "if (this.m_initialized === false) {");
        out.writeLine(out.indentString(3) + "this.m_initialized = true;");
        out.writeLine("");
        out.writeLine(out.indentString(3) + "// Set state vars to default states");
        out.writeRaw(out.indentText(stateVarInits(sc.getStateTree().getRootState(), sc, "", ";"), 3, false));
        out.writeLine("");
        out.writeLine(out.indentString(3) + "// call on entry code of default states");
        out.writeLine(out.indentText(buildInitCode(sc.getStateTree().getRootState(), sc, 0), 3, false));
        out.writeLine(out.indentString(2) + "}");
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("");

        // the event handler
        out.writeLine(out.indentString(1) + "processEvent(msg) {");
        out.writeLine(out.indentString(2) + "let evConsumed = 0;");
        out.writeLine("");
        out.writeLine(out.indentString(2) + "if (this.m_initialized === false) return 0;");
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

        writeRegionCode(className, modelFileName, sc, languageSyntax, new StateCodeHelper(), out, 1);

        // helpers: innermost active state and the state checks
        out.writeLine(out.indentString(1) + "// Helper to get innermost active state id");
        out.writeLine(out.indentString(1) + "getInnermostActiveState() {");
        List<State> leaves = sortStates(sc.getStateTree().getLeafStates(), sc);
        leaves.removeIf(State::isInitial);
        for (int i = leaves.size() - 1; i >= 0; i--) {
            out.writeLine(out.indentString(2) + "if (this.isIn" + leaves.get(i).getName() + "()) return States." + leaves.get(i).getName() + ";");
        }
        out.writeLine(out.indentString(2) + "return States.__UNKNOWN_STATE__;");
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("");

        out.writeLine(out.indentString(1) + "// Helper(s) to find out if the machine is in a certain state");
        for (State s : sc.getStateTree().getAllStates()) {
            if (!s.isInitial()) {
                out.writeLine(out.indentString(1) + "isIn" + s.getName() + "() { return " + isInCondition(s, sc, "(%s === %s)", " && ", owner -> "this.isIn" + owner + "()") + "; }");
            }
        }

        if (config.isTraceEnabled()) {
            out.writeLine("");
            out.writeLine(out.indentString(1) + "// overwrite method(s) to add own trace code");
            List<String> hooks = new ArrayList<>();
            hooks.add(className);
            for (Region r : sc.getRegions()) {
                hooks.add(className + r.getName());
            }
            for (String hook : hooks) {
                out.writeLine(out.indentString(1) + hook + "TraceEvent(evt) {");
                out.writeLine(out.indentString(2) + "console.log(\"Trace Event: \" + " + className + ".traceEvents[evt]);");
                out.writeLine(out.indentString(1) + "}");
            }
        }
        out.writeLine("}");

        if (config.isTraceEnabled()) {
            out.writeLine("");
            writeTraceTable(out, 0, className + ".traceEvents = [", "];", true);
        }
        if (!module) {
            out.writeLine("");
            out.writeLine("module.exports = { States, Events, " + className + " };");
        }
    }

    /** The code generated by {@link #generate(String, String)}. */
    public String getOutput() {
        return out.getText();
    }

    private void writeConstants(String export, String name, List<String> constants) {
        out.writeLine(export + "const " + name + " = Object.freeze({");
        for (int i = 0; i < constants.size(); i++) {
            out.writeLine(out.indentString(1) + constants.get(i) + ": " + i + (i < constants.size() - 1 ? "," : ""));
        }
        out.writeLine("});");
        out.writeLine("");
    }
}
