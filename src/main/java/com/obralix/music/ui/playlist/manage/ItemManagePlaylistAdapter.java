/*
 * Holds the playlist rows and a set of checked ids, and reports each change of selection to the
 * callback as a count. A row click or a check-box click flips one id. setPlaylists and
 * toggleSelectAll rebuild the whole set. Dragging only works after setItemTouchHelper has been
 * called. A touch on a row's handle starts the drag, each step reorders the list through
 * onItemMoved, and the drop reaches onDragFinished.
 */
package com.obralix.music.ui.playlist.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.playlist.list.ItemPlaylistAdapter;

import app.playlist3.PlaylistCallback;
import app.songlist.ItemMoveCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * User playlists with a check box each and a drag handle. Selection is kept by playlist id, so it
 * survives a reload; a finished drag asks the callback to save the new order (onRefresh).
 */
public class ItemManagePlaylistAdapter extends RecyclerView.Adapter<ItemManagePlaylistAdapter.ViewHolder> implements ItemMoveCallback.ItemMoveListener {
    private final Context context;
    private final PlaylistCallback listener;
    private final List<Playlist> playlists = new ArrayList<>();
    /**
     * Holds ids, not positions or objects. A drag that reorders the rows or a reload that builds
     * new Playlist objects therefore leaves the checks on the same playlists.
     */
    private final Set<Long> selectedIds = new HashSet<>();
    /**
     * Null until setItemTouchHelper is called; while it is null, touching a drag handle starts
     * nothing.
     */
    private ItemTouchHelper itemTouchHelper;

    public ItemManagePlaylistAdapter(Context context, PlaylistCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    /**
     * Replaces the rows. Playlists that are gone drop out of the selection.
     */
    public void setPlaylists(List<Playlist> items) {
        playlists.clear();
        if (items != null) playlists.addAll(items);
        Set<Long> ids = new HashSet<>();
        for (Playlist playlist : playlists) ids.add(playlist.getId());
        // Pruning example: with {1, 4} checked and a new list holding ids 1, 2 and 3, the set
        // becomes {1}.
        selectedIds.retainAll(ids);
        notifyDataSetChanged();
        // Fires even without a click, so the reported count can drop after a reload.
        notifySelectionChanged();
    }

    public List<Playlist> getAllPlaylists() {
        // Returns a copy in the current on-screen order, including any moves from dragging.
        return new ArrayList<>(playlists);
    }

    public List<Playlist> getSelectedPlaylists() {
        // Walks the rows rather than the set, so the result follows the displayed order.
        List<Playlist> selected = new ArrayList<>();
        for (Playlist playlist : playlists) {
            if (selectedIds.contains(playlist.getId())) selected.add(playlist);
        }
        return selected;
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected. With 3 rows and 3 checked ids this returns
        // true.
        return !playlists.isEmpty() && selectedIds.size() == playlists.size();
    }

    public void toggleSelectAll() {
        // Any partial selection turns into a full one. For example, 2 of 3 checked becomes all 3;
        // only a full selection is cleared.
        boolean selectAll = !isAllSelected();
        selectedIds.clear();
        if (selectAll) {
            for (Playlist playlist : playlists) selectedIds.add(playlist.getId());
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    private void toggleSelection(Playlist playlist, int position) {
        // remove returns false when the id was absent, and the id is then added, so each call
        // flips exactly one state.
        if (!selectedIds.remove(playlist.getId())) selectedIds.add(playlist.getId());
        notifyItemChanged(position);
        notifySelectionChanged();
        // Passes the clicked row's new checked state, after the count has already been reported.
        if (listener != null) listener.onVisibilityChanged(selectedIds.contains(playlist.getId()));
    }

    private void notifySelectionChanged() {
        if (listener != null) listener.onSelectionChanged(selectedIds.size());
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_manage_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setBoundPosition(position);
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder targetHolder) {
        int from = sourceHolder.getAdapterPosition();
        int to = targetHolder.getAdapterPosition();
        // A holder that is detached or awaiting layout has no position; moving with it would index
        // the list wrongly.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return;
        // Example: rows [A, B, C] with from 0 and to 2. remove gives [B, C], and add at 2 gives
        // [B, C, A].
        playlists.add(to, playlists.remove(from));
        notifyItemMoved(from, to);
    }

    @Override
    public void onItemSwiped(int index) {
    }

    @Override
    public void onDragFinished(int fromPosition, int toPosition) {
        // A drag that ends where it started changes nothing, so no save is asked for.
        if (fromPosition != toPosition && listener != null) {
            listener.onRefresh();
        }
    }

    public class ViewHolder extends BaseViewHolder {
        final ImageView ivArt;
        final ImageView ivType;
        final TextView tvName;
        final TextView tvInfo;
        final CheckBox checkBox;
        final View ivDrag;

        ViewHolder(View itemView) {
            super(itemView);
            ivArt = itemView.findViewById(R.id.iv_item_album_art);
            ivType = itemView.findViewById(R.id.iv_item_type);
            tvName = itemView.findViewById(R.id.tv_item_album_name);
            tvInfo = itemView.findViewById(R.id.tv_item_album_info);
            checkBox = itemView.findViewById(R.id.checkbox);
            ivDrag = itemView.findViewById(R.id.iv_item_drag);
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            Playlist playlist = playlists.get(position);
            ItemPlaylistAdapter.bindPlaylistItem(context, playlist, tvName, tvInfo, ivArt, ivType);
            checkBox.setChecked(selectedIds.contains(playlist.getId()));
            // The position is read at click time, not captured at bind. A row that was moved by
            // dragging, and not rebound, still refreshes its current slot.
            itemView.setOnClickListener(v -> toggleSelection(playlist, getAdapterPosition()));
            checkBox.setOnClickListener(v -> toggleSelection(playlist, getAdapterPosition()));
            ivDrag.setOnTouchListener(this::onDragTouch);
        }

        private boolean onDragTouch(View view, MotionEvent motionEvent) {
            // Only the first touch of a gesture starts the drag. Returning false leaves the event
            // unconsumed.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN && itemTouchHelper != null) {
                itemTouchHelper.startDrag(this);
            }
            return false;
        }
    }
}
