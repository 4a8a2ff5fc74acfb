/*
 * Shows excluded folders and songs in one RecyclerView list, with header rows between them, as a
 * diffing ListAdapter over plain Objects. getItemViewType maps each item's class to a view type,
 * and onCreateViewHolder inflates the matching row. Binding is delegated to each holder's
 * setBoundPosition, which re-reads the adapter's current list and fills its row. Delete and
 * add-all clicks are forwarded to the folder or song listener. removeFolder and updateList both go
 * through submitList, so commitCallback runs after each list change is applied.
 */
package com.obralix.music.ui.exclude.item.exclude.adapter;

import listener.ExcludeListener;
import listener.FolderExcludeListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ListAdapter;

import app.list.diff.MediaItemDiffCallback;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Header;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Items are mixed Folder, Song and Header objects, so MediaItemDiffCallback has to compare across
 * these types.
 */
public class ExcludeAdapter extends ListAdapter<Object, BaseViewHolder> {

    private final Context context;
    private final FolderExcludeListener itemListener;
    private final ExcludeListener songListener;
    /**
     * Passed with every submitList, so the owner is notified once each new list has been diffed
     * and committed.
     */
    private Runnable commitCallback;

    public ExcludeAdapter(Context context, FolderExcludeListener itemListener, ExcludeListener songListener, Runnable commitCallback) {
        super(new MediaItemDiffCallback());
        this.context = context;
        this.itemListener = itemListener;
        this.songListener = songListener;
        this.commitCallback = commitCallback;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types: 0 = header, 1 = song, 2 = folder
        if (viewType == 1) {
            return new SongViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song_blacklist, parent, false));
        } else if (viewType == 2) {
            return new FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder_blacklist, parent, false));
        } else {
            // Any view type other than 1 or 2 gets a header row. This includes the fallback value
            // from getItemViewType for items of an unknown class.
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_header, parent, false));
        }
    }

    /**
     * getCurrentList is read-only in ListAdapter, so the change is made on a copy and then
     * submitted. indexOf matches by equals, and a folder not in the list leaves the adapter
     * untouched. Example: [Header, FolderA] minus FolderA gives [Header], which is then emptied.
     */
    public void removeFolder(Folder folder) {
        if (!UtilsLib.isEmptyList(getCurrentList())) {
            List<Object> newList = new ArrayList<>(getCurrentList());
            int index = newList.indexOf(folder);
            if (index >= 0) {
                newList.remove(index);
                // Only the header would be left, so drop it as well
                if (newList.size() == 1) newList.remove(0);
                updateList(newList);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list, or an item that is not one of the three model classes, this falls to
        // the RecyclerView default of 0, which onCreateViewHolder treats as a header.
        if (!UtilsLib.isEmptyList(getCurrentList())) {
            Object obj = getCurrentList().get(position);
            if (obj instanceof Folder) {
                return 2;
            } else if (obj instanceof Song) {
                return 1;
            } else if (obj instanceof Header) {
                return 0;
            }
        }
        return super.getItemViewType(position);
    }

    public void updateList(List<Object> newList) {
        // The diff runs asynchronously. The callback fires only after the new list is live, so
        // code that reads getCurrentList should go there.
        submitList(newList, commitCallback);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holders read the item from getCurrentList themselves, because they are inner classes
        // with access to the adapter.
        holder.setBoundPosition(position);
    }

    /**
     * Row for one excluded folder. Only the delete button is shown, and tapping it reports the
     * folder to the folder listener.
     */
    public class FolderViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.ib_delete)
        ImageView ibItemDelete;
        @BindView(R.id.tv_item_folder_size)
        TextView tvCount;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(R.id.ib_item_folder_more)
        View ivFolderMore;
        @BindView(io.paperdb.R.id.checkbox)
        CheckBox checkBox;
        @BindView(R.id.ib_item_add)
        ImageButton ibItemAdd;
        @BindView(R.id.rl_folder_content)
        ViewGroup contentFolder;
        @BindView(R.id.container_folder)
        ViewGroup containerFolder;


        public FolderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The shared folder layout carries more, add and checkbox controls that this screen
            // does not use, so they are hidden once at creation. Only the delete button is left.
            ivFolderMore.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            ibItemAdd.setVisibility(View.GONE);
            ibItemDelete.setVisibility(View.VISIBLE);
            containerFolder.setEnabled(true);
            contentFolder.setEnabled(false);
        }

        @Override
        protected void onPositionChanged() {
            // Blanks the title, so text from a previous item does not linger before the new bind
            // sets it.
            tvItemFolderTitle.setText("");
        }

        @Override
        public void setBoundPosition(int boundPosition) {
            super.setBoundPosition(boundPosition);
            List<Object> data = getCurrentList();
            // The position check plus the instanceof check mean that a stale position, or a
            // non-folder item at this position, leaves the row unchanged.
            if (boundPosition >= 0 && boundPosition < data.size()) {
                Object obj = data.get(boundPosition);
                if (obj instanceof Folder) {
                    Folder folder = (Folder) obj;
                    if (PreferenceHelper.hideDivLineEnabled) vDivLine.setVisibility(View.GONE);
                    else vDivLine.setVisibility(View.VISIBLE);
                    tvItemFolderTitle.setText(folder.getName());
                    tvItemFolderTitle.setVisibility(View.VISIBLE);
                    // The singular label is the default. Only counts above 1 switch to plural, so
                    // 0 reads "0" plus the singular string, 1 likewise, and 3 reads "3" plus the
                    // plural string.
                    String song = String.format(Locale.getDefault(), "%d %s", folder.songIncludeList.size(), context.getString(R.string.str_song));
                    if (folder.songIncludeList.size() > 1) {
                        song = String.format(Locale.getDefault(), "%d %s", folder.songIncludeList.size(), context.getString(R.string.songs));
                    }
                    tvCount.setText(song);
                    MusicUtils.loadObjectImage(context, R.drawable.ic_folder_default, R.drawable.ic_folder_default, ivItemFolderAvatar);
                    // The listener is replaced on every bind, so it always captures the folder
                    // currently shown.
                    ibItemDelete.setOnClickListener(v -> onDeleteFolder(folder, v));
                }
            }
        }

        private void onDeleteFolder(Folder folder, View v) {
            if (itemListener != null) itemListener.onRemoveExcludedFolder(folder);
        }
    }

    /**
     * Row for one excluded song, showing cover, title, artist and duration, with a delete button
     * routed to the song listener.
     */
    public class SongViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.ib_delete)
        ImageView ibItemSongDelete;
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.v_div_line)
        View vDivLine;


        public SongViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onPositionChanged() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
        }

        @Override
        public void setBoundPosition(int boundPosition) {
            super.setBoundPosition(boundPosition);
            List<Object> songs = getCurrentList();
            if (boundPosition >= 0 && boundPosition < songs.size()) {
                Object obj = songs.get(boundPosition);
                if (obj instanceof Song) {
                    Song song = (Song) obj;
                    String data = song.getData();
                    if (PreferenceHelper.hideDivLineEnabled) vDivLine.setVisibility(View.GONE);
                    else vDivLine.setVisibility(View.VISIBLE);
                    // When getCphoto is true, the cover comes from a path built from the cursor
                    // id, song id and photo name. Otherwise it is loaded from the song's own data
                    // path.
                    if (song.getCphoto()) {
                        MusicUtils.loadDefaultSongCover(context, MusicUtils.getSongCoverPath(song.getCursorId(), song.getId(), song.getPhotoName()), ivItemSongAvatar);
                    } else {
                        MusicUtils.loadCoverByPath(context, data, ivItemSongAvatar);
                    }
                    tvItemSongTitle.setText(song.getTitle());
                    tvItemSongArtist.setText(song.getArtistName());
                    tvItemSongDuration.setText(MusicUtils.formatDuration(song.getDuration()));
                    // Rebinding replaces the earlier lambda, so a recycled row never deletes the
                    // song it previously showed.
                    ibItemSongDelete.setOnClickListener(v -> onDeleteSong(song, v));
                }
            }
        }

        private void onDeleteSong(Song song, View v) {
            if (songListener != null) songListener.onRemoveExcludedSong(song);
        }
    }

    /**
     * Section title row. Its add-all and delete-all icons act on the whole section, and the
     * header's isSongList decides whether the song or folder listener receives the action.
     */
    public class HeaderViewHolder extends BaseViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.iv_add_all)
        AppCompatImageView ivAdd;
        @BindView(R.id.iv_delete_all)
        AppCompatImageView ivDelete;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setBoundPosition(int boundPosition) {
            super.setBoundPosition(boundPosition);
            List<Object> data = getCurrentList();
            if (boundPosition >= 0 && boundPosition < data.size()) {
                Object obj = data.get(boundPosition);
                if (obj instanceof Header) {
                    Header header = (Header) obj;
                    tvTitle.setText(header.name);
                    // When the add icon is hidden, its old click listener is not cleared. It
                    // cannot be tapped while GONE, and a later bind with the button shown sets a
                    // fresh one.
                    if (header.isHideAddButton()) {
                        ivAdd.setVisibility(View.GONE);
                    } else {
                        ivAdd.setVisibility(View.VISIBLE);
                        ivAdd.setOnClickListener(v -> onAddAllClick(header, v));
                    }
                    // Delete-all is always shown and wired, unlike add-all.
                    ivDelete.setOnClickListener(v -> onDeleteAllClick(header, v));
                }
            }
        }

        /**
         * Song sections call the song listener with no argument. Folder sections pass the header
         * so the listener can tell which folder section was tapped. A null listener makes the tap
         * do nothing.
         */
        private void onAddAllClick(Header header, View v) {
            if (header.isSongList()) {
                if (songListener != null) songListener.onAddAllSongs();
            } else {
                if (itemListener != null) itemListener.onAddAllFolders(header);
            }
        }

        /**
         * Uses the same routing as add-all: isSongList picks the song listener's remove-all, and
         * otherwise the folder listener receives the header.
         */
        private void onDeleteAllClick(Header header, View v) {
            if (header.isSongList()) {
                if (songListener != null) songListener.onRemoveAllSongs();
            } else {
                if (itemListener != null) itemListener.onRemoveAllFolders(header);
            }
        }
    }
}
