/*
 * One website URL, empty by default, with its type label; toMap nests the type as a map.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ContactWebsite {
    public String url = "";
    public Label type = new Label();

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("url", url);
        map.put("type", type.toMap());
        return map;
    }
}
