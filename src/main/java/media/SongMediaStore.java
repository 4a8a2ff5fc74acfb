/*
 * Wraps Android MediaStore operations for audio: removing song files from disk and from the audio
 * table, reading genres and their member ids, resolving a file path to a content URI, and writing
 * a Song's path, album, artist and other metadata back to the audio row matched by its cursorId.
 * Every method is static and the class holds no state; each takes a Context only to reach its
 * ContentResolver. The delete and rename methods change the file through FileUtils first and touch
 * the MediaStore row only after that step reports success, so a failed file step leaves the index
 * as it was.
 */
package media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;

import com.obralix.music.data.models.Song;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.file.ActionMessageObject;
import com.obralix.music.utils.file.FileUtils;
import com.utility.DebugLog;

import java.io.File;
import java.util.HashMap;

public class SongMediaStore {

    /**
     * Delete song file
     */
    public static boolean deleteAudioFile(Context context, String mediaPath) {
        if (context == null) return false;
        ActionMessageObject actionMessageObject = new FileUtils().deleteFile(context, new File(mediaPath));
        // The row is removed only after FileUtils reports success, matched by the _data path
        // column; true means the file was deleted and the delete query didn't throw, even if it
        // matched zero rows.
        if (actionMessageObject.isSuccess()) {
            try {
                Uri mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                context.getContentResolver().delete(mediaContentUri, "_data=?", new String[]{mediaPath});
                return true;
            } catch (Exception e) {
                DebugLog.loge(e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Advance delete song file method
     *
     * @return false if the song file can't be deleted
     */
    public static boolean deleteAudioFileChecked(Context context, String mediaPath) {
        if (context == null) return false;
        File songFile = new File(mediaPath);
        ActionMessageObject actionMessageObject;
        try {
            // Unlike deleteAudioFile, an exception thrown while deleting the file itself is caught
            // here and turned into false, so callers get a boolean instead of a crash.
            actionMessageObject = new FileUtils().deleteFile(context, songFile);
            if (!actionMessageObject.isSuccess()) {
                return false;
            }
        } catch (Exception ignored) {
            return false;
        }
        // Reached only after a successful file delete; the delete count is ignored, so a path with
        // no MediaStore row still returns true.
        try {
            Uri mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            context.getContentResolver().delete(mediaContentUri, "_data=?", new String[]{mediaPath});
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    /**
     * Returns a map keyed by each member's audio_id with idGenre as every value, which lets maps
     * from several genres be merged into one song-to-genre lookup. On any query error it logs and
     * returns whatever was collected so far, possibly an empty map.
     */
    public static HashMap<Integer, Long> loadGenreSongIds(Context context, long idGenre) {
        Cursor cursor = null;
        String[] PROJECTION = {"audio_id"};
        HashMap<Integer, Long> songIds = new HashMap<>();

        try {
            // The Members URI on the "external" volume lists only the rows belonging to genre
            // idGenre.
            cursor = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", idGenre), PROJECTION, null, null, null);
            while (cursor.moveToNext()) {
                songIds.put(cursor.getInt(0), idGenre);
            }
        } catch (Exception ex) {
            Log.d("Load genre", "load song of a genre get error: " + ex.getMessage(), ex);
        } finally {
            // Close errors are ignored so they cannot replace the map being returned.
            try {
                if (cursor != null) cursor.close();
            } catch (Exception ignored) { }
        }
        return songIds;
    }

    /**
     * Looks up the _id of the row in baseUri whose _data equals audioFilePath and appends it, so
     * id 42 under the audio URI gives that URI plus "/42". Only the first matching row is used;
     * null comes back when there is no cursor or no row. Query exceptions propagate to the caller,
     * while finally still closes the cursor.
     */
    public static Uri findAudioUri(Context context, Uri baseUri, String audioFilePath) {
        Cursor cursor = null;
        try {
            String[] PROJECTION = {"_id"};
            cursor = context.getContentResolver().query(baseUri, PROJECTION,
                    "_data=?", new String[]{audioFilePath}, null);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return Uri.withAppendedPath(baseUri, "" + cursor.getInt(0));
                }
                return null;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds an id-to-name map from the genre table, trimming names and skipping null or blank
     * ones, so " Rock " is stored as "Rock" and "  " is dropped; errors are logged and the partial
     * map is returned.
     */
    public static HashMap<Long, String> loadGenres(Context context) {
        Cursor cursor = null;
        String[] PROJECTION = {"_id", "name"};
        HashMap<Long, String> genres = new HashMap<>();

        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, PROJECTION, null, null, null);
            while (cursor.moveToNext()) {
                String nameGenre = cursor.getString(1);
                if (nameGenre == null || nameGenre.trim().isEmpty()) continue;
                genres.put(cursor.getLong(0), nameGenre.trim());
            }
        } catch (Exception ex) {
            Log.d("Load genre", "load genre table get error: " + ex.getMessage(), ex);
        } finally {
            try {
                if (cursor != null) cursor.close();
            } catch (Exception ignored) { }
        }
        return genres;
    }

    /**
     * Picks the MediaStore table from FileUtils' type checks in the order image, audio, video,
     * other, the first match winning, and returns the number of rows deleted by path. -1 means no
     * check matched, while 0 means a table was chosen but held no row for that path.
     */
    public static int deleteMediaByPath(Context context, String pathFile) {
        ContentResolver contentResolver = context.getContentResolver();
        if (FileUtils.isImageFile(pathFile))
            return contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{pathFile});
        if (FileUtils.isAudioFile(pathFile))
            return contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{pathFile});
        if (FileUtils.isVideoFile(pathFile))
            return contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{pathFile});
        if (FileUtils.isOtherFile(pathFile))
            return contentResolver.delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{pathFile});
        return -1;
    }

    //--------------------------------------------------------------------------------------------------------------//
    //                                            Song media store content                                               //
    //--------------------------------------------------------------------------------------------------------------//

    /**
     * Rename song file
     */
    public static int renameSong(Context context, Song song, String newFileName, String extension) {
        // Returns 0 when context is null or the rename fails (a failure also shows a toast with
        // FileUtils' message), 1 when the file was renamed but the MediaStore path update changed
        // no row, and 2 when both succeeded.
        if (context == null) return 0;
        ActionMessageObject actionMessageObject = FileUtils.renameFile(context, newFileName, song.getData());
        if (actionMessageObject.isSuccess()) {
            // The new path keeps the old directory: "/music/a.mp3" renamed to "b.mp3" gives
            // "/music/b.mp3". The Song is updated before updateFilePath because that method reads
            // song.getData() as the new _data value.
            String newPath = song.getData().substring(0, song.getData().lastIndexOf("/")) + File.separator + newFileName;
            song.setNameFile(newFileName);
            song.setData(newPath);
            if (updateFilePath(context, song)) {
                return 2;
            } else {
                return 1;
            }
        } else {
            MusicUtils.showToastWithAnalytics(context, actionMessageObject.getMessage(), "RENAME_FAILED");
            return 0;
        }
    }

    /**
     * Update song path
     *
     * @return true if success
     */
    public static boolean updateFilePath(Context context, Song song) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("_data", song.getData());
        try {
            // The row is matched by song.cursorId; any exception leaves result false.
            int rowsUpdated = resolver.update(uri, values, "_id=?", new String[]{String.valueOf(song.cursorId)});
            result = rowsUpdated > 0;
        } catch (Exception ignored) {

        }

        return result;
    }

    /**
     * Writes the album name to the Song's row, then re-reads that row's ALBUM_ID into song.albumId
     * so the Song holds the album id the row has after the change. Returns true when the update
     * matched at least one row.
     */
    public static boolean updateAlbumName(Context context, Song song) {
        if (context == null) {
            return false;
        }

        boolean result = false;

        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(AudioColumns.ALBUM, song.getAlbumName());

        Cursor cursor = null;
        try {
            int rowsUpdated = resolver.update(uri, values, "_id=?", new String[]{String.valueOf(song.cursorId)});
            if (rowsUpdated > 0) {
                // Queried only after a row was updated; if no row comes back, song.albumId stays
                // unchanged.
                cursor = resolver.query(uri, new String[]{AudioColumns.ALBUM_ID}, "_id=? ", new String[]{String.valueOf(song.cursorId)}, null);

                if (cursor.moveToFirst()) {
                    long idAlbum = cursor.getLong(0);
                    song.albumId = idAlbum;
                }
                cursor.close();
            }
            result = rowsUpdated > 0;
        } catch (Exception ignored) {
            // On an exception the cursor is closed if still open and result stays false.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Writes only the artist column for the row with song.cursorId; true when at least one row
     * changed, false on error or no match.
     */
    public static boolean updateArtistName(Context context, Song song) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(AudioColumns.ARTIST, song.getArtistName());
        try {
            int rowsUpdated = resolver.update(uri, values, "_id=?", new String[]{String.valueOf(song.cursorId)});
            result = rowsUpdated > 0;
        } catch (Exception ignored) {
        }

        return result;
    }

    public static boolean insertSong(Context context, Song song) {
        if (context == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(AudioColumns.DATA, song.getData());
        values.put(AudioColumns.TITLE, song.getTitle());
        values.put(AudioColumns.MIME_TYPE, "audio/*");
        values.put(AudioColumns.ARTIST, song.getArtistName());
        values.put(AudioColumns.ALBUM, song.getAlbumName());
        values.put(AudioColumns.ALBUM_ID, song.getAlbumId());
        values.put(AudioColumns.DURATION, song.getDuration());
        values.put(AudioColumns.IS_RINGTONE, false);
        values.put(AudioColumns.IS_NOTIFICATION, false);
        values.put(AudioColumns.IS_ALARM, false);
        values.put(AudioColumns.IS_MUSIC, true);

        boolean result = false;
        int rowsUpdated = resolver.update(uri, values, "_id=?", new String[]{String.valueOf(song.cursorId)});

        FileUtils.refreshSong(song);

        result = rowsUpdated > 0;
        return result;
    }

    /**
     * Writes path, title, artist, album, album id and duration to the row with song.cursorId. The
     * row count is discarded and errors are swallowed, so the result is true for any non-null
     * context.
     */
    public static boolean updateSongMetadata(Context context, Song song) {
        if (context == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(AudioColumns.DATA, song.getData());
        values.put(AudioColumns.TITLE, song.getTitle());
        values.put(AudioColumns.ARTIST, song.getArtistName());
        values.put(AudioColumns.ALBUM, song.getAlbumName());
        values.put(AudioColumns.ALBUM_ID, song.getAlbumId());
        values.put(AudioColumns.DURATION, song.getDuration());

        try {
            //noinspection UnusedAssignment
            int rowsUpdated = resolver.update(uri, values, "_id=?", new String[]{String.valueOf(song.cursorId)});
        } catch (Exception ignored) {
        }
        return true;
    }
}
