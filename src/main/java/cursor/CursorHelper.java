package cursor;

import android.database.Cursor;

/**
 * Null-aware cursor reads: a NULL column (as from a LEFT JOIN without a match) gives null instead
 * of 0 or "".
 */
public final class CursorHelper {

    private CursorHelper() {
    }

    public static Integer getIntOrNull(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    public static Long getLongOrNull(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    public static String getStringOrNull(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }
}
