/*
 * Sets the shared CodegenConfig to the CX target with ReturnEventProcessed on, plus the one
 * setting a row names. It then captures what checkConsistency prints to standard output and looks
 * for that row's message code followed by a colon. The GeneratedCode instance is used for every
 * option change, and its restore is called after each test.
 */
package codegen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import statediagram.generator.GeneratedCode;

/**
 * The warnings checkConsistency prints for settings of the C state machine (-l cx) that do not go
 * together.
 */
class CConsistencyWarningsTest {

    private final GeneratedCode options = new GeneratedCode();

    @BeforeAll
    static void loadConfiguration() {
        // The configuration is a singleton shared by the whole test JVM, so it is loaded here only
        // if no earlier test has loaded it.
        if (CodegenConfig.getInstance().getProperties() == null) {
            CodegenConfig.getInstance().loadConfiguration();
        }
    }

    @AfterEach
    void restoreOptions() {
        options.restore();
    }

    @ParameterizedTest
    @CsvSource({"EventsAreBitCoded, yes, M2002", "EventFirstValue, 1, M2004", "StateMachineFunctionPrefixCFile, int , M1039"})
    void cxSettingsThatDoNotGoTogetherAreReported(String key, String value, String message) {
        CodegenConfig.getInstance().setTargetLanguage(CodegenConfig.TargetLanguage.CX);
        options.set("ReturnEventProcessed", "yes");
        options.set(key, value);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        // System.out is swapped only around the check and put back in finally, so a thrown
        // exception cannot leave later output going into the buffer.
        try {
            CodegenConfig.getInstance().checkConsistency();
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains(message + ":"), printed.toString());
    }
}
