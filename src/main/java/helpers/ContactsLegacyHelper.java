/*
 * Converts a contact map into a ContactData and performs small reads and one delete against the
 * contacts provider. contactFromMap fills each part field by field, turning absent lists into zero
 * iterations and absent strings into nulls or empty strings. The cursor-reading lookups close
 * their cursor in a finally block. resolveRawContactId builds on getRawContactIds to choose which
 * raw contact receives new rows, and getGroup calls getGroupContactCount only after its own cursor
 * is closed.
 */
package helpers;

import account.AccountKey;

import channel.MethodCall;

import core.CursorUtils;

import data.ContactPhoto;

import group.GroupData;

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
import model.Label;

import suppliers.AccountSupplier;

import android.accounts.Account;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Reading contacts from call arguments, and small lookups in the contacts provider. */
public final class ContactsLegacyHelper {
    /**
     * Static-only helper; the private constructor prevents instances.
     */
    private ContactsLegacyHelper() {}

    public static boolean booleanArgument(MethodCall call, String key, boolean defaultValue) {
        // When call.argument returns null the default is used; otherwise the Boolean is unboxed.
        Boolean value = call.argument(key);
        return value != null ? value : defaultValue;
    }

    /** Reads what {@link ContactData#toMap} writes; missing keys keep the part's defaults. */
    public static ContactData contactFromMap(Map map) {
        // Every value is cast directly, so a key holding the wrong type throws ClassCastException
        // rather than being skipped.
        ContactData contact = new ContactData();
        contact.id = (String) map.get("id");
        contact.displayName = (String) map.get("displayName");
        Map nameMap = (Map) map.get("name");
        // A missing name map assigns no ContactName; keys missing inside a present map set those
        // parts to null.
        if (nameMap != null) {
            ContactName name = new ContactName();
            name.prefix = (String) nameMap.get("prefix");
            name.givenName = (String) nameMap.get("givenName");
            name.middleName = (String) nameMap.get("middleName");
            name.familyName = (String) nameMap.get("familyName");
            name.suffix = (String) nameMap.get("suffix");
            name.nickname = (String) nameMap.get("nickname");
            name.phoneticGivenName = (String) nameMap.get("phoneticGivenName");
            name.phoneticMiddleName = (String) nameMap.get("phoneticMiddleName");
            name.phoneticFamilyName = (String) nameMap.get("phoneticFamilyName");
            contact.name = name;
        }
        for (Map item : maps(map.get("phones"))) {
            ContactPhone phone = new ContactPhone();
            phone.value = (String) item.get("value");
            phone.type = label(item.get("type"));
            // isPrimary is true only for an actual Boolean.TRUE; null, false or another type gives
            // false.
            phone.isPrimary = Boolean.TRUE.equals(item.get("isPrimary"));
            contact.phones.add(phone);
        }
        for (Map item : maps(map.get("emails"))) {
            ContactEmail email = new ContactEmail();
            email.value = (String) item.get("value");
            email.type = label(item.get("type"));
            email.isPrimary = Boolean.TRUE.equals(item.get("isPrimary"));
            contact.emails.add(email);
        }
        for (Map item : maps(map.get("addresses"))) {
            ContactAddress address = new ContactAddress();
            address.formatted = (String) item.get("formatted");
            address.street = (String) item.get("street");
            address.poBox = (String) item.get("poBox");
            address.neighborhood = (String) item.get("neighborhood");
            address.city = (String) item.get("city");
            address.region = (String) item.get("region");
            address.postalCode = (String) item.get("postalCode");
            address.country = (String) item.get("country");
            address.type = label(item.get("type"));
            contact.addresses.add(address);
        }
        for (Map item : maps(map.get("organizations"))) {
            ContactOrganization org = new ContactOrganization();
            org.company = (String) item.get("company");
            org.title = (String) item.get("title");
            org.department = (String) item.get("department");
            org.phoneticName = (String) item.get("phoneticName");
            org.jobDescription = (String) item.get("jobDescription");
            org.symbol = (String) item.get("symbol");
            org.officeLocation = (String) item.get("officeLocation");
            contact.organizations.add(org);
        }
        for (Map item : maps(map.get("websites"))) {
            ContactWebsite website = new ContactWebsite();
            // string() maps a missing url to an empty string, which buildRows then skips; the same
            // holds for IM addresses and note text.
            website.url = string(item.get("url"));
            website.type = label(item.get("type"));
            contact.websites.add(website);
        }
        for (Map item : maps(map.get("ims"))) {
            ContactIm im = new ContactIm();
            im.address = string(item.get("address"));
            im.type = label(item.get("type"));
            contact.ims.add(im);
        }
        for (Map item : maps(map.get("events"))) {
            ContactEvent event = new ContactEvent();
            // The channel may deliver numbers as Integer or Long.
            event.day = item.get("day") != null ? ((Number) item.get("day")).intValue() : 0;
            event.month = item.get("month") != null ? ((Number) item.get("month")).intValue() : 0;
            // A missing year stays null rather than 0, which buildRows writes as a --MM-dd date; a
            // missing day or month becomes 0.
            event.year = item.get("year") != null ? ((Number) item.get("year")).intValue() : null;
            event.type = label(item.get("type"));
            contact.events.add(event);
        }
        for (Map item : maps(map.get("relations"))) {
            ContactRelation relation = new ContactRelation();
            relation.name = (String) item.get("name");
            relation.type = label(item.get("type"));
            contact.relations.add(relation);
        }
        for (Map item : maps(map.get("notes"))) {
            ContactNote note = new ContactNote();
            note.text = string(item.get("text"));
            contact.notes.add(note);
        }
        Map photoMap = (Map) map.get("photo");
        if (photoMap != null) {
            ContactPhoto photo = new ContactPhoto();
            // Photo bytes are the arrays taken from the map by a plain cast, not copies.
            photo.fullSize = (byte[]) photoMap.get("fullSize");
            photo.thumbnail = (byte[]) photoMap.get("thumbnail");
            contact.photo = photo;
        }
        Map optionsMap = (Map) map.get("options");
        if (optionsMap != null) {
            ContactOptions options = new ContactOptions();
            // Only Boolean.TRUE turns an option on, so a missing key means not favorite and not
            // sent to voicemail.
            options.favorite = Boolean.TRUE.equals(optionsMap.get("favorite"));
            options.customRingtone = (String) optionsMap.get("customRingtone");
            options.sendToVoicemail = Boolean.TRUE.equals(optionsMap.get("sendToVoicemail"));
            contact.options = options;
        }
        Map identifiersMap = (Map) map.get("identifiers");
        if (identifiersMap != null) {
            ContactIdentifiers identifiers = new ContactIdentifiers();
            identifiers.lookupKey = (String) identifiersMap.get("lookupKey");
            List rawIds = (List) identifiersMap.get("rawContactIds");
            if (rawIds != null) {
                for (Object rawId : rawIds) {
                    // IDs may arrive as Integer or Long, so each goes through Number.longValue; a
                    // null element would throw NullPointerException.
                    identifiers.rawContactIds.add(((Number) rawId).longValue());
                }
            }
            contact.identifiers = identifiers;
        }
        // A missing metadata map stays null: updates refuse such a contact.
        Map metadataMap = (Map) map.get("metadata");
        if (metadataMap != null) {
            // The LinkedHashSet keeps the order names were sent and drops duplicates, so [phones,
            // emails, phones] becomes [phones, emails].
            Set<String> properties = new LinkedHashSet<>();
            List names = (List) metadataMap.get("properties");
            if (names != null) {
                for (Object name : names) {
                    properties.add((String) name);
                }
            }
            contact.metadata = new ContactMetadata(properties);
        }
        return contact;
    }

    /**
     * A null list gives an empty list so callers loop zero times; each element is cast to Map and
     * a non-map throws ClassCastException.
     */
    private static List<Map> maps(Object list) {
        List<Map> maps = new ArrayList<>();
        if (list != null) {
            for (Object item : (List) list) {
                maps.add((Map) item);
            }
        }
        return maps;
    }

    private static Label label(Object value) {
        Label label = new Label();
        if (value != null) {
            Map map = (Map) value;
            // label.code is only overwritten when a code is sent, otherwise whatever new Label()
            // set stays; label.label becomes an empty string when absent.
            if (map.get("code") != null) {
                label.code = (String) map.get("code");
            }
            label.label = string(map.get("label"));
        }
        return label;
    }

    private static String string(Object value) {
        // Null becomes the empty string; a non-String value throws ClassCastException.
        return value != null ? (String) value : "";
    }

    /** The contacts provider's default account, or null when none is set. */
    public static AccountKey getDefaultAccount(ContentResolver resolver) {
        // A null platform account maps to null; otherwise its type and name are copied into an
        // AccountKey.
        Account account = ContactsContract.Settings.getDefaultAccount(resolver);
        return account != null ? new AccountKey(account.type, account.name) : null;
    }

    /** The group with this ID, or null when there is none. */
    public static GroupData getGroup(ContentResolver resolver, String groupId, boolean withContactCount) {
        // Groups flagged DELETED are excluded, so a group pending deletion reads as not found.
        Cursor cursor = resolver.query(Groups.CONTENT_URI,
                new String[] {Groups._ID, Groups.TITLE, Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME},
                Groups._ID + " = ? AND " + Groups.DELETED + " = 0", new String[] {groupId}, null);
        // A null cursor is treated the same as no matching group.
        if (cursor == null) {
            return null;
        }
        String title;
        AccountKey account;
        try {
            // Returning inside try still runs finally, so the cursor is closed on the not-found
            // path too.
            if (!cursor.moveToFirst()) {
                return null;
            }
            title = CursorUtils.getString(cursor, Groups.TITLE);
            String accountType = CursorUtils.getString(cursor, Groups.ACCOUNT_TYPE);
            String accountName = CursorUtils.getString(cursor, Groups.ACCOUNT_NAME);
            // An account is built only when both type and name are present; a group with either
            // missing has a null account.
            account = accountType != null && accountName != null ? new AccountKey(accountType, accountName) : null;
        } finally {
            cursor.close();
        }
        // The count query runs after the group cursor is closed, and only when asked, leaving
        // contactCount null otherwise.
        Integer contactCount = withContactCount ? Integer.valueOf(getGroupContactCount(resolver, groupId)) : null;
        return new GroupData(groupId, title != null ? title : "", account, contactCount);
    }

    /** The number of distinct contacts with a membership row in the group. */
    public static int getGroupContactCount(ContentResolver resolver, String groupId) {
        Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] {Data.CONTACT_ID},
                Data.MIMETYPE + " = ? AND " + GroupMembership.GROUP_ROW_ID + " = ?",
                new String[] {GroupMembership.CONTENT_ITEM_TYPE, groupId}, null);
        // Membership rows exist per raw contact, so one contact whose two raw contacts are both in
        // the group gives two rows but one ID; the set makes the count 1.
        Set<Long> contactIds = new HashSet<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    contactIds.add(CursorUtils.getLong(cursor, Data.CONTACT_ID));
                }
            } finally {
                cursor.close();
            }
        }
        // A null cursor or no rows gives 0.
        return contactIds.size();
    }

    /** The contact's raw contact IDs, only those in the account when one is given. */
    public static List<Long> getRawContactIds(AccountKey account, ContentResolver resolver, String contactId) {
        // Raw contacts flagged DELETED are left out whichever branch is taken.
        String selection = RawContacts.CONTACT_ID + " = ? AND " + RawContacts.DELETED + " = 0";
        String[] selectionArgs;
        if (account != null) {
            // With an account both type and name must match, and the arguments are extended in the
            // same order as the placeholders.
            selection += " AND " + RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ?";
            selectionArgs = new String[] {contactId, account.type, account.name};
        } else {
            selectionArgs = new String[] {contactId};
        }
        // Sorted by _ID ascending; the projection has one column, so index 0 below is the raw
        // contact ID.
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, selection,
                selectionArgs, RawContacts._ID);
        List<Long> ids = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return ids;
    }

    /** Starred, custom ringtone and send-to-voicemail of the contact; null when it is not found. */
    public static ContactOptions loadContactOptions(ContentResolver resolver, String contactId) {
        // The contact ID is appended as a path segment, so the query targets that single contact
        // row.
        Cursor cursor = resolver.query(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId),
                new String[] {
                    ContactsContract.Contacts.STARRED,
                    ContactsContract.Contacts.CUSTOM_RINGTONE,
                    ContactsContract.Contacts.SEND_TO_VOICEMAIL
                },
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContactOptions options = new ContactOptions();
            Long starred = CursorUtils.getLong(cursor, ContactsContract.Contacts.STARRED);
            Long sendToVoicemail = CursorUtils.getLong(cursor, ContactsContract.Contacts.SEND_TO_VOICEMAIL);
            // A nonzero STARRED counts as favorite while null or 0 does not; SEND_TO_VOICEMAIL is
            // read the same way.
            options.favorite = starred != null && starred != 0;
            options.customRingtone = CursorUtils.getString(cursor, ContactsContract.Contacts.CUSTOM_RINGTONE);
            options.sendToVoicemail = sendToVoicemail != null && sendToVoicemail != 0;
            return options;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the photo data rows of the given raw contacts. */
    public static void removePhoto(ContentResolver resolver, long contactId, List rawContactIds) {
        // With no IDs nothing is deleted and no provider call is made.
        if (rawContactIds.isEmpty()) {
            return;
        }
        // Example: raw IDs [10, 12] build IN (?,?) with arguments [photo mimetype, 10, 12]; the
        // mimetype always takes argument 0.
        StringBuilder placeholders = new StringBuilder();
        String[] selectionArgs = new String[rawContactIds.size() + 1];
        selectionArgs[0] = Photo.CONTENT_ITEM_TYPE;
        for (int i = 0; i < rawContactIds.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
            // Elements may be Integer or Long, so each is read through Number before being turned
            // into a string.
            selectionArgs[i + 1] = String.valueOf(((Number) rawContactIds.get(i)).longValue());
        }
        resolver.delete(Data.CONTENT_URI,
                Data.MIMETYPE + " = ? AND " + Data.RAW_CONTACT_ID + " IN (" + placeholders + ")", selectionArgs);
    }

    /**
     * The raw contact that receives new rows and the photo: the only one, or else the first in the
     * supplier's account, or else the first.
     */
    public static long resolveRawContactId(ContentResolver resolver, ContactData existing, String contactId,
            List rawContactIds, AccountSupplier supplier) {
        // rawContactIds must be non-empty: get(0) throws IndexOutOfBoundsException on an empty
        // list.
        long first = ((Number) rawContactIds.get(0)).longValue();
        if (rawContactIds.size() == 1) {
            return first;
        }
        // The supplier is only consulted when there are several raw contacts.
        AccountKey account = supplier.get();
        if (account == null) {
            return first;
        }
        // Example: rawContactIds [10, 12] with only 12 in the supplier's account returns 12; if
        // neither is in it, 10 is returned.
        List<Long> inAccount = getRawContactIds(account, resolver, contactId);
        // The caller's list order decides which match wins, not the order of inAccount.
        for (Object rawId : rawContactIds) {
            if (inAccount.contains(((Number) rawId).longValue())) {
                return ((Number) rawId).longValue();
            }
        }
        return first;
    }
}
