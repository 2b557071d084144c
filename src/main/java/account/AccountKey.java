/*
 * Identifies an account by its type and name, with equality and hashing on both, so it can serve
 * as a map key or set element; toMap lists type before name.
 */
package account;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** An account by its type and name. */
public final class AccountKey {
    public final String type;
    public final String name;

    public AccountKey(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("name", name);
        return map;
    }

    @Override
    public boolean equals(Object other) {
        // Either field may be null; Objects.equals treats two nulls as equal.
        return other instanceof AccountKey
                && Objects.equals(type, ((AccountKey) other).type)
                && Objects.equals(name, ((AccountKey) other).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }
}
