package homesection;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;

import java.util.List;

/**
 * Taps inside a playlist section of the home tab.
 */
public interface HomeMenuListener {
    void onSongClicked(List<Song> songList, Song song, int position);

    void onPlaylistMoreClicked(Playlist playlist);
}
