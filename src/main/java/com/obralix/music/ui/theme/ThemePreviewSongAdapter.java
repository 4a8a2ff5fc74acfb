/*
 * Feeds a RecyclerView with a copy of the caller's songs plus one placeholder row, using the
 * item_song_preview layout for every row. onCreateViewHolder inflates a row and binds its views
 * with Butter Knife, and onBindViewHolder hands the position to the holder's setBoundPosition
 * override, which reads the adapter's song list and colour fields. Colour changes made through the
 * setters or playingColor show only on rows bound later, since nothing here triggers a rebind.
 */
package com.obralix.music.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample song list for the theme preview, with one placeholder row for the playing song. Colours
 * must be set through the setters before binding, since they default to 0 (unset, titles stay white
 * and artist text keeps its layout colour).
 */
public class ThemePreviewSongAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<Song> songs;
    private Context context;
    /**
     * Title colour of the placeholder row; it has no setter, is assigned directly and stays 0
     * unless set.
     */
    public int playingColor;
    private int iconColor;
    private int titleColor = Color.WHITE;
    private int artistColor;
    private int waveVisibility;

    public ThemePreviewSongAdapter(Context context, List<Song> songs) {
        this.context = context;
        // Copies into a new list, so inserting the placeholder never changes the caller's list.
        this.songs = new ArrayList<>();
        // Placeholder row shown as the currently playing song
        Song songPlaying = new Song();
        // The -1000 cursor id is what setBoundPosition checks to recognise this row.
        songPlaying.cursorId = -1000;
        songPlaying.title = context.getString(R.string.str_playing_song_txt);
        songPlaying.artistName = context.getString(R.string.str_artist);
        this.songs.addAll(songs);
        // With more than 5 songs the placeholder goes to position 3; for example, 8 songs give 9
        // rows with it fourth. With 5 or fewer it is appended, so 5 songs put it at position 5.
        if (songs.size() > 5) {
            this.songs.add(3, songPlaying);
        } else {
            this.songs.add(songPlaying);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder's setBoundPosition override does all of the binding.
        holder.setBoundPosition(position);
    }

    /**
     * The second argument is the view type RecyclerView passes; every row inflates the same layout
     * regardless of it.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.item_song_preview, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setWaveVisibility(int waveVisibility) {
        this.waveVisibility = waveVisibility;
    }

    public void setArtistColor(int artistColor) {
        this.artistColor = artistColor;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.ib_item_song_more)
        ImageView ibItemSongMore;
        @BindView(R.id.rl_song)
        RelativeLayout rlSong;
        @BindView(R.id.iv_wave)
        ImageView iv_wave;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        protected void onPositionChanged() {

        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            Song song = songs.get(position);
            String path = song.getData();
            // The placeholder gets a fixed image, playingColor and a shown wave view. Other rows get
            // titleColor titles and a hidden wave.
            if (song.getCursorId() == -1000) {
                ivItemSongAvatar.setImageResource(R.drawable.image_01);
                tvItemSongTitle.setTextColor(playingColor);
                iv_wave.setVisibility(View.VISIBLE);
            } else {
                // Setting both the colour and the visibility undoes any placeholder styling that a
                // recycled holder carries over.
                tvItemSongTitle.setTextColor(titleColor);
                iv_wave.setVisibility(View.GONE);
                // Songs flagged by getCphoto use a cover path built from cursor id, id and photo
                // name; others load cover art from the song's data path.
                if (song.getCphoto()) {
                    MusicUtils.loadDefaultSongCover(context,
                            MusicUtils.getSongCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()),
                            ivItemSongAvatar);
                } else {
                    MusicUtils.loadCoverByPath(context, path, ivItemSongAvatar);
                }
            }

            tvItemSongTitle.setText(song.getTitle());
            // The artist line is the formatted duration, a space, then the artist name.
            tvItemSongArtist.setText(MusicUtils.formatDuration(song.getDuration()) + " " + song.getArtistName());
            // When artistColor is 0 this call is skipped, so a recycled holder keeps whatever
            // colour its view already had.
            if (artistColor != 0) {
                tvItemSongArtist.setTextColor(artistColor);
            }
            // The icon tint is reapplied on every bind, including the default 0 when setIconColor
            // was never called.
            ibItemSongMore.setColorFilter(iconColor);
        }
    }
}
