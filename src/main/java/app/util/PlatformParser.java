package app.util;

/**
 * Reads a platform number written in Roman numerals, as boards write them ("II" in "II/4").
 */
public final class PlatformParser {

    private PlatformParser() {
    }

    /** The value of the Roman numeral; a character that is no numeral throws IllegalArgumentException. */
    public static int parse(String roman) {
        int total = 0;
        int previous = 0;
        // Only I, V, X, L and C are known, so "II/4" as a whole throws; an empty string gives 0.
        String text = roman.trim().toUpperCase();
        for (int i = text.length() - 1; i >= 0; i--) {
            int value = valueOf(text.charAt(i));
            total += value < previous ? -value : value;
            previous = Math.max(previous, value);
        }
        return total;
    }

    private static int valueOf(char c) {
        switch (c) {
            case 'I': return 1;
            case 'V': return 5;
            case 'X': return 10;
            case 'L': return 50;
            case 'C': return 100;
            default: throw new IllegalArgumentException("Not a Roman numeral: " + c);
        }
    }
}
