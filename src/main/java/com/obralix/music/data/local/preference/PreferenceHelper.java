/*
 * Persists the player's settings, sort choices, tab layout, cover overrides, folder pins and
 * last-played song in Android SharedPreferences. Most settings live in the default preferences
 * file. They are written through putBooleanPref, putIntPref and putStringPref and mostly read back
 * through the SharedPreference utility with a per-key default, so a setter and its getter agree
 * only while both name the exact same key string. Cover paths, cover timestamps, folder pins and
 * the current song use their own private files. Several setters also post an EventEnvelope on the
 * default EventBus, some after a 250 ms Handler delay, so subscribers can reload. Process-wide
 * state such as the first-launch tri-state, the divider-line cache and the text-size and shape
 * codes sits in static fields, and the delegating methods near the end give other names for the
 * same stored values.
 */
package com.obralix.music.data.local.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.toh.mp3.music.player.R;
import com.obralix.music.app_widgets.MusicAppWidget;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.PlayerTheme;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.WidgetBlur;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.data.models.sorts.FolderSort;
import com.obralix.music.data.models.sorts.GenreSort;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.data.models.sorts.TrashSort;
import com.obralix.music.data.models.videos.PlaylistVideoSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import app.config.AppConstants;
import app.events.EventEnvelope;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import overlay.OverlayPermissionHelper;

import tabs.LocaleHelper;
import tabs.TabItem;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so the class is used as a namespace; the static fields below hold
 * process-wide state that starts over when the process restarts.
 */
public class PreferenceHelper {
    // 0 = not checked yet, -1 = first launch, 1 = not the first launch
    private static int firstOpenState = 0;

    /**
     * Lyric text sizes offered as small, default and large; defaultLyricsTextSize is also the
     * fallback getLyricsTextSize returns when nothing is stored. They are public mutable statics,
     * so a change anywhere affects every later reader in the process.
     */
    public static int textSizeSmall = 14;
    public static int defaultLyricsTextSize = 18;
    public static int textSizeLarge = 22;

    /**
     * Read straight from the default SharedPreferences rather than through SharedPreference, with
     * true when unset; setOpenPlayerWhenClick writes the same key there through putBooleanPref.
     */
    public static boolean isOpenPlayerWhenClick(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.toh.mp3.music.playerOPEN_PLAYER_WHEN_CLICK", true);
    }

    public static void setOpenPlayerWhenClick(Context context, boolean open) {
        putBooleanPref(context, "com.toh.mp3.music.playerOPEN_PLAYER_WHEN_CLICK", open);
    }

    /**
     * Defaults to true; isGaplessPlayback and isPreloadNextEnabled further down read this same
     * key, so one switch drives both.
     */
    public static boolean getGaplessPlay(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerGAPLESS_PLAY", true);
    }

    /**
     * Written with putBooleanPref into the default file while the getter reads through
     * SharedPreference; the identical key string is what ties the pair together, so any edit to
     * one key must be made in both places.
     */
    public static void setGaplessPlay(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerGAPLESS_PLAY", check);
    }

    /**
     * Both scan-location flags default to false, so neither internal storage nor SD card counts as
     * selected until a setter stores true.
     */
    public static boolean getScanInternalStorage(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSCAN_INTERNAL_STORAGE", false);
    }

    public static void setScanInternalStorage(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerSCAN_INTERNAL_STORAGE", check);
    }

    public static boolean getScanSdCard(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSCAN_SD_CARD", false);
    }

    public static void setScanSdCard(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerSCAN_SD_CARD", check);
    }

    public static boolean getShowImportLyricsDialog(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSHOW_IMPORT_LYRICS_DIALOG", true);
    }

    /**
     * Written through SharedPreference.setBoolean rather than putBooleanPref;
     * isSearchOnlineGuideEnabled also reads this key, so storing false here turns off both the
     * import dialog and that guide.
     */
    public static void setShowImportLyricsDialog(Context context, boolean showed) {
        SharedPreference.setBoolean(context, "com.toh.mp3.music.playerSHOW_IMPORT_LYRICS_DIALOG", showed);
    }

    /**
     * The sort is stored as text and turned back by AlbumSort.getAlbumSort; the default passed in
     * is AlbumSort.NAME's string, so an unset key goes through the same parse path as a stored
     * one.
     */
    public static AlbumSort getAlbumSort(Context context) {
        return AlbumSort.getAlbumSort(SharedPreference.getString(context, "com.toh.mp3.music.playerALBUM_SORT_BY", AlbumSort.NAME.toString()));
    }

    /**
     * Stores sort.toString(), the text getAlbumSort hands to AlbumSort.getAlbumSort; a null sort
     * throws on toString before anything is written.
     */
    public static void setAlbumSortBy(Context context, AlbumSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerALBUM_SORT_BY", sort.toString());
    }

    public static boolean getAlbumSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerALBUM_SORT_ASCENDING", true);
    }

    public static void setAlbumSortAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerALBUM_SORT_ASCENDING", check);
    }

    public static ArtistSort getArtistSort(Context context) {
        return ArtistSort.getArtistSort(SharedPreference.getString(context, "com.toh.mp3.music.playerARTIST_SORT_BY", ArtistSort.NAME.toString()));
    }

    public static void setArtistSortBy(Context context, ArtistSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerARTIST_SORT_BY", sort.toString());
    }

    public static boolean getArtistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerARTIST_SORT_ASCENDING", true);
    }

    public static void setArtistSortAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerARTIST_SORT_ASCENDING", check);
    }

    public static GenreSort getGenreSort(Context context) {
        return GenreSort.getGenreSort(SharedPreference.getString(context, "com.toh.mp3.music.playerGENRE_SORT_BY", GenreSort.NAME.toString()));
    }

    public static void setGenreSortBy(Context context, GenreSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerGENRE_SORT_BY", sort.toString());
    }

    public static boolean getGenreSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerGENRE_SORT_ASCENDING", true);
    }

    public static void setGenreSortAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerGENRE_SORT_ASCENDING", check);
    }

    /**
     * SongSort values are parsed by getSongSortFromValue; the same store-as-text pattern, each
     * with its own key, serves the album, artist, genre, playlist and folder detail lists and the
     * audiobook and add-to-book lists further down.
     */
    public static SongSort getSongSortBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, "com.toh.mp3.music.playerSONG_SORT_BY", SongSort.NAME.toString()));
    }

    public static void setSongSortBy(Context context, SongSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerSONG_SORT_BY", sort.toString());
    }

    public static boolean getSongSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSONG_SORT_ASCENDING", true);
    }

    public static void setSongSortAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerSONG_SORT_ASCENDING", check);
    }

    /**
     * PlayerTheme is stored as its string form, with PlayerTheme.DEFAULT's string handed to the
     * parser when nothing is stored.
     */
    public static PlayerTheme getPlayerTheme(Context context) {
        return PlayerTheme.getPlayerTheme(SharedPreference.getString(context, "com.toh.mp3.music.playerPLAYER_THEME", PlayerTheme.DEFAULT.toString()));
    }

    public static void setPlayerTheme(Context context, PlayerTheme theme) {
        putStringPref(context, "com.toh.mp3.music.playerPLAYER_THEME", theme.toString());
    }

    public static boolean isSubtitleEnabled(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerON_OFF_SUBTITLE", false);
    }

    public static void setOnOffSubtitle(Context context, boolean on) {
        putBooleanPref(context, "com.toh.mp3.music.playerON_OFF_SUBTITLE", on);
    }

    /**
     * Posts SONG_LIST_CHANGED on the default EventBus so subscribers can reload their song lists;
     * notifySongListChangedAgain posts the identical event, so the two behave the same.
     */
    private static void notifySongListChanged() {
        EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
    }

    private static void notifySongListChangedAgain() {
        EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
    }

    /**
     * The fallback is read from AdsRemoteConfig on each call, so until the user stores a choice
     * the result follows the current remote value and may change between calls. This key has a dot
     * between the prefix and the name, unlike most keys here, and must stay exactly as written to
     * find stored values.
     */
    public static boolean getShowNotificationNewMedia(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.player.SHOW_NOTIFICATION_NEW_MEDIA", AdsRemoteConfig.getInstance().isNotifyNewMediaEnabled());
    }

    public static void setShowNotificationNewMedia(Context context, boolean show) {
        SharedPreference.setBoolean(context, "com.toh.mp3.music.player.SHOW_NOTIFICATION_NEW_MEDIA", show);
    }

    /**
     * Same pattern as the new-media switch: unset means whatever the remote config reports at the
     * moment of the call.
     */
    public static boolean getShowNotificationRecommendMusic(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.player.SHOW_NOTIFICATION_RECOMMEND_MUSIC", AdsRemoteConfig.getInstance().isNotifyRecommendMusicEnabled());
    }

    public static void setShowNotificationRecommendMusic(Context context, boolean show) {
        SharedPreference.setBoolean(context, "com.toh.mp3.music.player.SHOW_NOTIFICATION_RECOMMEND_MUSIC", show);
    }

    /**
     * Default true; isResumeAfterCall reads the same key.
     */
    public static boolean getResumeWhenCallEnded(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerRESUME_WHEN_CALL_ENDED", true);
    }

    public static void setResumeWhenCallEnded(Context context, boolean resume) {
        putBooleanPref(context, "com.toh.mp3.music.playerRESUME_WHEN_CALL_ENDED", resume);
    }

    /**
     * Defaults to 3 when unset; getAudioFocusMode returns this same stored value under another
     * name.
     */
    public static int getAudioFocusLevels(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerAUDIO_FOCUS_LEVELS", 3);
    }

    public static void setAudioFocusLevels(Context context, int level) {
        putIntPref(context, "com.toh.mp3.music.playerAUDIO_FOCUS_LEVELS", level);
    }

    /**
     * Custom-theme effect alpha defaults to 0 and blur to 75; both are stored exactly as passed,
     * with no range check here.
     */
    public static int getCusThemeEffAlpha(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerCUS_THEME_EFF_ALPHA", 0);
    }

    public static void setCusThemeEffAlpha(Context context, int alpha) {
        putIntPref(context, "com.toh.mp3.music.playerCUS_THEME_EFF_ALPHA", alpha);
    }

    public static int getCusThemeEffBlur(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerCUS_THEME_EFF_BLUR", 75);
    }

    public static void setCusThemeEffBlur(Context context, int blur) {
        putIntPref(context, "com.toh.mp3.music.playerCUS_THEME_EFF_BLUR", blur);
    }

    /**
     * SystemClock.elapsedRealtime counts milliseconds since boot, so the stored value is only
     * comparable with readings from the same boot; after a reboot it can be larger than the
     * current clock.
     */
    public static void setLastTimeUseApp(Context context) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        SharedPreference.setLong(context, "com.toh.mp3.music.playerLAST_TIME_USE_APP", elapsedRealtime);
    }

    /**
     * Returns 0 when no time has ever been stored.
     */
    public static long getLastTimeUseApp(Context context) {
        return SharedPreference.getLong(context, "com.toh.mp3.music.playerLAST_TIME_USE_APP", 0);
    }

    /**
     * Maps oldPath to newPath in the albumcvprf file, then stamps the current wall-clock time
     * under MusicUtils.getAlbumCoverPath(newPath) in the cover-time file, so
     * getCustomCoverImageTime for that path returns when the cover was last replaced.
     */
    public static void saveAlbumCover(Context context, String oldPath, String newPath) {
        SharedPreferences prf = context.getSharedPreferences("albumcvprf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prf.edit();
        editor.putString(oldPath, newPath);
        editor.apply();
        saveCustomCoverTime(context, MusicUtils.getAlbumCoverPath(newPath), System.currentTimeMillis());
    }

    /**
     * Returns null when no override is stored for keyAlbum.
     */
    public static String getAlbumCoverValue(Context context, String keyAlbum) {
        SharedPreferences prf = context.getSharedPreferences("albumcvprf", Context.MODE_PRIVATE);
        return prf.getString(keyAlbum, null);
    }

    /**
     * The stored value is read before the entry is removed because the timestamp key is derived
     * from it; reversing the order would lose the path needed to clear the timestamp.
     */
    public static void removeAlbumCover(Context context, String keyAlbum) {
        String value = getAlbumCoverValue(context, keyAlbum);
        SharedPreferences prf = context.getSharedPreferences("albumcvprf", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prf.edit();
        edit.remove(keyAlbum);
        edit.apply();
        removeCustomCoverImage(context, MusicUtils.getAlbumCoverPath(value));
    }

    /**
     * Same as saveAlbumCover but for artists, except that it uses commit, which writes to disk
     * synchronously on the calling thread before the timestamp is stamped, whereas the album
     * variant uses apply.
     */
    public static void saveArtistCover(Context context, String oldPath, String newPath) {
        SharedPreferences prf = context.getSharedPreferences("artistcvprf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prf.edit();
        editor.putString(oldPath, newPath);
        editor.commit();
        saveCustomCoverTime(context, MusicUtils.getArtistCoverPath(newPath), System.currentTimeMillis());
    }

    public static String getArtistCoverValue(Context context, String keyArtist) {
        SharedPreferences prf = context.getSharedPreferences("artistcvprf", Context.MODE_PRIVATE);
        return prf.getString(keyArtist, null);
    }

    /**
     * Mirrors removeAlbumCover: fetch the value first, drop the entry, then clear the timestamp
     * keyed by MusicUtils.getArtistCoverPath of the fetched value.
     */
    public static void removeArtistCover(Context context, String keyArtist) {
        String value = getArtistCoverValue(context, keyArtist);
        SharedPreferences prf = context.getSharedPreferences("artistcvprf", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prf.edit();
        edit.remove(keyArtist);
        edit.apply();
        removeCustomCoverImage(context, MusicUtils.getArtistCoverPath(value));
    }

    /**
     * Timestamps live in their own file keyed by cover path and are shared by album and artist
     * covers; a second save for the same path overwrites the earlier time.
     */
    public static void saveCustomCoverTime(Context context, String path, long timeCover) {
        SharedPreferences prf = context.getSharedPreferences("custom_cover_image_prf", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prf.edit();
        edit.putLong(path, timeCover);
        edit.apply();
    }

    /**
     * Returns -1 when no time has been recorded for path, which also covers a cover whose
     * timestamp was removed.
     */
    public static long getCustomCoverImageTime(Context context, String path) {
        SharedPreferences prf = context.getSharedPreferences("custom_cover_image_prf", Context.MODE_PRIVATE);
        return prf.getLong(path, -1);
    }

    /**
     * Called by both remove methods with the derived path, so each removal clears exactly that one
     * timestamp entry.
     */
    public static void removeCustomCoverImage(Context context, String path) {
        SharedPreferences prf = context.getSharedPreferences("custom_cover_image_prf", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prf.edit();
        edit.remove(path);
        edit.apply();
    }

    /**
     * Read as isAutoLoadSubtitle but written by setAutoSelectSubtitle; both use the
     * AUTO_SELECT_SUBTITLE key, default false.
     */
    public static boolean isAutoLoadSubtitle(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerAUTO_SELECT_SUBTITLE", false);
    }

    public static void setAutoSelectSubtitle(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerAUTO_SELECT_SUBTITLE", check);
    }

    /**
     * Read directly from the default SharedPreferences with true when unset;
     * isRememberLastTabUnset checks whether this key exists at all, which this getter cannot tell
     * apart from a stored true.
     */
    public static boolean getRememberTabPosition(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.toh.mp3.music.playerREMEMBER_TAB_POSITION", true);
    }

    public static void setRememberTabPosition(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerREMEMBER_TAB_POSITION", check);
    }

    /**
     * Default true; isPauseOnDisconnect reads the same key.
     */
    public static boolean getOnOffMusicHeadphoneDetach(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerON_OFF_MUSIC_HEADPHONE_DETACH", true);
    }

    public static void setOnOffMusicHeadphoneDetach(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerON_OFF_MUSIC_HEADPHONE_DETACH", check);
    }

    /**
     * Default false; isLockScreenEnabled and setLockScreenEnabled are alternate names for this
     * key.
     */
    public static boolean getOnOffPlayLockscreen(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerON_OFF_PLAY_LOCKSCREEN", false);
    }

    public static void setOnOffPlayLockscreen(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerON_OFF_PLAY_LOCKSCREEN", check);
    }

    /**
     * Default false; isAutoPlayOnConnect reads the same key.
     */
    public static boolean getOnOffAllowAutoplay(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerON_OFF_ALLOW_AUTOPLAY", false);
    }

    public static void setOnOffAllowAutoplay(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerON_OFF_ALLOW_AUTOPLAY", check);
    }

    public static boolean getOnOffFadeVolume(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerON_OFF_FADE_VOLUME", false);
    }

    public static void setOnOffFadeVolume(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerON_OFF_FADE_VOLUME", check);
    }

    /**
     * The stored flag is read only on the first call in a process. That call also writes false, so
     * the next process sees a later launch while this one keeps answering true until
     * setFirstLaunchDone. Trace: on a fresh install the first call reads true, caches -1 and
     * returns true; the next call skips storage and returns true again; after a restart the flag
     * reads false and 1 is cached.
     */
    public static boolean isFirstLaunch(Context context) {
        if (firstOpenState == 0) {
            if (SharedPreference.getBoolean(context, "com.toh.mp3.music.playerFIRST_APP_OPENED", true)) {
                firstOpenState = -1;
                putBooleanPref(context, "com.toh.mp3.music.playerFIRST_APP_OPENED", false);
            } else {
                firstOpenState = 1;
            }
        }
        // Only -1 means first launch; 0 cannot reach this line because both branches above replace
        // it.
        return firstOpenState < 0;
    }

    public static void setDefaultBackgroundPlayingPlayer(Context context, int val) {
        putIntPref(context, "com.toh.mp3.music.playerDEFAULT_BACKGROUND_PLAYING_PLAYER", val);
    }

    /**
     * Builds one Folder per stored entry, passing the value's string as the first argument, the
     * key as the second and -1 as the third. The order follows the key set of getAll's map, not
     * the order pins were added, and an empty file gives an empty list.
     */
    public static List<Folder> getFolderPinList(Context context) {
        SharedPreferences prf = context.getSharedPreferences("folderpinprf", Context.MODE_PRIVATE);
        Map<String, ?> map = prf.getAll();
        Set<String> keys = map.keySet();
        List<Folder> folders = new ArrayList<>();
        for (String k : keys) {
            Object valuePath = map.get(k);
            folders.add(new Folder(valuePath.toString(), k, -1));
        }
        return folders;
    }

    /**
     * Looks folderPath up as a key, so it only finds pins added with that same string as the key
     * argument of addFolderPin.
     */
    public static boolean hasFolderPin(Context context, String folderPath) {
        SharedPreferences prf = context.getSharedPreferences("folderpinprf", Context.MODE_PRIVATE);
        return prf.getString(folderPath, null) != null;
    }

    /**
     * An existing pin with the same key is overwritten, so one key never yields two pins.
     */
    public static void addFolderPin(Context context, String key, String folderPath) {
        SharedPreferences prf = context.getSharedPreferences("folderpinprf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prf.edit();
        editor.putString(key, folderPath);
        editor.apply();
    }

    /**
     * Removing a key that is not present leaves the file unchanged.
     */
    public static void removeFolderPin(Context context, String keyFolder) {
        SharedPreferences prf = context.getSharedPreferences("folderpinprf", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prf.edit();
        editor.remove(keyFolder);
        editor.apply();
    }

    /**
     * Default true; isHideShortSongs, isDurationFilterEnabled and isIgnoreSongDurationEnabled all
     * read this key.
     */
    public static boolean getOnOffHideSong(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerON_OFF_HIDE_SONG", true);
    }

    /**
     * Stores the flag and posts SONG_LIST_CHANGED 250 ms later. new Handler() binds to the calling
     * thread's Looper, so this must be called from a thread that has one, such as the main thread,
     * and the event is posted on that thread.
     */
    public static void setHideSongAndNotify(Context context, boolean show) {
        putBooleanPref(context, "com.toh.mp3.music.playerON_OFF_HIDE_SONG", show);
        Handler handler = new Handler();
        handler.postDelayed(() -> notifySongListChangedAgain(), 250);
    }

    /**
     * Defaults to 10000, which the setter names milliseconds, that is 10 seconds.
     */
    public static long getDurationIgnoreSongWhenScan(Context context) {
        return SharedPreference.getLong(context, "com.toh.mp3.music.playerDURATION_IGNORE_SONG_WHEN_SCAN", 10000);
    }

    public static void setDurationIgnoreSongWhenScan(Context context, long milisecond) {
        SharedPreference.setLong(context, "com.toh.mp3.music.playerDURATION_IGNORE_SONG_WHEN_SCAN", milisecond);
    }

    /**
     * Defaults to 1024 * 50 = 51200; the value is stored and returned as given, with no unit
     * conversion.
     */
    public static long getSizeIgnoreSongWhenScan(Context context) {
        return SharedPreference.getLong(context, "com.toh.mp3.music.playerSIZE_IGNORE_SONG_WHEN_SCAN", 1024 * 50);
    }

    public static void setSizeIgnoreSongWhenScan(Context context, long sizeKb) {
        SharedPreference.setLong(context, "com.toh.mp3.music.playerSIZE_IGNORE_SONG_WHEN_SCAN", sizeKb);
    }

    /**
     * Serialises the list to a JSON array with Gson; a null list is stored as the text null.
     */
    public static void setSelectedFolderScan(Context context, List<String> folders) {
        SharedPreference.setString(context, "com.toh.mp3.music.playerLIST_SELECTED_FOLDER_SCAN", new Gson().toJson(folders));
    }

    /**
     * An empty stored string, including the never-set case, gives a new empty list. A stored JSON
     * null, as written for a null list, makes Gson return null instead, so callers can still
     * receive null.
     */
    public static ArrayList<String> getSelectedFolderScan(Context context) {
        String json = SharedPreference.getString(context, "com.toh.mp3.music.playerLIST_SELECTED_FOLDER_SCAN", "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    public static boolean getOnOffHideDivLine(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerON_OFF_HIDE_DIV_LINE", false);
    }

    /**
     * In-memory copy of the divider-line switch for readers without a Context; it starts false in
     * each process and matches storage only after updateHideDivLine or setHideDivLine has run.
     */
    public static boolean hideDivLineEnabled = false;

    public static void updateHideDivLine(Context context) {
        hideDivLineEnabled = getOnOffHideDivLine(context);
    }

    /**
     * Updates the cached field before storing, so readers of hideDivLineEnabled see the change at
     * once, then reports the choice through FirebaseEvents.logExtraEvent.
     */
    public static void setHideDivLine(Context context, boolean on) {
        hideDivLineEnabled = on;
        putBooleanPref(context, "com.toh.mp3.music.playerON_OFF_HIDE_DIV_LINE", on);
        FirebaseEvents.logExtraEvent("settings_function", on ? "st_hide_div_line_enable" : "st_hide_div_line_disable");
    }

    /**
     * Both scan filters, by duration and by size, default to true; these keys are separate from
     * ON_OFF_HIDE_SONG, which the duration aliases near the end read.
     */
    public static boolean getOnOffIgnoreSongByDurationWhenScan(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerON_OFF_IGNORE_SONG_BY_DURATION_WHEN_SCAN", true);
    }

    public static void setOnOffIgnoreSongByDurationWhenScan(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerON_OFF_IGNORE_SONG_BY_DURATION_WHEN_SCAN", check);
    }

    public static boolean getOnOffIgnoreSongBySizeWhenScan(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerON_OFF_IGNORE_SONG_BY_SIZE_WHEN_SCAN", true);
    }

    public static void setOnOffIgnoreSongBySizeWhenScan(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerON_OFF_IGNORE_SONG_BY_SIZE_WHEN_SCAN", check);
    }

    /**
     * Albums default to grid, while artists and genres default to list below.
     */
    public static boolean getGridAlbum(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerGRID_ALBUM", true);
    }

    /**
     * Stores the choice, posts GRID_ALBUM_VIEWS so subscribers can switch layout, and logs
     * album_grid_view or album_list_view under grid_layout_view.
     */
    public static void setGridAlbum(Context context, boolean isGrid) {
        putBooleanPref(context, "com.toh.mp3.music.playerGRID_ALBUM", isGrid);
        EventBus.getDefault().post(new EventEnvelope(Event.GRID_ALBUM_VIEWS));
        if (isGrid)
            FirebaseEvents.logExtraEvent("grid_layout_view", "album_grid_view");
        else
            FirebaseEvents.logExtraEvent("grid_layout_view", "album_list_view");
    }

    public static boolean getGridArtist(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerGRID_ARTIST", false);
    }

    /**
     * Same sequence for artists: store, post GRID_ARTIST_VIEWS, then log the chosen layout.
     */
    public static void setGridArtist(Context context, boolean isGrid) {
        putBooleanPref(context, "com.toh.mp3.music.playerGRID_ARTIST", isGrid);
        EventBus.getDefault().post(new EventEnvelope(Event.GRID_ARTIST_VIEWS));
        if (isGrid)
            FirebaseEvents.logExtraEvent("grid_layout_view", "artist_grid_view");
        else
            FirebaseEvents.logExtraEvent("grid_layout_view", "artist_list_view");
    }

    public static boolean getGridGenre(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerGRID_GENRE", false);
    }

    /**
     * Same sequence for genres, with GRID_GENRE_VIEWS.
     */
    public static void setGridGenre(Context context, boolean isGrid) {
        putBooleanPref(context, "com.toh.mp3.music.playerGRID_GENRE", isGrid);
        EventBus.getDefault().post(new EventEnvelope(Event.GRID_GENRE_VIEWS));
        if (isGrid)
            FirebaseEvents.logExtraEvent("grid_layout_view", "genre_grid_view");
        else
            FirebaseEvents.logExtraEvent("grid_layout_view", "genre_list_view");
    }

    /**
     * Parses AppConstants.CONFIG_LIST as a bracketed comma list; a value such as [30, 31, 35]
     * becomes ids 30, 31 and 35 at positions 0, 1 and 2. The shown set and the order both come
     * from that same constant, so each id matches itself and every returned tab is marked shown;
     * stored order is ignored here, unlike getTabItemsWithOrder.
     */
    public static List<TabItem> getTabItems(Context context) {
        List<TabItem> tabItems = new ArrayList<>();
        String config = AppConstants.CONFIG_LIST;
        config = config.replace("[", "");
        config = config.replace("]", "");
        final String[] configList = config.split(",");

        String allConfig = AppConstants.CONFIG_LIST;
        allConfig = allConfig.replace("[", "");
        allConfig = allConfig.replace("]", "");
        final String[] allConfigList = allConfig.split(",");

        for (int i = 0; i < allConfigList.length; i++) {
            // parseInt throws NumberFormatException for an entry that is not an integer after
            // trimming, including an empty entry left by a trailing comma.
            int tabId = Integer.parseInt(allConfigList[i].trim());
            TabItem tabItem = new TabItem(tabId, getTabTitle(context, tabId), i);
            boolean isAdded = false;
            // Linear membership test against the shown ids; setShown gets true only when one
            // matches.
            for (String s : configList) {
                if (tabId == Integer.parseInt(s.trim())) {
                    isAdded = true;
                    break;
                }
            }
            tabItem.setShown(isAdded);
            tabItems.add(tabItem);
        }
        return tabItems;
    }

    /**
     * True when no shortcut version of at least 1 was recorded or when the UI language differs
     * from the one stored by markAppShortcutCreated. For example, stored en with the locale now fr
     * gives true, while en in both with version 1 gives false. A null context returns false, so no
     * rebuild is requested.
     */
    public static boolean isShortcutVersionOutdated(Context context) {
        if (context == null) {
            return false;
        }
        Integer version = SharedPreference.getInt(context, "APP_SHORTCUT_VERSION", 0);
        Locale locale = LocaleHelper.getLocale(context.getResources());
        // A null locale counts as the empty language, which equals the unset stored default, so
        // with no locale and nothing stored only the version decides.
        String currentLanguage = locale != null ? locale.getLanguage() : "";
        String lastLanguage = SharedPreference.getString(context, "APP_SHORTCUT_LANGUAGE", "");
        boolean languageChanged = !TextUtils.equals(currentLanguage, lastLanguage);
        return version < 1 || languageChanged;
    }

    /**
     * Records version 1 and the current language; calling it after shortcuts are built makes
     * isShortcutVersionOutdated return false until the language changes.
     */
    public static void markAppShortcutCreated(Context context) {
        if (context == null) {
            return;
        }
        Locale locale = LocaleHelper.getLocale(context.getResources());
        String currentLanguage = locale != null ? locale.getLanguage() : "";
        SharedPreference.setInt(context, "APP_SHORTCUT_VERSION", 1);
        SharedPreference.setString(context, "APP_SHORTCUT_LANGUAGE", currentLanguage);
    }

    public static void setCurrentTabPosition(Context context, int position) {
        putIntPref(context, "com.toh.mp3.music.playerCURRENT_TAB_POSITION", position);
    }

    /**
     * Photo and video tabs keep positions separate from the main tab position.
     */
    public static void setCurrentTabPhotoPosition(Context context, int position) {
        putIntPref(context, "com.toh.mp3.music.playerCURRENT_TAB_PHOTO_POSITION", position);
    }

    public static void setCurrentTabVideoPosition(Context context, int position) {
        putIntPref(context, "com.toh.mp3.music.playerCURRENT_TAB_VIDEO_POSITION", position);
    }

    /**
     * Read through getIntPref from the default file; -1 when no tab has been saved, while the
     * photo and video positions default to 0.
     */
    public static int getCurrentTabPosition(Context context) {
        return getIntPref(context, "com.toh.mp3.music.playerCURRENT_TAB_POSITION", -1);
    }

    public static int getCurrentTabPhotoPosition(Context context) {
        return getIntPref(context, "com.toh.mp3.music.playerCURRENT_TAB_PHOTO_POSITION", 0);
    }

    public static int getCurrentTabVideoPosition(Context context) {
        return getIntPref(context, "com.toh.mp3.music.playerCURRENT_TAB_VIDEO_POSITION", 0);
    }

    /**
     * Writes two lists as Arrays.toString text, such as [31, 30, 35], in the bracketed form
     * getTabItemsWithOrder strips. Nothing is written when no tab is shown, so the previous layout
     * stays.
     */
    public static void saveTabOrder(Context context, List<TabItem> listNewTabInfo) {
        int tabSize = 0;
        for (TabItem tabItem : listNewTabInfo) {
            if (tabItem.shown) {
                tabSize++;
            }
        }
        if (tabSize == 0) return;
        // Shown ids are collected in the list's current order, before the sort below, so their
        // order follows the input list rather than position.
        Integer[] listOrderShowTab = new Integer[tabSize];
        Integer[] listOrderAllTab = new Integer[listNewTabInfo.size()];
        int i = 0;
        for (int j = 0; j < listNewTabInfo.size(); j++) {
            TabItem tabItem = listNewTabInfo.get(j);
            if (tabItem.shown) {
                listOrderShowTab[i] = tabItem.id;
                i++;
            }
        }
        // Sorts the caller's list in place by position, so the caller sees its list reordered
        // after this returns. Trace: ids 30, 31 and 35 with positions 1, 0 and 2 and only 35
        // hidden give shown [30, 31] and all [31, 30, 35].
        Collections.sort(listNewTabInfo, new Comparator<TabItem>() {
            public int compare(TabItem o1, TabItem o2) {
                if (o1.position == o2.position) {
                    return 0;
                } else if (o1.position > o2.position) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        for (int j = 0; j < listNewTabInfo.size(); j++) {
            TabItem tabItem = listNewTabInfo.get(j);
            listOrderAllTab[j] = tabItem.id;
        }

        // Both lists go through putStringPref into the default file, under keys without the shared
        // prefix.
        putStringPref(context, "NEW_TAB_SHOWED_LIST", Arrays.toString(listOrderShowTab));
        putStringPref(context, "ALL_TAB_ORDER_LIST", Arrays.toString(listOrderAllTab));
    }

    /**
     * Shown ids come from NEW_TAB_SHOWED_LIST, then the older TAB_SHOWED key, then
     * AppConstants.CONFIG_LIST; the full order comes from ALL_TAB_ORDER_LIST or the same constant,
     * and each tab's position is its index in that order.
     */
    public static List<TabItem> getTabItemsWithOrder(Context context) {
        String configShow = SharedPreference.getString(context, "NEW_TAB_SHOWED_LIST", null);
        if (configShow == null) {
            configShow = SharedPreference.getString(context, "com.toh.mp3.music.playerTAB_SHOWED", AppConstants.CONFIG_LIST);
        }
        configShow = configShow.replace("[", "");
        configShow = configShow.replace("]", "");
        String[] configShowList = configShow.split(",");

        // Any stored tab id below 10 resets the shown tabs to the default list
        for (String aConfigShowList : configShowList) {
            // Integer.valueOf throws NumberFormatException on a non-numeric entry, and this method
            // does not catch it.
            int tabId = Integer.valueOf(aConfigShowList.trim());
            if (tabId < 10) {
                String config = AppConstants.CONFIG_LIST;
                config = config.replace("[", "");
                config = config.replace("]", "");
                configShowList = config.split(",");
                break;
            }
        }
        // The full order gets no below-10 check, so stored ids from either numbering are used as
        // they are; getTabTitle maps both.
        String allConfig = SharedPreference.getString(context, "ALL_TAB_ORDER_LIST", AppConstants.CONFIG_LIST);
        allConfig = allConfig.replace("[", "");
        allConfig = allConfig.replace("]", "");
        String[] allConfigList = allConfig.split(",");

        List<TabItem> tabItems = new ArrayList<>();

        for (int i = 0; i < allConfigList.length; i++) {
            int tabId = Integer.valueOf(allConfigList[i].trim());
            // Positions are reassigned as 0, 1, 2 and so on from the stored order, which
            // saveTabOrder sorted by position before saving.
            TabItem tabItem = new TabItem(tabId, getTabTitle(context, tabId), i);
            boolean isAdded = false;
            for (String s : configShowList) {
                if (tabId == Integer.valueOf(s.trim())) {
                    isAdded = true;
                    break;
                }
            }
            tabItem.setShown(isAdded);
            tabItems.add(tabItem);
        }

        return tabItems;
    }

    /**
     * Ids 0 to 8 and 30 to 38 share titles in pairs; for example, 1 and 31 both give the album
     * title. Id 6 or 36, and any id not listed, give the settings title.
     */
    public static String getTabTitle(Context context, int idTab) {
        switch (idTab) {
            case 0:
            case 30:
                return context.getString(R.string.str_tab_song_title);
            case 1:
            case 31:
                return context.getString(R.string.str_tab_album_title);
            case 2:
            case 32:
                return context.getString(R.string.str_tab_artist_title);
            case 3:
            case 33:
                return context.getString(R.string.str_tab_playlist_title);
            case 4:
            case 34:
                return context.getString(R.string.str_book_tab_title);
            case 5:
            case 35:
                return context.getString(R.string.str_tab_folders_title);
            case 7:
            case 37:
                return context.getString(R.string.str_tab_genre_title);
            case 8:
            case 38:
                return context.getString(R.string.str_tab_home_title);
            case 6:
            case 36:
            default:
                return context.getString(R.string.str_toolbar_settings);
        }
    }

    /**
     * Video repeat mode is an int code, 0 when unset.
     */
    public static int getVideoRepeatMode(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerVIDEO_REPEAT_MODE", 0);
    }

    public static void setVideoRepeatMode(Context context, int mode) {
        putIntPref(context, "com.toh.mp3.music.playerVIDEO_REPEAT_MODE", mode);
    }

    public static void setPrivacyPolicyShown(Context context) {
        SharedPreference.setBoolean(context, "PRIVACY_POLICY_DIALOG_SHOWN", true);
    }

    /**
     * True until setPrivacyPolicyShown stores the flag; nothing in this class clears it again.
     */
    public static boolean shouldShowPrivacyPolicy(Context context) {
        return !SharedPreference.getBoolean(context, "PRIVACY_POLICY_DIALOG_SHOWN", false);
    }

    public static void setSongCount(Context context, int count) {
        putIntPref(context, "com.toh.mp3.music.playerSONG_COUNT", count);
    }

    public static int getSongCount(Context context) {
        // -1 means no count has been stored yet, which keeps it distinct from a stored 0.
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerSONG_COUNT", -1);
    }

    /**
     * isSavePlayedPositionEnabled and isRememberPlaybackPosition read this same key.
     */
    public static void setSavePlayedSong(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerSAVE_PLAYED_SONG", check);
    }

    public static boolean getSavePlayedSong(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSAVE_PLAYED_SONG", false);
    }

    /**
     * Both one-shot photo flags default to true and are stored exactly as the caller passes them.
     */
    public static boolean getFirstPhotoTabAdded(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerFIRST_PHOTO_TAB_ADDED", true);
    }

    public static void setFirstPhotoTabAdded(Context context, boolean firstAdded) {
        putBooleanPref(context, "com.toh.mp3.music.playerFIRST_PHOTO_TAB_ADDED", firstAdded);
    }

    public static void setFirstDialogPhotoLimit(Context context, boolean isShowed) {
        putBooleanPref(context, "com.toh.mp3.music.playerFIRST_DIALOG_PHOTO_LIMIT", isShowed);
    }

    public static boolean getFirstDialogPhotoLimit(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerFIRST_DIALOG_PHOTO_LIMIT", true);
    }

    /**
     * Trash defaults to TIME_DELETION and, unlike most other sorts here, to descending.
     */
    public static TrashSort getTrashSort(Context context) {
        return TrashSort.getSongSortFromValue(SharedPreference.getString(context, "com.toh.mp3.music.playerTRASH_SONG_SORT_BY", TrashSort.TIME_DELETION.toString()));
    }

    public static void setTrashSort(Context context, TrashSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerTRASH_SONG_SORT_BY", sort.toString());
    }

    public static boolean isTrashSortAsc(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerTRASH_SONG_SORT_ASCENDING", false);
    }

    public static void setTrashSortAsc(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerTRASH_SONG_SORT_ASCENDING", check);
    }

    /**
     * Playlists default to MANUAL rather than NAME; setPlaylistSortBy further down forwards to
     * setPlaylistSort.
     */
    public static PlaylistSort getPlaylistSort(Context context) {
        return PlaylistSort.getPlaylistSort(SharedPreference.getString(context, "com.toh.mp3.music.playerPLAYLIST_SORT_BY", PlaylistSort.MANUAL.toString()));
    }

    public static void setPlaylistSort(Context context, PlaylistSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerPLAYLIST_SORT_BY", sort.toString());
    }

    public static boolean getPlaylistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerPLAYLIST_SORT_ASCENDING", true);
    }

    public static void setPlaylistSortAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerPLAYLIST_SORT_ASCENDING", check);
    }

    public static boolean getPlaylistGotSongEvent(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerPLAYLIST_GOT_SONG_EVENT", false);
    }

    public static void setPlaylistGotSongEvent(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerPLAYLIST_GOT_SONG_EVENT", check);
    }

    /**
     * The key text SHOW_MESSEAGE_DUPLICATE_SONG must stay exactly as written, or stored choices
     * are no longer found.
     */
    public static boolean getShowMessageDuplicateSong(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSHOW_MESSEAGE_DUPLICATE_SONG", false);
    }

    public static void setShowMessageDuplicateSong(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerSHOW_MESSEAGE_DUPLICATE_SONG", check);
    }

    /**
     * Stores the threshold with SharedPreference.setLong, then posts SONG_LIST_CHANGED 250 ms
     * later on the calling thread's Looper, which that thread must have.
     */
    public static void setDurationHideSong(Context context, long time) {
        SharedPreference.setLong(context, "com.toh.mp3.music.playerDURATION_HIDE_SONG", time);
        Handler handler = new Handler();
        handler.postDelayed(() -> notifySongListChanged(), 250);
    }

    /**
     * Defaults to 10000, the same default as the scan duration but under a separate key;
     * getMinDuration and getIgnoreSongDuration read this key.
     */
    public static long getDurationHideSong(Context context) {
        return SharedPreference.getLong(context, "com.toh.mp3.music.playerDURATION_HIDE_SONG", 10000);
    }

    public static boolean getShowGuideVideoFloating(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSHOW_GUIDE_VIDEO_FLOATING", true);
    }

    /**
     * One-way: only false is written, so the guide stays hidden once this runs.
     */
    public static void hideGuideVideoFloating(Context context) {
        putBooleanPref(context, "com.toh.mp3.music.playerSHOW_GUIDE_VIDEO_FLOATING", false);
    }

    /**
     * Likewise one-way, through markSuggestFloatingShown, which only ever writes false.
     */
    public static boolean shouldSuggestFloating(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSUGGESTED_AUTO_VIDEO_MINI_PLAYER", true);
    }

    public static void markSuggestFloatingShown(Context context) {
        putBooleanPref(context, "com.toh.mp3.music.playerSUGGESTED_AUTO_VIDEO_MINI_PLAYER", false);
    }

    /**
     * True only when the stored switch is on and OverlayPermissionHelper reports overlay
     * permission now, so revoking the permission turns the feature off without changing the stored
     * value.
     */
    public static boolean getAutoMiniPlayerEnabled(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerAUTO_MINI_PLAYER", false) && OverlayPermissionHelper.getInstance().canDrawOverlays(context);
    }

    public static void setAutoMiniPlayer(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerAUTO_MINI_PLAYER", check);
    }

    /**
     * One JSON blob per widget class, keyed by SETTING_LAYOUT_WIDGET followed by the class name,
     * so each widget class keeps its own layout.
     */
    public static void saveWidgetLayout(Context context, Class<?> keyClass, WidgetBlur widgetBlur) {
        Gson gson = new Gson();
        putStringPref(context, "SETTING_LAYOUT_WIDGET" + keyClass.getName(), gson.toJson(widgetBlur));
    }

    /**
     * Returns null when nothing is stored for the class, so callers must supply their own default.
     */
    public static WidgetBlur getWidgetLayout(Context context, Class<?> keyClass) {
        String json = SharedPreference.getString(context, "SETTING_LAYOUT_WIDGET" + keyClass.getName(), "");
        if (json.isEmpty()) {
            return null;
        }
        Type type = new TypeToken<WidgetBlur>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * Serialises the song and stores it; success is signalled after saveCurrentSongKey returns,
     * which swallows its own exceptions, while a Gson failure escapes into Single.create and
     * reaches onError.
     */
    private static void saveSongAsync(Context context, Song song, SingleEmitter<Boolean> emitter) {
        String jsonCurrentSong = new GsonBuilder().create().toJson(song);
        saveCurrentSongKey(context, jsonCurrentSong);
        emitter.onSuccess(true);
    }

    /**
     * Stores the JSON under CURRENT_SONG_KEY in currentsongprf. The first time, while
     * NEW_VERSION_KEY is 0, it sets that marker to 1 and clears the older CURRENT_SONG entry in
     * the default file, since putString with null removes a key. Exceptions are swallowed.
     */
    public static void saveCurrentSongKey(Context context, String key) {
        try {
            SharedPreferences prf = context.getSharedPreferences("currentsongprf", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prf.edit();
            edit.putString("CURRENT_SONG_KEY", key);
            // getCurrentSong reads the older key only while this marker is 0, so setting the
            // marker and clearing the old value happen in the same call.
            int versionCurrent = prf.getInt("NEW_VERSION_KEY", 0);
            if (versionCurrent == 0) {
                edit.putInt("NEW_VERSION_KEY", 1);
                String currentSong = SharedPreference.getString(context, "com.toh.mp3.music.playerCURRENT_SONG", null);
                if (currentSong != null) {
                    putStringPref(context, "com.toh.mp3.music.playerCURRENT_SONG", null);
                }
            }
            // The song JSON and the marker are applied in one edit, so both land together.
            edit.apply();
        } catch (Exception e) {
        }
    }

    /**
     * The callback receives true on success and on error alike, so it signals completion, not
     * success. With no observeOn it runs on the io thread, so callers must switch threads before
     * touching views. A null callback is allowed, and the Disposable is not kept, so the save
     * cannot be cancelled.
     */
    public static void saveSongWithCallback(Context context, Song song, Consumer<Boolean> callback) {
        Single.<Boolean>create(emitter -> saveSongAsync(context, song, emitter))
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        try {
                            if (callback != null) {
                                callback.accept(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            if (callback != null) {
                                callback.accept(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Prefers the JSON in currentsongprf and falls back to the older key in the default file only
     * before the first new-format save. It returns the stored song only when its data file still
     * exists; otherwise it asks MusicPlayer.getCurrentSong. Gson parse errors are not caught here.
     */
    public static Song getCurrentSong(Context context) {
        SharedPreferences prf = context.getSharedPreferences("currentsongprf", Context.MODE_PRIVATE);
        String currentSong = prf.getString("CURRENT_SONG_KEY", null);
        if (currentSong == null && prf.getInt("NEW_VERSION_KEY", 0) == 0) {
            currentSong = SharedPreference.getString(context, "com.toh.mp3.music.playerCURRENT_SONG", null);
        }
        if (currentSong != null) {
            Song song = new GsonBuilder().create().fromJson(currentSong, Song.class);
            // A missing file, such as a deleted track, drops the stored song in favour of the
            // player's current one.
            if (song != null && new File(song.data).exists()) {
                return song;
            }
            return MusicPlayer.getCurrentSong();
        }
        return MusicPlayer.getCurrentSong();
    }

    /**
     * Default false; isShakeToChangeEnabled reads this key.
     */
    public static void setOnOffShakeHand(Context context, boolean on) {
        putBooleanPref(context, "com.toh.mp3.music.playerON_OFF_SHAKE_HAND", on);
    }

    public static boolean getOnOffShakeHand(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerON_OFF_SHAKE_HAND", false);
    }

    /**
     * Holds a single song id, -1 when none; addSongIdWithoutLyric overwrites it, so only the
     * latest id is remembered.
     */
    public static long getSongIdLyricEmpty(Context context) {
        return SharedPreference.getLong(context, "com.toh.mp3.music.playerSONG_ID_LYRIC_EMPTY", -1);
    }

    public static void addSongIdWithoutLyric(Context context, Long songId) {
        SharedPreference.setLong(context, "com.toh.mp3.music.playerSONG_ID_LYRIC_EMPTY", songId);
    }

    /**
     * True only when the stored switch is on and MusicUtils.isWidgetStateEnabled reports the
     * classic 4x1 widget as not enabled.
     */
    public static boolean getShowSectionWidgetsTabHome(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSHOW_SECTION_WIDGETS_TAB_HOME", true) && !MusicUtils.isWidgetStateEnabled(MusicAppWidget.APP_WIDGET_SIZE_4x1_CLASSIC);
    }

    public static void setShowSectionWidgetsTabHome(Context context, boolean show) {
        SharedPreference.setBoolean(context, "com.toh.mp3.music.playerSHOW_SECTION_WIDGETS_TAB_HOME", show);
    }

    public static boolean getAddSongPlaylistSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerADD_SONG_PLAYLIST_SORT_ASCENDING", true);
    }

    public static void setAddSongPlaylistSortAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerADD_SONG_PLAYLIST_SORT_ASCENDING", check);
    }

    /**
     * The add-to-book list defaults to DURATION and, through the ascending flag below, to
     * descending, unlike most song lists here.
     */
    public static SongSort getAddSongBookSortBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, "com.toh.mp3.music.playerADDSONGBOOK_SORT_BY", SongSort.DURATION.toString()));
    }

    public static void setAddSongBookSortBy(Context context, SongSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerADDSONGBOOK_SORT_BY", sort.toString());
    }

    public static boolean getAddSongBookSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerADD_SONG_BOOK_SORT_ASCENDING", false);
    }

    public static void setAddSongBookSortAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerADD_SONG_BOOK_SORT_ASCENDING", check);
    }

    public static boolean getSmartPlaylistShow(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSMART_PLAYLIST_SHOW", true);
    }

    /**
     * Both smart-playlist toggles post PLAYLIST_LIST_CHANGED so lists can refresh; the smart video
     * playlist methods below store their flag without posting anything.
     */
    public static void showSmartPlaylist(Context context) {
        SharedPreference.setBoolean(context, "com.toh.mp3.music.playerSMART_PLAYLIST_SHOW", true);
        EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_LIST_CHANGED));
    }

    public static void hideSmartPlaylist(Context context) {
        SharedPreference.setBoolean(context, "com.toh.mp3.music.playerSMART_PLAYLIST_SHOW", false);
        EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_LIST_CHANGED));
    }

    public static boolean getSmartVideoPlaylistShow(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSMART_VIDEO_PLAYLIST_SHOW", true);
    }

    public static void markSmartVideoPlaylistShown(Context context) {
        SharedPreference.setBoolean(context, "com.toh.mp3.music.playerSMART_VIDEO_PLAYLIST_SHOW", true);
    }

    public static void markSmartVideoPlaylistHidden(Context context) {
        SharedPreference.setBoolean(context, "com.toh.mp3.music.playerSMART_VIDEO_PLAYLIST_SHOW", false);
    }

    /**
     * Photo sort and group settings are stored as bare int codes; each getter's default is the
     * code used when nothing is stored.
     */
    public static int getPhotoAlbumDetailSortBy(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerPHOTO_ALBUM_DETAIL_SORT_BY", 3);
    }

    public static void setPhotoAlbumDetailSortBy(Context context, int sortType) {
        putIntPref(context, "com.toh.mp3.music.playerPHOTO_ALBUM_DETAIL_SORT_BY", sortType);
    }

    public static boolean getPhotoAlbumDetailSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerPHOTO_ALBUM_DETAIL_SORT_ASCENDING", false);
    }

    public static void setPhotoAlbumDetailSortAscending(Context context, boolean sortAscending) {
        putBooleanPref(context, "com.toh.mp3.music.playerPHOTO_ALBUM_DETAIL_SORT_ASCENDING", sortAscending);
    }

    public static int getPhotoAlbumDetailGroupBy(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerPHOTO_ALBUM_DETAIL_GROUP_BY", 0);
    }

    public static void setPhotoAlbumDetailGroupBy(Context context, int groupBy) {
        putIntPref(context, "com.toh.mp3.music.playerPHOTO_ALBUM_DETAIL_GROUP_BY", groupBy);
    }

    public static int getPhotoAlbumSortBy(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerPHOTO_ALBUM_SORT_BY", 1);
    }

    public static void setPhotoAlbumSortBy(Context context, int sortType) {
        putIntPref(context, "com.toh.mp3.music.playerPHOTO_ALBUM_SORT_BY", sortType);
    }

    public static boolean getPhotoAlbumSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerPHOTO_ALBUM_SORT_ASCENDING", true);
    }

    public static void setPhotoAlbumSortAscending(Context context, boolean sortAscending) {
        putBooleanPref(context, "com.toh.mp3.music.playerPHOTO_ALBUM_SORT_ASCENDING", sortAscending);
    }

    public static int getPhotoGroupBy(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerPHOTO_GROUP_BY", 0);
    }

    public static void setPhotoGroupBy(Context context, int groupBy) {
        putIntPref(context, "com.toh.mp3.music.playerPHOTO_GROUP_BY", groupBy);
    }

    public static int getPhotoSortBy(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerPHOTO_SORT_BY", 3);
    }

    public static void setPhotoSortBy(Context context, int sortType) {
        putIntPref(context, "com.toh.mp3.music.playerPHOTO_SORT_BY", sortType);
    }

    public static boolean getPhotoSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerPHOTO_SORT_ASCENDING", false);
    }

    public static void setPhotoSortAscending(Context context, boolean sortAscending) {
        putBooleanPref(context, "com.toh.mp3.music.playerPHOTO_SORT_ASCENDING", sortAscending);
    }

    public static void setFolderSortBy(Context context, FolderSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerFOLDER_SORT_BY", sort.toString());
    }

    public static FolderSort getFolderSort(Context context) {
        return FolderSort.getFolderSortFromValue(SharedPreference.getString(context, "com.toh.mp3.music.playerFOLDER_SORT_BY", FolderSort.NAME.toString()));
    }

    public static boolean getFolderSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerFOLDER_SORT_ASCENDING", true);
    }

    public static void setFolderSortAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerFOLDER_SORT_ASCENDING", check);
    }

    public static boolean getShowSectionRecentlyTabVideo(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSHOW_SECTION_RECENTLY_TAB_VIDEO", true);
    }

    public static void setShowSectionRecentlyTabVideo(Context context, boolean isShowSectionVideos) {
        SharedPreference.setBoolean(context, "com.toh.mp3.music.playerSHOW_SECTION_RECENTLY_TAB_VIDEO", isShowSectionVideos);
    }

    /**
     * Video grid defaults to list and, unlike the album, artist and genre grid setters, posts no
     * event.
     */
    public static void setGridVideo(Context context, boolean isGrid) {
        putBooleanPref(context, "com.toh.mp3.music.playerGRID_VIDEO", isGrid);
    }

    public static boolean getGridVideo(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerGRID_VIDEO", false);
    }

    /**
     * Video sort choices are int codes; the trash variant defaults to 10, and the other sort-by
     * getters default to 1.
     */
    public static void setVideoSortBy(Context context, int videoSortBy) {
        putIntPref(context, "com.toh.mp3.music.playerVIDEO_SORT_BY", videoSortBy);
    }

    public static int getVideoSortBy(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerVIDEO_SORT_BY", 1);
    }

    public static boolean getVideoSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerVIDEO_SORT_ASCENDING", true);
    }

    public static void setVideoSortAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerVIDEO_SORT_ASCENDING", check);
    }

    public static void setVideoSortByInFolderDetail(Context context, int videoSortByInFolder) {
        putIntPref(context, "com.toh.mp3.music.playerVIDEO_SORT_BY_IN_FOLDER_DETAIL", videoSortByInFolder);
    }

    public static int getVideoSortByInFolderDetail(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerVIDEO_SORT_BY_IN_FOLDER_DETAIL", 1);
    }

    public static void setVideoOrderByInFolderDetail(Context context, boolean isAscending) {
        putBooleanPref(context, "com.toh.mp3.music.playerVIDEO_ORDER_BY_IN_FOLDER_DETAIL", isAscending);
    }

    public static boolean getVideoOrderByInFolderDetail(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerVIDEO_ORDER_BY_IN_FOLDER_DETAIL", true);
    }

    public static void setVideoSortByInTrash(Context context, int videoSortByInFolder) {
        putIntPref(context, "com.toh.mp3.music.playerVIDEO_SORT_BY_IN_TRASH", videoSortByInFolder);
    }

    public static int getVideoSortByInTrash(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerVIDEO_SORT_BY_IN_TRASH", 10);
    }

    public static void setVideoSortAscendingInTrash(Context context, boolean isAscending) {
        putBooleanPref(context, "com.toh.mp3.music.playerVIDEO_SORT_ASCENDING_IN_TRASH", isAscending);
    }

    public static boolean getVideoSortAscendingInTrash(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerVIDEO_SORT_ASCENDING_IN_TRASH", true);
    }

    public static void setVideoSortByInVideoPlayList(Context context, int videoSortByInVideoPlayList) {
        putIntPref(context, "com.toh.mp3.music.playerVIDEO_SORT_BY_IN_VIDEO_PLAY_LIST", videoSortByInVideoPlayList);
    }

    public static int getVideoSortByInVideoPlayList(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerVIDEO_SORT_BY_IN_VIDEO_PLAY_LIST", 1);
    }

    public static void setVideoOrderByInVideoPlayList(Context context, boolean isAscending) {
        putBooleanPref(context, "com.toh.mp3.music.playerVIDEO_ORDER_BY_IN_VIDEO_PLAY_LIST", isAscending);
    }

    public static boolean getVideoOrderByInVideoPlayList(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerVIDEO_ORDER_BY_IN_VIDEO_PLAY_LIST", true);
    }

    public static void setVideoOrderByPlayList(Context context, @PlaylistVideoSort int videoSortByInVideoPlayList) {
        putIntPref(context, "com.toh.mp3.music.playerVIDEO_ORDER_BY_PLAY_LIST", videoSortByInVideoPlayList);
    }

    @PlaylistVideoSort
    public static int getVideoOrderByPlayList(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerVIDEO_ORDER_BY_PLAY_LIST", 1);
    }

    public static void setVideoPlayListSortAscending(Context context, boolean isAscending) {
        putBooleanPref(context, "com.toh.mp3.music.playerVIDEO_PLAY_LIST_SORT_ASCENDING", isAscending);
    }

    public static boolean getVideoPlayListSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerVIDEO_PLAY_LIST_SORT_ASCENDING", true);
    }

    /**
     * Timer settings are written with SharedPreference.setInt; getTimerMenu returns -1 when
     * nothing is stored, and getTimerCustom returns 1.
     */
    public static void setTimerCustom(Context context, int timerCustom) {
        SharedPreference.setInt(context, "com.toh.mp3.music.playerTIMER_CUSTOM", timerCustom);
    }

    public static int getTimerCustom(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerTIMER_CUSTOM", 1);
    }

    public static void setTimerMenu(Context context, int timerMenu) {
        SharedPreference.setInt(context, "com.toh.mp3.music.playerTIMER_MENU", timerMenu);
    }

    public static int getTimerMenu(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerTIMER_MENU", -1);
    }

    public static boolean getSongSortInAlbumAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSONG_SORT_IN_ALBUM_ASCENDING", true);
    }

    public static void setSongSortInAlbumAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerSONG_SORT_IN_ALBUM_ASCENDING", check);
    }

    public static SongSort getSongSortInAlbumBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, "com.toh.mp3.music.playerSONG_SORT_IN_ALBUM_BY", SongSort.NAME.toString()));
    }

    public static void setSongSortInAlbumBy(Context context, SongSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerSONG_SORT_IN_ALBUM_BY", sort.toString());
    }

    public static boolean getSongSortGenreDetailsAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSONG_SORT_GENRE_DETAILS_ASCENDING", true);
    }

    public static void setSongSortGenreDetailsAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerSONG_SORT_GENRE_DETAILS_ASCENDING", check);
    }

    public static SongSort getSongSortGenreDetailsBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, "com.toh.mp3.music.playerSONG_SORT_GENRE_DETAILS_BY", SongSort.NAME.toString()));
    }

    public static void setSongSortGenreDetailsBy(Context context, SongSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerSONG_SORT_GENRE_DETAILS_BY", sort.toString());
    }

    public static boolean getSongSortArtistDetailsAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSONG_SORT_ARTIST_DETAILS_ASCENDING", true);
    }

    public static void setSongSortArtistDetailsAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerSONG_SORT_ARTIST_DETAILS_ASCENDING", check);
    }

    public static SongSort getSongSortArtistDetailsBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, "com.toh.mp3.music.playerSONG_SORT_ARTIST_DETAILS_BY", SongSort.NAME.toString()));
    }

    public static void setSongSortArtistDetailsBy(Context context, SongSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerSONG_SORT_ARTIST_DETAILS_BY", sort.toString());
    }

    public static boolean getSongSortPlaylistDetailsAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSONG_SORT_PLAYLIST_DETAILS_ASCENDING", true);
    }

    public static void setSongSortPlaylistDetailsAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerSONG_SORT_PLAYLIST_DETAILS_ASCENDING", check);
    }

    public static SongSort getSongSortPlaylistDetailsBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, "com.toh.mp3.music.playerSONG_SORT_PLAYLIST_DETAILS_BY", SongSort.NAME.toString()));
    }

    public static void setSongSortPlaylistDetailsBy(Context context, SongSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerSONG_SORT_PLAYLIST_DETAILS_BY", sort.toString());
    }

    public static boolean getSongSortFolderDetailsAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerSONG_SORT_FOLDER_DETAILS_ASCENDING", true);
    }

    public static void setSongSortFolderDetailsAscending(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerSONG_SORT_FOLDER_DETAILS_ASCENDING", check);
    }

    public static SongSort getSongSortFolderDetailsBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, "com.toh.mp3.music.playerSONG_SORT_FOLDER_DETAILS_BY", SongSort.NAME.toString()));
    }

    public static void setSongSortFolderDetailsBy(Context context, SongSort sort) {
        putStringPref(context, "com.toh.mp3.music.playerSONG_SORT_FOLDER_DETAILS_BY", sort.toString());
    }

    /**
     * Fire-and-forget: saves on the io thread with no callback.
     */
    public static void saveLastPlayedSong(Context context, Song song) {
        saveSongWithCallback(context, song, null);
    }

    // Audio book
    public static boolean getAudiobookSortAscending(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerAUDIOBOOK_SORT_ASCENDING", true);
    }

    /**
     * Returns early when the value is unchanged, so AUDIO_BOOK_SORT is posted only on a real
     * change.
     */
    public static void setAudiobookSortAscending(Context context, boolean isAscending) {
        if (getAudiobookSortAscending(context) == isAscending) {
            return;
        }
        putBooleanPref(context, "com.toh.mp3.music.playerAUDIOBOOK_SORT_ASCENDING", isAscending);
        EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_SORT));
    }

    public static SongSort getAudiobookSortBy(Context context) {
        return SongSort.getSongSortFromValue(SharedPreference.getString(context, "com.toh.mp3.music.playerAUDIOBOOK_SORT_BY", SongSort.NAME.toString()));
    }

    public static void setAudiobookSortBy(Context context, SongSort sortBy) {
        // Enum identity comparison; setting the current sort again posts nothing.
        if (getAudiobookSortBy(context) == sortBy) {
            return;
        }
        putStringPref(context, "com.toh.mp3.music.playerAUDIOBOOK_SORT_BY", sortBy.toString());
        EventBus.getDefault().post(new EventEnvelope(Event.AUDIO_BOOK_SORT));
    }

    public static boolean getUpdateTitleNum(Context context) {
        return SharedPreference.getBoolean(context, "UPDATE_TITLE_NUM", false);
    }

    public static void setUpdateTitleNum(Context context, boolean num) {
        SharedPreference.setBoolean(context, "UPDATE_TITLE_NUM", num);
    }

    /**
     * Stored via SharedPreference.setString under a key with a dot after the prefix, like the
     * notification switches.
     */
    public static void saveOpenId(Context context, String flag) {
        SharedPreference.setString(context, "com.toh.mp3.music.player.OPEN_SCREEN_WHEN_APP_OPENED_FLAG", flag);
    }

    /**
     * Uses TextUtils.equals, which accepts nulls. With nothing stored the old value is empty, so
     * any non-empty newFlag counts as new, and a null newFlag also counts as new because null
     * differs from the empty string.
     */
    public static boolean isNewOpenId(Context context, String newFlag) {
        String oldFlag = SharedPreference.getString(context, "com.toh.mp3.music.player.OPEN_SCREEN_WHEN_APP_OPENED_FLAG", "");
        return !TextUtils.equals(oldFlag, newFlag);
    }

    public static int getCloseImportPlaylistHint(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerCLOSE_IMPORT_PLAYLIST_HINT", 0);
    }

    public static boolean getImportedGooglePlaylist(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerIS_IMPORTED_GOOGLE_PLAYLIST", false);
    }

    public static void setImportedGooglePlaylist(Context context, boolean check) {
        putBooleanPref(context, "com.toh.mp3.music.playerIS_IMPORTED_GOOGLE_PLAYLIST", check);
    }

    /**
     * True until setMigrateLyricsSuccess stores the flag; nothing in this class marks it as needed
     * again.
     */
    public static boolean isLyricsMigrationNeeded(Context context) {
        return !SharedPreference.getBoolean(context, "com.toh.mp3.music.playerMIGRATE_LYRICS_SUCCESS", false);
    }

    public static void setMigrateLyricsSuccess(Context context) {
        SharedPreference.setBoolean(context, "com.toh.mp3.music.playerMIGRATE_LYRICS_SUCCESS", true);
    }

    /**
     * The analytics event fires only when the size differs from the stored one and carries the
     * value in its name, for example change_text_size_22 for 22; the size is stored either way.
     */
    public static void setLyricsTextSize(Context context, int size) {
        if (getLyricsTextSize(context) != size) {
            FirebaseEvents.logExtraEvent("lyrics", "change_text_size_" + size);
        }
        SharedPreference.setInt(context, "com.toh.mp3.music.playerLYRICS_TEXT_SIZE", size);
    }

    public static int getLyricsTextSize(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerLYRICS_TEXT_SIZE", PreferenceHelper.defaultLyricsTextSize);
    }

    /**
     * Same pattern for colour; the event name holds the signed int colour, so Color.WHITE, whose
     * int value is -1, gives change_text_color_-1.
     */
    public static void setLyricsTextColor(Context context, int color) {
        if (getLyricsTextColor(context) != color) {
            FirebaseEvents.logExtraEvent("lyrics", "change_text_color_" + color);
        }
        SharedPreference.setInt(context, "com.toh.mp3.music.playerLYRICS_TEXT_COLOR", color);
    }

    public static int getLyricsTextColor(Context context) {
        // Default is Color.WHITE.
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerLYRICS_TEXT_COLOR", Color.WHITE);
    }

    /**
     * Shape codes: shapeTypeDefault 0 defers to the circle switch, and shapeTypeOne 1 and
     * shapeTypeTwo 2 name the other shapes. They are public mutable statics, so changing one
     * changes how stored codes are interpreted.
     */
    public static int shapeTypeDefault = 0;

    public static int getShapeImgPlayer(Context context) {
        return SharedPreference.getInt(context, "com.toh.mp3.music.playerSHAPE_IMG_PLAYER", shapeTypeDefault);
    }

    public static int shapeTypeOne = 1;
    public static int shapeTypeTwo = 2;

    /**
     * Returns true only for code 2; the default code returns false early.
     */
    public static boolean isShapeImgPlayerTypeTwo(Context context) {
        if (getShapeImgPlayer(context) == shapeTypeDefault) return false;
        return getShapeImgPlayer(context) == shapeTypeTwo;
    }

    /**
     * Choosing any shape also stores the circle switch as true, so setting the default code
     * through this method turns the circle on.
     */
    public static void setShapeImgPlayer(Context context, int type) {
        putIntPref(context, "com.toh.mp3.music.playerSHAPE_IMG_PLAYER", type);
        setCircleImgPlayer(context, true);
    }

    /**
     * With the default shape the circle switch decides, with true when unset; any other shape code
     * gives false.
     */
    public static boolean getCircleImgPlayerFlag(Context context) {
        if (getShapeImgPlayer(context) == shapeTypeDefault) {
            return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerCIRCLE_IMG_PLAYER", true);
        }
        return false;
    }

    /**
     * Trace: code 0 with the circle on gives false, code 0 with it off gives true, code 1 gives
     * true and code 2 gives false.
     */
    public static boolean isCircleImgPlayerOff(Context context) {
        if (getShapeImgPlayer(context) == shapeTypeDefault) {
            return !SharedPreference.getBoolean(context, "com.toh.mp3.music.playerCIRCLE_IMG_PLAYER", true);
        }
        return getShapeImgPlayer(context) == shapeTypeOne;
    }

    public static void setCircleImgPlayer(Context context, boolean on) {
        putBooleanPref(context, "com.toh.mp3.music.playerCIRCLE_IMG_PLAYER", on);
    }

    /**
     * Folder paths default to the empty string, not null, when unset.
     */
    public static String getFolderCreateVideoFromImagePath(Context context) {
        return SharedPreference.getString(context, "com.toh.mp3.music.playerFOLDER_CREATE_VIDEO_FROM_IMAGE_PATH", "");
    }

    public static void setFolderCreateVideoFromImagePath(Context context, String foldePath) {
        putStringPref(context, "com.toh.mp3.music.playerFOLDER_CREATE_VIDEO_FROM_IMAGE_PATH", foldePath);
    }

    public static String getFolderBackupPlaylistPath(Context context) {
        return SharedPreference.getString(context, "com.toh.mp3.music.playerFOLDER_BACKUP_PLAYLIST_PATH", "");
    }

    public static void setFolderBackupPlaylistPath(Context context, String foldePath) {
        putStringPref(context, "com.toh.mp3.music.playerFOLDER_BACKUP_PLAYLIST_PATH", foldePath);
    }

    public static String getFolderVideoBackupPlaylistPath(Context context) {
        return SharedPreference.getString(context, "com.toh.mp3.music.playerFOLDER_VIDEO_BACKUP_PLAYLIST_PATH", "");
    }

    public static void setFolderVideoBackupPlaylistPath(Context context, String foldePath) {
        putStringPref(context, "com.toh.mp3.music.playerFOLDER_VIDEO_BACKUP_PLAYLIST_PATH", foldePath);
    }


    /**
     * Writes to the default SharedPreferences with apply, which updates memory at once and disk
     * later. Any exception, including unboxing a null value, is logged with DebugLog and dropped.
     * The key is String.valueOf(key), so a non-String key is stored under its text.
     */
    public static void putBooleanPref(Context context, Object key, Boolean value) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(String.valueOf(key), value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Same as putBooleanPref for ints; a null Integer throws on unboxing inside the try and is
     * only logged.
     */
    public static void putIntPref(Context context, Object key, Integer value) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt(String.valueOf(key), value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Same pattern for strings; a null value removes the key, which saveCurrentSongKey relies on
     * to clear the old song entry.
     */
    public static void putStringPref(Context context, Object key, String value) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(String.valueOf(key), value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Reads the default SharedPreferences directly, without the try used by the writers, so a key
     * holding another type throws ClassCastException.
     */
    public static int getIntPref(Context context, String key, int defVal) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defVal);
    }

    // Marks the first launch as already handled for this process
    public static void setFirstLaunchDone(Context context) {
        // Calling isFirstLaunch here also runs the first-time check and its write if they have not
        // run yet; afterwards every isFirstLaunch call in this process returns false.
        if (isFirstLaunch(context)) {
            firstOpenState = 1;
        }
    }

    // Names the callers use for the settings above; each reads the same preference.

    public static boolean isGaplessPlayback(Context context) {
        return getGaplessPlay(context);
    }

    /**
     * Shares the gapless key with isGaplessPlayback, so there is no separate preload setting.
     */
    public static boolean isPreloadNextEnabled(Context context) {
        return getGaplessPlay(context);
    }

    public static int getAudioFocusMode(Context context) {
        return getAudioFocusLevels(context);
    }

    public static boolean isResumeAfterCall(Context context) {
        return getResumeWhenCallEnded(context);
    }

    public static boolean isShakeToChangeEnabled(Context context) {
        return getOnOffShakeHand(context);
    }

    public static boolean isPauseOnDisconnect(Context context) {
        return getOnOffMusicHeadphoneDetach(context);
    }

    public static boolean isAutoPlayOnConnect(Context context) {
        return getOnOffAllowAutoplay(context);
    }

    public static boolean isLockScreenEnabled(Context context) {
        return getOnOffPlayLockscreen(context);
    }

    /**
     * Includes the overlay-permission check of getAutoMiniPlayerEnabled.
     */
    public static boolean isAutoMiniPlayer(Context context) {
        return getAutoMiniPlayerEnabled(context);
    }

    public static boolean isShowSmartPlaylist(Context context) {
        return getSmartPlaylistShow(context);
    }

    /**
     * Both notification aliases keep the remote-config fallback of the methods they call.
     */
    public static boolean isMusicNotificationEnabled(Context context) {
        return getShowNotificationNewMedia(context);
    }

    public static boolean isRecommendNotificationEnabled(Context context) {
        return getShowNotificationRecommendMusic(context);
    }

    public static int getLyricTextColor(Context context) {
        return getLyricsTextColor(context);
    }

    public static int getLyricTextSize(Context context) {
        return getLyricsTextSize(context);
    }

    /**
     * Each Asc and Ascending pair reads one stored key, so the two names always return the same
     * value.
     */
    public static boolean isAlbumSortAsc(Context context) {
        return getAlbumSortAscending(context);
    }

    public static boolean isAlbumSortAscending(Context context) {
        return getAlbumSortAscending(context);
    }

    public static boolean isArtistSortAsc(Context context) {
        return getArtistSortAscending(context);
    }

    public static boolean isArtistSortAscending(Context context) {
        return getArtistSortAscending(context);
    }

    public static boolean isGenreSortAscending(Context context) {
        return getGenreSortAscending(context);
    }

    public static boolean isFolderSortAsc(Context context) {
        return getFolderSortAscending(context);
    }

    public static boolean isFolderSortAscending(Context context) {
        return getFolderSortAscending(context);
    }

    public static boolean isPlaylistSortAsc(Context context) {
        return getPlaylistSortAscending(context);
    }

    public static boolean isPlaylistSortAscending(Context context) {
        return getPlaylistSortAscending(context);
    }

    public static SongSort getSongSort(Context context) {
        return getSongSortBy(context);
    }

    public static boolean isSongSortAsc(Context context) {
        return getSongSortAscending(context);
    }

    public static boolean isSongSortAscending(Context context) {
        return getSongSortAscending(context);
    }

    public static SongSort getAlbumSongSort(Context context) {
        return getSongSortInAlbumBy(context);
    }

    public static boolean isAlbumSongSortAsc(Context context) {
        return getSongSortInAlbumAscending(context);
    }

    public static SongSort getArtistSongSort(Context context) {
        return getSongSortArtistDetailsBy(context);
    }

    public static boolean isArtistSongSortAsc(Context context) {
        return getSongSortArtistDetailsAscending(context);
    }

    public static SongSort getGenreSongSort(Context context) {
        return getSongSortGenreDetailsBy(context);
    }

    public static boolean isGenreSongSortAsc(Context context) {
        return getSongSortGenreDetailsAscending(context);
    }

    public static SongSort getFolderSongSort(Context context) {
        return getSongSortFolderDetailsBy(context);
    }

    public static boolean isFolderSongSortAsc(Context context) {
        return getSongSortFolderDetailsAscending(context);
    }

    public static SongSort getPlaylistSongSort(Context context) {
        return getSongSortPlaylistDetailsBy(context);
    }

    public static boolean isPlaylistSongSortAscending(Context context) {
        return getSongSortPlaylistDetailsAscending(context);
    }

    /**
     * Browser lists reuse the folder-details sort key and direction, so changing either one
     * changes the other.
     */
    public static SongSort getBrowserSongSort(Context context) {
        return getSongSortFolderDetailsBy(context);
    }

    public static boolean isBrowserSongSortAsc(Context context) {
        return getSongSortFolderDetailsAscending(context);
    }

    public static boolean isArtistGridView(Context context) {
        return getGridArtist(context);
    }

    public static boolean isHideShortSongs(Context context) {
        return getOnOffHideSong(context);
    }

    /**
     * Reads ON_OFF_HIDE_SONG, as isIgnoreSongDurationEnabled does, not the
     * ON_OFF_IGNORE_SONG_BY_DURATION_WHEN_SCAN key behind the scan filter.
     */
    public static boolean isDurationFilterEnabled(Context context) {
        return getOnOffHideSong(context);
    }

    public static boolean isIgnoreSongDurationEnabled(Context context) {
        return getOnOffHideSong(context);
    }

    /**
     * Both duration aliases read DURATION_HIDE_SONG, not DURATION_IGNORE_SONG_WHEN_SCAN.
     */
    public static long getMinDuration(Context context) {
        return getDurationHideSong(context);
    }

    public static long getIgnoreSongDuration(Context context) {
        return getDurationHideSong(context);
    }

    public static boolean isSavePlayedPositionEnabled(Context context) {
        return getSavePlayedSong(context);
    }

    public static boolean isRememberPlaybackPosition(Context context) {
        return getSavePlayedSong(context);
    }

    /**
     * Returns -1 when no tab is saved, as getCurrentTabPosition does.
     */
    public static int getLastTab(Context context) {
        return getCurrentTabPosition(context);
    }

    public static boolean isRememberLastTab(Context context) {
        return getRememberTabPosition(context);
    }

    /**
     * Delegates to isFirstLaunch, so it is true for the whole first process until
     * setFirstLaunchDone runs, and the first call can trigger the first-launch write.
     */
    public static boolean shouldSetDefaultRememberLastTab(Context context) {
        return isFirstLaunch(context);
    }

    public static void setLockScreenEnabled(Context context, boolean enabled) {
        setOnOffPlayLockscreen(context, enabled);
    }

    public static void setPlaylistSortBy(Context context, PlaylistSort sort) {
        setPlaylistSort(context, sort);
    }

    /**
     * Keeps the no-change early return of setAudiobookSortBy, so no event is posted for the
     * current sort.
     */
    public static void setAudioBookSongSort(Context context, SongSort sort) {
        setAudiobookSortBy(context, sort);
    }

    public static void setLastTab(Context context, int position) {
        setCurrentTabPosition(context, position);
    }

    public static void setRememberLastTab(Context context, boolean remember) {
        setRememberTabPosition(context, remember);
    }

    public static String getAlbumCover(Context context, String keyAlbum) {
        return getAlbumCoverValue(context, keyAlbum);
    }

    /**
     * Argument order matches saveAlbumCover: the album key first, then the cover path stored for
     * it.
     */
    public static void putAlbumCover(Context context, String keyAlbum, String coverPath) {
        saveAlbumCover(context, keyAlbum, coverPath);
    }

    public static String getArtistCover(Context context, String keyArtist) {
        return getArtistCoverValue(context, keyArtist);
    }

    public static void putArtistCover(Context context, String keyArtist, String coverPath) {
        saveArtistCover(context, keyArtist, coverPath);
    }

    public static void refreshSongInfo(Context context, Song song, Consumer<Boolean> callback) {
        // Same as saveSongWithCallback, including a callback value of true when the save fails.
        saveSongWithCallback(context, song, callback);
    }

    /**
     * True until the remember-last-tab switch has been written once, by the user or by the remote
     * default.
     */
    public static boolean isRememberLastTabUnset(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).contains("com.toh.mp3.music.playerREMEMBER_TAB_POSITION");
    }

    public static boolean isAvatarRotationOff(Context context) {
        return SharedPreference.getBoolean(context, "com.toh.mp3.music.playerAVATAR_ROTATION_OFF", false);
    }

    public static boolean isSearchOnlineGuideEnabled(Context context) {
        return getShowImportLyricsDialog(context);   // the guide's "Don't show this again" writes that flag
    }

    /**
     * Id of the song whose saved position is resumed on the next start; -1 for none.
     */
    public static long getResumeSongId(Context context) {
        return SharedPreference.getLong(context, "com.toh.mp3.music.playerRESUME_SONG_ID", -1L);
    }

    /**
     * Storing -1 clears the resume target, matching the getter's unset value.
     */
    public static void setResumeSongId(Context context, long songId) {
        SharedPreference.setLong(context, "com.toh.mp3.music.playerRESUME_SONG_ID", songId);
    }
}
