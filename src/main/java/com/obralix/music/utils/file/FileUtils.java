/*
 * Finds the primary storage and any removable card, sorts files into types by their lower-case
 * extension, lists folders for browsing, and renames, deletes and saves files, telling MediaStore
 * about changes through the media scanner. A folder listing pairs each audio file with its Song
 * row from the DAO helper and leaves out audio the database has no row for. loadFileDetails then
 * fills the folder entries with sub-folder counts and songs on whatever thread subscribes.
 * Changing a file on the card first needs a folder grant: needsWritePermission looks for a stored
 * tree uri under TREE_URI, and requestStoragePermission asks for runtime storage access before it
 * opens the folder picker.
 */
package com.obralix.music.utils.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.playlist.addsong.AddSongType;
import com.obralix.music.utils.MusicUtils;
import com.toh.mp3.music.player.R;
import com.utility.SharedPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.di.AppModule;
import io.reactivex.Single;

/**
 * Storage roots, file types, sizes and dates, renaming and deleting files, and the permissions
 * needed to change files on removable storage.
 */
public class FileUtils {
    /**
     * Extensions are stored in lower case without the dot, and extension() lower-cases with
     * Locale.US before the lookup, so "Track.MP3" counts as audio. Of these lists, only AUDIO
     * decides which files getFilesInFolder shows.
     */
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "wma", "amr",
            "opus", "mid", "midi", "3gpp", "mka", "ape", "aiff", "aif");
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "3gp", "webm", "mov", "flv", "wmv", "m4v", "ts", "mpg", "mpeg");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    /**
     * Text, lyric, subtitle, document and archive types, checked only by isOtherFile.
     */
    private static final List<String> OTHER = Arrays.asList("txt", "lrc", "pdf", "doc", "docx", "zip", "srt", "ass", "vtt");
    /**
     * Preference key that needsWritePermission reads from the SharedPreference store; any
     * non-empty value stored under it counts as a grant.
     */
    private static final String TREE_URI = "com.toh.mp3.music.playerTREE_URI";

    // ---------------------------------------------------------------- storage roots

    public static String getInternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Root of the removable card, or null without one.
     */
    public static String getSdCardPath(Context context) {
        // Index 0 is the app folder on primary storage, later entries are secondary volumes, and
        // an entry is null while its volume is unmounted, so the loop starts at 1 and skips nulls.
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data");
            // Cuts off the app-specific suffix, so "/storage/ABCD-1234/Android/data/pkg/files"
            // gives "/storage/ABCD-1234"; the first secondary volume with such a path wins.
            if (index > 0) return path.substring(0, index);
        }
        return null;
    }

    /**
     * Same as the primary storage path; the context is not read.
     */
    public static String getRootDir(Context context) {
        return getInternalStoragePath();
    }

    /**
     * The app's own folder on the storage, where it keeps covers, lyrics and saved audio.
     */
    public static String getAppFolderPath() {
        return getInternalStoragePath() + File.separator + "CBlueMusicPlayer";
    }

    private static boolean isOnSdCard(Context context, String path) {
        String sdCard = getSdCardPath(context);
        // A plain text prefix test against the card root; a null path or no card gives false.
        return sdCard != null && path != null && path.startsWith(sdCard);
    }

    // ---------------------------------------------------------------- names and types

    private static String extension(String path) {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so "/a.b/song" has no extension;
        // "x.MP3" gives "mp3", and "x." gives an empty extension that matches no list.
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isAudioFile(String path) {
        return AUDIO.contains(extension(path));
    }

    public static boolean isVideoFile(String path) {
        return VIDEO.contains(extension(path));
    }

    public static boolean isImageFile(String path) {
        return IMAGE.contains(extension(path));
    }

    public static boolean isOtherFile(String path) {
        return OTHER.contains(extension(path));
    }

    public static String getFileType(String path) {
        // Upper-case extension for display, so "a.flac" gives "FLAC"; a name without an extension
        // gives an empty string.
        return extension(path).toUpperCase(Locale.US);
    }

    public static String getNameFromPath(String path) {
        if (path == null) return "";
        // One trailing slash is dropped so that a folder path still yields its name:
        // "/Music/Rock/" gives "Rock". A path without a slash is returned whole.
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /**
     * The song's path below the root, e.g. "Music/a.mp3".
     */
    public static String getRelativePath(Context context, Song song, String rootDir) {
        String data = song.getData();
        if (data == null) return "";
        // A textual prefix strip followed by removal of the leading slash: data
        // "/storage/emulated/0/Music/a.mp3" with root "/storage/emulated/0" becomes "/Music/a.mp3"
        // and then the result. A null root, or one that is not a prefix, keeps the full path minus
        // its first slash.
        if (rootDir != null && data.startsWith(rootDir)) {
            data = data.substring(rootDir.length());
        }
        return data.startsWith("/") ? data.substring(1) : data;
    }

    public static String formatFileSize(long bytes) {
        // Uses the application context, so the units and number format follow the app's locale.
        return Formatter.formatFileSize(BaseApplication.appContext, bytes);
    }

    /**
     * The date pattern for file dates in the app.
     */
    public static String getDateFormat(Context context) {
        // A fixed day-first pattern with a 24-hour clock; the context is not read.
        return "dd/MM/yyyy HH:mm";
    }

    public static String formatLastModified(String path, String pattern) {
        // File.lastModified gives 0 for a missing or unreadable file, which formats as the 1970
        // epoch in the device's time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(new File(path).lastModified()));
    }

    public static String getDateAdded(Context context, Song song, String pattern) {
        // The song's date added is taken as seconds and scaled to milliseconds for Date.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(song.getDateAdded() * 1000));
    }

    public static boolean fileExists(Context context, String path) {
        return path != null && new File(path).exists();
    }

    // ---------------------------------------------------------------- folders

    /**
     * The number of folders directly inside the folder.
     */
    public static int getSubFolders(File folder) {
        File[] children = folder.listFiles(File::isDirectory);
        // listFiles returns null when the path is not a readable folder, and that counts as 0.
        return children == null ? 0 : children.length;
    }

    /**
     * Folders first, then audio files, each sorted by name. Hidden entries (".name") only on
     * request.
     */
    public static List<FileInfo> getFilesInFolder(Context context, String path, boolean showHidden) {
        List<FileInfo> folders = new ArrayList<>();
        List<FileInfo> files = new ArrayList<>();
        File[] children = new File(path).listFiles();
        if (children != null) {
            // One case-insensitive sort before the split leaves both the folder group and the file
            // group in name order.
            Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            GreenDAOHelper helper = AppModule.getInstance().getDaoHelper();
            for (File child : children) {
                // Hidden means a name that starts with a dot, for folders and files alike.
                if (!showHidden && child.getName().startsWith(".")) continue;
                if (child.isDirectory()) {
                    folders.add(new FileInfo(child.getPath(), child.getName()));
                } else if (isAudioFile(child.getPath())) {
                    // Audio is listed only when the database has a Song for that exact path; with
                    // no DAO helper only folders are listed.
                    Song song = helper != null ? helper.getSongByPath(child.getPath()) : null;
                    if (song != null) files.add(new FileInfo(child.getPath(), child.getName(), song));
                }
            }
        }
        // Files are appended after the folders in the same list, so folders stay on top.
        folders.addAll(files);
        return folders;
    }

    public static ArrayList<FileInfo> getFileInfosInPath(Context context, String path, Playlist playlist, AddSongType addSongType) {
        // getFilesInFolder with hidden entries left out; the playlist and the add type are not
        // read.
        return new ArrayList<>(getFilesInFolder(context, path, false));
    }

    /**
     * Fills in each folder's number of sub folders and its songs; files keep their song.
     */
    public static Single<List<FileInfo>> loadFileDetails(Context context, boolean onlyIncluded, List<FileInfo> files,
                                                         Playlist playlist, AddSongType addSongType, boolean showHidden) {
        // The list is copied before the work is deferred, so later changes to the caller's list
        // don't reach it. The FileInfo objects themselves are shared and filled in place.
        List<FileInfo> copy = new ArrayList<>(files);
        // fromCallable runs nothing until subscribed, and then runs on the subscriber's scheduler,
        // so the disk and database reads leave the caller's thread only if the subscriber arranges
        // it.
        return Single.fromCallable(() -> {
            GreenDAOHelper helper = AppModule.getInstance().getDaoHelper();
            for (FileInfo info : copy) {
                // Plain files keep what getFilesInFolder gave them, including their song.
                if (!info.isDirectory) continue;
                info.subFolders = getSubFolders(new File(info.getPath()));
                Folder folder = helper.getFolderByPath(info.getPath());
                if (folder != null) {
                    // Songs follow the folder-details sort field and direction from preferences; a
                    // folder with no database row keeps its childSongs unchanged.
                    info.childSongs = helper.getSongListInFolder(folder.getId(), PreferenceHelper.getSongSortFolderDetailsBy(context),
                            PreferenceHelper.getSongSortFolderDetailsAscending(context));
                }
                // Set for every folder entry, even one without a database row, so it marks that
                // the pass has run, not that songs were found.
                info.isLoaded = true;
            }
            return copy;
        });
    }

    public static GreenDAOHelper getSongDao(Context context) {
        return AppModule.getInstance().getOrInitDaoHelper(context);
    }

    public static Song getSongForPath(String path, GreenDAOHelper helper) {
        // A null helper gives null without a lookup.
        return helper != null ? helper.getSongByPath(path) : null;
    }

    // ---------------------------------------------------------------- changing files

    /**
     * Renames the file or folder at the path, keeping it in its folder.
     */
    public static ActionMessageObject renameFile(Context context, String newName, String path) {
        File file = new File(path);
        // A missing source and a taken target name both fail with a message from resources, and no
        // overwrite is tried.
        if (!file.exists()) return new ActionMessageObject(false, context.getString(R.string.str_msg_rename_song_failed));
        // The new file goes beside the old one, and newName is used as given, so it must carry any
        // extension.
        File target = new File(file.getParentFile(), newName);
        if (target.exists()) return new ActionMessageObject(false, context.getString(R.string.str_msg_song_name_exist));
        if (file.renameTo(target)) {
            // Both paths are scanned so that MediaStore drops the old entry and indexes the new
            // one.
            MediaScannerConnection.scanFile(context, new String[]{path, target.getPath()}, null, null);
            return new ActionMessageObject(true, null);
        }
        return new ActionMessageObject(false, context.getString(R.string.str_msg_rename_song_failed));
    }

    public ActionMessageObject deleteFile(Context context, File file) {
        // A file that is already gone counts as deleted; a failed delete carries the delete-failed
        // message.
        if (!file.exists() || file.delete()) {
            return new ActionMessageObject(true, null);
        }
        return new ActionMessageObject(false, context.getString(R.string.str_msg_delete_song_failed));
    }

    public static boolean deleteFile(Context context, String path) {
        // Static form for callers that need only the outcome, built on a throwaway instance.
        return new FileUtils().deleteFile(context, new File(path)).isSuccess();
    }

    public static Boolean saveBitmapToFile(Context context, String path, Bitmap bitmap) {
        File file = new File(path);
        // Parent folders are made first; mkdirs returning false for folders that already exist
        // does not stop the write.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        // try-with-resources closes the stream on every path. JPEG at quality 95 drops any alpha,
        // and any exception, such as a missing write permission, gives false.
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks MediaStore to read the song's file again, after its name or tags changed.
     */
    public static void refreshSong(Song song) {
        MediaScannerConnection.scanFile(BaseApplication.appContext, new String[]{song.getData()}, null, null);
    }

    /**
     * Removes the temporary files the editors leave in the cache.
     */
    public static void cleanUp() {
        File dir = new File(BaseApplication.appContext.getCacheDir(), "tmp");
        File[] files = dir.listFiles();
        // Only direct children are removed, and File.delete leaves sub folders that are not empty;
        // a missing tmp folder gives null and nothing happens.
        if (files != null) for (File file : files) file.delete();
    }

    // ---------------------------------------------------------------- permissions

    /**
     * Files on the removable card can only be changed through the folder the user granted with
     * the system picker.
     */
    public static boolean needsWritePermission(Context context, String path) {
        // Paths off the removable card never need the grant. On the card, an empty or missing
        // stored tree uri means the picker must be shown first.
        if (!isOnSdCard(context, path)) return false;
        return TextUtils.isEmpty(SharedPreference.getString(context, TREE_URI, ""));
    }

    public static boolean needsPermissionToModify(Context context, Object item) {
        // Songs are checked by their file path and folders by their path; any other item needs
        // nothing.
        if (item instanceof Song) return needsWritePermission(context, ((Song) item).getData());
        if (item instanceof Folder) return needsWritePermission(context, ((Folder) item).getPath());
        return false;
    }

    /**
     * Opens the system folder picker; BaseActivity keeps the grant and runs the pending action.
     */
    public static void requestDocumentPermission(Context context) {
        // Only an Activity can receive the picker's result, so any other context does nothing.
        if (!(context instanceof Activity)) return;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        try {
            ((Activity) context).startActivityForResult(intent, BaseActivity.REQUEST_CHOOSE_FOLDER);
        } catch (Exception e) {
            // startActivityForResult throws when no app handles the tree intent, and the user gets
            // a toast instead.
            MusicUtils.showToastRes(context, R.string.msg_device_not_support_this_feature, "tree_picker");
        }
    }

    /**
     * The storage permission when it is missing, otherwise access to the removable card.
     */
    public static void requestStoragePermission(Context context) {
        if (!(context instanceof Activity)) return;
        String[] permissions = com.obralix.music.utils.PermissionHelper.getStoragePermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // As soon as one permission is missing, all of them are requested with code 1 and
                // the method stops. The folder picker opens only when every permission is already
                // granted, so reaching the card can take two calls.
                ActivityCompat.requestPermissions((Activity) context, permissions, 1);
                return;
            }
        }
        requestDocumentPermission(context);
    }

    /**
     * True for a grant of a whole volume ("primary:" or "1234-5678:"), not of a folder inside it.
     */
    public static boolean isRootTreeUri(String treeUri) {
        try {
            // getTreeDocumentId throws on a uri that is not a tree uri, and that counts as false;
            // a folder grant such as "primary:Music" does not end in a colon.
            String documentId = DocumentsContract.getTreeDocumentId(android.net.Uri.parse(treeUri));
            return documentId != null && documentId.endsWith(":");
        } catch (Exception e) {
            return false;
        }
    }
}
