/*
 * Keeps cover art in MediaStore's album-art table, keyed by album id. replaceAlbumArt removes the
 * album's row, inserts a row naming the given file path and then notifies the table's observers.
 * getTempArtworkFile returns the same cache file on every call, as a place to stage a picture
 * before its path is passed in.
 */
package app.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * MediaStore's album-art table: the tag editor writes a new cover there or removes one.
 */
public class AlbumArtUtils {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public static File getTempArtworkFile() {
        File dir = new File(Utils.getApp().getCacheDir(), "albumthumbs");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, "artwork_tmp.png");
    }

    public static void deleteAlbumArt(Context context, long albumId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(ALBUM_ART_URI, albumId), null, null);
    }

    public static void replaceAlbumArt(Context context, long albumId, String path) {
        // The old row goes first, so after the insert the album's entry names the new path.
        deleteAlbumArt(context, albumId);
        ContentValues values = new ContentValues();
        values.put("album_id", albumId);
        values.put("_data", path);
        context.getContentResolver().insert(ALBUM_ART_URI, values);
        context.getContentResolver().notifyChange(ALBUM_ART_URI, null);
    }
}
