package strings;

public final class StringsKt {
    private StringsKt() {}

    public static boolean isBlank(String value) {
        // The value must not be null. Text of only whitespace counts as blank.
        return value.isBlank();
    }

    /** The decimal number the text holds, or null when it holds none. */
    public static Long toLongOrNull(String value) {
        try {
            // "42" gives 42 and "+7" gives 7. "4.2", null or a number out of the long range give
            // null.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
