// Stands in for the core plug-in's message holding an app's options.
package appinfo;

import java.util.Map;

public final class AppInfo {
    public final Map<String, String> options;

    public AppInfo(Map<String, String> options) {
        this.options = options;
    }
}
