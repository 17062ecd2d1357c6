/*
 * The ends are not trimmed, so "  a  b " becomes " a b "; \s covers ASCII white space only.
 */
package app.util;

/**
 * Normalizes text typed by the user before it is searched: runs of white space become one space.
 */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    public static String normalize(String text) {
        return text.replaceAll("\\s+", " ");
    }
}
