package af;

import app.strings.LongText;

/** The hidden-string lookup under its short name; see {@link LongText#format(long)}. */
public final class a_2 {

    private a_2() {
    }

    public static String a(long l) { return LongText.format(l); }
}
