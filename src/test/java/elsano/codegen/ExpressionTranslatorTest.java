/*
 * Parses each SysML expression with the grammar's lexer and expression parser, then checks that
 * ExpressionTranslator writes exactly the expected C++ text.
 */
package elsano.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import statediagram.grammar.ExpressionParser;
import statediagram.parser.grammar.StateDiagramLexer;

/**
 * SysML expressions as the grammar parses them and the translator writes them in C++.
 */
class ExpressionTranslatorTest {

    /**
     * Each case is split on "=>" instead of a comma, and CsvSource trims the padding around
     * unquoted values so the columns can be aligned. The cases cover the and, or and not operators
     * becoming &&, || and !, precedence with and without parentheses, unary minus, and limit#(2)
     * being written as limit[2].
     */
    @ParameterizedTest
    @CsvSource(delimiterString = "=>", value = {
        "not ready and count < 10 or stopped => !ready && count < 10 || stopped",
        "a or b and not c                    => a || b && !c",
        "level == max and speed != 0         => level == max && speed != 0",
        "a + b * c >= (a + b) * c            => a + b * c >= (a + b) * c",
        "-x % 4 <= y / 2 - 1                 => -x % 4 <= y / 2 - 1",
        "tank.level > limit#(2)              => tank.level > limit[2]",
    })
    void translatesOperatorsByPrecedence(String sysml, String cpp) {
        ExpressionParser parser = new ExpressionParser(
                new CommonTokenStream(new StateDiagramLexer(CharStreams.fromString(sysml))));
        assertEquals(cpp, new ExpressionTranslator().translate(parser.expression()));
    }
}
