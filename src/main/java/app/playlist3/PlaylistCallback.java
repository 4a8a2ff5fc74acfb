/*
 * Callbacks a playlist list fires for emptiness, selection count, an item's menu tap, refresh
 * requests and a chosen playlist.
 */
package app.playlist3;

import android.view.View;

import androidx.annotation.NonNull;

import com.obralix.music.data.models.Playlist;

public interface PlaylistCallback {
    void onVisibilityChanged(boolean isEmpty);

    void onSelectionChanged(int selectCount);

    void onPlaylistMenuClicked(@NonNull View anchor, @NonNull Playlist item, int position);

    void onRefresh();

    void onPlaylistSelected(@NonNull Playlist playlist);
}
