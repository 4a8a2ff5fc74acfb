/*
 * Backs a RecyclerView list of audiobook songs, wrapping each Song in a checkable SongItem so that
 * items can be selected, filtered by text and reordered by dragging. updateData rebuilds three
 * lists together: songs (the source order), allItems (every wrapped item) and displayedItems (what
 * is bound, possibly filtered), along with the section titles in items. The Filter computes
 * matches from a copy of allItems taken under its lock, then swaps displayedItems only if the
 * shared filterText still matches the result's constraint. Bound holders are tracked weakly so
 * that playback progress can be refreshed or rebound without keeping views alive.
 */
package com.obralix.music.ui.audiobook.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.decoration.AdHeaderHolder;
import app.audiobook.AudioBookView;
import app.songlist.ItemMoveCallback;
import app.songlist.ItemTouchUtils;
import app.songlist.SongItemListener;

import audiobook.AudioBookCache;

import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.ui.base.SectionedListAdapter;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.CheckableNode;
import com.utility.UtilsLib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;

public class AudioBookAdapter2 extends SectionedListAdapter implements ItemMoveCallback.ItemMoveListener, AudioBookView, SectionIndexer, Filterable {
    /**
     * Root of the selection tree; every SongItem is added as its child when the adapter is
     * selectable.
     */
    SelectionHelper selectionHelper = new SelectionHelper() {
        @Override
        public void setCheckedCount(int checkedCount) {
            // The listener fires only on a real change and before super stores the value, so
            // getCheckedCount still returns the old count here.
            if (getCheckedCount() != checkedCount) {
                actionListener.onSelectionCountChanged(checkedCount);
            }
            super.setCheckedCount(checkedCount);

        }
    };
    List<SongItem> displayedItems = new ArrayList<>();
    private List<Song> songs = new ArrayList<>();
    private WeakReference<BookVH> currentHolder = new WeakReference<>(null);
    private final List<SongItem> allItems = new ArrayList<>();
    private String filterText = "";
    private final SongItemListener actionListener;
    private Filter filter = null;
    private Filter.FilterListener filterListener;
    private AsyncFragment footerListener;
    private int itemCount = 0;

    private final Object holderMarker = new Object();
    private final WeakHashMap<BookVH, Object> holders = new WeakHashMap<>();

    private ItemTouchHelper itemTouchHelper;
    private boolean selectable;

    public AudioBookAdapter2(SongItemListener actionListener, boolean selectable) {
        this.actionListener = actionListener;
        if (actionListener instanceof CheckableNode.Listener) {
            selectionHelper.setListener((CheckableNode.Listener) actionListener);
        }
        this.selectable = selectable;

        // Drag reordering exists only for selectable lists; with a null helper
        // attachToRecyclerView does nothing.
        if (selectable) {
            ItemMoveCallback callback = new ItemMoveCallback(this);
            itemTouchHelper = new ItemTouchHelper(callback);
        } else {
            itemTouchHelper = null;
        }
    }

    private void replaceItems(List<SongItem> items) {
        displayedItems.clear();
        displayedItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Matches case-insensitively against the title or artist name, so "Rain" becomes "rain" and
     * matches the title "Purple Rain". A blank pattern returns all items, and an empty allItems
     * returns an empty list.
     */
    private List<SongItem> filterSongs(CharSequence constraint) {
        if (!UtilsLib.isEmptyList(this.allItems)) {
            List<SongItem> filteredSongs = new ArrayList<>();
            String filterPattern = constraint.toString().trim().toLowerCase();
            if (TextUtils.isEmpty(filterPattern)) {
                return allItems;
            }

            // updateData can replace allItems while this runs, so the loop reads a copy taken
            // under the same lock.
            List<SongItem> snapshot;
            synchronized (allItems) {
                snapshot = new ArrayList<>(allItems);
            }
            for (SongItem checkableNode : snapshot) {
                // a newer filter text was set meanwhile, so this result is stale
                if (TextUtils.equals(filterPattern, filterText.toLowerCase())) {
                    if (!TextUtils.isEmpty(checkableNode.getValue().getTitle()) && checkableNode.getValue().getTitle().toLowerCase().contains(filterPattern)
                            || (!TextUtils.isEmpty(checkableNode.getValue().getArtistName()) && checkableNode.getValue().getArtistName().toLowerCase().contains(filterPattern))) {
                        filteredSongs.add(checkableNode);
                    }
                } else {
                    return new ArrayList<>();
                }
            }
            return filteredSongs;

        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<String> getSectionTitles() {
        // Section titles come from the inherited items list, which updateData fills from the sort
        // preference.
        return items;
    }

    @Override
    public BookVH getBookHolder() {
        return currentHolder.get();
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder) {

        // Adapter positions are mapped to data positions before either list is indexed.
        int from = fromHolder.getAdapterPosition();
        int to = toHolder.getAdapterPosition();
        int fromPos = toDataPosition(from);
        int toPos = toDataPosition(to);

        // displayedItems and songs are moved together so that the two lists keep the
        // same order.
        Song target = displayedItems.get(toPos).getValue();
        SongItem song = displayedItems.remove(fromPos);
        displayedItems.add(toPos, song);
        int songFrom = songs.indexOf(song.getValue());
        int songTo = songs.indexOf(target);
        songs.remove(songFrom);
        songs.add(songTo, song.getValue());
        notifyItemMoved(from, to);

        if (actionListener != null) {
            actionListener.onSelectionChanged();}
    }

    @Override
    public void bindBookHolder(BookVH holder) {
        currentHolder = new WeakReference<>(holder);
    }

    @Override
    public void onItemSwiped(int adapterPosition) {

    }

    @Override
    public void onDragFinished(int fromPosition, int toPosition) {
        // Only the final drag positions are reported here; each single step was already applied in
        // onItemMoved.
        ItemTouchUtils.notifyDragFinished(this, fromPosition, toPosition);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (itemTouchHelper != null && recyclerView != null) {
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    public List<SongItem> getDisplayedItems() {
        return displayedItems;
    }

    public List<Song> getSongs() {
        return songs;
    }

    /**
     * Reads allItems rather than displayedItems, so checked songs hidden by the current filter are
     * still returned.
     */
    public List<Song> getCheckedSongs() {
        List<Song> checkedSongs = new ArrayList<>();
        for (SongItem item : allItems) {
            if (item.isChecked()) {
                checkedSongs.add(item.getValue());
            }
        }
        return checkedSongs;
    }

    @Override
    public int getItemCount() {
        // The count comes from countWithHeader, so positions passed to binding are converted with
        // toDataPosition before displayedItems is read.
        return countWithHeader(displayedItems);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        int pos = toDataPosition(position);

        if (baseViewHolder instanceof BookVH) {

            BookVH holder = (BookVH) baseViewHolder;

            // The holder receives the current filter text on every bind, so rebinding after a
            // filter change refreshes it.
            holder.setKeyword(filterText);
            applyItemPadding(holder.itemContainer, pos);
            holder.bindData(displayedItems.get(pos), pos);
        }
        else if (baseViewHolder instanceof AdHeaderHolder) {
            baseViewHolder.setBoundPosition(pos);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // header view type
        if (viewType == 101) {
            AdHeaderHolder inflate = AdHeaderHolder.create(parent);
            // The header holder reports its visibility to the fragment set through
            // setFooterListener.
            inflate.setVisibilityCallback(footerListener);
            return inflate;
        }
        else {
        BookVH holder = new BookVH(parent, actionListener, this, itemTouchHelper, selectable);
        // Every created row holder is registered with the shared marker value; the weak keys let
        // collected holders drop out of the map.
        holders.put(holder, holderMarker);
        return holder;
        }
    }

    /**
     * Progress updates on the current holder are cancelled before the reference is cleared, and
     * the cache's songs are cleared even when no holder is bound.
     */
    public void releaseCurrentHolder() {
        if (currentHolder != null && currentHolder.get() != null) {
            currentHolder.get().cancelProgressUpdates();
            currentHolder.clear();
        }
        AudioBookCache.getInstance().clearSongs();
    }

    @Override
    public boolean onFailedToRecycleView(BaseViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    public void releaseHolders() {
        // The current holder is synced first, then the tracked holders are checked one at a time
        // until checkCurrentSong returns true.
        refreshCurrentHolder();

        for (BookVH holder : holders.keySet()) {
            if (holder != null) {
                if (holder.checkCurrentSong()) {
                    break;
                }
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Attachment re-registers holders, so a holder that was detached and reattached is tracked
        // again.
        if (holder instanceof BookVH) {
            holders.put(((BookVH) holder), holderMarker);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BookVH) {
            holders.remove(holder);
        }
    }

    /**
     * Calls rebind on every tracked holder that is still reachable.
     */
    public void pauseAllHolders() {
        for (BookVH holder : holders.keySet()) {
            if (holder != null) {
                holder.rebind();
            }
        }
    }

    public void applyFilter(String keyword) {
        // A null keyword is ignored; an empty one restores the full list through filterSongs.
        if (keyword != null) {
            getFilter().filter(keyword, filterListener);
        }
    }

    public void toggleSelectAll() {
        // Sets the root and all its children to the opposite of the root's current checked state.
        selectionHelper.setCheckedRecursive(!selectionHelper.isChecked());
    }

    public void setFilterListener(Filter.FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public AudioBook getAudioBook(int pos) {
        return AudioBookCache.getInstance().getAudioBook(pos);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // filterText is written here and compared in publishResults and filterSongs,
                    // so a result computed for an older constraint is dropped.
                    filterText = constraint.toString().trim();
                    List<SongItem> filterResults = filterSongs(constraint);
                    FilterResults results = new FilterResults();
                    results.values = filterResults;
                    results.count = filterResults.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the displayed list only when the constraint still equals the latest
                    // filterText after trimming.
                    if (results != null && TextUtils.equals(filterText, constraint.toString().trim())) {
                        List<SongItem> filteredSongs = (List<SongItem>) results.values;
                        replaceItems(filteredSongs);
                    }
                }
            };
        }
        return filter;
    }

    public void updateData(List<Song> songs, List<AudioBook> audioBooks) {
        // The audiobooks go to the shared cache, which getAudioBook reads by position.
        AudioBookCache.getInstance().setAudioBooks(audioBooks);
        this.songs = songs;
        displayedItems.clear();

        // keep the selection of songs that are still in the new list
        HashSet<SongItem> checkableNodeSet = new HashSet<>();
        if (selectable) {
            for (CheckableNode checkableNode : selectionHelper.getChildren()) {
                if (checkableNode.isChecked()) {
                    checkableNodeSet.add((SongItem) checkableNode);
                }
            }
            // The children and the count are reset so that the addChild calls below rebuild the
            // tree from nothing.
            selectionHelper.getChildren().clear();
            selectionHelper.setCheckedCount(0);
        }

        items.clear();
        List<Song> checkedSongs = new ArrayList<>();
        for (Song song : songs) {

            // The preference is read for each song; a sort other than name, album or artist adds
            // no title, so items can end up shorter than the song list.
            SongSort sort = PreferenceHelper.getAudiobookSortBy(BaseApplication.getInstance());
            if (sort == SongSort.NAME) {
                items.add(song.title);
            } else if (sort == SongSort.ALBUM) {
                items.add(song.albumName);
            } else if (sort == SongSort.ARTIST) {
                items.add(song.artistName);
            }

            SongItem songItem = new SongItem(song);
            if (selectable) {
                if (checkableNodeSet.contains(songItem)) {
                    songItem.setChecked(true);
                }
                selectionHelper.addChild(songItem);
                // The link is made in both directions so that checks can pass between child and
                // root.
                songItem.getParent().add(selectionHelper);
            }
            displayedItems.add(songItem);
        }
        synchronized (allItems) {
            allItems.clear();
            allItems.addAll(displayedItems);
        }
        // An active filter is reapplied to the new data instead of showing the unfiltered list.
        if (TextUtils.isEmpty(this.filterText.trim())) {
            notifyDataSetChanged();
        } else {
            applyFilter(this.filterText);
        }
    }

    public void setFooterListener(AsyncFragment footerListener) {
        this.footerListener = footerListener;
    }

    public void refreshCurrentHolder() {
        // The reference is weak, so the holder may already have been collected; in that case
        // nothing happens.
        BookVH holder = currentHolder == null ? null : currentHolder.get();
        if (holder != null) {
            holder.syncPlaybackProgress();
        }
    }

    static class SelectionHelper extends CheckableNode.RootCheckableNode<Integer> {

    }

    public static class SongItem extends CheckableNode.ChildCheckableNode<Song> {

        SongItem(Song song) {
            this.value = song;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SongItem)) {
                return false;
            }
            // Equality comes from hashCode, which is the song id's hash, or 0 when no song is set.
            return obj.hashCode() == hashCode();
        }

        @Override
        public int hashCode() {
            return value == null ? 0 : value.getId().hashCode();
        }
    }
}
