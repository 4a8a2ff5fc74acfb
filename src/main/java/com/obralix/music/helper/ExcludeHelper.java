/*
 * Keeps excluded songs and folders in two private SharedPreferences files, songs_pre and
 * folder_pre, each under the key "exclude", and mirrors changes into the DAO helper's database.
 * Song ids are written with Gson as a JSON integer array, while folder paths form a JSON string
 * array handled with org.json. Work that touches the database runs on RxJava's io scheduler, and
 * toasts and callbacks run on the main thread where observeOn is used. Album, artist, genre and
 * playlist exclusion first asks for confirmation, logs the choice, and on OK excludes the listed
 * songs. Every folder read goes through getExcludedFoldersJson, which moves a value in from
 * another preference key on its first call.
 */
package com.obralix.music.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import analytics.FirebaseEvents;

import app.events.EventEnvelope;

import kotlin.jvm.functions.Function1;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import app.di.AppModule;
import app.dialog.DialogUtils;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.greenrobot.eventbus.EventBus;

/*
 Excluded song ids are stored as a JSON array: [songID1, songID2, ..]
*/
public class ExcludeHelper {
    /**
     * Rewrites the stored ids without the given ones and returns the ids still excluded; ids that
     * are not stored are ignored, and the database is not touched. Example: stored [3,5,7] with
     * songIds {5,9} saves and returns {3,7}.
     */
    public static Collection<Integer> unexcludeSongIds(Context context, Collection<Integer> songIds) {
        HashSet<Integer> includeId = getExcludedSongIds(context);
        for (Integer id : songIds) {
            includeId.remove(id);
        }
        saveExcludedSongIds(context, includeId);
        return includeId;
    }

    /**
     * Errors are only logged. The stored id list is not edited here; onSongsIncluded later removes
     * the key only if the list is already empty.
     */
    public static void includeSongsAsync(Context context, List<Song> songs) {
        Completable.fromCallable(() -> includeSongsInternal(songs, context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> { }, DebugLog::loge);
    }

    private static Object includeSongsInternal(List<Song> songs, Context context) {
        List<Integer> songIds = MusicUtils.getSongIds(songs);
        // The DAO reports back through this callback, which may drop the stored key.
        AppModule.getInstance().getDaoHelper().includeSongByIds(songIds, included -> onSongsIncluded(context, included));
        return true;
    }

    /**
     * The Boolean is not read; returning null satisfies the Void-returning callback type.
     */
    private static Void onSongsIncluded(Context context, Boolean included) {
        // Drop the stored key once no excluded song ids remain
        if (CollectionUtils.isEmpty(getExcludedSongIdList(context))) {
            getSongPrefs(context).edit().remove("exclude").apply();
        }
        return null;
    }

    /**
     * Removes the given folder paths from the excluded-folders list.
     */
    public static void removeFoldersFromExcluded(Context context, List<String> folderPaths) {
        // A null context, or a null or empty path list, returns without writing.
        if (context == null || CollectionUtils.isEmpty(folderPaths)) return;
        HashSet<String> pathsToRemove = new HashSet<>(folderPaths);
        String json = getExcludedFoldersJson(context);
        try {
            JSONArray arr = new JSONArray(json);
            JSONArray updated = new JSONArray();
            for (int i = 0; i < arr.length(); i++) {
                Object item = arr.get(i);
                if (item != null) {
                    String path = (String) item;
                    if (!pathsToRemove.contains(path)) {
                        updated.put(path);
                    }
                }
            }
            // Every copy of a removed path is dropped: stored ["/a","/b","/a"] with folderPaths
            // ["/a"] saves ["/b"].
            saveExcludedFolders(context, updated.toString());
        } catch (JSONException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    private static void saveExcludeJson(SharedPreferences sp, String json) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("exclude", json);
        editor.apply();
    }

    public static void saveExcludedFolders(Context context, String json) {
        SharedPreferences sp = getFolderPrefs(context);
        saveExcludeJson(sp, json);
    }

    public static void saveExcludedSongs(Context context, String json) {
        SharedPreferences sp = getSongPrefs(context);
        saveExcludeJson(sp, json);
    }

    /**
     * Serialises the collection as a JSON array; for example, {3,7} becomes [3,7].
     */
    private static void saveExcludedSongIds(Context context, Collection<Integer> excludedSongIds) {
        try {
            String excludeSongs = new Gson().toJson(excludedSongIds);
            saveExcludedSongs(context, excludeSongs);
        } catch (JsonSyntaxException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The path is saved before the DAO exclusion runs. There is no observeOn, so nothing here runs
     * on the main thread, and failures are only logged.
     */
    public static void excludeFolder(Context context, Folder folder) {
        Completable.fromCallable(() -> excludeFolderWithReload(context, folder))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, DebugLog::loge);
    }

    private static Object excludeFolderWithReload(Context context, Folder folder) {
        addExcludedFolderPath(context, folder.getPath());
        AppModule.getInstance().getDaoHelper().excludeFolder(folder, true);
        return true;
    }

    /**
     * Adds one folder path to the persisted excluded-folders JSON array.
     */
    public static synchronized void addExcludedFolderPath(Context context, String folderPath) {
        // Appends without checking for duplicates, so excluding one folder twice stores its path
        // twice. Being static synchronized, this method shares the class lock with
        // excludeSongsInternal.
        if (context == null || folderPath == null) return;
        String json = getExcludedFoldersJson(context);
        try {
            JSONArray arr = new JSONArray(json);
            arr.put(folderPath);
            saveExcludedFolders(context, arr.toString());
        } catch (JSONException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Works like excludeFolder except that the DAO is called through excludeFolderWithoutReload.
     */
    public static void excludeFolderNoReload(Context context, Folder folder) {
        Completable.fromAction(() -> excludeFolderSilently(context, folder))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, DebugLog::loge);
    }

    private static void excludeFolderSilently(Context context, Folder folder) {
        addExcludedFolderPath(context, folder.getPath());
        AppModule.getInstance().getDaoHelper().excludeFolderWithoutReload(folder, true);
    }

    /**
     * A non-null callback gets true on success or false on any error, on the main thread; the
     * value returned by clearSongExcludes does not affect the outcome.
     */
    public static void includeAllSongs(Context context, Function1<Boolean, Void> callback) {
        Completable.fromCallable(() -> clearSongExcludes(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (callback != null) callback.invoke(true);
                }, t -> {
                    if (callback != null) callback.invoke(false);
                });
    }

    /**
     * Each of the four group excludes passes a localized type label, the item's display name and
     * its songs to the dialog; where is used only for analytics.
     */
    public static void excludeAlbum(Context context, Album album, String where) {

        List<Song> songs = album.songs;
        showExcludeConfirmDialog(context, context.getString(R.string.lbl_albums), album.getAlbumName(), songs, where);
    }

    public static void excludeArtist(Context context, Artist artist, String where) {
        List<Song> songs = artist.songs;
        showExcludeConfirmDialog(context, context.getString(R.string.str_artist), artist.getArtistName(), songs, where);
    }

    public static void excludeGenre(Context context, Genre genre, String where) {
        List<Song> songs = genre.getSongs();
        showExcludeConfirmDialog(context, context.getString(R.string.lbl_genres), genre.getGenreName(), songs, where);
    }

    public static void excludePlaylist(Context context, Playlist playlist, String where) {
        List<Song> songs = playlist.getSongListTemp();
        showExcludeConfirmDialog(context, context.getString(R.string.lbl_playlists), playlist.getShowedPlaylistName(), songs, where);
    }

    public static void excludeSong(Context context, Song song) {
        excludeSongs(context, Collections.singletonList(song));
    }

    public static void excludeSongs(Context context, List<Song> songs) {
        // A null context or a null or empty list returns silently; otherwise the success toast
        // appears on the main thread after the ids are saved.
        if (context == null || songs == null || songs.size() <= 0) return;
        Completable.fromCallable(() -> excludeSongsInternal(context, songs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> ToastUtils.showShort(R.string.msg_add_to_blacklist_success), DebugLog::loge);

    }

    private static void showExcludeConfirmDialog(Context context, String type, String objectName, List<Song> songs, String where) {
        // A null or empty song list shows "<type> <no-songs message>" instead of the dialog.
        if (CollectionUtils.isEmpty(songs)) {
            String toastMsg = String.format(Locale.US, "%s %s", type, context.getString(R.string.msg_exclude_no_songs));
            ToastUtils.showShort(toastMsg);
            return;
        }
        String part1 = context.getString(R.string.msg_dialog_exclude_confirm_title_part_1);
        String part2 = context.getString(R.string.msg_dialog_exclude_confirm_title_part_2);
        String part3 = context.getString(R.string.msg_dialog_exclude_confirm_title_part_3);
        int nSongsToExclude = songs.size();
        // Example: 12 songs, type "Albums" and name "Hits" give part1 12 part2 Albums "Hits"
        // part3, with single spaces between the parts.
        String fullContent = String.format(Locale.US, "%s %d %s %s \"%s\" %s", part1, nSongsToExclude, part2, type, objectName, part3);
        DialogUtils.showTwoButtonDialog(
                context,
                context.getString(R.string.save_to_black_list),
                fullContent,
                (dialog, which) -> onExcludeConfirmed(context, songs, where, dialog, which),
                (dialog, which) -> onExcludeCancelled(where, dialog, which)
        );
    }

    /**
     * Appends each song's cursor id to the stored list without removing duplicates, so a song
     * excluded twice appears twice. The database is updated before the ids are saved.
     */
    private static synchronized Object excludeSongsInternal(Context context, List songs) {
        ArrayList<Integer> songIds = getExcludedSongIdList(context);
        for (Song song : (List<Song>) songs) {
            songIds.add(song.getCursorId());
        }
        AppModule.getInstance().getOrInitDaoHelper(context).excludeSongs((List<Song>) songs, true);
        saveExcludedSongIds(context, songIds);
        return true;
    }

    /**
     * Starts the exclusion and then logs "ok"; dialog and which are not used.
     */
    private static void onExcludeConfirmed(Context context, List<Song> songs, String where, MaterialDialog dialog, DialogAction which) {
        excludeSongs(context, songs);
        FirebaseEvents.logEvent(where, "ok", "popup_add_to_blacklist");
    }

    private static void onExcludeCancelled(String where, MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logEvent(where, "cancel", "popup_add_to_blacklist");
    }

    /**
     * Ids are read before the key is removed, so the DAO can re-include exactly those songs; the
     * false return only satisfies fromCallable.
     */
    private static Object clearSongExcludes(Context context) {
        List<Integer> songIds = getExcludedSongIdList(context);
        SharedPreferences sp = getSongPrefs(context);
        sp.edit().remove("exclude").apply();
        AppModule.getInstance().getDaoHelper().includeSongByIds(songIds, null);
        return false;
    }

    // --- Utils method ---
    private static SharedPreferences getSongPrefs(Context context) {
        return getPrefs(context, "songs_pre");
    }

    private static SharedPreferences getFolderPrefs(Context context) {
        return getPrefs(context, "folder_pre");
    }

    /**
     * MODE_PRIVATE makes both files readable only by this app.
     */
    private static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A missing or empty value gives an empty set, and malformed JSON is logged and also gives an
     * empty set; duplicates in the stored array collapse.
     */
    public static HashSet<Integer> getExcludedSongIds(Context context) {
        SharedPreferences sp = getSongPrefs(context);
        String excludedSongStr = sp.getString("exclude", "");
        HashSet<Integer> excludedSongIds = new HashSet<>();
        if (!TextUtils.isEmpty(excludedSongStr)) {
            Type type = new TypeToken<HashSet<Integer>>() {
            }.getType();
            try {
                excludedSongIds = new Gson().fromJson(excludedSongStr, type);
            } catch (JsonSyntaxException e) {
                DebugLog.loge(e);
            }

        }
        return excludedSongIds;
    }

    /**
     * A null context gives an empty list; after a parse error, entries read before it stay in the
     * result.
     */
    public static List<String> getExcludedFolders(Context context) {
        List<String> excludedFolders = new ArrayList<>();
        if (context != null) {
            String json = getExcludedFoldersJson(context);
            try {
                JSONArray jsonArray = new JSONArray(json);
                int iSize = jsonArray.length();
                for (int i = 0; i < iSize; i++) {
                    excludedFolders.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return excludedFolders;
    }

    /**
     * On the first call, while the migrated flag is 0, a value kept through SharedPreference under
     * a separate key is moved into this file's "exclude" key, the separate key is cleared, and the
     * flag is set to 1. If there is no such value, "[]" is returned and only the flag is written.
     * Later calls read "exclude", defaulting to "[]".
     */
    public static String getExcludedFoldersJson(Context context) {
        SharedPreferences sp = getFolderPrefs(context);

        // One editor holds both the moved value and the flag, so both are committed by the single
        // apply() below.
        SharedPreferences.Editor editor = sp.edit();
        int migrated = sp.getInt("migrated", 0);
        String excludeJson = "[]";

        if (migrated == 0) {
            String oldExclude = SharedPreference.getString(context, "com.toh.mp3.music.playerEXCLUDE_FOLDERS", null);
            if (oldExclude != null) {
                SharedPreference.setString(context, "com.toh.mp3.music.playerEXCLUDE_FOLDERS", null);
                //Move old data to new file prefs
                editor.putString("exclude", oldExclude);
                excludeJson = oldExclude;
            }

            editor.putInt("migrated", 1).apply();
        } else {
            excludeJson = sp.getString("exclude", "[]");
        }
        return excludeJson;
    }

    /**
     * Reads the same stored array as getExcludedSongIds but keeps order and duplicates; a missing,
     * empty or malformed value gives an empty list.
     */
    public static ArrayList<Integer> getExcludedSongIdList(Context context) {
        SharedPreferences sp = getSongPrefs(context);
        String excludedSongStr = sp.getString("exclude", "");
        ArrayList<Integer> excludedSongIds = new ArrayList<>();
        if (!TextUtils.isEmpty(excludedSongStr)) {
            Type type = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            try {
                excludedSongIds = new Gson().fromJson(excludedSongStr, type);
            } catch (JsonSyntaxException e) {
                DebugLog.loge(e);
            }

        }
        return excludedSongIds;
    }

    public static void notifyExcludeChanged() {
        // Posts a cancelable SONG_LIST_CHANGED envelope on the default EventBus.
        EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED).setCancelable(true));
    }
}
