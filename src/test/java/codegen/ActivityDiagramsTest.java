package codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import statediagram.generator.GeneratedCode;
import statediagram.model.ParsedModels;

/**
 * -A as users run it: codegen.Main with models/activity_codegen.cfg as codegen.cfg in the working
 * folder turns each tool's activity model into C, compared with the reference and run with gcc
 * for both outcomes of the guard on x = INPUT.
 */
class ActivityDiagramsTest {

    @TempDir
    Path dir;

    /** codegen.Main -A with output base dir/out; the gcc driver is put beside the output. */
    private MainTest.Run generate(String tool, String path, String model) throws Exception {
        // Files.copy does not replace an existing file, so generate can run only once per test
        // folder.
        Files.copy(Path.of(ParsedModels.path("activity_codegen.cfg")), dir.resolve("codegen.cfg"));
        GeneratedCode.copyResource("drivers/activity_main.c", dir);
        // Empty standard input. The output base "out" gives the files out_Run_act.c and
        // out_Run_act.h in dir.
        return MainTest.run(dir, "", "-A", "-p", tool, "-t", path, "-o", "out", model);
    }

    /** Compiles the output with drivers/activity_main.c for x = input; returns the result it prints. */
    private String run(int input) throws Exception {
        // -Werror turns any warning in the generated C into a failure. Each input gets its own
        // executable, so runs do not overwrite each other.
        GeneratedCode.run(dir, "gcc", "-std=c99", "-Wall", "-Werror", "-DINPUT=" + input, "-o", "run" + input,
                "activity_main.c");
        return GeneratedCode.run(dir, "./run" + input);
    }

    /** The file without its "Generated on" and "Command line options" lines, which carry date and run. */
    private static String withoutRun(Path file) throws Exception {
        // The whole line goes, newline included. A matching line at the very end of the file,
        // without a newline, would stay.
        return Files.readString(file).replaceAll("/\\* (Generated on|Command line options):.*\n", "");
    }

    @ParameterizedTest
    @CsvSource({
        "EA,      Model:Pkg:Ctrl, activity_ea.xml",
        "UMODEL,  Model:Pkg:Ctrl, activity_umodel.xml",
        "Modelio, Model:Pkg:Ctrl, activity_modelio.xml",
        "ASTAH,   Pkg:Ctrl:Run,   activity_astah.xml" })
    void sampleModelGivesTheReferenceCAndTakesBothBranches(String tool, String path, String model) throws Exception {
        MainTest.Run generated = generate(tool, path, ParsedModels.path(model));
        assertEquals(0, generated.status(), generated.out() + generated.err());

        // The EA reference serves every tool, with the model file name it mentions swapped for
        // this one.
        String expected = withoutRun(Path.of(ParsedModels.path("expected_ea_Run_act.c"))).replace("activity_ea.xml", model);
        if (tool.equals("UMODEL")) {
            // its action code has a second line (the section sign is a newline)
            expected = expected.replace("x = INPUT;\n", "x = INPUT;\n                result = 0;\n");
        }
        assertEquals(expected, withoutRun(dir.resolve("out_Run_act.c")));
        assertEquals(withoutRun(Path.of(ParsedModels.path("expected_ea_Run_act.h"))).replace("activity_ea.xml", model),
                withoutRun(dir.resolve("out_Run_act.h")));
        // Input 5 takes the guarded branch and prints 1. Input -5 takes the other branch and
        // prints 2.
        assertEquals("1", run(5));
        assertEquals("2", run(-5));
    }

    /**
     * An action with several guarded edges writes its code before the if chain, keeps its
     * successors apart, tries the guards in model order and jumps through a merge on else.
     */
    @Test
    void actionBranchesInModelOrderOfItsGuards() throws Exception {
        generate("EA", "Model:Pkg:Ctrl", ParsedModels.path("activity_ea_guards.xml"));
        assertEquals("1", run(5));
        assertEquals("2", run(-5));
        // The third outcome: -50 passes none of the guards and goes through the else merge,
        // printing 0.
        assertEquals("0", run(-50));
    }

    /** A class without a name beside the one -t names and an action comment without body are skipped. */
    @Test
    void umodelSkipsUnnamedClassAndCommentWithoutBody() throws Exception {
        MainTest.Run generated = generate("UMODEL", "Model:Pkg:Ctrl", ParsedModels.path("activity_umodel_unnamed.xml"));
        // Here only the output file is checked, not the exit status.
        assertTrue(Files.exists(dir.resolve("out_Run_act.c")), generated.out() + generated.err());
        assertEquals("7", run(7));
    }

    @Test
    void decisionEdgeWithoutGuardIsRejected() throws Exception {
        Path model = dir.resolve("no_guard.xml");
        // This deletes the else guard from the EA sample, leaving one decision edge without a
        // guard.
        Files.writeString(model, Files.readString(Path.of(ParsedModels.path("activity_ea.xml")))
                .replace("<guard xmi:type=\"uml:OpaqueExpression\" xmi:id=\"EAID_G4\" body=\"else\"/>", ""));
        MainTest.Run run = generate("EA", "Model:Pkg:Ctrl", model.toString());
        assertTrue(run.err().contains("needs a guard"), run.err());
    }
}
