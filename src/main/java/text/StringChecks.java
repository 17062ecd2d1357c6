/*
 * trim strips characters up to U+0020, so a no-break space counts as text.
 */
package text;

public final class StringChecks {

    private StringChecks() {
    }

    /** True for null, empty or white-space-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
