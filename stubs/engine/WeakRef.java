// Stand-in for the host engine's activity holder implementation: it holds the host activity and
// registers result listeners with it.
package engine;

import androidx.fragment.app.L_2;

import embedding.ActivityHolder;

import plugin.ActivityResultListener;

public final class WeakRef implements ActivityHolder {
    public final L_2 activity;

    public WeakRef(L_2 activity) {
        this.activity = activity;
    }

    @Override
    public void addActivityResultListener(ActivityResultListener listener) {
        activity.resultListeners.add(listener);
    }
}
