/*
 * Tests reading contacts with getContact and getAllContacts, reading the owner's profile with
 * getProfile, and the column, row and MIME type choices that ContactProperties makes from a
 * property set. Each test starts with three contacts made in its field initializers: Ada and Bob
 * in the personal account and Cy in the work account, in that order. Ids are compared in that
 * creation order. The requested properties decide which fields come back filled, and filters,
 * accounts, raw contact ids, lookup keys and limits narrow what is returned.
 */
package app.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

import query.ContactProperties;
import query.ContactQueries;

/** Reading contacts and the owner's profile (operations 13, 14 and 26). */
@RunWith(RobolectricTestRunner.class)
public class ReadContactsTest {
    /**
     * Ada gets these bytes as both her full-size photo and her thumbnail.
     */
    private static final byte[] PHOTO = {1, 2, 3};

    /**
     * Field initializers run in the order they are written, so host must be set before the create
     * calls below use it.
     */
    private final Host host = new Host();
    /**
     * Ada has a mobile phone, an email and both photo sizes.
     */
    private final String ada = create(Map.of("name", Map.of("givenName", "Ada", "familyName", "Lovelace"),
            "phones", List.of(Map.of("value", "555-0101", "type", Map.of("code", "mobile", "label", ""))),
            "emails", List.of(Map.of("value", "ada@example.com")),
            "photo", Map.of("fullSize", PHOTO, "thumbnail", PHOTO)), Host.PERSONAL);
    /**
     * Bob has only a phone and no photo; the photo test relies on that.
     */
    private final String bob = create(Map.of("name", Map.of("givenName", "Bob", "familyName", "Byte"),
            "phones", List.of(Map.of("value", "555-0202"))), Host.PERSONAL);
    /**
     * Cy is the only contact in the work account.
     */
    private final String cy = create(Map.of("name", Map.of("givenName", "Cy", "familyName", "Work"),
            "phones", List.of(Map.of("value", "555-0303")), "emails", List.of(Map.of("value", "cy@work.example"))),
            Host.WORK);

    private String create(Map<String, Object> contact, Account account) {
        return (String) host.call("createContact", Map.of("contact", contact, "account", account(account))).value;
    }

    /**
     * Converts an Account into the type and name map that the calls take.
     */
    private static Map<String, Object> account(Account account) {
        return Map.of("type", account.type, "name", account.name);
    }

    private Map<String, Object> get(Map<String, Object> arguments) {
        return (Map<String, Object>) host.call("getContact", arguments).value;
    }

    private List<Map<String, Object>> all(Map<String, Object> arguments) {
        return (List<Map<String, Object>>) host.call("getAllContacts", arguments).value;
    }

    /**
     * Keeps the ids in the order the answer lists them.
     */
    private List<String> ids(Map<String, Object> arguments) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> contact : all(arguments)) {
            ids.add((String) contact.get("id"));
        }
        return ids;
    }

    @Test
    public void getAllContactsListsEveryContactWithTheAskedProperties() {
        // With no properties given, each contact still carries its display name, options and an
        // empty metadata property list, but a null name.
        List<Map<String, Object>> contacts = all(Map.of());
        assertEquals(List.of(ada, bob, cy), ids(Map.of()));
        assertEquals("Ada Lovelace", contacts.get(0).get("displayName"));
        assertNull(contacts.get(0).get("name"));
        assertEquals(Map.of("properties", List.of()), contacts.get(0).get("metadata"));
        assertEquals(false, ((Map<?, ?>) contacts.get(0).get("options")).get("favorite"));
        // A limit of 2 keeps only Ada and Bob.
        List<Map<String, Object>> two = all(Map.of("properties", List.of("name", "phones"), "limit", 2));
        assertEquals(2, two.size());
        assertEquals("Lovelace", ((Map<?, ?>) two.get(0).get("name")).get("familyName"));
        assertEquals("555-0202", ((Map<?, ?>) ((List<?>) two.get(1).get("phones")).get(0)).get("value"));
        // Unrequested list properties come back as empty lists, while an unrequested name comes
        // back null.
        assertEquals(List.of(), two.get(0).get("emails"));
    }

    @Test
    public void getContactReadsOnlyTheAskedProperties() {
        Map<String, Object> contact = get(Map.of("id", ada, "properties", List.of("phones")));
        // Each phone is answered with isPrimary set to false.
        assertEquals(List.of(Map.of("value", "555-0101", "type", Map.of("code", "mobile", "label", ""), "isPrimary", false)),
                contact.get("phones"));
        assertEquals(List.of(), contact.get("emails"));
        assertNull(contact.get("name"));
        assertNull(contact.get("photo"));
        assertEquals(Map.of("properties", List.of("phones")), contact.get("metadata"));
    }

    @Test
    public void getProfileUsesTheDefaultPropertiesWhenNoneAreGiven() {
        // Without a properties argument, the default properties are used, and they fill the name
        // and the identifiers.
        Map<String, Object> profile = (Map<String, Object>) host.call("getProfile", Map.of()).value;
        assertEquals("Sam Owner", profile.get("displayName"));
        assertEquals("Sam", ((Map<?, ?>) profile.get("name")).get("givenName"));
        assertEquals(new ArrayList<>(ContactProperties.DEFAULT_PROPERTIES),
                ((Map<?, ?>) profile.get("metadata")).get("properties"));
        assertEquals(1, ((List<?>) ((Map<?, ?>) profile.get("identifiers")).get("rawContactIds")).size());
        // An empty properties list is different from leaving the argument out: nothing beyond the
        // basics is read.
        Map<String, Object> asked = (Map<String, Object>) host.call("getProfile", Map.of("properties", List.of())).value;
        assertNull(asked.get("name"));
        assertNull(asked.get("identifiers"));
    }

    @Test
    public void propertiesChooseColumnsAndDataRows() {
        // Contact row: the lookup key only for "identifiers", the thumbnail's URI only when it is read from there
        assertArrayEquals(new String[] {"_id", "display_name"}, ContactProperties.contactsProjection(Set.of("name"), false));
        assertArrayEquals(new String[] {"_id", "display_name", "lookup", "photo_thumb_uri"},
                ContactProperties.contactsProjection(Set.of("identifiers", "photoThumbnail"), true));
        // Data rows: the photo blob only for the thumbnail; neither the full-size photo nor identifiers read rows
        assertFalse(ContactProperties.dataProjection(Set.of("name")).contains("data15"));
        assertTrue(ContactProperties.dataProjection(Set.of("photoThumbnail")).contains("data15"));
        // The name property needs StructuredName and Nickname rows, while photoFullSize and
        // identifiers add no MIME type to the filter.
        assertEquals(List.of(StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE),
                ContactProperties.mimeTypeFilter(Set.of("name", "photoFullSize", "identifiers")).entries);
        // The thumbnail alone skips the data rows
        assertTrue(ContactQueries.usesThumbnailOnly(ContactProperties.mimeTypeFilter(Set.of("photoThumbnail", "photoFullSize"))));
        // Adding name means the data rows must be read as well.
        assertFalse(ContactQueries.usesThumbnailOnly(ContactProperties.mimeTypeFilter(Set.of("photoThumbnail", "name"))));
    }

    @Test
    public void photoComesFromTheContactRowAloneOrWithTheDataRows() {
        // On the contact-row path only the thumbnail is filled.
        Map<String, Object> thumbnailOnly = get(Map.of("id", ada, "properties", List.of("photoThumbnail")));
        assertArrayEquals(PHOTO, (byte[]) ((Map<?, ?>) thumbnailOnly.get("photo")).get("thumbnail"));
        assertNull(((Map<?, ?>) thumbnailOnly.get("photo")).get("fullSize"));
        // With name also asked for, the data rows are read, giving both photo sizes and the name.
        Map<String, Object> withRows = get(Map.of("id", ada, "properties", List.of("name", "photoThumbnail", "photoFullSize")));
        assertArrayEquals(PHOTO, (byte[]) ((Map<?, ?>) withRows.get("photo")).get("thumbnail"));
        assertArrayEquals(PHOTO, (byte[]) ((Map<?, ?>) withRows.get("photo")).get("fullSize"));
        assertEquals("Ada", ((Map<?, ?>) withRows.get("name")).get("givenName"));
        // A contact without a photo answers a null photo, not an empty one.
        assertNull(get(Map.of("id", bob, "properties", List.of("photoThumbnail"))).get("photo"));
    }

    @Test
    public void getAllContactsKeepsWhatEveryGivenFilterKeyMatches() {
        // Only Bob joins the group, so the groupId filter must return Bob alone.
        String group = (String) ((Map<?, ?>) host.call("createGroup", Map.of("name", "Friends")).value).get("id");
        host.call("addContactsToGroup", Map.of("groupId", group, "contactIds", List.of(bob)));
        // Matching ignores case and finds partial text: "ADA" matches Ada and "0202" matches Bob's
        // phone.
        assertEquals(List.of(ada), ids(Map.of("filter", Map.of("name", "ADA"))));
        assertEquals(List.of(bob), ids(Map.of("filter", Map.of("phone", "0202"))));
        assertEquals(List.of(cy), ids(Map.of("filter", Map.of("email", "work"))));
        assertEquals(List.of(bob), ids(Map.of("filter", Map.of("groupId", group))));
        // All given keys must match. Bob's phone contains 555, but he has no email containing
        // "example", so only Ada and Cy remain.
        assertEquals(List.of(ada, cy), ids(Map.of("filter", Map.of("phone", "555", "email", "example"))));
        assertEquals(List.of(), ids(Map.of("filter", Map.of("name", "Bob", "email", "example"))));
        assertEquals(List.of(cy), ids(Map.of("account", account(Host.WORK))));
        // The account and the filter must both match; Ada is not in the work account.
        assertEquals(List.of(), ids(Map.of("account", account(Host.WORK), "filter", Map.of("name", "Ada"))));
        // All three phones contain 555, and the limit keeps the first two.
        assertEquals(List.of(ada, bob), ids(Map.of("filter", Map.of("phone", "555"), "limit", 2)));
    }

    @Test
    public void accountOrRawContactIdsRestrictTheDataRows() {
        // Ada's raw contact ids, used below to restrict which data rows are read.
        List<?> adaRawIds = (List<?>) ((Map<?, ?>) get(Map.of("id", ada, "properties", List.of("identifiers")))
                .get("identifiers")).get("rawContactIds");
        List<String> phones = List.of("phones");
        // Ada's rows are in the personal account, so restricting the read to work leaves her with
        // no phones.
        assertEquals(List.of(), get(Map.of("id", ada, "properties", phones, "account", account(Host.WORK))).get("phones"));
        assertEquals(1, ((List<?>) get(Map.of("id", ada, "properties", phones, "rawContactIds", adaRawIds))
                .get("phones")).size());
        // An unknown raw contact id matches none of Ada's rows.
        assertEquals(List.of(), get(Map.of("id", ada, "properties", phones, "rawContactIds", List.of(999))).get("phones"));
    }

    @Test
    public void lookupFindsTheContactByItsIdentifiersKey() {
        String key = (String) ((Map<?, ?>) get(Map.of("id", cy, "properties", List.of("identifiers"))).get("identifiers"))
                .get("lookupKey");
        // With lookup set to true, the id argument is read as a lookup key, and the answer carries
        // the contact's own id.
        Map<String, Object> contact = get(Map.of("id", key, "lookup", true, "properties", List.of("name")));
        assertEquals(cy, contact.get("id"));
        assertEquals("Work", ((Map<?, ?>) contact.get("name")).get("familyName"));
    }

    @Test
    public void unknownIdAnswersNotFound() {
        // An unknown numeric id, a non-numeric id and an unknown lookup key all get the same
        // not-found message.
        assertEquals("Contact with ID 999 not found", host.call("getContact", Map.of("id", "999")).message);
        assertEquals("Contact with ID abc not found", host.call("getContact", Map.of("id", "abc")).message);
        assertEquals("Contact with ID nokey not found",
                host.call("getContact", Map.of("id", "nokey", "lookup", true)).message);
    }
}
