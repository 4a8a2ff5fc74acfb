/*
 * Shows the songs of one folder in a child SongsFragment placed under this screen's toolbar. The
 * arguments choose the source: either a parcelled song list, with the title taken from the first
 * song's parent directory, or a folder id, which loads the Folder through the DAO helper.
 * onCreateView binds the toolbar and makes it the action bar before onViewCreated runs
 * setupContent, so setupContent can use the toolbar. The options menu offers search, share and
 * more. The `folder` field is set only on the folder-id path, so share and more act on a null
 * folder after a song-list launch.
 */
package com.obralix.music.ui.folder.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import analytics.FirebaseEvents;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.screen_event.audio.AudioFolderDetailEv;
import com.obralix.music.helper.ContextMenuActions;
import com.obralix.music.helper.ContextMenuHelper;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.ui.songs.SongsFragment;
import com.obralix.music.utils.file.FileUtils;

import app.di.AppModule;

import folder.FolderMenuHelper;

import java.io.File;
import java.util.ArrayList;

public class FolderDetailsFragment2 extends BaseFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private SongsFragment songsFragment;
    private Unbinder unbinder;
    private FolderMenuHelper folderMenu;
    private Folder folder;

    /**
     * Turning on the options menu here makes onCreateOptionsMenu inflate this screen's menu.
     * Without arguments the method returns before building any child, so the screen stays empty
     * and shows no error toast.
     */
    private void setupContent() {
        setHasOptionsMenu(true);
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
        if (getArguments() == null) return;

        if (getArguments().containsKey("EXTRA_SONG_LIST") || getArguments().containsKey("EXTRA_SONG_LIST_TYPE")) {
            // Song-list path: the title is the name FileUtils derives from the directory holding
            // the first song. For example, `/music/rock/a.mp3` gives the name of `/music/rock`. No
            // title is set when that directory is missing.
            ArrayList<Song> songs = getArguments().getParcelableArrayList("EXTRA_SONG_LIST");
            // set title for toolbar
            File folder = new File(songs.get(0).getData()).getParentFile();
            if (folder != null && folder.exists()) {
                toolbar.setTitle(FileUtils.getNameFromPath(folder.getAbsolutePath()));
            }
            songsFragment = SongsFragment.newInstanceFromList(songs);
        } else if (getArguments().containsKey("EXTRA_FOLDER_ID")) {
            long folderId = getArguments().getLong("EXTRA_FOLDER_ID");
            String folderName = getArguments().getString("EXTRA_FOLDER_NAME");
            // set title for toolbar
            toolbar.setTitle(folderName);
            // Folder-id path: only the id and name travel in the bundle, and the full Folder,
            // including its songs, is read again from the DAO here.
            folder = AppModule.getInstance().getDaoHelper().getFolder(folderId);
            songsFragment = SongsFragment.newInstance(folder);
        }

        // Neither branch matched, or no child could be built, so the user gets a generic error
        // message and nothing is added.
        if (songsFragment == null) {
            ToastUtils.showLong(getString(R.string.msg_error_common));
            return;
        }
        // A SongsFragment already in the content container, for example one the child manager
        // restored, is kept and made visible. The instance built above is then dropped, so no
        // second copy is stacked in the container.
        Fragment existing = getChildFragmentManager().findFragmentById(io.paperdb.R.id.content);
        if (existing instanceof SongsFragment) {
            songsFragment = (SongsFragment) existing;
            songsFragment.setUserVisible(true);
            return;
        }
        songsFragment.setUserVisible(true);
        FragmentUtils.add(getChildFragmentManager(), songsFragment, io.paperdb.R.id.content, false, false);
    }

    private void onNavigateBack(View v) {
        // Back is delegated to the activity first, and the click event is logged afterwards.
        getBaseActivity2().onBackPressed();
        FirebaseEvents.logClickEvent(AudioFolderDetailEv.BACK);
    }

    private void onFolderMenuResult(int menuResID) {
        // The check on `menu` skips the visibility change until onCreateOptionsMenu has stored a
        // menu.
        if (menuResID == 6 && menu != null) {
            setShareAndMoreVisible(false);
        }
    }

    /**
     * The arguments written here match the folder-id branch of setupContent.
     */
    public static FolderDetailsFragment2 newInstance(Folder folder) {

        Bundle args = new Bundle();
        args.putLong("EXTRA_FOLDER_ID", folder.getId());
        args.putString("EXTRA_FOLDER_NAME", folder.getName());
        FolderDetailsFragment2 fragment = new FolderDetailsFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTrackingName() {
        return "audio_folder_detail";
    }

    @Override
    public void onScreenReady() {
        if (songsFragment != null) songsFragment.hideLoading();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so repeated calls do not duplicate
        // entries. The menu is then stored for onFolderMenuResult.
        menu.clear();
        this.menu = menu;
        inflater.inflate(R.menu.menu_folder_detail, menu);
        setMoreMenuVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_detail2, container, false);
        unbinder = ButterKnife.bind(this, view);
        getBaseActivity2().setSupportActionBar(toolbar);
        getBaseActivity2().updateTheme(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // `unbinder` is set only in onCreateView, so the null check covers a view that was never
        // created.
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearchFragment(SearchType.SONGS);
                FirebaseEvents.logClickEvent(AudioFolderDetailEv.SEARCH);
                return true;
            case R.id.action_share:
                ContextMenuHelper mContextMenuHelper = new ContextMenuHelper(getBaseActivity2(), getTrackingName());
                // `folder` is null when the screen came from a song list, and it is passed on as
                // is.
                mContextMenuHelper.handleContextAction(folder, ContextMenuActions.SHARE);
                FirebaseEvents.logClickEvent(AudioFolderDetailEv.SHARE);
                return true;
            case R.id.action_more:
                FirebaseEvents.logClickEvent(AudioFolderDetailEv.MORE);
                showMoreMenu();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firebase
        FirebaseEvents.logExtraEvent("app_screen_view", "folder_detail");

        setupContent();
    }

    void showMoreMenu() {
        // The helper is created on first use and reused for later taps.
        if (folderMenu == null)
            folderMenu = new FolderMenuHelper(getBaseActivity2(), getTrackingName());
        // The folder's song list is replaced with the songs currently held by the child, so menu
        // actions work on what is displayed.
        if (folder != null) folder.updateSongIncludeList(songsFragment.getSongs());
        folderMenu.showMoreMenu(folder, this::onFolderMenuResult);
    }
}
