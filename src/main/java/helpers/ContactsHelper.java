/*
 * Turns a ContactData into contacts-provider batch operations, driven by two static tables:
 * PROPERTY_MIMETYPES maps each updatable property name to its data mimetypes, and MIMETYPE_COLUMNS
 * lists the columns each mimetype is written and compared with. buildRows produces the wanted data
 * rows for one mimetype. buildInsertOperations emits a raw contact insert followed by those rows
 * in table order. buildUpdateOperations reads the stored rows of each requested mimetype and diffs
 * them position by position against the wanted rows. The other methods are small helpers used on
 * their own: an options update, a media path lookup, ringtone and token maps, list building and a
 * failure holder.
 */
package helpers;

import account.AccountKey;

import authuser.FirebaseAuthResult;

import core.CursorUtils;

import functions.JoinTransform;

import model.ContactAddress;
import model.ContactData;
import model.ContactEmail;
import model.ContactEvent;
import model.ContactIm;
import model.ContactName;
import model.ContactNote;
import model.ContactOptions;
import model.ContactOrganization;
import model.ContactPhone;
import model.ContactRelation;
import model.ContactWebsite;

import mutable.ArrayListBuilder;

import tuple.Pair;

import types.AddressTypes;
import types.EmailTypes;
import types.EventTypes;
import types.ImTypes;
import types.PhoneTypes;
import types.RelationTypes;
import types.WebsiteTypes;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Builds the contacts provider operations for contacts, and a few small shared helpers. */
public class ContactsHelper {

    /** The data mimetypes behind each updatable property. */
    private static final Map<String, String[]> PROPERTY_MIMETYPES = new LinkedHashMap<>();

    /** The columns a data row of each mimetype is written with (besides MIMETYPE). */
    private static final Map<String, String[]> MIMETYPE_COLUMNS = new LinkedHashMap<>();

    static {
        // The name property spans two mimetypes, so updating name diffs both the structured name
        // rows and the nickname rows; every other property maps to exactly one mimetype.
        PROPERTY_MIMETYPES.put("name", new String[] {StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE});
        PROPERTY_MIMETYPES.put("phones", new String[] {Phone.CONTENT_ITEM_TYPE});
        PROPERTY_MIMETYPES.put("emails", new String[] {Email.CONTENT_ITEM_TYPE});
        PROPERTY_MIMETYPES.put("addresses", new String[] {StructuredPostal.CONTENT_ITEM_TYPE});
        PROPERTY_MIMETYPES.put("organizations", new String[] {Organization.CONTENT_ITEM_TYPE});
        PROPERTY_MIMETYPES.put("websites", new String[] {Website.CONTENT_ITEM_TYPE});
        PROPERTY_MIMETYPES.put("ims", new String[] {Im.CONTENT_ITEM_TYPE});
        PROPERTY_MIMETYPES.put("events", new String[] {Event.CONTENT_ITEM_TYPE});
        PROPERTY_MIMETYPES.put("relations", new String[] {Relation.CONTENT_ITEM_TYPE});
        PROPERTY_MIMETYPES.put("notes", new String[] {Note.CONTENT_ITEM_TYPE});

        // Insertion order here is the order of a new contact's data rows.
        MIMETYPE_COLUMNS.put(StructuredName.CONTENT_ITEM_TYPE, new String[] {
                StructuredName.PREFIX, StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
                StructuredName.FAMILY_NAME, StructuredName.SUFFIX, StructuredName.PHONETIC_GIVEN_NAME,
                StructuredName.PHONETIC_MIDDLE_NAME, StructuredName.PHONETIC_FAMILY_NAME});
        MIMETYPE_COLUMNS.put(Nickname.CONTENT_ITEM_TYPE, new String[] {Nickname.NAME});
        MIMETYPE_COLUMNS.put(Phone.CONTENT_ITEM_TYPE, new String[] {Phone.NUMBER, Phone.TYPE, Phone.LABEL});
        MIMETYPE_COLUMNS.put(Email.CONTENT_ITEM_TYPE, new String[] {Email.ADDRESS, Email.TYPE, Email.LABEL});
        MIMETYPE_COLUMNS.put(StructuredPostal.CONTENT_ITEM_TYPE, new String[] {
                StructuredPostal.FORMATTED_ADDRESS, StructuredPostal.STREET, StructuredPostal.POBOX,
                StructuredPostal.NEIGHBORHOOD, StructuredPostal.CITY, StructuredPostal.REGION,
                StructuredPostal.POSTCODE, StructuredPostal.COUNTRY, StructuredPostal.TYPE, StructuredPostal.LABEL});
        MIMETYPE_COLUMNS.put(Organization.CONTENT_ITEM_TYPE, new String[] {
                Organization.COMPANY, Organization.TITLE, Organization.DEPARTMENT, Organization.PHONETIC_NAME,
                Organization.JOB_DESCRIPTION, Organization.SYMBOL, Organization.OFFICE_LOCATION});
        MIMETYPE_COLUMNS.put(Website.CONTENT_ITEM_TYPE, new String[] {Website.URL, Website.TYPE, Website.LABEL});
        // IM rows carry protocol and custom protocol instead of type and label, matching what
        // buildRows puts for Im.
        MIMETYPE_COLUMNS.put(Im.CONTENT_ITEM_TYPE, new String[] {Im.DATA, Im.PROTOCOL, Im.CUSTOM_PROTOCOL});
        MIMETYPE_COLUMNS.put(Event.CONTENT_ITEM_TYPE, new String[] {Event.START_DATE, Event.TYPE, Event.LABEL});
        MIMETYPE_COLUMNS.put(Relation.CONTENT_ITEM_TYPE, new String[] {Relation.NAME, Relation.TYPE, Relation.LABEL});
        // Each array here also fixes the projection and the compare order in
        // buildUpdateOperations, so a column buildRows writes but this array omits is never
        // compared, and a change to that column alone produces no update.
        MIMETYPE_COLUMNS.put(Note.CONTENT_ITEM_TYPE, new String[] {Note.NOTE});
    }

    /** Set by {@link #fail} when the work this helper waits on failed. */
    public Throwable failure;

    /**
     * Only records the error in failure; it neither throws nor logs, and a later call overwrites
     * an earlier one.
     */
    public void fail(Throwable error) {
        this.failure = error;
    }

    /** Puts the value only when it is not null. */
    public static void putOptional(ContentValues values, String key, String value) {
        // A null value leaves the key absent rather than stored as null; buildUpdateOperations
        // later fills such absent columns with nulls when diffing.
        if (value != null) {
            values.put(key, value);
        }
    }

    /**
     * Puts TYPE, and LABEL when the label is not empty and either customType is null or the type
     * is customType.
     */
    public static void putTypeAndLabel(ContentValues values, int type, String label, Integer customType) {
        // TYPE and LABEL are data2 and data3 in every data kind.
        values.put(Data.DATA2, type);
        // The label needs all three: non-null, non-empty, and either no custom type to match or a
        // type equal to it. Example: a phone typed Phone.TYPE_CUSTOM with label Boat writes both,
        // while a phone of any other type labelled Boat writes only the type. Passing null
        // customType, as addresses and websites do, keeps any non-empty label.
        if (label != null && !label.isEmpty() && (customType == null || type == customType)) {
            values.put(Data.DATA3, label);
        }
    }

    /**
     * Each call returns a fresh, empty builder; pair it with build to read it as a List.
     */
    public static ArrayListBuilder newListBuilder() {
        return new ArrayListBuilder();
    }

    /**
     * Hands back the same builder object typed as List, without copying, so later additions to the
     * builder show through.
     */
    public static List build(ArrayListBuilder builder) {
        return builder;
    }

    /**
     * The one-element list from Collections.singletonList is immutable; adding to or removing from
     * it throws UnsupportedOperationException.
     */
    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }

    /**
     * The raw contact insert, then one data insert per field row, each pointing back at the raw
     * contact insert, which sits at backRefIndex of the pending batch. offset and transform are
     * accepted as the callers pass them; the rows don't need them.
     */
    public static ArrayList<ContentProviderOperation> buildInsertOperations(ContactData contact, AccountKey account,
            int backRefIndex, int offset, JoinTransform transform) {
        // The raw contact insert is the first operation in this list, so when the list is appended
        // to a batch that already holds five operations, backRefIndex must be 5 for the data rows
        // to resolve.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A null account writes null ACCOUNT_TYPE and ACCOUNT_NAME on the raw contact rather than
        // omitting the columns.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account != null ? account.type : null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account != null ? account.name : null)
                .build());
        // MIMETYPE_COLUMNS is a LinkedHashMap, so rows come out as name, nickname, phones, emails,
        // addresses, organizations, websites, IMs, events, relations, notes; a mimetype with no
        // rows for this contact adds nothing.
        for (String mimeType : MIMETYPE_COLUMNS.keySet()) {
            for (ContentValues row : buildRows(contact, mimeType)) {
                // withValueBackReference fills RAW_CONTACT_ID at apply time from the ID the raw
                // contact insert produced, since that ID does not exist while the batch is built.
                operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, backRefIndex)
                        .withValues(row)
                        .build());
            }
        }
        return operations;
    }

    /**
     * For each data property in properties, pairs the stored rows (by _id) with the rows wanted
     * from updated, in order: a changed row is updated, an equal one left alone, extra stored rows
     * deleted and extra wanted rows inserted into rawContactId.
     */
    public static ArrayList<ContentProviderOperation> buildUpdateOperations(ContentResolver resolver,
            ContactData existing, ContactData updated, Set properties, long rawContactId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : PROPERTY_MIMETYPES.entrySet()) {
            // Properties not in PROPERTY_MIMETYPES are skipped silently, since the loop walks the
            // table and only checks membership in properties.
            if (!properties.contains(entry.getKey())) {
                continue;
            }
            // Each mimetype is diffed on its own, with its own query, so for name the structured
            // name and nickname rows are paired separately.
            for (String mimeType : entry.getValue()) {
                String[] columns = MIMETYPE_COLUMNS.get(mimeType);
                List<Long> storedIds = new ArrayList<>();
                List<String[]> storedValues = new ArrayList<>();
                // The projection is _ID followed by the mimetype's columns, so index c in each
                // storedValues entry matches columns[c].
                String[] projection = new String[columns.length + 1];
                projection[0] = Data._ID;
                System.arraycopy(columns, 0, projection, 1, columns.length);
                // Stored rows are matched by contact ID across all of the contact's raw contacts,
                // ordered by _ID ascending; that order is what pairs the i-th stored row with the
                // i-th wanted row.
                Cursor cursor = resolver.query(Data.CONTENT_URI, projection,
                        Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                        new String[] {existing.id, mimeType}, Data._ID);
                // A null cursor is handled as no stored rows, so every wanted row becomes an
                // insert.
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            storedIds.add(CursorUtils.getLong(cursor, Data._ID));
                            String[] values = new String[columns.length];
                            for (int i = 0; i < columns.length; i++) {
                                values[i] = CursorUtils.getString(cursor, columns[i]);
                            }
                            storedValues.add(values);
                        }
                    } finally {
                        cursor.close();
                    }
                }

                List<ContentValues> wanted = buildRows(updated, mimeType);
                // Example: three stored phones and two wanted gives count 3; rows 0 and 1 are
                // compared and row 2 is deleted. One stored and three wanted makes rows 1 and 2
                // inserts.
                int count = Math.max(storedIds.size(), wanted.size());
                for (int i = 0; i < count; i++) {
                    if (i >= wanted.size()) {
                        // A deleted stored row is addressed by its _ID alone, whichever raw
                        // contact it belongs to.
                        operations.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                                .withSelection(Data._ID + " = ?", new String[] {String.valueOf(storedIds.get(i))})
                                .build());
                    } else if (i >= storedIds.size()) {
                        // New rows keep their MIMETYPE and get the fixed rawContactId rather than
                        // a back reference, because that raw contact already exists.
                        operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                .withValues(wanted.get(i))
                                .withValue(Data.RAW_CONTACT_ID, rawContactId)
                                .build());
                    } else {
                        // Columns the wanted row leaves out are cleared, so a removed value goes.
                        ContentValues values = new ContentValues(wanted.get(i));
                        // The update targets an existing row by _ID, so its mimetype stays as
                        // stored and only data columns are written; columns never lists MIMETYPE,
                        // so it is not compared either.
                        values.remove(Data.MIMETYPE);
                        boolean changed = false;
                        // The loop runs every column even after a difference is found, because
                        // later columns still need their putNull before the update is built.
                        for (int c = 0; c < columns.length; c++) {
                            if (!values.containsKey(columns[c])) {
                                values.putNull(columns[c]);
                            }
                            // Both sides are compared as strings: getAsString renders an Integer
                            // TYPE such as 2 as the string 2, and a column filled by putNull reads
                            // back as null, equal to a stored null.
                            changed |= !Objects.equals(values.getAsString(columns[c]), storedValues.get(i)[c]);
                        }
                        // An unchanged pair emits no operation, so resubmitting an identical
                        // contact produces nothing for that mimetype.
                        if (changed) {
                            operations.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                                    .withSelection(Data._ID + " = ?", new String[] {String.valueOf(storedIds.get(i))})
                                    .withValues(values)
                                    .build());
                        }
                    }
                }
            }
        }
        return operations;
    }

    /** The data rows (each starting with its MIMETYPE) of one mimetype for the contact. */
    private static List<ContentValues> buildRows(ContactData contact, String mimeType) {
        List<ContentValues> rows = new ArrayList<>();
        // Each case produces zero or more rows; an unknown mimetype falls to default and yields an
        // empty list.
        switch (mimeType) {
            case StructuredName.CONTENT_ITEM_TYPE: {
                ContactName name = contact.name;
                if (name == null) break;
                ContentValues values = newRow(mimeType);
                // Example: a name with only givenName set ends with two entries, MIMETYPE and
                // GIVEN_NAME, and is kept; one with every part null has just MIMETYPE and is
                // dropped.
                putOptional(values, StructuredName.PREFIX, name.prefix);
                putOptional(values, StructuredName.GIVEN_NAME, name.givenName);
                putOptional(values, StructuredName.MIDDLE_NAME, name.middleName);
                putOptional(values, StructuredName.FAMILY_NAME, name.familyName);
                putOptional(values, StructuredName.SUFFIX, name.suffix);
                putOptional(values, StructuredName.PHONETIC_GIVEN_NAME, name.phoneticGivenName);
                putOptional(values, StructuredName.PHONETIC_MIDDLE_NAME, name.phoneticMiddleName);
                putOptional(values, StructuredName.PHONETIC_FAMILY_NAME, name.phoneticFamilyName);
                // Only when a field besides MIMETYPE is set.
                if (values.size() > 1) rows.add(values);
                break;
            }
            case Nickname.CONTENT_ITEM_TYPE: {
                if (contact.name == null || contact.name.nickname == null || contact.name.nickname.isEmpty()) break;
                ContentValues values = newRow(mimeType);
                values.put(Nickname.NAME, contact.name.nickname);
                rows.add(values);
                break;
            }
            case Phone.CONTENT_ITEM_TYPE:
                // Phones, emails, events and relations are written for every element, with no
                // emptiness check on the value.
                for (ContactPhone phone : contact.phones) {
                    ContentValues values = newRow(mimeType);
                    values.put(Phone.NUMBER, phone.value);
                    // Passing Phone.TYPE_CUSTOM means a label is stored only for custom-typed
                    // phones.
                    putType(values, PhoneTypes.INSTANCE.resolve(phone.type.code, phone.type.label), Phone.TYPE_CUSTOM);
                    rows.add(values);
                }
                break;
            case Email.CONTENT_ITEM_TYPE:
                for (ContactEmail email : contact.emails) {
                    ContentValues values = newRow(mimeType);
                    values.put(Email.ADDRESS, email.value);
                    putType(values, EmailTypes.INSTANCE.resolve(email.type.code, email.type.label), Email.TYPE_CUSTOM);
                    rows.add(values);
                }
                break;
            case StructuredPostal.CONTENT_ITEM_TYPE:
                for (ContactAddress address : contact.addresses) {
                    // Only addresses with at least one non-blank part.
                    if (isBlank(address.formatted) && isBlank(address.street) && isBlank(address.poBox)
                            && isBlank(address.neighborhood) && isBlank(address.city) && isBlank(address.region)
                            && isBlank(address.postalCode) && isBlank(address.country)) {
                        continue;
                    }
                    ContentValues values = newRow(mimeType);
                    putOptional(values, StructuredPostal.FORMATTED_ADDRESS, address.formatted);
                    putOptional(values, StructuredPostal.STREET, address.street);
                    putOptional(values, StructuredPostal.POBOX, address.poBox);
                    putOptional(values, StructuredPostal.NEIGHBORHOOD, address.neighborhood);
                    putOptional(values, StructuredPostal.CITY, address.city);
                    putOptional(values, StructuredPostal.REGION, address.region);
                    putOptional(values, StructuredPostal.POSTCODE, address.postalCode);
                    putOptional(values, StructuredPostal.COUNTRY, address.country);
                    // customType null here lets any non-empty label through whatever the resolved
                    // type.
                    putType(values, AddressTypes.INSTANCE.resolve(address.type.code, address.type.label), null);
                    rows.add(values);
                }
                break;
            case Organization.CONTENT_ITEM_TYPE:
                for (ContactOrganization org : contact.organizations) {
                    ContentValues values = newRow(mimeType);
                    putOptional(values, Organization.COMPANY, org.company);
                    putOptional(values, Organization.TITLE, org.title);
                    putOptional(values, Organization.DEPARTMENT, org.department);
                    putOptional(values, Organization.PHONETIC_NAME, org.phoneticName);
                    putOptional(values, Organization.JOB_DESCRIPTION, org.jobDescription);
                    putOptional(values, Organization.SYMBOL, org.symbol);
                    putOptional(values, Organization.OFFICE_LOCATION, org.officeLocation);
                    // An organization with every field null has only MIMETYPE and is dropped; an
                    // empty string still counts as set.
                    if (values.size() > 1) rows.add(values);
                }
                break;
            case Website.CONTENT_ITEM_TYPE:
                for (ContactWebsite website : contact.websites) {
                    // contactFromMap turns a missing url into an empty string, so this skip also
                    // covers absent URLs.
                    if (website.url.isEmpty()) continue;
                    ContentValues values = newRow(mimeType);
                    values.put(Website.URL, website.url);
                    putType(values, WebsiteTypes.INSTANCE.resolve(website.type.code, website.type.label), null);
                    rows.add(values);
                }
                break;
            case Im.CONTENT_ITEM_TYPE:
                for (ContactIm im : contact.ims) {
                    if (im.address.isEmpty()) continue;
                    // The resolved pair is the protocol and the custom protocol name.
                    Pair pair = ImTypes.INSTANCE.resolve(im.type.code, im.type.label);
                    ContentValues values = newRow(mimeType);
                    values.put(Im.DATA, im.address);
                    // IM rows write PROTOCOL and CUSTOM_PROTOCOL straight from the pair instead of
                    // going through putTypeAndLabel, so no label filtering applies.
                    values.put(Im.PROTOCOL, ((Number) pair.first).intValue());
                    values.put(Im.CUSTOM_PROTOCOL, (String) pair.second);
                    rows.add(values);
                }
                break;
            case Event.CONTENT_ITEM_TYPE:
                for (ContactEvent event : contact.events) {
                    // A date without a year is stored as "--MM-dd".
                    String date = event.year != null
                            ? String.format(Locale.ROOT, "%04d-%02d-%02d", event.year, event.month, event.day)
                            : String.format(Locale.ROOT, "--%02d-%02d", event.month, event.day);
                    // Example: year 1990, month 3, day 7 gives 1990-03-07, and the same day with a
                    // null year gives --03-07.
                    ContentValues values = newRow(mimeType);
                    values.put(Event.START_DATE, date);
                    putType(values, EventTypes.INSTANCE.resolve(event.type.code, event.type.label), Event.TYPE_CUSTOM);
                    rows.add(values);
                }
                break;
            case Relation.CONTENT_ITEM_TYPE:
                for (ContactRelation relation : contact.relations) {
                    ContentValues values = newRow(mimeType);
                    values.put(Relation.NAME, relation.name);
                    putType(values, RelationTypes.INSTANCE.resolve(relation.type.code, relation.type.label),
                            Relation.TYPE_CUSTOM);
                    rows.add(values);
                }
                break;
            case Note.CONTENT_ITEM_TYPE:
                for (ContactNote note : contact.notes) {
                    if (note.text.isEmpty()) continue;
                    ContentValues values = newRow(mimeType);
                    values.put(Note.NOTE, note.text);
                    rows.add(values);
                }
                break;
            default:
                break;
        }
        return rows;
    }

    /**
     * Every row starts with its MIMETYPE, which is why buildRows tests size() > 1 for an otherwise
     * empty row.
     */
    private static ContentValues newRow(String mimeType) {
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, mimeType);
        return values;
    }

    /**
     * The resolved pair carries the type as a Number and the label as a String; other element
     * types throw ClassCastException.
     */
    private static void putType(ContentValues values, Pair pair, Integer customType) {
        putTypeAndLabel(values, ((Number) pair.first).intValue(), (String) pair.second, customType);
    }

    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    /** Sets starred, custom ringtone and send-to-voicemail; null when options set none of them. */
    public static ContentProviderOperation buildContactOptionsOperation(long contactId, ContactData contact) {
        ContactOptions options = contact.options;
        // Returns null when options are absent or all at their defaults, so callers must check
        // before adding the result to a batch.
        if (options == null || (!options.favorite && options.customRingtone == null && !options.sendToVoicemail)) {
            return null;
        }
        // Once any option is set all three columns are written, so a favorite with no ringtone
        // also sets CUSTOM_RINGTONE to null.
        return ContentProviderOperation.newUpdate(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId))
                .withValue(ContactsContract.Contacts.STARRED, options.favorite ? 1 : 0)
                .withValue(ContactsContract.Contacts.CUSTOM_RINGTONE, options.customRingtone)
                .withValue(ContactsContract.Contacts.SEND_TO_VOICEMAIL, options.sendToVoicemail ? 1 : 0)
                .build();
    }

    /** The media row's file path ("_data"), or null when it can't be read. */
    public static String getMediaPath(Context context, Uri uri) {
        // try-with-resources closes the cursor on every path, and a null cursor is allowed there.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? CursorUtils.getString(cursor, "_data") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** {uri}, plus title and mediaPath when withMetadata. */
    public static Map ringtoneToMap(Context context, Uri uri, String title, String mediaPath, boolean withMetadata) {
        Map<String, Object> map = new LinkedHashMap<>();
        // uri is always present as its string form; title and mediaPath are put even when null
        // once withMetadata is set.
        map.put("uri", uri.toString());
        if (withMetadata) {
            map.put("title", title);
            map.put("mediaPath", mediaPath);
        }
        return map;
    }

    /**
     * Copies the six token fields into an insertion-ordered map, keeping their values as they are.
     */
    public static Map<String, Object> fromTokenResult(FirebaseAuthResult result) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("token", result.token);
        map.put("expirationTimestamp", result.expirationTimestamp);
        map.put("authTimestamp", result.authTimestamp);
        map.put("issuedAtTimestamp", result.issuedAtTimestamp);
        map.put("signInProvider", result.signInProvider);
        map.put("claims", result.claims);
        return map;
    }
}
