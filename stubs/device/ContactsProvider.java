// Stands in for the device's contacts provider ("com.android.contacts") under Robolectric.
// A small in-memory SQLite store: raw contacts, data rows, contacts (one per raw contact, no
// aggregation), groups, the owner's profile, photos and the default account. Rows are exposed
// through views whose columns carry the standard ContactsContract names, so callers' selections,
// projections and sort orders on those names work as on a device.
package device;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
    private static final String MEMBERSHIP = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;

    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT_ID = 2;
    private static final int RAW_CONTACT_DISPLAY_PHOTO = 3;
    private static final int DATA = 4;
    private static final int DATA_ID = 5;
    private static final int CONTACTS = 6;
    private static final int CONTACT_ID = 7;
    private static final int CONTACT_PHOTO = 8;
    private static final int CONTACT_DISPLAY_PHOTO = 9;
    private static final int GROUPS = 10;
    private static final int GROUP_ID = 11;
    private static final int PROFILE = 12;
    private static final int PROFILE_RAW_CONTACTS = 13;
    private static final int DISPLAY_PHOTO = 14;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        MATCHER.addURI(authority, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(authority, "raw_contacts/#", RAW_CONTACT_ID);
        MATCHER.addURI(authority, "raw_contacts/#/display_photo", RAW_CONTACT_DISPLAY_PHOTO);
        MATCHER.addURI(authority, "data", DATA);
        MATCHER.addURI(authority, "data/#", DATA_ID);
        MATCHER.addURI(authority, "contacts", CONTACTS);
        MATCHER.addURI(authority, "contacts/#", CONTACT_ID);
        MATCHER.addURI(authority, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(authority, "contacts/#/display_photo", CONTACT_DISPLAY_PHOTO);
        MATCHER.addURI(authority, "groups", GROUPS);
        MATCHER.addURI(authority, "groups/#", GROUP_ID);
        MATCHER.addURI(authority, "profile", PROFILE);
        MATCHER.addURI(authority, "profile/raw_contacts", PROFILE_RAW_CONTACTS);
        MATCHER.addURI(authority, "display_photo/#", DISPLAY_PHOTO);
    }

    // The contact's name: the StructuredName row's display name, else its parts joined by spaces.
    private static final String NAME_SQL = "(SELECT COALESCE(NULLIF(d.data1, ''), NULLIF(TRIM("
            + "COALESCE(NULLIF(d.data4, '') || ' ', '') || COALESCE(NULLIF(d.data2, '') || ' ', '')"
            + " || COALESCE(NULLIF(d.data5, '') || ' ', '') || COALESCE(NULLIF(d.data3, '') || ' ', '')"
            + " || COALESCE(d.data6, '')), ''))"
            + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
            + " WHERE r.contact_id = c._id AND d.mimetype = '" + NAME + "' ORDER BY d._id LIMIT 1)";

    private static final String PHOTO_ID_SQL = "(SELECT d._id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
            + " WHERE r.contact_id = c._id AND d.mimetype = '" + PHOTO + "'"
            + " AND (d.data15 IS NOT NULL OR d.data14 IS NOT NULL) ORDER BY d.is_super_primary DESC, d._id LIMIT 1)";

    private static final String HAS_PHONE_SQL = "EXISTS (SELECT 1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
            + " WHERE r.contact_id = b._id AND d.mimetype = '" + PHONE + "')";

    /**
     * Each contact's display name comes only from its first StructuredName row, so a contact
     * without one has a null name. A device's provider instead falls back to other data, such as a
     * nickname, organization, email or phone number.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, starred INTEGER DEFAULT 0,"
                + " custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0, is_user_profile INTEGER DEFAULT 0)",
        "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_type TEXT, account_name TEXT, deleted INTEGER DEFAULT 0)",
        "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT,"
                + " data15 TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0)",
        "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_type TEXT,"
                + " account_name TEXT, group_visible INTEGER DEFAULT 0, auto_add INTEGER DEFAULT 0,"
                + " favorites INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, notes TEXT)",
        "CREATE TABLE photo_files (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)",
        "CREATE VIEW contact_base AS SELECT c.*, " + NAME_SQL + " AS display_name, "
                + PHOTO_ID_SQL + " AS photo_id FROM contacts c",
        "CREATE VIEW view_contacts AS SELECT b._id AS _id, b.display_name AS display_name,"
                + " b.display_name AS display_name_primary, b.starred AS starred,"
                + " b.custom_ringtone AS custom_ringtone, b.send_to_voicemail AS send_to_voicemail,"
                + " '0r' || b._id AS lookup, " + HAS_PHONE_SQL + " AS has_phone_number,"
                + " b.photo_id AS photo_id,"
                + " (SELECT CAST(p.data14 AS INTEGER) FROM data p WHERE p._id = b.photo_id) AS photo_file_id,"
                + " CASE WHEN b.photo_id IS NULL THEN NULL ELSE"
                + " 'content://com.android.contacts/contacts/' || b._id || '/display_photo' END AS photo_uri,"
                + " CASE WHEN b.photo_id IS NULL THEN NULL ELSE"
                + " 'content://com.android.contacts/contacts/' || b._id || '/photo' END AS photo_thumb_uri,"
                + " b.is_user_profile AS is_user_profile FROM contact_base b",
        "CREATE VIEW view_raw_contacts AS SELECT r._id AS _id, r.contact_id AS contact_id,"
                + " r.account_type AS account_type, r.account_name AS account_name, r.deleted AS deleted,"
                + " c.is_user_profile AS raw_contact_is_user_profile"
                + " FROM raw_contacts r JOIN contacts c ON r.contact_id = c._id",
        "CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_type AS account_type,"
                + " r.account_name AS account_name, c.lookup AS lookup, c.display_name AS display_name,"
                + " c.display_name_primary AS display_name_primary, c.starred AS starred,"
                + " c.custom_ringtone AS custom_ringtone, c.send_to_voicemail AS send_to_voicemail,"
                + " c.photo_id AS photo_id, c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri,"
                + " c.is_user_profile AS is_user_profile"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + " JOIN view_contacts c ON r.contact_id = c._id",
    };

    private SQLiteOpenHelper helper;
    private String defaultAccountName;
    private String defaultAccountType;

    /** The view a URI reads, the table its rows live in, and the rows' selection and arguments. */
    private static final class Rows {
        String view;
        String table;
        String where;
        String[] args;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Resolves a URI and a caller's selection to the rows they address. */
    private static Rows rows(Uri uri, String selection, String[] selectionArgs) {
        Rows rows = new Rows();
        int match = MATCHER.match(uri);
        switch (match) {
            case RAW_CONTACTS:
            case RAW_CONTACT_ID:
            case PROFILE_RAW_CONTACTS:
                rows.view = "view_raw_contacts";
                rows.table = "raw_contacts";
                break;
            case DATA:
            case DATA_ID:
                rows.view = "view_data";
                rows.table = "data";
                break;
            case CONTACTS:
            case CONTACT_ID:
            case PROFILE:
                rows.view = "view_contacts";
                rows.table = "contacts";
                break;
            case GROUPS:
            case GROUP_ID:
                rows.view = "groups";
                rows.table = "groups";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Profile rows are left out of the directories; single rows are found by id
        String base = null;
        List<String> args = new ArrayList<>();
        if (match == RAW_CONTACTS) {
            base = "raw_contact_is_user_profile = 0";
        } else if (match == PROFILE_RAW_CONTACTS) {
            base = "raw_contact_is_user_profile = 1";
        } else if (match == CONTACTS) {
            base = "is_user_profile = 0";
        } else if (match == PROFILE) {
            base = "is_user_profile = 1";
        } else if (match == RAW_CONTACT_ID || match == DATA_ID || match == CONTACT_ID || match == GROUP_ID) {
            base = "_id = ?";
            args.add(uri.getPathSegments().get(1));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        boolean hasSelection = selection != null && !selection.isEmpty();
        if (base != null && hasSelection) {
            rows.where = base + " AND (" + selection + ")";
        } else {
            rows.where = base != null ? base : (hasSelection ? selection : null);
        }
        rows.args = args.toArray(new String[0]);
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Rows rows = rows(uri, selection, selectionArgs);
        return helper.getWritableDatabase().query(rows.view, projection, rows.where, rows.args, null, null,
                sortOrder, uri.getQueryParameter("limit"));
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every URI. A device's provider gives the directory or item MIME
        // type, such as Contacts.CONTENT_TYPE.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        switch (match) {
            case RAW_CONTACTS:
            case PROFILE_RAW_CONTACTS:
                {
                    // Each raw contact gets a contact of its own
                    ContentValues contact = new ContentValues();
                    contact.put("is_user_profile", match == PROFILE_RAW_CONTACTS ? 1 : 0);
                    ContentValues raw = new ContentValues(values);
                    raw.put("contact_id", db.insertOrThrow("contacts", null, contact));
                    long id = db.insertOrThrow("raw_contacts", null, raw);
                    return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
                }
            case DATA:
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, values));
            case GROUPS:
                return ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, db.insertOrThrow("groups", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Rows rows = rows(uri, selection, selectionArgs);
        return helper.getWritableDatabase().update(rows.table, values, "_id IN (SELECT _id FROM " + rows.view
                + (rows.where != null ? " WHERE " + rows.where : "") + ")", rows.args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Rows rows = rows(uri, selection, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = db.query(rows.view, new String[] {"_id"}, rows.where, rows.args, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        // Matched rows are removed at once here, whatever the caller. On a device, a delete from a
        // caller that is not a sync adapter only sets the deleted flag on raw contacts and groups,
        // and they stay until the sync adapter removes them.
        for (String id : ids) {
            String[] args = {id};
            switch (rows.table) {
                case "data":
                    db.delete("data", "_id = ?", args);
                    break;
                case "raw_contacts":
                    db.delete("data", "raw_contact_id = ?", args);
                    db.delete("raw_contacts", "_id = ?", args);
                    break;
                case "contacts":
                    db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", args);
                    db.delete("raw_contacts", "contact_id = ?", args);
                    break;
                default:
                    db.delete("data", "mimetype = ? AND data1 = ?", new String[] {MEMBERSHIP, id});
                    db.delete("groups", "_id = ?", args);
                    break;
            }
        }
        // A contact goes with its last raw contact
        db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
        return ids.size();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // No permission is checked here. On a device, setting the default account needs a
        // dedicated permission.
        if ("setDefaultAccount".equals(method)) {
            defaultAccountName = extras != null ? extras.getString("account_name") : null;
            defaultAccountType = extras != null ? extras.getString("account_type") : null;
        } else if ("queryDefaultAccount".equals(method)) {
            Account account = defaultAccountName != null && defaultAccountType != null
                    ? new Account(defaultAccountName, defaultAccountType) : null;
            result.putParcelable("key_default_account", account);
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        byte[] bytes;
        try {
            File file = File.createTempFile("photo", null, getContext().getCacheDir());
            switch (MATCHER.match(uri)) {
                case RAW_CONTACT_DISPLAY_PHOTO:
                    // The written bytes are stored once the caller closes the file
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE,
                            new Handler(Looper.getMainLooper()), error -> storePhoto(Long.parseLong(id), file));
                case CONTACT_DISPLAY_PHOTO:
                    bytes = blob("SELECT f.data FROM photo_files f JOIN view_contacts c ON f._id = c.photo_file_id"
                            + " WHERE c._id = ?", id);
                    break;
                case DISPLAY_PHOTO:
                    bytes = blob("SELECT data FROM photo_files WHERE _id = ?", id);
                    break;
                case CONTACT_PHOTO:
                    bytes = blob("SELECT data15 FROM data WHERE _id = (SELECT photo_id FROM view_contacts WHERE _id = ?)", id);
                    break;
                default:
                    bytes = null;
                    break;
            }
            if (bytes == null) {
                file.delete();
                throw new FileNotFoundException(uri.toString());
            }
            Files.write(file.toPath(), bytes);
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return descriptor;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    private byte[] blob(String sql, String id) {
        try (Cursor cursor = helper.getWritableDatabase().rawQuery(sql, new String[] {id})) {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    /** Keeps a written photo: full size as a photo file, and the raw contact's Photo row as thumbnail. */
    private void storePhoto(long rawContactId, File file) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file.delete();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues photoFile = new ContentValues();
        photoFile.put("data", bytes);
        // The written bytes go unchanged into both the photo file and the data15 thumbnail. A
        // device's provider scales the photo down for the thumbnail and re-encodes the full-size
        // copy.
        long fileId = db.insertOrThrow("photo_files", null, photoFile);
        ContentValues row = new ContentValues();
        row.put("data15", bytes);
        row.put("data14", fileId);
        String[] args = {String.valueOf(rawContactId), PHOTO};
        if (db.update("data", row, "raw_contact_id = ? AND mimetype = ?", args) == 0) {
            row.put("raw_contact_id", rawContactId);
            row.put("mimetype", PHOTO);
            db.insertOrThrow("data", null, row);
        }
    }
}
