/*
 * Opens the system ringtone picker from the host activity. run first maps the requested type text,
 * ignoring case, to a RingtoneManager type. It then starts the picker for a result tagged with the
 * launcher's request code, so the picked sound returns later through the activity's result path
 * under that code rather than from run itself.
 */
package tasks;

import android.content.Intent;
import android.media.RingtoneManager;

import embedding.HostActivity;

import java.util.Locale;

import app.contacts2.ContactIntentLauncher;

import channel.MethodCall;

/** Kind 6: starts the system ringtone picker for the type asked, for the launcher's request code. */
public final class ContactTypeTask implements Runnable {
    public final HostActivity activity;
    public final ContactIntentLauncher launcher;
    public final String type;
    public final MethodCall call;
    public final int kind;

    public ContactTypeTask(HostActivity activity, ContactIntentLauncher launcher, String type, MethodCall call, int kind) {
        this.activity = activity;
        this.launcher = launcher;
        this.type = type;
        this.call = call;
        this.kind = kind;
    }

    @Override
    public void run() {
        int ringtoneType;
        // Locale.ROOT keeps the lowercasing the same on every device locale; for example "ALARM"
        // becomes "alarm" and selects TYPE_ALARM.
        switch (type.toLowerCase(Locale.ROOT)) {
            case "ringtone":
                ringtoneType = RingtoneManager.TYPE_RINGTONE;
                break;
            case "alarm":
                ringtoneType = RingtoneManager.TYPE_ALARM;
                break;
            case "notification":
                ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                break;
            // Any other text, including an empty string, asks the picker for all sound types
            // instead of failing.
            default:
                ringtoneType = RingtoneManager.TYPE_ALL;
                break;
        }
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
        // launcher.requestCode is the tag the activity's result will carry, which is how that
        // result is matched back to this request.
        activity.startActivityForResult(intent, launcher.requestCode);
    }
}
