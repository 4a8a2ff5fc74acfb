/*
 * Static helpers that take a PlaylistCallback plus the values of its notifications. As written,
 * each method returns without calling the callback.
 */
package app.playlist3;

import android.view.View;

import androidx.annotation.NonNull;

import com.obralix.music.data.models.Playlist;

public final class PlaylistListHelper {

    public static void notifyVisibilityChanged(@NonNull PlaylistCallback callback, boolean visible) {
    }

    public static void notifySelectionChanged(@NonNull PlaylistCallback callback, int selectCount) {
    }

    public static void notifyRefresh(@NonNull PlaylistCallback callback) {
    }

    public static void notifyPlaylistMenuClicked(@NonNull PlaylistCallback callback, @NonNull View anchor, @NonNull Playlist playlist, int position) {
    }
}
