/*
 * Drops the alpha and pads to six digits, so 0xFF00A0FF gives "#00A0FF".
 */
package display;

/**
 * Writes a colour int as the "#RRGGBB" text that Color.parseColor reads.
 */
public final class ColorConverter {

    private ColorConverter() {
    }

    public static String toHex(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
