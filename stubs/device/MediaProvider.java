// Stands in for the device's media provider ("media") under Robolectric, for its audio rows only.
// Robolectric's own one answers the internal and the external volume from one table, so each
// ringtone would show twice in RingtoneManager's cursor; this one keeps each row on its volume.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, title TEXT,"
                + " title_key TEXT, _data TEXT, is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
        return true;
    }

    /** Uris are media/VOLUME/audio/media[/ID]: the volume, and the row id when there is one. */
    private static String where(Uri uri, String selection, List<String> args) {
        // Every path reads the audio table here, using only the volume and the fourth segment; the
        // device's provider tells media types apart by path.
        List<String> segments = uri.getPathSegments();
        String where = "volume = ?";
        args.add(0, segments.get(0));
        if (segments.size() > 3) {
            where += " AND _id = ?";
            args.add(1, segments.get(3));
        }
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    private static List<String> list(String[] args) {
        return args == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(args));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = list(selectionArgs);
        String where = where(uri, selection, args);
        return db.query("audio", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        return db.update("audio", values, where(uri, selection, args), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        return db.delete("audio", where(uri, selection, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
