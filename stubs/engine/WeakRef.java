// Stand-in for the host engine's activity holder implementation: it holds the host activity and
// registers result listeners with it.
package engine;

import embedding.ActivityHolder;
import embedding.HostActivity;

import plugin.ActivityResultListener;

public final class WeakRef implements ActivityHolder {
    public final HostActivity activity;

    public WeakRef(HostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void addActivityResultListener(ActivityResultListener listener) {
        activity.resultListeners.add(listener);
    }
}
