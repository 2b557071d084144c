package query;

import android.content.ContentResolver;

import java.util.LinkedHashMap;
import java.util.List;

/** Adds the raw contact ids of a batch of contacts to their lists in rawIdsByContact. */
public final class RawContactBatchLoader {
    private final ContentResolver resolver;
    private final LinkedHashMap rawIdsByContact;

    // kind: ContactsHandler passes 1, the only kind there is
    public RawContactBatchLoader(ContentResolver resolver, LinkedHashMap rawIdsByContact, int kind) {
        this.resolver = resolver;
        this.rawIdsByContact = rawIdsByContact;
    }

    /** batch: a List of contact ids, each with a list in rawIdsByContact. */
    public void invoke(Object batch) {
        // Only the ids in this batch are queried. Their raw ids go into the map the constructor
        // received, so one map gathers the results of every batch.
        ContactQueries.loadRawContactIds(resolver, (List) batch, rawIdsByContact);
    }
}
