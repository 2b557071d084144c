package collections;

import java.util.Collection;

public final class IterablesKt {
    private IterablesKt() {}

    /** The size of a collection, else 10 as a starting capacity. */
    public static int collectionSizeOrDefault(Iterable items) {
        // Other iterables are never walked, so single-pass ones are not used up.
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
