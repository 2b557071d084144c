/*
 * Singleton table for instant-messaging protocols rather than types. The nine codes map by
 * position to the Im.PROTOCOL_ constants, and any other code resolves to PROTOCOL_CUSTOM carrying
 * its label.
 */
package types;

import android.provider.ContactsContract.CommonDataKinds.Im;

public final class ImTypes extends TypeTable {
    public static final ImTypes INSTANCE = new ImTypes();

    private ImTypes() {
        super(
                new String[] {"aim", "msn", "yahoo", "skype", "qq", "googleTalk", "icq", "jabber", "netmeeting"},
                new int[] {
                        Im.PROTOCOL_AIM, Im.PROTOCOL_MSN, Im.PROTOCOL_YAHOO, Im.PROTOCOL_SKYPE,
                        Im.PROTOCOL_QQ, Im.PROTOCOL_GOOGLE_TALK, Im.PROTOCOL_ICQ, Im.PROTOCOL_JABBER,
                        Im.PROTOCOL_NETMEETING
                },
                Im.PROTOCOL_CUSTOM);
    }
}
