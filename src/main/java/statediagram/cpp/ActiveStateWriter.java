package statediagram.cpp;

import java.util.ArrayList;

import codegen.CodegenConfig;
import codegen.CodegenException;
import statediagram.model.Region;
import statediagram.model.State;
import statediagram.model.StateChart;
import statediagram.generator.CodeStyle;
import text.CodeWriter;

/**
 * Writes the C++ declarations that ask whether the machine is in a given state and which innermost
 * states are active. The generated code is only declarations, with no method bodies.
 */
public class ActiveStateWriter {

  StateChart machine = null;
  CodeStyle syntax = null;
  String className = null;
  NamespaceHelper helper = null;

  /**
   * The helper supplies the void keyword for parameterless signatures, so they match the other
   * generated files.
   */
  public ActiveStateWriter(StateChart machine, String className) {
    this.machine = machine;
    this.syntax = new CppSyntax();
    this.className = className;
    this.helper = new NamespaceHelper();
  }

  /**
   * General method to write the state checking methods
   *
   * @param writer           The code writer.
   * @param indentationLevel The indentation level for the code.
   * @throws CodegenException if the code cannot be generated
   */
  public void writeStates(CodeWriter writer, int indentationLevel) throws CodegenException {
    // Each region's states are handled in turn; the declarations come out in the order the regions
    // are returned.
    ArrayList<Region> regions = machine.getRegions();

    for (Region region : regions) {
      //write the methods for states (including super states)
      writeStateChecks(writer, indentationLevel, region, true);
    }
  }

  /**
   * Method to generate the state checking method declarations for the states of a region.
   *
   * @param writer           The code writer.
   * @param indentationLevel The indentation level for the code.
   * @param region           The region whose states get state checking code.
   * @param checkAll         passed on to the check of each state.
   * @throws CodegenException if the code cannot be generated
   */
  public void writeStateChecks(CodeWriter writer, int indentationLevel, StateChart region, boolean checkAll)
    throws CodegenException {

    // Get all states for the region
    String stateDefinitions = "";

    // Pseudo states get no isIn method, so the generated class only offers checks for real states.
    for (State state : region.getStateTree().getStates()) {
      if (state.isInitial()) {
        // no check method for pseudo states
        continue;
      }
      stateDefinitions += writeStateCheck(writer, indentationLevel, state, region, checkAll);
    }
    // All declarations for the region are built up first and written in one raw block, so
    // writeStateCheck itself never writes to the writer.
    writer.writeRaw(stateDefinitions);
  }

  // Write the method that answers the question about the inner most active states
  public void writeInnermostActiveStates(CodeWriter writer, int indentationLevel) throws CodegenException {
    StringBuilder buffer = new StringBuilder();
    String stateType = className + "::States";

    // Writes only a line ending: the buffer is still empty here, so this just separates the
    // generated declaration from whatever precedes it.
    writer.writeRaw(buffer.toString() + writer.defaultLineEnding());
    buffer.append(writer.indentString(indentationLevel + 1) + "/** " + writer.defaultLineEnding());
    buffer.append(writer.indentString(indentationLevel + 1) + " * Get information about what state(s) the state machine is in.")
      .append(writer.defaultLineEnding());
    buffer.append(writer.indentString(indentationLevel + 1) + " * Returns a list of one or more states.")
      .append(writer.defaultLineEnding());
    buffer.append(writer.indentString(indentationLevel + 1) + " */ " + writer.defaultLineEnding());
    // The forward_list variant has no fixed capacity, so no slot count needs to be worked out for
    // it.
    if (CodegenConfig.getInstance().isUseForwardListForInnermostStates()) {
      if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
        buffer.append(writer.indentString(indentationLevel + 1) + "auto getInnermostActiveStates(" + helper.voidKeyword()
                        + ") const -> std::forward_list<" + stateType + ">;")
          .append(writer.defaultLineEnding());
      } else {
        buffer.append(writer.indentString(indentationLevel + 1) + "const std::forward_list<" + stateType +
                        "> getInnermostActiveStates(" + helper.voidKeyword() + ") const;")
          .append(writer.defaultLineEnding());
      }

    } else {
      // maximum number of active states
      int maxSize = machine.getRegions().size() + 1;
      if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
        buffer.append(writer.indentString(indentationLevel + 1) + "auto getInnermostActiveStates(" +
                        helper.voidKeyword() + ") const -> std::pair<std::array<" + stateType + ", " + maxSize +
                        ">, std::size_t>;").append(writer.defaultLineEnding());
      } else {
        buffer.append(writer.indentString(indentationLevel + 1) + "const std::pair<std::array<" + stateType +
                        ", " + maxSize + ">, std::size_t>  getInnermostActiveStates(" + helper.voidKeyword() + ") const;")
          .append(writer.defaultLineEnding());
      }
    }
    writer.writeRaw(buffer.toString() + writer.defaultLineEnding());
  }

  private String writeStateCheck(CodeWriter writer, int indentationLevel, State state, StateChart region, boolean checkAll)
    throws CodegenException {
    ArrayList<State> ancestors = new ArrayList<>();
    // Only the ancestor list of the state is collected here; the generated declaration below does
    // not use it, and so checkAll does not change the output either.
    region.getStateTree().collectAncestors(state, ancestors);

    //first the comment for the method
    String stateChecks = "";
    stateChecks += writer.indentString(indentationLevel + 1) + "/** " + writer.defaultLineEnding();
    stateChecks +=
      writer.indentString(indentationLevel + 1) + " * Find out if the machine is in a certain state" + writer.defaultLineEnding();
    stateChecks +=
      writer.indentString(indentationLevel + 1) + " * Returns true if the machine is in this state. False otherwise" +
        writer.defaultLineEnding();
    stateChecks += writer.indentString(indentationLevel + 1) + " */ " + writer.defaultLineEnding();

    // The declaration always has the state name after "isIn", so two states with the same name
    // give the same C++ method name.
    stateChecks += writeIsInStateDeclaration(writer, indentationLevel, state);
    stateChecks += writer.defaultLineEnding();
    stateChecks += writer.defaultLineEnding();

    return stateChecks;
  }

  /**
   * Writes the method stub in the class def for the method that checks if the machine currently is in the actual state
   *
   * @param writer           The code writer.
   * @param indentationLevel The indentation level for the code.
   * @param state            The state to check for.
   * @return the declaration code
   */
  protected String writeIsInStateDeclaration(CodeWriter writer, int indentationLevel, State state) {
    String code = "";

    // Both branches produce a const method that returns bool; only the declaration syntax differs.
    if (CodegenConfig.getInstance().isEnableTrailingReturnType()) {
      code += writer.indentString(indentationLevel + 1) + "auto isIn" + state.getName() + "(" + helper.voidKeyword() +
        ") const -> bool;";
    } else {
      code += writer.indentString(indentationLevel + 1) + "bool isIn" + state.getName() + "(" + helper.voidKeyword() +
        ") const;";
    }
    return code;
  }
}
