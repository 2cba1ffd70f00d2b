/*
 * Turns the command line into settings on the shared CodegenConfig singleton, then either
 * generates code or opens a Swing window. parseArguments walks the options left to right and
 * stores the model file and output base name in static fields. It also loads the configuration,
 * and it returns true only when the version was requested. main then takes one of three paths:
 * Sysml2Text models go to CppGenerator, the editor and graphical simulation modes call runModel on
 * the Swing event thread, and all other modes run Generator.generate and exit. runModel reads the
 * static generator field, so main must create and initialize it first.
 */
package codegen;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import codegen.CodegenConfig.CppStandard;
import codegen.CodegenConfig.GuiMode;
import codegen.CodegenConfig.IdentifierStyle;
import codegen.CodegenConfig.MachineType;
import codegen.CodegenConfig.ModelTool;
import codegen.CodegenConfig.TargetLanguage;
import codegen.CodegenConfig.TraversalOrder;
import statediagram.gui.LayoutController;
import statediagram.model.StateTree;
import elsano.codegen.CppGenerator;

/**
 * Main class to run the code generator.
 *
 */
public class Main {
    /**
     * Built during class initialization, so CodegenConfig.getInstance() is first called here,
     * before main runs. It is thrown as the exception message when a non-GUI mode does not end its
     * arguments with exactly one model file.
     */
    private static final String USAGE = "sinelaboreRT codegen "
            + CodegenConfig.getInstance()
                    .getVersion() +
                    "\nUsage: java -cp \"PATH-TO-JAR/*\" codegen.Main [-xls] [-gencfg] [-doxygen] [-Trace] [-verbose] [-U configfile] [-t route:to:class] [-Lstates] [-Levents] [-l cppx|cx|SSC|java|swift|csharp|lua|python|rust|go|mjs|js|plantuml] [-std c++11|c++14] [-A] [-s|-S|-E] [-c|-c1] [-p EA|MD|CADIFRA|UMODEL|ARGOUML|SSC|ASTAH|VP|Modelio|MM|PlantUML|DrawIO|Sysml2Text] [-o outfilename] modelfile\n";

    /**
     * Base name for the generated files, set by -o or derived from the model file name, and passed
     * on to the generator or to runModel.
     */
    private static String outputFile = null;
    /**
     * Path of the model file; it stays null when no argument follows the options.
     */
    private static String inputFile = null;
    /**
     * Shared between main, which creates and initializes it, and runModel, which parses the model
     * through it; it is null until main reaches the generator branch.
     */
    static Generator generator = null;

    /**
     * Returns true only for -i, after the version has been printed; -gencfg and the unsupported
     * languages end the process themselves. Any other error is thrown as an Exception whose
     * message main prints before exiting with status 1. On a false return the configuration has
     * been loaded, and inputFile and outputFile are set as far as the arguments allow.
     */
    private static boolean parseArguments(final String[] new_args)
            throws Exception {
        // i is the index of the next unread argument and is still used by the model-file step
        // after the loop; verbose, genConfig and configFileGiven are used only as 0/1 flags.
        int i = 0, verbose = 0, genConfig = 0, configFileGiven = 0;
        String debugVar = null, simInstance = null, language = null;
        Integer udpPort = null;

        // The returned instance is discarded; this call comes before the first use of
        // AppLogger.LOGGER.
        AppLogger.getInstance();
        AppLogger.LOGGER.log(Level.INFO,
                "Sinelabore Version: "
                        + CodegenConfig.getInstance()
                                .getVersion());

        CodegenConfig config = CodegenConfig.getInstance();
        /*
         * Fill the configuration with command line content.
         */
        config.setTargetLanguage(TargetLanguage.CX);
        // Each argument is followed by one space, so "-l cx m.xml" becomes "-l cx m.xml " with a
        // trailing space, while no arguments give an empty string.
        String fullARGS = "";
        for (String a : new_args) {
            fullARGS += a + " ";
        }
        config.setHeaderPrefix(fullARGS);

        // Without arguments or with only a model file start the editor.
        if (new_args.length == 0) {
            config.setGuiMode(GuiMode.GUI_EDITOR);
            config.setTargetLanguage(TargetLanguage.CX);
            config.setModelTool(ModelTool.SCXML);
        } else if (new_args.length == 1 && new_args[0].charAt(0) != '-') {
            System.out.println("Statechart in editor mode.");
            config.setGuiMode(GuiMode.GUI_EDITOR);
            config.setTargetLanguage(TargetLanguage.CX);
            config.setModelTool(ModelTool.SCXML);
        } else {
            // Options end at the first argument that does not start with "-", and that argument is
            // taken as the model file. Options that take a value read it with a second i++, so the
            // value is never treated as an option.
            while ((i < new_args.length && (new_args[i].startsWith("-")))) {
                String opt = new_args[i++];
                // Branches using equalsIgnoreCase accept any letter case, but those using
                // compareTo or equals match only the exact spelling; for example "-s" and "-S"
                // select different modes.
                if (opt.equalsIgnoreCase("-gencfg")) {
                    genConfig = 1;
                } else if (opt.equalsIgnoreCase("-verbose") || opt.equalsIgnoreCase("-v")) {
                    System.out.println("Verbose mode on");
                    verbose = 1;
                    config.setDeveloperFlag(true);
                } else if (opt.equalsIgnoreCase("-port")) {
                    // A non-numeric value ends the program here with status 1; a missing value
                    // throws ArrayIndexOutOfBoundsException, which main reports and exits on in
                    // the same way.
                    try {
                        // applied once the configuration is loaded, which would replace it
                        udpPort = Integer.valueOf(new_args[i++]);
                        System.out.println("UDP port beeing used is " + udpPort);

                    } catch (NumberFormatException ex) {
                        System.err.println(
                                "Specify correct UDP port value");
                        System.exit(1);
                    }

                } else if (opt.equalsIgnoreCase("-doxygen")) {
                    System.out
                            .println("Create inline doxygen of state machine function");
                    config.setGenerateDoxygenGraph(true);
                } else if (opt.equalsIgnoreCase("-debug") || opt.equalsIgnoreCase("-d")) {
                    System.out.println("Debug messages on");
                    config.setEventsBitCodedFlag(true);
                } else if (opt.equalsIgnoreCase("-Trace")) {
                    System.out.println("Generate trace code");
                    config.setTraceEnabled(true);
                } else if (opt.equalsIgnoreCase("-xls")) {
                    System.out.println("Generate state table in xls format");
                    config.setGenerateStateTable(true);
                } else if (opt.compareTo("-SIN") == 0 || opt.compareTo("-sin") == 0) {
                    // Reads the next argument without a bounds check; only "-SIN" and "-sin"
                    // match, not mixed case.
                    debugVar = new_args[i++];
                    simInstance = debugVar;
                    System.out.println("Set simulation instance to " + simInstance);
                    config.setSimulationInstance(simInstance);
                } else if (opt.compareTo("-s") == 0) {
                    System.out.print("Command line simulation mode enabled");
                    System.out.println("-->No code will be generated!");
                    config.setGuiMode(GuiMode.CMD_LINE_INTERACTIVE);
                } else if (opt.compareTo("-S") == 0) {
                    System.out.println("Start in graphical simulation mode.");
                    System.out.println("-->No code will be generated!");
                    config.setGuiMode(GuiMode.GUI_INTERACTIVE);
                } else if (opt.compareTo("-E") == 0) {
                    System.out.println("Statechart in editor mode.");
                    config.setGuiMode(GuiMode.GUI_EDITOR);
                } else if (opt.contains("-a") || opt.contains("-A")) {
                    // Reached by any remaining option that contains "-a" or "-A" anywhere, because
                    // contains is used instead of an exact comparison; options matched by earlier
                    // branches never get here.
                    CodegenConfig.getInstance()
                            .setMachineType(MachineType.ACTIVITYDIAGRAM);
                } else if (opt.equalsIgnoreCase("-i")) {
                    System.out.println(config.getVersion());
                    return true; // Print version and terminate
                } else if (opt.equalsIgnoreCase("-c")) {
                    System.err.println(
                            "Note: coverage algorithms not always reach 100% coverage");
                    // -c and -c1 differ only in the traversal order used for the generated test
                    // cases.
                    config.setTraversalOrder(TraversalOrder.DepthFirst);
                    config.setGenerateTestCases(true);
                } else if (opt.equalsIgnoreCase("-c1")) {
                    System.err.println(
                            "Note: coverage algorithms not always reach 100% coverage");
                    config.setTraversalOrder(TraversalOrder.BreadthFirst);
                    config.setGenerateTestCases(true);
                } else if (opt.contains("-cL") || opt.contains("-cl")) { // loop detection
                    try {
                        // The limit is the text after the first three characters, so "-cL25" sets
                        // 25. "-cL" alone leaves an empty string, parseInt throws, and the default
                        // limit stays.
                        config.setLoopDetectionLimit(Integer.parseInt(opt.substring(3)));
                    } catch (NumberFormatException ex) {
                        // use default value
                    }
                    config.setTraversalOrder(TraversalOrder.LoopDetection);
                    config.setGenerateTestCases(true);
                } else if (opt.equalsIgnoreCase("-t")) {
                    if (i < new_args.length) {
                        config.setClassPath(new_args[i++]);
                    } else {
                        throw new Exception(
                                "-t requires the path to the class in the xmi file. E.g. \"Model:Class Model:test\"");
                    }
                } else if (opt.equals("-U")) {
                    if (i < new_args.length) {
                        // The file is loaded at once, at this option's position, and the flag
                        // stops the default configuration from being loaded after parsing.
                        configFileGiven = 1;
                        config.setConfigFileName(new_args[i++]);
                        config.loadConfiguration();
                    } else {
                        throw new Exception("-U requires a filename");
                    }
                } else if (opt.equals("-L")) {
                    if (i < new_args.length) {
                        config.setPrefixOverride(new_args[i++]);
                    } else {
                        throw new Exception("-U requires a filename");
                    }
                } else if (opt.equals("-std")) {
                    // Reads the next argument without a bounds check; only c++11 and c++14 are
                    // accepted, in any letter case.
                    String cppstandard = new_args[i++];
                    if (cppstandard.equalsIgnoreCase("c++11")) {
                        config.setCppStandard(CppStandard.CPP11);
                    } else if (cppstandard.equalsIgnoreCase("c++14")) {
                        config.setCppStandard(CppStandard.CPP14);
                    } else {
                        throw new Exception("-std requires one of c++11 or c++14");
                    }
                } else if (opt.equals("-l")) {
                    if (i < new_args.length) {
                        // language is kept for the -gencfg step; when -l is the last argument
                        // nothing is read and language stays null.
                        language = new_args[i++];
                        // "C" and "CPP" are mapped onto the CX and CPPX targets with a notice,
                        // while OBJC, NESC and ADA end the process with status 1.
                        if (language.equalsIgnoreCase("C")) {
                            // generated by the maintained CX backend
                            config.setTargetLanguage(TargetLanguage.CX);
                            System.out.println(
                                    ">>>>> This backend is not maintained anymore. Please switch to CX soon. <<<<");
                        } else if (language.equalsIgnoreCase("CX")) {
                            config.setTargetLanguage(TargetLanguage.CX);
                        } else if (language.equalsIgnoreCase("CPP")) {
                            // generated by the maintained CPPX backend
                            config.setTargetLanguage(TargetLanguage.CPPX);
                            System.out.println(
                                    ">>>>> This backend is not maintained anymore. Please switch to CPPX soon. <<<<");
                        } else if (language.equalsIgnoreCase("CPPX")) {
                            config.setTargetLanguage(TargetLanguage.CPPX);
                        } else if (language.equalsIgnoreCase("OBJC")) {
                            System.out.println(
                                    ">>>>> This backend is not supported in this version.  <<<<");
                            System.exit(1);
                        } else if (language.equalsIgnoreCase("NESC")) {
                            System.out.println(
                                    ">>>>> This backend is not supported in this version.  <<<<");
                            System.exit(1);
                        } else if (language.equalsIgnoreCase("SSC")) {
                            config.setTargetLanguage(TargetLanguage.SCXML);
                        } else if (language.equalsIgnoreCase("ADA")) {
                            System.out.println(
                                    ">>>>> This backend is not supported in this version.  <<<<");
                            System.exit(1);
                        } else if (language.equalsIgnoreCase("JAVA")) {
                            config.setTargetLanguage(TargetLanguage.JAVA);
                            // Each non-C target also picks an identifier style: C_LIKE for Rust
                            // and Go, LUA_LIKE for Lua, and CPP_LIKE for the others.
                            config.setIdentifierStyle(IdentifierStyle.CPP_LIKE);
                        } else if (language.equalsIgnoreCase("CSHARP")) {
                            config.setTargetLanguage(TargetLanguage.CSHARP);
                            System.out.println(
                                    "ReturnEventProcessed set to 'yes' by default. Don't overwrite by config file.");
                            config.setIdentifierStyle(IdentifierStyle.CPP_LIKE);
                        } else if (language.equalsIgnoreCase("SWIFT")) {
                            config.setTargetLanguage(TargetLanguage.SWIFT);
                            config.setIdentifierStyle(IdentifierStyle.CPP_LIKE);
                        } else if (language.equalsIgnoreCase("PYTHON")) {
                            config.setTargetLanguage(TargetLanguage.PYTHON);
                            config.setIdentifierStyle(IdentifierStyle.CPP_LIKE);
                        } else if (language.equalsIgnoreCase("LUA")) {
                            config.setTargetLanguage(TargetLanguage.LUA);
                            config.setIdentifierStyle(CodegenConfig.IdentifierStyle.LUA_LIKE);
                        } else if (language.equalsIgnoreCase("RUST")) {
                            config.setTargetLanguage(TargetLanguage.RUST);
                            config.setIdentifierStyle(IdentifierStyle.C_LIKE);
                        } else if (language.equalsIgnoreCase("GO")) {
                            config.setTargetLanguage(TargetLanguage.GOLang);
                            config.setIdentifierStyle(IdentifierStyle.C_LIKE);
                        } else if (language.equalsIgnoreCase("JS")) {
                            config.setTargetLanguage(TargetLanguage.JS);
                            config.setIdentifierStyle(IdentifierStyle.CPP_LIKE);
                        } else if (language.equalsIgnoreCase("MJS")) {
                            config.setTargetLanguage(TargetLanguage.MJS);
                            config.setIdentifierStyle(IdentifierStyle.CPP_LIKE);
                        } else if (language.equalsIgnoreCase("PlantUML")) {
                            config.setTargetLanguage(TargetLanguage.PlantUML);
                            config.setIdentifierStyle(IdentifierStyle.CPP_LIKE);
                        } else {
                            throw new Exception(
                                    "-l requires a langage C, CPP, SSC, Java, Swift, Lua, Python, Rust, Go, JavaScript, PlantUML or CSHARP ...");
                        }
                    }
                } else if (opt.equalsIgnoreCase("-Levents")) {
                    System.out.println("List events");
                    config.setListEvents(true);
                } else if (opt.equalsIgnoreCase("-Lstates")) {
                    System.out.println("List states");
                    config.setListStates(true);
                } else if (opt.equals("-o")) {
                    if (i < new_args.length) {
                        outputFile = new_args[i++];
                    } else {
                        throw new Exception("-o requires a filename");
                    }
                } else if (opt.equals("-p")) {
                    if (i < new_args.length) {
                        // Only Sysml2Text also changes the target language; a later -l can still
                        // overwrite it, and main sets it again for that tool.
                        String tool = new_args[i++];
                        if (tool.equalsIgnoreCase("EA")) {
                            config.setModelTool(ModelTool.EA);
                        } else if (tool.equalsIgnoreCase("CADIFRA")) {
                            config.setModelTool(ModelTool.CADIFRA);
                        } else if (tool.equalsIgnoreCase("MD")) {
                            config.setModelTool(ModelTool.MAGIC_DRAW);
                        } else if (tool.equalsIgnoreCase("UMODEL")) {
                            config.setModelTool(ModelTool.UMODEL);
                        } else if (tool.equalsIgnoreCase("ARGOUML")) {
                            config.setModelTool(ModelTool.ARGOUML);
                        } else if (tool.equalsIgnoreCase("SSC")) {
                            config.setModelTool(ModelTool.SCXML);
                        } else if (tool.equalsIgnoreCase("ASTAH")) {
                            config.setModelTool(ModelTool.ASTAH);
                        } else if (tool.equalsIgnoreCase("VP")) {
                            config.setModelTool(ModelTool.VP);
                        } else if (tool.equalsIgnoreCase("Modelio")) {
                            config.setModelTool(ModelTool.Modelio);
                        } else if (tool.equalsIgnoreCase("MM")) {
                            config.setModelTool(ModelTool.MM);
                        } else if (tool.equalsIgnoreCase("StarUML")) {
                            config.setModelTool(ModelTool.StarUML);
                        } else if (tool.equalsIgnoreCase("Papyrus")) {
                            config.setModelTool(ModelTool.Papyrus);
                        } else if (tool.equalsIgnoreCase("PlantUML")) {
                            config.setModelTool(ModelTool.PlantUML);
                        } else if (tool.equalsIgnoreCase("DrawIO")) {
                            config.setModelTool(ModelTool.DrawIO);
                        } else if (tool.equalsIgnoreCase("Sysml2Text")) {
                            config.setModelTool(ModelTool.Sysml2Text);
                            config.setTargetLanguage(TargetLanguage.Sysml2TextCppx);
                        } else {
                            throw new Exception(
                                    "-p requires a model parser type (either EA, MD, UMODEL, SSC, ASTAH, VP, Modelio, MM, StarUML, Papyrus, DrawIO, Sysml2Text or CADIFRA)");
                        }
                    }
                } else {
                    // Any argument starting with "-" that no branch matched stops parsing.
                    throw new Exception("Unsupported command line flag " + opt);
                }
            }
        }
        // Runs after the whole loop, so -gencfg and -l may appear in either order. For example,
        // "-gencfg -l java" prints the naming, dot and general blocks, then the namespace and Java
        // enum blocks. It exits with status 0 before any model file is needed. Languages without
        // their own branch, such as lua, rust or ssc, get only the three common blocks.
        if (genConfig != 0) {
            if (language == null) {
                System.out.println(
                        "You must specify the target language to generate a config file!\n");
                System.exit(1);
            }
            System.out
                    .println(
                            "# Output configuration options for the given language. Pipe them into a file for further use!");
            System.out.println(config.getNamingConfigText());
            System.out.println(config.getDotConfigText());
            System.out.println(config.getGeneralConfigText());
            if (language.equalsIgnoreCase("C")) {
                System.out.println(config.getStateMachineConfigText());
            } else if (language.equalsIgnoreCase("CX")) {
                System.out.println(config.getStateMachineConfigText());
            } else if (language.equalsIgnoreCase("CPP") || language.equalsIgnoreCase("CPPX")) {
                System.out.println(config.getNamespaceConfigText());
                System.out.println(config.getCppConfigText());
            } else if (language.equalsIgnoreCase("OBJC")) {
                System.out.println(config.getNamespaceConfigText());
                System.out.println(config.getFactoryConfigText());
            } else if (language.equalsIgnoreCase("ADA")) {
                System.out.println(config.getEmptyConfigText());
            } else if (language.equalsIgnoreCase("JAVA")) {
                System.out.println(config.getNamespaceConfigText());
                System.out.println(config.getJavaEnumConfigText());
            } else if (language.equalsIgnoreCase("CSHARP")) {
                System.out.println(config.getNamespaceConfigText());
                System.out.println(config.getStateClassConfigText());
                System.out.println(config.getJavaEnumConfigText());
            } else if (language.equalsIgnoreCase("SWIFT")) {
                System.out.println(config.getSwiftConfigText());
            } else if (language.equalsIgnoreCase("PYTHON")) {
                System.out.println(config.getPythonConfigText());
            } else if (language.equalsIgnoreCase("GO")) {
                System.out.println(config.getValidationConfigText());
            } else if (language.equalsIgnoreCase("JS") || language.equalsIgnoreCase("MJS")) {
                System.out.println(config.getEmptyConfigText());
            }

            System.exit(0);
        }
        // When getPointerStyle returns GuiMode.NONE, exactly one argument must follow the options.
        // "-l cx m.xml" has i = 2 and length - 1 = 2, so it passes; "-l cx" and "-l cx a.xml
        // b.xml" both throw the usage text.
        if (i != (new_args.length - 1)
                && config.getPointerStyle() == GuiMode.NONE) {
            throw new Exception(USAGE);
        }

        try {
            // In the editor and graphical simulation modes the model file may be absent. The index
            // is then past the end, the exception is caught, and inputFile stays null.
            inputFile = new_args[i++];
            if (inputFile == null) {
                if (config.getPointerStyle() == GuiMode.NONE) {
                    if (config.getPointerStyle() != GuiMode.NONE) {
                        throw new Exception(USAGE);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("No input file given.");
        }
        // If there is an input file but no output file use input file name as base
        // name.
        if (outputFile == null && inputFile != null && config.getPointerStyle() == GuiMode.NONE) {
            // The base name ends at the first dot of the file's own name, not the last; the
            // folders stay. "model.xmi" gives "model", "a.b.xmi" gives "a" and "dir.v2/relay.xml"
            // gives "dir.v2/relay". A name with no dot, or with a dot only at its start such as
            // ".m", is kept whole.
            int start = inputFile.length() - new java.io.File(inputFile).getName().length();
            // start is where the file's own name begins within the path, so the search for a dot
            // skips any dots in folder names.
            int index = inputFile.indexOf('.', start);
            if (index <= start) {
                index = inputFile.length();
            }
            outputFile = inputFile.substring(0, index);
            System.out.println("No output file name specified. Using " + outputFile
                    + " + language specific postfix.");
        }

        /*
         * If an XMI file given and no class ID -->break and print error.
         */
        if ((config.getModelTool().compareTo(ModelTool.EA) == 0
                || (config.getModelTool().compareTo(ModelTool.MAGIC_DRAW) == 0)
                || (config.getModelTool().compareTo(ModelTool.ARGOUML) == 0)
                || (config.getModelTool().compareTo(ModelTool.ASTAH) == 0)
                || (config.getModelTool().compareTo(ModelTool.VP) == 0)
                || (config.getModelTool().compareTo(ModelTool.UMODEL) == 0)
                || (config.getModelTool().compareTo(ModelTool.MM) == 0)
                || (config.getModelTool().compareTo(ModelTool.Modelio) == 0))
                && (config.getClassPath() == null)) {
            // These XMI-based tools need the -t class path. The check runs before the default
            // configuration is loaded.
            throw new Exception(
                    "No path to class in statediagram.model file specified. Use -t to define path.\n");
        }
        if (verbose != 0) {
            System.out.println("Command line parsing success!");
        }
        // Load default configuration if -U option is not given.
        if (configFileGiven == 0) {
            config.loadConfiguration(); // default configuration

        }
        // Applied only after the configuration is loaded, so the port from the command line wins
        // over any value from the file.
        if (udpPort != null) {
            config.setUdpPort(udpPort);
        }
        // Set after loading for the same reason, which matches the notice printed when -l csharp
        // is parsed.
        if (config.getTargetLanguage() == TargetLanguage.CSHARP) {
            config.setReturnEventProcessed(true);
        }
        return false;
    }

    /**
     * Main entry function.
     *
     * @param args
     *            command line arguments for code generation process.
     */
    public static void main(final String[] args)
            throws CodegenException, IOException {

        /*
         * Use the Mac OS screen menu bar.
         */
        System.setProperty("apple.laf.useScreenMenuBar", "true");

        /*
         * Parse command line arguments and configure the generator.
         */
        boolean exitCondition = false;
        try {
            // Any exception from parsing, including the usage text, is printed to stderr without a
            // trailing newline and ends the process with status 1.
            exitCondition = parseArguments(args);
        } catch (Exception ex) {
            System.err.print(ex.getMessage());
            System.exit(1);
        }
        // True only after -i has printed the version.
        if (exitCondition) {
            System.exit(0);
        }

        // Only a warning; generation still goes ahead with the test cases.
        if (CodegenConfig.getInstance().isReverseStateProcessingOrder()
                && CodegenConfig.getInstance().isGenerateTestCases()) {
            System.err.println(
                    "Reverse processing order configured in configuration file.");
            System.err.println(
                    "The coverage algorithm assumes UML like processing order.");
            System.err.println(
                    "Printed testcases for coverage will not be correct.");
        }

        /*
         * Start the code generator.
         */
        if (CodegenConfig.getInstance().getModelTool() == ModelTool.Sysml2Text) {
            System.out.println(
                    "Info: elsano can only use the cppx backend. Other settings will be ignored.");
            // Set again here because a -l given after -p Sysml2Text could have replaced the target
            // chosen during parsing.
            CodegenConfig.getInstance().setTargetLanguage(TargetLanguage.Sysml2TextCppx);
            CppGenerator cppGenerator = new CppGenerator();
            cppGenerator.generate(outputFile, inputFile);
        } else {
            try {
                // Must be initialized here, before runModel runs on the event thread, because
                // runModel reads this static field.
                generator = new Generator();
                generator.initialize();
                GuiMode guiMode = CodegenConfig.getInstance().getPointerStyle();
                if (guiMode == GuiMode.GUI_EDITOR
                        || guiMode == GuiMode.GUI_INTERACTIVE) {
                    // The window is built on the Swing event thread, and main returns right after
                    // scheduling it. Errors raised there are printed instead of ending the
                    // process.
                    EventQueue.invokeLater(() -> {
                        try {
                            runModel(outputFile, inputFile);
                        } catch (Exception e) {
                            System.err.println("Error starting GUI: " + e.getMessage());
                            e.printStackTrace();
                        }
                    });
                } else {
                    // The command-line modes, including interactive simulation with -s, end here
                    // with status 0 once generate returns.
                    generator.generate(outputFile, inputFile);
                    System.exit(0);
                }
            } catch (Exception e) {
                // Errors from initialising or generating print their message and exit with status 1.
                System.err.print(e.getMessage());
                System.exit(1);
            }
        }
    }

    /**
     * Start user interface for internal state machine editor or runtime
     * visualization.
     *
     * @param outputFile output file base name.
     * @param inputFile  model file path.
     */
    public static void runModel(String outputFile, String inputFile)
            throws CodegenException {
        CodegenConfig config = CodegenConfig.getInstance();

        // Configuration consistency and the license file are checked before the model is parsed.
        // The checks that follow run only when isGenerateHeaders is true, and each failure shows a
        // dialog and exits with status 1.
        CodegenConfig.getInstance().checkConsistency();

        generator.getLicense().verifyLicenseFile();

        /*
         * Stop when the demo period is over.
         */
        if (config.isGenerateHeaders()) {
            if (generator.getLicense().isWithinTrialWindow()) {
                System.out.println("Your version is expired. ");
                System.out.println(
                        "Demo version expired. Please get in touch with the sinelabore suppport.");
                JOptionPane.showMessageDialog(null,
                        "Demo version expired. Please get in touch with the sinelabore suppport.");
                System.exit(1);
            }
            if (generator.getLicense().isFileTrialOver()) {
                System.out.println(
                        "You have tried sinelabore for 30 days now and you also want to be paid for your work.");
                System.out.println(
                        "Please be fair and buy a license now! Thank you for your support.");
                JOptionPane.showMessageDialog(null,
                        "You have been using the demo version for some time now.\n"
                                + "Please be fair and buy a license now.");
                System.exit(1);
            }
        }

        // Parse model for visualization
        try {
            // inputFile can be null here when the editor was started without a model file.
            generator.parseModel(inputFile);
        } catch (Exception e) {
            AppLogger.LOGGER.log(Level.INFO,
                    "Exception in parsing model file: " + inputFile);
            System.out.println(e.getMessage());
            System.out.println("Create empty statediagram.model.");
            // A model that fails to parse is replaced by an empty StateTree, so the window still
            // opens, on a blank diagram.
            generator.getStatechart().setTree(new StateTree());
        }

        try {
            LayoutController controller = null;
            // GUI_INTERACTIVE opens the simulation view and GUI_EDITOR opens the editor; for any
            // other mode controller stays null and no window is shown.
            if (CodegenConfig.getInstance()
                    .getPointerStyle() == GuiMode.GUI_INTERACTIVE) {
                controller = new LayoutController(LayoutController.Mode.SIMULATION, outputFile,
                        inputFile, CodegenConfig.getInstance().getConfigPath());
            } else if (CodegenConfig.getInstance()
                    .getPointerStyle() == GuiMode.GUI_EDITOR) {
                controller = new LayoutController(LayoutController.Mode.EDITOR, outputFile,
                        inputFile, CodegenConfig.getInstance().getConfigPath());
            }
            if (controller != null) {
                controller.setModel(generator.getStatechart());
                controller.setVisible(true);
            }
        } catch (Exception e) {
            // Exceptions raised while building the window are printed here and not passed back to
            // the caller.
            System.out.println("Error in statediagram.simulator. Issue a bug report.");
            e.printStackTrace();
        }
    }

}
