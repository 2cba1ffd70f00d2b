/*
 * Copies the text one character at a time into a builder, turning each backslash, double quote,
 * newline and carriage return into its two-character escape and keeping every other character
 * unchanged.
 */
package statediagram.util;

/**
 * Escapes text for use inside a C-style string literal.
 */
public final class StringEscaper {

    private StringEscaper() {
    }

    /** Escapes backslashes, double quotes and line breaks. */
    public static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Each input character is looked at once, so the backslash added for a quote is never
            // escaped again: a"b becomes a\"b, not a\\"b.
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
}
