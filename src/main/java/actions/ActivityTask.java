/*
 * A Runnable that opens the system contact picker from the host activity with the launcher's
 * request code, so the result returned to the activity can be matched back to that launcher.
 */
package actions;

import android.content.Intent;
import android.provider.ContactsContract;

import embedding.HostActivity;

import app.contacts2.ContactPropertiesLauncher;

/** Kind 13: starts the system contact picker for the launcher's request code. */
public final class ActivityTask implements Runnable {
    public final int kind;
    public final HostActivity activity;
    public final ContactPropertiesLauncher launcher;

    public ActivityTask(int kind, HostActivity activity, ContactPropertiesLauncher launcher) {
        this.kind = kind;
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    public void run() {
        activity.startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), launcher.requestCode);
    }
}
