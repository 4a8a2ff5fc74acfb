/*
 * Loads the songs of one playlist through GreenDAOHelper and chooses the query by the playlist id.
 * Recently played uses the history query, most played the play-count query, and recently added a
 * time cutoff. Any other playlist uses its stored song list, sorted by global preferences. The DAO
 * helper is fetched from AppModule when the loader is built, so AppModule must already be
 * initialized. loadSongs never returns null.
 */
package app.playlist2;

import android.content.Context;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;

import app.di.AppModule;
import app.media.IntervalPreferences;
import app.playlist3.PlaylistDefaults;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.disposables.CompositeDisposable;

public class SongListLoader {
    private final Context context;
    private final CompositeDisposable disposables;
    private final GreenDAOHelper daoHelper;
    private final Playlist playlist;

    public SongListLoader(Context context, CompositeDisposable disposables, Playlist playlist) {
        this.context = context;
        this.disposables = disposables;
        // Captured once; AppModule returns null here until its init has run.
        this.daoHelper = AppModule.getInstance().getDaoHelper();
        this.playlist=playlist;
    }

    public List<Song> loadSongs() {
        SongSort songSort = SongSort.getSongSort(playlist.getSortType());
        // Ascending only when the stored flag is exactly 1; any other value means descending.
        boolean isSortAsc = playlist.getIsSortAsc() == 1;

        List<Song> mp3Datas = null;

        if(playlist.getId().longValue()== PlaylistDefaults.ID_RECENTLY_PLAYED) {
            //Custom sort recently played list
            SongSort recentlyPlayedSort = (songSort.getType() == 0) ? SongSort.NAME : songSort;
            // A sort of type 0 is replaced by NAME before the history query. This branch asks
            // AppModule for its current helper instead of using the cached field.
            mp3Datas = AppModule.getInstance().getDaoHelper().getSongListInHistory(recentlyPlayedSort, isSortAsc);
        }
        else if(playlist.getId().longValue()== PlaylistDefaults.ID_MOST_PLAYED){
            mp3Datas = daoHelper.getSongListMostPlayed();
        }
        else if(playlist.getId().longValue()==PlaylistDefaults.ID_RECENTLY_ADDED){
            // The cutoff time comes from IntervalPreferences and is passed unchanged to the
            // last-added query.
            long time = IntervalPreferences.getInstance(context).getAddedCutoffTime();
            mp3Datas = daoHelper.getLastAddedSongList(time);
        }
        else{
            // User playlists ignore the playlist's own sort fields and use the shared
            // playlist-detail sort preferences.
            mp3Datas = daoHelper.getSongListOfPlaylist(playlist.getId(), PreferenceHelper.getSongSortPlaylistDetailsBy(context), PreferenceHelper.getSongSortPlaylistDetailsAscending(context));
        }

        // A null query result becomes an empty list.
        if (mp3Datas == null) mp3Datas = new ArrayList<>();

        return mp3Datas;
    }
}
