/*
 * An insertion-ordered, string-keyed map; the constructor's capacity only sizes its initial table.
 */
package maps;

import java.util.LinkedHashMap;

public final class FixedMap extends LinkedHashMap<String, Object> {
    public FixedMap(int capacity) {
        super(capacity);
    }
}
