/*
 * Shows the folders that can be added to the blacklist; tapping a folder's option removes it from
 * the list and hands it to the presenter to exclude. onCreate builds and attaches the presenter,
 * onCreateView binds the views, and onViewCreated wires the adapter to the shared folders list and
 * asks the presenter to reload. The presenter answers through showFolders, which refills that
 * list, updates the header or empty view, and refreshes the adapter. onDestroyView restores the
 * host title, unbinds the views and detaches the presenter.
 */
package com.obralix.music.ui.exclude.item.include;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.obralix.music.ui.folder.list.FolderAdapter;
import com.obralix.music.ui.search.SearchType;
import com.utility.UtilsLib;

import folderlist.FolderPresenter;
import folderlist.FolderView;

import folder.FolderItemListener;
import folder.FolderMenuHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import analytics.FirebaseEvents;

import base.BaseFragment2;

public class IncludeFoldersFragment extends BaseFragment2 implements FolderView, FolderItemListener {

    @BindView(R.id.rv_ex_in_songs)
    RecyclerView rvExInSongs;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;

    @BindView(R.id.tv_pin_folder)
    TextView tvPinFolder;
    @BindView(R.id.ctl_sort)
    ViewGroup containerSort;

    private FolderPresenter presenter;

    private FolderAdapter adapter;

    private Context context;
    private Unbinder unbinder;

    private FolderMenuHelper sortDialog;

    /**
     * The same list instance is given to the adapter in setupList, so showFolders must refill it
     * in place for the adapter to see the new data.
     */
    private final List<Folder> folders = new ArrayList<>();
    /**
     * Stays false until the first showFolders call, so an empty list before loading keeps the
     * header and sort bar visible instead of the empty view.
     */
    private boolean dataLoaded;

    /**
     * Needs the bound views and the presenter, so it runs from onViewCreated, after onCreate has
     * created the presenter.
     */
    private void setupList() {
        if (context instanceof BlacklistActivity) {
            ((BlacklistActivity) context).setToolbarTitle(context.getString(R.string.add_folder_to_blacklist));
        }
        // The adapter works on the folders field directly rather than on a copy.
        adapter = new FolderAdapter(context, true, folders, this);
        rvExInSongs.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);

        //Init data
        presenter.reloadFolders();
    }

    public static IncludeFoldersFragment newInstance() {
        Bundle args = new Bundle();

        IncludeFoldersFragment fragment = new IncludeFoldersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showSortDialog() {
        // Built on the first sort tap and reused for every later one.
        if (sortDialog == null) {
            sortDialog = new FolderMenuHelper(getBaseActivity2(), getScreenName());
        }
        sortDialog.showSortMenu();
    }

    private void updateEmptyState() {
        // The empty view appears only when the list is empty and at least one load has finished;
        // otherwise the count header and sort bar are shown.
        if (UtilsLib.isEmptyList(folders) && dataLoaded) {
            emptyAdView.setVisibility(View.VISIBLE);
            emptyAdView.showAd();
            tvPinFolder.setVisibility(View.GONE);
            containerSort.setVisibility(View.GONE);
        } else {
            emptyAdView.setVisibility(View.GONE);
            emptyAdView.clearAd();
            tvPinFolder.setVisibility(View.VISIBLE);
            containerSort.setVisibility(View.VISIBLE);
            // Only counts above one use the plural string: 2 folders gives the folders resource,
            // while 1 or 0 give the singular folder resource.
            if (folders.size() > 1) {
                tvPinFolder.setText(String.format(Locale.getDefault(), "%d %s", folders.size(), context.getString(R.string.folders)));
            } else {
                tvPinFolder.setText(String.format(Locale.getDefault(), "%d %s", folders.size(), context.getString(R.string.folder)));
            }
        }
    }

    @Override
    public void onFolderItemClick(View itemView, Folder folder, int pos) {

    }

    @Override
    public void onFolderOptionClick(Folder folder, int pos) {
        // The adapter drops the row before the presenter excludes the folder, and the header count
        // is then recomputed from the folders list.
        adapter.removeFolder(folder);
        presenter.excludeFolder(folder, pos);
        updateEmptyState();
        FirebaseEvents.logPopupEvent(getScreenName(), "item_clicked_add", "");
    }

    @Override
    public void onFolderRemoved(Folder folder, int pos) {

    }

    @Override
    protected String getScreenName() {
        return "add_folder_to_blacklist";
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        updateEmptyState();
    }

    /**
     * Always returns true after handing the back press to the host activity.
     */
    public boolean onBackPressed2() {
        FirebaseEvents.logPopupEvent(getScreenName(), "back", "");
        getBaseActivity2().onBackPressed();
        return true;
    }

    @Override
    public void showFolders(List<Folder> data) {
        folders.clear();
        // A null result is treated as an empty list rather than an error.
        if (data != null) {
            folders.addAll(data);
        }
        // Set before updateEmptyState so an empty first result already shows the empty view.
        dataLoaded = true;
        updateEmptyState();
        adapter.notifyDataSetChanged();
    }

    @OnClick({R.id.iv_search, R.id.iv_sort})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.iv_sort:
                FirebaseEvents.logPopupEvent(getScreenName(), "sort", "");
                showSortDialog();
                break;
            case R.id.iv_search:
                openSearchInContent(SearchType.FOLDERS, true);
                FirebaseEvents.logPopupEvent(getScreenName(), "search", "");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Reset on each create so a recreated fragment waits for a fresh load before showing the
        // empty view.
        dataLoaded = false;
        context = getContext();
        presenter = new FolderPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ex_in_songs, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Puts back the blacklist title that setupList replaced, and only when the host is a
        // BlacklistActivity.
        if (context instanceof BlacklistActivity) {
            ((BlacklistActivity) context).setToolbarTitle(context.getString(R.string.blacklist));
        }
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Detached after the views are unbound, so later presenter callbacks are no longer
        // delivered to this fragment.
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
        FirebaseEvents.logExtraEvent("app_screen_view", "select_folder_to_blacklist");
    }
}
