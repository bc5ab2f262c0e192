/*
 * Static helpers with no state that put an escape prefix before the text and RESET after it, so
 * the colour does not carry into later console output. Status lines get a two-space indent and a
 * symbol so they line up under a header.
 */
package advancements.ui;

/**
 * ANSI-coloured lines for the server console: a divider, a header and status lines.
 */
public final class ConsoleMessages {

    private static final String RESET = "\u001B[0m";
    /**
     * Built once when the class loads, so every divider() and separator() call returns this same
     * string.
     */
    private static final String DIVIDER = "\u001B[36m" + "=".repeat(50) + RESET;

    private ConsoleMessages() {
    }

    public static String divider() {
        return DIVIDER;
    }

    /**
     * Returns exactly the same string as divider(), so both names print an identical line.
     */
    public static String separator() {
        return divider();
    }

    public static String header(String text) {
        return "\u001B[1;36m" + text + RESET;
    }

    public static String info(String text) {
        return "\u001B[37m  • " + text + RESET;
    }

    public static String success(String text) {
        return "\u001B[32m  ✓ " + text + RESET;
    }

    public static String warning(String text) {
        return "\u001B[33m  ⚠ " + text + RESET;
    }

    public static String error(String text) {
        return "\u001B[31m  ✗ " + text + RESET;
    }
}
