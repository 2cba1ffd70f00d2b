package statediagram.parser;

import java.util.List;

import org.jdom2.Element;

import codegen.CodegenException;
import statediagram.generator.GeneratorFlags;
import statediagram.model.HistoryStates;
import statediagram.model.StateTree;
import statediagram.model.Transition;

/**
 * Interface for all model parsers.
 *
 */
public interface StateDiagramParser
{
  /**
   * Main parsing function
   *
   * @param element to be parsed.
   * @throws CodegenException Codegen exception
   */

  public void parse(final Element element) throws CodegenException;

  /**
   * Only file-based parsers support this. The shared base implementation throws CodegenException,
   * so callers must know which overload their parser accepts.
   */
  public void parse(final String inputFile) throws CodegenException;

  /**
   * Returns root state tree model element
   *
   * @return tree root
   */
  public StateTree getTree();

  /**
   * Returns list of all transitions in entire model (flat)
   *
   * @return list of transitions
   */
  public List<Transition> getTransitions();

  /**
   * Returns container for all history states
   *
   * @return all history states
   */
  public HistoryStates getHistoryStates();

  /**
   * Returns post-action code
   *
   * @return post-action code
   */
  public String getPostAction();

  /**
   * Code of statemachine's action.
   *
   * @return action
   */
  public String getAction();

  /**
   * Returns the flags object the parser fills while parsing, including header code appended during
   * parsing.
   */
  public GeneratorFlags getGeneratorFlags();

  /**
   * Optional header code for the generated state code. It may be null when the model gives none.
   */
  public String getCppStateHeader();

  public String getAdditionalIncludesStates();

  /**
   * Code for handling an unknown state. It is null unless a parser or caller sets it.
   */
  String getUnknownStateHandler();
}
