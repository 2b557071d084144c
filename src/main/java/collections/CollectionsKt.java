package collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;

import tuple.Pair;

public final class CollectionsKt {
    private CollectionsKt() {}

    /**
     * Returns a new list in the original order.
     */
    public static List filterNotNull(Iterable items) {
        List result = new ArrayList<>();
        for (Object item : items) {
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Throws on an empty list instead of returning null.
     */
    public static Object first(List list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }

    /**
     * Throws on an empty list instead of returning null.
     */
    public static Object last(List list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(list.size() - 1);
    }

    public static Set toSet(Iterable items) {
        // Keeps first-seen order and drops duplicates.
        Set result = new LinkedHashSet<>();
        for (Object item : items) {
            result.add(item);
        }
        return result;
    }

    /** Pairs the elements at the same position, as long as the shorter one lasts. */
    public static ArrayList zip(Iterable firsts, Iterable seconds) {
        ArrayList result = new ArrayList<>();
        Iterator a = firsts.iterator();
        Iterator b = seconds.iterator();
        // The longer side's extra elements are dropped: [1,2,3] and [a,b] give [(1,a),(2,b)].
        while (a.hasNext() && b.hasNext()) {
            result.add(new Pair(a.next(), b.next()));
        }
        return result;
    }

    /**
     * Joins the elements; defaultsMask tells which arguments the caller left at their default:
     * 2 the prefix, 4 the postfix, 32 the transform (the other bits stand for options not kept).
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Function transform, int defaultsMask) {
        // For example, a mask of 6 ignores both the prefix and the postfix.
        StringBuilder builder = new StringBuilder((defaultsMask & 2) != 0 ? "" : prefix);
        boolean firstItem = true;
        for (Object item : items) {
            if (!firstItem) {
                builder.append(separator);
            }
            firstItem = false;
            // A null transform is treated like the default: the item itself is appended.
            builder.append((defaultsMask & 32) != 0 || transform == null ? item : transform.apply(item));
        }
        return builder.append((defaultsMask & 4) != 0 ? "" : postfix).toString();
    }

    /** Windows of size elements, every step elements; the last, shorter window is kept. */
    public static ArrayList windowed(List list, int size, int step) {
        ArrayList windows = new ArrayList<>();
        // step must be positive, or the loop never ends. A list of 5 with size 2 and step 2 gives
        // [0,1], [2,3], [4].
        for (int start = 0; start < list.size(); start += step) {
            windows.add(new ArrayList<>(list.subList(start, Math.min(start + size, list.size()))));
        }
        return windows;
    }
}
