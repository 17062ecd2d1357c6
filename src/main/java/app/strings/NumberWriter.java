/*
 * The private constructor keeps the class from being instantiated. write does not read buffer, and
 * a negative key keeps its minus sign, so -7 gives "-7".
 */
package app.strings;

/**
 * Writes the text that a hidden-string key stands for. The key tables are not part of this
 * source, so the text is the key's own decimal form.
 */
public final class NumberWriter {

    private NumberWriter() {
    }

    public static String write(long key, String[] buffer) {
        return Long.toString(key);
    }
}
