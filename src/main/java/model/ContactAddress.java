/*
 * Holds one postal address and turns it through toMap into an insertion-ordered map in field
 * order, with the type nested as its own map.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ContactAddress {
    public String formatted;
    public String street;
    public String poBox;
    public String neighborhood;
    public String city;
    public String region;
    public String postalCode;
    public String country;
    public Label type = new Label();

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("formatted", formatted);
        map.put("street", street);
        map.put("poBox", poBox);
        map.put("neighborhood", neighborhood);
        map.put("city", city);
        map.put("region", region);
        map.put("postalCode", postalCode);
        map.put("country", country);
        // type.toMap() dereferences type, so a type set to null makes toMap throw
        // NullPointerException.
        map.put("type", type.toMap());
        return map;
    }
}
