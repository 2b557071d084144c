/*
 * Tests drive the contact create, update and delete calls through Host.call with map arguments,
 * then check the results by reading them back through getContact or by querying the content
 * resolver directly. Small helpers build insertion-ordered argument maps and unwrap each answer's
 * value or message. An update only works on a contact map fetched with getContact, and the
 * property list it was fetched with decides which stored fields the update may change. Some tests
 * also rewrite raw contact rows through the resolver to set up a contact that is split across two
 * accounts.
 */
package app.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

import helpers.ContactsLegacyHelper;

/** Creating, deleting and updating contacts (operations 9-12, 15 and 16). */
@RunWith(RobolectricTestRunner.class)
public class CreateUpdateDeleteTest {
    /**
     * Every property getContact can be asked for; tests pass it to read back a whole contact,
     * including both photo sizes and the identifiers.
     */
    private static final List<String> ALL = List.of("name", "phones", "emails", "addresses", "organizations",
            "websites", "ims", "events", "relations", "notes", "photoThumbnail", "photoFullSize", "identifiers");
    private static final List<String> NAME_PHONES = List.of("name", "phones");
    /**
     * Account argument in the shape the calls expect, built from the type and name of Host.WORK.
     */
    private static final Map<String, Object> WORK = map("type", Host.WORK.type, "name", Host.WORK.name);

    /**
     * JUnit makes a new test instance for each test method, so each test starts with its own Host.
     */
    private final Host host = new Host();

    /**
     * Reads the arguments as alternating keys and values, so map("a", 1, "b", 2) gives {a=1, b=2}
     * in that order. An odd count throws on keysAndValues[i + 1], and a key that is not a String
     * fails the cast. Unlike Map.of, it accepts null values, which the batch test uses for
     * contacts that have no photo.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * For example, type("custom", "Boat") gives {code=custom, label=Boat}.
     */
    private static Map<String, Object> type(String code, String label) {
        return map("code", code, "label", label);
    }

    /** A field row: its value under key, and a type of that code. */
    private static Map<String, Object> field(String key, String value, String code) {
        // For example, field("value", "100", "mobile") gives {value=100, type={code=mobile,
        // label=}}.
        return map(key, value, "type", type(code, ""));
    }

    /**
     * The given name is put after the other pairs, so it replaces any "name" entry in more.
     */
    private static Map<String, Object> named(String givenName, Object... more) {
        Map<String, Object> contact = map(more);
        contact.put("name", map("givenName", givenName));
        return contact;
    }

    private String create(Map<String, Object> contact) {
        return (String) host.call("createContact", map("contact", contact)).value;
    }

    /**
     * The property list is sent with the request; ReadContactsTest shows it coming back in the
     * contact's metadata, which a later update relies on.
     */
    private Map<String, Object> get(String id, List<String> properties) {
        return (Map<String, Object>) host.call("getContact", map("id", id, "properties", properties)).value;
    }

    /**
     * Returns only the answer's message, so callers compare the error text and ignore the value.
     */
    private String error(String method, String key, Object argument) {
        return host.call(method, map(key, argument)).message;
    }

    /**
     * A deleted contact is recognised only by getContact failing with this exact message.
     */
    private void assertGone(String id) {
        assertEquals("Contact with ID " + id + " not found", error("getContact", "id", id));
    }

    /**
     * For example, part(stored, "name", "givenName") reads the given name; it throws a
     * NullPointerException if the contact has no such part.
     */
    private static Object part(Map<String, Object> contact, String part, String key) {
        return ((Map<String, Object>) contact.get(part)).get(key);
    }

    private static List<Map<String, Object>> list(Map<String, Object> contact, String key) {
        return (List<Map<String, Object>>) contact.get(key);
    }

    @Test
    public void createContactWritesEveryFieldOptionsAndPhoto() {
        // Covers every writable field, including a custom phone type with its own label, options
        // and a photo given only in full size.
        Map<String, Object> given = map(
                "name", map("prefix", "Dr", "givenName", "Ada", "familyName", "Lovelace", "nickname", "Countess"),
                "phones", List.of(field("value", "100", "mobile"),
                        map("value", "101", "type", type("custom", "Boat"))),
                "emails", List.of(field("value", "ada@x", "work")),
                "addresses", List.of(map("street", "1 Main St", "city", "London")),
                "organizations", List.of(map("company", "Engines", "title", "Analyst")),
                "websites", List.of(field("url", "ada.example", "blog")),
                "ims", List.of(field("address", "ada@chat", "jabber")),
                "events", List.of(map("day", 10, "month", 12, "type", type("birthday", ""))),
                "relations", List.of(field("name", "Byron", "father")),
                "notes", List.of(map("text", "First")),
                "options", map("favorite", true, "customRingtone", "content://ring"),
                "photo", map("fullSize", new byte[] {1, 2, 3}));
        String id = create(given);

        Map<String, Object> stored = get(id, ALL);
        // Each field comes back as the plug-in reads it from the given map
        Map<String, Object> expected = ContactsLegacyHelper.contactFromMap(given).toMap();
        // Photo and identifiers are left out of this loop: Map.equals compares byte arrays by
        // identity, so the photo is checked with assertArrayEquals below.
        for (String key : List.of("name", "phones", "emails", "addresses", "organizations", "websites", "ims",
                "events", "relations", "notes", "options")) {
            assertEquals(key, expected.get(key), stored.get(key));
        }
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) part(stored, "photo", "fullSize"));
        // No account was passed, so the single raw contact is expected under Host.PERSONAL.
        assertEquals(List.of(Host.PERSONAL.name), accountNames(id));
    }

    @Test
    public void createContactsAnswersIdsInOrderInTheAccountGiven() {
        // The answer is a list of ids in the same order as the contacts that were given.
        List<Object> ids = (List<Object>) host.call("createContacts", map(
                "contacts", List.of(named("A"), named("B", "photo", map("thumbnail", new byte[] {7})), named("C")),
                "account", WORK)).value;

        assertEquals(3, ids.size());
        for (int i = 0; i < 3; i++) {
            String id = (String) ids.get(i);
            // B gives only a thumbnail, written as its photo
            Map<String, Object> stored = get(id, List.of("name", "photoThumbnail"));
            // With i = 1 the substring is "B", so each id must belong to the contact at the same
            // position.
            assertEquals("ABC".substring(i, i + 1), part(stored, "name", "givenName"));
            // Only the contact at index 1 was given a photo.
            assertEquals(i == 1, stored.get("photo") != null);
            assertEquals(List.of(Host.WORK.name), accountNames(id));
        }
    }

    @Test
    public void createContactsFlushesBatchesKeepingOrderAndPhotos() {
        // Three operations a contact: each batch of at most 200 holds 66 contacts
        List<Integer> withPhoto = List.of(0, 100, 200, 249);
        // With 66 contacts per batch, 250 contacts make four batches of 66, 66, 66 and 52. The
        // photo indices 0, 100, 200 and 249 fall in the first, second and fourth batches, and 249
        // is the last contact of all.
        List<Object> contacts = new ArrayList<>();
        for (int i = 0; i < 250; i++) {
            // Every contact gets a phone holding its own index, so a row written under the wrong
            // contact would fail the check below.
            contacts.add(named("N" + i, "phones", List.of(field("value", String.valueOf(i), "mobile")),
                    "photo", withPhoto.contains(i) ? map("fullSize", new byte[] {(byte) i}) : null));
        }
        List<Object> ids = (List<Object>) host.call("createContacts", map("contacts", contacts)).value;

        assertEquals(250, ids.size());
        for (int i = 0; i < 250; i++) {
            Map<String, Object> stored = get((String) ids.get(i), List.of("name", "phones", "photoThumbnail"));
            assertEquals("N" + i, part(stored, "name", "givenName"));
            assertEquals(String.valueOf(i), list(stored, "phones").get(0).get("value"));
            if (withPhoto.contains(i)) {
                // A contact given only a full-size photo reads back a thumbnail with the same
                // bytes.
                assertArrayEquals(new byte[] {(byte) i}, (byte[]) part(stored, "photo", "thumbnail"));
            } else {
                assertNull(stored.get("photo"));
            }
        }
    }

    @Test
    public void blankAddressesEmptyWebsitesImsAndNotesAreSkipped() {
        // An address of only a space and an empty string is dropped. Empty website and IM values
        // are dropped too, and so is the empty note.
        String id = create(named("Skip",
                "addresses", List.of(map("street", " ", "city", "")),
                "websites", List.of(field("url", "", "home"), field("url", " ", "home")),
                "ims", List.of(field("address", "", "skype")),
                "notes", List.of(map("text", ""), map("text", "kept"))));

        Map<String, Object> stored = get(id, ALL);
        assertEquals(List.of(), stored.get("addresses"));
        // Only empty URLs are skipped: a URL of spaces is kept, unlike a blank address
        assertEquals(List.of(field("url", " ", "home")), stored.get("websites"));
        assertEquals(List.of(), stored.get("ims"));
        // The stored note keeps only its text key.
        assertEquals(List.of(map("text", "kept")), stored.get("notes"));
    }

    @Test
    public void deleteContact() {
        String id = create(named("Gone"));
        // A successful delete answers a null value.
        assertNull(host.call("deleteContact", map("id", id)).value);
        assertGone(id);
    }

    @Test
    public void deleteContactsDeletesOnlyThoseGiven() {
        String first = create(named("A"));
        String second = create(named("B"));
        String kept = create(named("C"));
        // Deletes two of the three contacts, so the third shows that deletion stays within the
        // given ids.
        assertNull(host.call("deleteContacts", map("ids", List.of(first, second))).value);
        assertGone(first);
        assertGone(second);
        assertEquals("C", part(get(kept, NAME_PHONES), "name", "givenName"));
    }

    @Test
    public void updateContactChangesOnlyTheFetchedPropertiesAsEdited() {
        // Two phones, an email, a note and a photo, so both the fetched and the unfetched
        // properties can be checked after the update.
        String id = create(named("Ada", "phones", List.of(field("value", "111", "mobile"),
                field("value", "222", "home")), "emails", List.of(field("value", "a@x", "home")),
                "notes", List.of(map("text", "keep")), "photo", map("fullSize", new byte[] {1})));
        // The full read serves as the expected result once it has been given the same edits as the
        // fetched copy.
        Map<String, Object> before = get(id, ALL);
        Map<String, Object> fetched = get(id, List.of("name", "phones", "emails"));
        for (Map<String, Object> contact : List.of(before, fetched)) {
            ((Map<String, Object>) contact.get("name")).put("givenName", "Augusta");
            // Drops the "111" phone from the lists returned by get, which the test then edits in
            // place.
            list(contact, "phones").remove(0);
            // isPrimary is included because stored entries carry it, so the expected map can equal
            // the stored one.
            list(contact, "emails").add(map("value", "b@y", "type", type("work", ""), "isPrimary", false));
        }
        // Only the fetched map is sent; its metadata limits the update to name, phones and emails.
        assertNull(host.call("updateContact", map("contact", fetched)).value);

        Map<String, Object> after = get(id, ALL);
        // The note and photo were not fetched, so they stay as they were
        assertArrayEquals(new byte[] {1}, (byte[]) part(after, "photo", "fullSize"));
        // The display name follows the new given name.
        before.put("displayName", "Augusta");
        // Both photos are removed before the compare because their byte arrays would compare by
        // identity; the photo was already checked above.
        before.remove("photo");
        after.remove("photo");
        assertEquals(before, after);
    }

    @Test
    public void updateContactsAppliesEachEdit() {
        // The first contact has one phone and the second has none, so two different edits go out
        // in the same call.
        Map<String, Object> first = get(create(named("A", "phones", List.of(field("value", "1", "home")))),
                NAME_PHONES);
        Map<String, Object> second = get(create(named("B")), NAME_PHONES);
        // Clearing the list makes the update delete all of this contact's phones.
        list(first, "phones").clear();
        ((Map<String, Object>) second.get("name")).put("familyName", "Bee");

        assertNull(host.call("updateContacts", map("contacts", List.of(first, second))).value);
        assertEquals(List.of(), get((String) first.get("id"), NAME_PHONES).get("phones"));
        assertEquals("Bee", part(get((String) second.get("id"), NAME_PHONES), "name", "familyName"));
    }

    @Test
    public void updateRemovesAFetchedPhotoLeftOutAndWritesANewOne() {
        String id = create(named("P", "photo", map("fullSize", new byte[] {1})));
        List<String> photo = List.of("photoThumbnail", "photoFullSize");
        // Fetched with only the photo properties, so the update may change nothing but the photo.
        Map<String, Object> fetched = get(id, photo);
        // A null photo on a contact fetched with the photo properties removes the stored photo.
        fetched.put("photo", null);
        host.call("updateContact", map("contact", fetched));
        assertNull(get(id, photo).get("photo"));

        // Reuses the same fetched map: its metadata still lists the photo properties, so the new
        // photo is written.
        fetched.put("photo", map("fullSize", new byte[] {2}));
        host.call("updateContact", map("contact", fetched));
        assertArrayEquals(new byte[] {2}, (byte[]) part(get(id, photo), "photo", "fullSize"));
    }

    @Test
    public void newRowsGoToTheRawContactInTheDefaultAccount() {
        // This contact's only raw contact is in the work account.
        String id = (String) host.call("createContact", map("contact", named("Joined"), "account", WORK)).value;
        // A second contact is made in the personal account, and its raw contact's id is kept.
        List<String> personalRawId = column(RawContacts.CONTENT_URI, RawContacts._ID, RawContacts.CONTACT_ID,
                create(named("Joined")));
        // Joins the personal raw contact into the work one's contact, as aggregation would
        ContentValues join = new ContentValues();
        join.put(RawContacts.CONTACT_ID, id);
        // Points the personal raw contact at the work contact, so one contact now has raw contacts
        // in both accounts.
        host.app.getContentResolver().update(RawContacts.CONTENT_URI, join, "_id = ?",
                personalRawId.toArray(new String[0]));

        Map<String, Object> fetched = get(id, List.of("phones"));
        list(fetched, "phones").add(field("value", "999", "home"));
        host.call("updateContact", map("contact", fetched));
        // The new phone row must land under the personal raw contact, not under the work one.
        assertEquals(personalRawId, column(Data.CONTENT_URI, Data.RAW_CONTACT_ID, Phone.NUMBER, "999"));
    }

    @Test
    public void updatesAreRefusedWithoutMetadataAcrossPropertySetsOrWithoutRawContacts() {
        String id = create(named("A"));
        Map<String, Object> byName = get(id, List.of("name"));
        Map<String, Object> byPhones = get(id, NAME_PHONES);
        // Same id and name, but it was never fetched, so it carries no metadata.
        Map<String, Object> unfetched = named("A", "id", id);
        // Has metadata, but no raw contact exists for id 999.
        Map<String, Object> missing = map("id", "999", "metadata", map("properties", List.of("name")));

        assertEquals("Failed to handle updateContact: Contact must have metadata. Contact must be fetched using"
                + " getContact() or getAllContacts() before updating.", error("updateContact", "contact", unfetched));
        // byName and byPhones were fetched with different property lists, so updating them
        // together is refused.
        assertEquals("Failed to handle updateContacts: All contacts must have the same set of properties in"
                + " metadata. All contacts must be fetched with the same properties parameter.",
                error("updateContacts", "contacts", List.of(byName, byPhones)));
        assertEquals("No raw contacts found for contact: 999", error("updateContact", "contact", missing));
        // The batch call words the same failure with "contact(s)".
        assertEquals("No raw contacts found for contact(s): 999",
                error("updateContacts", "contacts", List.of(missing)));
        // None of the refused calls changed the stored name.
        assertEquals("A", part(get(id, NAME_PHONES), "name", "givenName"));
    }

    /** The column's values in the rows at uri whose where column holds value. */
    private List<String> column(Uri uri, String column, String where, String value) {
        // The where column is placed into the selection and the value is passed as a bound
        // argument. Values come back in cursor order, and the list is empty when no row matches.
        List<String> values = new ArrayList<>();
        try (Cursor cursor = host.app.getContentResolver().query(uri, new String[] {column}, where + " = ?",
                new String[] {value}, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /**
     * Gives one name for each raw contact of the contact, so a contact with a single raw contact
     * gives a list of one.
     */
    private List<String> accountNames(String contactId) {
        return column(RawContacts.CONTENT_URI, RawContacts.ACCOUNT_NAME, RawContacts.CONTACT_ID, contactId);
    }
}
