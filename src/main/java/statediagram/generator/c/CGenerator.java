package statediagram.generator.c;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.cpp.NamespaceHelper;
import statediagram.generator.StateMachineCodeGenerator;
import statediagram.generator.clanguage.DefaultCodeStyle;
import statediagram.model.Choice;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.model.Transition;
import text.CodeWriter;

/**
 * Writes the C state machine (-l cx): the event definitions (_ext.h), the machine header with the
 * state definitions and the instance data (.h), the event handler with its region functions and
 * the init function (.c), the name strings (_dbg.h), the list of public symbols (_pub.lst) and the
 * validation files. The trace files come from the base class (writeEventHeader, writeTraceEventsC).
 */
public class CGenerator extends StateMachineCodeGenerator {
    private final DefaultCodeStyle style;

    public CGenerator(StateChart chart, String machineName) {
        super(chart, machineName);
        style = new DefaultCodeStyle(machineName);
        languageSyntax = style;
    }

    /** Writes the files of the machine; pub is null unless the chart asks for a public list. */
    public void generate(String machineName, FileWriter c, FileWriter dbgH, FileWriter extH, FileWriter h, FileWriter pub,
                         String modelFileName, StateChart chart) throws CodegenException {
        writeExtHeader(machineName, extH, modelFileName, chart);
        writeHeader(machineName, h, modelFileName, chart);
        writeSource(machineName, c, modelFileName, chart);
        writeDebugHeader(machineName, dbgH, modelFileName, chart);
        if (pub != null) {
            CodeWriter out = new CodeWriter();
            out.setWriter(pub);
            for (String symbol : publicSymbols(machineName)) {
                out.writeLine(symbol);
            }
        }
    }

    /**
     * Writes MachineValidate(from, to), which tells if the model has a transition between the two
     * states; the user's validation handler, called before each transition, calls it.
     */
    public void generateValidation(String machineName, FileWriter c, FileWriter h, String modelFileName, StateChart chart) {
        CodegenConfig cfg = CodegenConfig.getInstance();
        String signature = cfg.getBoolType() + " " + machineName + "Validate(" + stateType(chart) + " from, " + stateType(chart) + " to)";

        CodeWriter out = openFile(h, modelFileName);
        new NamespaceHelper().writeHeaderGuardStart(out, machineName.toUpperCase() + "_VALIDATE");
        out.writeLine("");
        out.writeLine(cfg.getAdditionalValidateIncludes());
        out.writeLine("");
        out.writeLine("/* Returns " + cfg.getBoolTrue() + " if the model has a transition from state 'from' to state 'to' */");
        out.writeLine(signature + ";");
        out.writeLine("");
        out.writeLine("#endif");

        out = openFile(c, modelFileName);
        out.writeLine("#include \"" + machineName + ".h\"");
        out.writeLine("#include \"" + machineName + "_validate.h\"");
        out.writeLine("");
        out.writeLine("/* The transitions of the model: source and target state */");
        out.writeLine("static const " + stateType(chart) + " " + machineName + "Transitions[][2] = {");
        Set<String> pairs = new LinkedHashSet<>();
        collectTransitions(chart.getStateTree().getRootState(), chart, pairs);
        for (Region region : chart.getRegions()) {
            collectTransitions(region.getStateTree().getRootState(), region, pairs);
        }
        out.writeLine(out.indentString(1) + String.join(",\n" + out.indentString(1), pairs));
        out.writeLine("};");
        out.writeLine("");
        out.writeLine(signature + "{");
        out.writeLine(out.indentString(1) + "unsigned int i;");
        out.writeLine(out.indentString(1) + "for(i = 0U; i < sizeof(" + machineName + "Transitions) / sizeof(" + machineName + "Transitions[0]); i++){");
        out.writeLine(out.indentString(2) + "if(" + machineName + "Transitions[i][0] == from && " + machineName + "Transitions[i][1] == to){");
        out.writeLine(out.indentString(3) + "return " + cfg.getBoolTrue() + ";");
        out.writeLine(out.indentString(2) + "}");
        out.writeLine(out.indentString(1) + "}");
        out.writeLine(out.indentString(1) + "return " + cfg.getBoolFalse() + ";");
        out.writeLine("}");
    }

    // the transitions the event handler writes a validation call for
    private void collectTransitions(State parent, StateChart chart, Set<String> pairs) {
        for (State state : chart.getStateTree().getChildStates(parent, false)) {
            for (List<Transition> transitions : chart.getEventTransitions(state, true).values()) {
                for (Transition t : transitions) {
                    if (!t.isInnerTransition()) {
                        pairs.add("{" + style.statesPrefix() + chart.getState(t.getSource()).getName() + ", "
                                + style.statesPrefix() + chart.getState(t.getTarget()).getName() + "}");
                    }
                }
            }
            collectTransitions(state, chart, pairs);
        }
    }

    /** The events with NO_MSG: declared as defines or as enum (EventDeclarationType). */
    private void writeExtHeader(String machineName, FileWriter file, String modelFileName, StateChart chart) {
        CodegenConfig cfg = CodegenConfig.getInstance();
        CodeWriter out = openFile(file, modelFileName);
        new NamespaceHelper().writeHeaderGuardStart(out, machineName.toUpperCase() + "_EXT");
        out.writeLine("");
        if (cfg.isEnableOpaqueStateMachinePattern()) {
            writeUserIncludes(out);
        }

        out.writeLine("/* Events which can be sent to the state-machine */");
        Map<String, Long> events = eventValues(machineName, chart);
        if (cfg.getProperties().getProperty("EventDeclarationType").trim().equalsIgnoreCase("enum")) {
            out.writeLine("typedef enum {");
            List<String> lines = new ArrayList<>();
            events.forEach((event, value) -> lines.add(out.indentString(1) + event + " = " + value + "U"));
            out.writeLine(String.join(",\n", lines));
            out.writeLine("} " + style.eventType() + ";");
        } else {
            out.writeLine("typedef " + cfg.getProperties().getProperty("EventTypeInCaseOfDefine") + " " + style.eventType() + ";");
            events.forEach((event, value) -> out.writeLine("#define " + event + " (" + value + "U)"));
        }
        out.writeLine("");

        if (cfg.isEnableOpaqueStateMachinePattern()) {
            out.writeLine("/* Public interface of the state machine; the instance data is private */");
            out.writeLine(style.instanceType() + ";");
            writePrototypes(out, machineName, chart);
        }
        out.writeLine("#endif");
    }

    /** The state definitions, the instance data and the function prototypes. */
    @Override
    public void writeHeader(String machineName, FileWriter file, String modelFileName, StateChart chart) {
        CodegenConfig cfg = CodegenConfig.getInstance();
        CodeWriter out = openFile(file, modelFileName);
        new NamespaceHelper().writeHeaderGuardStart(out, machineName.toUpperCase());
        out.writeLine("");
        if (!cfg.isEnableOpaqueStateMachinePattern()) {
            writeUserIncludes(out);
        }
        out.writeLine("#include \"" + machineName + "_ext.h\"");
        out.writeLine("");

        out.writeLine("/* State definitions */");
        stateValues(chart).forEach((state, value) -> out.writeLine("#define " + style.statesPrefix() + state + " (" + value + "U)"));
        out.writeLine("");

        out.writeLine("/* Instance data of the state machine */");
        if (cfg.isUseTypedefForInstanceData()) {
            out.writeLine("typedef struct {");
        } else {
            out.writeLine(style.instanceType() + " {");
        }
        out.writeLine(out.indentString(1) + cfg.getUint16Type() + " inst_id; /* instance id, passed to the trace functions */");
        out.writeLine(out.indentString(1) + "struct {");
        for (String var : stateVarNames(chart)) {
            out.writeLine(out.indentString(2) + stateType(chart) + " " + var + ";");
        }
        out.writeLine(out.indentString(1) + "} stateVars, stateVarsCopy;");
        out.writeLine(cfg.isUseTypedefForInstanceData() ? "} " + style.instanceType() + ";" : "};");
        out.writeLine("");

        if (!cfg.isHsmFunctionWithInstanceParameters()) {
            out.writeLine("/* The instance the state machine works on */");
            out.writeLine("extern " + globalInstanceDeclaration() + ";");
            out.writeLine("");
        }
        if (!cfg.isEnableOpaqueStateMachinePattern()) {
            writePrototypes(out, machineName, chart);
        }
        if (cfg.isValidationCall()) {
            out.writeLine("/* Validation handler called before each transition. You have to implement it yourself");
            out.writeLine("   (e.g. calling " + machineName + "Validate) and define your own reaction if the validation fails. */");
            out.writeLine("void " + machineName + "ValidationHandler(" + stateType(chart) + " from, " + stateType(chart) + " to);");
            out.writeLine("");
        }
        out.writeLine("#endif");
    }

    /** The init function, the event handler and the region functions. */
    @Override
    public void writeSource(String machineName, FileWriter file, String modelFileName, StateChart chart) throws CodegenException {
        CodegenConfig cfg = CodegenConfig.getInstance();
        this.fileWriter = file;
        this.modelFileName = modelFileName;
        CodeWriter out = openFile(file, modelFileName);

        if (chart.hasHeaderComment()) {
            out.writeLine(chart.getHeaderComment());
        } else {
            out.writeLine("/* Include default headers (no header definition in UML state-chart provided) */");
            out.writeLine("/* Define a header comment in your statediagram.model to define own includes here. */");
            out.writeLine("#include \"" + machineName + "_ext.h\"");
            out.writeLine("#include \"" + machineName + ".h\"");
            if (cfg.isTraceEnabled()) {
                out.writeLine("#include \"" + machineName + "_trace.h\"");
            }
        }
        out.writeLine("");

        if (!cfg.isHsmFunctionWithInstanceParameters()) {
            out.writeLine(globalInstanceDeclaration() + ";");
            out.writeLine("");
        }

        if (!cfg.isInlineChangeToStateCode()) {
            // not static: a state variable that no transition changes leaves its function unused
            out.writeLine("/* Functions that change the state variables */");
            String firstParameter = cfg.isHsmFunctionWithInstanceParameters() ? style.instanceType() + " *" + style.instanceVarName() + ", " : "";
            for (String var : stateVarNames(chart)) {
                String suffix = var.substring(style.getStateVarName().length());
                out.writeLine("void " + machineName.toLowerCase() + "ChangeToState" + suffix + "(" + firstParameter + stateType(chart) + " state){");
                out.writeLine(out.indentString(1) + style.stateVarReference(style.copyKind(chart, null, false)) + suffix + " = state;");
                out.writeLine("}");
                out.writeLine("");
            }
        }

        writeRegionPrototypes(machineName, chart, cfg, out, style, 0);
        out.writeLine("");

        writeInit(out, machineName, chart);
        writeHandler(out, machineName, modelFileName, chart);
        writeRegionCode(machineName, modelFileName, chart, style, branchWriter, out, 0);
    }

    private void writeInit(CodeWriter out, String machineName, StateChart chart) throws CodegenException {
        out.writeLine("/* Initialize method. Must be called once to init the machine */");
        out.writeLine("void " + machineName + "Init(" + instanceParameter() + "){");
        String trace = style.traceEventInt(getTraceEventCount());
        if (trace != null) {
            out.writeLine(out.indentString(1) + machineName + trace);
        }
        out.writeLine(out.indentString(1) + "/* Set state vars to default states */");
        State top = chart.getInitialState(chart.getStateTree().getRootState());
        // an initial choice sets the state variable in the init code of its branches
        if (!(top instanceof Choice)) {
            out.writeLine(out.indentString(1) + style.stateVarReference(style.copyKind(chart, top, false)) + " = "
                    + style.statesPrefix() + top.getName() + "; /* set init state of top state */");
        }
        out.writeRaw(out.indentText(stateVarInitCode(chart.getStateTree().getRootState(), chart), 1, false));
        out.writeLine("");
        out.writeLine(out.indentString(1) + "/* call on entry code of default states */");
        out.writeLine(out.indentText(buildInitCode(chart.getStateTree().getRootState(), chart, 0), 1, false));
        out.writeLine(out.indentString(1) + style.instanceAccess() + "stateVars = " + style.instanceAccess() + "stateVarsCopy;");
        out.writeLine("}");
        out.writeLine("");
    }

    // the default states of the composite states and regions below parent
    private String stateVarInitCode(State parent, StateChart chart) {
        String code = "";
        for (State state : chart.getStateTree().getChildStates(parent, false)) {
            if (!state.getSubstates().isEmpty()) {
                State initial = chart.getInitialState(state);
                if (!(initial instanceof Choice)) {
                    code += style.stateVarReference(style.copyKind(chart, state, false)) + state.getName() + " = "
                            + style.statesPrefix() + initial.getName() + "; /* set init state of " + state.getName() + " */\n";
                }
                code += stateVarInitCode(state, chart);
            } else if (state.hasRegions()) {
                for (Region region : state.getRegions()) {
                    State root = region.getStateTree().getRootState();
                    code += style.stateVarReference(style.copyKind(region, state, true)) + region.getName() + " = "
                            + style.statesPrefix() + region.getInitialState(root).getName() + "; /* set init state of " + region.getName() + " */\n";
                    code += stateVarInitCode(root, region);
                }
            }
        }
        return code;
    }

    private void writeHandler(CodeWriter out, String machineName, String modelFileName, StateChart chart) throws CodegenException {
        CodegenConfig cfg = CodegenConfig.getInstance();
        out.writeLine("/* State machine event handler */");
        out.writeLine(handlerSignature(machineName, cfg.getStateMachineFunctionPrefixCFile()) + "{");
        out.writeLine("");
        out.writeLine(out.indentString(1) + style.evConsumedAssign(machineName, branchWriter));
        out.writeLine("");
        out.writeLine(out.indentText(cfg.getProperties().getProperty("AdditionalLocalMachineVars"), 1, false));
        out.writeLine("");
        out.writeLine(out.indentString(1) + "/* Create copy of statevar */");
        out.writeLine(out.indentString(1) + style.instanceAccess() + "stateVarsCopy = " + style.instanceAccess() + "stateVars;");
        out.writeLine("");
        if (chart.hasActions()) {
            out.writeLine(out.indentString(1) + "/* action code */");
            out.writeLine(out.indentText(chart.getActionCode(), 1, false));
            out.writeLine("");
        }

        writeStateFunction(out, modelFileName, 1, chart);

        out.writeLine("");
        out.writeLine(out.indentString(1) + "/* Save the modified instance data */");
        out.writeLine(out.indentString(1) + style.instanceAccess() + "stateVars = " + style.instanceAccess() + "stateVarsCopy;");
        if (chart.hasPostActionCode()) {
            out.writeLine("");
            out.writeLine(out.indentString(1) + "/* Post Action Code */");
            out.writeLine(out.indentText(chart.getPostActionCode(), 1, false));
        }
        if (cfg.isReturnEventProcessed()) {
            out.writeLine("");
            out.writeLine(out.indentString(1) + "return evConsumed;");
        }
        out.writeLine("}");
    }

    /**
     * The handler: the prefix set for the H or C file stands for the whole return type; without it
     * the handler returns evConsumed when ReturnEventProcessed is set, else nothing.
     */
    private String handlerSignature(String machineName, String prefix) {
        CodegenConfig cfg = CodegenConfig.getInstance();
        if (prefix.isEmpty()) {
            prefix = cfg.isReturnEventProcessed() ? style.returnTypePrefix(machineName) : "void ";
        }
        List<String> params = new ArrayList<>();
        if (cfg.isHsmFunctionWithInstanceParameters()) {
            params.add(style.instanceType() + " *" + style.instanceVarName());
        }
        if (cfg.isHsmFunctionWithEventParameter()) {
            String eventParameter = cfg.getHsmFunctionUserDefinedEventParameter();
            params.add(eventParameter.isEmpty() ? style.eventType() + " " + style.msgName(machineName) : eventParameter);
        }
        if (cfg.hasHsmFunctionUserDefinedParameter()) {
            params.add(cfg.getHsmFunctionUserDefinedParameter().trim());
        }
        return prefix + machineName + "(" + (params.isEmpty() ? "void" : String.join(", ", params)) + ")";
    }

    private String instanceParameter() {
        if (CodegenConfig.getInstance().isHsmFunctionWithInstanceParameters()) {
            return style.instanceType() + " *" + style.instanceVarName();
        }
        return "void";
    }

    // the machine's own instance when the functions have no instance parameter: the data, or a
    // pointer the user sets to the instance to work on (UseInstancePointer)
    private String globalInstanceDeclaration() {
        return style.instanceType() + (style.isInstancePointer() ? " *" : " ") + style.instanceVarName();
    }

    private void writePrototypes(CodeWriter out, String machineName, StateChart chart) {
        if (CodegenConfig.getInstance().isGenerateDoxygenGraph()) {
            try {
                out.writeLine(buildGraphComment(chart));
            } catch (Exception ex) {
                out.writeLine("/* Error - could not create dot representation of the machine */");
            }
        }
        out.writeLine("/* State machine event handler */");
        out.writeLine(handlerSignature(machineName, CodegenConfig.getInstance().getStateMachineFunctionPrefixHeader()) + ";");
        out.writeLine("");
        out.writeLine("/* Initialize method. Must be called once to init the machine */");
        out.writeLine("void " + machineName + "Init(" + instanceParameter() + ");");
        out.writeLine("");
    }

    private void writeUserIncludes(CodeWriter out) {
        String userCode = CodegenConfig.getInstance().getAdditionalMachineInclude();
        if (!userCode.isBlank()) {
            out.writeLine("/* User defined includes */");
            out.writeLine(userCode);
            out.writeLine("");
        }
    }

    /**
     * The state and event names; MachineGetNameByState/Event index them by value, so they need
     * states and events numbered from zero.
     */
    private void writeDebugHeader(String machineName, FileWriter file, String modelFileName, StateChart chart) {
        CodeWriter out = openFile(file, modelFileName);
        new NamespaceHelper().writeHeaderGuardStart(out, machineName.toUpperCase() + "_DBG");
        out.writeLine("");
        writeNameTable(out, machineName, "State", stateValues(chart).keySet());
        writeNameTable(out, machineName, "Event", eventValues(machineName, chart).keySet());
        out.writeLine("#endif");
    }

    // the names packed into one string, their offsets and MachineGetNameBy<kind>(id)
    private void writeNameTable(CodeWriter out, String machineName, String kind, Set<String> names) {
        String table = machineName + kind;
        String offsets = "";
        int offset = 0;
        out.writeRaw("static " + CodegenConfig.getInstance().getTypeOfDbgString() + " " + table + "Names[] = \"");
        for (String name : names) {
            out.writeRaw(name + "\\0");
            offsets += (offsets.isEmpty() ? "" : ", ") + offset;
            offset += name.length() + 1;
        }
        out.writeLine("\";");
        out.writeLine("static const unsigned short " + table + "Idx[] = {" + offsets + "};");
        out.writeLine("#define " + machineName + "GetNameBy" + kind + "(id) (" + table + "Names + " + table + "Idx[(id)])");
        out.writeLine("");
    }

    private List<String> publicSymbols(String machineName) {
        List<String> symbols = new ArrayList<>();
        symbols.add(machineName);
        symbols.add(machineName + "Init");
        if (!CodegenConfig.getInstance().isHsmFunctionWithInstanceParameters()) {
            symbols.add(style.instanceVarName());
        }
        return symbols;
    }

    private CodeWriter openFile(FileWriter file, String modelFileName) {
        CodeWriter out = new CodeWriter();
        out.setWriter(file);
        writeCopyright(out, style);
        out.writeLine(style.commentOpen() + " This file is generated from " + modelFileName + " - do not edit manually " + style.commentClose());
        out.writeLine(style.commentOpen() + " Generated on: " + CodegenConfig.getInstance().getDateHeader()
                + CodegenConfig.getInstance().getVersionHeader() + style.commentClose() + "\n\n");
        return out;
    }

    /** The named states with their values: 0, 1, ... or codes with the Hamming distance (UseHammingCodesForStates). */
    private Map<String, Long> stateValues(StateChart chart) {
        List<String> states = new ArrayList<>();
        for (State state : chart.getStates(true)) {
            if (state.getName() != null) {
                states.add(state.getName());
            }
        }
        return numbered(states, codes(states.size(), 0, CodegenConfig.getInstance().isUseHammingCodesForStates()));
    }

    private String stateType(StateChart chart) {
        long max = 0;
        for (long value : stateValues(chart).values()) {
            max = Math.max(max, value);
        }
        return max > 255 ? CodegenConfig.getInstance().getUint16Type() : CodegenConfig.getInstance().getUint8Type();
    }

    /**
     * The sorted events and MACHINE_NO_MSG with their values: from EventFirstValue on, bit-coded
     * (EventsAreBitCoded, ignoring EventFirstValue) or with the Hamming distance (UseHammingCodesForEvents).
     */
    private Map<String, Long> eventValues(String machineName, StateChart chart) {
        CodegenConfig cfg = CodegenConfig.getInstance();
        List<String> names = new ArrayList<>(new TreeSet<>(getEventNames(chart)));
        if (!names.contains(machineName.toUpperCase() + "_NO_MSG")) {
            names.add(machineName.toUpperCase() + "_NO_MSG");
        }
        List<Long> values = new ArrayList<>();
        if (cfg.isEventsAreBitCoded()) {
            for (int i = 0; i < names.size(); i++) {
                values.add(1L << i);
            }
        } else {
            long first = Long.parseLong(cfg.getProperties().getProperty("EventFirstValue").trim());
            values = codes(names.size(), first, cfg.isUseHammingCodesForEvents());
        }
        return numbered(names, values);
    }

    private static Map<String, Long> numbered(List<String> names, List<Long> values) {
        Map<String, Long> result = new LinkedHashMap<>();
        for (int i = 0; i < names.size(); i++) {
            result.put(names.get(i), values.get(i));
        }
        return result;
    }

    // count values from first on; with hamming each differs from all before in HammingDistance bits
    private static List<Long> codes(int count, long first, boolean hamming) {
        int distance = CodegenConfig.getInstance().getHammingDistance();
        List<Long> codes = new ArrayList<>();
        for (long value = first; codes.size() < count; value++) {
            boolean distant = true;
            for (long code : codes) {
                distant &= !hamming || Long.bitCount(code ^ value) >= distance;
            }
            if (distant) {
                codes.add(value);
            }
        }
        return codes;
    }
}
