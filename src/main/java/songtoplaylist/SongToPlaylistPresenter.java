/*
 * Loads the songs named by the extras and the user playlists on the io scheduler, keeps the songs
 * in a shared list and shows the playlists on the main thread. addSongToPlaylists then writes a
 * copy of those songs into each chosen playlist off the main thread and posts
 * PLAYLIST_LIST_CHANGED. The extras saved by loadPlaylists decide both the songs and the excluded
 * playlist, so loadPlaylists has to run first. Until a load finishes, songs is empty, and an add
 * writes no songs.
 */
package songtoplaylist;

import android.content.Context;
import android.os.Bundle;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import app.di.AppModule;
import app.events.EventEnvelope;
import app.playlist3.PlaylistPresenter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user playlists for DeprecatedActivity and adds the songs its extras name (one of
 * SONG_ID, ALBUM_NAME, ARTIST_NAME, GENRE_NAME, FOLDER_ID, PLAYLIST_ID) to the chosen playlists.
 * The playlist named by PLAYLIST_ID is the source, so it is left out of the list.
 */
public class SongToPlaylistPresenter extends BasePresenter<SongToPlaylistView> {
    private final Context context;
    /**
     * Written on the io thread by loadInBackground and read on the main thread by
     * addSongToPlaylists; both lock on the list itself.
     */
    private final List<Song> songs = new ArrayList<>();
    private Bundle extras;

    public SongToPlaylistPresenter(Context context) {
        this.context = context;
    }

    private GreenDAOHelper daoHelper() {
        return AppModule.getInstance().getOrInitDaoHelper(context);
    }

    public void loadPlaylists(Bundle extras) {
        // A null Bundle becomes an empty one. loadSongs then returns an empty list, and sourceId
        // stays -1, so no playlist is left out.
        this.extras = extras == null ? new Bundle() : extras;
        if (isViewAttached()) {
            getView().setTitleText(context.getString(R.string.str_add_to_playlist));
        }
        // The result is handled on the main thread. Errors are only logged, so the view gets no
        // list.
        disposables.add(Single.fromCallable(this::loadInBackground)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlaylistsLoaded, DebugLog::loge));
    }

    private List<Playlist> loadInBackground() {
        GreenDAOHelper helper = daoHelper();
        List<Song> found = loadSongs(helper);
        synchronized (songs) {
            // Clear and refill under one lock, so a snapshot taken in addSongToPlaylists sees
            // either the whole old list or the whole new one.
            songs.clear();
            if (found != null) songs.addAll(found);
        }
        List<Playlist> playlists = helper.getPlaylistList(PreferenceHelper.getPlaylistSort(context),
                PreferenceHelper.getPlaylistSortAscending(context), false);
        List<Playlist> result = new ArrayList<>();
        // The value is -1 when PLAYLIST_ID is absent. For example, with source 7 and playlists 3,
        // 7 and 9, the result is 3 and 9; playlists with a null id are dropped too.
        long sourceId = extras.getLong("PLAYLIST_ID", -1L);
        if (playlists != null) {
            for (Playlist playlist : playlists) {
                if (playlist.getId() != null && playlist.getId() != sourceId) result.add(playlist);
            }
        }
        return result;
    }

    private List<Song> loadSongs(GreenDAOHelper helper) {
        SongSort sort = PreferenceHelper.getSongSortBy(context);
        boolean asc = PreferenceHelper.getSongSortAscending(context);
        // The keys are checked in this fixed order and the first match wins. A Bundle holding both
        // ALBUM_NAME and PLAYLIST_ID loads the album, yet still leaves that playlist out.
        if (extras.containsKey("SONG_ID")) {
            List<Song> list = new ArrayList<>();
            Song song = helper.getSong(extras.getLong("SONG_ID"));
            if (song != null) list.add(song);
            return list;
        } else if (extras.containsKey("ALBUM_NAME")) {
            return helper.getSongListInAlbum(extras.getString("ALBUM_NAME"), sort, asc);
        } else if (extras.containsKey("ARTIST_NAME")) {
            return helper.getSongListOfArtist(extras.getString("ARTIST_NAME"), sort, asc);
        } else if (extras.containsKey("GENRE_NAME")) {
            return helper.getSongListOfGenre(extras.getString("GENRE_NAME"), sort, asc);
        } else if (extras.containsKey("FOLDER_ID")) {
            return helper.getSongListInFolder(extras.getLong("FOLDER_ID"), sort, asc);
        } else if (extras.containsKey("PLAYLIST_ID")) {
            // Playlist songs use SongSort.MANUAL ascending instead of the saved song sort.
            return helper.getSongListOfPlaylist(extras.getLong("PLAYLIST_ID"), SongSort.MANUAL, true);
        }
        return new ArrayList<>();
    }

    private void onPlaylistsLoaded(List<Playlist> playlists) {
        if (isViewAttached()) getView().showPlaylists(playlists);
    }

    public boolean isPlaylistNameExist(String name) {
        return new PlaylistPresenter(context).isPlaylistNameTaken(name);
    }

    /**
     * The new playlist is saved at once and the list reloaded, so it can be ticked next.
     */
    public void createPlaylist(String name) {
        new PlaylistPresenter(context).createPlaylist(name);
        // Reloads with the same extras, so the songs are loaded again and the source playlist
        // stays excluded.
        loadPlaylists(extras);
    }

    public void addSongToPlaylists(List<Long> playlistIds) {
        List<Song> toAdd;
        synchronized (songs) {
            // Copied under the lock, so a reload clearing songs cannot change what the background
            // write sees.
            toAdd = new ArrayList<>(songs);
        }
        List<Long> ids = new ArrayList<>(playlistIds);
        disposables.add(Single.fromCallable(() -> {
                    GreenDAOHelper helper = daoHelper();
                    for (Long id : ids) {
                        Playlist playlist = helper.getPlaylist(id);
                        // Ids without a playlist are skipped silently; each found playlist gets
                        // the whole copied list.
                        if (playlist != null) MusicUtils.addSongsToPlaylistSync(toAdd, playlist);
                    }
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> onSongsAdded(), DebugLog::loge));
    }

    private void onSongsAdded() {
        // Posted on the main thread after every chosen playlist was written, even when the view is
        // detached.
        EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_LIST_CHANGED));
        if (isViewAttached()) getView().onAddSuccess();
    }
}
