/*
 * Generates C from SCXML models into a temporary folder, compiles it with gcc -std=c99 together
 * with a driver from the test resources, and runs the result. A case passes when the compiler and
 * the driver both exit with status 0. The parameterized cases apply per-model settings, and the
 * trace test switches on -Trace and uses a trace driver. compileAndRun declares the action
 * variables and calls generate, which writes the main files and also the validation and trace
 * files when the configuration asks for them. It then compiles whichever of those files exist.
 * Options and flags are restored after each test.
 */
package statediagram.generator.c;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import codegen.CodegenConfig;
import statediagram.generator.GeneratedCode;
import statediagram.model.ParsedModels;
import statediagram.model.StateChart;
import statediagram.parser.ScxmlParser;

/**
 * C (-l cx) from parsed SSC models, written as Generator.writeC does, compiled with gcc -std=c99
 * and run with a driver that sends events and checks the states reached.
 */
class CGeneratorTest {

    private final GeneratedCode options = new GeneratedCode();

    @TempDir
    Path dir;

    @AfterEach
    void restoreOptions() {
        options.restore();
    }

    /** The model, the variables of its actions and the settings its driver is written for. */
    static Stream<Arguments> models() {
        // Each setting is "KEY=VALUE" and matches what that model's driver is written for;
        // gen_inner's empty array keeps the loaded settings.
        return Stream.of(
                Arguments.of("gen_machine", "x, ent, ext, w, p, a, b", new String[] {"HsmFunctionWithInstanceParameters=yes",
                        "HsmFunctionWithEventParameter=yes", "ReturnEventProcessed=yes", "ValidationCall=yes"}),
                Arguments.of("gen_initchoice", "x, init, ca, na, n1, n12, event", new String[] {"InlineChangeToStateCode=yes",
                        "AdditionalLocalMachineVars=MACHINE_EVENT_T msg = (MACHINE_EVENT_T)event;", "EventDeclarationType=enum",
                        "PrefixStateNamesWithMachineName=yes"}),
                Arguments.of("gen_inner", "n, msg", new String[0]),
                Arguments.of("gen_exitopt", "x, ax, px, msg", new String[] {"OptimizeExitCode=yes"}));
    }

    @ParameterizedTest
    @MethodSource("models")
    void generatedMachineRunsTheModel(String model, String actionVariables, String[] settings) throws Exception {
        for (String setting : settings) {
            // The split is made at the first '=' only, because a value may contain '='. For
            // example, "AdditionalLocalMachineVars=MACHINE_EVENT_T msg = (MACHINE_EVENT_T)event;"
            // gives the key AdditionalLocalMachineVars and the value "MACHINE_EVENT_T msg =
            // (MACHINE_EVENT_T)event;".
            options.set(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        compileAndRun(model, actionVariables, model + ".c");
    }

    @Test
    void traceReportsTheEventOfEachTransition() throws Exception {
        CodegenConfig.getInstance().setTraceEnabled(true); // -Trace
        options.set("HsmFunctionWithInstanceParameters", "yes");
        options.set("HsmFunctionWithEventParameter", "yes");
        // Uses the trace driver in place of the model's own driver, with instance and event
        // parameters switched on as that driver expects.
        compileAndRun("gen_machine", "x, ent, ext, w, p, a, b", "gen_machine_trace.c");
    }

    private void compileAndRun(String model, String actionVariables, String driver) throws Exception {
        // Set before generate so the generated machine declares the globals that the driver
        // defines; for gen_inner this gives "extern int n, msg;".
        options.set("AdditionalMachineInclude", "extern int " + actionVariables + ";");
        generate(model);
        GeneratedCode.copyResource("drivers/" + driver, dir);
        List<String> command = new ArrayList<>(List.of("gcc", "-std=c99", "-Wall", "-o", "machine", "Machine.c", driver));
        // The validation and trace sources exist only when generate wrote them, so each one is
        // added to the command only if it is found in the folder.
        for (String file : new String[] {"Machine_validate.c", "Machine_trace.c"}) {
            if (Files.exists(dir.resolve(file))) {
                command.add(file);
            }
        }
        GeneratedCode.run(dir, command.toArray(new String[0]));
        GeneratedCode.run(dir, dir.resolve("machine").toString());
    }

    /** Parses the model and writes the files as Generator.writeC does, machine name "Machine". */
    private void generate(String model) throws Exception {
        // The language is set before the model is loaded, so loading and writing both use the C
        // settings.
        CodegenConfig.getInstance().setTargetLanguage(CodegenConfig.TargetLanguage.CX);
        StateChart statechart = ParsedModels.load(new ScxmlParser(), model + ".xml", false);
        String outputModelName = dir.resolve("Machine").toString();
        String outputName = "Machine";
        String inputName = model + ".xml";
        final CGenerator codeGen = new CGenerator(statechart, outputName);
        try (FileWriter outFile_c = new FileWriter(new File(outputModelName + ".c"));
                FileWriter outFile_ext_h = new FileWriter(new File(outputModelName + "_ext.h"));
                FileWriter outFile_h = new FileWriter(new File(outputModelName + ".h"));
                FileWriter outFile_dbg_h = new FileWriter(new File(outputModelName + "_dbg.h"))) {
            // The four files are opened together and all are closed, and so flushed, before gcc
            // runs.
            codeGen.generate(outputName, outFile_c, outFile_dbg_h, outFile_ext_h, outFile_h, null, inputName, statechart);
        }
        // For gen_machine the ValidationCall=yes setting makes this true, which produces the
        // Machine_validate.c file that compileAndRun adds.
        if (CodegenConfig.getInstance().isValidationCall()) {
            try (FileWriter outFile_c_v = new FileWriter(new File(outputModelName + "_validate.c"));
                    FileWriter outFile_h_v = new FileWriter(new File(outputModelName + "_validate.h"))) {
                codeGen.generateValidation(outputName, outFile_c_v, outFile_h_v, inputName, statechart);
            }
        }
        if (CodegenConfig.getInstance().isTraceEnabled()) {
            try (FileWriter outFile_h = new FileWriter(new File(outputModelName + "_trace.h"));
                    FileWriter outFile_c = new FileWriter(new File(outputModelName + "_trace.c"));
                    FileWriter outFile_trace = new FileWriter(new File(outputModelName + "_trace.java"))) {
                // writeEventHeader is called twice, with the flag true for the _trace.java file
                // and false for the _trace.h header. writeTraceEventsC writes the Machine_trace.c
                // source that gcc compiles.
                codeGen.writeEventHeader(outputName, outputName + "_trace", outFile_trace, inputName, true, statechart);
                codeGen.writeEventHeader(outputName, outputName + "_trace", outFile_h, inputName, false, statechart);
                codeGen.writeTraceEventsC(outputName, outputName + "_trace", outFile_c, inputName, statechart);
            }
        }
    }
}
