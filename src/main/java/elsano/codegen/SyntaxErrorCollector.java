package elsano.codegen;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Collects lexer and parser syntax errors as "line L:C msg" strings while still printing each one
 * to stderr as it occurs. The list is shared by all collectors, so reportErrors can sum them up
 * after the model is built.
 */
public class SyntaxErrorCollector extends BaseErrorListener {
    private static final List<String> errors = new ArrayList<>();

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer,
                            Object offendingSymbol,
                            int line,
                            int charPositionInLine,
                            String msg,
                            RecognitionException e) {
        String error = "line " + line + ":" + charPositionInLine + " " + msg;
        // Kept in arrival order, duplicates included.
        errors.add(error);
        // Still print immediately
        System.err.printf("Syntax error at line %d:%d \u2013 %s%n", line, charPositionInLine, msg);
    }

    /**
     * True once any lexer or parser error was reported.
     */
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getErrors() {
        return errors;
    }

    /**
     * Prints the number of syntax errors collected so far and each of them to stderr, then
     * empties the list; prints nothing when there were none.
     */
    public static void reportErrors() {
        if (errors.isEmpty()) {
            return;
        }
        System.err.println(errors.size() + " syntax error(s) in the model:");
        for (String error : errors) {
            System.err.println("  " + error);
        }
        errors.clear();
    }
}
