package model;

import java.util.LinkedHashMap;
import java.util.Map;

/** A field's type: a code such as "mobile" or "custom", and the custom text ("" when none). */
public final class Label {
    /**
     * Defaults to code "other" with empty custom text, so an unset type still maps to both keys.
     */
    public String code = "other";
    public String label = "";

    public Label() {}

    public Label(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("label", label);
        return map;
    }
}
