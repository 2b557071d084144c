/*
 * Singleton type table for email addresses. Each code maps to the Email constant at the same
 * index, and unknown codes fall back to TYPE_CUSTOM.
 */
package types;

import android.provider.ContactsContract.CommonDataKinds.Email;

public final class EmailTypes extends TypeTable {
    public static final EmailTypes INSTANCE = new EmailTypes();

    private EmailTypes() {
        super(
                new String[] {"home", "work", "other", "mobile"},
                new int[] {Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_OTHER, Email.TYPE_MOBILE},
                Email.TYPE_CUSTOM);
    }
}
