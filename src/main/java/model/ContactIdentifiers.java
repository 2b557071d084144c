/*
 * Holds a contact's lookup key and raw contact ids; toMap puts the id list itself into the map,
 * not a copy.
 */
package model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContactIdentifiers {
    public String lookupKey;
    public List<Long> rawContactIds = new ArrayList<>();

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("lookupKey", lookupKey);
        map.put("rawContactIds", rawContactIds);
        return map;
    }
}
