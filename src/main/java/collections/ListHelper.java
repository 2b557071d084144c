package collections;

import java.util.Arrays;
import java.util.List;

/**
 * Wraps an array as a fixed-size list that writes through to it.
 */
public final class ListHelper {
    private ListHelper() {}

    public static List asList(Object[] items) {
        return Arrays.asList(items);
    }
}
