package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import tuple.Pair;

/**
 * Builds an insertion-ordered map from Pair elements; a repeated key keeps its first position but
 * takes the last value.
 */
public final class MapsKt {
    private MapsKt() {}

    public static Map toMap(Iterable pairs) {
        Map map = new LinkedHashMap<>();
        for (Object item : pairs) {
            Pair pair = (Pair) item;
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
