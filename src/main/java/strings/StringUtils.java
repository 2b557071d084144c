/*
 * Static helpers that join strings with plain + concatenation, so a null argument appears in the
 * result as the text "null".
 */
package strings;

public final class StringUtils {
    private StringUtils() {}

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String surround(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }
}
