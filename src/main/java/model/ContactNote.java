/*
 * One free-text note, mapped by toMap under the single key text.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ContactNote {
    public String text = "";

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("text", text);
        return map;
    }
}
