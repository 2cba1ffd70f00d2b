package statediagram.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import codegen.CodegenConfig;

/**
 * For the tests of generated code: sets configuration options for one test and puts them back,
 * copies driver programs next to the generated files and runs compilers and programs.
 */
public final class GeneratedCode {

    private final Map<String, String> savedOptions = new HashMap<>();
    /**
     * Read when the helper is created, so it holds the language from before the test changed it.
     */
    private final CodegenConfig.TargetLanguage savedLanguage = CodegenConfig.getInstance().getTargetLanguage();

    /** Sets a configuration option until {@link #restore()}; the configuration must be loaded. */
    public void set(String key, String value) {
        Properties properties = CodegenConfig.getInstance().getProperties();
        // Only the first set of a key records its value, so setting a key twice in one test still
        // restores the value from before the test.
        if (!savedOptions.containsKey(key)) {
            // Null marks a key that was absent, and restore removes it instead of setting it.
            savedOptions.put(key, properties.containsKey(key) ? properties.getProperty(key) : null);
        }
        properties.setProperty(key, value);
    }

    /** Puts back the options, the target language and the -Trace and -doxygen flags. */
    public void restore() {
        Properties properties = CodegenConfig.getInstance().getProperties();
        savedOptions.forEach((key, value) -> {
            if (value == null) {
                properties.remove(key);
            } else {
                properties.setProperty(key, value);
            }
        });
        CodegenConfig.getInstance().setTargetLanguage(savedLanguage);
        // Trace and the doxygen graph are switched off rather than put back to a saved value, so
        // every test starts with both off.
        CodegenConfig.getInstance().setTraceEnabled(false);
        CodegenConfig.getInstance().setGenerateDoxygenGraph(false);
    }

    /** Copies a test resource into the folder under its own file name. */
    public static void copyResource(String resource, Path dir) throws Exception {
        try (InputStream in = GeneratedCode.class.getResourceAsStream("/" + resource)) {
            // Without REPLACE_EXISTING, Files.copy fails if the target file is already in the
            // folder.
            Files.copy(in, dir.resolve(Path.of(resource).getFileName()));
        }
    }

    /** Runs the command in the folder and fails the test unless it ends with status 0. */
    public static String run(Path dir, String... command) throws Exception {
        // Error output is merged into normal output, so a failure message also shows compiler
        // errors.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waiting, so the child cannot block on a full pipe;
        // readAllBytes returns only at end of stream.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(2, TimeUnit.MINUTES);
        // The command and its output form the failure message.
        assertEquals(0, process.exitValue(), String.join(" ", command) + "\n" + output);
        return output;
    }
}
