package statediagram.parser;

/**
 * Parser for Altova UModel XMI, which is written in the MagicDraw form.
 */
public class UmlDiagramParser extends UmlStateDiagramParser {
}
