package model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The properties a contact was fetched with; an update touches only these. */
public final class ContactMetadata {
    public Set<String> properties = new LinkedHashSet<>();

    public ContactMetadata() {}

    public ContactMetadata(Set<String> properties) {
        // The given set is kept itself, not copied. It must not be null, because toMap copies it
        // into a list.
        this.properties = properties;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // The list follows the set's iteration order. For the default LinkedHashSet that is
        // insertion order.
        map.put("properties", new ArrayList<>(properties));
        return map;
    }
}
