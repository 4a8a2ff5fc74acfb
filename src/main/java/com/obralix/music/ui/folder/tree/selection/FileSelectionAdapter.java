/*
 * Backs a list where the user picks songs from a folder listing: folder rows pass taps to an
 * outside listener, while song rows toggle a selection. setFiles replaces the rows and keeps only
 * selections whose song ids are still present. selectAll, clearSelection and row taps change the
 * selection and can report counts through SelectionListener. The selection lives in two parallel
 * collections, an id set for lookups during binding and a song list for order and count, and every
 * method that changes one changes the other. onBindViewHolder hands the position to each holder,
 * which reads files and the selection directly.
 */
package com.obralix.music.ui.folder.tree.selection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.listener.OnFileActionListener;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.DebouncedClickListener;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.file.FileUtils;
import com.utility.UtilsLib;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Adapter chọn file:
 * - FolderViewHolder: ẩn nút "More"
 * - SongViewHolder: thay thế "More" bằng CheckBox, tap vào row thì toggle
 */
public class FileSelectionAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context context;
    private final OnFileActionListener clickListener;
    private final SelectionListener selectionListener;
    private List<FileInfo> files;
    /**
     * Number of rows carrying a song, recomputed by setFiles; isAllSelected compares against it.
     */
    private int songCount = 0;

    /**
     * selectedIds and selectedSongs describe the same selection: the set answers contains checks,
     * while the list keeps insertion order and gives the count.
     */
    private HashSet<Long> selectedIds = new HashSet<>();
    private ArrayList<Song> selectedSongs = new ArrayList<>();

    public FileSelectionAdapter(Context context, List<FileInfo> files,
                                OnFileActionListener clickListener,
                                SelectionListener selectionListener) {
        this.context = context;
        this.files = files;
        this.clickListener = clickListener;
        this.selectionListener = selectionListener;
    }

    public void setFiles(List<FileInfo> files) {
        songCount = 0;
        // Copies the list, so later changes to the caller's list do not alter the rows.
        this.files = new ArrayList<>(files);

        List<Song> songs = new ArrayList<>();
        for (FileInfo file : this.files) {
            if (file.song != null) songs.add(file.song);
        }
        songCount = songs.size();

        if (UtilsLib.isEmptyList(songs)) {
            selectedIds = new HashSet<>();
            selectedSongs = new ArrayList<>();
        } else {
            // Keeps only songs still present by id, taking the new Song objects in list order;
            // e.g. selected ids {5, 7} with new songs 5 and 9 leave {5}. Songs without an id are
            // never kept.
            HashSet<Long> oldSelectedIds = this.selectedIds;
            HashSet<Long> newSelectedIds = new HashSet<>();
            ArrayList<Song> newSelectedSongs = new ArrayList<>();
            for (Song s : songs) {
                if (s.getId() != null && oldSelectedIds.contains(s.getId())) {
                    newSelectedIds.add(s.getId());
                    newSelectedSongs.add(s);
                }
            }
            // Neither the view nor the SelectionListener is notified here, so the caller decides
            // when rows and counts refresh.
            selectedIds = newSelectedIds;
            selectedSongs = newSelectedSongs;
        }
    }

    public void clearData() {
        selectedIds = new HashSet<>();
        selectedSongs = new ArrayList<>();
        files = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (FileInfo fileInfo : files) {
            // HashSet.add returns false for ids already selected, so repeated selectAll calls
            // never add a song twice to selectedSongs.
            if (fileInfo.song != null && selectedIds.add(fileInfo.song.getId())) {
                selectedSongs.add(fileInfo.song);
            }
        }
        if (selectionListener != null) {
            selectionListener.onSelectedCountChanged(selectedSongs.size());
        }
        notifyDataSetChanged();
    }

    /**
     * With isNotify false the selection is emptied silently: no count callback and no redraw, so
     * visible checkboxes keep their state until the next bind.
     */
    public void clearSelection(boolean isNotify) {
        selectedIds = new HashSet<>();
        selectedSongs = new ArrayList<>();
        if (selectionListener != null && isNotify) {
            selectionListener.onSelectedCountChanged(selectedSongs.size());
        }
        if (isNotify) notifyDataSetChanged();
    }

    /**
     * Returns the live list; clearSelection, clearData and setFiles replace it with a new one
     * rather than emptying it, so a list returned earlier keeps its old contents.
     */
    public List<Song> getSelectedSongs() {
        return selectedSongs;
    }

    /**
     * Unlike songCount, this also requires the row not to be marked as a directory.
     */
    public List<Song> getSongs() {
        List<Song> songs = new ArrayList<>();
        for (FileInfo file : files) {
            if (!file.isDirectory && file.song != null) songs.add(file.song);
        }
        return songs;
    }

    public int getSelectedCount() {
        return selectedSongs.size();
    }

    /**
     * True only when some songs exist and all are selected; e.g. 3 of 3 gives true, while 0 songs
     * gives false even with 0 selected.
     */
    public boolean isAllSelected() {
        return selectedSongs.size() == songCount && songCount > 0;
    }

    /**
     * Called from a song row tap: flips membership by id in both collections, redraws that row so
     * its checkbox picks up the new state, then reports the song, the new total and the new
     * checked state.
     */
    private void toggleSong(Song song, int position) {
        boolean isChecked;
        if (selectedIds.contains(song.getId())) {
            selectedSongs.remove(song);
            selectedIds.remove(song.getId());
            isChecked = false;
        } else {
            selectedSongs.add(song);
            selectedIds.add(song.getId());
            isChecked = true;
        }
        notifyItemChanged(position);
        if (selectionListener != null) {
            selectionListener.onSongToggled(song, selectedSongs.size(), isChecked);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return files.get(position).song != null ? 1 : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1)
            return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
        else
            return new FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Each holder type fills itself from files and the selection in its own setBoundPosition.
        holder.setBoundPosition(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    // ──────────────────────────────────────────────────────────────────────────
    // SongViewHolder: ẩn nút "More" → hiện CheckBox có thể toggle
    // ──────────────────────────────────────────────────────────────────────────
    public class SongViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivSongAvatar;
        @BindView(R.id.tv_item_song_title)
        TextView tvSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvSongArtist;
        @BindView(R.id.tv_item_song_duration)
        TextView tvSongDuration;
        @BindView(R.id.ib_item_song_more)
        ImageButton ivSongMore;
        @BindView(io.paperdb.R.id.checkbox)
        CheckBox checkBox;

        public SongViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Ẩn nút "More", hiện CheckBox (non-interactive: tap vào row thì xử lý toggle)
            ivSongMore.setVisibility(View.GONE);
            // The checkbox only displays state; making it non-clickable and non-focusable lets
            // taps reach the row, whose listener does the toggling.
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
        }

        private void onItemClick(Song song, View view) {
            toggleSong(song, getAdapterPosition());
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            FileInfo fileInfo = files.get(position);
            Song song = fileInfo.song;
            String path = song.getData();
            // Songs flagged with their own photo load a cover from a path built from cursor id, id
            // and photo name; others load from the audio file path.
            if (song.getCphoto())
                MusicUtils.loadDefaultSongCover(context, MusicUtils.getSongCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()), ivSongAvatar);
            else
                MusicUtils.loadCoverByPath(context, path, ivSongAvatar);

            // The row of the song MusicPlayer currently holds is drawn in the theme accent color,
            // others in the main text color, set on every bind since rows are recycled.
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                tvSongTitle.setTextColor(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_accent_color)));
            } else {
                tvSongTitle.setTextColor(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_text_main_color)));
            }

            tvSongTitle.setText(song.getTitle());
            tvSongArtist.setText(song.getArtistName());
            tvSongDuration.setText(MusicUtils.formatDuration(song.getDuration()));

            // Cập nhật trạng thái checkbox
            checkBox.setOnCheckedChangeListener(null);
            // The listener was cleared just above, so this state change fires none left on a
            // recycled checkbox; the row click set next captures this bind's song, so a recycled
            // row toggles the song it now shows.
            checkBox.setChecked(selectedIds.contains(song.getId()));
            // Tap vào toàn bộ row thì toggle
            itemView.setOnClickListener(v -> onItemClick(song, v));
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // FolderViewHolder: ẩn nút "More"
    // ──────────────────────────────────────────────────────────────────────────
    public class FolderViewHolder extends BaseViewHolder implements FileInfo.OnChange {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.tv_item_folder_size)
        TextView tvCount;
        @BindView(R.id.ib_item_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(io.paperdb.R.id.checkbox)
        CheckBox checkBox;

        FileInfo fileInfo;

        /**
         * Folder rows cannot be selected, so the more button and checkbox are hidden once here and
         * never shown again by binding.
         */
        public FolderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Ẩn nút "More"
            ibItemFolderMore.setVisibility(View.GONE);
            // Ẩn CheckBox (folder không được chọn)
            checkBox.setVisibility(View.GONE);
        }

        @Override
        protected void onPositionChanged() {
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            fileInfo = files.get(position);
            // Stores a weak reference to this holder in the FileInfo, which does not stop the
            // holder from being collected; onDataChange below is this holder's OnChange callback.
            fileInfo.visual = new WeakReference<>(this);
            updateInfo();
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clickListener != null) {
                        // Folder taps go to the outside listener with the row's current adapter
                        // position; they never change the selection.
                        clickListener.onFileAction(v, fileInfo, getAdapterPosition());
                    }
                }
            });
        }

        private void updateInfo() {
            String path = fileInfo.getPath();

            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            // The spinner shows until the FileInfo is marked loaded.
            progressBar.setVisibility(!fileInfo.isLoaded ? View.VISIBLE : View.GONE);
            tvItemFolderTitle.setText(fileInfo.getName());

            // Without a path, only title, divider and spinner are updated; count text and icon
            // keep whatever the recycled row showed.
            if (path == null) return;

            // Treated as a file only if both the flag and the filesystem say it is not a
            // directory; a file that is not audio keeps its current icon.
            if (!fileInfo.isDirectory && !new File(fileInfo.getPath()).isDirectory()) {
                tvCount.setText("");
                if (FileUtils.isAudioFile(path)) {
                    MusicUtils.loadObjectImage(context, R.drawable._ic_music_default, R.drawable._ic_music_default, ivItemFolderAvatar);
                }
            } else {
                // E.g. no songs and 0 subfolders shows the empty-directory string; 2 subfolders
                // and 1 song gives "2 " plus the plural subfolder string, a space, then "1 " plus
                // the singular song string.
                if (fileInfo.childSongs.isEmpty() && fileInfo.subFolders <= 0) {
                    tvCount.setText(context.getString(R.string.directory_is_empty));
                } else {
                    StringBuilder groupInfo = new StringBuilder();
                    if (fileInfo.subFolders > 0) {
                        String xThuMucCon = String.format(Locale.getDefault(), "%d %s", fileInfo.subFolders, context.getString(R.string.subfolder));
                        xThuMucCon = fileInfo.subFolders > 1 ?
                                String.format(Locale.getDefault(), "%d %s", fileInfo.subFolders, context.getString(R.string.subfolders)) : xThuMucCon;
                        groupInfo.append(xThuMucCon);
                    }
                    if (!fileInfo.childSongs.isEmpty()) {
                        // The space is added whenever songs exist, so with no subfolders the text
                        // begins with it.
                        groupInfo.append(" ");
                        String xBaiHat = String.format(Locale.getDefault(), "%d %s", fileInfo.childSongs.size(), context.getString(R.string.song));
                        xBaiHat = fileInfo.childSongs.size() > 1 ?
                                String.format(Locale.getDefault(), "%d %s", fileInfo.childSongs.size(), context.getString(R.string.songs)) : xBaiHat;
                        groupInfo.append(xBaiHat);
                    }
                    tvCount.setText(groupInfo);
                }
                MusicUtils.loadObjectImage(context, R.drawable.ic_folder_default, R.drawable.ic_folder_default, ivItemFolderAvatar);
            }
        }

        @Override
        public void onDataChange() {
            // Posting to the item view runs updateInfo on the thread that owns the view, whatever
            // thread reported the change, using the fileInfo bound at that time.
            itemView.post(this::updateInfo);
        }
    }

    /**
     * Listener thông báo khi số lượng mục được chọn thay đổi
     */
    public interface SelectionListener {
        /**
         * Called by selectAll, and by clearSelection only when it notifies.
         */
        void onSelectedCountChanged(int count);

        /**
         * Called on each song row tap with the toggled song, the new selected count and whether
         * the song is now selected.
         */
        void onSongToggled(Song song, int selectedCount, boolean isSelected);
    }
}
