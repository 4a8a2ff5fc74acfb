/*
 * View contract for the audiobook list: it receives songs and audiobooks together, reports
 * visibility and shows a native banner ad.
 */
package app.audiobook2;

import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.EmptyStateView;

import java.util.List;

import app.songlist.SongItemListener;

public interface AudioBookListView extends EmptyStateView, SongItemListener {

    void showSongsAndAudioBooks(List<Song> songs, List<AudioBook> audioBooks);

    boolean isVisible();

    void showNativeBannerAd();

}
