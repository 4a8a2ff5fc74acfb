/*
 * Supplies a RecyclerView with folder rows, optionally preceded by a header slot, from a
 * caller-supplied list that the adapter keeps by reference and changes in removeFolder. The base
 * class converts between adapter positions and data positions (countWithHeader, toDataPosition),
 * and each ViewHolder draws `folders.get(position)` in setBoundPosition. A separate
 * filteredFolders copy only provides counts, for the pin label and getHiddenCount. Clicks go back
 * through FolderItemListener: the more button calls onFolderItemClick, while the row, pin area and
 * add button call onFolderOptionClick, depending on selectedPosition, pin state and addMode.
 */
package com.obralix.music.ui.folder.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.ui.decoration.AdHeaderHolder;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.base.SectionedListAdapter;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.DebouncedClickListener;
import com.utility.UtilsLib;

import folder.FolderItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FolderAdapter extends SectionedListAdapter {

    /**
     * May be null; every click handler checks it before calling.
     */
    private final FolderItemListener callback;

    private final List<Folder> folders;
    private final List<Folder> filteredFolders = new ArrayList<>();
    private final boolean addMode;
    private final Context context;
    /**
     * Data positions start at 0, so -1 matches no row and no pin label is shown until a position
     * is set.
     */
    private int selectedPosition = -1;
    private AsyncFragment listener;

    public FolderAdapter(Context context, boolean addMode, List<Folder> folders, FolderItemListener callback) {
        this.context = context;
        this.addMode = addMode;
        this.folders = folders;
        this.callback = callback;
    }

    public static void bindFolder(Context context, Folder folder, TextView tvItemFolderTitle, TextView tvCount,
                                  ImageView ivItemFolderAvatar) {
        tvItemFolderTitle.setText(folder.getName());
        // Sizes above 1 use the plural string. For example, 3 songs gives "3 " plus
        // R.string.songs, while both 1 and 0 use R.string.str_song.
        String folderSize = String.format(Locale.getDefault(), "%d %s", folder.songIncludeList.size(),
                context.getString(R.string.str_song));
        folderSize = folder.songIncludeList.size() > 1 ? String.format(Locale.getDefault(), "%d %s", folder.songIncludeList.size(),
                context.getString(R.string.songs)) : folderSize;
        tvCount.setText(folderSize);

        MusicUtils.loadObjectImage(context, R.drawable.ic_folder_default, R.drawable.ic_folder_default, ivItemFolderAvatar);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Works on the list passed in, not on the adapter's own list. A null list gives an empty list,
     * and null entries are skipped.
     */
    public List<String> getFolderNames(List<Folder> folders) {
        if (folders == null) return new ArrayList<>();

        List<String> list = new ArrayList<>();
        for (Folder folder : folders) {
            if (folder != null) {
                list.add(folder.getName());
            }
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return countWithHeader(folders);
    }

    public List<Folder> getFilteredFolders() {
        return filteredFolders;
    }

    /**
     * For example, 10 folders with 7 filtered gives 3.
     */
    public int getHiddenCount() {
        return folders.size() - filteredFolders.size();
    }

    public boolean isFoldersEmpty() {
        return folders == null || folders.isEmpty();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setBoundPosition(toDataPosition(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 101 is the header slot. It receives whatever listener is set at creation time,
        // so setListener must run before the header holder is built for the callback to reach it.
        if (viewType == 101) {
            AdHeaderHolder adHeaderHolder = AdHeaderHolder.create(parent);
            adHeaderHolder.setVisibilityCallback(listener);
            return adHeaderHolder;
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false));
    }

    public void removeFolder(Folder folder) {
        if (UtilsLib.isEmptyList(folders)) {
            return;
        }
        int index = folders.indexOf(folder);
        if (index >= 0) {
            folders.remove(index);
            // With the header enabled it takes adapter position 0, so data index 2 is reported as
            // position 3.
            notifyItemRemoved(headerEnabled ? index + 1 : index);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setFilteredFolders(List<Folder> filteredFolders) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not affect the counts.
        this.filteredFolders.clear();
        this.filteredFolders.addAll(filteredFolders);
    }

    public void setListener(AsyncFragment listener) {
        this.listener = listener;
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.tv_pin_folder)
        TextView tvPinFolder;
        @BindView(R.id.ib_item_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.ib_item_add)
        ImageButton ibItemAdd;
        @BindView(R.id.tv_item_folder_size)
        TextView tvCount;
        @BindView(R.id.rl_folder_content)
        ViewGroup contentFolder;
        @BindView(R.id.container_folder)
        ViewGroup containerFolder;
        @BindView(R.id.v_div_line)
        View vDivLine;
        // not bound by ButterKnife
        ViewGroup itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // May be null if the layout lacks the id; it is passed straight to applyItemPadding.
            itemContainer = itemView.findViewById(R.id.item_container);
        }

        private void onMoreClicked(Folder folder, View view) {
            if (callback != null) {
                callback.onFolderItemClick(view, folder, getAbsoluteAdapterPosition());
            }
        }

        @Override
        protected void onPositionChanged() {
            // Clears the title; the next setBoundPosition fills it again through bindFolder.
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            // Positions past the data list are left without folder content.
            if (position >= folders.size()) return;

            applyItemPadding(itemContainer, position);
            final Folder folder = folders.get(position);
            if (folder == null) {
                return;
            }

            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            bindFolder(context, folder, tvItemFolderTitle, tvCount, ivItemFolderAvatar);
            // The pin label appears only on the selected row and only when that folder has no
            // saved pin. In that case the inner content area takes clicks and the outer container
            // is disabled; otherwise the reverse applies. Both branches set every state, so a
            // recycled holder does not keep an earlier row's setup.
            if (!PreferenceHelper.hasFolderPin(context, folder.getPath()) && selectedPosition == position) {
                tvPinFolder.setVisibility(View.VISIBLE);
                if (filteredFolders.size() > 1) {
                    tvPinFolder.setText(String.format(Locale.getDefault(), "%d %s", filteredFolders.size(), context.getString(R.string.folders)));
                } else {
                    tvPinFolder.setText(String.format(Locale.getDefault(), "%d %s", filteredFolders.size(), context.getString(R.string.folder)));
                }

                contentFolder.setClickable(true);
                contentFolder.setEnabled(true);

                containerFolder.setClickable(false);
                containerFolder.setEnabled(false);

                contentFolder.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (callback != null) {
                            callback.onFolderOptionClick(folder, ViewHolder.this.getAbsoluteAdapterPosition());
                        }
                    }
                });

            } else {
                tvPinFolder.setVisibility(View.GONE);

                contentFolder.setClickable(false);
                contentFolder.setEnabled(false);

                containerFolder.setClickable(true);
                containerFolder.setEnabled(true);
            }

            // Add mode overrides the pin setup above: both areas are disabled, the add button
            // replaces the more button, and the method returns before the container listener is
            // attached.
            if (addMode) {
                contentFolder.setClickable(false);
                contentFolder.setEnabled(false);

                containerFolder.setClickable(false);
                containerFolder.setEnabled(false);

                ibItemAdd.setVisibility(View.VISIBLE);
                ibItemFolderMore.setVisibility(View.GONE);

                ibItemAdd.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (callback != null) {
                            callback.onFolderOptionClick(folder, ViewHolder.this.getAbsoluteAdapterPosition());
                        }
                    }
                });
                return;
            }

            // In normal mode the more button reports the view and folder, while a container tap
            // reports the folder as an option click.
            ibItemAdd.setVisibility(View.GONE);
            ibItemFolderMore.setVisibility(View.VISIBLE);
            ibItemFolderMore.setOnClickListener(view -> onMoreClicked(folder, view));

            containerFolder.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (callback != null) {
                        callback.onFolderOptionClick(folder, ViewHolder.this.getAbsoluteAdapterPosition());
                    }
                }
            });
        }
    }
}
