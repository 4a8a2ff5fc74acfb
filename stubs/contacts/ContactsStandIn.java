/*
 * Stands in for the device's contacts provider (authority "com.android.contacts", the platform's ContactsProvider2),
 * which no Maven artifact serves. The start registers it under Robolectric. The phone's contacts come from the plain
 * file contacts.txt in the media folder (system property media.dir), one display name a line, read at the first call
 * into an in-memory SQLite table of the Contacts columns the app uses (_id, display_name, custom_ringtone, starred,
 * times_contacted, last_time_contacted). query() runs the caller's projection, selection, arguments and sort order on
 * content://com.android.contacts/contacts (or one contact, .../contacts/ID); update() changes those rows (a contact's
 * custom ringtone).
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db() {
        if (db != null) return db;
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, custom_ringtone TEXT,"
                + " starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0)");
        try {
            for (String name : Files.readAllLines(new File(System.getProperty("media.dir", "media"), "contacts.txt").toPath())) {
                if (!name.trim().isEmpty()) db.execSQL("INSERT INTO contacts (display_name) VALUES (?)", new Object[]{name.trim()});
            }
        } catch (IOException ignored) {
            // no file: the phone has no contacts
        }
        return db;
    }

    /** The where clause of contacts/ID (that contact) or contacts (all), with the caller's selection. */
    private static String where(Uri uri, String selection) {
        List<String> s = uri.getPathSegments();
        if (s.isEmpty() || !s.get(0).equals("contacts") || s.size() > 2) throw new IllegalArgumentException("Unknown URL " + uri);
        String where = s.size() == 2 ? "_id=?" : "1";
        return selection == null || selection.trim().isEmpty() ? where : where + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>(uri.getPathSegments().subList(1, uri.getPathSegments().size()));
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db().query("contacts", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update("contacts", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
