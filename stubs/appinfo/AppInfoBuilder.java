// Stands in for the core plug-in's message describing an app: name, options, auto-init flag and
// the plug-ins' constants.
package appinfo;

import java.util.Map;

public final class AppInfoBuilder {
    public String name;
    public AppInfo info;
    public Boolean autoInitEnabled;
    public Map<String, Object> pluginConstants;
}
