/*
 * Holds one contact group's ID, title, account and optional member count, and turns them into an
 * insertion-ordered string-keyed map.
 */
package group;

import java.util.LinkedHashMap;
import java.util.Map;

import account.AccountKey;

/** A contact group; contactCount is null when it was not asked for. */
public final class GroupData {
    public final String id;
    public final String title;
    public final AccountKey account;
    public final Integer contactCount;

    public GroupData(String id, String title, AccountKey account, Integer contactCount) {
        this.id = id;
        this.title = title;
        this.account = account;
        this.contactCount = contactCount;
    }

    /**
     * A null account maps to null, and a null contactCount is still put as a null value, not left
     * out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("title", title);
        map.put("account", account != null ? account.toMap() : null);
        map.put("contactCount", contactCount);
        return map;
    }
}
