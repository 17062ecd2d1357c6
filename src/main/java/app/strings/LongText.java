package app.strings;

public abstract class LongText {

    public static final String[] buffer = new String[1];

    static {
        buffer[0] = "";
    }

    public static String format(long l) {
        // Every call hands NumberWriter the same shared one-element buffer array.
        return NumberWriter.write(l, buffer);
    }
}
