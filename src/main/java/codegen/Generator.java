/*
 * Turns one input model into generated source files. The path depends on the configured machine
 * type. For state diagrams, generate leads to parseModel, which reads the model with a
 * tool-specific parser, fills the shared StateChart and returns the parser. generateOutput then
 * optionally simulates, checks demo limits, writes a state table and listings, dispatches to one
 * language writer, and may write test cases. For activity diagrams, generateActivityDiagrams
 * parses with a tool-specific parser and writes C files for each diagram. Most settings come from
 * the CodegenConfig singleton, and fatal input problems end the process with System.exit instead
 * of throwing.
 */
package codegen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.logging.Logger;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.InputSource;

import app.parser.AstahParser;
import app.parser.ModelParserBase;
import app.parser.ModelRootParser;
import app.parser.PackageParser;
import app.parser.ValueSpecParser;
import app.generator.format.CFileWriter;
import diagram.activity.ActionMerger;
import diagram.activity.Model;
import codegen.CodegenConfig.GuiMode;
import codegen.CodegenConfig.ModelTool;
import codegen.CodegenConfig.TargetLanguage;
import codegen.CodegenConfig.TraversalOrder;
import statediagram.parser.ArgoUmlStateParser;
import statediagram.parser.AstahStateDiagramParser;
import statediagram.parser.CadifraParser;
import statediagram.parser.EaDiagramParser;
import statediagram.parser.ModelioStateParser;
import statediagram.parser.PlantUmlParser;
import statediagram.parser.ScxmlParser;
import statediagram.parser.StateDiagramParser;
import statediagram.parser.UmlDiagramParser;
import statediagram.parser.UmlStateDiagramParser;
import statediagram.parser.UmlXmiParser;
import statediagram.parser.XmiProfileParser;
import statediagram.parser.XmiStateDiagramParser;
import statediagram.drawio.DrawIoParser;
import statediagram.cpp.CppStateMachineWriter;
import statediagram.cpp.FactoryFileGenerator;
import statediagram.cpp.StateFileGenerator;
import statediagram.machine.SimulationStateMachine;
import statediagram.model.StateChart;
import statediagram.model.StateMachineBuilder;
import statediagram.report.StateTableWriter;
import text.TextUtils;

/**
 * This class manages the generation process including parsing.
 *
 */
public class Generator {

    /**
     * Created by the constructor. It answers the trial questions in generate and checkDemoMode and
     * verifies the license file after each parse.
     */
    private License model;
    /**
     * The one chart that parseModel fills and every writer, report and simulator reads. It is
     * created in the constructor, so it is never null, but it is empty until parseModel has run.
     */
    private StateChart statechart = null;
    /**
     * Null until parseModel runs. generateOutput later reads the tree, transitions and
     * unknown-state handler from it.
     */
    private StateDiagramParser parsedDiagram = null;

    /**
     * checkDemoMode compares with >=, so a chart that already has 10 states (or 25 transitions) is
     * stopped.
     */
    private static final int DEMO_MAX_STATES = 10;
    private static final int DEMO_MAX_TRANSITIONS = 25;

    /**
     * This method returns the state machine model.
     * @return the generated state machine of the generator.
     */
    public StateChart getStatechart() {
        return statechart;
    }

	/**
	 * Get the license (internally used).
	 * @return the license that was default constructed
	 */
	public License getLicense() {
	    return model;
	}

    /**
     * Prepares the generator once the command line and the configuration are read: applies the
     * presets of the C++ standard chosen with -std.
     */
    public void initialize() {
        applyCppStandard();
    }

    /**
     * Standard constructor.
     */
    public Generator() {
        model = new License();
        statechart = new StateChart();
        statechart.setRootChart(statechart);   // Make sure that the statechart knows itself as a statechart
    }

    /**
     * @param outputModelName It contains the base name (without extension) of the model to be generated.
     * If it is null, "sample" is used instead.
     * @param inputModelName This parameter must not be empty. It contains the name of
     * the model, from which should be taken to generate the code from.
     * @return This method returns 0.
     * @throws Exception This method will throw an exception in the case the parser breaks.
     * @throws CodegenException when code cannot be generated.
     */
    public int generate(String outputModelName, String inputModelName) throws Exception {
    	// A null output name falls back to this base name, so files become sample.c, sample.h and
    	// so on in the working directory.
    	final String sampleName = "sample";
        if (outputModelName == null) {
            System.err.println("Error - no output filename provided. 'Sample' used instead.");
            outputModelName = sampleName;
        }
        // Only the last path element is kept for names placed inside generated code. For example,
        // "out/gen/motor" gives outputName "motor", while outputModelName keeps the directory so
        // the files land in out/gen.
        final String outputName = new File(outputModelName).getName();
        final String inputName = new File(inputModelName).getName();
        // Read once here, before any parsing, and passed on to checkDemoMode.
        final boolean fileTrialOver = model.isFileTrialOver();

        // The locale is fixed before the configuration singleton is touched on the next lines.
        LocaleSetup.setLocale("en", "US");
        // The returned instance is discarded; the call only makes sure the singleton exists before
        // it is configured.
        CodegenConfig.getInstance();
        // The trace include is derived from the directory-free base name, not from the full output
        // path.
        CodegenConfig.getInstance().setAdditionalTraceInclude(outputName);
        // Check for weird settings!
        CodegenConfig.getInstance().checkConsistency();

        // The following code is only to show a clear message if the jdom library is not available.
        try {
            // Creating a SAXBuilder forces the JDOM classes to load. A missing jar raises
            // NoClassDefFoundError, an Error rather than an Exception, so it needs its own catch.
            new SAXBuilder();
        } catch (NoClassDefFoundError e) {
            System.err.println("\nError: JDOM library (jdom.jar) not found in classpath.");
            System.err.println("Please either:");
            System.err.println("- Copy jdom.jar to Java's ext folder, or");
            System.err.println("- Add jdom.jar to classpath: java -cp .;jdom.jar -jar codegen.jar");
            System.err.println("\nSee installation manual for details.\n");
            System.exit(1);
        }

        // Any machine type other than STATEDIAGRAM takes the activity-diagram path.
        if (CodegenConfig.getInstance().getMachineType() == CodegenConfig.MachineType.STATEDIAGRAM) {
            generateOutput(inputModelName, fileTrialOver, outputModelName, outputName, inputName);
        } else {
            generateActivityDiagrams(inputModelName, outputModelName, outputName, inputName);
        }
        // Every normal return gives 0; failures come back as exceptions or end the JVM through
        // System.exit inside the helpers.
        return 0;
    }

    private void generateOutput(String inputModelName, final boolean fileTrialOver, String outputModelName, final String outputName,
            final String inputName) throws Exception {
        try {
            // parseModel also fills statechart as a side effect. Any parse exception is reduced to
            // its message on stdout and exit code 1, so callers of generate never receive it.
            parsedDiagram = parseModel(inputModelName);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }

        // The license file is checked only after a successful parse and before anything is
        // written.
        model.verifyLicenseFile();

        String helpText = "";
        final SimulationStateMachine stateMachine = new SimulationStateMachine();
        // The following generates the transition (event + action lines) text lines.
        helpText = stateMachine.getTransitionText(statechart.getStates(), statechart);

        // In the interactive command-line mode the simulation runs before any output file is
        // produced.
        if (CodegenConfig.getInstance().getPointerStyle() == CodegenConfig.GuiMode.CMD_LINE_INTERACTIVE) {
            final Simulator simulator = new Simulator(getStatechart(), stateMachine);
            simulator.runSimulation(helpText);
        }

        // Demo limits are only enforced when headers are generated. If a check fails, the method
        // throws or exits before the state table or any language output is written.
        if (CodegenConfig.getInstance().isGenerateHeaders()) {
            checkDemoMode(fileTrialOver);
        }

        if (CodegenConfig.getInstance().isGenerateStateTable()) {
            System.out.println("Creating state table in xls format");
            final StateTableWriter stateWriter = new StateTableWriter();
            // The second argument is passed as null; the table is written for the output base name
            // from the state-to-state view of the chart.
            stateWriter.createWriter(StateTableWriter.OutputFormat.EXCEL).write(outputModelName, null, statechart,
                            StateTableWriter.TableType.StateState);
        }

        if (CodegenConfig.getInstance().isListStates()) {
            // The states are printed before the language writers run; the tree stays as it is.
            parsedDiagram.getTree().listStates();
        }

        if (CodegenConfig.getInstance().isListEvents()) {
            parsedDiagram.getTree().listEvents(parsedDiagram.getTransitions());
        }

        // A handler defined in the diagram takes precedence. Only when the parser returns null is
        // the configured default used.
        String unknownStateHandler = parsedDiagram.getUnknownStateHandler();
        if (unknownStateHandler == null) {
            unknownStateHandler = CodegenConfig.getInstance().getUnknownStateHandler();
        }

        // The handler code must be set before a writer is chosen, since all writers run after this
        // point.
        CodegenConfig.getInstance().setUnknownStateHandlerCode(unknownStateHandler);
        // JS and MJS share one writer, which picks the file extension from the same setting. Each
        // case writes only its own language, so exactly one backend runs per call.
        switch (CodegenConfig.getInstance().getTargetLanguage()) {
        case JS:
        case MJS:
            writeJavaScript(outputModelName, outputName, inputName);
            break;
        case JAVA:
            writeJava(outputModelName, outputName, inputName);

            break;
        case PlantUML:
            writePlantUml(outputModelName, outputName, inputName);
            break;
        case CSHARP:
            writeCSharp(outputModelName, outputName, inputName);
            break;
        case PYTHON:
            writePython(outputModelName, outputName, inputName);
            break;
        case CX:
            writeC(outputModelName, outputName, inputName);
            break;
        case SWIFT:
            writeSwift(outputModelName, outputName, inputName);
            break;
        case GOLang:
            writeGo(outputModelName, outputName, inputName);
            break;
        case LUA:
            writeLua(outputModelName, outputName, inputName);
            break;
        case RUST:
            writeRust(outputModelName, outputName, inputName);
            break;
        case CPPX:
            writeCpp(outputModelName, outputName, inputName);
            break;
        case SCXML:
            writeScxml(outputModelName);
            break;
        default:
            // An unsupported target aborts with code 2001, before any test cases are written.
            throw new CodegenException("Unknown code generator selected.", 2001);
        }

        if (CodegenConfig.getInstance().isGenerateTestCases()) {
            // The test cases are written only after the language output has succeeded.
            writeTestCases(outputModelName);
        }
    }

    /**
     * Writes <outputModelName>.java. FileWriter(File) uses the platform default encoding. If the
     * generator throws, try-with-resources still closes the file, which may then hold partial
     * output.
     */
    private void writeJava(String outputModelName, final String outputName, final String inputName)
            throws IOException, CodegenException {
        final File outputFile = new File(outputModelName + ".java");
        try (FileWriter outFile = new FileWriter(outputFile)) {
            final statediagram.generator.java.JavaGenerator javaGenerator =
                    new statediagram.generator.java.JavaGenerator(statechart, outputName);
            javaGenerator.generate(outputName, outFile, inputName, statechart);
        }
    }

    /**
     * Writes <outputModelName>.puml. Unlike the code writers, this generator receives only the
     * writer and the input name.
     */
    private void writePlantUml(String outputModelName, final String outputName, final String inputName)
            throws IOException, CodegenException {
        final File outputFile = new File(outputModelName + ".puml");
        try (FileWriter outFile = new FileWriter(outputFile)) {
            final statediagram.generator.plantuml.PlantUmlGenerator plantUmlGen =
                    new statediagram.generator.plantuml.PlantUmlGenerator(statechart, outputName);
            plantUmlGen.generate(outFile, inputName);
        }
    }

    /**
     * Writes <outputModelName>.cs with the same open, generate, close pattern as the Java writer.
     */
    private void writeCSharp(String outputModelName, final String outputName, final String inputName)
            throws IOException, CodegenException {
        final File outputFile = new File(outputModelName + ".cs");
        try (FileWriter outFile = new FileWriter(outputFile)) {
            final statediagram.csharp.CSharpGenerator codeGen =
                    new statediagram.csharp.CSharpGenerator(statechart, outputName);
            codeGen.generate(outputName, outFile, inputName, statechart);
        }
    }

    /**
     * Writes <outputModelName>.py; the base name is used for names inside the generated module.
     */
    private void writePython(String outputModelName, final String outputName, final String inputName)
            throws IOException, CodegenException {
        final File outputFile = new File(outputModelName + ".py");
        try (FileWriter outFile = new FileWriter(outputFile)) {
            final statediagram.generator.python.PythonGenerator codeGen =
                    new statediagram.generator.python.PythonGenerator(statechart, outputName);
            codeGen.generate(outputName, outFile, inputName, statechart);
        }
    }

    /**
     * Writes the test cases in the configured traversal order.
     * @param outputModelName base name of the file (without extension)
     * @throws CodegenException when the report cannot be written
     */
    private void writeTestCases(String outputModelName) throws CodegenException {
        // DepthFirst and BreadthFirst write to files derived from outputModelName and need finish
        // after write. Every other order uses the simple writer, which receives only the chart.
        if (CodegenConfig.getInstance().getTraversalOrder() == TraversalOrder.DepthFirst) {
            // The second constructor argument is passed as false here.
            final statediagram.report.depthfirst.DepthFirstWriter treeWriter =
                    new statediagram.report.depthfirst.DepthFirstWriter(statechart, false);
            treeWriter.write(outputModelName);
            treeWriter.finish();
        } else if (CodegenConfig.getInstance().getTraversalOrder() == TraversalOrder.BreadthFirst) {
            final statediagram.report.breadthfirst.BreadthFirstWriter treeWriter =
                    new statediagram.report.breadthfirst.BreadthFirstWriter(statechart);
            treeWriter.write(outputModelName);
            treeWriter.finish();
        } else {
            final statediagram.report.simple.SimpleTreeWriter treeWriter = new statediagram.report.simple.SimpleTreeWriter();
            treeWriter.write(statechart); // no file name used
        }
    }

    /**
     * Writes <outputModelName>.xml as pretty-printed SCXML.
     */
    private void writeScxml(final String outputModelName) throws CodegenException {
        final statediagram.export.scxml.ScxmlWriter codeGen = new statediagram.export.scxml.ScxmlWriter();
        // init runs before build, which depends on the prepared writer.
        codeGen.init();
        // The configured encoding is used both for the byte stream and for the XML declaration set
        // below, so the declared and actual encodings match.
        try (OutputStreamWriter outFile = new OutputStreamWriter(new FileOutputStream(outputModelName + ".xml"), CodegenConfig.getInstance().fileEncoding)) {
            // Name, initial state and datamodel come from values the SCXML parser stored on the
            // chart; other input tools may leave them unset.
            final Document doc = codeGen.build(statechart, statechart.getScxmlName(), statechart.getScxmlInitial(), statechart.getScxmlDatamodel());
            final XMLOutputter xmlOut = new XMLOutputter();
            xmlOut.setFormat(Format.getPrettyFormat().setEncoding(CodegenConfig.getInstance().fileEncoding));
            xmlOut.output(doc, outFile);
        } catch (IOException e1) {
            // Only IOException is wrapped into CodegenException here; other exceptions pass
            // through unchanged.
            throw new CodegenException("Failed to generate SCXML file: " + e1.getMessage());
        }
    }

    /**
     * Produces <name>.cpp, <name>.h and <name>_ext.h, then the factory files and the state files.
     * The trace files follow only when tracing is on. Each file is closed before the next one is
     * opened, so an exception stops at the file being written.
     */
    private void writeCpp(String outputModelName, final String outputName, final String inputName)
            throws IOException, CodegenException {
        final CppStateMachineWriter codeGen = new CppStateMachineWriter(statechart, outputName);

        try (FileWriter outFile = new FileWriter(new File(outputModelName + ".cpp"))) {
            codeGen.writeSource(outputName, outFile, inputName , statechart);
        }

        try (FileWriter outFile = new FileWriter(new File(outputModelName + ".h"))) {
            codeGen.writeHeader(outputName, outFile, inputName, statechart);
        }
        try (FileWriter outFile = new FileWriter(new File(outputModelName + "_ext.h"))) {
            codeGen.writeEventEnum(outputName, outFile, inputName, statechart);
        }
        // Generate factory file
        final FactoryFileGenerator factoryGen = new FactoryFileGenerator(statechart, outputName);
        // The factory and state generators take the output path themselves and create their own
        // files.
        factoryGen.writeFactoryFiles(outputModelName , outputName, inputName, statechart);

        // Generate state files
        final StateFileGenerator stateGen = new StateFileGenerator(statechart, outputName);
        stateGen.writeStateFiles(outputModelName , outputName, inputName, statechart);

        //Generate trace file
        if (CodegenConfig.getInstance().isTraceEnabled()) {
            try (FileWriter outFile_h = new FileWriter(new File(outputModelName + "_trace.h"));
                    FileWriter outFile_trace = new FileWriter(new File(outputModelName + "_trace.java"))) {
                // The same event header routine writes the .java trace file (flag true) and the .h
                // trace file (flag false).
                codeGen.writeEventHeader(outputName, outputName + "_trace", outFile_trace, inputName, true, statechart);
                codeGen.writeEventHeader(outputName, outputName + "_trace", outFile_h, inputName, false, statechart);
                // The separate trace .cpp is written only when the standard library option is off.
                if (CodegenConfig.getInstance().isUseStdLibrary() == false) {
                    try (FileWriter outFile_cpp = new FileWriter(new File(outputModelName + "_trace.cpp"))) {
                        codeGen.writeTraceEventsCpp(outputName, outputName + "_trace", outFile_cpp, inputName, statechart);
                    }
                }
            }
        }
    }

    private void writeRust(String outputModelName, final String outputName, final String inputName)
            throws IOException, CodegenException {
        // use a Rust-conform crate name
        String crateName = statediagram.generator.rust.RustGenerator.toRustName(outputName);
        final statediagram.generator.rust.RustGenerator codeGen = new statediagram.generator.rust.RustGenerator(statechart, crateName);
        try (FileWriter outFile = new FileWriter(new File(outputModelName + ".rs"))) {
            codeGen.generate(crateName, outFile, inputName, statechart);
        }
    }

    private void writeJavaScript(String outputModelName, final String outputName, final String inputName)
            throws IOException, CodegenException {
        // Generate code for JavaScript *.js or *.mjs if ES6 modules are enabled
        final File outputFile = CodegenConfig.getInstance().getTargetLanguage() == CodegenConfig.TargetLanguage.MJS ?
                new File(outputModelName + ".mjs") : new File(outputModelName + ".js");
        final statediagram.generator.javascript.JavaScriptGenerator codeGen =
                new statediagram.generator.javascript.JavaScriptGenerator(statechart, outputName);
        // The code is generated in memory first. The file is opened only after generate returns,
        // so a failing generator leaves any existing file untouched.
        codeGen.generate(outputName, inputName);
        try (FileWriter outFile = new FileWriter(outputFile)) {
            outFile.write(codeGen.getOutput());
        }
    }

    private void writeLua(String outputModelName, final String outputName, final String inputName)
            throws IOException, CodegenException {
        // Writes <outputModelName>.lua with the same pattern as the other single-file writers.
        final statediagram.generator.lua.LuaGenerator codeGen =
                new statediagram.generator.lua.LuaGenerator(statechart, outputName);
        try (FileWriter outFile = new FileWriter(new File(outputModelName + ".lua"))) {
            codeGen.generate(outputName, outFile, inputName, statechart);
        }
    }

    private void writeGo(String outputModelName, final String outputName, final String inputName)
            throws IOException, CodegenException {
        // Writes <outputModelName>.go; the generator writes straight into the open file.
        final statediagram.generator.go.GoGenerator codeGen =
                new statediagram.generator.go.GoGenerator(statechart, outputName);
        try (FileWriter outFile = new FileWriter(new File(outputModelName + ".go"))) {
            codeGen.generate(outputName, outFile, inputName, statechart);
        }
    }

    /**
     * This writer declares only IOException, so no CodegenException reaches the switch from the
     * Swift path.
     */
    private void writeSwift(String outputModelName, final String outputName, final String inputName)
            throws IOException {
        final statediagram.generator.swift.SwiftGenerator codeGen =
                new statediagram.generator.swift.SwiftGenerator(statechart, outputName);
        try (FileWriter outFile = new FileWriter(new File(outputModelName + ".swift"))) {
            codeGen.generate(outputName, outFile, inputName, statechart);
        }
    }

    private void writeC(String outputModelName, final String outputName, final String inputName)
            throws IOException, CodegenException {
        // The same generator instance serves the main files, the validation files and the trace
        // files below.
        final statediagram.generator.c.CGenerator codeGen = new statediagram.generator.c.CGenerator(statechart, outputName);
        // Four files are always created: .c, _ext.h, .h and _dbg.h. All four are closed when the
        // block ends, even if generation fails.
        try (FileWriter outFile_c = new FileWriter(new File(outputModelName + ".c"));
             FileWriter outFile_ext_h = new FileWriter(new File(outputModelName + "_ext.h"));
             FileWriter outFile_h = new FileWriter(new File(outputModelName + ".h"));
             FileWriter outFile_dbg_h = new FileWriter(new File(outputModelName + "_dbg.h"))) {
          // The public list is optional, so it sits outside try-with-resources and is closed in
          // the finally below. A null writer is passed to generate when the list is disabled.
          FileWriter pub_file = null;
          if (statechart.isGeneratePublicList()) {
              pub_file = new FileWriter(new File(outputModelName + "_pub.lst"));
          }
          try {
              codeGen.generate(outputName, outFile_c, outFile_dbg_h, outFile_ext_h, outFile_h, pub_file,
                  inputName, statechart);
          } finally {
              if (pub_file != null) {
                  pub_file.close();
              }
          }
        }
        //Generate the validation files if the option was activated
        if (CodegenConfig.getInstance().isValidationCall()){
            try (FileWriter outFile_c_v = new FileWriter(new File(outputModelName + "_validate.c"));
                 FileWriter outFile_h_v = new FileWriter(new File(outputModelName + "_validate.h"))) {
                codeGen.generateValidation(outputName, outFile_c_v, outFile_h_v,
                    inputName, statechart);
            }
        }
        //Generate the trace files if the option was activated
        if (CodegenConfig.getInstance().isTraceEnabled()){
            try (FileWriter outFile_h = new FileWriter(new File(outputModelName + "_trace.h"));
                 FileWriter outFile_c = new FileWriter(new File(outputModelName + "_trace.c"));
                 FileWriter outFile_trace = new FileWriter(new File(outputModelName + "_trace.java"))) {
                codeGen.writeEventHeader(outputName, outputName + "_trace", outFile_trace, inputName, true, statechart);
                codeGen.writeEventHeader(outputName, outputName + "_trace", outFile_h, inputName, false, statechart);
                codeGen.writeTraceEventsC(outputName, outputName + "_trace", outFile_c, inputName, statechart);
            }
        }
    }

    /**
     * The checks run in a fixed order: trial over, trial window, state count, transition count.
     * The first failing check logs, prints and then either throws, which lets the GUI editor show
     * the text, or ends the process with exit code 1 for trial problems and 2000 for size limits.
     */
    private void checkDemoMode(final boolean fileTrialOver) throws CodegenException {
        final Logger log = Logger.getLogger("sinelabore_log");
        final String runningInDemoModeMsg = "Running in demo mode!";
        log.info(runningInDemoModeMsg);
        System.out.println(runningInDemoModeMsg);

        if (fileTrialOver) {
            final String helpText= "You have tried Fluxgen for 30 days now and you also want to be"+
                    " paid for your work.\nPlease be fair and buy a license now! Thank you for your support.";
            log.info(helpText);
            System.out.println(helpText);
            if (CodegenConfig.getInstance().getPointerStyle() == GuiMode.GUI_EDITOR) {
                throw new CodegenException(helpText);
            }
            else {
                System.exit(1);
            }
        }

        if (model.isWithinTrialWindow()) {
            final String helpText = "Your version is expired.\nPlease be fair and buy a license now!";
            log.info(helpText);
            System.out.println(helpText);
            if (CodegenConfig.getInstance().getPointerStyle() == GuiMode.GUI_EDITOR) {
            	throw new CodegenException(helpText);
            }
            else {
            	System.exit(1);
            }
        }

        // Counts only the states returned by getStates, which is the same collection used for the
        // transition text above.
        if (statechart.getStates().size() >= DEMO_MAX_STATES) {
            final String helpText = "In the demo mode only up to " + DEMO_MAX_STATES + " states are supported.";
            log.warning(helpText);
            System.out.println(helpText);
            if (CodegenConfig.getInstance().getPointerStyle() == GuiMode.GUI_EDITOR) {
            	throw new CodegenException(helpText);
            }
            else {
            	System.exit(2000);
            }
        }

        if (statechart.getTransitions().size() >= DEMO_MAX_TRANSITIONS) {
            final String helpText = "In the demo mode only up to " + DEMO_MAX_TRANSITIONS + " transitions are supported.";
            log.warning(helpText);
            System.out.println(helpText);
            if (CodegenConfig.getInstance().getPointerStyle() == GuiMode.GUI_EDITOR) {
            	throw new CodegenException(helpText);
            }
            else {
            	System.exit(2000);
            }
        }
    }

    private void generateActivityDiagrams(String inputModelName, String outputModelName, final String outputName,
            final String inputName) throws CodegenException {
        // The model tool selects the activity parser. compareTo returns 0 only for the same enum
        // constant, so each test is an equality check.
        ModelParserBase parser = null;

        if (CodegenConfig.getInstance().getModelTool().compareTo(ModelTool.EA) == 0) {
            parser = new ModelRootParser();
        } else if (CodegenConfig.getInstance().getModelTool().compareTo(ModelTool.UMODEL) == 0) {
            parser = new PackageParser();
        } else if (CodegenConfig.getInstance().getModelTool().compareTo(ModelTool.ASTAH) == 0) {
            parser = new AstahParser();
        } else if (CodegenConfig.getInstance().getModelTool().compareTo(ModelTool.Modelio) == 0) {
            parser = new ValueSpecParser();
        } else {
            // Only four tools reach parsing; every other tool ends here with an exception.
            throw new CodegenException("This tool does not support code generation from activity diagrams yet. Send a feature request if you have a strong need!");
        }

        // Parsing comes before the license check, matching the order in the state-diagram path.
        parser.parse(inputModelName);
        model.verifyLicenseFile();

        // Each diagram is validated, then its actions are merged, then its labels are updated.
        // Labels are refreshed after merging, which can change the actions.
        for (final Model myNode : parser.getDiagrams()) {
            myNode.validateAll();
            final ActionMerger actMerger = new ActionMerger();
            actMerger.mergeActions(myNode);
            myNode.updateLabels();

            if (CodegenConfig.getInstance().getTargetLanguage() == TargetLanguage.CX) {
                // For example, outputModelName "gen/m", activity "Main" and postfix "_act" give
                // gen/m_Main_act.c and gen/m_Main_act.h. The header routine receives only
                // "Main_act".
                final String path = outputModelName + "_" + myNode.getMainActivity().getName() +
                        CodegenConfig.getInstance().getActivityFileNamePostfix();
                final String cFileName = myNode.getMainActivity().getName() + CodegenConfig
                        .getInstance()
                        .getActivityFileNamePostfix();
                final File cFile = new File(path + ".c");
                final File hFile = new File(outputModelName + "_" + cFileName + ".h");
                final CFileWriter fileWriter = new CFileWriter();
                try (FileWriter outFile = new FileWriter(cFile)) {
                    fileWriter.writeSource(outputName, outFile, inputName, myNode);
                } catch (IOException exc) {
                    // IO failures lose the exception type and keep only the localized message.
                    throw new CodegenException(exc.getLocalizedMessage());
                }
                try (FileWriter outFile_h = new FileWriter(hFile)) {
                    fileWriter.writeHeader(cFileName, outFile_h, inputName, myNode);
                } catch (IOException exc) {
                    throw new CodegenException(exc.getLocalizedMessage());
                }
            } else {
                // A non-CX target prints this for each diagram and continues without throwing, so
                // generate still returns 0 without writing files.
                System.err.println("Sorry only CX lanuguage backend is supported so far for activity diagrams!");
            }
        }
    }

    /**
     * Builds the chart from the input file. It parses XML when the tool needs it, runs the
     * tool-specific parser, copies the results into statechart, builds the state machine, and maps
     * the state methods. The parser is returned, and also stored in parsedDiagram.
     */
    public StateDiagramParser parseModel(String inputModelName) throws Exception {
        Element rootElement = null;

        // ASTAH and PlantUML parsers read the file themselves, so rootElement stays null for those
        // two tools.
        if (CodegenConfig.getInstance().getModelTool() != ModelTool.ASTAH && CodegenConfig.getInstance().getModelTool() != ModelTool.PlantUML) {
            final SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities of the model files
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document;
            // SCXML input is read through an InputSource so the configured encoding is forced.
            // Other tools let the parser detect the encoding from the file.
            if (CodegenConfig.getInstance().getModelTool().compareTo(ModelTool.SCXML) == 0) {
                // Following code is needed for SCXML only
                InputSource source = new InputSource(inputModelName);
                source.setEncoding(CodegenConfig.getInstance().fileEncoding);
                document = builder.build(source);
            } else {  // use this code whenever possible (other tools than SCXML)
                document = builder.build(inputModelName);
            }
            rootElement = document.getRootElement();
        }

        switch (CodegenConfig.getInstance().getModelTool()) {
        case CADIFRA:
            parsedDiagram = new CadifraParser();
            parsedDiagram.parse(rootElement);
            break;
        case EA:
            parsedDiagram = new EaDiagramParser();
            parsedDiagram.parse(rootElement);
            break;
        case MAGIC_DRAW:
            parsedDiagram = new UmlStateDiagramParser();
            parsedDiagram.parse(rootElement);
            break;
        case UMODEL:
            parsedDiagram = new UmlDiagramParser();
            parsedDiagram.parse(rootElement);
            break;
        case ARGOUML:
            parsedDiagram = new ArgoUmlStateParser();
            parsedDiagram.parse(rootElement);
            break;
        case SCXML:
            parsedDiagram = new ScxmlParser();
            parsedDiagram.parse(rootElement);
            // SCXML also carries a layout direction, which is copied onto the chart.
            statechart.setLayoutLRDirection(((ScxmlParser) parsedDiagram).isLayoutLRDirection());
            break;
        case MM:
            parsedDiagram = new XmiProfileParser();
            parsedDiagram.parse(rootElement);
            break;
        case VP:
            parsedDiagram = new XmiStateDiagramParser();
            parsedDiagram.parse(rootElement);
            break;
        case Modelio:
        case Papyrus:
            parsedDiagram = new ModelioStateParser();
            parsedDiagram.parse(rootElement);
            break;
        case StarUML:
            // For StarUML, the configured implementation include is normalized and added to the
            // flags header before parsing.
            parsedDiagram = new UmlXmiParser();
            ((UmlXmiParser) parsedDiagram)
                    .appendToGeneratorFlagsHeader(TextUtils.normalizeNewlines(CodegenConfig.getInstance()
                            .getAdditionalMachineImplementationInclude()));
            parsedDiagram.parse(rootElement);
            break;
        case ASTAH:
            // Any exception thrown while creating or running this parser leads to the same
            // missing-jar message and exit code 1.
            try {
                parsedDiagram = new AstahStateDiagramParser();
                parsedDiagram.parse(inputModelName);
            } catch (Exception e) {
                System.out.println("");
                System.out.println("The astah* jar files were not found. Please check if jar files were installed correctly.");
                System.out.println("");
                System.out.println("- Either copy the astah* jar files to the ext folder in your Java installation directory");
                System.out.println("- Or point the java interpreter to the directoy where the jar files were located ");
                System.out.println("  Example if the jar files are in the present directory:");
                System.out.println("  java -Djava.ext.dirs=. -jar codegen.jar  ... ");
                System.out.println("");
                System.out.println("Class path " + System.getProperty("java.class.path"));
                System.out.println("Ext Folders " + System.getProperty("java.ext.dirs"));
                System.out.println("Read the manual (section about using astah*) for more info.");
                System.exit(1);
            }
            break;
        case PlantUML:
            parsedDiagram = new PlantUmlParser();
            parsedDiagram.parse(inputModelName);
            break;
        case DrawIO:
            parsedDiagram = new DrawIoParser();
            parsedDiagram.parse(rootElement);
            break;
        }

        // Transitions and history states are added to the chart's existing collections rather than
        // replacing them, so parsing twice with the same Generator accumulates entries.
        statechart.setTree(parsedDiagram.getTree());
        statechart.getTransitions().addAll(parsedDiagram.getTransitions());
        statechart.setPostAction(parsedDiagram.getPostAction());
        statechart.setAction(parsedDiagram.getAction());
        statechart.setGeneratorFlagsHeader(parsedDiagram.getGeneratorFlags().header);
        statechart.setCppStateHeader(parsedDiagram.getCppStateHeader());
        statechart.getHistoryStates().putAll(parsedDiagram.getHistoryStates());
        // The additional state includes are stored in the global configuration, so they are
        // available to writers that do not get the parser.
        CodegenConfig.getInstance().setAdditionalIncludesStates(parsedDiagram.getAdditionalIncludesStates());

        final StateMachineBuilder stateMachBuilder = new StateMachineBuilder();
        // The builder runs only after the parsed parts have been copied onto the chart, and the
        // method mapping runs last on the built result.
        stateMachBuilder.build(statechart, parsedDiagram);

        final StateMethodMapper stateMapper = new StateMethodMapper();
        stateMapper.mapStateMethods(statechart);
        return parsedDiagram;
    }

    /**
     * CPP11 applies the C++11 settings and CPP14 applies its own settings. Any other standard
     * leaves the configuration unchanged.
     */
    public void applyCppStandard() {
        // Both settings are compared by reference, which is exact equality for enum constants;
        // only one preset is ever applied per call.
        if (CodegenConfig.getInstance().cppStandard == CodegenConfig.CppStandard.CPP11) {
            CodegenConfig.getInstance().applyCpp11Settings();
        } else if (CodegenConfig.getInstance().cppStandard == CodegenConfig.CppStandard.CPP14) {
            CodegenConfig.getInstance().applyCpp14Settings();
        }
    }
}
