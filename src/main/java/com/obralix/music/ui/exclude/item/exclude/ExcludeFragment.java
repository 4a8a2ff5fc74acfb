/*
 * Shows the blacklist entries in a RecyclerView and edits them through ExcludePresenter. onCreate
 * builds the presenter and attaches it, and onCreateView binds the views. onViewCreated builds the
 * adapter and then asks the presenter to load. The presenter answers through onSongsLoaded, which
 * fills the adapter and refreshes the empty-ad view. The add button opens a bottom menu that leads
 * to the folder picker or the song picker. Scrolling hides or shows that button.
 */
package com.obralix.music.ui.exclude.item.exclude;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import blacklist.ExcludePresenter;
import blacklist.ExcludeView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Header;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.screen_event.setting.BlacklistEv;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.obralix.music.ui.exclude.item.exclude.adapter.ExcludeAdapter;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.obralix.music.ui.songs.selection.SongSelectionFragment;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics.FirebaseEvents;

import bottomsheet.BottomMenuDialogFactory;

import base.BaseFragment2;

import listener.ExcludeListener;
import listener.FolderExcludeListener;

/**
 * Blacklist [exclude]
 */

public class ExcludeFragment extends BaseFragment2 implements ExcludeView, FolderExcludeListener {

    /**
     * The bound view fields are set in onCreateView and cleared by the unbinder in onDestroyView,
     * which is why the helpers below check for null.
     */
    @BindView(R.id.rv_ex_in_songs)
    RecyclerView rvExInSongs;

    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;

    @BindView(R.id.flt_add) FloatingActionButton floatingAdd;

    /**
     * The adapter stays null until onViewCreated, and isListEmpty treats null as empty.
     */
    private ExcludeAdapter adapter;

    private ExcludePresenter presenter;
    private Unbinder unbinder;

    /**
     * The context is captured in onCreate. refreshEmptyView does nothing while it is null.
     */
    private Context context;

    public static ExcludeFragment newInstance() {
        Bundle args = new Bundle();

        ExcludeFragment fragment = new ExcludeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void setupAdapter() {
        // The activity's toolbar title is reset every time the view is set up.
        if (context instanceof BlacklistActivity) {
            ((BlacklistActivity) context).setToolbarTitle(context.getString(R.string.blacklist));
        }

        // These callbacks cover song rows. Folder-row events arrive through this fragment as a
        // FolderExcludeListener.
        ExcludeListener folderListener = new ExcludeListener() {

            @Override
            public void onAddAllSongs() {
                showSongPicker();
            }

            @Override
            public void onRemoveExcludedSong(Song item) {
                // clear item
                if (presenter != null) {
                    Song song = (Song) item;
                    presenter.removeSong(song);
                }
                FirebaseEvents.logPopupEvent(getScreenName(), "song_clear", "");
            }

            @Override
            public void onRemoveAllSongs() {
                // clear all item
                FirebaseEvents.logClickEvent(BlacklistEv.SONG_CLEAR_ALL);
                if (presenter != null) {
                    presenter.removeAllSongs();
                }
            }
        };

        // refreshEmptyView is handed to the adapter as a callback.
        adapter = new ExcludeAdapter(context, this, folderListener, this::refreshEmptyView);
        RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        rvExInSongs.setLayoutManager(layoutManager);
        rvExInSongs.setAdapter(adapter);
        rvExInSongs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling with dy > 0 hides the button, dy < 0 shows it, and dy 0 leaves it
                // unchanged.
                if (dy > 0)
                    hideFloatingButton();
                else if (dy < 0)
                    showFloatingButton();
            }
        });
        // Loading starts only after the adapter exists, because onSongsLoaded calls
        // adapter.updateList without a null check.
        presenter.loadItems();

        floatingAdd.setOnClickListener(ExcludeFragment.this::showAddMenu);
    }

    public boolean isListEmpty() {
        if (adapter == null)
            return true;
        // True while the adapter is not yet built or adapter.getItemCount() is 0.
        return adapter.getItemCount() == 0 ? true : false;
    }

    public boolean isListScrollable() {
        // The list counts as scrollable when its total vertical range exceeds its height. It gives
        // false once the view is unbound.
        return rvExInSongs != null && rvExInSongs.computeVerticalScrollRange() > rvExInSongs.getHeight();
    }

    @Override
    protected String getScreenName() {
        return "blacklist";
    }

    private void showAddMenu(View view) {
        FirebaseEvents.logClickEvent(BlacklistEv.ADD);
        // The click is logged before the allowClick gate, so a rejected tap is still counted.
        if (!MusicUtils.allowClick())
            return;

        // Ids 1 and 2 are the ones onAddOptionSelected switches on. The line option comes first,
        // with a bottom margin of 16.
        List optionList = Arrays.asList(
                BottomMenuLineOption.newInstance().setMarginBottom(16),
                BottomMenuItemOptionWithIconOption.newInstance(1, context.getString(R.string.menu_blacklist_add_folders),
                        R.drawable.menu_blacklist_add_folder),
                BottomMenuItemOptionWithIconOption.newInstance(2, context.getString(R.string.menu_blacklist_add_songs),
                        R.drawable.ic_add_blacklist_song));

        BottomMenuOptions.BottomMenuOptionsBuilder builder = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.str_s_add_to_blacklist)
                .setSingleSelectItemCallback((itemView, dialog, selectedItem, options) -> {
                    onAddOptionSelected(itemView, dialog, selectedItem, options);
                })
                .setBottomMenuItems(optionList);
        BottomMenuDialogFactory.createForActivity(getBaseActivity(), builder.build());
    }

    private void onAddOptionSelected(View view, Dialog dialog, BottomMenuItemOption selectedItem, List options) {
        // The dialog is dismissed before anything else, even when selectedItem is null or its id
        // matches no case.
        dialog.dismiss();
        if (selectedItem != null) {
            switch (selectedItem.getId()) {
                case 1:
                    FirebaseEvents.logClickEvent(BlacklistEv.POPUP_ADD_TO_BLACKLIST_ADD_FOLDER);
                    showFolderPicker();
                    break;

                case 2:
                    FirebaseEvents.logClickEvent(BlacklistEv.POPUP_ADD_TO_BLACKLIST_ADD_SONG);
                    showSongPicker();
                    break;
            }
        }
    }

    private void showFolderPicker() {
        IncludeFoldersFragment dialog = IncludeFoldersFragment.newInstance();
        // The picker goes into fr_normal_folder, and BlacklistActivity then hides the exclude
        // container on the back-stack change.
        FragmentNavigator.addFragment(getBaseActivity(), dialog, R.id.fr_normal_folder, false, true);
    }

    private void showSongPicker() {
        // Adding to android.R.id.content places the song picker over the activity's whole content.
        FragmentNavigator.addFragment(getBaseActivity(), SongSelectionFragment.newInstanceForScreen(SongSelectionFragment.ScreenType.BLACK), android.R.id.content, false, true);
    }

    private void showEmptyView(boolean show) {
        if (getActivity() instanceof BlacklistActivity) {
            BlacklistActivity activity = (BlacklistActivity) getActivity();
            // The empty view is left untouched while a fragment of another class is on top of the
            // back stack.
            if (activity.isDifferentFromTop(this))
                return;
        }

        DebugLog.loge("showEmptyView: " + show);
        // emptyAdView is null after unbind. Showing it also shows its ad, and hiding it clears the
        // ad.
        if (emptyAdView != null) {
            if (show) {
                emptyAdView.setVisibility(View.VISIBLE);
                emptyAdView.showAd();
            } else {
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.clearAd();
            }
        }
    }

    private void refreshEmptyView() {
        if (context != null)
            showEmptyView(isListEmpty());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getContext();
        // The presenter exists before any view and is attached so that its results come back to
        // this fragment.
        presenter = new ExcludePresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blacklist, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
        // The presenter is detached after the views are unbound.
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupAdapter();
    }

    @Override
    public void onSongsLoaded(List<Object> objects) {
        // A null result is treated as an empty list, so the adapter is cleared and the empty view
        // is shown.
        if (objects == null)
            objects = new ArrayList<>();
        adapter.updateList(objects);
        refreshState();
    }

    @Override
    public void onRemoveExcludedFolder(Folder object) {
        if (object instanceof Folder) {
            Folder folder = (Folder) object;
            adapter.removeFolder(folder);
            // The row is removed from the adapter first and then through the presenter, and the
            // empty view is updated straight away.
            presenter.removeFolder(folder);
            showEmptyView(isListEmpty());

            // post firebase log
            FirebaseEvents.logPopupEvent(getScreenName(), "folder_clear", "");
        }
    }

    @Override
    public void onRemoveAllFolders(Header header) {
        FirebaseEvents.logClickEvent(BlacklistEv.FOLDER_CLEAR_ALL);
        // Folders are removed only when the header has items and its first item is a Folder. The
        // button is shown either way.
        if (!UtilsLib.isEmptyList(header.items) && header.items.get(0) instanceof Folder)
            presenter.removeFolders(header.items);
        showFloatingButton();
    }

    @Override
    public void onAddAllFolders(Header header) {
        // The same check applies, but the header's items are not passed on, so the picker opens
        // fresh.
        if (!UtilsLib.isEmptyList(header.items) && header.items.get(0) instanceof Folder)
            showFolderPicker();
    }

    @Override
    public void onListNotScrollable() {
        if (floatingAdd == null) return;
        // A list that fits on screen cannot be scrolled up to bring the button back, so it is
        // shown here.
        if (!isListScrollable()) showFloatingButton();
    }

    @Override
    public void refreshState() {
        super.refreshState();
        // The empty view is updated after the base refresh.
        showEmptyView(isListEmpty());
    }

    public void hideFloatingButton() {
        if (floatingAdd == null) return;
        // hide is called only while the button is shown, and show only while it is hidden.
        if (floatingAdd.isShown())
            floatingAdd.hide();
    }

    @Override
    public void showFloatingButton() {
        if (floatingAdd == null) return;
        if (!floatingAdd.isShown())
            floatingAdd.show();
    }

}
