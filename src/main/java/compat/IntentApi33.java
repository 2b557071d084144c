package compat;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

/** The typed extra accessor of API 33 and later. */
public final class IntentApi33 {
    private IntentApi33() {}

    public static Object getPickedUri(Intent data) {
        // This two-argument form exists only from API 33, so callers must check the SDK level
        // first.
        return data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.class);
    }
}
