/*
 * Runs a list of contact provider operations as a single applyBatch call on the contacts authority
 * and returns the results as a list in operation order.
 */
package batch;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BatchApplier {
    private BatchApplier() {}

    /** Applies the operations as one batch, so that their back references hold. */
    public static List<ContentProviderResult> applyAll(ContentResolver resolver, List operations)
            throws OperationApplicationException, RemoteException {
        // applyBatch takes an ArrayList, so the list is copied into one first; a failing operation
        // throws OperationApplicationException.
        return Arrays.asList(resolver.applyBatch("com.android.contacts", new ArrayList<>(operations)));
    }
}
