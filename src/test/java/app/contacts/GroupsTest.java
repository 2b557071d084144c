/*
 * Tests the group calls through Host.call: creating, renaming, deleting, listing by account, and
 * adding or removing members. Each answer is compared with a map holding id, title, account and
 * contactCount. contactCount is filled only when withContactCount is asked for and is null
 * otherwise, and a new group holds 0. A group created without an account goes to the personal
 * account, and members can only be added from raw contacts in the group's own account.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/** Contact groups (operations 17-24). */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private final Host host = new Host();
    /**
     * Account maps in the same shape as the account entry of a group answer, so they can be
     * compared directly.
     */
    private final Map<String, Object> personal = Map.of("type", Host.PERSONAL.type, "name", Host.PERSONAL.name);
    private final Map<String, Object> work = Map.of("type", Host.WORK.type, "name", Host.WORK.name);

    /**
     * Creates a contact with only a given name in the given account and returns its id.
     */
    private String createContact(String givenName, Map<String, Object> account) {
        return (String) host.call("createContact",
                Map.of("contact", Map.of("name", Map.of("givenName", givenName)), "account", account)).value;
    }

    /**
     * Builds the expected group with a LinkedHashMap because count may be null, which Map.of
     * rejects.
     */
    private Map<String, Object> group(String id, String title, Map<String, Object> account, Integer count) {
        Map<String, Object> group = new java.util.LinkedHashMap<>();
        group.put("id", id);
        group.put("title", title);
        group.put("account", account);
        group.put("contactCount", count);
        return group;
    }

    @Test
    public void membershipsAreAddedCountedAndRemoved() {
        // No account is given, so the group is expected in the personal account with a count of 0.
        Map<?, ?> friends = (Map<?, ?>) host.call("createGroup", Map.of("name", "Friends")).value;
        String id = (String) friends.get("id");
        assertEquals(group(id, "Friends", personal, 0), friends);
        String ada = createContact("Ada", personal);
        String bob = createContact("Bob", personal);
        // Both contacts are in the personal account, the same as the group, so adding them
        // succeeds with a null value.
        assertNull(host.call("addContactsToGroup", Map.of("groupId", id, "contactIds", List.of(ada, bob))).value);
        assertEquals(List.of(group(id, "Friends", personal, 2)),
                host.call("getGroups", Map.of("withContactCount", true)).value);
        // withContactCount is not asked for here, so the count comes back null.
        assertEquals(List.of(group(id, "Friends", personal, null)),
                host.call("getGroupsForContact", Map.of("contactId", ada)).value);
        // Only Bob is removed, which leaves a count of 1.
        host.call("removeContactsFromGroup", Map.of("groupId", id, "contactIds", List.of(bob)));
        assertEquals(group(id, "Friends", personal, 1),
                host.call("getGroup", Map.of("groupId", id, "withContactCount", true)).value);
        assertEquals(List.of(), host.call("getGroupsForContact", Map.of("contactId", bob)).value);
    }

    @Test
    public void groupsAreRenamedListedByAccountAndDeleted() {
        String friends = (String) ((Map<?, ?>) host.call("createGroup", Map.of("name", "Friends")).value).get("id");
        String team = (String) ((Map<?, ?>) host.call("createGroup", Map.of("name", "Team", "account", work)).value).get("id");
        host.call("renameGroup", Map.of("groupId", friends, "name", "Family"));
        // With no arguments, getGroups lists both groups with the renamed title and null counts.
        assertEquals(List.of(group(friends, "Family", personal, null), group(team, "Team", work, null)),
                host.call("getGroups", Map.of()).value);
        // The accounts filter keeps only the group whose account matches.
        assertEquals(List.of(group(team, "Team", work, null)),
                host.call("getGroups", Map.of("accounts", List.of(work))).value);
        // A successful delete answers no message, and getGroup on the deleted id then answers a
        // null value.
        assertNull(host.call("deleteGroup", Map.of("groupId", friends)).message);
        assertNull(host.call("getGroup", Map.of("groupId", friends)).value);
    }

    @Test
    public void groupErrors() {
        String friends = (String) ((Map<?, ?>) host.call("createGroup", Map.of("name", "Friends")).value).get("id");
        // A non-numeric id and an unknown numeric id fail with different messages.
        assertEquals("Invalid group ID format", host.call("deleteGroup", Map.of("groupId", "abc")).message);
        assertEquals("Group not found or could not be deleted", host.call("deleteGroup", Map.of("groupId", "99")).message);
        assertEquals("Group not found or could not be updated",
                host.call("renameGroup", Map.of("groupId", "99", "name", "x")).message);
        // Wendy is in the work account while the group is personal, so she cannot be added to the
        // group.
        String wendy = createContact("Wendy", work);
        assertEquals("Failed to handle addContactsToGroup: No raw contacts found for contact: " + wendy
                + " matching group account: " + Host.PERSONAL.type + "/" + Host.PERSONAL.name,
                host.call("addContactsToGroup", Map.of("groupId", friends, "contactIds", List.of(wendy))).message);
        // An unknown group is reported before any contact is looked at.
        assertEquals("Failed to handle addContactsToGroup: Group not found: 99",
                host.call("addContactsToGroup", Map.of("groupId", "99", "contactIds", List.of(wendy))).message);
    }
}
