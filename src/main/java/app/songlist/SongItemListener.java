/*
 * Callbacks a song row sends to its host: taps, more-button taps, long presses, and checkbox
 * selection changes with the running count.
 */
package app.songlist;

import android.view.View;

import com.obralix.music.data.models.Song;

public interface SongItemListener {

    void onItemClick(Song song, int position);

    void onItemMoreClick(View view, Song song, int position);

    void onItemLongClick(Song song, int position);

    void onCheckedChanged2(boolean isChecked);

    void onSelectionCountChanged(int count);

    void onSelectionChanged();

}
