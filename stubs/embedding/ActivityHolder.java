// Stand-in for the host engine's holder of the activity that a plug-in is attached to.
package embedding;

import plugin.ActivityResultListener;

public interface ActivityHolder {
    void addActivityResultListener(ActivityResultListener listener);
}
