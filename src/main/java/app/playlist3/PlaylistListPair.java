/*
 * Keeps user and system playlists as two lists in public mutable fields. The constructor stores
 * the given references without copying.
 */
package app.playlist3;

import com.obralix.music.data.models.Playlist;

import java.util.List;

public class PlaylistListPair {
    public List<Playlist> userPlaylists;
    public List<Playlist> systemPlaylists;

    public PlaylistListPair(List<Playlist> userPlaylists, List<Playlist> systemPlaylists) {
        this.userPlaylists = userPlaylists;
        this.systemPlaylists = systemPlaylists;
    }
}
