/*
 * Loads one contact by id through ContactQueries.getContact, using the resolver of the launcher's
 * context and the requested property set, then answers the reply once. The answer is the contact's
 * map, null when no contact comes back, or an error message when the read throws.
 */
package work;

import android.net.Uri;

import java.util.Set;

import app.contacts2.ContactPropertiesLauncher;

import channel.Reply;

import model.ContactData;

import query.ContactQueries;

/** Kind 3: reads the picked contact with the requested properties and answers its map. */
public final class ContactPropertiesTask implements Runnable {
    public final Set properties;
    public final ContactPropertiesLauncher launcher;
    public final Reply reply;
    public final String contactId;
    public final Uri contactUri;
    public final int kind;

    public ContactPropertiesTask(Set properties, ContactPropertiesLauncher launcher, Reply reply, String contactId,
            Uri contactUri, int kind) {
        this.properties = properties;
        this.launcher = launcher;
        this.reply = reply;
        this.contactId = contactId;
        this.contactUri = contactUri;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            ContactData contact = ContactQueries.getContact(
                    launcher.context.getContentResolver(), contactId, properties, null, null, false);
            // When getContact returns null, the reply is a success with a null value, not an
            // error.
            launcher.replySuccess(reply, contact != null ? contact.toMap() : null);
        } catch (Exception e) {
            launcher.replyError(reply, "Failed to read the picked contact: " + e.getMessage());
        }
    }
}
