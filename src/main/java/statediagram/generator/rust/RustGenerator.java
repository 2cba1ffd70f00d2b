package statediagram.generator.rust;

import java.io.FileWriter;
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
 * Writes the state machine as a Rust module: the States and Events enums, the machine struct
 * with new, initialize, process_event, the region methods, the is_in helpers and the trace hooks.
 * The machine name is the crate name; the struct takes its camel-case form.
 */
public class RustGenerator extends StateMachineCodeGenerator {

    public RustGenerator(StateChart statechart, String crateName) {
        super(statechart, crateName);
    }

    /** The name in snake case, as crate names and functions are written ("MyMachine" gives "my_machine"). */
    public static String toRustName(String name) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c) && i > 0 && (!Character.isUpperCase(name.charAt(i - 1))
                    || i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1)))
                    && Character.isLetterOrDigit(name.charAt(i - 1))) {
                result.append('_');
            }
            result.append(Character.isLetterOrDigit(c) ? Character.toLowerCase(c) : '_');
        }
        return result.toString();
    }

    public void generate(String crateName, FileWriter fw, String modelFileName, StateChart sc) throws CodegenException {
        this.fileWriter = fw;
        this.modelFileName = modelFileName;
        CodegenConfig config = CodegenConfig.getInstance();
        String open = languageSyntax.commentOpen();
        String close = languageSyntax.commentClose();
        String type = "";
        for (String part : crateName.split("_")) {
            type += part.isEmpty() ? "" : Character.toUpperCase(part.charAt(0)) + part.substring(1);
        }

        CodeWriter out = new CodeWriter();
        out.setWriter(fw);
        writeCopyright(out, languageSyntax);
        out.writeLine(open + " This file is generated from " + modelFileName + " - do not edit manually " + close);
        out.writeLine(open + " Generated on: " + config.getDateHeader() + config.getVersionHeader() + close + "\n");
        // the names come from the model and from the generator's naming scheme
        out.writeLine("#![allow(non_snake_case, non_camel_case_types, unused_parens, dead_code)]");
        out.writeLine("");
        if (sc.hasHeaderComment()) {
            out.writeLine(sc.getHeaderComment());
        }

        writeEnum(out, "States", stateConstants(sc, "__UNKNOWN_STATE__"));
        writeEnum(out, "Events", eventConstants(sc, crateName));

        List<String> stateVars = stateVarNames(sc);
        out.writeLine("pub struct " + type + " {");
        out.writeLine(out.indentString(1) + "initialized: bool,");
        for (String var : stateVars) {
            out.writeLine(out.indentString(1) + var + ": States,");
        }
        out.writeLine("}");
        out.writeLine("");

        out.writeLine("impl " + type + " {");
        out.writeLine(out.indentString(1) + "pub fn new() -> " + type + " {");
        out.writeLine(out.indentString(2) + type + " {");
        out.writeLine(out.indentString(3) + "initialized: false,");
        for (String var : stateVars) {
            out.writeLine(out.indentString(3) + var + ": States::__UNKNOWN_STATE__,");
        }
        out.writeLine(out.indentString(2) + "}");
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("");

        State top = sc.getStateTree().getRootState();
        out.writeLine(out.indentString(1) + "pub fn initialize(&mut self) {");
        out.writeLine(out.indentString(2) + "if !self.initialized {");
        out.writeLine(out.indentString(3) + "self.initialized = true;");
        out.writeLine("");
        out.writeLine(out.indentString(3) + "// Set state vars to default states");
        out.writeLine(out.indentText(stateVarInits(top, sc, "", ";"), 3, false));
        out.writeLine(out.indentString(3) + "// call on entry code of default states");
        out.writeLine(out.indentText(buildInitCode(top, sc, 0), 3, false));
        out.writeLine(out.indentString(2) + "}");
        out.writeLine(out.indentString(1) + "}");
        out.writeLine("");

        out.writeLine(out.indentString(1) + "pub fn process_event(&mut self, msg: Events) -> i32 {");
        out.writeLine(out.indentString(2) + "let mut evConsumed: i32 = 0;");
        out.writeLine(out.indentString(2) + "if !self.initialized {");
        out.writeLine(out.indentString(3) + "return 0;");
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
        out.writeLine(out.indentString(2) + "return evConsumed;");
        out.writeLine(out.indentString(1) + "}");

        writeRegionCode(crateName, modelFileName, sc, languageSyntax, branchWriter, out, 1);

        out.writeLine(out.indentString(1) + "// Helpers to find out if the machine is in a certain state");
        for (State s : sc.getStateTree().getAllStates()) {
            if (!s.isInitial()) {
                out.writeLine(out.indentString(1) + "pub fn is_in_" + toRustName(s.getName()) + "(&self) -> bool {");
                out.writeLine(out.indentString(2) + isInCondition(s, sc, "%s == %s", " && ", owner -> "self.is_in_" + toRustName(owner) + "()"));
                out.writeLine(out.indentString(1) + "}");
            }
        }
        out.writeLine("");

        out.writeLine(out.indentString(1) + "// Helper to get the innermost active state");
        out.writeLine(out.indentString(1) + "pub fn get_innermost_active_state(&self) -> States {");
        List<State> leaves = sortStates(sc.getStateTree().getLeafStates(), sc);
        leaves.removeIf(State::isInitial);
        for (int i = leaves.size() - 1; i >= 0; i--) {
            out.writeLine(out.indentString(2) + "if self.is_in_" + toRustName(leaves.get(i).getName()) + "() {");
            out.writeLine(out.indentString(3) + "return States::" + leaves.get(i).getName() + ";");
            out.writeLine(out.indentString(2) + "}");
        }
        out.writeLine(out.indentString(2) + "States::__UNKNOWN_STATE__");
        out.writeLine(out.indentString(1) + "}");

        if (config.isTraceEnabled()) {
            out.writeLine("");
            out.writeLine(out.indentString(1) + "// Trace hooks: add your own trace code here");
            List<String> hooks = new ArrayList<>();
            hooks.add(crateName);
            for (Region region : sc.getRegions()) {
                hooks.add(crateName + region);
            }
            for (String hook : hooks) {
                out.writeLine(out.indentString(1) + "fn " + hook + "TraceEvent(&self, evt: usize) {");
                out.writeLine(out.indentString(2) + "println!(\"Trace Event: {}\", TRACE_EVENTS[evt]);");
                out.writeLine(out.indentString(1) + "}");
            }
        }
        out.writeLine("}");
        out.writeLine("");

        out.writeLine("// Functions to change the state variables");
        for (String var : stateVars) {
            String suffix = var.substring(languageSyntax.getStateVarName().length());
            out.writeLine("fn " + crateName.toLowerCase() + "ChangeToState" + suffix + "(sm: &mut " + type + ", state: States) {");
            out.writeLine(out.indentString(1) + "sm." + var + " = state;");
            out.writeLine("}");
        }

        if (config.isTraceEnabled()) {
            out.writeLine("");
            writeTraceTable(out, 0, "const TRACE_EVENTS: [&str; " + getEventMap().getEventCount() + "] = [", "];", false);
        }
    }

    private void writeEnum(CodeWriter out, String type, List<String> names) {
        out.writeLine("#[derive(Clone, Copy, PartialEq, Debug)]");
        out.writeLine("pub enum " + type + " {");
        for (String name : names) {
            out.writeLine(out.indentString(1) + name + ",");
        }
        out.writeLine("}");
        out.writeLine("");
    }
}
