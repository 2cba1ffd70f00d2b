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
import text.TextUtils;

/*
* This class writes the C++ code for the state classes. There are 2 modes for generating state classes code
* 1) One class and one header file for all states
* 2) All state classes into separate class & header files (one pair of files per state)
* The code that goes into the files is the same in both modes - only the choice of files differs.
*/
public class StateFileGenerator extends StateMachineCodeGenerator {

  public StateFileGenerator(StateChart machine, String className) {
    super(machine, className);
  }

  public void writeStateFiles(String targetPath, String className, String originalFileName, StateChart machine)
    throws CodegenException {
    CodegenConfig config = CodegenConfig.getInstance();
    // any code for state classes will only be written if state classes and headers should be generated
    if (!config.isGenerateHeaders()) {
      return;
    }

    // either one cpp file and header file for all state classes or a pair of files for each state class
    if (config.isCreateOneCppStateHeaderFileOnly()) {
      // create one .h & .cpp file for all states classes
      String sourceFileName = targetPath + "State.cpp";
      File targetSourceFile = new File(sourceFileName);
      String headerFileName = targetPath + "State.h";
      File targetHeader = new File(headerFileName);

      try (FileWriter writer = new FileWriter(targetSourceFile)) {
        writeStateSource(className, writer, originalFileName, machine);
      } catch (IOException e) {
        throw new CodegenException("Error in generating the state class file\n");
      }
      // now do the state header file
      try (FileWriter writer = new FileWriter(targetHeader)) {
        writeStateHeader(className, writer, originalFileName, machine);
      } catch (IOException e) {
        throw new CodegenException("Error in generating the state class header file\n");
      }
    } else {
      // default case we create a .cpp and a .h file for each state
      try {
        writeStatePerState(targetPath, className, originalFileName, machine);
      } catch (IOException e) {
        throw new CodegenException("Error in generating the state class files\n");
      }
    }
  }

  private void writeStateHeader(String className, FileWriter file, String originalFileName, StateChart machine)
    throws CodegenException {
    fileWriter = file;
    int indentation_level = 0;
    CodeStyle syntax = new CppSyntax();
    String headerDateTimeComment = CodegenConfig.getInstance().getVersionHeader();
    CodeWriter writer = new CodeWriter();
    writer.setWriter(file);
    NamespaceHelper helper = new NamespaceHelper();

    writeCopyright(writer, syntax);

    // comment on origin of file
    writer.writeLine(syntax.commentOpen() + " This file is generated from " + originalFileName +
      " - do not edit manually " + syntax.commentClose());
    writer.writeLine(
      syntax.commentOpen() + " Generated on: " + CodegenConfig.getInstance().getDateHeader() + headerDateTimeComment +
        " */\n\n");
    try {
      boolean hasBaseClass = false;
      String baseClass = CodegenConfig.getInstance().getBaseClassStates();
      if (!baseClass.isEmpty()) {
        hasBaseClass = true;
      }
      // header guard against multiple includes
      helper.writeHeaderGuardStart(writer, className.toUpperCase() + helper.namespaceMacroPrefix() + "_STATE");
      writer.writeLine("");

      if (hasBaseClass) {
        writer.writeLine("#include \"" + baseClass + ".h\"");
        writer.writeLine("");
      }


      // add the state class definition start
      NamespaceHelper namespaceHelper = new NamespaceHelper();
      indentation_level = namespaceHelper.openNamespace(writer, indentation_level);
      writer.writeLine("");

      // add the back ref to machine - forward declare machine class
      if (CodegenConfig.getInstance().isBackrefToMachineInStateClasses() &&
        CodegenConfig.getInstance().isGenerateHeaders()) {
        writer.writeLine("class " + className + ";");
      }
      writer.writeLine("");

      ArrayList<State> allstates = machine.getStates(true);
      for (State state : allstates) {
        // only named states get a class
        if (state.getName() != null) {
          if (hasBaseClass) {
            writer.writeLine(
              writer.indentString(indentation_level) + "class " + state.getName() + "State : public " + baseClass);
          } else {
            writer.writeLine(writer.indentString(indentation_level) + "class " + state.getName() + "State");
          }
          writer.writeLine(writer.indentString(indentation_level) + "{");
          // add state  class declaration
          writeStateClassDeclaration(className, indentation_level + 1, state, writer);
          // add the state class definition end
          writer.writeLine(writer.indentString(indentation_level) + "};");
          writer.writeLine("");

          writer.writeLine("");
        }
        writer.writeLine("");
      }


      indentation_level = namespaceHelper.closeNamespace(writer, indentation_level);

      // add header end
      writer.writeLine("\n#endif");
    } catch (Exception exception) {
      System.out
        .println("Could not create cpp file.");
      exception.printStackTrace();
      throw new CodegenException("Error in generating the state class header file\n");
    }
  }

  private void writeStateSource(String className, FileWriter file, String originalFileName, StateChart machine) {
    fileWriter = file;
    int indentation_level = 0;
    CodeStyle syntax = new CppSyntax();
    String headerDateTimeComment = CodegenConfig.getInstance().getVersionHeader();
    CodeWriter writer = new CodeWriter();
    writer.setWriter(file);
    writeCopyright(writer, syntax);

    // comment on origin of file
    writer.writeLine("/* This file is generated from " + originalFileName + " - do not edit manually*/");
    writer.writeLine(
      "/* Generated on: " + CodegenConfig.getInstance().getDateHeader() + headerDateTimeComment + " */\n\n");

    // add includes
    writer.writeLine("");
    writer.writeLine("");
    writer.writeLine("#include \"" + className + "State.h\"");
    if (CodegenConfig.getInstance().isBackrefToMachineInStateClasses() &&
      CodegenConfig.getInstance().isGenerateHeaders()) {
      writer.writeLine("#include \"" + className + ".h\"");
    }
    writer.writeLine("");


    writer.writeLine("");
    // additional includes defined for the machine
    if (machine.getAdditionalIncludes() != null) {
      writer.writeLine(machine.getAdditionalIncludes());
    }
    //namespace start
    writer.writeLine("");
    NamespaceHelper helper = new NamespaceHelper();
    indentation_level = helper.openNamespace(writer, indentation_level);

    ArrayList<State> allstates = machine.getStates(true);
    for (State state : allstates) {
      // only named states get a class
      if (state.getName() != null) {
        // add state  class definitions
        writeStateClassDefinition(className, indentation_level, state, writer);
      }
    }
    indentation_level = helper.closeNamespace(writer, indentation_level);
  }

  private void writeStatePerState(String targetPath, String className, String originalFileName, StateChart machine)
    throws IOException {
    CodeStyle syntax = new CppSyntax();
    int indentation_level = 0;
    NamespaceHelper helper = new NamespaceHelper();
    String headerDateTimeComment = CodegenConfig.getInstance().getVersionHeader();
    boolean hasBaseClass = false;
    String baseClass = CodegenConfig.getInstance().getBaseClassStates();
    if (!baseClass.isEmpty()) {
      hasBaseClass = true;
    }
    // prefix for the file names of the individual state classes
    String directoryPrefix = TextUtils.directoryPrefix(targetPath);
    // create individual files for each state class
    ArrayList<State> allstates = machine.getStates(true);
    for (State state : allstates) {
      // only named states get a class
      if (state.getName() != null) {
        String sourceFileName = directoryPrefix + state.getName() + "State.cpp";
        String headerFileName = directoryPrefix + state.getName() + "State.h";
        File targetSourceFile = new File(sourceFileName);
        File targetHeader = new File(headerFileName);
        try (FileWriter writer = new FileWriter(targetSourceFile)) {
          CodeWriter codeWriter = new CodeWriter();
          codeWriter.setWriter(writer);
          writeCopyright(codeWriter, syntax);
          // comment on origin of file
          codeWriter.writeLine("/* This file is generated from " + originalFileName + " - do not edit manually*/");
          codeWriter.writeLine(
            "/* Generated on: " + CodegenConfig.getInstance().getDateHeader() + headerDateTimeComment + " */\n\n");

          codeWriter.writeLine("#include \"" + state.getName() + "State.h\"");
          if (CodegenConfig.getInstance().isBackrefToMachineInStateClasses() &&
            CodegenConfig.getInstance().isGenerateHeaders()) {
            codeWriter.writeLine("#include \"" + className + ".h\"");
          }
          // additional includes defined for the machine
          if (machine.getAdditionalIncludes() != null) {
            codeWriter.writeLine(machine.getAdditionalIncludes());
          }
          codeWriter.writeLine("");
          indentation_level = helper.openNamespace(codeWriter, indentation_level);

          writeStateClassDefinition(className, indentation_level, state, codeWriter);

          indentation_level = helper.closeNamespace(codeWriter, indentation_level);
        } // end of the state class cpp file
        try (FileWriter writer = new FileWriter(targetHeader)) {
          CodeWriter codeWriter = new CodeWriter();
          codeWriter.setWriter(writer);
          int header_indentation_level = 0;
          writeCopyright(codeWriter, syntax);

          // comment on origin of file
          codeWriter.writeLine("/* This file is generated from " + originalFileName + " - do not edit manually*/");
          codeWriter.writeLine(
            "/* Generated on: " + CodegenConfig.getInstance().getDateHeader() + headerDateTimeComment + " */\n\n");

          // header guard
          helper.writeHeaderGuardStart(codeWriter, state.getName() + helper.namespaceMacroPrefix() + "_STATE");
          codeWriter.writeLine("");
          codeWriter.writeLine("");

          if (!CodegenConfig.getInstance().getAdditionalIncludesStates().isEmpty()) {
            // make sure we keep indentation the same
            codeWriter.writeRaw(
              codeWriter.indentText(CodegenConfig.getInstance().getAdditionalIncludesStates(), indentation_level,
                false));
            codeWriter.writeLine("");
          }

          if (hasBaseClass) {
            codeWriter.writeLine("#include \"" + baseClass + ".h\"");
            //add the state class definition start
            header_indentation_level = helper.openNamespace(codeWriter, header_indentation_level);
            codeWriter.writeLine("");

            // add the back ref to machine - forward declare machine class
            if (CodegenConfig.getInstance().isBackrefToMachineInStateClasses() &&
              CodegenConfig.getInstance().isGenerateHeaders()) {
              codeWriter.writeLine("class " + className + ";");
            }
            codeWriter.writeLine("");
            codeWriter.writeLine(codeWriter.indentString(header_indentation_level) + "class " + state.getName() +
              "State : public " + baseClass);
          } else {
            // add the state class definition start
            header_indentation_level = helper.openNamespace(codeWriter, header_indentation_level);
            // add the back ref to machine - forward declare machine class
            if (CodegenConfig.getInstance().isBackrefToMachineInStateClasses() &&
              CodegenConfig.getInstance().isGenerateHeaders()) {
              codeWriter.writeLine("class " + className + ";");
            }
            codeWriter.writeLine(codeWriter.indentString(header_indentation_level) + "class " + state.getName() + "State");
          }
          codeWriter.writeLine(codeWriter.indentString(header_indentation_level) + "{");
          // add state class declaration
          writeStateClassDeclaration(className, header_indentation_level + 1, state, codeWriter);
          // add the state class definition end
          codeWriter.writeLine(codeWriter.indentString(header_indentation_level) + "};");
          codeWriter.writeLine("");

          //namespace end
          indentation_level = helper.closeNamespace(codeWriter, header_indentation_level);
          // add header end
          codeWriter.writeLine("\n#endif");
        } // end of the state class header file
      }
    }
  }

  // for state class declaration
  private void writeStateClassDeclaration(String className, int indentation, State state, CodeWriter writer) {
    NamespaceHelper helper = new NamespaceHelper();
    int indentation_level = indentation;
    //state declaration protected section
    writer.writeLine("");
    writer.writeLine(writer.indentString(indentation_level) + "protected:");

    // add the back ref to machine
    if (CodegenConfig.getInstance().isBackrefToMachineInStateClasses() &&
      CodegenConfig.getInstance().isGenerateHeaders()) {
      writer.writeLine(writer.indentString(indentation_level + 1) + className + "* machine;");
    }
    writer.writeLine("");
    writer.writeLine(writer.indentString(indentation_level) + "public:");
    writer.writeLine("");
    // add constructor
    writer.writeLine(
      writer.indentString(indentation_level + 1) + "explicit " + state.getName() + "State(" + helper.voidKeyword() + ");");

    // add entry action declaration if code available
    if (state.hasEntryAction()) {
      writer.writeLine(writer.indentString(indentation_level + 1) + "void entry(" + helper.voidKeyword() + ");");
    }

    // add exit action declaration if code is available
    if (state.hasExitAction()) {
      writer.writeLine(writer.indentString(indentation_level + 1) + "void exit(" + helper.voidKeyword() + ");");
    }
    // add do action declaration if code is available
    if (state.hasDoAction()) {
      writer.writeLine(writer.indentString(indentation_level + 1) + "void action(" + helper.voidKeyword() + ");");
    }
    writer.writeLine("");
    // add method to set back ref
    if (CodegenConfig.getInstance().isBackrefToMachineInStateClasses() &&
      CodegenConfig.getInstance().isGenerateHeaders()) {
      writer.writeLine(
        writer.indentString(indentation_level + 1) + "void setBackRef(" + className + "* test);");
    }
  }

  private void writeStateClassDefinition(String className, int indentation, State state, CodeWriter writer) {
    NamespaceHelper helper = new NamespaceHelper();
    int indentation_level = indentation;
    // the constructor
    writer.writeLine(
      writer.indentString(indentation_level) + state.getName() + "State::" + state.getName() + "State(" + helper.voidKeyword() +
        ")");
    writer.writeLine(writer.indentString(indentation_level) + "{");
    writer.writeLine(writer.indentString(indentation_level) + "}");
    writer.writeLine("");
    // do the entry if code available
    if (state.hasEntryAction()) {
      writer.writeLine(
        writer.indentString(indentation_level) + "void " + state.getName() + "State::entry(" + helper.voidKeyword() +
          ")");
      writer.writeLine(writer.indentString(indentation_level) + "{");

      writer.writeLine(writer.indentText(state.getEntryAction(), indentation_level + 1, false));

      writer.writeLine(writer.indentString(indentation_level) + "}");
      writer.writeLine("");
    }
    if (state.hasExitAction()) {
      writer.writeLine(
        writer.indentString(indentation_level) + "void " + state.getName() + "State::exit(" + helper.voidKeyword() +
          ")");
      writer.writeLine(writer.indentString(indentation_level) + "{");
      writer.writeLine(writer.indentText(state.getExitAction(), indentation_level + 1, false));
      writer.writeLine(writer.indentString(indentation_level) + "}");
      writer.writeLine("");
    }
    if (state.hasDoAction()) {
      // add the do code
      writer.writeLine(
        writer.indentString(indentation_level) + "void " + state.getName() + "State::action(" + helper.voidKeyword() +
          ")");
      writer.writeLine(writer.indentString(indentation_level) + "{");

      writer.writeLine(writer.indentText(state.getDoAction(), indentation_level + 1, false));

      writer.writeLine(writer.indentString(indentation_level) + "}");
      writer.writeLine("");
    }
    // add method to set back ref
    if (CodegenConfig.getInstance().isBackrefToMachineInStateClasses() &&
      CodegenConfig.getInstance().isGenerateHeaders()) {
      writer.writeLine(
        writer.indentString(indentation_level) + "void " + state.getName() + "State::setBackRef(" + className +
          "* _machine)");
      writer.writeLine(writer.indentString(indentation_level) + "{");
      writer.writeLine(writer.indentString(indentation_level + 1) + "machine = _machine;");
      writer.writeLine(writer.indentString(indentation_level) + "}");
      writer.writeLine("" + writer.indentString(indentation_level));
    }
  }
}
