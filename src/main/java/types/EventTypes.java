/*
 * Singleton type table for contact events. It pairs anniversary, other and birthday by index with
 * the Event constants, and any other code resolves to TYPE_CUSTOM.
 */
package types;

import android.provider.ContactsContract.CommonDataKinds.Event;

public final class EventTypes extends TypeTable {
    public static final EventTypes INSTANCE = new EventTypes();

    private EventTypes() {
        super(
                new String[] {"anniversary", "other", "birthday"},
                new int[] {Event.TYPE_ANNIVERSARY, Event.TYPE_OTHER, Event.TYPE_BIRTHDAY},
                Event.TYPE_CUSTOM);
    }
}
