/*
 * Adapter that shows playlists as checkable rows and keeps the ids the user has chosen. The list
 * passed in is held, not copied, so the owning screen can refill it and call notifyDataSetChanged.
 * Each row's check state is recomputed from selectedIds on every bind. A click on either the row
 * or its checkbox toggles the id and rebinds all rows, and the playlist given as current can never
 * be selected.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class SongToPlaylistAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<Playlist> playlists;
    /**
     * -1 means no current playlist; any other value disables that row's checkbox and blocks
     * selecting it.
     */
    private long currentPlaylistId;
    /**
     * Ids in the order they were chosen; toggling keeps each id at most once.
     */
    private List<Long> selectedIds = new ArrayList<>();

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_to_pl_avatar)
        ImageView ivItemSongToPlAvatar;
        @BindView(R.id.tv_item_song_to_pl_name)
        TextView tvItemSongToPlName;
        @BindView(R.id.cb_item_playlist_selected)
        CheckBox cbItemPlaylistSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onPositionChanged() {
            tvItemSongToPlName.setText("");
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            // Check and enabled state are set in both branches, because holders are reused for
            // other rows.
            Playlist playlist = playlists.get(position);
            ivItemSongToPlAvatar.setImageResource(R.drawable._ic_img_playlist_default);
            tvItemSongToPlName.setText(playlist.getShowedPlaylistName());
            if (selectedIds.contains(playlist.getId())) {
                cbItemPlaylistSelected.setChecked(true);
            } else {
                cbItemPlaylistSelected.setChecked(false);
            }
            if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                cbItemPlaylistSelected.setEnabled(false);
            } else {
                cbItemPlaylistSelected.setEnabled(true);
            }
            // Listeners are replaced on every bind, so they act on this row's playlist and not on
            // one left over in a reused holder.
            cbItemPlaylistSelected.setOnClickListener(v -> onCheckboxClick(playlist, v));
            itemView.setOnClickListener(v -> onItemClick(playlist, v));
        }

        private void onCheckboxClick(Playlist playlist, View view) {
            // Row and checkbox clicks share the same rule: the current playlist shows a toast and
            // stays unselected.
            if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                MusicUtils.showToastRes(context,R.string.str_msg_add_playlist_to_self, "stpladap1");
                return;
            }
            // Toggles the id: with selectedIds [3], clicking playlist 3 gives [], and clicking
            // playlist 5 gives [3, 5].
            if (selectedIds.contains(playlist.getId())) {
                selectedIds.remove(playlist.getId());
            } else {
                selectedIds.add(playlist.getId());
            }
            // Rebinds every row, so each checkbox matches selectedIds again.
            notifyDataSetChanged();
        }

        private void onItemClick(Playlist playlist, View view) {
            if (currentPlaylistId != -1 && currentPlaylistId == playlist.getId()) {
                MusicUtils.showToastRes(context,R.string.str_msg_add_playlist_to_self, "stpladap2");
                return;
            }
            if (selectedIds.contains(playlist.getId())) {
                selectedIds.remove(playlist.getId());
            } else {
                selectedIds.add(playlist.getId());
            }
            notifyDataSetChanged();
        }
    }

    public SongToPlaylistAdapter(Context context, List<Playlist> playlists, long currentPlaylistId) {
        this.context = context;
        this.playlists = playlists;
        this.currentPlaylistId = currentPlaylistId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playlist_add_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder reads the playlist at this position itself.
        holder.setBoundPosition(position);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    public List<Long> getSelectedPlaylistIds() {
        // Returns the live list, so later clicks change what a caller already holds.
        return selectedIds;
    }
}
