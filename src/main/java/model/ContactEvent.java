package model;

import java.util.LinkedHashMap;
import java.util.Map;

/** A dated event; year is null when the date has none. */
public final class ContactEvent {
    /**
     * Day and month hold the numbers as written in the stored date, and nothing checks their
     * range.
     */
    public int day;
    public int month;
    public Integer year;
    public Label type = new Label();

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("day", day);
        map.put("month", month);
        map.put("year", year);
        map.put("type", type.toMap());
        return map;
    }
}
