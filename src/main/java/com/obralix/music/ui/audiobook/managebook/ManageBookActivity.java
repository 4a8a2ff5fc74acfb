/*
 * Lets the user pick songs from the audiobook list and act on the picked ones in bulk. The
 * presenter supplies songs and books to AudioBookAdapter2. Callbacks here receive the selection
 * count, the all-checked state and the filter results; selectedCount and allSelected mirror that
 * state and gate the bottom actions, the back key and removal. Typed search text passes through a
 * debounced processor into the adapter's filter, and onFilterComplete switches between the list
 * and an empty view that carries an ad. Removal runs the DAO call on an IO thread and returns to
 * the main thread to update the UI or close the screen.
 */
package com.obralix.music.ui.audiobook.managebook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.models.AudioBook;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.screen_event.audio.AudioBookManageEv;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.audiobook.adapter.AudioBookAdapter2;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.CheckableNode;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;
import com.utility.DebugLog;

import app.audiobook2.AudioBookListPresenter;
import app.audiobook2.AudioBookListView;
import app.di.AppModule;
import app.dialog.DialogUtils;
import app.playlist.action.AddToPlaylistHelper;
import app.songlist.SongActionHelper;
import app.songlist.SongMenuHelper;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

public class ManageBookActivity extends PlaybackActivity
        implements AudioBookListView, CheckableNode.Listener, Filter.FilterListener {

    @BindView(R.id.rv_pl_detail)
    RecyclerView rvSongs;
    @BindView(R.id.ll_toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_check_all)
    ImageView ivCheckAll;
    @BindView(R.id.ll_bottom_actions)
    ViewGroup containerBottom;

    @BindView(R.id.native_ads_container)
    ViewGroup nativeAdsContainer;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    @BindView(R.id.et_search)
    EditText edtSearch;
    @BindView(R.id.btnClear)
    ImageView ivClear;
    @BindView(R.id.layoutSearch)
    ViewGroup layoutSearch;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    /**
     * Created in init after the toolbar check; most uses below read it without a null check.
     */
    private AudioBookAdapter2 songAdapter;
    private AddToPlaylistHelper addToPlaylistHelper;

    private SongMenuHelper bottomMenu;
    private MaterialDialog removeDialog;
    /**
     * Created in setupSearch; the text watcher pushes text only once it exists.
     */
    private PublishProcessor<String> searchProcessor;

    /**
     * Mirrors the check-all button and is written only by setAllSelectedUi. When it is true, a
     * removal detaches the presenter and closes the screen on success.
     */
    private boolean allSelected = false;
    /**
     * Set by onSelectionChanged; when it is true, the adapter's current song order is saved on
     * back or destroy.
     */
    private boolean hasChanges = false;
    private AudioBookListPresenter presenter;
    /**
     * Last count received through onSelectionCountChanged; zero blocks every bottom action and
     * lets back leave without a prompt.
     */
    private int selectedCount = 0;

    @Override
    protected String getScreenName() {
        // Also passed to the menu and playlist helpers and used as the screen id in popup
        // analytics.
        return "audio_book_manage";
    }

    @Override
    public void onItemMoreClick(View view, Song song, int position) {}

    /**
     * Redraws all rows; does nothing before init has created the adapter.
     */
    public void onAdapterRefresh() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemLongClick(Song song, int position) {
        SongActionHelper.onSongAction(this, song, position);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onSelectionCountChanged(int selectedCount) {
        this.selectedCount = selectedCount;
        // The count is stored at once, but the title is set on the UI thread; when called from the
        // UI thread, runOnUiThread runs it immediately.
        runOnUiThread(() -> updateSelectedTitle(selectedCount));
    }

    @Override
    public void showNativeBannerAd() {
        loadNativeAds();
    }

    @Override
    public boolean isVisible() {
        // Reports the view as visible unconditionally.
        return true;
    }

    public void loadNativeAds() {
        // Nothing is shown when ads are off or the container was not bound; the remote config flag
        // picks which of the two native ad calls fills it.
        if (AdsUtils.shouldShowAds(this) && nativeAdsContainer != null) {
            if (AdsRemoteConfig.getInstance().shouldUseSecondaryNativeAd()) {
                AdsModule.getInstance().showSecondaryNativeAd(nativeAdsContainer);
            } else {
                AdsModule.getInstance().showNativeAd(nativeAdsContainer);
            }
        }
    }

    private void finishSelection() {
        // Resets the count, then closes the activity; used after play, exit confirm, an empty list
        // and removal with everything checked.
        selectedCount = 0;
        finish();
    }

    private SongMenuHelper getBottomMenu() {
        if (bottomMenu == null) {
            // Built once on first use and reused; the sort mode is a fixed value for this screen.
            bottomMenu = new SongMenuHelper(this, compositeDisposable, getScreenName());
            bottomMenu.setSortMode(6);
        }
        return bottomMenu;
    }

    private void setupSearch() {
        // Each text change is pushed here. With the 300 ms debounce, typing "a" then "b" quickly
        // delivers only "ab" to onSearchQuery, on the main thread.
        searchProcessor = PublishProcessor.create();
        // Debounce typed queries before filtering the list
        compositeDisposable.add(
                searchProcessor.debounce(300L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                query -> onSearchQuery(query),
                                error -> logError(error)
                        )
        );
    }

    @OnClick({R.id.tv_play, R.id.tv_remove_from, R.id.tv_add_to, R.id.tv_favorites, R.id.tv_delete, R.id.tv_more})
    public void onClicked(View view) {
        // Each button's event is logged first, even when nothing is checked and the action is
        // refused below.
        switch (view.getId()) {
            case R.id.tv_play:
                FirebaseEvents.logEvent(AudioBookManageEv.PLAY);
                break;
            case R.id.tv_remove_from:
                FirebaseEvents.logEvent(AudioBookManageEv.REMOVE);
                break;
            case R.id.tv_add_to:
                FirebaseEvents.logEvent(AudioBookManageEv.ADD_TO);
                break;
            case R.id.tv_favorites:
                FirebaseEvents.logEvent(AudioBookManageEv.ADD_TO_FAVOURITE);
                break;
            case R.id.tv_delete:
                FirebaseEvents.logEvent(AudioBookManageEv.DELETE);
                break;
            case R.id.tv_more:
                FirebaseEvents.logEvent(AudioBookManageEv.MORE);
                break;
        }
        int selectedSize = selectedCount;
        // With no checked songs, only a toast is shown.
        if (selectedSize == 0) {
            ToastUtils.showLong(getString(R.string.msg_error_empty_selected_item));
            return;
        }
        switch (view.getId()) {
            case R.id.tv_play:
                // Plays the checked songs starting from the first one, then closes the screen.
                MusicPlayer.playSongsNow(getContextRef(), songAdapter.getCheckedSongs(), 0, true);
                finishSelection();
                break;
            case R.id.tv_remove_from:
                // The click is dropped when MusicUtils.allowClick refuses it.
                if (!MusicUtils.allowClick()) {
                    return;
                }
                showRemoveDialog();
                break;
            case R.id.tv_add_to:
                if (!MusicUtils.allowClick()) {
                    return;
                }
                // The helper is created on first use and kept for later taps.
                if (addToPlaylistHelper == null) {
                    addToPlaylistHelper = new AddToPlaylistHelper(this, compositeDisposable, getScreenName());
                }
                addToPlaylistHelper.showDialog(playlist -> onPlaylistChosen(playlist), songAdapter.getCheckedSongs().toArray(new Song[0]));
                break;
            case R.id.tv_favorites:
                // The returned disposable is tracked in compositeDisposable along with the others.
                compositeDisposable.add(MusicUtils.addSongsToFavorites(getContextRef(), songAdapter.getCheckedSongs()));
                break;
            case R.id.tv_delete:
                final String prevScreen = getScreenName();
                MusicUtils.showDeleteSongsDialog(getContextRef(), songAdapter.getCheckedSongs(), null, "", (dialog, which) -> onDeleteAction(dialog, which), prevScreen);
                break;
            case R.id.tv_more:
                getBottomMenu().showMultiSongMenu(songAdapter.getCheckedSongs(), (view1, dialog, menuItemOption, selectedSongList) -> {
                    onMoreItemClick(view1, dialog, menuItemOption, selectedSongList);
                });
                break;
        }
    }

    private static void onMoreItemClick(View view, Dialog dialog, BottomMenuItemOption menuItemOption, List selectedSongList) {
        // No follow-up action after a menu option
    }

    private static void onPlaylistChosen(Playlist it) {
        // No follow-up action after adding to a playlist
    }

    private static void onDeleteAction(MaterialDialog dialog, DialogAction which) {
        // No follow-up action after deleting
    }

    private void onRemoveCancel(MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logPopupAction(getScreenName(), "cancel", "popup_remove_from_playlist");
    }

    private void onRemoveConfirm(MaterialDialog dialog, DialogAction which) {
        removeSelectedSongs();
        FirebaseEvents.logPopupAction(getScreenName(), "ok", "popup_remove_from_playlist");
    }

    private void onExitCancel(MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logPopupAction(getScreenName(), "cancel", "popup_exit");
    }

    private void onExitConfirm(MaterialDialog dialog, DialogAction which) {
        finishSelection();
        FirebaseEvents.logPopupAction(getScreenName(), "ok", "popup_exit");
    }

    /**
     * The notify call and the toast run even if the activity is going away; only the view work is
     * skipped then. With the check-all state on, the screen closes instead of staying on the list.
     */
    private void onRemoveSuccess(Integer ignored) {
        MusicPlayer.notifyAudioBooksChanged();
        ToastUtils.showShort(R.string.msg_remove_book_success);
        if (isFinishing() || isDestroyed()) {
            return;
        }
        hideLoadingProgress();
        if (allSelected) {
            finishSelection();
        }
    }

    /**
     * Only hides the progress and logs the error; the checked songs are left unchanged.
     */
    private void onRemoveError(Throwable throwable) {
        hideLoadingProgress();
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Runs on the IO scheduler. With everything checked, the presenter is detached before the DAO
     * call, and onRemoveSuccess later closes the screen. The emitted 0 only signals that the
     * removal finished; onRemoveSuccess ignores it.
     */
    private void removeSongsInBackground(List so, ObservableEmitter emitter) {
        if (allSelected) {
            presenter.detachView();
        }
        //noinspection unchecked
        AppModule.getInstance().getOrInitDaoHelper(this).removeSongListFromAudioBook((List<Song>) so);
        // A disposed subscriber gets no value, but onComplete is still called.
        if (!emitter.isDisposed()) {
            emitter.onNext(0);
        }
        emitter.onComplete();
    }

    private void updateSelectedTitle(int selected) {
        // With 3 checked, the title reads "3 " followed by the audiobooks_selected string.
        toolbar.setTitle(String.format("%d %s", selected, getString(R.string.audiobooks_selected)));
        // When nothing is checked and the adapter holds no songs, the check-all state is reset to
        // off.
        if (selected == 0 && songAdapter.getSongs().size() == 0) {
            onCheckedChanged2(false);
        }
    }

    private void removeSelectedSongs() {
        List<Song> selectedList = songAdapter.getCheckedSongs();
        removeSongsFromBook(selectedList);
    }

    /**
     * The icon shows unselect while everything is checked and selection otherwise.
     */
    private void setAllSelectedUi(boolean allSelected) {
        this.allSelected = allSelected;
        if (allSelected) {
            ivCheckAll.setImageResource(R.drawable.ic_toolbar_unselect);
        } else {
            ivCheckAll.setImageResource(R.drawable.ic_toolbar_selection);
        }
    }

    private void showRemoveDialog() {
        // A tap while the dialog is showing does not stack a second one.
        if (removeDialog != null && removeDialog.isShowing()) {
            return;
        }
        removeDialog = DialogUtils.createDialogBuilder(getContextRef())
                .title(R.string.action_remove_from_books_list)
                .content(R.string.lbl_confirm_remove_from_booklist)
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> onRemoveCancel(dialog, which))
                .positiveText(R.string.str_ok)
                .onPositive((dialog, which) -> onRemoveConfirm(dialog, which))
                .build();
        // A failure to show the dialog is logged rather than thrown.
        try {
            removeDialog.show();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Used by back when songs are checked; OK closes the screen, and cancel only logs, leaving the
     * selection as it was.
     */
    private void showExitDialog() {
        if (getContextRef() != null) {
            DialogUtils.createDialogBuilder(getContextRef())
                    .content(R.string.msg_quit_song_selection)
                    .negativeText(R.string.cancel)
                    .onNegative((dialog, which) -> onExitCancel(dialog, which))
                    .positiveText(R.string.str_ok)
                    .onPositive((dialog, which) -> onExitConfirm(dialog, which))
                    .build()
                    .show();
        }
    }

    private void onSearchQuery(String query) {
        // Debounced queries arrive later on the main thread, when views or the adapter may be
        // unbound; the query is then dropped.
        if (songAdapter == null || edtSearch == null || ivCheckAll == null || ivClear == null || rvSongs == null) {
            return;
        }
        // The clear button shows only for a non-empty query.
        boolean isEmpty = TextUtils.isEmpty(query);
        ivClear.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        // The list is hidden while filtering; onFilterComplete shows it again, or shows the empty
        // view, once the adapter reports the count.
        rvSongs.setVisibility(View.GONE);
        songAdapter.applyFilter(query);
    }

    private void showEmptyState(boolean empty) {
        // With no search text the tip is shown, otherwise the no-results message; in both cases
        // the empty view shows an ad.
        if (empty) {
            String info;
            if (TextUtils.isEmpty(edtSearch.getText().toString())) {
                info = getString(R.string.str_search_tip_txt);
            } else {
                info = getString(R.string.str_lbl_no_songs_found);
            }
            rvSongs.setVisibility(View.GONE);
            emptyAdView.setVisibility(View.VISIBLE);
            emptyAdView.setMessage(info);
            emptyAdView.showAd();
        } else {
            // Leaving the empty state clears its ad.
            emptyAdView.setVisibility(View.GONE);
            emptyAdView.clearAd();
            rvSongs.setVisibility(View.VISIBLE);
        }
    }

    private void removeSongsFromBook(List<Song> selectedSongList) {
        // The progress stays up until onRemoveSuccess or onRemoveError hides it.
        showLoadingProgress();
        // The emitter work runs on IO, and its results are delayed 200 ms before delivery on the
        // main thread.
        Disposable disposable = Observable.<Integer>create(emitter ->
                removeSongsInBackground(selectedSongList, emitter))
                .subscribeOn(Schedulers.io())
                .delay(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onRemoveSuccess,
                        this::onRemoveError
                );
        compositeDisposable.add(disposable);
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    @Override
    public void showSongsAndAudioBooks(List<Song> testItems, List<AudioBook> audioBooks) {
        // An empty or null list closes the screen, but the method carries on and still passes the
        // data to the adapter.
        if (testItems == null || testItems.isEmpty()) {
            finishSelection();
        }
        if (layoutSearch != null) {
            layoutSearch.setVisibility(View.VISIBLE);
        }
        songAdapter.updateData(testItems, audioBooks);
        if (edtSearch != null) {
            // Check-all is shown only when no search is active and there is at least one song;
            // during a search, onFilterComplete decides.
            if (TextUtils.isEmpty(edtSearch.getText().toString())) {
                setCheckAllVisible(songAdapter.getSongs().size() > 0);
            }
        }
    }

    @OnClick(R.id.iv_check_all)
    void checkAllSong() {
        // With no songs, the tap does nothing and logs nothing.
        if (songAdapter.getSongs().size() < 1) {
            return;
        }
        songAdapter.toggleSelectAll();
        // On the UI thread, onCheckedChanged2 runs setAllSelectedUi at once, so allSelected is
        // already flipped when the event below is chosen; for example, false before the tap logs
        // SELECT_ALL.
        onCheckedChanged2(!allSelected);

        FirebaseEvents.logEvent(allSelected ? AudioBookManageEv.SELECT_ALL : AudioBookManageEv.UNSELECT_ALL);
    }

    @OnClick(R.id.btnClear)
    void clearSearch() {
        // Emptying the field fires the text watcher, so an empty query reaches onSearchQuery after
        // the debounce.
        edtSearch.setText("");
        FirebaseEvents.logEvent(AudioBookManageEv.CLEAR);
    }

    public void init() {
        // Without bound views, the screen stays uninitialised and the adapter is never created.
        if (toolbar == null) {
            return;
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        songAdapter = new AudioBookAdapter2(this, true);
        songAdapter.setFilterListener(this);

        rvSongs.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Must come after the adapter is created, since updateSelectedTitle reads its song list;
        // sets the title to a zero count.
        onSelectionCountChanged(0);
        rvSongs.setAdapter(songAdapter);

        songAdapter.attachToRecyclerView(rvSongs);
        presenter.reloadData();
        setupSearch();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, clearing included, is pushed to the debounced processor.
                if (searchProcessor != null && s != null) {
                    searchProcessor.onNext(s.toString());
                }
            }
        });
        edtSearch.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key only hides the keyboard and consumes the action; filtering already
        // follows the text.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideSoftInput(edtSearch);
            return true;
        }
        return false;
    }

    private void onNavigationClick(View v) {
        // The toolbar arrow goes through the same back logic, including the exit prompt.
        onBackPressed();
        FirebaseEvents.logEvent(AudioBookManageEv.BACK);
    }

    @Override
    public void onBackPressed() {
        final int select = selectedCount;
        // While songs are checked, back asks for confirmation instead of leaving.
        if (select > 0) {
            showExitDialog();
        } else {
            // Unsaved order changes are written before leaving; onDestroy makes the same check.
            if (hasChanges) {
                MusicUtils.saveSongOrderAsync(songAdapter.getSongs());
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_book);
        ButterKnife.bind(this);
        // The presenter must exist before init, which calls its reloadData.
        presenter = new AudioBookListPresenter(this);
        presenter.attachView(this);
        updateTheme(findViewById(R.id.root_container));
        init();
    }

    @Override
    protected void onDestroy() {
        // Covers ways of leaving other than back, such as finishSelection.
        if (hasChanges) {
            MusicUtils.saveSongOrderAsync(songAdapter.getSongs());
        }
        presenter.detachView();
        removeListener(this);
        super.onDestroy();
    }

    private void setCheckAllVisible(boolean visible) {
        if (ivCheckAll != null) {
            ivCheckAll.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFilterComplete(int count) {
        // Filter results can arrive after the views are gone; then nothing is updated.
        if (ivCheckAll == null || rvSongs == null || edtSearch == null) {
            return;
        }
        // Check-all is hidden while a search is active.
        setCheckAllVisible(TextUtils.isEmpty(edtSearch.getText().toString()));
        if (count == 0) {
            showEmptyState(true);
            rvSongs.setVisibility(View.GONE);
        } else {
            showEmptyState(false);
            rvSongs.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectionChanged() {
        // Any such callback marks the list, so its song order is saved on back or destroy.
        hasChanges = true;
    }

    @Override
    public void onCheckedChanged2(boolean checked) {
        runOnUiThread(() -> setAllSelectedUi(checked));
    }

    @Override
    public void onItemClick(Song song, int position) {
        Song currentSong = MusicPlayer.getCurrentSong();
        // Songs are compared by cursorId: tapping the playing song opens the player, and any other
        // tap plays the whole list starting at that row.
        if (currentSong.cursorId == song.cursorId) {
            FragmentNavigator.openPlayer(this);
        } else {
            MusicPlayer.playSongsNow(this, songAdapter.getSongs(), position, true);
        }
    }
}
