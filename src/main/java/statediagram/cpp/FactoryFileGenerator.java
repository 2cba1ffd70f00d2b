package statediagram.cpp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.generator.CodeStyle;
import statediagram.generator.StateMachineCodeGenerator;
import text.CodeWriter;

/*
* This class writes the C++ code (header and source file) for the factory class that creates the state objects.
*/
public class FactoryFileGenerator extends StateMachineCodeGenerator {

  public FactoryFileGenerator(StateChart machine, String className) {
    super(machine, className);
  }

  public void writeFactoryFiles(String targetPath, String className, String originalFileName, StateChart machine)
    throws CodegenException {
    // factories will only be written if state classes cpp and headers are generated
    if (!CodegenConfig.getInstance().isGenerateHeaders()) {
      return;
    }
    try {
      // create header file
      File targetHeader = new File(targetPath + "Factory.h");
      try (FileWriter writer = new FileWriter(targetHeader)) {
        writeFactoryHeader(className, writer, originalFileName, machine);
      }
      // now we do the cpp
      File targetSource = new File(targetPath + "Factory.cpp");
      try (FileWriter writer = new FileWriter(targetSource)) {
        writeFactorySource(className, writer, originalFileName, machine);
      }
    } catch (IOException e1) {
      throw new CodegenException("Error in creating the factory class files\n");
    }
  }

  private void writeFactorySource(String className, FileWriter file, String originalFileName, StateChart machine) {
    fileWriter = file;
    int indentation_level = 0;
    CodeStyle syntax = new CppSyntax();
    NamespaceHelper helper = new NamespaceHelper();
    CodegenConfig config = CodegenConfig.getInstance();
    String headerDateTimeComment = config.getVersionHeader();
    CodeWriter writer = new CodeWriter();
    writer.setWriter(file);
    writeCopyright(writer, syntax);

    // comment on origin of file
    writer.writeLine(
      syntax.commentOpen() + " This file is generated from " + originalFileName + " - do not edit manually " +
        syntax.commentClose());
    writer.writeLine(
      syntax.commentOpen() + " Generated on: " + CodegenConfig.getInstance().getDateHeader() + headerDateTimeComment +
        " */\n\n");
    // add includes
    writer.writeLine("");
    writer.writeLine("#include \"" + className + "Factory.h\"");


    writer.writeLine("");
    indentation_level = helper.openNamespace(writer, indentation_level);

    ArrayList<State> allstates = machine.getStates(true);
    for (State state : allstates) {
      // only named states get a class
      if (state.getName() != null) {
        // add the definitions of create state functions
        String signature = "";
        if (config.isEnableTrailingReturnType()) {
          switch (config.getStatePointerStyle()) {
            case RAW:
              signature =
                "auto " + className + "Factory::create" + state.getName() + "State() -> " + state.getName() + "State*";
              break;
            case UNIQUE:
              signature =
                "auto " + className + "Factory::create" + state.getName() + "State() -> std::unique_ptr<" + state.getName() +
                  "State>";
              break;
            case SHARED:
              signature =
                "auto " + className + "Factory::create" + state.getName() + "State() -> std::shared_ptr<" + state.getName() +
                  "State>";
              break;
          }
        } else {
          switch (config.getStatePointerStyle()) {
            case RAW:
              signature = state.getName() + "State* " + className + "Factory::create" + state.getName() + "State()";
              break;
            case UNIQUE:
              signature =
                "std::unique_ptr<" + state.getName() + "State> " + className + "Factory::create" + state.getName() +
                  "State()";
              break;
            case SHARED:
              signature =
                "std::shared_ptr<" + state.getName() + "State> " + className + "Factory::create" + state.getName() +
                  "State()";
              break;
          }
        }
        writer.writeLine(writer.indentString(indentation_level) + signature + " {");
        switch (config.getStatePointerStyle()) {
          case RAW:
            writer.writeLine(writer.indentString(indentation_level + 1) + "return new " + state.getName() + "State();");
            break;
          case UNIQUE:
            writer.writeLine(
              writer.indentString(indentation_level + 1) + "return std::make_unique<" + state.getName() + "State>();");
            break;
          case SHARED:
            writer.writeLine(writer.indentString(indentation_level + 1) + "return std::shared_ptr<" + state.getName() +
              "State>(new " + state.getName() + "State());");
            break;
        }
        writer.writeLine(writer.indentString(indentation_level) + "}");
        writer.writeLine("");
      }
    }

    helper.closeNamespace(writer, indentation_level);
  }

  private void writeFactoryHeader(String className, FileWriter file, String originalFileName, StateChart machine) {
    fileWriter = file;
    int indentation_level = 0;
    CodeStyle syntax = new CppSyntax();
    NamespaceHelper helper = new NamespaceHelper();
    CodegenConfig config = CodegenConfig.getInstance();
    String headerDateTimeComment = config.getVersionHeader();
    CodeWriter writer = new CodeWriter();
    writer.setWriter(file);
    writeCopyright(writer, syntax);

    // comment on origin of file
    writer.writeLine(
      syntax.commentOpen() + " This file is generated from " + originalFileName + " - do not edit manually " +
        syntax.commentClose());
    writer.writeLine(
      syntax.commentOpen() + " Generated on: " + CodegenConfig.getInstance().getDateHeader() + headerDateTimeComment +
        " */\n\n");
    // header guard
    helper.writeHeaderGuardStart(writer, className.toUpperCase() + helper.namespaceMacroPrefix() + "_FACTORY");
    writer.writeLine("");

    // if we use smart pointers we need memory
    if (config.getStatePointerStyle() != CodegenConfig.PointerStyle.RAW) {
      writer.writeLine("#include <memory>");
    }

    if (CodegenConfig.getInstance().isCreateOneCppStateHeaderFileOnly()) {
      writer.writeLine("#include \"" + className + "State.h\"");
    } else {
      ArrayList<State> allstates = machine.getStates(true);
      for (State state : allstates) {
        // only named states get a class
        if (state.getName() != null) {
          writer.writeLine("#include \"" + state.getName() + "State.h\"");
        }
      }
    }
    indentation_level = helper.openNamespace(writer, indentation_level);

    writer.writeLine("");
    //class begin
    writer.writeLine(writer.indentString(indentation_level) + "class " + className + "Factory");
    writer.writeLine(writer.indentString(indentation_level) + "{");
    writer.writeLine("");
    writer.writeLine(writer.indentString(indentation_level) + "public:");

    ArrayList<State> allstates = machine.getStates(true);
    for (State state : allstates) {
      // only named states get a class
      if (state.getName() != null) {
        // add the declarations of create state functions
        String virtual = "";
        if (config.isCreateFactoryMethodsVirtual()) {
          // factory methods are declared virtual if configured
          virtual = "virtual ";
        }
        if (config.isEnableTrailingReturnType()) {
          switch (config.getStatePointerStyle()) {
            case RAW:
              writer.writeLine(writer.indentString(indentation_level + 1) + virtual + "auto create" + state.getName() + "State() -> " + state.getName() + "State* ;");
              break;
            case UNIQUE:
              writer.writeLine(writer.indentString(indentation_level + 1) + virtual + "auto create" + state.getName() + "State() -> std::unique_ptr<" + state.getName() +
                "State> ;");
              break;
            case SHARED:
              writer.writeLine(writer.indentString(indentation_level + 1) + virtual + "auto create" + state.getName() + "State() -> std::shared_ptr<" + state.getName() +
                "State> ;");
              break;
          }
        } else {
          switch (config.getStatePointerStyle()) {
            case RAW:
              writer.writeLine(
                writer.indentString(indentation_level + 1) + virtual + state.getName() + "State* create" + state.getName() +
                  "State(" + helper.voidKeyword() + ");");
              break;
            case UNIQUE:
              writer.writeLine(writer.indentString(indentation_level + 1) + virtual + "std::unique_ptr<" + state.getName() +
                "State> create" + state.getName() + "State(" + helper.voidKeyword() + ");");
              break;
            case SHARED:
              writer.writeLine(writer.indentString(indentation_level + 1) + virtual + "std::shared_ptr<" + state.getName() +
                "State> create" + state.getName() + "State(" + helper.voidKeyword() + ");");
              break;
          }
        }
      }
    }
    if (config.isCreateFactoryMethodsVirtual()) {
      writer.writeLine(writer.indentString(indentation_level + 1) + "virtual ~ " + className +
        "Factory() {} // empty dtor");
    } else {
      writer.writeLine(
        writer.indentString(indentation_level + 1) + "~ " + className + "Factory() {} // empty dtor");
    }
    writer.writeLine(writer.indentString(indentation_level) + "};");
    indentation_level = helper.closeNamespace(writer, indentation_level);

    writer.writeLine("");
    writer.writeLine("#endif //__" + className.toUpperCase() + helper.namespaceMacroPrefix() + "_FACTORY_H__");
  }
}
