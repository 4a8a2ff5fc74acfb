/*
 * Shows songs as audiobook rows, each with a title, the saved paused point and a bar showing how
 * much has been listened to. Rows are filled in setBoundPosition, which matches each song to its
 * saved audiobook entry by track id and cursor id, and marks the current player song with a moving
 * or still wave. The songs list is the caller's own object and is reordered in place when rows are
 * dragged. Selection lives on each Song's checkbox flag, with a running selectedCount reported to
 * the listener. setItemTouchHelper must be called before any drag handle is touched.
 */
package com.obralix.music.ui.audiobook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.songlist.ItemMoveCallback;
import app.songlist.ItemTouchUtils;
import app.songlist.SongItemListener;

@Deprecated
public class AudioBookAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ItemMoveCallback.ItemMoveListener {
    private Context context;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Backs getItemCount and every row; onItemMoved reorders this same list object, so the caller
     * sees the new order.
     */
    private List<Song> songs;
    /**
     * Saved listening positions searched for each bound row; must be non-null before rows are
     * bound.
     */
    private List<AudioBook> audioBooks;
    private SongItemListener listener;
    /**
     * Passed unchanged to the delete dialog.
     */
    private String source;

    private long lastUpdateTime = 0L;
    private boolean selectMode;
    /**
     * When true, rows show a drag handle and click callbacks report the song's current index in
     * songs instead of the position captured at bind time.
     */
    private boolean draggable = false;
    /**
     * Number of checked songs, kept in step by selectAll, clearSelection and each row's checkbox
     * listener, and reported to the listener after each change.
     */
    private int selectedCount = 0;

    public AudioBookAdapter(Context context, List<Song> songs, List<AudioBook> audioBooks, SongItemListener listener, String source) {
        this.context = context;
        this.songs = songs;
        this.audioBooks = audioBooks;
        this.listener = listener;
        this.source = source;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All row filling is delegated to the holder, which reads songs.get(position).
        holder.setBoundPosition(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_audiobook, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Only songs counts, so an audiobook entry with no matching song never gets a row.
        return songs.size();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Entering or leaving select mode drops every checkmark, resets the count to 0 and rebinds
        // all rows so the checkboxes show or hide.
        clearSelection();
    }

    @Override
    public void onItemSwiped(int position) {
    }

    @Override
    public void onDragFinished(int startPosition, int endPosition) {
        ItemTouchUtils.notifyDragFinished(this, startPosition, endPosition);
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder starHolder, RecyclerView.ViewHolder endHolder) {
        // Positions come from the holders' current adapter positions. Example: moving from 2 to 0
        // removes songs[2] and reinserts it at index 0, shifting the old items 0 and 1 down by
        // one.
        int startPos = starHolder.getAdapterPosition();
        int endPos = endHolder.getAdapterPosition();
        Song song = songs.remove(startPos);
        songs.add(endPos, song);
        notifyItemMoved(startPos, endPos);
        if (listener != null) {
            // The listener is told after every single-step move, not only when the drag ends.
            listener.onSelectionChanged();
        }
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public void selectAll() {
        if (songs != null) {
            for (Song song : songs) {
                song.isCheckBoxSelected = true;
            }
            // The count is set to the full size rather than incremented, so calling this twice
            // still reports songs.size(). When songs is null, no count is reported and only notifyDataSetChanged()
            // runs.
            selectedCount = songs.size();
            if (listener != null) {
                listener.onSelectionCountChanged(selectedCount);
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        if (songs != null) {
            for (Song song : songs) {
                song.isCheckBoxSelected = false;
            }
        }
        // Unlike selectAll, the count is reset and reported even when songs is null.
        selectedCount = 0;
        if (listener != null) {
            listener.onSelectionCountChanged(selectedCount);
        }
        notifyDataSetChanged();
    }

    /**
     * Compares by reference, so only the exact Song object held in songs matches; an equal copy
     * does not. With no match it returns 0, the first row's index.
     */
    private int indexOfSong(Song find) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) == find) {
                return i;
            }
        }
        return 0;
    }

    public class ViewHolder extends BaseViewHolder {
        /**
         * Minimum gap in milliseconds between two accepted clicks on this row.
         */
        private final long clickDelay = 400;
        private long lastClickTime = 0;

        @BindView(R.id.iv_item_song_visualization)
        ImageView ivItemSongVisualization;
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.playProgress)
        ProgressBar playProgress;
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.ib_item_song_more)
        ImageButton ibItemSongMore;
        @BindView(R.id.ib_item_song_del)
        ImageButton ibItemSongDel;
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.bestplayer_iv_item_drag)
        ImageView ivDrag;
        @BindView(R.id.rl_song)
        RelativeLayout rlSong;
        @BindView(io.paperdb.R.id.checkbox)
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            playProgress.setMax(100);
            playProgress.setProgress(0);
            // Without a listener the more button is collapsed to zero width, because onMoreClick
            // would do nothing.
            if (listener == null) {
                ibItemSongMore.getLayoutParams().width = 0;
            }
        }

        @Override
        protected void onPositionChanged() {
            // Blanks the three text views so text from an earlier position is not kept.
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
        }

        private void onDeleteClick(final Song song, View view) {
            // A null song opens no dialog; otherwise the dialog gets a one-item list.
            List<Song> songList = new ArrayList<>();
            if (song != null) {
                songList.add(song);
                MusicUtils.showDeleteDialog(context, songList, source);
            }
        }

        private void onMoreClick(final Song song, int position, View view) {
            if (listener != null) {
                view.setTag(Long.valueOf(-789));
                if (draggable) {
                    // The position captured at bind time is not updated by onItemMoved, so while
                    // dragging is on the index is looked up in the current songs order.
                    int index = indexOfSong(song);
                    listener.onItemMoreClick(view, song, index);
                } else {
                    listener.onItemMoreClick(view, song, position);
                }
            }
        }

        private void onItemClick(final Song song, int position, View view) {
            long time = System.currentTimeMillis();
            // Clicks within 400 ms of the last accepted one on this row are dropped: with clicks
            // at 1000, 1300 and 1450 ms, the second is ignored and the third is accepted.
            if (time - lastClickTime < clickDelay) return;
            lastClickTime = time;

            if (listener != null) {
                if (draggable) {
                    int index = indexOfSong(song);
                    listener.onItemClick(song, index);
                } else {
                    listener.onItemClick(song, position);

                }

            }

        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            Song song = songs.get(position);
            String path = song.getData();
            MusicUtils.loadSongCoverSimple(context, song, ivItemSongAvatar);

            AudioBook myAudio = null;
            // Takes the first audiobook entry whose track id equals the song's cursor id; with no
            // match the row shows zero progress.
            for (AudioBook audio : audioBooks) {
                if (audio.getTrackId() == song.getCursorId()) {
                    myAudio = audio;
                    break;
                }
            }

            long currentPosition = 0;
            // A missing entry or a seek position of 0 or below is shown as position 0.
            if (myAudio != null && myAudio.getSeekPos() > 0) {
                currentPosition = myAudio.getSeekPos();
            }
            long totalDuration = song.duration;

            // Updating progress bar
            int percent = (totalDuration <= 0) ? 0 : (int) (currentPosition * 100 / totalDuration);
            // Long arithmetic, truncated: a seek of 30000 in a 120000 duration gives
            // 30000*100/120000 = 25; a zero or negative duration gives 0 instead of dividing by
            // zero.
            playProgress.setProgress(percent);

            String str_paused_point = context.getString(R.string.str_paused_point_txt);

            tvItemSongTitle.setText(song.getTitle());
            // With no known duration the paused-point line is left blank.
            if (song.duration <= 0) {
                tvItemSongArtist.setText("");
            } else {
                tvItemSongArtist.setText(str_paused_point + "  " + MusicUtils.formatDuration(currentPosition));
            }
            tvItemSongDuration.setText(String.valueOf(MusicUtils.formatDuration(song.getDuration())));

            // The playing song is matched by file path and gets the animated wave; otherwise the
            // current song is matched by cursor id and gets a still wave. getCurrentSong must
            // return a song here.
            if (MusicPlayer.isPlayingAudio() &&
                    (MusicPlayer.getCurrentSong().getData().equals(song.getData()))) {
                DebugLog.loge("Playing : " + song.getTitle());
                ivItemSongVisualization.setVisibility(View.VISIBLE);

                Glide.with(context).load(R.raw.gif_wave).into(ivItemSongVisualization);

            } else {
                if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                    // Song pausing
                    DebugLog.loge("Pause : " + song.getTitle());
                    ivItemSongVisualization.setVisibility(View.VISIBLE);
                    ivItemSongVisualization.setImageResource(R.drawable.img_music_wave_active);
                } else {
                    ivItemSongVisualization.setVisibility(View.GONE);
                }

            }

            // Listeners are set again on every bind so they capture this row's song and position.
            ibItemSongDel.setOnClickListener(view -> onDeleteClick(song, view));
            ibItemSongMore.setOnClickListener(view -> onMoreClick(song, position, view));
            // On ACTION_DOWN the drag starts at once; returning false leaves the event to other
            // handlers.
            ivDrag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getActionMasked() ==
                            MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(ViewHolder.this);
                    }
                    return false;
                }
            });
            itemView.setOnClickListener(view -> onItemClick(song, position, view));
            if (draggable) {
                ivDrag.setVisibility(View.VISIBLE);
                ivDrag.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getActionMasked() ==
                                MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(ViewHolder.this);
                        }
                        return false;
                    }
                });
            } else {
                ivDrag.setVisibility(View.GONE);
            }
            // Selection controls are switched only when a listener exists.
            if (listener != null) {
                if (selectMode) {
                    ibItemSongMore.setVisibility(View.GONE);
                    checkbox.setVisibility(View.VISIBLE);

                    // The old listener is detached before setChecked, so restoring this song's
                    // state is not counted as a user toggle.
                    checkbox.setOnCheckedChangeListener(null);
                    checkbox.setChecked(song.isCheckBoxSelected);
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            // Events matching the stored flag are skipped, so selectedCount
                            // changes once per real toggle.
                            if (song.isCheckBoxSelected == checked) {
                                return;
                            }

                            song.isCheckBoxSelected = checked;
                            if (checked) {
                                selectedCount++;
                                if (listener != null) {
                                    listener.onSelectionCountChanged(selectedCount);
                                }
                            } else {
                                selectedCount--;
                                if (listener != null) {
                                    listener.onSelectionCountChanged(selectedCount);
                                }
                            }
                        }
                    });

                } else {
                    ibItemSongMore.setVisibility(View.VISIBLE);
                    checkbox.setVisibility(View.GONE);
                }
            }
        }
    }
}
