/*
 * Throws NullPointerException naming the parameter when a required argument is null, and otherwise
 * does nothing.
 */
package checks;

public final class NullChecks {
    private NullChecks() {}

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
