// Stands in for the core plug-in: the conversion of an app's options to a message.
package appinfo;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginConstants {
    public static AppInfo toAppInfo(Map<String, String> options) {
        return new AppInfo(new LinkedHashMap<>(options));
    }
}
