/*
 * Loads one batch of contacts whose contact rows were read earlier. invoke keeps the batch ids
 * that have a builder in contactRows and gathers their raw contact ids. It then hands both to
 * ContactQueries.buildContacts, which adds data rows, identifiers and options and puts each
 * finished ContactData into loadedContacts. Every map and the projection are shared with the
 * caller and changed in place, so contactRows and rawContactIdMap must be filled before invoke
 * runs.
 */
package query;

import android.content.ContentResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mutable.ArrayListBuilder;
import mutable.ContactPropertyFilter;

/**
 * Builds a batch of contacts whose contact rows are already read, each from the data rows of its
 * raw contacts in rawContactIdMap, into loadedContacts (id → ContactData).
 */
public final class ContactFieldLoader {
    private final ContactPropertyFilter filter;
    private final boolean thumbnailOnly;
    private final ContentResolver resolver;
    private final Set properties;
    private final ArrayListBuilder dataProjection;
    private final LinkedHashMap contactRows;
    private final Map rawContactIdMap;
    private final LinkedHashMap loadedContacts;

    public ContactFieldLoader(ContactPropertyFilter filter, boolean thumbnailOnly, ContentResolver resolver, Set properties,
            ArrayListBuilder dataProjection, LinkedHashMap contactRows, Map rawContactIdMap, LinkedHashMap loadedContacts) {
        this.filter = filter;
        this.thumbnailOnly = thumbnailOnly;
        this.resolver = resolver;
        this.properties = properties;
        this.dataProjection = dataProjection;
        this.contactRows = contactRows;
        this.rawContactIdMap = rawContactIdMap;
        this.loadedContacts = loadedContacts;
    }

    /** batch: a List of contact ids; ids without a contact row are skipped. */
    public void invoke(Object batch) throws IOException {
        List contactIds = new ArrayList<>();
        List rawContactIds = new ArrayList<>();
        for (Object id : (List) batch) {
            // buildContacts dereferences the builder of every id it is given, so ids without a
            // contact row must not reach it.
            if (contactRows.containsKey(id)) {
                contactIds.add(id);
                List rawIds = (List) rawContactIdMap.get(id);
                if (rawIds != null) {
                    rawContactIds.addAll(rawIds);
                }
            }
        }
        // Non-empty raw ids make buildContacts select data rows by raw contact id instead of
        // contact id, keeping only the rows of the listed raw contacts.
        ContactQueries.buildContacts(resolver, contactIds, null, rawContactIds, properties, dataProjection, filter,
                thumbnailOnly, contactRows, loadedContacts);
    }
}
