/*
 * Reads contacts from the Android contacts provider in two stages. First the contact rows (id,
 * display name, and the lookup key and thumbnail URI when needed) become ContactBuilder objects
 * keyed by their id string. Then buildContacts adds data rows, raw contact ids and options to each
 * builder and builds the ContactData. getContact and getContacts choose which contact rows to
 * read, while queryContactRows and ContactFieldLoader feed batches into the same build step. Data
 * and raw-contact rows are matched back to builders by the string in their contact_id column, so
 * builder keys must be those strings.
 */
package query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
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
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import account.AccountKey;

import builder.ContactBuilder;

import collections.CollectionsKt;

import core.CursorUtils;

import helpers.ContactsLegacyHelper;

import model.ContactAddress;
import model.ContactData;
import model.ContactEmail;
import model.ContactEvent;
import model.ContactIm;
import model.ContactName;
import model.ContactNote;
import model.ContactOrganization;
import model.ContactPhone;
import model.ContactRelation;
import model.ContactWebsite;

import mutable.ArrayListBuilder;
import mutable.ContactPropertyFilter;

import streams.CloseableUtils;

import types.AddressTypes;
import types.EmailTypes;
import types.EventTypes;
import types.ImTypes;
import types.PhoneTypes;
import types.RelationTypes;
import types.WebsiteTypes;

/** Reads contacts: contact rows, their data rows, raw contacts and photos. */
public final class ContactQueries {
    private ContactQueries() {}

    // Ids go into "IN (?,?,…)" lists of at most this many, below SQLite's bound-parameter limit.
    private static final int BATCH = 900;

    // "yyyy-MM-dd", or "--MM-dd" for a date without a year
    private static final Pattern EVENT_DATE = Pattern.compile("(\\d{4}|-)-(\\d{1,2})-(\\d{1,2})");

    /**
     * The contact with the given id (or, when lookup is set, lookup key), or null. A non-null
     * account or non-empty rawContactIds restricts the data rows to those raw contacts.
     */
    public static ContactData getContact(ContentResolver resolver, String contactId, Set properties, AccountKey account,
            List rawContactIds, boolean lookup) throws IOException {
        ContactPropertyFilter filter = ContactProperties.mimeTypeFilter(properties);
        // True when photoThumbnail is the only property that needs data rows. The thumbnail then
        // comes from the contact row's photo_thumb_uri, and no data rows are queried at all.
        boolean thumbnailOnly = usesThumbnailOnly(filter);
        // Keyed by contact id string in cursor order. If the lookup query matches several rows,
        // only the first, by ascending _id, is returned below.
        LinkedHashMap builders = new LinkedHashMap<>();
        // contacts/<id> also finds the owner's profile, which the directory leaves out
        if (lookup) {
            // Matches the lookup column of the contact directory, with contactId serving as the
            // lookup key.
            readContactRows(resolver, Contacts.CONTENT_URI, "lookup = ?", new String[] {contactId}, properties,
                    thumbnailOnly, null, null, builders);
        } else if (!contactId.matches("\\d+")) {
            // contacts/<id> takes only a number: any other id finds no contact
            return null;
        } else {
            // The id was checked to be all digits above, so the appended path segment is a plain
            // number.
            readContactRows(resolver, Uri.withAppendedPath(Contacts.CONTENT_URI, contactId), null, null, properties,
                    thumbnailOnly, null, null, builders);
        }
        // No matching row: null is returned before any data rows are queried.
        if (builders.isEmpty()) {
            return null;
        }
        LinkedHashMap contacts = new LinkedHashMap<>();
        // account and rawContactIds pass through to loadDataRows. A non-empty rawContactIds
        // replaces the contact-id selection there.
        buildContacts(resolver, new ArrayList<>(builders.keySet()), account, rawContactIds, properties,
                ContactProperties.dataProjection(properties), filter, thumbnailOnly, builders, contacts);
        // builders is non-empty here and buildContacts puts one entry per builder key, so next()
        // has a value.
        return (ContactData) contacts.values().iterator().next();
    }

    /**
     * Every contact, ordered by id, or those matching all of the filter's keys: "name" (display
     * name contains, ignoring ASCII case), "phone" and "email" (a row's value contains),
     * "groupId" (a membership in the group). With an account, only contacts with a raw contact
     * there, and only the data rows from there. At most limit contacts when limit is given.
     */
    public static List getContacts(ContentResolver resolver, Set properties, Map filter, AccountKey account, Integer limit)
            throws IOException {
        ContactPropertyFilter mimeTypes = ContactProperties.mimeTypeFilter(properties);
        boolean thumbnailOnly = usesThumbnailOnly(mimeTypes);
        // A null filter map means no conditions at all, and an absent key reads as null, which
        // skips that condition.
        Object name = filter != null ? filter.get("name") : null;
        Object phone = filter != null ? filter.get("phone") : null;
        Object email = filter != null ? filter.get("email") : null;
        Object groupId = filter != null ? filter.get("groupId") : null;
        // Ids of the contacts the data and account conditions allow; null when none is given
        Set<String> allowed = null;
        // Each condition narrows allowed through retain: the first one sets it and later ones
        // intersect it. For example, phone matching contacts {1,2,3} and email matching {2,3,4}
        // leave {2,3}.
        if (phone != null) {
            allowed = retain(allowed, contactIds(resolver, Data.CONTENT_URI, "mimetype = ? AND data1 LIKE ?",
                    Phone.CONTENT_ITEM_TYPE, "%" + phone + "%"));
        }
        if (email != null) {
            allowed = retain(allowed, contactIds(resolver, Data.CONTENT_URI, "mimetype = ? AND data1 LIKE ?",
                    Email.CONTENT_ITEM_TYPE, "%" + email + "%"));
        }
        if (groupId != null) {
            // groupId is compared as text with data1 of group-membership rows, so an Integer 5 and
            // the string "5" select the same group.
            allowed = retain(allowed, contactIds(resolver, Data.CONTENT_URI, "mimetype = ? AND data1 = ?",
                    GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)));
        }
        if (account != null) {
            // Only raw contacts of the account that are not marked deleted count. This limits
            // which contacts appear, while the account also limits their data rows in
            // buildContacts.
            allowed = retain(allowed, contactIds(resolver, RawContacts.CONTENT_URI,
                    "account_type = ? AND account_name = ? AND deleted = 0", account.type, account.name));
        }
        LinkedHashMap builders = new LinkedHashMap<>();
        // Only the name condition runs in SQL on the contact rows; the other conditions are
        // checked per row through allowed. An empty allowed set, where some condition matched
        // nothing, yields no contacts, and the limit counts only kept rows.
        readContactRows(resolver, Contacts.CONTENT_URI, name != null ? "display_name LIKE ?" : null,
                name != null ? new String[] {"%" + name + "%"} : null, properties, thumbnailOnly, allowed, limit, builders);
        LinkedHashMap contacts = new LinkedHashMap<>();
        // rawContactIds is null here, so data rows are selected by contact id and narrowed to the
        // account when one is given.
        buildContacts(resolver, new ArrayList<>(builders.keySet()), account, null, properties,
                ContactProperties.dataProjection(properties), mimeTypes, thumbnailOnly, builders, contacts);
        return new ArrayList<>(contacts.values());
    }

    /**
     * Reads the data rows of contactIds (or, when null, of contactId) into the builders of their
     * contacts. A non-null account or non-empty rawContactIds keeps only those raw contacts' rows.
     */
    public static void loadDataRows(ContentResolver resolver, String contactId, AccountKey account, List rawContactIds,
            List contactIds, Set properties, ArrayListBuilder dataProjection, ContactPropertyFilter filter,
            LinkedHashMap builders) {
        // An empty raw-id list counts as none. Raw ids take precedence over contactIds, and with
        // neither list the single contactId is used.
        boolean byRawContact = rawContactIds != null && !rawContactIds.isEmpty();
        List ids = byRawContact ? rawContactIds : contactIds != null ? contactIds : Collections.singletonList(contactId);
        // The projection is converted once and reused for every window.
        String[] projection = (String[]) dataProjection.toArray(new String[0]);
        for (Object window : CollectionsKt.windowed(ids, BATCH, BATCH)) {
            // Query arguments are strings, so ids of any type are turned into text here, for
            // example a Long 42 becomes "42".
            List<String> args = strings((List) window);
            // Arguments must follow the placeholders: ids, then mimetypes, then account type and
            // name. For example, 2 ids and filter entries for phone and email give "contact_id IN
            // (?,?) AND mimetype IN (?,?)" with four arguments. An empty filter would give "IN
            // ()", which buildContacts avoids by not calling this method then.
            String selection = (byRawContact ? "raw_contact_id" : "contact_id") + " IN (" + placeholders(args.size())
                    + ") AND mimetype IN (" + placeholders(filter.entries.size()) + ")";
            args.addAll(filter.entries);
            if (account != null) {
                selection += " AND account_type = ? AND account_name = ?";
                args.add(account.type);
                args.add(account.name);
            }
            // Ordering by data _id makes each contact's lists, such as phones, follow ascending
            // row id. try-with-resources accepts a null cursor and skips closing it, and the loop
            // guard then reads nothing.
            try (Cursor cursor = resolver.query(Data.CONTENT_URI, projection, selection, args.toArray(new String[0]), "_id")) {
                while (cursor != null && cursor.moveToNext()) {
                    // Rows whose contact has no builder in the map are skipped.
                    ContactBuilder builder = (ContactBuilder) builders.get(CursorUtils.getString(cursor, "contact_id"));
                    if (builder != null) {
                        readDataRow(cursor, builder);
                    }
                }
            }
        }
    }

    /** Fills the builders' raw contact ids; their lookup keys come with the contact row. */
    public static void loadIdentifiers(ContentResolver resolver, List contactIds, Map builders) {
        // Each builder gets a fresh list, replacing any earlier one. The same list object goes
        // into lists, so loadRawContactIds fills the builder's field directly.
        LinkedHashMap lists = new LinkedHashMap<>();
        for (Object id : contactIds) {
            ContactBuilder builder = (ContactBuilder) builders.get(id);
            if (builder != null) {
                builder.rawContactIds = new ArrayList<>();
                lists.put(id, builder.rawContactIds);
            }
        }
        loadRawContactIds(resolver, contactIds, lists);
    }

    /** Reads the thumbnail behind the contact row's photo_thumb_uri; none when the URI is null. */
    public static void loadThumbnail(ContactBuilder builder, ContentResolver resolver, String photoThumbUri) throws IOException {
        if (photoThumbUri != null) {
            builder.thumbnail = ContactBuilder.readBytes(resolver, Uri.parse(photoThumbUri));
        }
    }

    /** Contact id → ContactBuilder holding its contact row, for the contacts of the directory. */
    public static LinkedHashMap queryContactRows(ContentResolver resolver, List contactIds, Set properties,
            boolean thumbnailOnly) throws IOException {
        // rows accumulates across all windows. No allowed set or limit is passed, so every
        // matching row of each window is kept, in window order and then by _id.
        LinkedHashMap rows = new LinkedHashMap<>();
        for (Object window : CollectionsKt.windowed(contactIds, BATCH, BATCH)) {
            List<String> args = strings((List) window);
            readContactRows(resolver, Contacts.CONTENT_URI, "_id IN (" + placeholders(args.size()) + ")",
                    args.toArray(new String[0]), properties, thumbnailOnly, null, null, rows);
        }
        return rows;
    }

    /** True when the photo thumbnail is all that the data rows would give. */
    public static boolean usesThumbnailOnly(ContactPropertyFilter filter) {
        // For example, properties {photoThumbnail, identifiers} give one photo entry and true,
        // since identifiers needs no data rows. {photoThumbnail, phones} give two entries and
        // false, so the thumbnail then comes from data15 of the photo row.
        return filter.entries.size() == 1 && filter.entries.contains(Photo.CONTENT_ITEM_TYPE);
    }

    /**
     * Reads data rows, identifiers and options of contactIds into their builders, then builds
     * each into contacts (id → ContactData), in the order of contactIds.
     */
    static void buildContacts(ContentResolver resolver, List contactIds, AccountKey account, List rawContactIds,
            Set properties, ArrayListBuilder dataProjection, ContactPropertyFilter filter, boolean thumbnailOnly,
            LinkedHashMap builders, Map contacts) throws IOException {
        // Skipped when no property reads data rows or when the thumbnail already came from the
        // contact row. This also keeps loadDataRows from building an empty mimetype list.
        if (!filter.entries.isEmpty() && !thumbnailOnly) {
            loadDataRows(resolver, null, account, rawContactIds, contactIds, properties, dataProjection, filter, builders);
        }
        if (properties.contains("identifiers")) {
            loadIdentifiers(resolver, contactIds, builders);
        }
        // Every id must have a builder, or the next line throws NullPointerException. getContact
        // and getContacts pass the builders' own keys, and ContactFieldLoader keeps only ids found
        // in contactRows.
        for (Object id : contactIds) {
            ContactBuilder builder = (ContactBuilder) builders.get(id);
            // Ids must be Strings, matching the keys readContactRows puts; any other type fails
            // this cast. Options are loaded with one call per contact.
            builder.options = ContactsLegacyHelper.loadContactOptions(resolver, (String) id);
            contacts.put(id, builder.build(properties, resolver));
        }
    }

    /**
     * Adds the ids (Long) of the contacts' raw contacts, not deleted ones, to the contacts' lists
     * in lists; the owner's profile keeps its raw contacts apart, so both places are read.
     */
    static void loadRawContactIds(ContentResolver resolver, List contactIds, Map lists) {
        // Both URIs are queried over the same windows and add to the same lists. The regular raw
        // contacts come first, then the profile's, each in _id order within a window.
        for (Uri uri : Arrays.asList(RawContacts.CONTENT_URI, Profile.CONTENT_RAW_CONTACTS_URI)) {
            for (Object window : CollectionsKt.windowed(contactIds, BATCH, BATCH)) {
                List<String> args = strings((List) window);
                try (Cursor cursor = resolver.query(uri, new String[] {"_id", "contact_id"},
                        "contact_id IN (" + placeholders(args.size()) + ") AND deleted = 0", args.toArray(new String[0]), "_id")) {
                    while (cursor != null && cursor.moveToNext()) {
                        // lists is keyed by contact id string; a row whose contact has no list is
                        // ignored.
                        List list = (List) lists.get(CursorUtils.getString(cursor, "contact_id"));
                        if (list != null) {
                            list.add(CursorUtils.getLong(cursor, "_id"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the contact rows of uri into builders (id → ContactBuilder), keeping only allowed ids
     * when allowed is non-null and stopping at limit rows when limit is non-null.
     */
    private static void readContactRows(ContentResolver resolver, Uri uri, String selection, String[] args, Set properties,
            boolean thumbnailOnly, Set<String> allowed, Integer limit, LinkedHashMap builders) throws IOException {
        // Sorting by _id makes builders fill in ascending id order.
        try (Cursor cursor = resolver.query(uri, ContactProperties.contactsProjection(properties, thumbnailOnly), selection,
                args, "_id")) {
            // The limit is checked before moveToNext, so no row past it is read, and it counts
            // builders, so skipped rows do not use it up. For example, limit 2 with rows 1, 3 and
            // 5 and allowed {3,5,7} skips 1, keeps 3 and 5, then stops. A limit of 0 reads
            // nothing.
            while (cursor != null && (limit == null || builders.size() < limit) && cursor.moveToNext()) {
                String id = CursorUtils.getString(cursor, "_id");
                if (allowed != null && !allowed.contains(id)) {
                    continue;
                }
                ContactBuilder builder = new ContactBuilder(id);
                CloseableUtils.readContactRow(cursor, properties, builder);
                // photo_thumb_uri is in the projection only when thumbnailOnly, so it is read only
                // then.
                if (thumbnailOnly) {
                    loadThumbnail(builder, resolver, CursorUtils.getString(cursor, "photo_thumb_uri"));
                }
                builders.put(id, builder);
            }
        }
    }

    /** Adds one data row to the builder, by its mimetype. */
    private static void readDataRow(Cursor cursor, ContactBuilder builder) {
        // Most kinds use data1 as their value and data3 as the custom label text, so both are read
        // up front. For a structured name, data3 is the family name.
        String data1 = CursorUtils.getString(cursor, "data1");
        String label = CursorUtils.getString(cursor, "data3");
        // A null is_primary counts as not primary, through the fallback 0.
        boolean primary = intColumn(cursor, "is_primary", 0) != 0;
        // Only the mimetypes in the query's filter arrive here; default ignores any other.
        switch (CursorUtils.getString(cursor, "mimetype")) {
            case StructuredName.CONTENT_ITEM_TYPE:
                {
                    // A second structured-name row of the same contact overwrites the fields set
                    // by the first.
                    ContactName name = name(builder);
                    name.givenName = CursorUtils.getString(cursor, "data2");
                    name.familyName = label;
                    name.prefix = CursorUtils.getString(cursor, "data4");
                    name.middleName = CursorUtils.getString(cursor, "data5");
                    name.suffix = CursorUtils.getString(cursor, "data6");
                    name.phoneticGivenName = CursorUtils.getString(cursor, "data7");
                    name.phoneticMiddleName = CursorUtils.getString(cursor, "data8");
                    name.phoneticFamilyName = CursorUtils.getString(cursor, "data9");
                    break;
                }
            case Nickname.CONTENT_ITEM_TYPE:
                name(builder).nickname = data1;
                break;
            case Phone.CONTENT_ITEM_TYPE:
                {
                    ContactPhone phone = new ContactPhone();
                    phone.value = data1;
                    // data2 holds the numeric type, and a null one falls back to TYPE_CUSTOM.
                    // PhoneTypes.toLabel receives that code and the data3 text.
                    phone.type = PhoneTypes.INSTANCE.toLabel(intColumn(cursor, "data2", Phone.TYPE_CUSTOM), label);
                    phone.isPrimary = primary;
                    builder.phones.add(phone);
                    break;
                }
            case Email.CONTENT_ITEM_TYPE:
                {
                    ContactEmail email = new ContactEmail();
                    email.value = data1;
                    email.type = EmailTypes.INSTANCE.toLabel(intColumn(cursor, "data2", Email.TYPE_CUSTOM), label);
                    email.isPrimary = primary;
                    builder.emails.add(email);
                    break;
                }
            case StructuredPostal.CONTENT_ITEM_TYPE:
                {
                    ContactAddress address = new ContactAddress();
                    // The formatted address is data1 and its parts are data4 to data10; data3
                    // still serves as the custom type label.
                    address.formatted = data1;
                    address.street = CursorUtils.getString(cursor, "data4");
                    address.poBox = CursorUtils.getString(cursor, "data5");
                    address.neighborhood = CursorUtils.getString(cursor, "data6");
                    address.city = CursorUtils.getString(cursor, "data7");
                    address.region = CursorUtils.getString(cursor, "data8");
                    address.postalCode = CursorUtils.getString(cursor, "data9");
                    address.country = CursorUtils.getString(cursor, "data10");
                    address.type = AddressTypes.INSTANCE.toLabel(intColumn(cursor, "data2", StructuredPostal.TYPE_CUSTOM), label);
                    builder.addresses.add(address);
                    break;
                }
            case Organization.CONTENT_ITEM_TYPE:
                {
                    // Unlike the other kinds with a type, an organization reads neither data2 nor
                    // data3, so it carries no type.
                    ContactOrganization organization = new ContactOrganization();
                    organization.company = data1;
                    organization.title = CursorUtils.getString(cursor, "data4");
                    organization.department = CursorUtils.getString(cursor, "data5");
                    organization.jobDescription = CursorUtils.getString(cursor, "data6");
                    organization.symbol = CursorUtils.getString(cursor, "data7");
                    organization.phoneticName = CursorUtils.getString(cursor, "data8");
                    organization.officeLocation = CursorUtils.getString(cursor, "data9");
                    builder.organizations.add(organization);
                    break;
                }
            case Website.CONTENT_ITEM_TYPE:
                {
                    ContactWebsite website = new ContactWebsite();
                    website.url = data1;
                    website.type = WebsiteTypes.INSTANCE.toLabel(intColumn(cursor, "data2", Website.TYPE_CUSTOM), label);
                    builder.websites.add(website);
                    break;
                }
            case Im.CONTENT_ITEM_TYPE:
                {
                    // The type is the protocol (data5), with the custom protocol's name in data6
                    ContactIm im = new ContactIm();
                    im.address = data1;
                    im.type = ImTypes.INSTANCE.toLabel(intColumn(cursor, "data5", Im.PROTOCOL_CUSTOM),
                            CursorUtils.getString(cursor, "data6"));
                    builder.ims.add(im);
                    break;
                }
            case Event.CONTENT_ITEM_TYPE:
                {
                    // A date in neither form is left out
                    Matcher date = EVENT_DATE.matcher(data1 != null ? data1 : "");
                    if (date.matches()) {
                        ContactEvent event = new ContactEvent();
                        // For example, "1990-07-04" gives year 1990, month 7 and day 4, while
                        // "--07-04" matches with group 1 equal to "-" and gives a null year.
                        event.year = date.group(1).equals("-") ? null : Integer.valueOf(date.group(1));
                        event.month = Integer.parseInt(date.group(2));
                        event.day = Integer.parseInt(date.group(3));
                        event.type = EventTypes.INSTANCE.toLabel(intColumn(cursor, "data2", Event.TYPE_CUSTOM), label);
                        builder.events.add(event);
                    }
                    break;
                }
            case Relation.CONTENT_ITEM_TYPE:
                {
                    ContactRelation relation = new ContactRelation();
                    relation.name = data1;
                    relation.type = RelationTypes.INSTANCE.toLabel(intColumn(cursor, "data2", Relation.TYPE_CUSTOM), label);
                    builder.relations.add(relation);
                    break;
                }
            case Note.CONTENT_ITEM_TYPE:
                {
                    ContactNote note = new ContactNote();
                    // A null data1 replaces the note's empty default with null.
                    note.text = data1;
                    builder.notes.add(note);
                    break;
                }
            case Photo.CONTENT_ITEM_TYPE:
                {
                    // The first stored photo is the contact's thumbnail
                    int index = cursor.getColumnIndex("data15");
                    if (builder.thumbnail == null && index >= 0 && !cursor.isNull(index)) {
                        builder.thumbnail = cursor.getBlob(index);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Creates the name on first use, so the structured-name and nickname rows of one contact write
     * into the same ContactName in either order.
     */
    private static ContactName name(ContactBuilder builder) {
        if (builder.name == null) {
            builder.name = new ContactName();
        }
        return builder.name;
    }

    /**
     * Reads the column as a Long and narrows it to int, using fallback when the value is null.
     */
    private static int intColumn(Cursor cursor, String column, int fallback) {
        Long value = CursorUtils.getLong(cursor, column);
        return value != null ? value.intValue() : fallback;
    }

    /** Ids of the contacts that rows of uri matching selection belong to. */
    private static Set<String> contactIds(ContentResolver resolver, Uri uri, String selection, String... args) {
        // A contact with several matching rows appears once, and only membership is used, so order
        // does not matter.
        Set<String> ids = new HashSet<>();
        try (Cursor cursor = resolver.query(uri, new String[] {"contact_id"}, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(CursorUtils.getString(cursor, "contact_id"));
            }
        }
        return ids;
    }

    /**
     * A null allowed means no condition applied yet, so the first set is taken as it is; after
     * that, allowed is intersected in place. Each set comes from a fresh contactIds call, so
     * changing it affects nothing else.
     */
    private static Set<String> retain(Set<String> allowed, Set<String> ids) {
        if (allowed == null) {
            return ids;
        }
        allowed.retainAll(ids);
        return allowed;
    }

    private static String placeholders(int count) {
        // For example, a count of 3 gives "?,?,?" and a count of 0 gives an empty string.
        return String.join(",", Collections.nCopies(count, "?"));
    }

    private static List<String> strings(List values) {
        List<String> strings = new ArrayList<>();
        for (Object value : values) {
            // String.valueOf turns a Long or String id into its text, and a null into "null".
            strings.add(String.valueOf(value));
        }
        return strings;
    }
}
