/*
 * Callbacks for selecting an artist and for its more action at a list position.
 */
package artist;

import android.view.View;

import com.obralix.music.data.models.Artist;

public interface ArtistActionListener {
    void onArtistSelected(Artist artist);

    void onArtistMore(View view, Artist artist, int position);
}
