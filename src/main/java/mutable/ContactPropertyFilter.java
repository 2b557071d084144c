package mutable;

import java.util.List;

/** The data-row mimetypes that a set of contact properties reads. */
public final class ContactPropertyFilter {
    /**
     * Empty when no requested property reads data rows.
     */
    public List<String> entries;

    public ContactPropertyFilter(List<String> entries) {
        this.entries = entries;
    }
}
