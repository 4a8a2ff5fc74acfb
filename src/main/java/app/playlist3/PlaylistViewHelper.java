/*
 * Static refresh hook for a PlaylistView. Its body is empty, so calling it has no effect.
 */
package app.playlist3;

import androidx.annotation.NonNull;

public final class PlaylistViewHelper {

    public static void refresh(@NonNull PlaylistView playlistView) {
    }
}
