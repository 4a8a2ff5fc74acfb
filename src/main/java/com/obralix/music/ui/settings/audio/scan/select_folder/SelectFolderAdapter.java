/*
 * Shows scanned folders as a selectable list and keeps three collections in step: the displayed
 * folders, all of their paths, and the subset of paths the user has selected. setFolders loads the
 * data, and taps on a row, toggleSelectAll and removeMissingFolders then change the selection or
 * prune folders that no longer exist on disk. Every change to the selection refreshes the affected
 * rows and, apart from setSelectedPaths and removeMissingFolders, reports the new selected count
 * to the SelectionListener. Folders are identified by path string, so two Folder objects with the
 * same path share one selection state.
 */
package com.obralix.music.ui.settings.audio.scan.select_folder;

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
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.firebase.events.screen_event.setting.SelectFolderScanEv;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import analytics.FirebaseEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SelectFolderAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context context;
    private final SelectionListener listener;

    private final List<Folder> folders = new ArrayList<>();
    private final Set<String> selectedPaths = new HashSet<>();
    private final Set<String> allPaths = new HashSet<>();

    /**
     * Public flag for whether every folder is selected. toggleSelectAll flips it, setFolders only
     * ever clears it, and removeMissingFolders recomputes it.
     */
    public boolean allSelected = true;

    public SelectFolderAdapter(Context context, SelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(io.paperdb.R.id.checkbox)
        CheckBox checkBox;
        @BindView(R.id.tv_item_folder_size)
        TextView tvNumberSong;
        @BindView(R.id.rl_folder_content)
        ViewGroup contentFolder;
        @BindView(R.id.container_folder)
        ViewGroup containerFolder;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The checkbox only displays state. Taps go to containerFolder, so the selection
            // changes only through toggleFolderSelection.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
        }

        @Override
        protected void onPositionChanged() {
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            checkBox.setVisibility(View.VISIBLE);
            Folder song = folders.get(position);
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            tvItemFolderTitle.setText(song.getName());
            // Configure CheckBox
            checkBox.setOnCheckedChangeListener(null);
            // Checked state is read from selectedPaths on every bind, so recycled rows always show
            // the current selection.
            checkBox.setChecked(selectedPaths.contains(song.getPath()));

            containerFolder.setOnClickListener(view -> onFolderClicked(song, position, view));

            tvItemFolderTitle.setText(song.getName());

            String numberSong = String.format(Locale.getDefault(), "%d %s",
                    song.songIncludeList.size(), context.getString(R.string.str_song));

            // Counts of 0 and 1 use the singular string and larger counts the plural, so 3 songs
            // reads as "3" followed by the plural word.
            if (song.songIncludeList.size() > 1) {
                numberSong = String.format(Locale.getDefault(), "%d %s", song.songIncludeList.size(),
                        context.getString(R.string.songs));
            }

            tvNumberSong.setText(numberSong);

            MusicUtils.loadObjectImage(context, R.drawable.ic_folder_default,
                    R.drawable.ic_folder_default,
                    ivItemFolderAvatar);
        }

        private void onFolderClicked(Folder folder, int position, View v) {
            // The position is the one captured at bind time and is used to refresh that row.
            toggleFolderSelection(folder, position);
        }
    }

    private void toggleFolderSelection(final Folder folder, int position) {
        if (selectedPaths.contains(folder.getPath())) {
            FirebaseEvents.logClickEvent(SelectFolderScanEv.ITEM_UNCHECKED);
            selectedPaths.remove(folder.getPath());
        } else {
            FirebaseEvents.logClickEvent(SelectFolderScanEv.ITEM_CHECKED);
            selectedPaths.add(folder.getPath());
        }
        // Rebinds just this row so its checkbox reflects the change. The listener then receives
        // the size after the toggle.
        notifyItemChanged(position);

        if (listener != null) {
            listener.onFolderToggled(folder, selectedPaths.size());
        }
    }

    public Set<String> getAllPaths() {
        return allPaths;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setBoundPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_folder_2, parent, false));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Flips the flag and then adds or removes the path of every displayed folder. Paths in
     * selectedPaths that match no displayed folder are left as they are.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            for (Folder folder : folders) {
                selectedPaths.add(folder.getPath());
            }
        } else {
            for (Folder folder : folders) {
                selectedPaths.remove(folder.getPath());
            }
        }
        notifyDataSetChanged();

        if (listener != null) {
            listener.onSelectAllChanged(selectedPaths.size());
        }
    }

    /**
     * Keeps only the selected paths that belong to the given folders. For example, folders A and B
     * with selection [A, C] give selectedPaths {A} and clear allSelected. An empty folder list
     * leaves allSelected unchanged.
     */
    public void setFolders(List<Folder> folders, List<String> selectedPaths) {
        this.folders.clear();
        this.selectedPaths.clear();
        this.allPaths.clear();

        for (Folder folder : folders) {
            if (allSelected && !selectedPaths.contains(folder.getPath())) {
                allSelected = false;
            }

            if (selectedPaths.contains(folder.getPath())) {
                this.selectedPaths.add(folder.getPath());
            }

            allPaths.add(folder.getPath());
        }

        this.folders.addAll(folders);
        notifyDataSetChanged();
    }

    /**
     * Replaces the selection without updating allSelected or refreshing the rows.
     */
    public void setSelectedPaths(Set<String> paths) {
        this.selectedPaths.clear();
        this.selectedPaths.addAll(paths);
    }

    public void removeMissingFolders() {
        // Each path is checked with File.exists on the calling thread. Removal goes through the
        // iterator so the sets and list can be changed while they are being walked.
        if (!UtilsLib.isEmptyList(selectedPaths)) {
            Iterator<String> it = selectedPaths.iterator();
            while (it.hasNext()) {
                String path = it.next();
                if (!new File(path).exists()) {
                    it.remove();
                }
            }
        }

        if (!UtilsLib.isEmptyList(allPaths)) {
            Iterator<String> it = allPaths.iterator();
            while (it.hasNext()) {
                String path = it.next();
                if (!new File(path).exists()) {
                    it.remove();
                }
            }
        }

        if (!UtilsLib.isEmptyList(folders)) {
            Iterator<Folder> it = folders.iterator();
            while (it.hasNext()) {
                Folder folder = it.next();
                if (!new File(folder.getPath()).exists()) {
                    it.remove();
                }
            }
        }

        // containsAll is true for an empty allPaths, so if every folder is gone allSelected
        // becomes true.
        allSelected = selectedPaths.containsAll(allPaths);
        notifyDataSetChanged();
    }

    /**
     * Both callbacks receive the size of selectedPaths after the change.
     */
    public interface SelectionListener {
        void onFolderToggled(Folder folder, int selectedCount);

        void onSelectAllChanged(int selectedCount);
    }
}
