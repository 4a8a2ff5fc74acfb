/*
 * Turns context-menu choices and launcher shortcuts into playback, queue, favorites, exclude,
 * share, delete and rename work for albums, artists, playlists, folders and genres. Most album,
 * artist, playlist and genre actions first load the group's songs on an RxJava io thread, then
 * switch to the main thread and pass the list to performSongActions. Folder actions and the delete
 * dialog's song lookups instead query the DAO directly on the calling thread. Rename runs through
 * a dialog, an optional document-permission step on a BaseActivity, and then renameItem, which
 * shows the shared wait dialog while the rename runs in the background. The CompositeDisposable is
 * borrowed from a BaseActivity, or supplied through setDisposable, and a subscription is added to
 * it only when it is non-null. screenName labels the analytics popup events and is passed on to
 * the delete and error dialogs.
 */
package com.obralix.music.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.LogUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.playlist.addsong.song.DeprecatedActivity;
import com.obralix.music.utils.file.ActionMessageObject;
import com.obralix.music.utils.file.FileUtils;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.di.AppModule;
import app.playlist3.PlaylistDefaults;

import analytics.FirebaseEvents;
import app.dialog.DialogUtils;
import app.media.IntervalPreferences;
import media.SongMediaStore;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ContextMenuHelper {
    /**
     * Used for starting activities, reading preferences, building dialogs and showing toasts;
     * permission requests and pending actions work only when it is a BaseActivity.
     */
    private final Context context;
    private final RingtoneSetter ringtoneSetter;
    /**
     * Borrowed container for subscriptions; it stays null unless the constructor finds a
     * BaseActivity or setDisposable supplies one, and this class only adds to it, never clears or
     * disposes it.
     */
    private CompositeDisposable disposable;
    /**
     * Sent as the screen label with every FirebaseEvents popup event, and passed along to the
     * delete-songs and error dialogs.
     */
    private String screenName;
    /**
     * The single "please wait" dialog; it is built by showWaitDialog and reset to null by
     * dismissDialog, so at most one is tracked at a time.
     */
    MaterialDialog dialog;

    public ContextMenuHelper(Context context, String screenName) {
        this.context = context;
        this.screenName = screenName;
        this.ringtoneSetter = new RingtoneSetter(context);
        // Any other kind of Context leaves disposable null until setDisposable is called, and
        // until then the background loads still run but are not added to a container.
        if (context instanceof BaseActivity) {
            setDisposable(((BaseActivity) context).compositeDisposable);
        }
    }

    // -------------------------------------------------------------------------
    // handleContextAction — main entry point
    // -------------------------------------------------------------------------

    /**
     * Handle the clicked context menu option — Play, Queue,...
     */
    public void handleContextAction(Object data, ContextMenuActions action) {
        // DELETE and RENAME are handled before the type dispatch, so they reach their dialogs for
        // any data type, and each dialog sorts out the type itself.
        if (action == ContextMenuActions.DELETE){
            showDeleteDialog(data);
            return;
        } else if (action == ContextMenuActions.RENAME){
            showRenameDialog(data);
            return;
        }

        // Only these five model types are dispatched; data of any other type, or null, falls
        // through and nothing happens.
        if (data instanceof Album) {
            handleAlbumAction((Album) data, action);
        } else if (data instanceof Artist) {
            handleArtistAction((Artist) data, action);
        } else if (data instanceof Playlist) {
            handlePlaylistAction((Playlist) data, action);
        } else if (data instanceof Folder) {
            handleFolderAction((Folder) data, action);
        } else if (data instanceof Genre) {
            handleGenreAction((Genre) data, action);
        }
    }

    // ── Album ────────────────────────────────────────────────────────────────

    private void handleAlbumAction(final Album album, final ContextMenuActions action) {
        // ADD_TO_PLAY_LIST never loads songs: it opens DeprecatedActivity with an extra keyed by
        // the source type, here the album name, and the other handlers do the same with their own
        // key.
        if (action == ContextMenuActions.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, DeprecatedActivity.class);
            intent.putExtra("ALBUM_NAME", album.getAlbumName());
            context.startActivity(intent);
            return;
        }

        // The query runs on Schedulers.io and the result is delivered on the main thread, because
        // performSongActions touches the player, toasts and dialogs.
        Disposable disposable = Observable
                .<List<Song>>create(emitter -> loadAlbumSongs(album, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        songList -> onAlbumSongsLoaded(action, songList),
                        throwable -> onAlbumLoadError(throwable));
        if (this.disposable != null) {
            this.disposable.add(disposable);
        }
    }

    /** Runs on the background thread — fetches song list from the DAO. */
    private void loadAlbumSongs(Album album, ObservableEmitter<List<Song>> emitter) {
        // A null result from the DAO is replaced with an empty list, so subscribers never see
        // null; an exception goes to onError, and RxJava then ignores the onComplete that follows
        // it.
        try {
            List<Song> songs = AppModule.getInstance().getDaoHelper().getSongListInAlbum(
                    album.getAlbumName(),
                    PreferenceHelper.getAlbumSongSort(context),
                    PreferenceHelper.isAlbumSortAscending(context));
            emitter.onNext(songs != null ? songs : new ArrayList<>());
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /** Runs on the main thread — receives the loaded songs and executes the action. */
    private void onAlbumSongsLoaded(ContextMenuActions action, List<Song> songList) {
        if (songList != null) {
            // Album actions pass an empty playlist name; only playlist actions pass a real one.
            performSongActions(songList, action, "");
        }
    }

    /** Runs on the main thread — handles any loading error. */
    private static void onAlbumLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    // ── Artist ───────────────────────────────────────────────────────────────

    private void handleArtistAction(final Artist artist, final ContextMenuActions action) {
        // Same flow as the album handler, but the extra key is the artist name and the song query
        // uses the artist sort preferences.
        if (action == ContextMenuActions.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, DeprecatedActivity.class);
            intent.putExtra("ARTIST_NAME", artist.getArtistName());
            context.startActivity(intent);
            return;
        }

        // Loads the artist's songs off the main thread and hands them back on the main thread.
        Disposable disposable = Observable
                .<List<Song>>create(emitter -> loadArtistSongs(artist, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        songList -> onArtistSongsLoaded(action, songList),
                        throwable -> onArtistLoadError(throwable));
        if (this.disposable != null) this.disposable.add(disposable);
    }

    /** Runs on the background thread — fetches song list from the DAO. */
    private void loadArtistSongs(Artist artist, ObservableEmitter<List<Song>> emitter) {
        try {
            // Sort order and direction come from the artist-screen preferences, so the list
            // matches what that screen shows.
            List<Song> songs = AppModule.getInstance().getDaoHelper().getSongListOfArtist(
                    artist.getArtistName(),
                    PreferenceHelper.getArtistSongSort(context),
                    PreferenceHelper.isArtistSortAscending(context));
            emitter.onNext(songs != null ? songs : new ArrayList<>());
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /** Runs on the main thread — receives the loaded songs and executes the action. */
    private void onArtistSongsLoaded(ContextMenuActions action, List<Song> songList) {
        if (songList != null) {
            performSongActions(songList, action, "");
        }
    }

    /** Runs on the main thread — handles any loading error. */
    private static void onArtistLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    // ── Playlist ─────────────────────────────────────────────────────────────

    private void handlePlaylistAction(final Playlist playlist, final ContextMenuActions action) {
        // Playlists are passed to the add-songs screen by id rather than by name.
        if (action == ContextMenuActions.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, DeprecatedActivity.class);
            intent.putExtra("PLAYLIST_ID", playlist.getId());
            context.startActivity(intent);
            return;
        }

        // Single is used here instead of Observable.create; if the callable returned null, RxJava
        // 2 would signal an error to onPlaylistLoadError instead of delivering a list.
        Disposable disposable = Single
                .fromCallable(() -> loadPlaylistSongs(playlist))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        songList -> onPlaylistSongsLoaded(action, playlist, songList),
                        throwable -> onPlaylistLoadError(throwable));
        if (this.disposable != null) {
            this.disposable.add(disposable);
        }
    }

    /** Runs on the background thread — fetches the playlist song list. */
    private List loadPlaylistSongs(Playlist playlist) {
        // Delegates to fetchPlaylistSongs, which is also used by the launcher-shortcut path.
        return fetchPlaylistSongs(playlist);
    }

    /** Runs on the main thread — receives the loaded songs and executes the action. */
    private void onPlaylistSongsLoaded(ContextMenuActions action, Playlist playlist, List songList) {
        // Unlike the other groups, the playlist's displayed name is forwarded to
        // performSongActions.
        performSongActions(songList, action, playlist.getShowedPlaylistName());
    }

    /** Runs on the main thread — handles any loading error. */
    private static void onPlaylistLoadError(Throwable throwable) {
        LogUtils.e(throwable.getMessage());
    }

    /** Returns the songs belonging to {@code playlist}, or an empty list if none. */
    private List<Song> fetchPlaylistSongs(Playlist playlist) {
        List<Song> songList = new ArrayList<>();
        // A null playlist yields an empty list, never null.
        if (playlist == null) {
            return songList;
        }

        // The playlist's cached songs are reset before querying, so the list is rebuilt from the
        // DAO rather than from stale data.
        playlist.resetSongList();
        SongSort sortOrder = PreferenceHelper.getPlaylistSongSort(context);
        boolean isSortAscending = PreferenceHelper.isPlaylistSortAscending(context);

        // Built-in playlists are recognised by their fixed ids: history uses the playlist sort,
        // most played ignores the sort preferences, and recently added filters by the last-added
        // time stored in IntervalPreferences.
        if (playlist.getId() == PlaylistDefaults.HISTORY_PLAYLIST_ID) {
            songList = AppModule.getInstance().getDaoHelper().getSongListInHistory(sortOrder, isSortAscending);
        } else if (playlist.getId() == PlaylistDefaults.MOST_PLAYED_PLAYLIST_ID) {
            songList = AppModule.getInstance().getDaoHelper().getSongListMostPlayed();
        } else if (playlist.getId() == PlaylistDefaults.RECENTLY_ADDED_PLAYLIST_ID) {
            long lastTime = IntervalPreferences.getInstance(context).getLastAddedTime();
            songList = AppModule.getInstance().getDaoHelper().getLastAddedSongList(lastTime);
        } else if (playlist.getAvailableSongList() != null) {
            songList = AppModule.getInstance().getDaoHelper().getSongListOfPlaylist(playlist.getId(), sortOrder, isSortAscending);
        }

        // Every branch, including the empty list, goes through MusicUtils.prepareSongList before
        // returning.
        MusicUtils.prepareSongList(songList);
        return songList;
    }

    // ── Shuffle All ──────────────────────────────────────────────────────────

    /** Runs on the background thread — loads the full song list. */
    private static List loadShuffleSongs(Context context) {
        // The repeat mode is set inside the callable, so it runs on the io thread before the song
        // list is read.
        MusicPlayer.applyRepeatMode(3);
        return AppModule.getInstance().getDaoHelper().getSongList(
                PreferenceHelper.getSongSort(context),
                PreferenceHelper.isSongSortAscending(context));
    }

    /** Runs on the main thread — starts shuffled playback or shows "no song" when empty. */
    private void playShuffledSongs(Context context, List songList) {
        // Playback uses the context passed in, here the application context, while the empty-list
        // toast uses the helper's own context.
        if (songList != null && !songList.isEmpty()) {
            MusicPlayer.playSongsShuffled(context, songList, true);
        } else {
            MusicUtils.showToastRes(this.context, R.string.str_s_no_song_to_play, "no_songplay");
        }
    }

    /** Runs on the main thread — handles any loading error. */
    private static void onShuffleError(Throwable throwable) {
        LogUtils.e("Alex " + throwable.getMessage());
    }

    // ── Folder ───────────────────────────────────────────────────────────────

    private void handleFolderAction(final Folder folder, final ContextMenuActions action) {
        // Folder actions other than ADD_TO_PLAY_LIST run synchronously on the calling thread, with
        // no Rx subscription.
        if (action == ContextMenuActions.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, DeprecatedActivity.class);
            intent.putExtra("FOLDER_ID", folder.getId());
            context.startActivity(intent);
            return;
        }
        // The folder's cached song list is used only as a guard; the songs actually acted on are
        // re-queried by folder id with the folder sort preferences.
        if (folder.getSongList() != null) {
            List<Song> songList = AppModule.getInstance().getDaoHelper().getSongListInFolder(
                    folder.getId(),
                    PreferenceHelper.getFolderSongSort(context),
                    PreferenceHelper.isFolderSortAscending(context));
            performSongActions(songList, action, "");
        }
    }

    // ── Genre ────────────────────────────────────────────────────────────────

    private void handleGenreAction(final Genre genre, final ContextMenuActions action) {
        if (action == ContextMenuActions.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(context, DeprecatedActivity.class);
            intent.putExtra("GENRE_NAME", genre.getGenreName());
            context.startActivity(intent);
            return;
        }

        Disposable disposable = Observable
                .<List<Song>>create(emitter -> loadGenreSongs(genre, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        songList -> onGenreSongsLoaded(action, songList),
                        throwable -> onGenreLoadError(throwable));
        if (this.disposable != null) {
            this.disposable.add(disposable);
        }
    }

    /** Runs on the background thread — fetches song list from the DAO. */
    private void loadGenreSongs(Genre genre, ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> songList = AppModule.getInstance().getDaoHelper().getSongListOfGenre(
                    genre.getGenreName(),
                    PreferenceHelper.getGenreSongSort(context),
                    PreferenceHelper.isGenreSortAscending(context));
            emitter.onNext(songList != null ? songList : new ArrayList<>());
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /** Runs on the main thread — receives the loaded songs and executes the action. */
    private void onGenreSongsLoaded(ContextMenuActions action, List<Song> songList) {
        if (songList != null) {
            performSongActions(songList, action, "");
        }
    }

    /** Runs on the main thread — handles any loading error. */
    private static void onGenreLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    // -------------------------------------------------------------------------
    // handleShortcut — play playlists from launcher icon (long-press)
    // -------------------------------------------------------------------------
    /**
     * Play playlists from launcher icon (Long press)
     */
    @SuppressLint("CheckResult")
    public void handleShortcut(String action) {
        // Shortcuts play through the application context, so playback does not depend on the
        // Activity this helper was built with.
        final Context appContext = BaseApplication.appContext;
        if (TextUtils.equals(action, "APP_SHORTCUT_PLAY_SHUFFLE_ALL")) {
            // This subscription is not added to the disposable container;
            // @SuppressLint("CheckResult") silences the lint warning for the ignored Disposable.
            Single.fromCallable(() -> loadShuffleSongs(appContext))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            songList -> playShuffledSongs(appContext, songList),
                            throwable -> onShuffleError(throwable)
                    );
            // The event is logged as soon as the load starts, before any songs are known.
            FirebaseEvents.logPopupEvent("launcher", "shuffle",
                    "popup_shortcut_icon");
            return;
        }

        // Continue-play only refreshes the player notification; it loads no songs.
        if (TextUtils.equals(action, "APP_SHORTCUT_CONTINUE_PLAY")) {
            MusicPlayer.refreshNotification();
            FirebaseEvents.logPopupEvent("launcher", "continue_play",
                    "popup_shortcut_icon");
            return;
        }

        // Any action string not matched above ends up here; an unrecognised string produces an
        // empty list and so the "no song to play" toast.
        Single.fromCallable(() -> loadShortcutPlaylist(action, appContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        songList -> playShortcutSongs(appContext, songList),
                        throwable -> onShortcutError(throwable)
                );
    }

    /**
     * Runs on the background thread — resolves the shortcut action to the matching
     * built-in playlist (Favorites, Recently Added, Most Played) and returns its songs.
     */
    private List loadShortcutPlaylist(String action, Context appContext) {
        // Runs inside the Single's callable, so the DAO lookup and the analytics calls below
        // happen on the io thread.
        Playlist playlist = null;
        if (TextUtils.equals(action, "APP_SHORTCUT_PLAY_FAVORITES")) {
            // Favorites comes from the DAO, while the other two are built by PlaylistDefaults;
            // fetchPlaylistSongs then chooses its query from the playlist id.
            playlist = AppModule.getInstance().getDaoHelper().getFavoritesPlaylist();
            FirebaseEvents.logPopupEvent("launcher", "play_favorites",
                    "popup_shortcut_icon");
        } else if (TextUtils.equals(action, "APP_SHORTCUT_PLAY_RECENTLY_ADDED")) {
            playlist = PlaylistDefaults.getRecentlyAddedPlaylist(appContext);
            FirebaseEvents.logPopupEvent("launcher", "play_recent_added",
                    "popup_shortcut_icon");
        } else if (TextUtils.equals(action, "APP_SHORTCUT_PLAY_MOST_PLAYED")) {
            playlist = PlaylistDefaults.getMostPlayedPlaylist(appContext);
            FirebaseEvents.logPopupEvent("launcher", "play_most_play",
                    "popup_shortcut_icon");
        }

        // A null playlist, from an unknown action or a missing favorites playlist, leaves this
        // empty list to be returned.
        List songList = new ArrayList<>();
        if (playlist != null) {
            songList = fetchPlaylistSongs(playlist);
        }
        return songList;
    }

    /** Runs on the main thread — starts playback or shows "no song" when empty. */
    private void playShortcutSongs(Context appContext, List songList) {
        if (songList != null && !songList.isEmpty()) {
            // Playback starts at index 0 in list order, whereas the shuffle-all shortcut calls
            // playSongsShuffled.
            MusicPlayer.playSongsFromPosition(appContext, songList, 0, true);
        } else {
            MusicUtils.showToastRes(this.context, R.string.str_s_no_song_to_play, "no_songplay");
        }
    }

    /** Runs on the main thread — handles any loading error. */
    private static void onShortcutError(Throwable throwable) {
        LogUtils.e(throwable.getMessage());
    }

    // -------------------------------------------------------------------------
    // performSongActions — act on selected song
    // -------------------------------------------------------------------------

    /**
     * Perform the actual action on the processed song (Play, Add to queue etc)
     */
    public void performSongActions(List<Song> songs, ContextMenuActions action, String playlistName) {
        // songs must not be null, since isEmpty is called before any action is chosen.
        if (!songs.isEmpty()) {
            Song mediaItem = songs.get(0);
        }

        // Only PLAY checks for an empty list and shows a toast; the other actions hand the list,
        // empty or not, straight to the player or utility.
        if (action == ContextMenuActions.PLAY) {
            if (songs.isEmpty()) {
                MusicUtils.showToastRes(context, R.string.str_s_no_song_to_play, "no_songplay");
            } else {
                // PLAY starts at position 0, with the final argument true.
                MusicPlayer.playAllShuffled(context, songs, 0, true);
            }
        } else if (action == ContextMenuActions.PLAY_NEXT) {
            MusicPlayer.addToPlayingQueue(songs);
        } else if (action == ContextMenuActions.ADD_TO_QUEUE) {
            MusicPlayer.addToQueue(songs);
        } else if (action == ContextMenuActions.SHUFFLE_ALL) {
            MusicPlayer.playSongsInShuffleMode(context, songs, true);
        } else if (action == ContextMenuActions.ADD_TO_FAVORITES) {
            addSongsToFavorites(songs);
        } else if (action == ContextMenuActions.EXCLUDE) {
            // The exclusion is applied synchronously on the calling thread, which is the main
            // thread when reached from the Rx callbacks.
            AppModule.getInstance().getDaoHelper().excludeSongs(songs, false);
        } else if (action == ContextMenuActions.SHARE) {
            MusicUtils.shareSongs(context, songs);
        }
    }

    // -------------------------------------------------------------------------
    // addSongsToFavorites
    // -------------------------------------------------------------------------

    /**
     * Add the selected songs to Favorite playlist
     */
    public void addSongsToFavorites(List<Song> songs) {
        // MusicUtils returns the Disposable for the favorites work, and it is tracked only if a
        // container was supplied.
        Disposable disposable = MusicUtils.addToFavorites(context, songs);
        if (this.disposable != null) {
            this.disposable.add(disposable);
        }
    }

    // -------------------------------------------------------------------------
    // Delete dialog
    // -------------------------------------------------------------------------

    /** Runs when the user cancels deleting a playlist. */
    private void onDeleteCancelled(MaterialDialog dialog, DialogAction which) {
        // Cancelling only records the analytics event; the dialog's buttons dismiss it by default
        // because autoDismiss is not disabled here.
        FirebaseEvents.logPopupEvent(screenName, "cancel", "popup_delete");
    }

    /** Runs when the user confirms deleting a playlist. */
    private void onDeletePlaylistConfirmed(Object item, MaterialDialog dialog, DialogAction which) {
        // The cast holds because showDeleteDialog builds this dialog only for Playlist items and
        // returns early for every other type.
        Playlist playlist = (Playlist) item;
        if (AppModule.getInstance().getDaoHelper().deletePlayList(playlist)) {
            // After a successful DAO delete, cached playlist data is cleared under a key built
            // from the id as a string; for id 7 the key comes from getPlaylistKey("7").
            MusicUtils.clearPlaylistData(MusicUtils.getPlaylistKey(playlist.getId() + ""));
            MusicUtils.showToastRes(context, R.string.str_msg_delete_playlist_ok, "del_plok");
        } else {
            MusicUtils.showToastRes(context, R.string.str_msg_delete_playlist_failed, "del_plnot");
        }
        // The delete event is logged whether or not the DAO reported success.
        FirebaseEvents.logPopupEvent(screenName, "delete", "popup_delete");
    }

    /**
     * Display dialog box to delete the selected item (its songs, or a playlist)
     */
    private void showDeleteDialog(Object item) {
        // A null item shows nothing.
        if (item == null) {
            return;
        }

        String dialogTitle = "";
        String dialogMsg = "";

        GreenDAOHelper mediaDataProvider = AppModule.getInstance().getDaoHelper();
        List<Song> songList = null;
        if (item instanceof Album) {
            // The title is the resource text, a space and the quoted name; a resource text T and
            // album Blue give T "Blue".
            dialogTitle = String.format("%s \"%s\"", context.getString(R.string.title_delete_album),
                    ((Album) item).getAlbumName());
            Album album = (Album) item;
            // Songs are fetched synchronously, sorted by name ascending, and
            // MusicUtils.showDeleteSongsWithTitle shows and handles its own dialog, so this method
            // returns without building one.
            songList = mediaDataProvider.getSongListInAlbum(album.getAlbumName(), SongSort.NAME, true);

            MusicUtils.showDeleteSongsWithTitle(context, songList, dialogTitle, null, screenName);
            return;

        } else if (item instanceof Artist) {
            dialogTitle = String.format("%s \"%s\"", context.getString(R.string.title_delete_artist),
                    ((Artist) item).getArtistName());
            Artist artist = (Artist) item;
            songList = mediaDataProvider.getSongListOfArtist(artist.getArtistName(),
                    SongSort.NAME, true);

            MusicUtils.showDeleteSongsWithTitle(context, songList, dialogTitle, null, screenName);
            return;
        } else if (item instanceof Folder) {
            dialogTitle = String.format("%s \"%s\"", context.getString(R.string.title_delete_folder),
                    ((Folder) item).getName());
            Folder folder = (Folder) item;
            songList = mediaDataProvider.getSongListInFolder(folder.getId(), SongSort.NAME,
                    true);

            MusicUtils.showDeleteSongsWithTitle(context, songList, dialogTitle, null, screenName);
            return;
        } else if (item instanceof Genre) {
            dialogTitle = String.format("%s \"%s\"", context.getString(R.string.title_delete_genre),
                    ((Genre) item).getGenreName());
            Genre genres = (Genre) item;
            songList = mediaDataProvider.getSongListOfGenre(genres.getGenreName(), SongSort.NAME, true);

            MusicUtils.showDeleteSongsWithTitle(context, songList, dialogTitle, null, screenName);
            return;
        } else if (item instanceof Playlist) {
            // Only playlists reach the dialog below; their message is the playlist name, a
            // newline, then the track-count label and the number of tracks.
            dialogTitle = context.getString(R.string.str_confirm_delete_playlist);
            Playlist playlist = (Playlist) item;
            dialogMsg = playlist.getPlaylistName()
                    + "\n" + context.getString(R.string.str_lbl_no_of_tracks) + " "
                    + playlist.getNoOfTracks();
        } else {
            // Any other type, Song included, shows no dialog.
            return;
        }

        // Only the positive button deletes; the item is captured in the lambda for
        // onDeletePlaylistConfirmed.
        DialogUtils.createDialogBuilder(context)
                .title(dialogTitle)
                .content(dialogMsg)
                .negativeText(R.string.str_msg_cancel)
                .onNegative((d, w) -> this.onDeleteCancelled(d, w))
                .positiveText(R.string.str_mi_delete)
                .onPositive((d, w) -> this.onDeletePlaylistConfirmed(item, d, w))
                .build().show();
    }

    // -------------------------------------------------------------------------
    // Rename dialog
    // -------------------------------------------------------------------------

    /**
     * Display Rename option dialog box to rename the selected item
     */
    private void showRenameDialog(final Object item) {
        // Items of any type not listed below, Song included, leave the title and prefilled text
        // empty, and the dialog still opens.
        String title = "";
        String contentEdt = "", content = "";

        if (item instanceof Album) {
            title = context.getString(R.string.str_lbl_rename_album);
            contentEdt = ((Album) item).getAlbumName();
            content = contentEdt;
        } else if (item instanceof Artist) {
            title = context.getString(R.string.str_lbl_rename_artist);
            contentEdt = ((Artist) item).getArtistName();
            content = contentEdt;
        } else if (item instanceof Playlist) {
            title = context.getString(R.string.str_rename_playlist);
            // Playlists prefill the displayed name, which is also the value compared against to
            // detect "unchanged".
            contentEdt = ((Playlist) item).getShowedPlaylistName();
            content = contentEdt;
        } else if (item instanceof Folder) {
            title = context.getString(R.string.str_lbl_rename_folder);
            contentEdt = ((Folder) item).getName();
            content = contentEdt;
        } else if (item instanceof Genre) {
            title = context.getString(R.string.str_lbl_rename_genre);
            contentEdt = ((Genre) item).getGenreName();
            content = contentEdt;
        }

        // Captured as a final copy so the positive callback can tell whether the name actually
        // changed.
        final String originalContent = content;
        // The dialog is not cancelable and autoDismiss is false, so each button callback must
        // dismiss it explicitly, as the branches below do.
        DialogUtils.createDialogBuilder(context)
                .title(title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.str_lbl_name),
                        contentEdt, new MaterialDialog.InputCallback() {
                            // Input is left unhandled here; the text is read from the EditText
                            // when the positive button is pressed.
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                            }
                        })
                .negativeText(R.string.str_msg_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The keyboard is hidden before dismissing so it does not stay up after
                        // the dialog closes.
                        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                        dialog.dismiss();
                        FirebaseEvents.logPopupEvent(screenName, "cancel",
                                "popup_rename");
                    }
                }).autoDismiss(false)
                .positiveText(R.string.str_lbl_change)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Without an input field nothing happens and the dialog stays open.
                        EditText edtTitle = dialog.getInputEditText();
                        if (edtTitle == null) {
                            return;
                        }

                        // The change event is logged before validation, so it is recorded even
                        // when the name is rejected or unchanged.
                        FirebaseEvents.logPopupEvent(screenName, "change", "popup_rename");

                        // Surrounding whitespace is dropped first: "  Rock " becomes "Rock", which
                        // counts as unchanged when the original is "Rock".
                        String title = edtTitle.getText().toString().trim();
                        // An empty name shows a toast and leaves the dialog open for another try.
                        if (title.isEmpty()) {
                            MusicUtils.showToastRes(context, R.string.str_msg_playlist_name_empty,
                                    "playlist_name_empty");
                            return;
                        }
                        if (title.equals(originalContent)) {
                            dialog.dismiss();
                            return;
                        }

                        // Check if you can rename a song or folder
                        if (item instanceof Song || item instanceof Folder) {
                            // When the file needs document permission, the rename is stored on the
                            // BaseActivity as a pending ActionPrepare with the new name and
                            // permission is requested; renameItem is not called here.
                            if (FileUtils.needsPermissionToModify(context, item)) {
                                // If the context is not a BaseActivity, the dialog simply closes
                                // and no rename happens.
                                if (context instanceof BaseActivity) {
                                    ((BaseActivity)context).setActionPrepare(
                                            new ActionPrepare(ActionPrepare.Action.RENAME, screenName, item, title));
                                    FileUtils.requestDocumentPermission(context);
                                }
                                UtilsLib.hideKeyboard(context, edtTitle);
                                dialog.dismiss();
                                return;
                            }
                        }

                        // renameItem shows the wait dialog and starts the background work, and
                        // only after that is this input dialog dismissed.
                        renameItem(item, title);
                        UtilsLib.hideKeyboard(context, edtTitle);
                        dialog.dismiss();
                    }
                }).build()
                .show();
    }

    /** Shows the indeterminate "please wait" progress dialog while a background rename runs. */
    private void showWaitDialog() {
        // Prevents a second wait dialog while one is already showing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // progress(true, 100) gives an indeterminate spinner, tinted with the theme's accent
        // color.
        dialog = DialogUtils.createDialogBuilder(context)
                .content(R.string.str_lbl_please_wait)
                .widgetColor(ContextCompat.getColor(context,
                        MusicUtils.getThemeResId(context, R.attr.home_accent_color)))
                .progress(true, 100)
                .build();
        dialog.show();
    }

    /** Closes the wait dialog if it is currently visible. */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            // The field is cleared only after a dismiss; a dialog closed some other way keeps its
            // reference, but showWaitDialog rebuilds it because isShowing is false.
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Replaces any container found in the constructor; passing null stops new subscriptions from
     * being added anywhere.
     */
    public void setDisposable(CompositeDisposable compositeDisposable) {
        disposable = compositeDisposable;
    }

    /**
     * Renames {@code item} to {@code newName}. For albums/artists/folders/genres
     * the change is written to their songs as well. A playlist name that is
     * already taken is rejected before any rename work starts.
     *
     * The database work runs off the main thread; the wait dialog is shown before
     * it starts and dismissed (with the result message) back on the main thread.
     */
    public void renameItem(Object item, String newName) {
        // The duplicate-name check runs synchronously on the calling thread, before the wait
        // dialog, and compares newName exactly as passed in.
        if (item instanceof Playlist
                && AppModule.getInstance().getDaoHelper().getPlaylistByName(newName) != null) {
            MusicUtils.showToastRes(context, R.string.str_msg_playlist_name_exist, "plname_exist");
            return;
        }

        // Shown before subscribing, then closed by dismissDialog in both onRenameFinished and
        // onRenameError.
        showWaitDialog();

        // An exception thrown inside renameItemInBackground is turned into onError by
        // Observable.create, so it reaches onRenameError.
        Disposable disposable = Observable
                .<Boolean>create(emitter -> renameItemInBackground(item, newName, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ok -> onRenameFinished(item, ok),
                        throwable -> onRenameError(throwable));
        if (this.disposable != null) {
            this.disposable.add(disposable);
        }
    }

    /** Runs on the background thread — performs the actual rename and its propagation. */
    private void renameItemInBackground(Object item, String newName, ObservableEmitter<Boolean> emitter) {
        // Starts as true, so item types other than the five handled below emit true without doing
        // any work, and onRenameFinished then shows no message.
        boolean result = true;
        if (item instanceof Album) {
            Album album = (Album) item;
            // The old name is read before renaming so the cover preference stored under it can be
            // moved to the new name.
            String oldName = album.getAlbumName();

            result = renameAlbumSongs(album, newName);
            // Also rename the album cover preference, if any.
            if (result) {
                String albumCover = PreferenceHelper.getAlbumCover(context, oldName);
                if (albumCover != null) {
                    PreferenceHelper.removeAlbumCover(context, oldName);
                    PreferenceHelper.putAlbumCover(context, newName, albumCover);
                }
            }
        } else if (item instanceof Artist) {
            Artist artist = (Artist) item;
            String oldName = artist.getArtistName();

            result = renameArtistSongs(artist, newName);
            // Also rename the artist cover preference, if any.
            if (result) {
                String artistCover = PreferenceHelper.getArtistCover(context, oldName);
                if (artistCover != null) {
                    PreferenceHelper.removeArtistCover(context, oldName);
                    PreferenceHelper.putArtistCover(context, newName, artistCover);
                }
            }
        } else if (item instanceof Playlist) {
            // The new name is set on the object returned by clone, and that object is what
            // updatePlayList saves.
            Playlist playlist = ((Playlist) item).clone();
            playlist.setPlaylistName(newName);
            result = AppModule.getInstance().getDaoHelper().updatePlayList(playlist);
        } else if (item instanceof Folder) {
            // A folder's result reflects the file-system rename, so it is the branch that can
            // report false without an exception.
            result = renameFolder((Folder) item, newName);
        } else if (item instanceof Genre) {
            result = renameGenreSongs((Genre) item, newName);
        }

        // Exactly one Boolean is emitted, followed by completion.
        emitter.onNext(result);
        emitter.onComplete();
    }

    /** Runs on the main thread — closes the wait dialog and reports the outcome. */
    private void onRenameFinished(Object item, Boolean result) {
        // The wait dialog is closed before any message, on success and failure alike.
        dismissDialog();
        if (result) {
            if (item instanceof Album) {
                MusicUtils.showToastRes(context, R.string.str_msg_rename_album_ok, "rename_abok");
            } else if (item instanceof Artist) {
                MusicUtils.showToastRes(context, R.string.str_msg_rename_artist_ok, "rename_arok");
            } else if (item instanceof Playlist) {
                MusicUtils.showToastRes(context, R.string.str_msg_rename_playlist_success, "rename_plok");
            } else if (item instanceof Folder) {
                MusicUtils.showToastRes(context, R.string.str_msg_rename_folder_success, "rename_fdok");
            } else if (item instanceof Genre) {
                MusicUtils.showToastRes(context, R.string.str_msg_rename_genre_ok, "rename_geok");
            }
            return;
        }

        if (item instanceof Album) {
            MusicUtils.showToastRes(context, R.string.str_msg_rename_album_failure, "rename_abnot");
        } else if (item instanceof Artist) {
            MusicUtils.showToastRes(context, R.string.str_msg_rename_artist_failure, "rename_arnot");
        } else if (item instanceof Playlist) {
            MusicUtils.showToastRes(context, R.string.str_msg_rename_playlist_failure, "rename_plnot");
        } else if (item instanceof Folder) {
            // A folder failure shows an error dialog with a reason instead of a toast.
            MusicUtils.showErrorDialog(context, context.getString(R.string.str_msg_rename_folder_failure),
                    context.getString(R.string.str_failed_reason), screenName);
        } else if (item instanceof Genre) {
            MusicUtils.showToastRes(context, R.string.str_msg_rename_genre_failure, "rename_genot");
        }
    }

    /** Runs on the main thread — closes the wait dialog and logs the rename error. */
    private void onRenameError(Throwable throwable) {
        // Errors close the wait dialog and are only logged; the user gets no failure message on
        // this path.
        dismissDialog();
        DebugLog.loge(throwable.getMessage());
    }

    // RENAME SONGS (ALBUMS, ARTISTS, FOLDERS, GENRES)

    /**
     * Rename the songs in a certain album (new album name)
     */
    public boolean renameAlbumSongs(Album album, String newName) {
        // rename songs in album
        if (album != null) {
            // Songs are found under the album's current name; each one gets the new name in
            // MediaStore, then the whole batch is written to the DAO in one call.
            List<Song> songList = AppModule.getInstance().getDaoHelper().getSongListInAlbum(
                    album.getAlbumName(), SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                List<Song> songs = new ArrayList<>();
                for (Song mediaItem : songList) {
                    mediaItem.setAlbumName(newName);
                    SongMediaStore.updateAlbumName(context, mediaItem);
                    songs.add(mediaItem);
                }
                AppModule.getInstance().getDaoHelper().updateSongs(songs);
            }
        }
        // Returns true even for a null album or an album with no songs.
        return true;
    }

    /**
     * Rename the songs of a certain artist (new artist name)
     */
    public boolean renameArtistSongs(Artist artist, String newName) {
        // rename songs in artist
        if (artist != null) {
            // Same pattern as the album rename: look up by the current artist name, update
            // MediaStore per song, then one DAO batch update.
            List<Song> songList = AppModule.getInstance().getDaoHelper().getSongListOfArtist(
                    artist.getArtistName(), SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                List<Song> songs = new ArrayList<>();
                for (Song mediaItem : songList) {
                    mediaItem.setArtistName(newName);
                    SongMediaStore.updateArtistName(context, mediaItem);
                    songs.add(mediaItem);
                }
                AppModule.getInstance().getDaoHelper().updateSongs(songs);
            }
        }
        return true;
    }

    /**
     * Rename a certain folder and update the paths of its songs (new folder name)
     */
    public boolean renameFolder(Folder folder, String newName) {
        // rename the folder and move its songs' paths along
        if (folder != null) {
            // Keeps everything up to and including the last "/" and appends the new name, so
            // "/storage/Music/Old" with "New" gives "/storage/Music/New"; a path with no "/" gives
            // just the new name.
            String newPath = folder.getPath().substring(0, folder.getPath().lastIndexOf("/") + 1) + newName;
            // The folder is renamed on disk first; the model, songs and database are touched only
            // if that succeeds.
            ActionMessageObject o = FileUtils.renameFile(context, newName, folder.getPath());
            if (o.isSuccess()) {
                folder.setName(newName);
                folder.setPath(newPath);
                // Uses the folder's cached song list rather than a fresh query; each song's path
                // becomes newPath + separator + its file name, so "a.mp3" moves to
                // "/storage/Music/New/a.mp3".
                List<Song> songList = folder.getSongList();
                if (songList != null && !songList.isEmpty()) {
                    for (Song mediaItem : songList) {
                        mediaItem.setData(newPath + File.separator + mediaItem.getNameFile());
                        SongMediaStore.updateFilePath(context, mediaItem);
                    }
                    AppModule.getInstance().getDaoHelper().updateSongs(songList);
                    // The player's queue is updated too, so queued songs point at the new paths.
                    MusicPlayer.updateSongsInQueue(songList);
                }
                // The folder row is saved even when it has no songs.
                AppModule.getInstance().getDaoHelper().updateFolder(folder);
            }

            // Mirrors the file rename's success; a null folder returns false below.
            return o.isSuccess();
        }
        return false;
    }

    /**
     * Rename all songs in a certain genre (new genre name)
     */
    public boolean renameGenreSongs(Genre item, String name) {
        // rename songs in genre
        if (item != null) {
            // Songs are looked up by the current genre name, given the new name, and saved in one
            // DAO batch; no SongMediaStore call is made here.
            List<Song> songList = AppModule.getInstance().getDaoHelper().getSongListOfGenre(item.getGenreName(), SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                for (Song mediaItem : songList) {
                    mediaItem.setGenreName(name);
                }
                AppModule.getInstance().getDaoHelper().updateSongs(songList);
            }
        }
        // Returns true whether or not any songs were found.
        return true;
    }
}
