package model;

import java.util.LinkedHashMap;
import java.util.Map;

/** An instant-messaging address; the type's code is the protocol's code. */
public final class ContactIm {
    /**
     * Empty by default rather than null until an address is set.
     */
    public String address = "";
    public Label type = new Label();

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("address", address);
        map.put("type", type.toMap());
        return map;
    }
}
