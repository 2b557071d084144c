/*
 * A related person's name with its relation type; toMap nests the type as its own map.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ContactRelation {
    public String name;
    public Label type = new Label();

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("type", type.toMap());
        return map;
    }
}
