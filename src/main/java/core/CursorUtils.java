package core;

import android.database.Cursor;

public final class CursorUtils {
    private CursorUtils() {}

    /** The column's value as a string, or null when the column or the value is missing. */
    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for a column missing from the projection, which gives null
        // instead of throwing.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /** The column's value as a long, or null when the column or the value is missing. */
    public static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // isNull is checked first, since getLong would turn a null into 0.
        return index < 0 || cursor.isNull(index) ? null : cursor.getLong(index);
    }
}
