package codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import app.generator.format.CFileWriter;
import app.parser.AstahParser;
import app.parser.ModelParserBase;
import app.parser.ModelRootParser;
import app.parser.PackageParser;
import app.parser.ValueSpecParser;
import codegen.CodegenConfig.ModelTool;
import codegen.CodegenConfig.TargetLanguage;
import diagram.activity.ActionMerger;
import diagram.activity.Model;
import statediagram.generator.GeneratedCode;
import statediagram.model.ParsedModels;

/**
 * -A: each tool's activity model run through the steps of Generator.generateActivityDiagrams, the
 * C compared with the reference and run with gcc for both outcomes of the guard on x = INPUT.
 */
class ActivityDiagramsTest {

    @TempDir
    Path dir;

    private final GeneratedCode options = new GeneratedCode();
    private ModelTool savedTool;
    private String savedPath;

    /** The -A keys of models/activity_codegen.cfg, as a codegen.cfg in the working folder gives them. */
    @BeforeEach
    void setOptions() throws Exception {
        Properties cfg = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(ParsedModels.path("activity_codegen.cfg")))) {
            cfg.load(in);
        }
        cfg.stringPropertyNames().forEach(key -> options.set(key, cfg.getProperty(key)));
        savedTool = CodegenConfig.getInstance().getModelTool();
        savedPath = CodegenConfig.getInstance().getClassPath();
        CodegenConfig.getInstance().setTargetLanguage(TargetLanguage.CX);
    }

    @AfterEach
    void restoreOptions() {
        options.restore();
        CodegenConfig.getInstance().setModelTool(savedTool);
        CodegenConfig.getInstance().setClassPath(savedPath);
    }

    /**
     * Generator.generateActivityDiagrams step by step (Generator is not in the build yet), output
     * base dir/out; then the gcc driver is put beside the output.
     */
    private void generate(ModelTool tool, String path, String inputModelName) throws Exception {
        CodegenConfig config = CodegenConfig.getInstance();
        config.setModelTool(tool);
        config.setClassPath(path);
        String outputModelName = dir.resolve("out").toString();
        String outputName = new File(outputModelName).getName();
        String inputName = new File(inputModelName).getName();

        ModelParserBase parser = switch (tool) {
            case EA -> new ModelRootParser();
            case UMODEL -> new PackageParser();
            case ASTAH -> new AstahParser();
            case Modelio -> new ValueSpecParser();
            default -> throw new IllegalArgumentException(tool.name());
        };
        parser.parse(inputModelName);
        new License().verifyLicenseFile();
        for (Model m : parser.getDiagrams()) {
            m.validateAll();
            new ActionMerger().mergeActions(m);
            m.updateLabels();
            String cFileName = m.getMainActivity().getName() + config.getActivityFileNamePostfix();
            CFileWriter fileWriter = new CFileWriter();
            try (FileWriter outFile = new FileWriter(outputModelName + "_" + cFileName + ".c")) {
                fileWriter.writeSource(outputName, outFile, inputName, m);
            }
            try (FileWriter outFile = new FileWriter(outputModelName + "_" + cFileName + ".h")) {
                fileWriter.writeHeader(cFileName, outFile, inputName, m);
            }
        }
        GeneratedCode.copyResource("drivers/activity_main.c", dir);
    }

    /** Compiles the output with drivers/activity_main.c for x = input; returns the result it prints. */
    private String run(int input) throws Exception {
        GeneratedCode.run(dir, "gcc", "-std=c99", "-Wall", "-Werror", "-DINPUT=" + input, "-o", "run" + input,
                "activity_main.c");
        return GeneratedCode.run(dir, "./run" + input);
    }

    /** The file without its "Generated on" line, which carries the date. */
    private static String withoutDate(Path file) throws Exception {
        return Files.readString(file).replaceAll("/\\* Generated on:.*\n", "");
    }

    @ParameterizedTest
    @CsvSource({
        "EA,      Model:Pkg:Ctrl, activity_ea.xml",
        "UMODEL,  Model:Pkg:Ctrl, activity_umodel.xml",
        "Modelio, Model:Pkg:Ctrl, activity_modelio.xml",
        "ASTAH,   Pkg:Ctrl:Run,   activity_astah.xml" })
    void sampleModelGivesTheReferenceCAndTakesBothBranches(ModelTool tool, String path, String model) throws Exception {
        generate(tool, path, ParsedModels.path(model));

        String expected = withoutDate(Path.of(ParsedModels.path("expected_ea_Run_act.c"))).replace("activity_ea.xml", model);
        if (tool == ModelTool.UMODEL) {
            // its action code has a second line (the section sign is a newline)
            expected = expected.replace("x = INPUT;\n", "x = INPUT;\n                result = 0;\n");
        }
        assertEquals(expected, withoutDate(dir.resolve("out_Run_act.c")));
        assertEquals(withoutDate(Path.of(ParsedModels.path("expected_ea_Run_act.h"))).replace("activity_ea.xml", model),
                withoutDate(dir.resolve("out_Run_act.h")));
        assertEquals("1", run(5));
        assertEquals("2", run(-5));
    }

    /**
     * An action with several guarded edges writes its code before the if chain, keeps its
     * successors apart, tries the guards in model order and jumps through a merge on else.
     */
    @Test
    void actionBranchesInModelOrderOfItsGuards() throws Exception {
        generate(ModelTool.EA, "Model:Pkg:Ctrl", ParsedModels.path("activity_ea_guards.xml"));
        assertEquals("1", run(5));
        assertEquals("2", run(-5));
        assertEquals("0", run(-50));
    }

    @Test
    void decisionEdgeWithoutGuardIsRejected() throws Exception {
        Path model = dir.resolve("no_guard.xml");
        Files.writeString(model, Files.readString(Path.of(ParsedModels.path("activity_ea.xml")))
                .replace("<guard xmi:type=\"uml:OpaqueExpression\" xmi:id=\"EAID_G4\" body=\"else\"/>", ""));
        CodegenException e = assertThrows(CodegenException.class,
                () -> generate(ModelTool.EA, "Model:Pkg:Ctrl", model.toString()));
        assertTrue(e.getMessage().contains("needs a guard"), e.getMessage());
    }
}
