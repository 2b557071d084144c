package query;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import mutable.ArrayListBuilder;
import mutable.ContactPropertyFilter;

/** The contact properties a caller can ask for, and the columns and data rows each one reads. */
public final class ContactProperties {
    private ContactProperties() {}

    /**
     * Unmodifiable, so callers can't change the defaults. "photoFullSize" and "identifiers" have
     * no MIME_TYPES row.
     */
    public static final Set<String> DEFAULT_PROPERTIES = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "name", "phones", "emails", "addresses", "organizations", "websites", "ims", "events", "relations",
            "notes", "photoThumbnail", "photoFullSize", "identifiers")));

    // Property, then the data mimetypes it reads. "photoFullSize" reads the display photo file and
    // "identifiers" the raw contacts, so neither needs data rows.
    private static final String[][] MIME_TYPES = {
        {"name", StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE},
        {"phones", Phone.CONTENT_ITEM_TYPE},
        {"emails", Email.CONTENT_ITEM_TYPE},
        {"addresses", StructuredPostal.CONTENT_ITEM_TYPE},
        {"organizations", Organization.CONTENT_ITEM_TYPE},
        {"websites", Website.CONTENT_ITEM_TYPE},
        {"ims", Im.CONTENT_ITEM_TYPE},
        {"events", Event.CONTENT_ITEM_TYPE},
        {"relations", Relation.CONTENT_ITEM_TYPE},
        {"notes", Note.CONTENT_ITEM_TYPE},
        {"photoThumbnail", Photo.CONTENT_ITEM_TYPE},
    };

    /** Columns of the contact row; the thumbnail's URI only when it is read from there. */
    public static String[] contactsProjection(Set properties, boolean thumbnailOnly) {
        // _id and display_name are always read. lookup is read only for identifiers, since
        // loadIdentifiers fills just the raw ids.
        ArrayList<String> columns = new ArrayList<>(Arrays.asList("_id", "display_name"));
        if (properties.contains("identifiers")) {
            columns.add("lookup");
        }
        // When the thumbnail is all that is wanted, its URI comes from the contact row and no data
        // rows are queried.
        if (thumbnailOnly) {
            columns.add("photo_thumb_uri");
        }
        return columns.toArray(new String[0]);
    }

    /** Columns of the data rows; the photo blob (data15) only when the thumbnail is asked for. */
    public static ArrayListBuilder dataProjection(Set properties) {
        ArrayListBuilder<String> columns = new ArrayListBuilder<>();
        // contact_id maps a row to its builder, mimetype selects the parser and is_primary sets
        // the primary flag.
        columns.addAll(Arrays.asList("contact_id", "mimetype", "is_primary"));
        // data1 to data10 cover every column readDataRow reads; the postal country is in data10.
        for (int i = 1; i <= 10; i++) {
            columns.add("data" + i);
        }
        // Without "photoThumbnail" no data row carries the blob.
        if (properties.contains("photoThumbnail")) {
            columns.add("data15");
        }
        return columns;
    }

    /**
     * The mimetypes of the requested properties, in MIME_TYPES order and each once. Unknown
     * properties add nothing. For example, {"name", "notes"} gives the structured-name, nickname
     * and note types.
     */
    public static ContactPropertyFilter mimeTypeFilter(Set properties) {
        ArrayList<String> entries = new ArrayList<>();
        for (String[] row : MIME_TYPES) {
            if (properties.contains(row[0])) {
                // Index 0 is the property name, so it is skipped.
                entries.addAll(Arrays.asList(row).subList(1, row.length));
            }
        }
        return new ContactPropertyFilter(entries);
    }
}
