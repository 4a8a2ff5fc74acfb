/*
 * Keeps a local song table in step with the device's MediaStore audio collection. A single
 * instance, made by create(), registers a content observer on a MediaStore cursor; changes are
 * debounced on a private handler thread and then trigger a SongLoader pass. Each pass queries
 * MediaStore on an RxJava io thread, saves the songs through the DAO helper, and then either
 * prunes stored songs whose files are gone or stops, on the main thread. Results come back through
 * ObserverCallback, which tracks added and changed counts, notifies the ScanListener, and posts
 * SONG_LIST_CHANGED on the EventBus. A load asked for while another is running is queued and
 * started from onScanFinished; release() stops it all and clears the singleton.
 */
package com.obralix.music.ui.music_observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.di.AppModule;
import app.events.EventEnvelope;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.evenbus.ScanEvent;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.helper.MediaScannerHelper;
import com.obralix.music.helper.MusicScanner;
import com.obralix.music.utils.file.FileUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import media.SongMediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import io.reactivex.Single;

import org.greenrobot.eventbus.Subscribe;

public class MusicObserver {

    /**
     * Set by create() and cleared by release(); while it is set, create() returns it and ignores
     * its arguments.
     */
    private static MusicObserver instance;

    /**
     * Called once the debounced media change has settled; the constructor wires it to
     * requestLoad().
     */
    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * How SongLoader reports a pass: the song count first (or -1 when MediaStore gives no cursor),
     * then whether the stored data changed.
     */
    public interface ObserverCallback {
        /**
         * Gets the size of the list returned by scanSongs, or -1 when the query returned a null
         * cursor.
         */
        void onCountChanged(int count);

        /**
         * Gets true when the scan or cleanup changed stored songs; finish() calls it once per
         * pass, on the main thread.
         */
        void onScanFinished(boolean hasNewSongs);
    }

    /**
     * Both the content observer and the delayed task: each change reposts this object on the
     * handler, so bursts of changes collapse into one run(). It also listens for ScanEvent so it
     * holds back refreshes while a media scan is in progress.
     */
    public class MediaChangeObserver extends ContentObserver implements Runnable {

        private final RefreshCallback refreshCallback;
        private final Handler handler;
        /**
         * Time of the first change since the last run(), in milliseconds; zero means no change is
         * pending.
         */
        private long lastChangeTime = 0;
        /**
         * True between a ScanEvent.SCANNING and the next ScanEvent of another kind.
         */
        private boolean scanning = false;

        public MediaChangeObserver(Handler handler, RefreshCallback refreshCallback) {
            super(handler);
            this.handler = handler;
            this.refreshCallback = refreshCallback;
            // Registration happens here and the matching unregister() is called from
            // MusicObserver.release(); skipping it would leave the EventBus holding this object.
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        void unregister() {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Only the first change of a burst sets the time, so run() sees when the burst began
            // rather than when it ended.
            if (lastChangeTime == 0) {
                lastChangeTime = System.currentTimeMillis();
            }
            // Debounce: changes at 0 s, 1.5 s and 3 s each cancel the pending run, so run() fires
            // once, at 5 s, with lastChangeTime from the 0 s change.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 2000L);
        }

        /**
         * When a scan ends after having started, one refresh is fired here, because run() skipped
         * its refresh while scanning was true.
         */
        @Subscribe
        public void onScanMediaStore(ScanEvent event) {
            if (event == ScanEvent.SCANNING) {
                scanning = true;
            } else if (scanning) {
                scanning = false;
                refreshCallback.onRefresh();
            }
        }

        @Override
        public void run() {
            DebugLog.logi("ObserverWithListener - runnableRefresh");
            // New-media scanning only happens when the notification preference is on; it is given
            // the start time of the burst.
            if (BaseApplication.getInstance() != null && PreferenceHelper.getShowNotificationNewMedia(BaseApplication.getInstance())) {
                MediaScannerHelper.scanNewMedia(BaseApplication.getInstance(), lastChangeTime, true);
            }
            // Cleared so the next onChange() starts a new burst.
            lastChangeTime = 0;
            // After release() the observer is inactive, so a run already queued does not start a
            // load.
            if (isActive(MusicObserver.this) && !scanning) {
                refreshCallback.onRefresh();
            }
        }
    }

    /**
     * Checked exception thrown by scanSongs when the MediaStore query gives a null cursor, so
     * onScanError can tell that case apart from other failures.
     */
    private static class NoneCursorException extends Exception {
    }

    /**
     * Runs one pass at a time: load() starts scanSongs off the main thread, then onScanDone either
     * starts cleanUpSongs or goes straight to finish(). The loading flag stays true from load()
     * until finish().
     */
    private static class SongLoader {
        /**
         * Paths waiting to be matched: each MediaStore row removes its path, and any path left
         * after the scan is built from the file itself by createSongFromPath.
         */
        private final HashSet<String> scannedPaths = new HashSet<>();
        /**
         * 50 * 1024 = 51,200 bytes; files below this with no known duration are dropped.
         */
        private final long minSize = 50 * 1024;
        /**
         * Set in load(), which may run on the observer thread, and cleared in finish() on the main
         * thread, so it is volatile for cross-thread visibility.
         */
        private volatile boolean loading = false;
        private final CompositeDisposable disposables;
        /**
         * Weakly held; MusicObserver keeps the strong reference through its callback field.
         */
        private WeakReference<ObserverCallback> callbackRef;

        private List<String> pendingPaths = null;
        private final Context context;

        public SongLoader(CompositeDisposable disposables, ObserverCallback callback) {
            this.context = BaseApplication.getInstance();
            this.disposables = disposables;
            this.callbackRef = new WeakReference<>(callback);
        }

        /**
         * Builds a Song for a file MediaStore did not list. Metadata is tried through
         * MediaMetadataRetriever first, then jaudiotagger, and finally a bare placeholder; the
         * result is marked out-of-store, placed in a folder and saved at once. Returns null when
         * the file is unreadable or looks too short.
         */
        private Song createSongFromPath(String path) {
            File file = new File(path);
            if (!file.exists() || !file.canRead()) {
                return null;
            }
            Song song = readMetadata(path);
            if (song == null) {
                song = readTags(path);
            }
            if (song == null) {
                // The file name without its extension becomes the title, e.g. "track01.mp3" gives
                // "track01".
                String title = file.getName().substring(0, file.getName().lastIndexOf("."));
                // 9999999 is the placeholder duration used in this class when the real length is
                // unknown.
                song = new Song(-1, title, 0, 0, 9999999L, path, file.lastModified(), -1L, "<unknown>", -1, "<unknown>");
                song.setDateAdded(System.currentTimeMillis() / 1000);
            }
            // Anything under 10,000 ms is dropped; the placeholder 9999999 passes this check.
            if (song.getDuration() < 10 * 1000) {
                return null;
            }
            // A placeholder duration on a file under 51,200 bytes is treated as too small to be a
            // song.
            if (song.getDuration() == 9999999L && new File(path).length() < minSize) {
                return null;
            }
            // Marks the song and, below, any folder it creates as outside MediaStore.
            song.setOutStore(true);
            File folderFile = new File(path).getParentFile();
            Folder folder = AppModule.getInstance().getDaoHelper().getFolderByPath(folderFile.getPath());
            if (folder != null) {
                song.setFolderId(folder.getId());
            } else {
                folder = new Folder(folderFile.getName(),
                        folderFile.getPath(), folderFile.lastModified());
                folder.setOutStore(true);
                AppModule.getInstance().getDaoHelper().saveFolder(folder);
                song.setFolderId(folder.getId());
            }
            // Gives a negative id: with getMaxSongId() returning 340 the cursor id becomes -(340 +
            // 1) = -341, so it cannot equal a positive MediaStore _ID.
            song.setCursorId(-((int) AppModule.getInstance().getDaoHelper().getMaxSongId() + 1));
            ArrayList<Song> songList = new ArrayList<>();
            songList.add(song);
            // Saved one at a time here, unlike scanSongs which saves its whole batch.
            AppModule.getInstance().getDaoHelper().saveSongsWithoutCheck(songList);
            return song;
        }

        /**
         * Runs cleanUpSongs on an io thread and delivers its result to finish() on the main
         * thread; the disposable joins the shared CompositeDisposable so the owner can cancel it.
         */
        private void startCleanup() {
            io.reactivex.disposables.Disposable disposable = Single.fromCallable(this::cleanUpSongs)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::onCleanupDone, this::onCleanupError);
            disposables.add(disposable);
        }

        /**
         * Same pattern as startCleanup; skipCleanup is carried into both the success and the error
         * handler so either can decide whether cleanup follows.
         */
        private void startScan(boolean skipCleanup) {
            io.reactivex.disposables.Disposable disposable = Single.fromCallable(this::scanMediaStore)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(songs -> onScanDone(skipCleanup, songs),
                            throwable -> onScanError(skipCleanup, throwable));
            disposables.add(disposable);
        }

        /**
         * Reads album, artist, title, length, track and year with jaudiotagger. Fields that fail
         * to parse keep their defaults (duration 9999999, track 0, year 0); any failure in opening
         * the file returns null.
         */
        private Song readTags(String inPath) {
            if (inPath == null) {
                return null;
            }
            Song song = null;
            File file = new File(inPath);
            String album, artistName, title;
            long duration = 9999999, dateAdded, dateModified;
            int trackNumber = 0, year = 0;
            try {
                AudioFile audioFile = AudioFileIO.read(file);
                album = audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.ALBUM);
                artistName = audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.ARTIST);
                title = audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.TITLE);
                if (title == null || title.isEmpty()) {
                    title = file.getName().substring(0, file.getName().lastIndexOf("."));
                }
                dateAdded = System.currentTimeMillis() / 1000;
                dateModified = file.lastModified();
                try {
                    // The audio header gives the length in whole seconds, so 245 s becomes 245,000
                    // ms.
                    duration = audioFile.getAudioHeader().getTrackLength() * 1000;
                } catch (Exception ignored) {
                }
                try {
                    // A track value such as "3/12" fails to parse and leaves the track number at
                    // 0.
                    trackNumber = Integer.parseInt(audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.TRACK));
                } catch (Exception ignored) {
                }
                try {
                    year = Integer.parseInt(audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.YEAR));
                } catch (Exception ignored) {
                }

                // Null album or artist become "<unknown>", matching the MediaStore paths below.
                song = new Song(-1, title, trackNumber, year, duration, inPath, dateModified, -1L, album == null ? "<unknown>" : album, -1, artistName == null ? "<unknown>" : artistName);
                song.setDateAdded(dateAdded);
                return song;
            } catch (Exception ignored) {
            }
            return null;
        }

        /**
         * Same fields as readTags, read through Android's MediaMetadataRetriever; the retriever is
         * released in finally on every path.
         */
        private Song readMetadata(String inPath) {
            if (inPath == null) {
                return null;
            }
            MediaMetadataRetriever mmr = null;
            Song song = null;
            File file = new File(inPath);
            String album, artistName, title;
            long duration = 9999999, dateAdded, dateModified;
            int trackNumber = 0, year = 0;
            try {
                mmr = new MediaMetadataRetriever();
                // Throws for files the platform cannot open, which ends in the outer catch and a
                // null result.
                mmr.setDataSource(inPath);
                album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                artistName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if (title == null || title.isEmpty()) {
                    title = file.getName().substring(0, file.getName().lastIndexOf("."));
                }
                dateAdded = System.currentTimeMillis() / 1000;
                dateModified = file.lastModified();
                try {
                    // The duration key holds milliseconds as text; a missing key leaves the
                    // 9999999 placeholder.
                    duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (Exception ignored) {
                }
                try {
                    trackNumber = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
                } catch (Exception ignored) {
                }
                try {
                    year = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
                } catch (Exception ignored) {
                }

                song = new Song(-1, title, trackNumber, year, duration, inPath, dateModified, -1L, album == null ? "<unknown>" : album, -1, artistName == null ? "<unknown>" : artistName);
                song.setDateAdded(dateAdded);
                return song;
            } catch (Exception ignored) {
            } finally {
                // Release failures are only printed so they cannot replace the value already
                // returned.
                try {
                    if (mmr != null) {
                        mmr.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Checks every stored song against the file system. A missing file outside the app folder
         * is first marked temporarily removed, and deleted only once it has stayed missing more
         * than 30 days; a file that comes back is restored. Returns true when any song was deleted
         * or updated.
         */
        private Boolean cleanUpSongs() {
            List<Song> songs = AppModule.getInstance().getDaoHelper().getAllSongInSongTable();
            List<Song> deleteList = new ArrayList<>();
            HashSet<Integer> deleteIds = new HashSet<>();
            String appMusicPath = FileUtils.getAppFolderPath();
            List<Song> updateList = new ArrayList<>();
            long nowTime = System.currentTimeMillis();

            boolean hasDeleted = false;
            // remove songs whose path does not exist
            for (Song song : songs) {
                File file = new File(song.getData());
                if (!file.exists() || !file.canRead()) {
                    // songs inside the app's own folder are deleted at once
                    if (song.getData().startsWith(appMusicPath)) {
                        deleteList.add(song);
                        deleteIds.add(song.cursorId);
                    } else if (song.getStatus() == Song.STATUS_NORMAL) {
                        song.setStatus(Song.STATUS_REMOVED_TEMP);
                        song.setLastUdStatus(nowTime);
                        updateList.add(song);
                    } else {
                        // 30 * 24 * 60 * 60 * 1000L = 2,592,000,000 ms; the long factor comes
                        // last, after the int product 2,592,000, and keeps the result above the
                        // int range.
                        if (nowTime - song.getLastUdStatus() > 30 * 24 * 60 * 60 * 1000L) {
                            deleteList.add(song);
                            deleteIds.add(song.cursorId);
                        }
                    }
                } else if (song.getStatus() == Song.STATUS_REMOVED_TEMP) {
                    song.setStatus(Song.STATUS_NORMAL);
                    song.setLastUdStatus(nowTime);
                    updateList.add(song);
                }
            }
            if (deleteList.size() > 0) {
                // Deleted songs also lose any exclusion by id, so a stale exclusion does not hide
                // a later song with that id.
                AppModule.getInstance().getDaoHelper().deleteSongsJustInDBApp(deleteList);
                ExcludeHelper.unexcludeSongIds(BaseApplication.getInstance(), deleteIds);
                ArrayList<Integer> deleteCursorIds = new ArrayList<>();
                for (Song song : deleteList) {
                    deleteCursorIds.add(song.cursorId);
                }
                // Queries MediaStore again for the deleted ids, so rows that still exist there
                // with a readable file are saved back.
                loadSongsByIds(deleteCursorIds);
                hasDeleted = true;
            }
            // clear folders that no longer have any songs
            AppModule.getInstance().getDaoHelper().cleanUpFolders();
            // Updates alone also count as a change; false only when nothing was deleted or
            // updated.
            if (updateList.size() > 0) {
                AppModule.getInstance().getDaoHelper().updateSongsNoEvt(updateList);
            } else if (!hasDeleted) {
                return false;
            }
            return true;
        }

        /**
         * The cleanup result becomes the changed flag passed to onScanFinished.
         */
        private void onCleanupDone(Boolean hasDeleted) {
            finish(hasDeleted);
        }

        /**
         * A failed cleanup is reported as no change, which still clears the loading flag.
         */
        private void onCleanupError(Throwable throwable) {
            DebugLog.loge(throwable.getMessage());
            finish(false);
        }

        /**
         * Wrapper so the Single can call scanSongs through a method reference.
         */
        private List scanMediaStore() throws NoneCursorException {
            return scanSongs(false);
        }

        /**
         * Reports the count before cleanup so onCountChanged runs ahead of onScanFinished; a null
         * list (no context) skips the count.
         */
        private void onScanDone(boolean skipCleanup, List songs) {
            if (songs != null && getCallback() != null) {
                getCallback().onCountChanged(songs.size());
            }
            if (!skipCleanup) {
                startCleanup();
            } else {
                finish(true);
            }
        }

        private void onScanError(boolean skipCleanup, Throwable throwable) {
            // A null cursor gives count -1, which onCountChanged ignores. The callback is then
            // told through finish() that nothing changed.
            if (throwable instanceof NoneCursorException) {
                if (getCallback() != null) {
                    getCallback().onCountChanged(-1);
                }
                finish(false);
                return;
            }
            // Other scan failures do not stop the pass: cleanup still runs, or finish(true) is
            // called when cleanup is skipped.
            DebugLog.loge(throwable.getMessage());
            if (!skipCleanup) {
                startCleanup();
            } else {
                finish(true);
            }
        }

        /**
         * Re-reads the given MediaStore ids and saves the ones that still pass the same file,
         * duration and tone checks as scanSongs. Unlike scanSongs it starts from the folders
         * already stored, and any exception ends the pass with whatever was collected.
         */
        private List<Song> loadSongsByIds(ArrayList<Integer> ids) {
            if (context == null) {
                return null;
            }
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            List<Song> localSongList = new ArrayList<>();
            List<Folder> folders = AppModule.getInstance().getDaoHelper().getFoldersList();

            try {
                Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // For ids 12, 40 and 7 this builds "_id in (12,40,7) "; the only caller passes a
                // non-empty list, so the parenthesis is always closed.
                String musicSelection = MediaStore.Audio.Media._ID + " in (";
                for (int i = 0; i < ids.size(); i++) {
                    musicSelection += ids.get(i);
                    musicSelection += i == ids.size() - 1 ? ") " : ",";
                }
                cursor = contentResolver.query(musicUri,
                        new String[]{
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.TRACK,
                                MediaStore.Audio.Media.YEAR,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DATE_MODIFIED,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.ARTIST_ID,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.DATE_ADDED},
                        musicSelection, null, null);

                // A null cursor here just yields an empty list rather than an exception.
                if (cursor != null) {
                    List<String> listPathExcluded = ExcludeHelper.getExcludedFolders(context);
                    // On an empty cursor isAfterLast() is already true, so the loop does not run.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        try {
                            int id = cursor.getInt(0);
                            String title = cursor.getString(1);
                            int track = cursor.getInt(2);
                            int year = cursor.getInt(3);
                            long duration = cursor.getLong(4);
                            String data = cursor.getString(5);
                            long dateModified = cursor.getLong(6);
                            long albumId = cursor.getLong(7);
                            String albumName = cursor.getString(8);
                            int artistId = cursor.getInt(9);
                            String artistName = cursor.getString(10);
                            long dateAdded = cursor.getLong(11);

                            // The continue statements inside this try still run the finally block,
                            // which advances the cursor.
                            File mFile = new File(data);
                            if (!mFile.exists() || !mFile.canRead()) {
                                DebugLog.loge("Path not exist: " + data);
                                continue;
                            }
                            if (title == null || title.isEmpty()) {
                                title = mFile.getName();
                            }
                            // Zero or negative durations become the 9999999 placeholder, which
                            // also switches on the tone filter below.
                            if (duration <= 0) {
                                duration = 9999999;
                            }
                            if (albumName == null) {
                                albumName = "<unknown>";
                            }
                            if (artistName == null) {
                                artistName = "<unknown>";
                            }
                            Song song = new Song(id, title, track, year, duration, data, dateModified, albumId, albumName, artistId, artistName);
                            song.setDateAdded(dateAdded);
                            // With an unknown duration, a file under 50 KiB is skipped, and so is
                            // one under 500 KiB whose title contains "tone": a 300 KiB "Ringtone
                            // 3" is dropped, a 300 KiB "Intro" is kept.
                            if (duration == 9999999 || (title == null || title.isEmpty())) {
                                boolean shortTone = mFile.length() < 50 * 1024;
                                if (!shortTone && (mFile.length() < 500 * 1024 && song.getTitle() != null && song.getTitle().toLowerCase().contains("tone")) ||
                                        shortTone) {
                                    continue;
                                }
                            }

                            try {
                                File folderFile = new File(data).getParentFile();
                                // Songs in an excluded folder are still saved, only flagged as
                                // excluded.
                                if (listPathExcluded.size() != 0) {
                                    if (listPathExcluded.contains(folderFile.getPath())) {
                                        song.setExclude(true);
                                    }
                                }
                                // A parent folder that matches none of the known folders is saved
                                // and added to the list, so later songs from it reuse that folder.
                                boolean assigned = MusicUtils.assignFolderToSong(folderFile.getPath(), folders, song);
                                if (!assigned) {
                                    Folder folder = new Folder(folderFile.getName(),
                                            folderFile.getPath(), folderFile.lastModified());
                                    AppModule.getInstance().getDaoHelper().saveFolder(folder);
                                    song.setFolderId(folder.getId());
                                    folders.add(folder);
                                }
                            } catch (Exception ignored) {
                            }

                            if (song.duration < 0) {
                                DebugLog.loge("duration <0 : " + song.duration + " " + data);
                                continue;
                            }
                            localSongList.add(song);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.moveToNext();
                        }
                    }
                }
                // Saved as one batch; an empty result writes nothing.
                if (localSongList.size() >= 1) {
                    AppModule.getInstance().getDaoHelper().saveSongs(localSongList);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return localSongList;
        }

        /**
         * Null once the owner is collected or releaseCallback() has run, so each caller checks
         * before use.
         */
        private ObserverCallback getCallback() {
            return callbackRef.get();
        }

        /**
         * Sets genre id and name on songs by mapping each genre's song ids back to the songs'
         * cursor ids. When a song sits in more than one genre, putAll lets the genre handled last
         * win.
         */
        private void applyGenres(List<Song> songs) {
            HashMap<Long, String> genreMap = SongMediaStore.loadGenres(context);
            if (genreMap.isEmpty()) {
                return;
            }
            HashMap songGenres = new HashMap<>();
            // One query per genre returned by loadGenres, merged into a single map used for
            // lookups by song id.
            for (long id : genreMap.keySet()) {
                songGenres.putAll(SongMediaStore.loadGenreSongIds(context, id));
            }
            for (Song song : songs) {
                Long genreId = (Long) songGenres.get(song.getCursorId());
                if (genreId != null) {
                    song.setGenreId(genreId);
                    song.setGenreName(genreMap.get(genreId));
                }
            }
        }

        /**
         * Replaces the reference instead of clearing it, so a pass still running finds no callback
         * in finish() and ends silently.
         */
        public void releaseCallback() {
            this.callbackRef = new WeakReference<>(null);
        }

        /**
         * Reads every MediaStore audio row, turns the ones that pass the checks into Songs, and
         * saves them with genres, title numbers and the scan time. Paths left in scannedPaths are
         * then added from the files themselves. A null cursor throws NoneCursorException; other
         * errors are logged and the songs collected so far are returned.
         */
        public List<Song> scanSongs(boolean overrideNewSongsState) throws NoneCursorException {
            if (context == null) {
                return null;
            }
            List<Song> songs = new ArrayList<>();
            List<Folder> folders = new ArrayList<>();
            long scanTime = System.currentTimeMillis() / 1000;
            try {
                Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String musicSelection = null;
                // From API 30 trashed rows are left out; older versions have no such column in
                // this selection.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    musicSelection = "is_trashed = 0";
                }
                Cursor cursor = context.getContentResolver().query(musicUri,
                        new String[]{
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.TRACK,
                                MediaStore.Audio.Media.YEAR,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DATE_MODIFIED,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.ARTIST_ID,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.DATE_ADDED},
                        musicSelection, null, null);
                // Thrown inside the outer try and rethrown by its catch so onScanError can report
                // count -1.
                if (cursor == null) {
                    throw new NoneCursorException();
                }
                List<String> listPathExcluded = ExcludeHelper.getExcludedFolders(context);
                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            try {
                                int cursorId = cursor.getInt(0);
                                String title = cursor.getString(1);
                                int track = cursor.getInt(2);
                                int year = cursor.getInt(3);
                                long duration = cursor.getLong(4);
                                String data = cursor.getString(5);
                                long dateModified = cursor.getLong(6);
                                long albumId = cursor.getLong(7);
                                String albumName = cursor.getString(8);
                                int artistId = cursor.getInt(9);
                                String artistName = cursor.getString(10);
                                long dateAdded = cursor.getLong(11);

                                // Each path MediaStore already lists is dropped from the waiting
                                // set, so it is not built a second time below.
                                if (scannedPaths.size() > 0) {
                                    scannedPaths.remove(data);
                                }
                                File mFile = new File(data);
                                // Only existence is checked here, not readability as in
                                // loadSongsByIds.
                                if (!mFile.exists()) {
                                    continue;
                                }
                                try {
                                    if (title == null || title.isEmpty()) {
                                        title = mFile.getName();
                                    }
                                    if (duration <= 0) {
                                        duration = 9999999;
                                    }
                                } catch (Exception e) {
                                    if (duration <= 0) {
                                        duration = 9999999;
                                    }
                                }

                                if (albumName == null) {
                                    albumName = "<unknown>";
                                }
                                if (artistName == null) {
                                    artistName = "<unknown>";
                                }
                                Song song = new Song(cursorId, title, track, year, duration, data, dateModified, albumId, albumName, artistId, artistName);
                                song.setDateAdded(dateAdded);
                                // Same tone filter as loadSongsByIds: unknown-length files under
                                // 50 KiB, or under 500 KiB with "tone" in the title, are skipped.
                                if (duration == 9999999 || (title == null || title.isEmpty())) {
                                    boolean shortTone = mFile.length() < 50 * 1024;
                                    if (!shortTone && (mFile.length() < 500 * 1024 && song.getTitle() != null && song.getTitle().toLowerCase().contains("tone")) ||
                                            shortTone) {
                                        continue;
                                    }
                                }

                                try {
                                    File folderFile = new File(data).getParentFile();
                                    if (listPathExcluded.size() != 0) {
                                        if (listPathExcluded.contains(folderFile.getPath())) {
                                            song.setExclude(true);
                                        }
                                    }
                                    // The folders list starts empty for each scan, so the first
                                    // song from each directory creates and saves a Folder, and
                                    // later songs from that directory are matched against the list
                                    // built so far.
                                    boolean assigned = MusicUtils.assignFolderToSong(folderFile.getPath(), folders, song);
                                    if (!assigned) {
                                        Folder folder = new Folder(folderFile.getName(),
                                                folderFile.getPath(), folderFile.lastModified());
                                        AppModule.getInstance().getDaoHelper().saveFolder(folder);
                                        song.setFolderId(folder.getId());
                                        folders.add(folder);
                                    }
                                } catch (Exception ignored) {
                                }

                                if (song.duration < 0) {
                                    DebugLog.loge("duration <0 : " + song.duration + " " + data);
                                    continue;
                                }
                                songs.add(song);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                cursor.moveToNext();
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                } finally {
                    cursor.close();
                }

                // Genres and title numbers are set before the save so they are stored with the
                // songs; the scan time is saved only when at least one song was found.
                if (songs.size() >= 1) {
                    applyGenres(songs);
                    MusicUtils.assignTitleNumbers(songs);
                    AppModule.getInstance().getDaoHelper().saveSongs(songs);
                    // scanTime is in seconds, taken before the query started.
                    AppModule.getInstance().getDaoHelper().saveScanLastTime(scanTime);
                }

                // Songs built here are saved inside createSongFromPath and also added to the
                // returned list, so they count toward onCountChanged.
                if (scannedPaths.size() > 0) {
                    for (String path : scannedPaths) {
                        try {
                            Song song = createSongFromPath(path);
                            if (song != null) {
                                songs.add(song);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    scannedPaths.clear();
                }
            } catch (Exception e) {
                // Only the null-cursor case leaves this method as an exception.
                if (e instanceof NoneCursorException) {
                    throw e;
                } else {
                    DebugLog.loge(e);
                }
            }

            // One-time pass: when the preference asks for it, every stored song gets its title
            // numbers again and the flag is cleared so later scans skip this.
            if (PreferenceHelper.getUpdateTitleNum(context)) {
                GreenDAOHelper helper = AppModule.getInstance().getDaoHelper();
                List<Song> songList = helper.getAllSongInSongTable();
                MusicUtils.assignTitleNumbers(songList);
                helper.updateSongs(songList);
                PreferenceHelper.setUpdateTitleNum(context, false);
            }
            return songs;
        }

        public boolean isLoading() {
            return loading;
        }

        /**
         * Loading is set before the async work starts so a requestLoad arriving meanwhile queues
         * instead of starting a second pass.
         */
        public void load(boolean skipCleanup) {
            loading = true;
            startScan(skipCleanup);
        }

        /**
         * The end of every pass. Clears loading before the callback, so onScanFinished can start a
         * queued load; if the callback throws, it is called once more with false.
         */
        protected void finish(boolean changed) {
            DebugLog.logd("End");
            loading = false;
            try {
                if (getCallback() != null) {
                    getCallback().onScanFinished(changed);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
                try {
                    if (getCallback() != null) {
                        getCallback().onScanFinished(false);
                    }
                } catch (Exception e2) {
                    DebugLog.loge(e2);
                }
            }
        }
    }

    /**
     * Static accessors that the anonymous callback uses to reach the outer instance's fields.
     */
    static boolean isLoadPending(MusicObserver musicObserver) {
        return musicObserver.loadPending;
    }

    static Handler getHandler(MusicObserver musicObserver) {
        return musicObserver.handler;
    }

    static boolean isActive(MusicObserver musicObserver) {
        return musicObserver.active;
    }

    static SongLoader getSongLoader(MusicObserver musicObserver) {
        return musicObserver.songLoader;
    }

    static MusicScanner.ScanListener getListener(MusicObserver musicObserver) {
        return musicObserver.listener;
    }

    static void setLoadPending(MusicObserver musicObserver, boolean pending) {
        musicObserver.loadPending = pending;
    }

    static void setRefreshPending(MusicObserver musicObserver, boolean pending) {
        musicObserver.refreshPending = pending;
    }

    /**
     * Cleared by release() so a run() already queued on the handler does not start a load.
     */
    private boolean active = true;
    /**
     * Set when a change was found while the app was not in the foreground; refresh() reports the
     * added count later and clears it.
     */
    private volatile boolean refreshPending = false;
    /**
     * Set by requestLoad when a pass is running; onScanFinished then starts one more pass.
     */
    private volatile boolean loadPending = false;

    private final SongLoader songLoader;
    private final HandlerThread scanThread;
    private final Handler handler;
    /**
     * Kept only to hold the content observer registration; release() unregisters from it and
     * closes it, and its rows are not read in this class.
     */
    private final Cursor cursor;
    private MusicScanner.ScanListener listener;
    private final MediaChangeObserver observer;
    /**
     * addedCount sums growth in the song count since it was last reported, changedCount sums
     * growth and shrinkage since the last finished pass, and lastCount is the previous count,
     * persisted in preferences.
     */
    int addedCount = 0;
    int changedCount = 0;
    int lastCount = 0;

    /**
     * Held strongly here because SongLoader only keeps a weak reference to it.
     */
    private final ObserverCallback callback = new ObserverCallback() {
        @Override
        public void onCountChanged(int count) {
            // -1 means no cursor; the stored count is left as it was.
            if (count < 0) {
                return;
            } else if (count > 0) {
                // From lastCount 120 to 125: plus = 5, addedCount grows by 5 and changedCount by
                // 5; from 125 to 118: plus = -7, addedCount is unchanged and changedCount grows by
                // 7.
                int plus = count - lastCount;
                if (plus > 0) {
                    addedCount = addedCount + plus;
                }
                changedCount = changedCount + (plus > 0 ? plus : -plus);
                // In the background the change is saved for refresh() instead of being shown now.
                if (!ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    setRefreshPending(MusicObserver.this, true);
                }
            }
            // A count of 0 updates lastCount without touching the change counters.
            lastCount = count;
            PreferenceHelper.setSongCount(BaseApplication.getInstance(), lastCount);
        }

        @Override
        public void onScanFinished(boolean changed) {
            // A load asked for during this pass starts now, with cleanup; loading was already
            // cleared by finish().
            if (isLoadPending(MusicObserver.this)) {
                setLoadPending(MusicObserver.this, false);
                getSongLoader(MusicObserver.this).load(false);
            }
            // No change from cleanup and no count change: the listener hears false and no list
            // event is posted.
            if (!changed && changedCount == 0) {
                if (getListener(MusicObserver.this) != null) {
                    getListener(MusicObserver.this).onScanFinished(false);
                }
                return;
            }
            // In the foreground the listener hears whether songs were added; in the background the
            // result waits for refresh() and addedCount is kept.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                if (getListener(MusicObserver.this) != null) {
                    getListener(MusicObserver.this).onScanFinished(addedCount > 0);
                }
                addedCount = 0;
            } else {
                setRefreshPending(MusicObserver.this, true);
            }
            // The list event is posted on the observer thread 200 ms later, and changedCount
            // restarts from zero for the next pass.
            getHandler(MusicObserver.this).postDelayed(() -> notifySongListChanged(), 200L);
            changedCount = 0;
        }

        private void notifySongListChanged() {
            org.greenrobot.eventbus.EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
        }
    };

    /**
     * Restores the last known count, creates the loader, starts the observer thread and registers
     * the content observer on the given cursor; the cursor must be non-null.
     */
    public MusicObserver(Cursor cursor, MusicScanner.ScanListener listener, CompositeDisposable disposables) {
        this.listener = listener;

        lastCount = PreferenceHelper.getSongCount(BaseApplication.getInstance());
        // A negative stored count is treated as zero, which makes the first load skip cleanup.
        if (lastCount < 0) {
            lastCount = 0;
        }
        songLoader = new SongLoader(disposables, callback);

        // Change notifications and the debounced run() are delivered on this thread rather than
        // the main thread.
        scanThread = new HandlerThread("ObserverThread");
        scanThread.start();
        handler = new Handler(scanThread.getLooper());

        this.cursor = cursor;
        // A settled change turns into requestLoad(), which either starts a pass or queues one.
        this.observer = new MediaChangeObserver(handler, () -> requestLoad());
        cursor.registerContentObserver(observer);
    }

    /**
     * Returns the existing instance if one is set; otherwise queries MediaStore and builds one.
     * Returns null when there is no application or the query gives a null cursor.
     */
    public static MusicObserver create(MusicScanner.ScanListener listener, CompositeDisposable disposables) {
        if (instance != null) {
            return instance;
        }
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATE_ADDED};
        // Only rows with a size above zero; from API 29 pending rows, and from API 30 trashed
        // rows, are left out as well.
        String selection = MediaStore.Audio.AudioColumns.SIZE + " > 0";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            selection = selection + " AND " + MediaStore.Audio.AudioColumns.IS_PENDING + " = 0";
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                selection = selection + " AND " + MediaStore.Audio.AudioColumns.IS_TRASHED + " = 0";
            }
        }

        Cursor cursor = null;
        if (BaseApplication.getInstance() != null) {
            cursor = BaseApplication.getInstance().getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
        }

        // No cursor means nothing to observe, so no instance is created and the singleton stays
        // null.
        if (cursor == null) {
            return null;
        }

        instance = new MusicObserver(cursor, listener, disposables);

        return instance;
    }

    public static MusicObserver getInstance() {
        return instance;
    }

    /**
     * Cleanup is skipped when lastCount is 0, e.g. on a first run with no saved count, so that
     * pass only scans; with lastCount 120 the pass scans and then cleans up.
     */
    private void requestLoad() {
        if (songLoader.isLoading()) {
            loadPending = true;
        } else {
            songLoader.load(lastCount != 0 ? false : true);
        }
    }

    /**
     * Returns the number of songs added while the app was in the background and tells the listener
     * about it, or 0. With no pending result, cleanUp true starts a new pass; nothing happens
     * while a pass is running.
     */
    public int refresh(boolean cleanUp) {
        if (songLoader.isLoading()) {
            return 0;
        }
        if (refreshPending) {
            refreshPending = false;
            int tmpChangeCount = addedCount;
            addedCount = 0;
            if (listener != null) {
                listener.onScanFinished(tmpChangeCount > 0);
            }
            return tmpChangeCount;
        } else if (cleanUp) {
            songLoader.load(lastCount != 0 ? false : true);
        }
        return 0;
    }

    /**
     * Tears down in order: the observer stops receiving changes, queued work on the handler is
     * dropped, the loader loses its callback, the thread ends after its queue drains, EventBus
     * lets go of the observer, and the singleton is cleared so create() builds a new one.
     */
    public void release() {
        cursor.unregisterContentObserver(observer);
        cursor.close();

        active = false;
        // Removes a pending debounced run() and any delayed list event posted by onScanFinished.
        handler.removeCallbacksAndMessages(null);
        songLoader.releaseCallback();
        scanThread.quitSafely();
        observer.unregister();
        listener = null;
        instance = null;
    }
}
