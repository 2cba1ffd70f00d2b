package elsano.codegen;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.ReachabilityChecker;
import statediagram.model.Region;
import statediagram.model.StateChart;
import statediagram.model.StateMachineBuilder;
import statediagram.model.Transition;
import statediagram.cpp.CppSyntax;
import statediagram.cppgen.ActiveStateChecker;
import statediagram.cppgen.CppStateMachineGenerator;
import statediagram.grammar.ExpressionParser;
import statediagram.parser.grammar.StateDiagramLexer;
import elsano.scope.Scope;
import elsano.sysmlv2model.StateMachineParserBase;
import elsano.sysmlv2model.SysmlV2ActivityDef;
import elsano.sysmlv2model.SysmlV2Attribute;
import elsano.sysmlv2model.SysmlV2Element;
import elsano.sysmlv2model.SysmlV2EnumDef;
import elsano.sysmlv2model.SysmlV2NamespaceBegin;
import elsano.sysmlv2model.SysmlV2NamespaceEnd;
import elsano.sysmlv2model.SysmlV2Part;
import elsano.sysmlv2model.SysmlV2Port;
import elsano.sysmlv2model.SysmlV2Variable;
import text.StringCodeWriter;

public class CppGenerator {
    STGroup templates;
    IndentWriter output = new IndentWriter();
    SysmlV2ModelBuilder model = null;
    String inputPath = null;

    public CppGenerator() {
    }

    public void generate(String filename, String inputFile) {
        URL templateUrl = SysmlV2ModelBuilder.class.getResource("/elsano/cppgen/cppx.stg");
        if (templateUrl == null) {
            throw new RuntimeException("Template file not found!");
        }
        this.templates = new STGroupFile(templateUrl);

        inputPath = inputFile;

        System.out.println("Info: Set HsmFunctionWithEventParameter to 'no'");
        System.out.println("Info: Set UseEnumBaseTypes to 'yes'");
        System.out.println("Info: Set UseStdLibrary to 'yes'");
        System.out.println("Info: Set EnumBaseTypeForEvents to 'std::int16_t'");
        System.out.println("Info: Set InlineChangeToStateCode to 'yes'");
        CodegenConfig.getInstance().setHsmFunctionWithEventParameter(false);
        CodegenConfig.getInstance().enableEnumBaseTypes();
        CodegenConfig.getInstance().enableStdLibrary();
        CodegenConfig.getInstance().setEnumBaseTypeForEvents("std::int16_t");
        CodegenConfig.getInstance().enableChoiceIgnoreElse();
        // the header has no <machine>ChangeToState functions: transitions set the state variables
        CodegenConfig.getInstance().getProperties().setProperty("InlineChangeToStateCode", "yes");
        CodegenConfig.getInstance().setBaseClassName(filename);


        Path in = Paths.get(inputFile);
        Path out = Paths.get(filename + ".h");


        CharStream input = null;

        // Custom collector (we still print immediately, but keep a list)
        SyntaxErrorCollector errors = new SyntaxErrorCollector();

        try {
            input = CharStreams.fromPath(in);
        } catch (IOException e) {
            System.err.println("Error: Input file not found");
            System.exit(1);
        }

        // Lexer
        StateDiagramLexer lexer = new StateDiagramLexer(input);
        lexer.removeErrorListeners();
        lexer.addErrorListener(errors);

        // Parser
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        ExpressionParser parser = new ExpressionParser(tokens);
        parser.removeErrorListeners();
        parser.addErrorListener(errors);

        ExpressionParser.ModelContext ctx = parser.model();
        if (errors.hasErrors()) {
            SyntaxErrorCollector.reportErrors();
            System.exit(1);
        }
        model = new SysmlV2ModelBuilder();
        model.visitModel(ctx, inputFile,filename,tokens);

        emitFile(model.getScopes().getGlobalScope(), out, inputFile);
        System.out.println("Generated C++ code written to: " + out.toAbsolutePath());
    }

    private void emitFile(Scope rootScope, Path output, String inputFileName) {


        ST mailBoxTemplate = templates.getInstanceOf("mailboxTemplate");
        this.output.append(mailBoxTemplate.render());

        ST partTemplate = templates.getInstanceOf("basePart");
        this.output.append(partTemplate.render());

        ST timerTemplate = templates.getInstanceOf("timerTemplate");
        timerTemplate.add("timeoutType", getTimeoutType());
        timerTemplate.add("showDebug", CodegenConfig.getInstance().isEventsBitCodedFlag());
        this.output.append(timerTemplate.render());

        // Header-Guard
        String header = buildHeader(inputFileName);
        this.output.getBuffer().insert(0, header);

        // basePart update ParameterType
        for (SysmlV2Part part : model.getParts()) {
            part.updateParameterTypeOfActionsWithBaseType();

            for (SysmlV2ActivityDef a : part.activities) {
                if (a.flowModel != null) {
                    if (CodegenConfig.getInstance().isDeveloperFlag()) {
                        System.out.println(a.flowModel);
                    }
                }
            }

            // State Machine
            if (part.stateMachineParserBase != null && CodegenConfig.getInstance().isDeveloperFlag()) {
                part.stateMachineParserBase.getTree().setRoot(part.stateMachineParserBase.getTree().getRootState());
                if (CodegenConfig.getInstance().isDeveloperFlag()) {
                    System.out.println("\nTransitions:");
                    for (Transition t : part.stateMachineParserBase.getTransitions()) {
                        System.out.println(t.getSource() + " -> " + t.getTarget());
                        System.out.println("\t" + t.toString());
                    }
                    System.out.println("\n:");
                }
            }
        }


        emitTree(rootScope);

        try {
            Files.write(output, this.output.toString().getBytes());
        } catch (IOException ex) {
            System.err.println("Can't write output file " + output);
            System.exit(1);
        }
    }

    private void generateStateMachine(
            StateMachineParserBase parsedStateMachine,
            StateChart smStateChart) throws CodegenException {

        smStateChart.setTree(parsedStateMachine.getTree());
        smStateChart.getTransitions().addAll(parsedStateMachine.getTransitions());

        smStateChart.setPostAction(parsedStateMachine.getPostAction());
        smStateChart.setAction(parsedStateMachine.getAction());

        smStateChart.setGeneratorFlagsHeader(parsedStateMachine.getGeneratorFlags().header);
        smStateChart.setCppStateHeader(parsedStateMachine.getCppStateHeader());
        CodegenConfig.getInstance().setAdditionalIncludesStates(parsedStateMachine.getAdditionalIncludesStates());

        new StateMachineBuilder().build(smStateChart, parsedStateMachine);

        ReachabilityChecker checker = new ReachabilityChecker(smStateChart);
        checker.check(ReachabilityChecker.CheckKind.ONLY_TRANSITIONS);

        for (Region region : smStateChart.getRegions()) {
            int results = new ReachabilityChecker(region).check(ReachabilityChecker.CheckKind.ONLY_TRANSITIONS);
            if (results != 0) {
                System.err.println(results);
            }
        }
        int results = checker.check(ReachabilityChecker.CheckKind.OTHER_THAN_TRANSITIONS) | checker.check(ReachabilityChecker.CheckKind.CONNECTIVITY);
        if (results != 0) {
            System.err.println(results);
        }

        for (Region region : smStateChart.getRegions()) {
            results = new ReachabilityChecker(region).check(ReachabilityChecker.CheckKind.OTHER_THAN_TRANSITIONS);
            if (results != 0) {
                System.err.println(results);
            }
        }
    }

    private void emitTree(Scope scope) {
        SysmlV2Element owner = scope.getOwner();
        emitElement(owner);

        for (Object child : scope.getEntries()) {
            if (child instanceof Scope) {
                if (scope.getOwner() instanceof SysmlV2Part) {
                    continue;
                }
                emitTree((Scope) child);
            } else {
                emitElement((SysmlV2Element) child);
            }
        }
    }

    private void emitElement(SysmlV2Element element) {

        if (element instanceof SysmlV2Part p) {
            Set<String> partTypesOnly = new TreeSet<>();

            for (SysmlV2Variable v : p.partUse) {
                if (v.type == null) {
                    v.type = "Part";
                }
                partTypesOnly.add(v.type);
            }

            String smVariables = null;
            String smInitFct = null;
            String smStateEnum = null;
            String smHandlerFct = null;
            String smHelperFct = null;
            String smDebugFct = null;
            if (p.stateMachineParserBase != null) {
                StateChart smStateChart = new StateChart();
                smStateChart.setRootChart(smStateChart);

                StateMachineParserBase parsedStateMachine = p.stateMachineParserBase;
                try {
                    generateStateMachine(parsedStateMachine, smStateChart);

                    String rootRegionName = smStateChart.getState(p.stateMachineParserBase.getTree().getRootState().getId()).getName();

                    CppStateMachineGenerator smGenerator = new CppStateMachineGenerator(smStateChart, rootRegionName);
                    smGenerator.emitHandlerStub(p.name, inputPath, smStateChart);
                    smStateEnum = smGenerator.writeStatesEnum(0, smStateChart);
                    smVariables = smGenerator.writeStateVariables(smStateChart, 0);
                    smInitFct = smGenerator.writeInitializeFunction(rootRegionName, smStateChart);
                    smDebugFct = smGenerator.writeNameTables(0, smStateChart, p.smEventType);
                    CppSyntax syntax = new CppSyntax();
                    smHandlerFct = smGenerator.writeEventHandler(rootRegionName, inputPath, smStateChart, 0, syntax);

                    StringCodeWriter code = new StringCodeWriter();
                    ActiveStateChecker helperGenerator = new ActiveStateChecker(smStateChart, rootRegionName);
                    helperGenerator.writeStateChecks(code, 0, smStateChart, false);
                    helperGenerator.writeIsInFunctions(code, 0);
                    helperGenerator.writeInnermostActiveStates(code, 0);
                    smHelperFct = code.getText();
                } catch (CodegenException e) {
                    System.err.println("Something went wrong wiht the state machine mode generation of part " + p.name);
                    System.exit(-1);
                }
            }

            ST template = templates.getInstanceOf("partWithPort");
            template.add("className", p.name);
            template.add("variables", p.variables);
            template.add("ports", p.portUse);
            template.add("parts", p.partUse);
            template.add("partTypeList", partTypesOnly);
            template.add("interfaces", p.interfaces.isEmpty() ? null : p.interfaces);
            template.add("activities", renderActivities(p.activities));
            template.add("timeoutType", p.smEventType);
            template.add("hasStateMachine", p.stateMachineParserBase != null);
            template.add("awoc", p.attributeDefWithOutChildren);
            template.add("awc", p.attributeDefWithChildren);
            template.add("basePart", p.basepart != null ? p.basepart : "Part");
            template.add("sm_vars", smVariables);
            template.add("sm_init_fct", smInitFct);
            template.add("sm_state_enum", smStateEnum);
            template.add("sm_handler_fct", smHandlerFct);
            template.add("sm_helper_fct", smHelperFct);
            template.add("sm_dbg_fct", smDebugFct);
            output.printAll(template.render());
        } else if (element instanceof SysmlV2ActivityDef) {
            // No Operation
        } else if (element instanceof SysmlV2Attribute p) {
            if (p.visitor.equals("visitDeftypedattribute")) {
                ST template = templates.getInstanceOf("attributeDefWithChildren2");
                template.add("name", p.name);
                template.add("variables", p.variables);
                output.printAll(template.render());
            } else if (p.visitor.equals("visitDeftypedattributeWOChild") || p.visitor.equals("visitDeftypedattributeNoCurly")) {
                ST template = templates.getInstanceOf("attributeDefWithOutChildren2");
                template.add("name", p.name);
                template.add("type", p.type);
                template.add("basetype", p.basetype);
                template.add("defaultvalue", p.defaultValue);
                template.add("isPrimitiveType", p.isPrimitiveType);
                output.printAll(template.render());
            } else {
                System.err.println("--> Err: attribute def = " + p.visitor);
            }
        } else if (element instanceof SysmlV2EnumDef p) {
            ST enumTemplate = templates.getInstanceOf("enumDef");
            enumTemplate.add("enumName", p.name);
            enumTemplate.add("entries", p.entries);
            enumTemplate.add("enumType", getTimeoutType());
            output.printAll(enumTemplate.render());
        } else if (element instanceof SysmlV2NamespaceBegin p) {
            output.print("namespace " + p.name + "{");
            output.append("\n");
            output.indent();
        } else if (element instanceof SysmlV2NamespaceEnd p) {
            output.outdent();
            output.println(p.name);
        } else if (element instanceof SysmlV2Port p) {
            ST portTemplate = templates.getInstanceOf("portDataTemplate");
            portTemplate.add("structName", p.name);
            portTemplate.add("attributes", p.variables);
            output.append(portTemplate.render());
            output.append("\n");

            portTemplate = templates.getInstanceOf("rightPortData");
            portTemplate.add("timeoutType", getTimeoutType());
            portTemplate.add("structName", p.name);
            portTemplate.add("attributes", p.variables);
            output.printAll(portTemplate.render());
            output.append("\n");

            portTemplate = templates.getInstanceOf("leftPortData");
            portTemplate.add("timeoutType", getTimeoutType());
            portTemplate.add("structName", p.name);
            portTemplate.add("attributes", p.variables);
            output.printAll(portTemplate.render());

            portTemplate = templates.getInstanceOf("connectMethodPairs");
            portTemplate.add("structName", p.name);
            output.printAll(portTemplate.render());
        }
    }

    private String renderActivities(List<SysmlV2ActivityDef> activities) {
        String acResult = "";

        for (SysmlV2ActivityDef a : activities) {
            ActivityCodeGenerator ac = new ActivityCodeGenerator(a, inputPath, model.getScopes());
            acResult += (ac.generateActivityStruct(a, 0));
        }

        return acResult;
    }

    private String getTimeoutType() {
        if (CodegenConfig.getInstance().isUseEnumBaseTypes()) {
            return CodegenConfig.getInstance().getEnumBaseTypeForEvents();
        }
        // Alternatively, we use int
        return "int";
    }

    private String buildHeader(String inputFileName) {
        StringBuilder out = new StringBuilder();

        appendBanner(out);

        out.append("// This file is generated from " + inputFileName + " - do not edit manually\n");
        out.append("// Generated on: " + CodegenConfig.getInstance().getDateHeader() + CodegenConfig.getInstance().getVersionHeader() + "\n\n");
        out.append("" + System.lineSeparator());
        out.append("#pragma once" + System.lineSeparator());
        out.append("" + System.lineSeparator());
        out.append("" + System.lineSeparator());

        out.append("// Standard C++ includes" + System.lineSeparator());
        out.append("#include <iostream>" + System.lineSeparator());
        out.append("#include <memory>" + System.lineSeparator());
        out.append("#include <variant> // C++17" + System.lineSeparator());
        out.append("#include <queue>" + System.lineSeparator());
        out.append("#include <thread>" + System.lineSeparator());
        out.append("#include <mutex>" + System.lineSeparator());
        out.append("#include <condition_variable>" + System.lineSeparator());
        out.append("#include <vector>" + System.lineSeparator());
        out.append("#include <chrono>" + System.lineSeparator());
        out.append("#include <set>" + System.lineSeparator());
        out.append("#include <cassert>" + System.lineSeparator());
        out.append("" + System.lineSeparator());
        out.append("#include <framework.h>" + System.lineSeparator());
        out.append("" + System.lineSeparator());

        return out.toString();
    }

    private void appendBanner(StringBuilder out) {
        if (CodegenConfig.getInstance().isGenerateHeaders()) {
            out.append("/* (c) Example Corp - All rights reserved. Reproduction, modification,\n"
                    + "   use or disclosure to third parties without express\n"
                    + "   authority is forbidden. Generator running in demo mode!\n"
                    + "   Please purchase a license if you want to use this software in projects.\n"
                    + "*/\n\n");
        } else {
            out.append(CodegenConfig.getInstance().getProperties().getProperty("Copyright"));
        }
        out.append("// Command line options: " + CodegenConfig.getInstance()
                .getHeaderPrefix() + "\n");
    }

    private List<String> getExtraIncludes() {
        List<String> includes = new ArrayList<>();

        for (SysmlV2Part p : model.getParts()) {
            String partSM = p.name + "SM";
            for (SysmlV2EnumDef e : model.getEnumDefs()) {
                // check if part name is referenced in the enum
                if (e.enumRefToPartStateMachine != null && !e.enumRefToPartStateMachine.isBlank()) {
                    if (partSM.contains(e.enumRefToPartStateMachine)) {
                        includes.add(partSM + "_ext.h");
                    }
                }
            }
        }
        return includes;
    }
}
