package data;

import java.util.LinkedHashMap;
import java.util.Map;

/** A contact's photo bytes; either may be null when not fetched or not stored. */
public final class ContactPhoto {
    public byte[] fullSize;
    public byte[] thumbnail;

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Both keys are always present, with null values when a size is missing.
        map.put("fullSize", fullSize);
        map.put("thumbnail", thumbnail);
        return map;
    }
}
