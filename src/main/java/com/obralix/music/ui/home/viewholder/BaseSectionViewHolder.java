/*
 * Shows one home-screen section: a header taken from a playlist and a horizontal RecyclerView of
 * its songs, filled by a SongListAdapter that calls back into bindSongItem for each row.
 * bindPlaylist stores the playlist, sets the header and fills the adapter through updateSongList.
 * Subclasses choose which songs appear and how they are laid out by overriding showPreviewOnly,
 * isPreviewLimited and createLayoutManager. Song row clicks and the more button are passed to the
 * HomeMenuListener when one was given.
 */
package com.obralix.music.ui.home.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import java.util.List;

import homesection.HomeMenuListener;
import home.SongListAdapter;

public abstract class BaseSectionViewHolder extends BaseViewHolder implements SongListAdapter.SongItemBinder {

    @BindView(R.id.rv_view)
    RecyclerView rvView;

    @BindView(R.id.tv_header)
    TextView tvHeader;

    private final HomeMenuListener listener;
    private SongListAdapter adapter;
    private Playlist playlist;

    public BaseSectionViewHolder(View itemView, HomeMenuListener listener) {
        super(itemView);
        this.listener = listener;
        // Views must be bound before initRecyclerView, which uses rvView; reversing these calls
        // would dereference a null field.
        ButterKnife.bind(this, itemView);
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Runs from the constructor, so an overriding createLayoutManager executes before the
        // subclass's own field initializers.
        applyLayoutManager(createLayoutManager());
        adapter = new SongListAdapter().setBinder(this);
        rvView.setAdapter(adapter);
    }

    private void onSongClicked(List<Song> songs, Song song, View v) {
        if (listener != null) {
            // indexOf gives the first matching position, so a song listed twice reports its first
            // index, and a song not in the list reports -1.
            listener.onSongClicked(songs, song, songs.indexOf(song));
        }
    }

    @OnClick(R.id.bt_more)
    void onMoreViewClicked() {
        if (listener != null) {
            // playlist is null until bindPlaylist has run and is passed on as it is.
            listener.onPlaylistMoreClicked(playlist);
        }
    }

    public void bindPlaylist(Playlist playlist) {
        // playlist must be non-null; it is kept so the more button reports the section last bound.
        this.playlist = playlist;
        tvHeader.setText(playlist.getShowedPlaylistName());
        updateSongList(playlist);
    }

    public Context getViewContext() {
        return itemView.getContext();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return layoutManager;
    }

    /**
     * @return true to show only the preview song list
     */
    protected boolean showPreviewOnly() {
        return false;
    }

    @Override
    public void bindSongItem(View itemView, List<Song> songs, Song song) {
        ImageView imgSong = itemView.findViewById(R.id.iv_song_cover);
        // Each view is looked up by id and may be missing from a row layout, so each is filled
        // only when found.
        if (imgSong != null) {
            MusicUtils.loadSongCoverSimple(getViewContext(), song, imgSong);
        }

        TextView tvSongName = itemView.findViewById(R.id.tv_song_name);
        if (tvSongName != null) {
            tvSongName.setText(song.getTitle());
        }

        TextView tvArtist = itemView.findViewById(R.id.tv_artist);
        if (tvArtist != null) {
            tvArtist.setText(song.getArtistName());
        }

        // Replaces any earlier listener, so a recycled row reports the songs and song from its
        // latest bind.
        itemView.setOnClickListener(v -> onSongClicked(songs, song, v));
    }

    /**
     * @return the flag passed to {@link Playlist#getPreviewSongList}
     */
    protected boolean isPreviewLimited() {
        return false;
    }

    public void updateSongList(Playlist playlist) {
        if (adapter == null) {
            return;
        }
        List<Song> previewSongs = playlist.getPreviewSongList(isPreviewLimited());
        // With both flags at their default false, the adapter gets the full getSongListTemp list
        // together with the list from getPreviewSongList(false).
        List<Song> songs = showPreviewOnly() ? previewSongs : playlist.getSongListTemp();
        adapter.setSongs(songs, previewSongs);
    }

    protected void applyLayoutManager(RecyclerView.LayoutManager layoutManager) {
        rvView.setLayoutManager(layoutManager);
    }
}
