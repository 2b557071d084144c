/*
 * Holds the parts of one contact's name plus its nickname and phonetic forms; toMap maps them to
 * nine keys in field order, keeping unset parts as nulls.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ContactName {
    public String prefix;
    public String givenName;
    public String middleName;
    public String familyName;
    public String suffix;
    /**
     * Filled from the nickname data row, while the other fields come from the structured-name row.
     */
    public String nickname;
    public String phoneticGivenName;
    public String phoneticMiddleName;
    public String phoneticFamilyName;

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("prefix", prefix);
        map.put("givenName", givenName);
        map.put("middleName", middleName);
        map.put("familyName", familyName);
        map.put("suffix", suffix);
        map.put("nickname", nickname);
        map.put("phoneticGivenName", phoneticGivenName);
        map.put("phoneticMiddleName", phoneticMiddleName);
        map.put("phoneticFamilyName", phoneticFamilyName);
        return map;
    }
}
