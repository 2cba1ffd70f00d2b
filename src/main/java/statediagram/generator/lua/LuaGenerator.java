package statediagram.generator.lua;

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
 * Writes the state machine as a Lua module (-l lua) that returns the machine class: States and
 * Events tables, new, initialize, processEvent (true when the event was consumed) with the
 * state chains, the region methods, isIn helpers and, with -Trace, the trace hook.
 */
public class LuaGenerator extends StateMachineCodeGenerator {

    public LuaGenerator(StateChart statechart, String machineName) {
        super(statechart, machineName);
    }

    public void generate(String className, FileWriter fw, String modelFileName, StateChart sc) throws CodegenException {
        CodegenConfig config = CodegenConfig.getInstance();
        CodeWriter out = new CodeWriter();
        out.setWriter(fw);

        writeCopyright(out, languageSyntax);
        out.writeLine("-- This file is generated from " + modelFileName + " - do not edit manually");
        out.writeLine("-- Generated on: " + config.getDateHeader() + config.getVersionHeader() + "\n");
        if (sc.hasHeaderComment()) {
            out.writeLine(sc.getHeaderComment());
        }

        writeConstants(out, "States", stateConstants(sc, "__UNKNOWN_STATE__"));
        writeConstants(out, "Events", eventConstants(sc, className));

        List<String> stateVars = stateVarNames(sc);
        if (!config.isInlineChangeToStateCode()) {
            for (String var : stateVars) {
                String suffix = var.substring(languageSyntax.getStateVarName().length());
                out.writeLine("local function " + className.toLowerCase() + "ChangeToState" + suffix + "(sm, state)");
                out.writeLine(out.indentString(1) + "sm." + var + " = state");
                out.writeLine("end");
                out.writeLine("");
            }
        }

        out.writeLine("local " + className + " = {}");
        out.writeLine(className + ".__index = " + className);
        out.writeLine(className + ".States = States");
        out.writeLine(className + ".Events = Events");
        out.writeLine("");
        out.writeLine("function " + className + ".new()");
        out.writeLine(out.indentString(1) + "local self = setmetatable({}, " + className + ")");
        out.writeLine(out.indentString(1) + "-- flag if initialized");
        out.writeLine(out.indentString(1) + "self.m_initialized = false");
        out.writeLine(out.indentString(1) + "-- state variables");
        for (String var : stateVars) {
            out.writeLine(out.indentString(1) + "self." + var + " = States.__UNKNOWN_STATE__");
        }
        out.writeLine(out.indentString(1) + "return self");
        out.writeLine("end");
        out.writeLine("");

        // initialize: state variables to their default states, then the init actions and entry code
        out.writeLine("function " + className + ":initialize()");
        out.writeLine(out.indentString(1) + "if not self.m_initialized then");
        out.writeLine(out.indentString(2) + "self.m_initialized = true");
        out.writeLine("");
        out.writeLine(out.indentString(2) + "-- Set state vars to default states");
        out.writeRaw(out.indentText(stateVarInits(sc.getStateTree().getRootState(), sc, "", ""), 2, false));
        out.writeLine("");
        out.writeLine(out.indentString(2) + "-- call on entry code of default states");
        out.writeLine(out.indentText(buildInitCode(sc.getStateTree().getRootState(), sc, 0), 2, false));
        out.writeLine(out.indentString(1) + "end");
        out.writeLine("end");
        out.writeLine("");

        // the event handler
        out.writeLine("function " + className + ":processEvent(msg)");
        out.writeLine(out.indentString(1) + "local evConsumed = false");
        out.writeLine("");
        out.writeLine(out.indentString(1) + "if not self.m_initialized then");
        out.writeLine(out.indentString(2) + "return false");
        out.writeLine(out.indentString(1) + "end");
        if (sc.hasActions()) {
            out.writeLine("");
            out.writeLine(out.indentString(1) + "-- Action code");
            out.writeLine(out.indentText(sc.getActionCode(), 1, false));
        }
        writeStateFunction(out, modelFileName, 1, sc);
        if (sc.hasPostActionCode()) {
            out.writeLine("");
            out.writeLine(out.indentString(1) + "-- Post action code");
            out.writeLine(out.indentText(sc.getPostActionCode(), 1, false));
        }
        out.writeLine(out.indentString(1) + "return evConsumed");
        out.writeLine("end");

        writeRegionCode(className, modelFileName, sc, languageSyntax, branchWriter, out, 0);

        // helpers: innermost active state and the state checks
        out.writeLine("-- Helper to get innermost active state id");
        out.writeLine("function " + className + ":getInnermostActiveState()");
        List<State> leaves = sortStates(sc.getStateTree().getLeafStates(), sc);
        leaves.removeIf(State::isInitial);
        for (int i = leaves.size() - 1; i >= 0; i--) {
            out.writeLine(out.indentString(1) + "if self:isIn" + leaves.get(i).getName() + "() then return States." + leaves.get(i).getName() + " end");
        }
        out.writeLine(out.indentString(1) + "return States.__UNKNOWN_STATE__");
        out.writeLine("end");
        out.writeLine("");

        out.writeLine("-- Helper(s) to find out if the machine is in a certain state");
        for (State s : sc.getStateTree().getAllStates()) {
            if (!s.isInitial()) {
                out.writeLine("function " + className + ":isIn" + s.getName() + "()");
                out.writeLine(out.indentString(1) + "return " + isInCondition(s, sc, "(%s == %s)", " and ", owner -> "self:isIn" + owner + "()"));
                out.writeLine("end");
                out.writeLine("");
            }
        }

        if (config.isTraceEnabled()) {
            out.writeLine("-- overwrite method(s) to add own trace code");
            List<String> hooks = new ArrayList<>();
            hooks.add(className);
            for (Region r : sc.getRegions()) {
                hooks.add(className + r.getName());
            }
            for (String hook : hooks) {
                out.writeLine("function " + className + ":" + hook + "TraceEvent(evt)");
                out.writeLine(out.indentString(1) + "print(\"Trace Event: \" .. " + className + ".traceEvents[evt + 1])");
                out.writeLine("end");
                out.writeLine("");
            }
            writeTraceTable(out, 0, className + ".traceEvents = {", "}", true);
            out.writeLine("");
        }
        out.writeLine("return " + className);
    }

    private void writeConstants(CodeWriter out, String name, List<String> constants) {
        out.writeLine("local " + name + " = {");
        for (int i = 0; i < constants.size(); i++) {
            out.writeLine(out.indentString(1) + constants.get(i) + " = " + i + ",");
        }
        out.writeLine("}");
        out.writeLine("");
    }
}
