package streams;

import android.database.Cursor;

import java.util.Set;

import builder.ContactBuilder;

import core.CursorUtils;

import results.ResultUtils;

public final class CloseableUtils {
    private CloseableUtils() {}

    /** Closes the resource after cause was thrown, keeping a close failure as suppressed. */
    public static void closeFinally(AutoCloseable closeable, Throwable cause) {
        // A null resource is accepted and skipped.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            // With a null cause, a close failure is dropped. Nothing is ever thrown from here.
            if (cause != null) {
                cause.addSuppressed(closeError);
            }
        }
    }

    public static Object toFailure(Throwable error) {
        return new ResultUtils.Failure(error);
    }

    /** Reads the contact row's display name, and its lookup key when "identifiers" is asked for. */
    public static void readContactRow(Cursor cursor, Set properties, ContactBuilder builder) {
        builder.displayName = CursorUtils.getString(cursor, "display_name");
        // The lookup key is read only on request; otherwise builder.lookupKey keeps whatever it
        // held.
        if (properties.contains("identifiers")) {
            builder.lookupKey = CursorUtils.getString(cursor, "lookup");
        }
    }
}
