// Stands in for the core plug-in's registry of plug-ins: the constants each registered plug-in gives,
// by its channel name (none unless a caller puts some).
package io.flutter.plugins.firebase.core;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import appcore.FirebaseAppHandle;

public final class FlutterFirebasePluginRegistry {
    public static final Map<String, Object> constants = new HashMap<>();

    private FlutterFirebasePluginRegistry() {}

    public static Task<Map<String, Object>> getPluginConstantsForFirebaseApp(FirebaseAppHandle app) {
        synchronized (constants) {
            return Tasks.forResult(new HashMap<>(constants));
        }
    }
}
