/*
 * Holds one organization entry of a contact. toMap maps its seven text fields under keys of the
 * same names, in declaration order, and keeps the nulls. It has no type label, unlike most other
 * parts.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ContactOrganization {
    public String company;
    public String title;
    public String department;
    public String phoneticName;
    public String jobDescription;
    public String symbol;
    public String officeLocation;

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("company", company);
        map.put("title", title);
        map.put("department", department);
        map.put("phoneticName", phoneticName);
        map.put("jobDescription", jobDescription);
        map.put("symbol", symbol);
        map.put("officeLocation", officeLocation);
        return map;
    }
}
