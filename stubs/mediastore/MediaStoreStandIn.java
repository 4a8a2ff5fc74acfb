/*
 * Stands in for the device's MediaStore provider (authority "media", the platform's MediaProvider), which no
 * Maven artifact serves. The start registers it under Robolectric. It scans a folder of real files (system
 * property media.dir, default ./media) into an in-memory SQLite database of the rows MediaStore holds
 * (files with audio, video and image columns; album, artist, genre and playlist views), with values read from
 * the files themselves: tags and audio length with jaudiotagger, image size with javax.imageio, video length
 * and size from the mp4 mvhd/tkhd boxes. query() runs the caller's projection, selection, arguments and sort
 * order on that database; insert, update and delete change the rows (update moves the file when its name or
 * path changes, delete removes the file); openFile serves the files and embedded album art. call() answers
 * "scan_file" (the media scanner; a new file is dated at scan time) and the create_*_request methods of
 * MediaStore.createDeleteRequest & co. with a PendingIntent for the host to confirm.
 */
package mediastore;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class MediaStoreStandIn extends ContentProvider {

    static final int IMAGE = 1, AUDIO = 2, VIDEO = 3;
    private static final String AUDIO_ROWS = "SELECT * FROM files WHERE media_type=2 AND is_trashed=0 AND is_pending=0";
    private static final String[] SCHEMA = {
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER DEFAULT 0,"
                    + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, date_added INTEGER,"
                    + " date_modified INTEGER, date_taken INTEGER, is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0,"
                    + " is_favorite INTEGER DEFAULT 0, relative_path TEXT, volume_name TEXT DEFAULT 'external_primary',"
                    + " bucket_id INTEGER, bucket_display_name TEXT, width INTEGER, height INTEGER, resolution TEXT,"
                    + " orientation INTEGER DEFAULT 0, duration INTEGER, artist TEXT, album TEXT, album_artist TEXT,"
                    + " composer TEXT, genre TEXT, album_id INTEGER, artist_id INTEGER, genre_id INTEGER, track INTEGER,"
                    + " year INTEGER, is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                    + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0,"
                    + " owner_package_name TEXT)",
            "CREATE TABLE names (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, name TEXT, UNIQUE(kind, name))",
            "CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER,"
                    + " play_order INTEGER)",
            "CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, MAX(album_artist) AS album_artist,"
                    + " MAX(artist) AS artist, MAX(artist_id) AS artist_id, COUNT(*) AS numsongs, COUNT(*) AS number_of_songs,"
                    + " MIN(year) AS minyear, MAX(year) AS maxyear FROM (" + AUDIO_ROWS + ") GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                    + " COUNT(*) AS number_of_tracks FROM (" + AUDIO_ROWS + ") GROUP BY artist_id",
            "CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM (" + AUDIO_ROWS + ")"
                    + " WHERE genre_id IS NOT NULL GROUP BY genre_id",
            "CREATE VIEW genre_members AS SELECT *, _id AS audio_id FROM (" + AUDIO_ROWS + ") WHERE genre_id IS NOT NULL",
            "CREATE VIEW playlists AS SELECT _id, _data, title AS name, date_added, date_modified FROM files WHERE media_type=4",
            "CREATE VIEW playlist_members AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order, f.title, f.artist,"
                    + " f.album, f.duration, f._data FROM playlist_map m JOIN files f ON f._id = m.audio_id"};
    /** path under the volume -> table, where (with '?' for the ids in the path), media type written (0 = any) */
    private static final String[][] ROUTES = {
            {"audio/media", "files", "media_type=2", "2"}, {"video/media", "files", "media_type=3", "3"},
            {"images/media", "files", "media_type=1", "1"}, {"file", "files", "1", "0"},
            {"audio/albums", "albums", "1", ""}, {"audio/artists", "artists", "1", ""},
            {"audio/genres", "genres", "1", ""}, {"audio/playlists", "playlists", "1", ""},
            {"audio/genres/#/members", "genre_members", "genre_id=?", ""},
            {"audio/playlists/#/members", "playlist_members", "playlist_id=?", ""}};
    private static final String[] COLLECTIONS = {"file", "images/media", "audio/media", "video/media"};
    private static final String[] DEFAULT_DIRS = {"Download", "Pictures", "Music", "Movies"};
    private static final Map<String, String> MIME = new HashMap<>();
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        String[] m = {"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav", "ogg", "audio/ogg",
                "opus", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr", "wma", "audio/x-ms-wma", "mid", "audio/midi",
                "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm",
                "avi", "video/avi", "mov", "video/quicktime", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
                "gif", "image/gif", "webp", "image/webp", "bmp", "image/bmp", "heic", "image/heic"};
        for (int i = 0; i < m.length; i += 2) MIME.put(m[i], m[i + 1]);
        TAGGER_LOG.setLevel(Level.OFF);
    }

    private SQLiteDatabase db;
    private File root;
    private int requests;

    @Override
    public boolean onCreate() {
        root = new File(System.getProperty("media.dir", "media")).getAbsoluteFile();
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) db.execSQL(sql);
        scanFolder(root);
        return true;
    }

    private void scanFolder(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isHidden()) continue;
            if (f.isDirectory()) scanFolder(f);
            else upsert(describe(f));
        }
    }

    /** The row MediaStore would hold for this file (its columns read from the file itself). */
    ContentValues describe(File f) {
        ContentValues v = new ContentValues();
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        String mime = MIME.getOrDefault(dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT), "application/octet-stream");
        int type = mime.startsWith("audio/") ? AUDIO : mime.startsWith("video/") ? VIDEO : mime.startsWith("image/") ? IMAGE : 0;
        long modified = f.exists() ? f.lastModified() : System.currentTimeMillis();
        place(f, v);
        v.put("title", dot < 0 ? name : name.substring(0, dot));
        v.put("mime_type", mime);
        v.put("media_type", type);
        v.put("_size", f.length());
        v.put("date_added", modified / 1000);
        v.put("date_modified", modified / 1000);
        if (type == AUDIO) readAudio(f, v);
        if (type == VIDEO) readVideo(f, v);
        if (type == IMAGE) readImage(f, v);
        if (type == VIDEO || type == IMAGE) v.put("date_taken", modified);
        return v;
    }

    private void place(File f, ContentValues v) {
        File parent = f.getAbsoluteFile().getParentFile();
        String dir = parent.getPath().startsWith(root.getPath()) ? parent.getPath().substring(root.getPath().length()) : parent.getName();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", f.getName());
        v.put("relative_path", dir.replaceAll("^/+", "") + "/");
        v.put("bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
        v.put("bucket_display_name", parent.getName());
    }

    private static void readAudio(File f, ContentValues v) {
        v.put("is_music", 1);
        v.put("artist", "<unknown>");
        v.put("album", f.getAbsoluteFile().getParentFile().getName());
        v.put("duration", 0);
        try {
            AudioFile audio = AudioFileIO.read(f);
            v.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            Tag tag = audio.getTag();
            if (tag == null) return;
            String[] cols = {"title", "artist", "album", "album_artist", "composer", "genre", "track", "year"};
            FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.ALBUM_ARTIST, FieldKey.COMPOSER,
                    FieldKey.GENRE, FieldKey.TRACK, FieldKey.YEAR};
            for (int i = 0; i < cols.length; i++) {
                String value = tag.getFirst(keys[i]);
                if (value == null || value.trim().isEmpty()) continue;
                value = value.trim();
                if (i == 5) value = genreName(value);
                if (i < 6) v.put(cols[i], value);
                else if (value.matches("\\d+.*")) v.put(cols[i], Integer.parseInt(value.replaceAll("^(\\d+).*", "$1")));
            }
        } catch (Exception | LinkageError ignored) {
            // not a readable audio file: the row keeps the file's name and no length, as MediaStore does
        }
    }

    /** "(13)" or "13" is the ID3 genre number. */
    private static String genreName(String value) {
        Matcher m = Pattern.compile("^\\(?(\\d+)\\)?$").matcher(value);
        String name = m.matches() ? GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(m.group(1))) : null;
        return name != null ? name : value;
    }

    private static void readVideo(File f, ContentValues v) {
        long[] r = new long[3];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            mp4Boxes(in, 0, in.length(), r);
        } catch (IOException ignored) {
        }
        v.put("duration", r[0]);
        v.put("artist", "<unknown>");
        v.put("album", f.getAbsoluteFile().getParentFile().getName());
        size(v, (int) r[1], (int) r[2]);
    }

    /** Reads the length (mvhd) and the first track's size (tkhd) of an mp4/3gp/mov file into r. */
    private static void mp4Boxes(RandomAccessFile in, long start, long end, long[] r) throws IOException {
        for (long pos = start; pos + 8 <= end; ) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL, header = 8;
            byte[] type = new byte[4];
            in.readFully(type);
            String box = new String(type, "ISO-8859-1");
            if (size == 1) { size = in.readLong(); header = 16; } else if (size == 0) size = end - pos;
            if (size < header) return;
            if (box.equals("moov") || box.equals("trak")) mp4Boxes(in, pos + header, pos + size, r);
            if (box.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(version == 1 ? 19 : 11);
                long scale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                if (scale > 0) r[0] = duration * 1000 / scale;
            }
            if (box.equals("tkhd") && r[1] == 0) {
                in.seek(pos + size - 8);
                r[1] = in.readInt() >>> 16;
                r[2] = in.readInt() >>> 16;
            }
            pos += size;
        }
    }

    private static void readImage(File f, ContentValues v) {
        int w = 0, h = 0;
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers != null && readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                w = reader.getWidth(0);
                h = reader.getHeight(0);
                reader.dispose();
            }
        } catch (IOException ignored) {
        }
        size(v, w, h);
    }

    private static void size(ContentValues v, int w, int h) {
        v.put("width", w);
        v.put("height", h);
        if (w > 0 && h > 0) v.put("resolution", w + "\u00d7" + h);
    }

    /** album_id, artist_id and genre_id follow the names, as in MediaStore. */
    private void nameIds(ContentValues v) {
        String[][] pairs = {{"album", "album_id"}, {"artist", "artist_id"}, {"genre", "genre_id"}};
        for (String[] p : pairs) {
            if (!v.containsKey(p[0])) continue;
            String name = v.getAsString(p[0]);
            if (name == null) { v.putNull(p[1]); continue; }
            db.execSQL("INSERT OR IGNORE INTO names (kind, name) VALUES (?, ?)", new Object[]{p[0], name});
            v.put(p[1], longFor("SELECT _id FROM names WHERE kind=? AND name=?", p[0], name));
        }
    }

    private long longFor(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    synchronized long upsert(ContentValues v) {
        nameIds(v);
        long id = longFor("SELECT _id FROM files WHERE _data=?", v.getAsString("_data"));
        if (id < 0) return db.insert("files", null, v);
        v.remove("date_added");
        db.update("files", v, "_id=?", new String[]{String.valueOf(id)});
        return id;
    }

    /** The table, where clause and arguments a content uri stands for; null when it names none. */
    private static final class Target {
        String table, where;
        int type = -1;
        final List<String> args = new ArrayList<>();

        String where(String selection) {
            return selection == null || selection.trim().isEmpty() ? where : where + " AND (" + selection + ")";
        }

        String[] args(String[] more) {
            List<String> all = new ArrayList<>(args);
            if (more != null) all.addAll(Arrays.asList(more));
            return all.toArray(new String[0]);
        }
    }

    private static Target target(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() < 2) return null;
        String path = String.join("/", s.subList(1, s.size()));
        for (String[] route : ROUTES) {
            Matcher m = Pattern.compile(route[0].replace("#", "(\\d+)") + "(?:/(\\d+))?").matcher(path);
            if (!m.matches()) continue;
            Target t = new Target();
            t.table = route[1];
            t.where = route[2] + ("internal".equals(s.get(0)) ? " AND 0" : "");
            if (!route[3].isEmpty()) t.type = Integer.parseInt(route[3]);
            for (int g = 1; g <= m.groupCount(); g++) {
                if (m.group(g) == null) continue;
                if (g == m.groupCount()) t.where += " AND _id=?";
                t.args.add(m.group(g));
            }
            return t;
        }
        return null;
    }

    private static Target files(Uri uri) {
        Target t = target(uri);
        if (t == null || !t.table.equals("files")) throw new UnsupportedOperationException("Unknown or read-only URL " + uri);
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        if (t == null) {
            if (uri.getPath() != null && uri.getPath().contains("/audio/albumart")) {
                return new MatrixCursor(projection != null ? projection : new String[]{"_id", "_data"});
            }
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        String where = t.where(selection);
        if (t.table.equals("files")) where = "is_trashed=0 AND " + where;
        Cursor c = db.query(t.table, projection, where, t.args(selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Target t = files(uri);
        String path = values.getAsString("_data");
        int type = t.type > 0 ? t.type : 0;
        if (path == null) {
            String dir = values.getAsString("relative_path");
            String name = values.getAsString("_display_name");
            if (name == null) throw new IllegalArgumentException("insert needs _data or _display_name: " + values);
            path = new File(new File(root, dir != null ? dir : DEFAULT_DIRS[type]), name).getPath();
        }
        ContentValues v = describe(new File(path));
        if (t.type > 0) v.put("media_type", t.type);
        v.put("date_added", System.currentTimeMillis() / 1000);
        v.putAll(values);
        v.put("_data", path);
        long id = upsert(v);
        changed(v.getAsInteger("media_type"));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = files(uri);
        int count = 0;
        for (String[] row : rows(t, selection, selectionArgs)) {
            ContentValues v = new ContentValues(values);
            File old = new File(row[1]);
            String data = v.getAsString("_data");
            if (data == null && (v.containsKey("_display_name") || v.containsKey("relative_path"))) {
                String dir = v.getAsString("relative_path");
                String name = v.getAsString("_display_name");
                data = new File(dir != null ? new File(root, dir) : old.getParentFile(), name != null ? name : old.getName()).getPath();
            }
            if (data != null && !data.equals(row[1])) {
                File moved = new File(data);
                if (old.exists() && !moved.exists()) {
                    moved.getAbsoluteFile().getParentFile().mkdirs();
                    if (!old.renameTo(moved)) continue;
                }
                place(moved, v);
            }
            nameIds(v);
            count += db.update("files", v, "_id=?", new String[]{row[0]});
            changed(Integer.parseInt(row[2]));
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = files(uri);
        int count = 0;
        for (String[] row : rows(t, selection, selectionArgs)) {
            File f = new File(row[1]);
            if (f.isFile() && !f.delete()) continue;
            count += db.delete("files", "_id=?", new String[]{row[0]});
            changed(Integer.parseInt(row[2]));
        }
        return count;
    }

    /** _id, _data and media_type of the rows a write names. */
    private List<String[]> rows(Target t, String selection, String[] selectionArgs) {
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = db.query("files", new String[]{"_id", "_data", "media_type"}, t.where(selection),
                t.args(selectionArgs), null, null, null)) {
            while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
        }
        return rows;
    }

    private void changed(Integer type) {
        int kind = type == null || type > VIDEO ? 0 : type;
        for (String collection : new String[]{COLLECTIONS[0], COLLECTIONS[kind]}) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://media/external/" + collection), null);
        }
    }

    @Override
    public String getType(Uri uri) {
        Target t = target(uri);
        if (t == null || !t.where.endsWith("_id=?")) return null;
        try (Cursor c = db.query(t.table, new String[]{"mime_type"}, t.where, t.args(null), null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = null;
        Matcher art = Pattern.compile(".*/audio/albumart/(\\d+)").matcher(uri.getPath() == null ? "" : uri.getPath());
        if (art.matches()) {
            f = albumArt(art.group(1));
        } else {
            Target t = target(uri);
            if (t != null && t.table.equals("files")) {
                try (Cursor c = db.query("files", new String[]{"_data"}, t.where, t.args(null), null, null, null)) {
                    if (c.moveToFirst()) f = new File(c.getString(0));
                }
            }
        }
        if (f == null || (!f.exists() && !mode.contains("w"))) throw new FileNotFoundException(uri.toString());
        if (mode.contains("w")) f.getAbsoluteFile().getParentFile().mkdirs();
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }

    /** The first picture embedded in a song of the album, written out to a cache file; null when none has one. */
    private File albumArt(String albumId) {
        try (Cursor c = db.query("files", new String[]{"_data"}, "media_type=2 AND album_id=?", new String[]{albumId},
                null, null, null)) {
            while (c.moveToNext()) {
                try {
                    Tag tag = AudioFileIO.read(new File(c.getString(0))).getTag();
                    Artwork artwork = tag == null ? null : tag.getFirstArtwork();
                    if (artwork == null || artwork.getBinaryData() == null) continue;
                    File out = new File(new File(System.getProperty("java.io.tmpdir"), "mediastore-albumart"), albumId);
                    out.getParentFile().mkdirs();
                    try (FileOutputStream o = new FileOutputStream(out)) {
                        o.write(artwork.getBinaryData());
                    }
                    return out;
                } catch (Exception | LinkageError ignored) {
                }
            }
        }
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            File f = new File(extras.getString(Intent.EXTRA_TEXT)).getAbsoluteFile();
            ContentValues v = describe(f);
            if (!f.exists()) {
                delete(Uri.parse("content://media/external/file"), "_data=?", new String[]{f.getPath()});
                return out;
            }
            v.put("date_added", System.currentTimeMillis() / 1000);   // a new file is dated at scan time
            long id = upsert(v);
            int type = v.getAsInteger("media_type");
            changed(type);
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/" + COLLECTIONS[type] + "/" + id));
        } else if (method.startsWith("create_") && method.endsWith("_request")) {
            // MediaStore.createDeleteRequest & co.: the system asks the user first; the host answers the PendingIntent
            Intent request = new Intent(method).putExtras(extras);
            ClipData clip = extras.getParcelable("clip_data");
            if (clip != null) request.setClipData(clip);
            out.putParcelable("result", PendingIntent.getActivity(getContext(), ++requests, request, PendingIntent.FLAG_IMMUTABLE));
        } else {
            return super.call(method, arg, extras);
        }
        return out;
    }
}
