/*
 * Contract for a playlist screen that adds empty-state handling and PlaylistCallback events to
 * methods for showing a list or an empty state.
 */
package app.playlist3;

import androidx.annotation.NonNull;

import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

public interface PlaylistView extends EmptyStateView, PlaylistCallback {

    boolean isEmpty3();

    void showPlaylists(@NonNull List<Playlist> playlists);

    void showEmpty2();

}
