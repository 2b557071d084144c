// Stands in for the device's blocked-number provider ("com.android.blockednumber") under Robolectric.
// An in-memory SQLite table of blocked numbers, plus the provider calls BlockedNumberContract makes.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BlockedNumberContract;

public class BlockedNumberProvider extends ContentProvider {
    private static final int BLOCKED = 1;
    private static final int BLOCKED_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(BlockedNumberContract.AUTHORITY, "blocked", BLOCKED);
        MATCHER.addURI(BlockedNumberContract.AUTHORITY, "blocked/#", BLOCKED_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name keeps the table in memory, unlike the device's provider, which
        // stores it in a file.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE blocked (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " original_number TEXT, e164_number TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The caller's selection, narrowed to one row for "blocked/#". */
    private static String where(Uri uri, String selection) {
        if (MATCHER.match(uri) == BLOCKED) {
            return selection;
        } else if (MATCHER.match(uri) == BLOCKED_ID) {
            return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != BLOCKED_ID) {
            return selectionArgs;
        }
        int count = selectionArgs != null ? selectionArgs.length : 0;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getWritableDatabase().query("blocked", projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, where the platform provider reports MIME types for its URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores the values as given, with no caller check or required column, whereas the
        // platform provider allows only the system, default dialer or SMS app and needs an
        // original number.
        long id = helper.getWritableDatabase().insertOrThrow("blocked", null, values);
        return ContentUris.withAppendedId(BlockedNumberContract.BlockedNumbers.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("blocked", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        String[] number = {arg, arg};
        switch (method) {
            case "can_current_user_block_numbers":
                // Always true here, with no check of the current user.
                result.putBoolean("can_block", true);
                break;
            case "is_blocked":
                try (Cursor cursor = helper.getWritableDatabase().query("blocked", new String[] {"_id"},
                        "original_number = ? OR e164_number = ?", number, null, null, null)) {
                    result.putBoolean("blocked", cursor.getCount() > 0);
                }
                break;
            case "unblock":
                result.putInt("num_deleted", helper.getWritableDatabase().delete("blocked",
                        "original_number = ? OR e164_number = ?", number));
                break;
            default:
                return super.call(method, arg, extras);
        }
        return result;
    }
}
