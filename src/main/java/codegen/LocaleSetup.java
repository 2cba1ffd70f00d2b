package codegen;

import java.util.Locale;

/**
 * Sets the default locale of the program, so numbers and texts in the generated files do not
 * depend on the machine the generator runs on.
 */
public class LocaleSetup {

    private LocaleSetup() {
    }

    public static void setLocale(String lang, String country) {
        // Changes the default for the whole JVM, not only for this program's callers.
        Locale.setDefault(new Locale(lang, country));
    }
}
