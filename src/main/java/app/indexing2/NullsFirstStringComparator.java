/*
 * Single shared string comparator, reached through INSTANCE because the constructor is private.
 */
package app.indexing2;

import android.os.Parcelable;

import com.google.firebase.appindexing.internal.Thing;

import java.util.Comparator;

/** Orders strings naturally, with null before any other value. */
public final class NullsFirstStringComparator implements Comparator {
    public static final NullsFirstStringComparator INSTANCE = new NullsFirstStringComparator();

    private NullsFirstStringComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // This is a raw Comparator, so a non-String argument fails here with ClassCastException.
        String str = (String) obj;
        String str2 = (String) obj2;
        Parcelable.Creator<Thing> creator = Thing.CREATOR;
        // For example, sorting ["b", null, "a"] gives [null, "a", "b"], and two nulls compare
        // equal.
        if (str == null) {
            return str2 == null ? 0 : -1;
        }
        if (str2 == null) {
            return 1;
        }
        return str.compareTo(str2);
    }
}
