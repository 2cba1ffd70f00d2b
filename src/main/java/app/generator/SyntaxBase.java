package app.generator;

/**
 * Syntax pieces of the target language that the activity code writers use (switch, case and
 * comment markers).
 */
public interface SyntaxBase {

    String switchStart(String switchVariable);

    /**
     * Takes the switch variable, not a case name, unlike caseStart and caseEnd.
     */
    String defaultCase(String switchVariable);

    String caseStart(String curName);

    String caseEnd(String curName);

    String commentOpen();

    String commentClose();

    String space();
}
