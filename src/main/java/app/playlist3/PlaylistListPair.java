package app.playlist3;

import com.obralix.music.data.models.Playlist;

import java.util.List;

/**
 * Pairs the previous and the new list; both references are stored as given, without copying.
 */
public class PlaylistListPair {
    public List<Playlist> oldPlaylists;
    public List<Playlist> newPlaylists;

    public PlaylistListPair(List<Playlist> oldPlaylists, List<Playlist> newPlaylists) {
        this.oldPlaylists = oldPlaylists;
        this.newPlaylists = newPlaylists;
    }
}
