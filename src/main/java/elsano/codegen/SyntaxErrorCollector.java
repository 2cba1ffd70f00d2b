package elsano.codegen;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Collects lexer and parser syntax errors as "line L:C msg" strings while still printing each one
 * to stderr as it occurs.
 */
public class SyntaxErrorCollector extends BaseErrorListener {
    private final List<String> errors = new ArrayList<>();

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
}
