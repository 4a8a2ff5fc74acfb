/*
 * Runs a screen for managing the user's playlists: it lists them in a RecyclerView that supports
 * drag reordering, and lets the user select playlists and then delete or back them up after a
 * confirmation dialog. Clicks and popup choices are logged to analytics. onCreateView binds the
 * views and creates a presenter that is attached to this fragment with system playlists hidden.
 * onViewCreated then builds the adapter and asks the presenter to reload, and results come back
 * through the PlaylistView callbacks such as showPlaylists and onSelectionChanged. A saved order
 * sets sortChanged, which onDestroyView turns into a single PLAYLIST_SORT event on the default
 * EventBus.
 */
package com.obralix.music.ui.playlist.manage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioManagePlayListEv;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.utils.AdsUtils;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import org.greenrobot.eventbus.EventBus;

import app.dialog.DialogUtils;

import app.events.EventEnvelope;

import app.playlist3.PlaylistListHelper;
import app.playlist3.PlaylistPresenter;
import app.playlist3.PlaylistView;
import app.playlist3.PlaylistViewHelper;

import app.songlist.ItemMoveCallback;

import java.util.List;

public class ManagePlaylistFragment extends BaseFragment implements PlaylistView {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshPlaylist;
    @BindView(R.id.rv_items)
    RecyclerView rvPlaylist;
    @BindView(R.id.tv_total_items)
    TextView tvTotalItems;

    @BindView(R.id.iv_select_all)
    AppCompatImageView ivSelectAll;
    @BindView(R.id.tv_delete)
    AppCompatTextView btnDelete;
    @BindView(R.id.tv_backup)
    AppCompatTextView btnBackup;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.ll_manage_info)
    ViewGroup llManageInfo;
    @BindView(R.id.ll_bottom_actions)
    ViewGroup llBottomActions;

    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAd;

    private Unbinder unbinder;
    private PlaylistPresenter presenter;
    private ItemManagePlaylistAdapter adapter;

    /**
     * Holds the one confirmation dialog, backup or delete, that is open; both show methods share
     * it, so only one can be open at a time.
     */
    private MaterialDialog dialog;
    /**
     * Set when onRefresh saves an order and cleared in onDestroyView after posting the event, so
     * each view lifetime posts the event at most once.
     */
    private boolean sortChanged;
    /**
     * True from the end of onViewCreated until onDestroyView; this is the value isEmpty3 reports.
     */
    private boolean viewReady = false;

    /**
     * Requires the bound view fields, so it may only run after ButterKnife.bind; onViewCreated
     * calls it. The adapter gets this fragment as its callback target.
     */
    private void initViews() {
        adapter = new ItemManagePlaylistAdapter(getBaseActivity(), this);

        ItemTouchHelper.Callback callback = new ItemMoveCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        // The adapter keeps the same helper that is attached to the list below.
        adapter.setItemTouchHelper(itemTouchHelper);

        rvPlaylist.setLayoutManager(new WrapContentLinearLayoutManager(getBaseActivity()));
        rvPlaylist.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(rvPlaylist);

        // The action bar stays hidden until onSelectionChanged reports a count above zero.
        llBottomActions.setVisibility(View.GONE);

        swipeRefreshPlaylist.setOnRefreshListener(this::onSwipeRefresh);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        ivSelectAll.setOnClickListener(this::onSelectAllClick);
        btnDelete.setOnClickListener(this::onDeleteClick);
        btnBackup.setOnClickListener(this::onBackupClick);
    }

    /**
     * The spinner started here is stopped by hideLoadingProgress, which showPlaylists calls when
     * results are delivered.
     */
    private void onSwipeRefresh() {
        presenter.reloadPlaylists();
    }

    private void onBackClick(View view) {
        getBaseActivity().onBackPressed();

        FirebaseEvents.logClickEvent(AudioManagePlayListEv.BACK);
    }

    private void onSelectAllClick(View view) {
        if (adapter != null) {
            adapter.toggleSelectAll();
            // The adapter state is read after the toggle, so the event names the state the user
            // just switched to.
            FirebaseEvents.logClickEvent(adapter.isAllSelected() ? AudioManagePlayListEv.SELECT_ALL : AudioManagePlayListEv.UNSELECT_ALL);
        }
    }

    /**
     * An empty selection shows a toast and returns before logging, so DELETE is logged only when a
     * dialog is requested or when the adapter is null.
     */
    private void onDeleteClick(View view) {
        if (adapter != null) {
            List<Playlist> selectedPlaylists = adapter.getSelectedPlaylists();
            if (selectedPlaylists.isEmpty()) {
                ToastUtils.showLong(getString(R.string.msg_error_empty_selected_item));
                return;
            } else {
                // The selection is captured when the dialog opens and is handed to the confirm
                // callback, so confirming acts on that list.
                showDeleteDialog(adapter.getSelectedPlaylists());
            }
        }

        FirebaseEvents.logClickEvent(AudioManagePlayListEv.DELETE);
    }

    /**
     * Follows the same rules as onDeleteClick: an empty selection shows a toast, and only the
     * non-empty path or a null adapter logs BACKUP.
     */
    private void onBackupClick(View view) {
        if (adapter != null) {
            List<Playlist> selectedPlaylists = adapter.getSelectedPlaylists();
            if (selectedPlaylists.isEmpty()) {
                ToastUtils.showLong(getString(R.string.msg_error_empty_selected_item));
                return;
            } else {
                showBackupDialog(adapter.getSelectedPlaylists());
            }
        }
        FirebaseEvents.logClickEvent(AudioManagePlayListEv.BACKUP);
    }

    private void onBackupConfirmed(List<Playlist> selectedPlaylists, MaterialDialog dialog1, DialogAction which) {
        // The presenter receives the activity and the "manage_playlist" tracking name together
        // with the captured selection.
        presenter.backupPlaylists(getBaseActivity(), selectedPlaylists, getTrackingName());
        FirebaseEvents.logPopupEvent(getTrackingName(), "backup", "popup_backup_playlist");
    }

    private void onBackupCancelled(MaterialDialog dialog1, DialogAction which) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "popup_backup_playlist");
    }

    private void onDeleteConfirmed(List<Playlist> selectedPlaylists, MaterialDialog dialog1, DialogAction which) {
        presenter.deletePlaylists(selectedPlaylists);
        FirebaseEvents.logPopupEvent(getTrackingName(), "delete", "popup_delete");
    }

    private void onDeleteCancelled(MaterialDialog dialog1, DialogAction which) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "cancel", "popup_delete");
    }

    /**
     * The arguments Bundle is empty; the screen needs no parameters.
     */
    public static ManagePlaylistFragment newInstance() {
        Bundle args = new Bundle();

        ManagePlaylistFragment fragment = new ManagePlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If any dialog is already showing, the request is ignored; for example, a second tap on
     * Backup while the delete dialog is open does nothing.
     */
    private void showBackupDialog(List<Playlist> selectedPlaylists) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = DialogUtils.showTitledDialog(getBaseActivity(), getString(R.string.str_backup_playlist), getString(R.string.str_confirm_backup_selected_playlist), getString(R.string.txt_backup), (dialog1, which) -> onBackupConfirmed(selectedPlaylists, dialog1, which), (dialog1, which) -> onBackupCancelled(dialog1, which));
    }

    private void showDeleteDialog(List<Playlist> selectedPlaylists) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = DialogUtils.showTitledDialog(getBaseActivity(), getString(R.string.lbl_delete_playlist), getString(R.string.msg_confirm_delete_selected_playlist), getString(R.string.str_mi_delete), (dialog1, which) -> onDeleteConfirmed(selectedPlaylists, dialog1, which), (dialog1, which) -> onDeleteCancelled(dialog1, which));
    }

    /**
     * For an empty list, the info and action bars are hidden and the ad view is shown. For a
     * non-empty list, only the info bar is restored, because onSelectionChanged owns the action
     * bar.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            llBottomActions.setVisibility(View.GONE);
            llManageInfo.setVisibility(View.GONE);
            emptyAdView.setVisibility(View.VISIBLE);
            emptyAdView.showAd();
        } else {
            llManageInfo.setVisibility(View.VISIBLE);
            emptyAdView.setVisibility(View.GONE);
            emptyAdView.clearAd();
        }
    }

    /**
     * When every playlist is selected the icon offers to unselect; in every other case, including
     * a null adapter, it shows the selection icon.
     */
    private void updateSelectAllIcon() {
        if (adapter != null && adapter.isAllSelected()) {
            ivSelectAll.setImageResource(R.drawable.ic_toolbar_unselect);
        } else {
            ivSelectAll.setImageResource(R.drawable.ic_toolbar_selection);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        FirebaseEvents.logPopupEvent(getTrackingName(), visible ? "item_checked" : "item_unchecked", "");
    }

    //#region Implements PlaylistView
    @Override
    public void showPlaylists(List<Playlist> playlists) {
        // Here hideLoadingProgress stops the swipe-refresh spinner that showLoadingProgress started.
        hideLoadingProgress();

        // showPlaylists dereferences adapter without a check, which relies on initViews having run
        // in onViewCreated before the first reload.
        adapter.setPlaylists(playlists);
        // With three playlists the text reads "3 " followed by the playlist title string; %s
        // prints the int in decimal.
        String totalText = String.format("%s %s", playlists.size(), getString(R.string.str_tab_playlist_title));
        tvTotalItems.setText(totalText);

        updateEmptyState(playlists.isEmpty());
    }

    @Override
    public void onPlaylistSelected(Playlist playlist) {

    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        updateSelectAllIcon();
        // For example, a count of 0 hides the delete/backup bar and a count of 2 shows it.
        llBottomActions.setVisibility(selectedCount == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPlaylistMenuClicked(View anchor, Playlist playlist, int position) {
        PlaylistListHelper.notifyPlaylistMenuClicked(this, anchor, playlist, position);
    }
    //#endregion

    // Called after an item was dragged; saves the new playlist order
    @Override
    public void onRefresh() {
        // The adapter's full current order is saved, not just the moved item; sortChanged defers
        // notifying others until the view is destroyed.
        if (adapter != null) {
            presenter.savePlaylistOrder(adapter.getAllPlaylists());
            sortChanged = true;
        }
        FirebaseEvents.logPopupEvent(getTrackingName(), "drag_item", "");
    }

    @Override
    public void showLoadingProgress() {
        if (swipeRefreshPlaylist != null) {
            // showLoadingProgress starts the refresh spinner; hideLoadingProgress stops it.
            swipeRefreshPlaylist.setRefreshing(true);
        }
    }

    @Override
    public void showEmpty2() {
        PlaylistViewHelper.refresh(this);
    }

    @Override
    public void hideLoadingProgress() {
        // The null check covers calls that arrive after unbind, which sets swipeRefreshPlaylist to
        // null.
        super.hideLoadingProgress();
        if (swipeRefreshPlaylist != null) {
            swipeRefreshPlaylist.setRefreshing(false);
        }
    }

    @Override
    public boolean isEmpty3() {
        return viewReady;
    }

    @Override
    protected String getTrackingName() {
        return "manage_playlist";
    }

    //#region Fragment methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_manage_playlist, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The presenter is created per view and detached in onDestroyView. Hiding system playlists
        // is set before the first reload in onViewCreated.
        presenter = new PlaylistPresenter(getBaseActivity());
        presenter.attachView(this);
        presenter.setHideSystemPlaylists(true);

        getBaseActivity().updateTheme(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed and dropped before the views go away, so its callbacks are not
        // left pointing at this view.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // The presenter is detached before the fields are unbound, so later presenter calls no
        // longer reach this fragment.
        presenter.detachView();
        super.onDestroyView();

        if (unbinder != null) {
            unbinder.unbind();
        }
        viewReady = false;

        // The flag is reset before posting, so a repeated destroy does not send the event twice.
        if (sortChanged) {
            sortChanged = false;
            EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_SORT));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads show only when AdsUtils allows them; the remote-config flag picks either the top
        // container or the bottom native slot, never both.
        if (AdsUtils.shouldShowAds(getContext())) {
            if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
                AdsModule.getInstance().showAdTopContainer(frAdTopContainer);
            } else {
                AdsModule.getInstance().showBottomNativeAd(frBottomNativeAd);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must come before reloadPlaylists, because results use the adapter.
        initViews();

        presenter.reloadPlaylists();

        viewReady = true;
        FirebaseEvents.logExtraEvent("app_screen_view", "manage_playlist");
    }

    //#endregion

}
