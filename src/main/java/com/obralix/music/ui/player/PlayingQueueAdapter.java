/*
 * Feeds the playing queue into a RecyclerView and lets the user reorder it by dragging a handle.
 * Rows are bound through BaseViewHolder.setBoundPosition. The inner holder overrides it to fill in
 * title, artist, duration and cover, and to colour the title by whether the row's song is the
 * player's current song. During a drag, onItemMoved reorders only the adapter's list, and the
 * player's queue changes in onDragFinished. Taps on a row or its more button go to the
 * SongItemListener with the song's index, found at tap time.
 */
package com.obralix.music.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import java.util.List;

import app.songlist.ItemMoveCallback;
import app.songlist.SongItemListener;

public class PlayingQueueAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ItemMoveCallback.ItemMoveListener {
    /**
     * Held by reference: replaceSongs and drags change this list in place, so the caller that
     * passed it in sees the same order.
     */
    private List<Song> songs;
    private SongItemListener listener;
    private Context context;
    /**
     * Must be set through setItemTouchHelper before the first touch on a drag handle, because
     * onItemTouch calls startDrag on it without a null check.
     */
    private ItemTouchHelper itemTouchHelper;

    public PlayingQueueAdapter(Context context, List<Song> songs,
                               SongItemListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_song_playing_queue, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setBoundPosition(position);
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    /**
     * Empties and refills the existing list instead of swapping the reference, then redraws every
     * row.
     */
    public void replaceSongs(List<Song> queueSongs) {
        songs.clear();
        songs.addAll(queueSongs);
        notifyDataSetChanged();
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        int fromPosition = from.getAdapterPosition();
        int toPosition = to.getAdapterPosition();

        // Remove-then-insert shifts the items between the two positions: for [A, B, C, D], moving
        // 0 to 2 gives [B, C, A, D].
        Song item = songs.remove(fromPosition);
        songs.add(toPosition, item);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        // Ignore swipe
    }

    @Override
    public void onDragFinished(int fromPosition, int toPosition) {
        // Only this step changes the player's queue. A drag that never reaches onDragFinished
        // leaves the player's order unchanged while the list shows the new one.
        MusicPlayer.moveQueueItem(fromPosition, toPosition);
        if (listener != null)
            listener.onSelectionChanged();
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
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.iv_item_song_visualization)
        ImageView ivItemSongPlaying;
        @BindView(R.id.iv_wave)
        ImageView ivWave;

        @BindView(R.id.iv_drag_item)
        ImageView ivDrag;
        @BindView(R.id.ll_drag_item)
        LinearLayout ll_drag_item;

        @BindView(R.id.ib_item_song_more)
        ImageButton ibItemSongMore;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding must come before the tint below, because the view fields are null until
            // ButterKnife fills them.
            ButterKnife.bind(this, itemView);

            ivWave.setColorFilter(ContextCompat.getColor(context,
                    MusicUtils.getThemeResId(context, R.attr.home_accent_color)));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            final Song mSong = songs.get(position);
            tvItemSongTitle.setText(mSong.title);
            tvItemSongArtist.setText(mSong.artistName);

            String duration = MusicUtils.formatDuration(mSong.getDuration());
            tvItemSongDuration.setText(duration);

            MusicUtils.loadSongCoverSimple(context, mSong, ivItemSongAvatar);

            // Songs are matched by their getData() values rather than by object, so any queue
            // entry with the same data as the current song is highlighted.
            if (MusicPlayer.getCurrentSong().getData().equals(mSong.getData())) {
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context,
                        MusicUtils.getThemeResId(context, R.attr.home_accent_color)));
            } else {
                tvItemSongTitle.setTextColor(ContextCompat.getColor(context,
                        MusicUtils.getThemeResId(context, R.attr.home_text_main_color)));
            }

            // Listeners are set again on each bind so their lambdas capture this row's song, not
            // one from an earlier position of the recycled holder.
            itemView.setOnClickListener(view -> onItemClick(mSong, view));
            ll_drag_item.setOnTouchListener((view, motionEvent) -> onItemTouch(view, motionEvent));
            ibItemSongMore.setOnClickListener(view -> onMoreClick(mSong, view));
        }

        @Override
        protected void onPositionChanged() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
        }

        private void onItemClick(Song mSong, View view) {
            if (listener != null) {
                view.setTag("PlayingQueue");
                // indexOf looks the song up at click time, so the index reflects any drag done
                // since the row was bound. For a repeated song it returns the first equal entry.
                listener.onItemClick(mSong, songs.indexOf(mSong));
            }
        }

        private void onMoreClick(Song song, View view) {
            if (listener != null) {
                view.setTag("PlayingQueue");
                listener.onItemMoreClick(view, song, songs.indexOf(song));
            }
        }

        private boolean onItemTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Dragging starts as soon as the handle is pressed, with no long press. Returning
                // false leaves the touch unconsumed.
                itemTouchHelper.startDrag(this);
            }
            return false;
        }
    }
}
