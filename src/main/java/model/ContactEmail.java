/*
 * One email address with its type label and primary flag, turned by toMap into a three-key ordered
 * map.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ContactEmail {
    public String value;
    public Label type = new Label();
    public boolean isPrimary;

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("value", value);
        map.put("type", type.toMap());
        map.put("isPrimary", isPrimary);
        return map;
    }
}
