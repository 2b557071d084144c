// Stands in for the app registry's app: a name, its options and its settings. Each app made is
// registered under its name, so of(name) finds it.
package appcore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import appstate.AppState;

public final class FirebaseAppHandle {
    private static final Map<String, FirebaseAppHandle> APPS = new HashMap<>();

    public final String name;
    public final Map<String, String> options;
    public final AtomicReference<AppState> state = new AtomicReference<>(new AppState());
    public boolean deleted;

    public FirebaseAppHandle(String name, Map<String, String> options) {
        this.name = name;
        this.options = options;
        synchronized (APPS) {
            APPS.put(name, this);
        }
    }

    public static FirebaseAppHandle of(String name) {
        FirebaseAppHandle app;
        synchronized (APPS) {
            app = APPS.get(name);
        }
        if (app == null) {
            throw new IllegalStateException("No app named " + name);
        }
        return app;
    }

    public void checkInitialized() {
        if (this.deleted) {
            throw new IllegalStateException("App " + this.name + " was deleted");
        }
    }
}
