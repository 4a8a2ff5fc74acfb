/*
 * A RecyclerView adapter that shows songs with checkboxes and tracks a multi-selection over them,
 * on top of the filtering in FilterableListAdapter. The inherited items list is the base data.
 * allSongs is what the rows show, and it is replaced by showAllItems with the full list or by
 * showFilteredItems with a filter result from filterItems. The selection is held twice and kept in
 * step: selectedSongs gives order and count, and selectedIds gives the membership checks that
 * drive each checkbox. Taps on a row, its title or its artist all go through toggleSong. Filtering
 * leaves the selection alone, while showAllItems prunes it against the base items. Bulk changes
 * report through onSelectionCountChanged2, and single toggles report through
 * onSongSelectionChanged.
 */
package com.obralix.music.ui.songs.selection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.playlist.addsong.FilterableListAdapter;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.songlist.SongsAdapter;

/**
 * Adapter for song selection with checkbox support.
 */
public class ItemSongSelectionAdapter extends FilterableListAdapter<Song> implements Filterable {
    private final Context context;
    /**
     * The listener may be null, and every callback below checks for that.
     */
    private final SelectionListener listener;
    // Songs currently shown by the adapter.
    private final List<Song> allSongs = new ArrayList<>();
    // Selected songs and their IDs.
    private List<Song> selectedSongs = new ArrayList<>();
    /**
     * Any code that changes selectedSongs must change this set the same way, because rows read
     * only the ids.
     */
    private HashSet<Long> selectedIds = new HashSet<>();

    public ItemSongSelectionAdapter(Context context, SelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected List<Song> filterItems(CharSequence text) {
        // An empty base list yields an empty result before the text is looked at.
        if (UtilsLib.isEmptyList(items)) return new ArrayList<>();
        List<Song> listFilter = new ArrayList<>();
        String newText = text.toString().trim().toLowerCase();
        if (TextUtils.isEmpty(newText)) {
            // Blank or whitespace-only text returns the base list itself, not a copy.
            return items;
        }
        for (Song item : items) {
            // This check runs on every pass, so if the query field no longer matches the text
            // being filtered, the whole result is empty.
            if (!TextUtils.equals(newText, query.toLowerCase())) {
                return new ArrayList<>();
            }
            // The match is case-insensitive on title or artist. For example, the text "  Love "
            // becomes "love" and matches a title "Lovely Day" or an artist "Courtney Love".
            if ((!TextUtils.isEmpty(item.getTitle()) && item.getTitle().toLowerCase().contains(newText))
                    || (!TextUtils.isEmpty(item.getArtistName()) && item.getArtistName().toLowerCase().contains(newText))) {
                listFilter.add(item);
            }
        }
        return listFilter;
    }

    @Override
    protected void onFilterCleared() {
        // Retain only the selection IDs that still exist in the base items.
        if (!selectedIds.isEmpty()) {
            // This is only an initial capacity. The loop below decides what is kept.
            int retainCount = Math.min(selectedIds.size(), items.size());
            ArrayList<Song> retainedSongs = new ArrayList<>(retainCount);
            HashSet<Long> retainedIds = new HashSet<>(retainCount);
            HashSet<Long> currentIds = selectedIds;
            // The kept selection follows base-list order. With selectedIds {3,7} and base ids
            // [1,3,5], the selection becomes just song 3 with ids {3}. Songs with a null id are
            // never kept.
            for (Song song : items) {
                if (song.getId() != null && currentIds.contains(song.getId())) {
                    retainedSongs.add(song);
                    retainedIds.add(song.getId());
                }
            }
            selectedSongs = retainedSongs;
            selectedIds = retainedIds;
        }
    }

    @Override
    protected void showAllItems(List<Song> items) {
        allSongs.clear();
        allSongs.addAll(items);
        // An empty list clears the selection outright. Otherwise the selection is pruned to songs
        // still in the base items.
        if (items.isEmpty()) {
            selectedIds = new HashSet<>();
            selectedSongs = new ArrayList<>();
        } else {
            onFilterCleared();
        }
        if (listener != null) {
            listener.onSelectionCountChanged2(selectedSongs.size());
        }
        notifyDataSetChanged();
    }

    @Override
    protected void showFilteredItems(List<Song> data) {
        // A null result leaves the rows unchanged. The selection is never touched here, so songs
        // hidden by the filter stay selected.
        if (data == null) return;
        allSongs.clear();
        allSongs.addAll(data);
        notifyDataSetChanged();
    }

    public List<Song> getItems() {
        // Returns the live list the rows are drawn from, so changes to it affect the adapter.
        return allSongs;
    }

    public List<Song> getSelectedSongs() {
        return selectedSongs;
    }

    public int getSelectedCount() {
        return selectedSongs.size();
    }

    public boolean hasSelection() {
        return !selectedSongs.isEmpty();
    }

    public boolean isAllSelected() {
        // Only counts are compared. For example, three selected songs and three shown rows give
        // true, even if the sets differ.
        return selectedSongs.size() == allSongs.size() && allSongs.size() > 0;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // A full bind is delegated to the holder, which reads allSongs at this position.
        holder.setBoundPosition(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The first recognised payload decides the partial update. Unknown or empty payloads fall
        // through to the base class.
        if (holder instanceof ViewHolder && !UtilsLib.isEmptyList(payloads)) {
            for (Object payload : payloads) {
                if ("PAYLOAD_UPDATE_SONG_PLAYING".equals(payload.toString())) {
                    ((ViewHolder) holder).updatePlayingState(position);
                    return;
                } else if ("PAYLOAD_UPDATE_SELECTED".equals(payload.toString())) {
                    ((ViewHolder) holder).updateSelectionState(position);
                    return;
                }
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return allSongs.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_song, viewGroup, false);
        return new ViewHolder(view);
    }

    public void notifyItemsChanged(String payload) {
        // The payload is ignored, and every row is fully redrawn.
        notifyDataSetChanged();
    }

    /**
     * Clear all selections
     */
    public void clearSelection(boolean isNotify) {
        // New collections are assigned instead of clearing the old ones, so a list earlier
        // returned by getSelectedSongs keeps its contents. With isNotify false, nothing is redrawn
        // or reported.
        selectedSongs = new ArrayList<>();
        selectedIds = new HashSet<>();
        if (isNotify) {
            notifyItemsChanged("PAYLOAD_UPDATE_SELECTED");
            if (listener != null) {
                listener.onSelectionCountChanged2(selectedSongs.size());
            }
        }
    }

    /**
     * Select all songs, or deselect all if all are already selected
     */
    public void toggleSelectAll() {
        // Only sizes are compared. For example, with 5 rows shown, 5 selected deselects
        // everything, and 2 selected selects all 5. Selecting all rebuilds from the shown rows, so
        // selected songs outside the current filter are dropped.
        if (selectedSongs.size() == allSongs.size()) {
            // Deselect all
            selectedSongs = new ArrayList<>();
            selectedIds = new HashSet<>();
        } else {
            // Select all
            selectedSongs = new ArrayList<>(allSongs);
            selectedIds = new HashSet<>(MusicUtils.collectSongIds(allSongs));
        }

        notifyItemsChanged("PAYLOAD_UPDATE_SELECTED");
        if (listener != null) {
            listener.onSelectionCountChanged2(selectedSongs.size());
        }
    }

    /**
     * Set new items and select the first song whose path matches the given one.
     */
    public void setItemsWithSelection(List<Song> data, String currentPlayingSongPath) {
        // At most one song is added, the first whose data path equals the given one. Songs already
        // selected stay selected.
        if (!TextUtils.isEmpty(currentPlayingSongPath)) {
            boolean isFound = false;
            for (int i = 0; i < data.size() && !isFound; i++) {
                Song song = data.get(i);
                if (song.data.equals(currentPlayingSongPath)) {
                    selectedSongs.add(song);
                    selectedIds.add(song.getId());
                    isFound = true;
                }
            }
        }
        updateItems(data);
    }

    public void resetSelectionIfAllSelected() {
        // The selection is cleared only when its count equals the shown count. The redraw and the
        // count report below happen in either case.
        if (selectedSongs.size() == allSongs.size()) {
            selectedSongs = new ArrayList<>();
            selectedIds = new HashSet<>();
        }
        notifyItemsChanged("PAYLOAD_UPDATE_SELECTED");

        if (listener != null) {
            listener.onSelectionCountChanged2(selectedSongs.size());
        }
    }

    /**
     * Toggle selection for a song
     */
    private void toggleSong(Song song, int position) {
        boolean isSelected;

        // Membership is decided by id, and both collections are then updated together.
        if (selectedIds.contains(song.getId())) {
            // Deselect
            selectedSongs.remove(song);
            selectedIds.remove(song.getId());
            isSelected = false;
        } else {
            // Select
            selectedSongs.add(song);
            selectedIds.add(song.getId());
            isSelected = true;
        }

        // Only this row is redrawn, and the listener receives the song, the new total and its new
        // state.
        notifyItemChanged(position);

        if (listener != null) {
            listener.onSongSelectionChanged(song, selectedSongs.size(), isSelected);
        }
    }


    // ═══════════════════════════════════════════════════════════
    // VIEW HOLDER
    // ═══════════════════════════════════════════════════════════

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivSongAvatar;
        @BindView(R.id.tv_item_song_title)
        AutoLinkTextView tvSongTitle;
        @BindView(R.id.tv_item_song_artist)
        AutoLinkTextView tvSongArtist;
        @BindView(R.id.tv_item_song_duration)
        TextView tvSongDuration;
        @BindView(R.id.ib_item_song_more)
        ImageButton ivSongMore;
        @BindView(io.paperdb.R.id.checkbox)
        CheckBox checkBox;
        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The more button is hidden and the checkbox shown. The checkbox takes no clicks or
            // focus, so taps land on the row and its state comes only from selectedIds.
            ivSongMore.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            // The position indexes allSongs, meaning the rows currently shown.
            Song song = allSongs.get(position);
            highlightText(tvSongTitle);
            highlightText(tvSongArtist);

            // A failure while filling song info is swallowed, so the checkbox, colour, clicks and
            // divider below are still set.
            try {
                //Bind Song info
                SongsAdapter.bindSongInfo(context, song,
                        tvSongTitle, tvSongArtist, tvSongDuration, ivSongAvatar);
            } catch (Exception ignored) {
            }

            //CheckBox reflects selectedIds
            checkBox.setOnCheckedChangeListener(null);
            // The listener is removed just before this, so setting the checked state fires no
            // change callback.
            checkBox.setChecked(selectedIds.contains(song.getId()));

            //Song is playing
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                tvSongTitle.setTextColor(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_accent_color)));
            } else {
                tvSongTitle.setTextColor(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_text_main_color)));
            }

            //Artist and title clicked
            tvSongArtist.setOnClickListener(view -> {
                onArtistClicked(song, position, view);
            });
            tvSongTitle.setOnClickListener(view -> {
                onTitleClicked(song, position, view);
            });

            //Row clicked
            itemView.setOnClickListener(view -> {
                onCheckBoxClicked(song, position, view);
            });

            // The divider follows the global preference flag on each bind.
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
        }

        private void onArtistClicked(Song song, int position, View view) {
            // The flag on the Song is flipped, but checkbox state is still read from selectedIds.
            song.isCheckBoxSelected = !song.isCheckBoxSelected;
            toggleSong(song, position);
        }

        private void onCheckBoxClicked(Song song, int position, View view) {
            song.isCheckBoxSelected = !song.isCheckBoxSelected;
            toggleSong(song, position);
        }

        private void onTitleClicked(Song song, int position, View view) {
            song.isCheckBoxSelected = !song.isCheckBoxSelected;
            toggleSong(song, position);
        }

        public void updatePlayingState(int position) {
            // This updates only the title colour, and does nothing when no rows are shown.
            if (UtilsLib.isEmptyList(allSongs)) return;
            Song song = allSongs.get(position);
            //Song is playing
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                tvSongTitle.setTextColor(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_accent_color)));
            } else {
                tvSongTitle.setTextColor(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_text_main_color)));
            }
        }

        public void updateSelectionState(int position) {
            if (UtilsLib.isEmptyList(allSongs)) return;
            Song song = allSongs.get(position);
            // This updates only the checkbox, from the same id set used in a full bind.
            checkBox.setChecked(selectedIds.contains(song.getId()));
        }
    }

    // ═══════════════════════════════════════════════════════════
    // CALLBACK INTERFACE
    // ═══════════════════════════════════════════════════════════

    public interface SelectionListener {
        /**
         * Called after bulk changes to the selection, with the new selected count.
         */
        void onSelectionCountChanged2(int count);

        /**
         * Called after a single song is toggled, with that song, the new total and whether it is
         * now selected.
         */
        void onSongSelectionChanged(Song song, int totalSelected, boolean isSelected);
    }

}
