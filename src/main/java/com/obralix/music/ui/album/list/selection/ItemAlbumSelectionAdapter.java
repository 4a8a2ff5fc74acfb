/*
 * Backs a list of albums the user can tick on a multi-select screen, with a text filter over album
 * and artist names. Two lists are involved: albums is what the rows are drawn from, while the base
 * class's items is what the filter searches. showAllItems and showFilteredItems replace the
 * contents of albums. Tapping a row or either of its text views flips the album's
 * isCheckBoxSelected flag, adjusts selectedCount, rebinds that row and reports the new count to
 * the listener. The flag lives on the Album objects themselves, and filter results hold those same
 * objects.
 */
package com.obralix.music.ui.album.list.selection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.playlist.addsong.FilterableListAdapter;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class ItemAlbumSelectionAdapter extends FilterableListAdapter<Album> {

    private final Context context;
    private final List<Album> albums;
    private final AlbumSelectionListener listener;
    /**
     * Running count of ticked albums. It moves by one per toggle and is rebuilt by recountSelected
     * whenever the whole list is shown again.
     */
    private int selectedCount = 0;

    public ItemAlbumSelectionAdapter(Context context, List<Album> albums, AlbumSelectionListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    /**
     * Rebuilds selectedCount by counting flagged entries in albums, replacing whatever value the
     * one-by-one updates had reached.
     */
    private void recountSelected() {
        int count = 0;
        for (Album album : albums) {
            if (album.isCheckBoxSelected) count++;
        }
        selectedCount = count;
    }

    /**
     * Expects the flag to be flipped already: it counts up for a newly ticked album and down for
     * an unticked one, so 2 ticked plus one more gives 3. The row is refreshed before the listener
     * hears the new total.
     */
    private void notifySelectionChanged(Album album, int position) {
        if (album.isCheckBoxSelected)
            selectedCount++;
        else selectedCount--;

        notifyItemChanged(position);

        if (listener != null)
            listener.onAlbumCheckedChanged(album, selectedCount);
    }

    private void toggleSelection(Album album, int position) {
        album.isCheckBoxSelected = !album.isCheckBoxSelected;
        notifySelectionChanged(album, position);
    }

    /**
     * Returns the first shown album whose name equals albumName exactly, case included; a null
     * argument or no match gives null.
     */
    public Album findAlbumByName(String albumName) {
        if (albumName == null) return null;
        for (Album album : albums) {
            if (TextUtils.equals(album.getAlbumName(), albumName))
                return album;
        }
        return null;
    }

    public int indexOfAlbum(Album album) {
        return albums.indexOf(album);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    protected List<Album> filterItems(CharSequence constraint) {
        if (UtilsLib.isEmptyList(items)) return new ArrayList<>();

        List<Album> result = new ArrayList<>();
        String keyword = constraint.toString().trim().toLowerCase();
        // A blank or all-space constraint returns items itself, not a copy, so the full list is
        // shown.
        if (TextUtils.isEmpty(keyword)) return items;

        // match with albums or artists
        for (Album item : items) {
            // give up when the keyword no longer matches the current query
            if (!TextUtils.equals(keyword, query.toLowerCase())) return new ArrayList<>();
            if (item == null) continue;
            // Case-insensitive substring test on the album name or the artist name. For example,
            // the keyword "love" matches an album named "Lovesong"; entries with both names empty
            // never match.
            if ((!TextUtils.isEmpty(item.getAlbumName()) &&
                    item.getAlbumName().toLowerCase().contains(keyword)) ||
                    (!TextUtils.isEmpty(item.getArtistName()) &&
                            item.getArtistName().toLowerCase().contains(keyword))
            ) result.add(item);
        }

        return result;
    }

    @Override
    protected void onFilterCleared() {
        // Once the filter is gone, the count is rebuilt from albums rather than taken from the
        // toggles made while filtered.
        recountSelected();
    }

    @Override
    protected void showAllItems(List<Album> list) {
        // Refills albums in place, then passes the same list to replaceItems so later filtering
        // searches all of it; the count is rebuilt before the rows are redrawn.
        albums.clear();
        albums.addAll(list);
        replaceItems(list);
        recountSelected();
        notifyDataSetChanged();
    }

    @Override
    protected void showFilteredItems(List<Album> list) {
        // Unlike showAllItems, this leaves items and selectedCount untouched, so the count still
        // includes ticked albums that the filter hides.
        if (list == null) return;
        albums.clear();
        albums.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setBoundPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Unflags only the albums in the shown list; albums hidden by a filter stay selected and are
     * reported as remaining. With false, neither the listener nor the rows are
     * told, so the caller must refresh.
     */
    public void clearSelection(boolean notifySelectionCleared) {
        for (Album album : albums) album.isCheckBoxSelected = false;
        selectedCount = 0;
        // Counting over items after the shown albums are unflagged leaves only the ticked albums
        // outside the current view, since the shown ones are the same objects and now read false.
        // For example, 3 ticked with 2 of them shown gives a remaining count of 1.
        if (items != null) {
            for (Album album : items) {
                if (album != null && album.isCheckBoxSelected) selectedCount++;
            }
        }

        if (listener != null && notifySelectionCleared) listener.onSelectionCleared(selectedCount);
        if (notifySelectionCleared) notifyDataSetChanged();
    }

    public interface AlbumSelectionListener {
        void onAlbumCheckedChanged(Album album, int selectedCount);

        void onSelectionCleared(int remainingCount);
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_album_art)
        ImageView ivItemAlbumArt;
        @BindView(R.id.tv_item_album_name)
        AutoLinkTextView tvItemAlbumName;
        @BindView(R.id.tv_item_album_info)
        AutoLinkTextView tvItemAlbumInfo;
        @BindView(R.id.iv_album_more)
        AppCompatImageButton ibItemAlbumMore;
        @BindView(R.id.checkbox)
        CheckBox checkBox;
        @BindView(R.id.v_div_line)
        View vDivLine;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The more button is hidden, and the checkbox can take neither taps nor focus. A tap
            // therefore lands on the row or text listeners, and the box only mirrors the album
            // flag.
            ibItemAlbumMore.setVisibility(View.GONE);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        private void onInfoClicked(Album album, int position, @SuppressWarnings("unused") View caller) {
            toggleSelection(album, position);
        }

        private void onDetailClicked(Album album, int position, @SuppressWarnings("unused") View caller) {
            toggleSelection(album, position);
        }

        @Override
        protected void onPositionChanged() {
            tvItemAlbumName.setText("");
            tvItemAlbumInfo.setText("");
        }

        private void onNameClicked(Album album, int position, @SuppressWarnings("unused") View caller) {
            toggleSelection(album, position);
        }

        @Override
        public void setBoundPosition(int position) {
            // Reads from albums, the shown list, so position must be valid in that list.
            Album album = albums.get(position);

            highlightText(tvItemAlbumName);
            highlightText(tvItemAlbumInfo);

            tvItemAlbumName.setText(String.valueOf(album.getAlbumName()));

            // A cover path stored in preferences for this album name takes priority over the album
            // art URI; both are given the default album cover drawable.
            String coverPath = PreferenceHelper.getAlbumCoverValue(context, album.getAlbumName());
            if (coverPath != null) {
                MusicUtils.loadCoverWithPreference(context, MusicUtils.getAlbumCoverPath(coverPath), R.drawable.ic_cover_album_default,
                        ivItemAlbumArt);
            } else {
                MusicUtils.loadObjectImage(context, album.getAlbumArtUri(), R.drawable.ic_cover_album_default,
                        ivItemAlbumArt);
            }

            // Builds the track label: 3 tracks gives "3 " plus the plural string, while 0 or 1
            // uses the singular one.
            StringBuilder msgSong = new StringBuilder(String.valueOf(album.getNoOfTracks())).append(" ");
            msgSong.append(album.getNoOfTracks() > 1 ?
                    context.getString(R.string.str_info_song_multi) :
                    context.getString(R.string.str_info_song_one));

            checkBox.setChecked(album.isCheckBoxSelected);

            tvItemAlbumInfo.setText(String.format("%s - %s", album.getAlbumInfo(), msgSong.toString()));

            // Null when the layout has no divider; otherwise the divider is shown unless the
            // hide-divider preference is on.
            if (vDivLine != null) {
                if (PreferenceHelper.hideDivLineEnabled) vDivLine.setVisibility(View.GONE);
                else vDivLine.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on each bind so they capture this row's current album and
            // position; all three toggle the same selection.
            itemView.setOnClickListener(view -> onInfoClicked(album, position, view));
            tvItemAlbumInfo.setOnClickListener(view -> onDetailClicked(album, position, view));
            tvItemAlbumName.setOnClickListener(view -> onNameClicked(album, position, view));
        }


    }
}
