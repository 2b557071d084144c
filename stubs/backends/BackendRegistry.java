// Stands in for the event transport's backend registry: backends by name.
package backends;

import java.util.HashMap;
import java.util.Map;

public final class BackendRegistry {
    public final Map<String, RegisteredBackend> backends = new HashMap<>();

    public RegisteredBackend getBackend(String name) {
        return this.backends.get(name);
    }
}
