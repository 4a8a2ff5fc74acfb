/*
 * Static entry points for artist-detail song actions: play all, song options, adding songs to the
 * queue and a song popup menu. Each method body is empty, so calling them does nothing.
 */
package artistdetail;

import android.view.View;

import com.obralix.music.data.models.Song;

import java.util.List;

public final class ArtistDetailHelper {
    public static void playAll(ArtistDetailView view) {

    }

    public static void showSongOptions(ArtistDetailView view, Song song, int position) {

    }

    public static void addSongsToQueue(ArtistDetailView view, List songs) {

    }

    public static void showSongPopupMenu(ArtistDetailView context, View view, Song song, int position) {

    }
}
