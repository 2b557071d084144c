// Stands in for the event transport's event: a name and the metadata a backend adds when it encodes it.
package events;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EventContext {
    public final String name;
    public final Map<String, String> metadata = new LinkedHashMap<>();

    public EventContext(String name) {
        this.name = name;
    }
}
