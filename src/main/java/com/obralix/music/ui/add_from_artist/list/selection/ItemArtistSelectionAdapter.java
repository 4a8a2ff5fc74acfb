/*
 * Lists artists as checkable rows, keeps a running count of how many are checked and reports each
 * change to a SelectionListener. The artists list is the one passed in, and it is what the rows
 * display. Filtering works on the base class's items and copies its results into artists through
 * showAllItems or showFilteredItems. Tapping a row or its name calls toggleArtist, which flips the
 * flag, adjusts the count, redraws that row and tells the listener. The count is rebuilt from
 * scratch when the filter is cleared, when all items are shown or when the selection is cleared.
 */
package com.obralix.music.ui.add_from_artist.list.selection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Artist;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.playlist.addsong.FilterableListAdapter;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class ItemArtistSelectionAdapter extends FilterableListAdapter<Artist> {
    private final SelectionListener listener;
    private final Context context;
    /**
     * This is the same list object the constructor received, so the show methods below change the
     * caller's list in place.
     */
    private final List<Artist> artists;

    /**
     * Moved by one step at a time in notifySelectionChanged and rebuilt in full by recountSelected
     * or clearSelection.
     */
    private int selectedCount = 0;

    public ItemArtistSelectionAdapter(Context c, List<Artist> objs, SelectionListener l) {
        this.context = c;
        artists = objs;
        listener = l;
        replaceItems(objs);
    }

    private void recountSelected() {
        selectedCount = 0;

        for (Artist a : artists) {
            if (a.isCheckBoxSelected) {
                selectedCount++;
            }
        }
    }

    /**
     * Called after the flag has already been flipped, so the new state decides the step: with 2
     * checked, checking a third gives 3 and unchecking one gives 1.
     */
    private void notifySelectionChanged(Artist album, int position) {
        // update our count
        if (album.isCheckBoxSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        // notify change
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelectionChanged(album, selectedCount);
        }
    }

    private void toggleArtist(Artist artist, int position) {
        artist.isCheckBoxSelected = !artist.isCheckBoxSelected;
        notifySelectionChanged(artist, position);
    }

    @Override
    protected List<Artist> filterItems(CharSequence constraint) {
        if (UtilsLib.isEmptyList(items)) {
            return new ArrayList<>();
        }

        String value = constraint.toString().trim().toLowerCase();
        // Blank or whitespace-only text returns the unfiltered items list itself.
        if (TextUtils.isEmpty(value)) {
            return items;
        }

        List<Artist> newItems = new ArrayList<>();
        for (Artist obj : items) {
            // Before each item the trimmed filter text is compared with the current query. If they
            // differ, the query has moved on, and this pass returns an empty list instead of stale
            // matches.
            if (!TextUtils.equals(value, query.toLowerCase())) {
                // query has changed
                return new ArrayList<>();
            }
            // Case-insensitive substring match on the name that skips null entries and empty
            // names: the text "ab" keeps "Abba" but not "Queen".
            if (obj != null && !TextUtils.isEmpty(obj.getArtistName())&& obj.getArtistName().toLowerCase().contains(value))
                newItems.add(obj);
        }

        return newItems;
    }

    @Override
    protected void onFilterCleared() {
        recountSelected();
    }

    @Override
    protected void showAllItems(List<Artist> publishedItems) {
        artists.clear();
        artists.addAll(publishedItems);
        recountSelected();
        this.notifyDataSetChanged();
    }

    /**
     * Unlike showAllItems, this does not recount, so selectedCount keeps the value it had before
     * filtering, including checked artists the filter may now hide.
     */
    @Override protected void showFilteredItems(List<Artist> filteredItems) {
        if (filteredItems == null) return;
        artists.clear();
        artists.addAll(filteredItems);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the first displayed artist whose name equals the given one exactly, case included. A
     * null name or no match gives null.
     */
    public Artist findArtistByName(String artistName) {
        if (artistName == null) {
            return null;
        }

        for (Artist ar : artists) {
            if (TextUtils.equals(artistName, ar.getArtistName())) {
                return ar;
            }
        }
        return null;
    }

    public int indexOfArtist(Artist artist) {
        return artists.indexOf(artist);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setBoundPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the album list row layout, and the ViewHolder maps its album ids onto artist
        // fields.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_list, parent, false));
    }

    /**
     * Unchecks only the displayed artists, then counts over the full items list, so checked
     * artists hidden by the current filter stay checked and stay in the count. The listener call
     * and the full redraw happen only when notify is true.
     */
    public void clearSelection(boolean notify) {
        for (Artist obj : artists) {
            obj.isCheckBoxSelected = false;
        }
        selectedCount = 0;
        for (Artist obj : items) {
            if (obj != null && obj.isCheckBoxSelected) selectedCount++;
        }
        if (listener != null && notify) {
            listener.onSelectionCleared2(selectedCount);
        }
        if (notify) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    /**
     * onSelectionChanged receives the toggled artist and the count after the change, and
     * onSelectionCleared2 receives the count left after clearSelection.
     */
    public interface SelectionListener {
        void onSelectionChanged(Artist obj, int amount);
        void onSelectionCleared2(int amount);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_album_art)
        ImageView ivItemArtistArt;
        @BindView(R.id.tv_item_album_name)
        AutoLinkTextView tvItemArtistName;
        @BindView(R.id.tv_item_album_info)
        TextView tvItemArtistInfo;
        @BindView(R.id.iv_album_more)
        ImageButton ibItemArtistMore;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(io.paperdb.R.id.checkbox)
        CheckBox checkBox;
        @BindView(R.id.iv_item_type)
        AppCompatImageView ivItemType;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        private void onCheckClicked(Artist artist, int position, View v) {
            toggleArtist(artist, position);
        }

        private void onNameClicked(Artist artist, int position, View v) {
            toggleArtist(artist, position);
        }

        /**
         * Clears the row's texts and hides the more button. setBoundPosition refills the texts but
         * never touches the button, so it stays hidden.
         */
        @Override
        protected void onPositionChanged() {
            tvItemArtistName.setText("");
            tvItemArtistInfo.setText("");
            ibItemArtistMore.setVisibility(View.GONE);
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            highlightText(tvItemArtistName);

            Artist artist = artists.get(position);
            tvItemArtistName.setText(artist.getArtistName());

            // A cover path saved in preferences under the artist's name takes priority over the
            // artist's album art. Either way, the default artist drawable is passed as the
            // fallback image.
            String objCoverPath = PreferenceHelper.getArtistCoverValue(context, artist.getArtistName());
            if (objCoverPath != null) {
                MusicUtils.loadCoverWithPreference(context, MusicUtils.getArtistCoverPath(objCoverPath),
                        R.drawable.ic_cover_artist_default, ivItemArtistArt);
            } else {
                MusicUtils.loadObjectImage(context, artist.getAlbumArtUri(), R.drawable.ic_cover_artist_default, ivItemArtistArt);
            }

            int noOfAlbum = artist.getNoOfAlbums();
            String albumStr = String.valueOf(noOfAlbum) + " ";
            // Counts of 0 or 1 take the singular string and larger counts take the plural: 3
            // albums and 1 track give "3 " plus the plural album string, then ", 1 " plus the
            // singular song string.
            if (noOfAlbum <= 1) {
                albumStr += context.getString(R.string.str_info_album_one);
            } else {
                albumStr += context.getString(R.string.str_info_album_multi);
            }
            int noOfSong = artist.getNoOfTracks();
            String songStr = String.valueOf(noOfSong) + " ";
            if (noOfSong <= 1) {
                songStr += context.getString(R.string.str_info_song_one);
            } else {
                songStr += context.getString(R.string.str_info_song_multi);
            }
            String strInfo = albumStr + ", " + songStr;

            tvItemArtistInfo.setText(strInfo);
            if (ivItemType != null) {
                ivItemType.setImageResource(R.drawable.ic_artist_item_identify);
            }
            if (vDivLine != null) {
                if (PreferenceHelper.hideDivLineEnabled) {
                    vDivLine.setVisibility(View.GONE);
                } else {
                    vDivLine.setVisibility(View.VISIBLE);
                }
            }
            checkBox.setChecked(artist.isCheckBoxSelected);

            // the checkbox itself is not clickable, so the whole row toggles the selection
            itemView.setOnClickListener((v) -> onCheckClicked(artist, position, v));
            // Both handlers capture the position from this bind, and toggleArtist later hands it
            // to notifyItemChanged.
            tvItemArtistName.setOnClickListener((v) -> onNameClicked(artist, position, v));
        }

    }

}
