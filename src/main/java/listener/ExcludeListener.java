package listener;

import com.obralix.music.data.models.Song;

/**
 * Song rows and the songs header of the blacklist list.
 */
public interface ExcludeListener {
    void onRemoveExcludedSong(Song song);

    void onAddAllSongs();

    void onRemoveAllSongs();
}
