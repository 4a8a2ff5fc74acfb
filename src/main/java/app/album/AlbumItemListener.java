/*
 * Declares the callbacks fired when an album row or its more button is tapped.
 */
package app.album;

import android.view.View;

import com.obralix.music.data.models.Album;

public interface AlbumItemListener {
    void onItemClick(View view, Album album, int index);
    void onAlbumMoreClick(Album album);
}
