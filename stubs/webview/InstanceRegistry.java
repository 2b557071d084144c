// Stands in for the web view plug-in's instance manager: the set of instances known to the host
// (by identity).
package webview;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class InstanceRegistry {
    private final Set<Object> instances = Collections.newSetFromMap(new IdentityHashMap<>());

    public synchronized void addInstance(Object instance) {
        this.instances.add(instance);
    }

    public synchronized boolean containsInstance(Object instance) {
        return this.instances.contains(instance);
    }
}
