package data;

import java.util.LinkedHashMap;
import java.util.Map;

/** A blocked number as stored, with its E.164 form when one was known. */
public final class PhoneBlockEntry {
    public final String originalNumber;
    public final String e164Number;

    /** The last two arguments are the defaults of fields this project doesn't read. */
    public PhoneBlockEntry(String originalNumber, String e164Number, Object unused, int defaults) {
        this.originalNumber = originalNumber;
        this.e164Number = e164Number;
    }

    /**
     * Both keys are always written; e164Number is null when no E.164 form was known.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("originalNumber", originalNumber);
        map.put("e164Number", e164Number);
        return map;
    }
}
