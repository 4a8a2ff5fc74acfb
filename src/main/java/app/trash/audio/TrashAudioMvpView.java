package app.trash.audio;

import android.view.View;

import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

import app.songlist.SongItemListener;

/**
 * The audio trash list as its presenter and TrashSongAdapter see it. It is also the song-row
 * listener handed to SongActionHelper; the row callbacks map onto the trash ones.
 */
public interface TrashAudioMvpView extends BaseView, SongItemListener {
    void onItemClick(View itemView, Song song, int position);

    void onSongOptionSelected(Song song, int position);

    void onSongsLoaded(List<Song> songs);

    void onSelectionChanged(int count);

    void onItemCheckedChanged(boolean isSelected);

    void clearSelection();

    void onRefreshData2();

    @Override
    default void onItemClick(Song song, int position) {
        onItemClick(null, song, position);
    }

    @Override
    default void onItemMoreClick(View view, Song song, int position) {
        onSongOptionSelected(song, position);
    }

    @Override
    default void onCheckedChanged2(boolean isChecked) {
        onItemCheckedChanged(isChecked);
    }

    @Override
    default void onSelectionCountChanged(int count) {
        onSelectionChanged(count);
    }

    @Override
    default void onSelectionChanged() {
        onRefreshData2();
    }
}
