/*
 * Picks songs from one album, artist, playlist, genre or folder, whose kind and identity
 * newInstance packs into the fragment arguments. Selection queries and commands go to the
 * inherited adapter. Selection-count, checked-item and loaded-list events are forwarded to the
 * host activity and mirrored in the select-all checkbox. The song list and the filter totals
 * decide whether the select-all row, the empty view, the list and the host's sort icon are shown.
 * A SongMenuHelper is built lazily on first request and configured from the same arguments.
 */
package com.obralix.music.ui.playlist.addsong;

import android.os.Bundle;
import android.view.View;

import analytics.FirebaseEvents;
import app.songlist.SongMenuHelper;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.songs.selection.SongSelectionFragment;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Song picker hosted in AddAudioBookActivity. Selection and list events reach the activity only
 * when it is the host.
 */
public class AddSongFragment extends SongSelectionFragment {


    private SongMenuHelper          songMenuHelper;

    public AddSongFragment() {
        super();
    }

    /**
     * Each source kind gets a list-type code from 1 to 5. An object matching none of them, such as
     * a Song or null, stores only the add-song type and no list type or source.
     */
    public static AddSongFragment newInstance(Object objSong_Album_Artist_Folder_Genre, AddSongType type) {
        Bundle args = new Bundle();

        if (objSong_Album_Artist_Folder_Genre instanceof Album) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 1);
            args.putParcelable("EXTRA_ALBUM_OBJ", (Album) objSong_Album_Artist_Folder_Genre);
        } else if (objSong_Album_Artist_Folder_Genre instanceof Artist) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 2);
            args.putParcelable("EXTRA_ARTIST_OBJ", (Artist) objSong_Album_Artist_Folder_Genre);
        }else if (objSong_Album_Artist_Folder_Genre instanceof Playlist) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 3);
            args.putParcelable("EXTRA_PLAYLIST_OBJ", (Playlist) objSong_Album_Artist_Folder_Genre);
        }else if (objSong_Album_Artist_Folder_Genre instanceof Genre) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 4);
            args.putParcelable("EXTRA_GENRE_OBJ", (Genre) objSong_Album_Artist_Folder_Genre);
        }else if (objSong_Album_Artist_Folder_Genre instanceof Folder) {
            args.putInt("EXTRA_SONG_LIST_TYPE", 5);
            // Folders are stored by id, not as a parcelable object, so the helper in
            // getSongListPresenter never receives a folder.
            args.putLong("EXTRA_FOLDER_ID", ((Folder) objSong_Album_Artist_Folder_Genre).getId());
        }

        // The enum is stored by name, e.g. PLAY_LIST becomes "PLAY_LIST"; a null type is stored as
        // "null".
        args.putString(AddAudioBookActivity.ADD_SONG_TYPE_EXTRA, String.valueOf(type));
        AddSongFragment fragment = new AddSongFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // region check box, select item
    public void setAllSelected(boolean checked) {
        // Unlike clearSelection, this method has no null check, so the adapter must already exist.
        if (checked) adapter.toggleSelectAll();
        else adapter.resetSelectionIfAllSelected();
    }

    public void clearSelection() {
        if (adapter != null) adapter.clearSelection(false);
    }

    @Override
    public void onSelectionCountChanged2(int total) {
        // Outside AddAudioBookActivity nothing is forwarded and the select-all icon is not
        // refreshed.
        if (getActivity() instanceof AddAudioBookActivity) {
            ((AddAudioBookActivity) getActivity()).updateSelectedCount(total);
            updateSelectAllIcon();
        }
    }

    /**
     * Needs a live adapter, whereas hasSelectedSongs returns false when there is none.
     */
    public List<Song> getSelectedSongs() {
        return adapter.getSelectedSongs();
    }

    public boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    public boolean hasSelectedSongs() {
        return adapter != null && adapter.hasSelection();
    }

    @Override
    public void onSongSelectionChanged(Song item, int numOfSelecting, boolean selected) {
        if (getActivity() instanceof AddAudioBookActivity) {
            ((AddAudioBookActivity) getActivity()).onSongChecked(item, numOfSelecting);
            updateSelectAllIcon();
        }

        // The event is logged whatever the host is, even though screen tracking is turned off.
        FirebaseEvents.logPopupEvent(getTrackingName(), selected ? "item_checked" : "item_unchecked", "");
    }

    @Override
    protected void updateSelectAllIcon() {
        // A hidden checkbox keeps its old checked state until it is visible at the next update.
        if (checkAll != null && checkAll.getVisibility() == View.VISIBLE) {
            checkAll.setChecked(adapter != null && adapter.isAllSelected());
        }
    }
    // endregion

    public void reloadSongs() {
        // Does nothing until the presenter exists.
        if (presenter != null)
            presenter.reloadSongs();
    }

    public void setCheckAllVisible(boolean visible) {
        if (containerCheckAll != null)
            containerCheckAll.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeaderInfo(String name, String path) {
        if (tvName != null && tvPath != null) {
            tvName.setText(name);
            // The path must not be null; an empty path hides the path row. Nothing changes unless
            // both views exist.
            if (path.isEmpty())
                tvPath.setVisibility(View.GONE);
            else {
                tvPath.setVisibility(View.VISIBLE);
                tvPath.setText(path);
            }
        }
    }

    @Override
    public void showSongs(List<Song> songs) {
        super.showSongs(songs);
        if (getActivity() instanceof AddAudioBookActivity) {
            // When UtilsLib.isEmptyList reports no songs, the host's selection actions are
            // disabled and the select-all row is hidden.
            boolean hasAudio = !UtilsLib.isEmptyList(songs);
            ((AddAudioBookActivity) getActivity()).setSelectionActions(hasAudio);
            setCheckAllVisible(hasAudio);
        }
    }

    @Override
    public void onFilterComplete(int total) {
        // The select-all row is updated before the rvItems check, so it changes even when the list
        // view is absent. The empty view and the sort icon are then skipped.
        setCheckAllVisible(total > 0);

        if (rvItems == null) return;

        if (total == 0) {
            updateEmptyMessage();
            showEmptyView(true);
            rvItems.setVisibility(View.GONE);
        } else {
            showEmptyView(false);
            rvItems.setVisibility(View.VISIBLE);
        }

        // Here the host comes from getBaseActivity2 rather than getActivity, and its ivSort field
        // is changed directly.
        if (getBaseActivity2() instanceof AddAudioBookActivity) {
            ((AddAudioBookActivity) getBaseActivity2()).ivSort.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected String getTrackingName() {
        return "add_audio";
    }

    @Override
    protected void popFragment() {
        // Pops only when an activity is attached and its back stack holds at least one entry.
        if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    public SongMenuHelper getSongListPresenter() {
        // Built once, so later changes to the arguments do not reach it. The sort mode is the
        // list-type code, e.g. 2 for an Artist source.
        if (songMenuHelper == null) {
            songMenuHelper = new SongMenuHelper(getBaseActivity2(), disposables, getTrackingName());
            if (getArguments() != null && getArguments().containsKey("EXTRA_PLAYLIST_OBJ"))
                songMenuHelper.setPlaylist(getArguments().getParcelable("EXTRA_PLAYLIST_OBJ"));
            if (getArguments() != null && getArguments().containsKey("EXTRA_SONG_LIST_TYPE"))
                songMenuHelper.setSortMode(getArguments().getInt("EXTRA_SONG_LIST_TYPE"));
        }
        return songMenuHelper;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideHeader();
    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }
}
