/*
 * Accumulates one contact's fields while its rows are read, then turns them into a ContactData.
 * Callers fill the public fields and lists, and build copies them across. It adds identifiers only
 * when identifiers was requested, loads the full-size photo only when photoFullSize was requested,
 * and records the requested property set as metadata. The lists are handed over by reference, so
 * later changes to the builder's lists show in the built contact.
 */
package builder;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import data.ContactPhoto;

import model.ContactAddress;
import model.ContactData;
import model.ContactEmail;
import model.ContactEvent;
import model.ContactIdentifiers;
import model.ContactIm;
import model.ContactMetadata;
import model.ContactName;
import model.ContactNote;
import model.ContactOptions;
import model.ContactOrganization;
import model.ContactPhone;
import model.ContactRelation;
import model.ContactWebsite;

/** Collects one contact from its contact row, data rows and raw contacts, then builds it. */
public final class ContactBuilder {
    public String id;
    public String displayName;
    public String lookupKey;
    public ContactName name;
    public ArrayList<ContactPhone> phones = new ArrayList<>();
    public ArrayList<ContactEmail> emails = new ArrayList<>();
    public ArrayList<ContactAddress> addresses = new ArrayList<>();
    public ArrayList<ContactOrganization> organizations = new ArrayList<>();
    public ArrayList<ContactWebsite> websites = new ArrayList<>();
    public ArrayList<ContactIm> ims = new ArrayList<>();
    public ArrayList<ContactEvent> events = new ArrayList<>();
    public ArrayList<ContactRelation> relations = new ArrayList<>();
    public ArrayList<ContactNote> notes = new ArrayList<>();
    public byte[] thumbnail;
    /**
     * Ids of the raw contacts behind this contact, exposed only through identifiers.
     */
    public List<Long> rawContactIds = new ArrayList<>();
    public ContactOptions options;

    public ContactBuilder(String id) {
        this.id = id;
    }

    /** Only the asked-for properties were read, so the others stay empty. */
    public ContactData build(Set properties, ContentResolver resolver) throws IOException {
        ContactData contact = new ContactData();
        contact.id = id;
        contact.displayName = displayName;
        contact.name = name;
        contact.phones = phones;
        contact.emails = emails;
        contact.addresses = addresses;
        contact.organizations = organizations;
        contact.websites = websites;
        contact.ims = ims;
        contact.events = events;
        contact.relations = relations;
        contact.notes = notes;
        contact.options = options;
        if (properties.contains("identifiers")) {
            ContactIdentifiers identifiers = new ContactIdentifiers();
            identifiers.lookupKey = lookupKey;
            identifiers.rawContactIds = rawContactIds;
            contact.identifiers = identifiers;
        }
        byte[] fullSize = properties.contains("photoFullSize")
                ? readBytes(resolver, Uri.withAppendedPath(Uri.withAppendedPath(Contacts.CONTENT_URI, id), Contacts.Photo.DISPLAY_PHOTO))
                : null;
        // A photo object exists only when some bytes were found; a thumbnail stored earlier counts
        // even when the full size was not asked for.
        if (thumbnail != null || fullSize != null) {
            ContactPhoto photo = new ContactPhoto();
            photo.thumbnail = thumbnail;
            photo.fullSize = fullSize;
            contact.photo = photo;
        }
        contact.metadata = new ContactMetadata(properties);
        return contact;
    }

    /** The bytes stored behind uri, or null when the provider has none. */
    public static byte[] readBytes(ContentResolver resolver, Uri uri) throws IOException {
        InputStream stream;
        try {
            // A contact without a stored photo surfaces as FileNotFoundException here, which is
            // treated as no bytes rather than as an error.
            stream = resolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        if (stream == null) {
            return null;
        }
        // try-with-resources closes the stream even if reading fails; any other IOException
        // propagates to build's caller.
        try (InputStream input = stream) {
            return input.readAllBytes();
        }
    }
}
