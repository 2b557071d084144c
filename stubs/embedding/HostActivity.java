// Stand-in for the host engine's activity: it hands each activity result to the listeners that
// the plug-ins registered, until one of them takes it.
package embedding;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import plugin.ActivityResultListener;

public class HostActivity extends FragmentActivity {
    public final List<ActivityResultListener> resultListeners = new CopyOnWriteArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityResultListener listener : resultListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }
}
