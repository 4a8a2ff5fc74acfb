/*
 * Shows a searchable list of folders in which each row carries a checkbox, and keeps a running
 * count of checked rows. Tapping a row or its title flips the Folder's own isCheckBoxSelected
 * flag, adjusts selectedCount, redraws that row and reports to the SelectionListener. Search
 * results from filterItems replace the contents of the displayed list in place. Clearing the
 * filter or showing all items recounts the selection from the flags. Because the flags live on the
 * Folder objects, checks survive filtering.
 */
package com.obralix.music.ui.folder.list.selection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.auto.link.textview.AutoLinkTextView;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.playlist.addsong.FilterableListAdapter;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Item Folder Selection Adapter —
 * an adapter with checkbox, it is designed to support a Selection List (a List with number of selected Folder).
 * Extends FilterableListAdapter (supports search by text)
 */
public class ItemFolderSelectionAdapter extends FilterableListAdapter<Folder> {

    private final Context context;
    /**
     * This is the list the rows are drawn from. It is the caller's list, cleared and refilled in
     * place, so the caller sees each change.
     */
    private final List<Folder> folders;

    /**
     * The count is adjusted by one on each toggle and rebuilt by recountSelected or
     * clearSelection.
     */
    private int selectedCount = 0;
    private final SelectionListener listener;

    public ItemFolderSelectionAdapter(Context context, List<Folder> items, SelectionListener listener) {
        this.context = context;
        this.folders = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    protected List<Folder> filterItems(CharSequence query) {
        // `items` and `this.query` come from the base adapter. An empty source gives an empty
        // result, whatever the query is.
        if (UtilsLib.isEmptyList(items))
            return new ArrayList<>();
        List<Folder> filtered = new ArrayList<>();
        String query_string = query.toString().trim().toLowerCase();
        // A blank query, after trimming, returns the source list itself rather than a copy.
        if (TextUtils.isEmpty(query_string)) {
            return items;
        } else {
            for (Folder item : items) {
                // A newer query has replaced this one; drop the stale result
                if (!TextUtils.equals(query_string, this.query.toLowerCase())) {
                    return new ArrayList<>();
                }
                // Entries that are null or have no name never match. Matching is a lower-case
                // substring test, so "roc" matches "Rock".
                if (null == item || TextUtils.isEmpty(item.getName())) continue;
                if (item.getName().toLowerCase().contains(query_string)) {
                    filtered.add(item);
                }
            }
            return filtered;
        }
    }

    @Override
    protected void onFilterCleared() {
        recountSelected();
    }

    @Override
    protected void showAllItems(List<Folder> items) {
        folders.clear();
        folders.addAll(items);
        recountSelected();
        notifyDataSetChanged();
    }

    @Override
    protected void showFilteredItems(List<Folder> filteredItems) {
        // A null result leaves the current rows untouched.
        if (filteredItems == null)
            return;

        folders.clear();
        folders.addAll(filteredItems);
        notifyDataSetChanged();
    }

    /**
     * Counts flags only over the displayed list, so checked folders hidden by a filter are not
     * included.
     */
    private void recountSelected() {
        selectedCount = 0;
        for (Folder playlist : folders) {
            if (playlist.isCheckBoxSelected) {
                selectedCount++;
            }
        }
    }

    /**
     * The flag has already been flipped, so the count follows it. With 2 checked, checking a third
     * gives 3 and unchecking one gives 1. The listener gets the new total.
     */
    private void onSelectionChanged(Folder playlist, int position) {
        if (playlist.isCheckBoxSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onFolderSelectionChanged(playlist, selectedCount);
        }
    }

    private void toggleSelection(Folder playlist, int position) {
        // The flag must be flipped before onSelectionChanged reads it, or the count would move the
        // wrong way.
        playlist.isCheckBoxSelected = !playlist.isCheckBoxSelected;
        onSelectionChanged(playlist, position);
    }

    /**
     * Returns the first displayed folder whose id equals the given one, or null when the id is
     * null or has no match. Folders without an id are skipped.
     */
    public Folder getFolderById(Long id) {
        if (id == null)
            return null;
        for (Folder folder : folders) {
            if (null == folder || null == folder.getId()) continue;
            if (folder.getId().equals(id))
                return folder;
        }
        return null;
    }

    public int getPosition(Folder folder) {
        // Relies on Folder.equals and returns -1 when the folder is not displayed.
        return folders.indexOf(folder);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All view setup happens in the holder, which reads folders by this position.
        holder.setBoundPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_folder_selection, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        AutoLinkTextView tvItemFolderTitle;
        @BindView(R.id.ib_item_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.ib_item_add)
        ImageButton ibItemAdd;
        @BindView(R.id.tv_item_folder_size)
        TextView tvCount;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(R.id.checkbox)
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // This adapter offers neither the add button nor the more button in its rows.
            ibItemAdd.setVisibility(View.GONE);
            ibItemFolderMore.setVisibility(View.GONE);

            // The checkbox only mirrors the model. Taps fall through to the row's click listener,
            // which does the toggling.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        @Override
        protected void onPositionChanged() {
            // Clears the title so an old name is not shown while the holder is rebound.
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);

            final Folder folder = folders.get(position);

            highlightText(tvItemFolderTitle);

            // The divider follows a global preference flag, checked on each bind.
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            tvItemFolderTitle.setText(folder.getName());
            // The singular label is used for 0 or 1 songs and the plural above that. For example,
            // 1 gives "1 " plus str_song, and 3 gives "3 " plus songs.
            String textCount = String.format(Locale.getDefault(), "%d %s",
                    folder.songIncludeList.size(),
                    context.getString(R.string.str_song));
            if (folder.songIncludeList.size() > 1) {
                textCount = String.format(Locale.getDefault(), "%d %s",
                        folder.songIncludeList.size(),
                        context.getString(R.string.songs));
            }
            tvCount.setText(textCount);

            MusicUtils.loadObjectImage(context,
                    R.drawable.ic_folder_default,
                    R.drawable.ic_folder_default,
                    ivItemFolderAvatar);

            checkBox.setChecked(folder.isCheckBoxSelected);

            // Both listeners capture the position at bind time, and it is used for
            // notifyItemChanged.
            itemView.setOnClickListener(v -> onItemClicked(folder, position, v));
            tvItemFolderTitle.setOnClickListener(v -> onTitleClicked(folder, position, v));
        }

        private void onItemClicked(Folder folder, int position, View v) {
            toggleSelection(folder, position);
        }

        private void onTitleClicked(Folder folder, int position, View v) {
            toggleSelection(folder, position);
        }
    }

    /**
     * Unchecks only the displayed folders, then recounts over `items`, so checked folders outside
     * the current filter still count. The notify flag gates both the listener call and the
     * refresh.
     */
    public void clearSelection(boolean notify) {
        for (Folder folder : folders) {
            folder.isCheckBoxSelected = false;
        }
        selectedCount = 0;
        for (Folder folder : items) {
            if (folder != null && folder.isCheckBoxSelected) selectedCount++;
        }
        if (listener != null && notify) {
            listener.onSelectionCountChanged(selectedCount);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * The first method fires once per single toggle. The second fires only from clearSelection
     * when notify is true.
     */
    public interface SelectionListener {
        void onFolderSelectionChanged(Folder folder, int selectedCount);

        void onSelectionCountChanged(int selectedCount);
    }
}
