/*
 * Feeds a RecyclerView with a mixed list of FileInfo entries, showing directories as folder rows
 * and all other entries as song rows, with an optional checkbox selection mode. getItemViewType
 * picks the row kind from isDirectory, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder hands the position to the holder's setBoundPosition, which reads items and
 * fills the row. Song rows track selection in each FileInfo's isCheckBoxSelected flag plus the
 * shared selectedCount, while folder rows track it as paths in selectedPaths. Clicks and selection
 * changes are forwarded to the optional song and folder listeners.
 */
package com.obralix.music.ui.folder.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.file.FileUtils;
import com.obralix.music.utils.DebouncedClickListener;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import com.bumptech.glide.Glide;

import app.folder.FileItemListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.songlist.SongItemListener;

public class FileMemoryAdapter2 extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Optional. When it is null, song clicks and count updates go nowhere and the song more button
     * is collapsed.
     */
    private final SongItemListener songCallback;
    /**
     * Optional receiver of folder clicks, menu clicks and folder selection changes; every use
     * checks it for null.
     */
    private final FileItemListener folderCallback;
    /**
     * The adapter's own copy of the rows. getItemCount and getItemViewType read it directly.
     */
    private List<FileInfo> items;
    private Context context;
    private boolean selectionMode;
    /**
     * Paths of folders whose checkbox the user ticked. Folder rows read it to set their checkbox
     * and change it on taps.
     */
    private Set<String> selectedPaths = new HashSet<>();

    /**
     * Running count of ticked song rows, raised or lowered by each song checkbox change and reset
     * by clearSelection. Folder ticks don't affect it.
     */
    private int selectedCount = 0;

    /**
     * Starts with an empty list; rows appear only after setItems.
     */
    public FileMemoryAdapter2(Context context, List<FileInfo> fileTrees, FileItemListener fileItemListener, SongItemListener songCallback) {
        this.context = context;
        this.items = new ArrayList<>();
        this.songCallback = songCallback;
        this.folderCallback = fileItemListener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Unticks every song row by clearing isCheckBoxSelected on all items, resets the count to
     * zero, reports 0 to the song listener and redraws. selectedPaths is left untouched, so folder
     * ticks survive.
     */
    public void clearSelection() {
        if (items != null) {
            for (FileInfo item : items) {
                item.isCheckBoxSelected = false;
            }
        }
        selectedCount = 0;
        if (songCallback != null) {
            songCallback.onSelectionCountChanged(selectedCount);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All binding work happens in the holder, which reads items at this position itself.
        holder.setBoundPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a non-directory entry (see getItemViewType) and gets the song layout. Every
        // other type gets the folder layout.
        if (viewType == 1) {
            return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder_directory, parent, false));
        }
    }

    /**
     * Removes the item only when the index is in range and the entry there is the same object,
     * compared by reference, so a stale position does nothing. The full redraw makes every row
     * rebind and refresh the positions its click listeners captured.
     */
    public void removeItem(FileInfo item, int position) {
        if (!UtilsLib.isEmptyList(items)) {
            if (items.size() > position && items.get(position) == item) {
                items.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    public void setItems(List<FileInfo> items) {
        // Copies the caller's list, so later changes to that list don't alter the rows until
        // setItems runs again.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setSelectedPaths(Set<String> selectedPaths) {
        // Copies the given set. Folder checkboxes take the new state only when their rows are next
        // bound, since no redraw is requested here.
        this.selectedPaths = new HashSet<>();
        this.selectedPaths.addAll(selectedPaths);
    }

    public void setSelectionMode(boolean isSelectionMode) {
        selectionMode = isSelectionMode;
        // Leaving selection mode unticks all song rows and zeroes the count; entering it keeps
        // existing ticks.
        if (!isSelectionMode) {
            clearSelection();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Directories map to 0 and all other entries to 1, matching onCreateViewHolder.
        return items.get(position).isDirectory ? 0 : 1;
    }

    public class SongViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_visualization)
        ImageView ivItemSongVisualization;
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.ib_item_song_more)
        ImageButton ibItemSongMore;
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.rl_song)
        RelativeLayout rlSong;
        @BindView(io.paperdb.R.id.checkbox)
        CheckBox checkbox;
        @BindView(R.id.iv_wave)
        ImageView ivWave;
        @BindView(R.id.v_div_line)
        View vDivLine;

        public SongViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ivWave.setColorFilter(ContextCompat.getColor(
                    context, MusicUtils.getThemeResId(context, R.attr.home_accent_color)));
            // Without a song listener, the more button is collapsed to zero width, since its
            // clicks would reach nothing.
            if (songCallback == null) {
                ibItemSongMore.getLayoutParams().width = 0;
            }
        }

        private void onSongMoreClick(Song song, int position, View view) {
            if (songCallback != null) {
                view.setTag(-1L);
                songCallback.onItemMoreClick(view, song, position);
            }
        }

        private void onSongClick(Song song, int position, View view) {
            if (songCallback != null) {
                songCallback.onItemClick(song, position);
            }
        }

        /**
         * Resets the three texts that setBoundPosition fills from the song.
         */
        @Override
        protected void onPositionChanged() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);

            // Entries without a Song leave the row as it was, apart from the base position.
            Song song = items.get(position).song;
            if (song == null) return;
            FileInfo item = items.get(position);

            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }

            MusicUtils.loadSongCoverSimple(context, song, ivItemSongAvatar);
            tvItemSongTitle.setText(song.getTitle());
            tvItemSongArtist.setText(song.getArtistName());
            tvItemSongDuration.setText(String.valueOf(MusicUtils.formatDuration(song.getDuration())));

            // Compares file data with the player's current song. A match gets the accent title
            // colour and the wave icon: an animation loaded through Glide from a raw resource
            // while audio plays, or a still image when paused.
            if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
                tvItemSongTitle.setTextColor(ContextCompat.getColor(
                        context, MusicUtils.getThemeResId(context, R.attr.home_accent_color)));

                ivWave.setVisibility(View.VISIBLE);
                if (MusicPlayer.isPlayingAudio()) {
                    Glide.with(context).load(R.raw.img_playing_icon).into(ivWave);
                } else {
                    ivWave.setImageResource(R.drawable.img_music2);
                }
            } else {
                ivWave.setVisibility(View.GONE);
                tvItemSongTitle.setTextColor(ContextCompat.getColor(
                        context, MusicUtils.getThemeResId(context, R.attr.home_text_main_color)));
            }

            // These listeners capture this position and song. They stay correct because every list
            // change in this adapter goes through notifyDataSetChanged and rebinds rows.
            ibItemSongMore.setOnClickListener(v -> onSongMoreClick(song, position, v));
            itemView.setOnClickListener(v -> onSongClick(song, position, v));

            if (selectionMode) {
                ibItemSongMore.setVisibility(View.GONE);
                checkbox.setVisibility(View.VISIBLE);

                // The old listener belongs to whatever item this recycled row showed before.
                // Detaching it first stops setChecked below from ticking or counting for that
                // item.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(item.isCheckBoxSelected);

                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Changes that don't alter the flag are ignored, so the count moves only
                        // on real toggles. For example, ticking two rows gives 2 and unticking one
                        // gives 1, and each value is passed to onSelectionCountChanged.
                        if (item.isCheckBoxSelected == isChecked) return;
                        item.isCheckBoxSelected = isChecked;
                        if (isChecked) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        if (songCallback != null) {
                            songCallback.onSelectionCountChanged(selectedCount);
                        }
                    }
                });
            } else {
                ibItemSongMore.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Folder row. Registering itself as the entry's OnChange lets the FileInfo ask for a redraw of
     * just this row.
     */
    public class ViewHolder extends BaseViewHolder implements FileInfo.OnChange {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.ib_item_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.ib_item_add)
        ImageButton ibItemAdd;
        @BindView(R.id.ib_delete)
        ImageButton ibItemDelete;
        @BindView(io.paperdb.R.id.checkbox)
        CheckBox checkBox;
        @BindView(R.id.tv_item_folder_size)
        TextView tvCount;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(R.id.rl_folder_content)
        ViewGroup contentFolder;
        @BindView(R.id.container_folder)
        ViewGroup containerFolder;

        /**
         * The entry this row shows. It is replaced on every bind and read by the listeners.
         */
        private FileInfo fileInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            ibItemFolderMore.setVisibility(View.GONE);
            ibItemAdd.setVisibility(View.GONE);
            ibItemDelete.setVisibility(View.GONE);

            // Of these three views, only the outer container reacts to clicks; the inner content
            // and the title are disabled.
            containerFolder.setEnabled(true);
            contentFolder.setEnabled(false);
            tvItemFolderTitle.setEnabled(false);

            // Initial checkbox visibility; updateContent sets it again on every bind.
            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        }

        /**
         * Refreshes the row from fileInfo. It runs on every bind and again whenever the entry
         * reports a change.
         */
        private void updateContent() {
            String path = fileInfo.getPath();
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            if (selectionMode) {
                // In selection mode, the container is clickable only for folders that have
                // subfolders; outside that mode it is always clickable.
                containerFolder.setEnabled(fileInfo.subFolders > 0);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // isPressed is true only for a user tap. The programmatic setChecked
                        // further down also fires this listener, and this check keeps it from
                        // changing selectedPaths or calling the folder listener.
                        if (buttonView.isPressed()) {
                            boolean isSelected = false;
                            if (isChecked) {
                                selectedPaths.add(fileInfo.getPath());
                                isSelected = true;
                            } else {
                                selectedPaths.remove(fileInfo.getPath());
                                isSelected = false;
                            }
                            if (folderCallback != null) {
                                folderCallback.onItemSelectionChanged(fileInfo, getBoundPosition(), isSelected);
                            }
                        }
                    }
                });
            } else {
                containerFolder.setEnabled(true);
            }

            tvItemFolderTitle.setText(fileInfo.getName());

            // Without a path, only the title is set; the count, checkbox state and avatar are
            // skipped.
            if (path == null) {
                return;
            }
            // Either the flag or a filesystem check on the path qualifies the entry as a folder.
            if (fileInfo.isDirectory || new File(fileInfo.getPath()).isDirectory()) {
                if (fileInfo.childSongs.size() > 0 || fileInfo.subFolders > 0) {
                    StringBuilder builder = new StringBuilder("");
                    // Builds the summary from both counts, using the singular word when a count is
                    // exactly one. For example, 2 subfolders and 1 song give the subfolders string
                    // with 2, a space, then the song string with 1.
                    if (fileInfo.subFolders > 0) {
                        String folder = String.format(Locale.getDefault(), "%d %s", fileInfo.subFolders, context.getString(R.string.subfolder));
                        String folders = String.format(Locale.getDefault(), "%d %s", fileInfo.subFolders, context.getString(R.string.subfolders));
                        builder.append(fileInfo.subFolders > 1 ? folders : folder);
                    }
                    if (fileInfo.childSongs.size() > 0) {
                        builder.append(" ");
                        String song = String.format(Locale.getDefault(), "%d %s", fileInfo.childSongs.size(), context.getString(R.string.song));
                        String songs = String.format(Locale.getDefault(), "%d %s", fileInfo.childSongs.size(), context.getString(R.string.songs));
                        builder.append(fileInfo.childSongs.size() > 1 ? songs : song);
                    }
                    tvCount.setText(builder);
                } else {
                    // An empty folder shows a different message in selection mode than when
                    // browsing.
                    if (selectionMode) {
                        tvCount.setText(context.getString(R.string.no_sub_folders));
                    } else {
                        tvCount.setText(context.getString(R.string.directory_is_empty));
                    }

                }
                // This runs after the listener is attached, so it depends on the isPressed guard
                // above.
                checkBox.setChecked(selectedPaths.contains(fileInfo.getPath()));
                MusicUtils.loadObjectImage(context, R.drawable.ic_folder_default, R.drawable.ic_folder_default, ivItemFolderAvatar);
            } else if (FileUtils.isAudioFile(path)) {
                MusicUtils.loadObjectImage(context, R.drawable._ic_music_default, R.drawable._ic_music_default, ivItemFolderAvatar);
            }
        }

        private void onFolderMoreClick(final int position, View view) {
            if (folderCallback != null) {
                folderCallback.onItemClick(view, fileInfo, position);
            }
        }

        @Override
        protected void onPositionChanged() {
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            fileInfo = items.get(position);
            // The weak link lets the entry reach this holder for onDataChange without keeping a
            // discarded holder alive. When this holder is next bound, it points another entry at
            // itself.
            fileInfo.visual = new WeakReference<>(this);
            updateContent();

            int currentPos = position;
            ibItemFolderMore.setOnClickListener(v -> onFolderMoreClick(currentPos, v));
            // Container clicks go through onDebouncedClick and report the entry and the position
            // captured at bind to onItemMenuClick.
            containerFolder.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (folderCallback != null)
                        folderCallback.onItemMenuClick(v, fileInfo, currentPos);
                }
            });
        }

        @Override
        public void onDataChange() {
            // Posting to the row's view queues updateContent on the UI thread instead of running
            // it in the caller.
            itemView.post(() -> updateContent());
        }
    }
}
