/*
 * Lets the user pick songs from one of five sources (all songs, albums, artists, media folders or
 * a file browser) and add them to a playlist passed in the intent, to the playing queue, or as
 * audio books. The presenter loads each source and calls back into the matching load method, which
 * rebuilds the adapter for the current type in refreshList and then recomputes the toolbar count
 * and buttons in updateSelectionUi. Tapping an album, artist or folder opens an AddSongFragment in
 * the detail container and turns on the presenter's silent-load flag, so saving reads the
 * selection from that fragment instead of a list adapter. The file browser keeps a stack of
 * FileInfo directories in the presenter: entering a directory pushes onto it, back pops it, and it
 * is saved across recreation once it holds two or more entries. Search text passes through a
 * debounced processor to the attached adapter's filter, and the filter's completion callback
 * updates the empty view.
 */
package com.obralix.music.ui.playlist.addsong;

import app.album.AlbumMenuHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.artist.ArtistMenuPresenter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AddAudioEv;
import com.obralix.music.ui.add_from_artist.list.selection.ItemArtistSelectionAdapter;
import com.obralix.music.ui.album.list.selection.ItemAlbumSelectionAdapter;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.folder.list.selection.ItemFolderSelectionAdapter;
import com.obralix.music.ui.folder.tree.selection.FileSelectionAdapter;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.playlist.addsong.popup.ChooseAudioType;
import com.obralix.music.ui.songs.selection.ItemSongSelectionAdapter;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.services.music.MusicPlayer;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import folder.FolderMenuHelper;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import app.dialog.DialogUtils;
import app.events.EventEnvelope;
import app.listener.OnFileActionListener;
import app.songlist.SongMenuHelper;
import playlist.AudioFilterPopup;
import playlist.AudioTypeListener;

import views.AddSongView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Implements the listener interfaces of all five selection adapters, the type popup and the list
 * filter, so every selection, navigation and filter event ends up in this one activity, and most
 * of them end in updateSelectionUi.
 */
public class AddAudioBookActivity extends PlaybackActivity implements AddSongView,
        ItemArtistSelectionAdapter.SelectionListener,
        ItemAlbumSelectionAdapter.AlbumSelectionListener,
        ItemSongSelectionAdapter.SelectionListener,
        ItemFolderSelectionAdapter.SelectionListener,
        AudioTypeListener,
        FileSelectionAdapter.SelectionListener,
        OnFileActionListener, Filter.FilterListener{

    /**
     * Intent key for the AddSongType; start writes the enum's toString text and readAddSongType
     * reads it back with valueOf, so the two must produce and accept the same text.
     */
    public static String ADD_SONG_TYPE_EXTRA = "EXTRA_ADD_SONG_TYPE";

    /** Argument key of a song list limited to the songs already in audio books. */
    public static final String EXTRA_AUDIO_BOOK = "EXTRA_AUDIO_BOOK";

    /**
     * Views are bound by ButterKnife.bind in onCreate and are null before that call, which is why
     * several helpers below null-check them before use.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.et_search)
    EditText edtSearch;

    @BindView(R.id.btnClear)
    ImageView ivClear;

    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;

    @BindView(R.id.container)
    View container;

    @BindView(R.id.rl_actions)
    ViewGroup containerAction;

    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;

    @BindView(R.id.ll_banner_bottom)
    ViewGroup llBannerBottom;

    @BindView(R.id.iv_sort)
    ImageView ivSort;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.iv_save)
    ImageView ivSave;

    @BindView(R.id.checkbox)
    CheckBox checkAll;

    @BindView(R.id.rv_add_audio)
    RecyclerView rvAddAudio;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Row that opens the type chooser; it is also the anchor for the filter popup and is hidden
     * while a detail fragment is open.
     */
    @BindView(R.id.ll_type)
    View anchorView;

    @BindView(R.id.tv_type)
    TextView tvType;

    /**
     * Its visibility is set only through updateCheckAllVisible, which keeps it hidden whenever a
     * search is active.
     */
    @BindView(R.id.ll_check_all)
    ViewGroup llCheckAll;

    /**
     * Header that shows the current browser directory's name and path; refreshList shows it only
     * when the path stack holds more than one entry.
     */
    @BindView(R.id.ll_info)
    ViewGroup llInfo;

    @BindView(R.id.tv_group_name)
    TextView tvName;

    @BindView(R.id.tv_group_path)
    TextView tvPath;

    /**
     * Search bar; hidden while a detail fragment is open, in the file browser, and whenever the
     * attached adapter is not filterable.
     */
    @BindView(R.id.layoutSearch)
    ViewGroup layoutSearch;

    /**
     * Created in setupRecyclerView. It holds the loaded lists, the current audio type, the browser
     * path stack and the silent-load flag. Most methods dereference it without a null check, so
     * they must not run before onCreate reaches setupRecyclerView.
     */
    private AddSongPresenter presenter;
    /**
     * Each adapter is created lazily by refreshList the first time its type is shown and then
     * reused, so its query and selection carry over between tab switches until
     * clearAdapterSelection resets them.
     */
    private ItemSongSelectionAdapter songAdapter;
    private ItemArtistSelectionAdapter artistAdapter;
    private ItemAlbumSelectionAdapter albumAdapter;
    private ItemFolderSelectionAdapter folderAdapter;
    private FileSelectionAdapter fileAdapter;
    /**
     * Created on the first tap of the type row with SONGS as its initial type, then reused for
     * every later tap.
     */
    private AudioFilterPopup filterPopup;
    /**
     * Stays AUDIO_BOOK unless the intent carries ADD_SONG_TYPE_EXTRA.
     */
    private AddSongType addSongType = AddSongType.AUDIO_BOOK;
    private Context context;
    /**
     * Receives every edit of the search box; setupSearchSubject debounces it and passes the result
     * to applySearchFilter.
     */
    private PublishProcessor<String> searchSubject;

    /**
     * Sort helpers for the top-level tabs, each created on first use in showSortMenu.
     */
    private SongMenuHelper songMenuHelper;
    private AlbumMenuHelper albumMenuHelper;
    private ArtistMenuPresenter artistMenuHelper;
    private FolderMenuHelper folderMenuHelper;

    /**
     * Songs of the album, artist or folder opened in the detail fragment. openDetailFragment
     * replaces it with a fresh copy, and notifyFragmentData refills that same list in place after
     * a reload, so anyone holding the reference from getSelectedSongsList sees the new contents.
     */
    private List<Song> selectedSongs = new ArrayList<>();
    /**
     * The album, artist or folder opened in the detail fragment. It is used to scroll back to its
     * row and to find its refreshed copy by name or id, and closeAddFragment clears it.
     */
    private Object selectedItem;

    /**
     * Only a Playlist is put into the intent; any other kind of selectedItem is dropped. The type
     * always travels as text.
     */
    public static void start(Context context, Object selectedItem, AddSongType addSongType) {
        Intent intent = new Intent(context, AddAudioBookActivity.class);
        if (selectedItem instanceof Playlist) {
            intent.putExtra("EXTRA_PLAYLIST_OBJ", (Playlist) selectedItem);
        }
        intent.putExtra(ADD_SONG_TYPE_EXTRA, addSongType.toString());
        context.startActivity(intent);
    }

    /**
     * Order matters here: views are bound before any of them is touched, the type is read before
     * setupRecyclerView hands it to the presenter, and restoreBrowserStack needs the presenter
     * that setupRecyclerView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio_book);
        ButterKnife.bind(this);

        context = this;
        readAddSongType(getIntent());
        setupRecyclerView();
        restoreBrowserStack(savedInstanceState);
        onExtraSetup();

        setupListeners();
        // The screen-view name is built from the lowercased type text, so a type whose text is
        // AUDIO_BOOK logs add_song_to_audio_book.
        FirebaseEvents.logExtraEvent("app_screen_view", "add_song_to_" + addSongType.toString().toLowerCase(Locale.ROOT));
    }

    /**
     * The stack is saved only when it holds two or more entries, that is, when the user is inside
     * a subdirectory below the root entry; restoreBrowserStack applies the same limit when reading
     * it back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter.getPathStack().size() >= 2) {
            outState.putSerializable("STACK_PATHS", presenter.getPathStack());
        }
    }

    /**
     * Same rule for the persistable overload, under the same key, so either save path restores the
     * same way.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (presenter.getPathStack().size() >= 2) {
            outState.putSerializable("STACK_PATHS", presenter.getPathStack());
        }
    }

    /**
     * The presenter is detached before teardown so later presenter callbacks no longer reach this
     * view, and any running fling is stopped before the list is destroyed.
     */
    @Override
    protected void onDestroy() {
        presenter.detachView();
        if (rvAddAudio != null) {
            rvAddAudio.stopScroll();
        }
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "add_audio";
    }

    /**
     * Goes up one directory and returns true when it handled back, which happens only in
     * BROWSER_FILE with more than one stack entry. For example, the stack [root, Music, Podcasts]
     * pops to [root, Music] and Music is reloaded. The old rows are cleared and the header hidden
     * first; refreshList shows the header again if the new top is still below the root.
     */
    private boolean handleBackInBrowser() {
        if (presenter != null && presenter.getAudioType() == ChooseAudioType.BROWSER_FILE && presenter.getPathStack().size() > 1) {
            if (rvAddAudio != null) {
                rvAddAudio.stopScroll();
            }
            presenter.getPathStack().pop();
            presenter.loadTab(ChooseAudioType.BROWSER_FILE, true);
            if (fileAdapter != null) {
                fileAdapter.clearData();
            }

            updateSelectionUi();

            if (llInfo != null) {
                llInfo.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * Hides the spinner at once and reloads the current tab, passing false where the tab switch
     * and directory navigation pass true.
     */
    @Override
    public void onSwipeRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        presenter.loadTab(presenter.getAudioType(), false);
    }

    /**
     * The swipe gesture is wired to refreshPresenter, which rescans songs instead of calling
     * onSwipeRefresh.
     */
    private void setupListeners() {
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        swipeRefreshLayout.setOnRefreshListener(this::refreshPresenter);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips emitting when the processor is not set up yet or the editable is null.
                if (AddAudioBookActivity.this.searchSubject != null && s != null) {
                    AddAudioBookActivity.this.searchSubject.onNext(s.toString());
                }
                // updateCheckAllVisible also requires that no search is active, so this call hides
                // the check-all row in every tab except the file browser, where it shows once the
                // box holds text.
                updateCheckAllVisible(!TextUtils.isEmpty(s));
            }
        });

        edtSearch.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * With a 300 ms debounce, typing "abc" quickly emits only "abc", 300 ms after the last key.
     * Results are delivered on the main thread because applySearchFilter touches views. The
     * subscription goes into the inherited compositeDisposable, so its lifetime follows that
     * container.
     */
    private void setupSearchSubject() {
        searchSubject = PublishProcessor.create();
        compositeDisposable.add(searchSubject.debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applySearchFilter, AddAudioBookActivity::logError));
    }

    /**
     * Copies the saved list into a new Stack because the presenter's setter takes a Stack. A
     * missing key or fewer than two entries leaves the presenter's own stack untouched.
     */
    @SuppressWarnings("unchecked")
    private void restoreBrowserStack(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        List<FileInfo> savedStackPaths = (List<FileInfo>) savedInstanceState.getSerializable("STACK_PATHS");
        if (savedStackPaths != null && savedStackPaths.size() >= 2) {
            Stack<FileInfo> newStack = new Stack<>();
            newStack.addAll(savedStackPaths);
            presenter.setPathStack(newStack);
        }
    }

    /**
     * The file browser never counts as searching, even with text in the box. The result chooses
     * between "none found" and "none" messages and hides the check-all row.
     */
    private boolean isSearchActive() {
        return presenter != null
                && presenter.getAudioType() != ChooseAudioType.BROWSER_FILE
                && edtSearch != null
                && edtSearch.getText() != null
                && !TextUtils.isEmpty(edtSearch.getText().toString());
    }

    private void onNavigationClick(View v) {
        onBackPressed();
        FirebaseEvents.logClickEvent(AddAudioEv.BACK);
    }

    /**
     * The swipe gesture triggers a full song scan rather than a reload of the current tab.
     */
    private void refreshPresenter() {
        presenter.scanSongs();
    }

    /**
     * Returning true consumes the search key after hiding the keyboard; the filtering itself
     * already runs from the text watcher.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideSoftInput(edtSearch);
            return true;
        }
        return false;
    }

    /**
     * Logs only the throwable's message; a throwable without a message logs null.
     */
    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    private void onQuitConfirmed(AddSongFragment fragment) {
        closeAddFragment(fragment);
    }

    /**
     * Cancelling only records the click; no selection or navigation state changes.
     */
    private static void onExitCancel(MaterialDialog materialDialog, DialogAction which) {
        FirebaseEvents.logClickEvent(AddAudioEv.POPUP_EXIT_CANCEL);
    }

    /**
     * Confirming leaves the current browser directory if one is open below the root; otherwise it
     * closes the screen.
     */
    private void onExitConfirm(MaterialDialog materialDialog, DialogAction which) {
        if (!handleBackInBrowser()) {
            finish();
        }
        FirebaseEvents.logClickEvent(AddAudioEv.POPUP_EXIT_OK);
    }

    // Closes the detail fragment, asking first when it still holds a selection
    private void popAddFragment(boolean askIfSelected) {
        AddSongFragment fragment = findAddSongFragment();
        if (fragment != null) {
            // A type change passes false here, so the fragment closes at once and its selection is
            // dropped without asking.
            if (askIfSelected && fragment.hasSelectedSongs()) {
                fragment.showQuitConfirm(() -> onQuitConfirmed(fragment));
            } else {
                closeAddFragment(fragment);
            }
        }
    }

    /**
     * Presenter callback after the audio-book insert. It shows the success toast, posts
     * ADD_AUDIO_SUCCESS on the default EventBus for any subscribed screen, and then closes.
     */
    @Override
    public void onSongsAdded(List<Song> songs) {
        MusicUtils.showToastRes(context, R.string.str_msg_add_song_to_playlist_ok, "as2plok");
        EventBus.getDefault().post(new EventEnvelope(Event.ADD_AUDIO_SUCCESS));
        finish();
    }

    /**
     * The order matters: refreshList attaches the updated adapter, updateSelectionUi then reads
     * that adapter's counts, and notifyFragmentData refreshes an open detail fragment from the new
     * data.
     */
    @Override
    public void onSongsLoaded(List<Song> songList) {
        updateCheckAllVisible(!UtilsLib.isEmptyList(songList));
        refreshList();
        updateSelectionUi();
        notifyFragmentData();
    }

    @Override
    public void onAlbumsLoaded(List<Album> albumList) {
        refreshList();
        updateSelectionUi();
        notifyFragmentData();
    }

    @Override
    public void onFoldersLoaded(List<Folder> folderList) {
        refreshList();
        updateSelectionUi();
        notifyFragmentData();
    }

    /**
     * A null song is ignored; it neither updates the toolbar nor logs an event.
     */
    @Override
    public void onSongToggled(Song song, int position, boolean isSelected) {
        if (song != null) {
            updateSelectionUi();
            FirebaseEvents.logPopupEvent(getScreenName(), isSelected ? "item_checked" : "item_unchecked", "");
        }
    }

    @Override
    public void onArtistsLoaded(List<Artist> mArtistList) {
        refreshList();
        updateSelectionUi();
        notifyFragmentData();
    }

    /**
     * Opens the artist's songs in the detail fragment. A new list is built so that
     * notifyFragmentData's later clear and addAll work on this copy and never on artist.songs.
     * Search is hidden until closeAddFragment shows it again.
     */
    @Override
    public void onSelectionChanged(Artist artist, int position) {
        updateSearchLayoutVisibility(false);
        openDetailFragment(AddSongFragment.newInstance(artist, addSongType), artist,
                new ArrayList<>(artist.songs));
        FirebaseEvents.logPopupEvent(getScreenName(), "artist_item_clicked", "");
    }

    /**
     * Same flow as the artist case, with the album's songs copied into a new list.
     */
    @Override
    public void onAlbumCheckedChanged(Album album, int position) {
        updateSearchLayoutVisibility(false);
        openDetailFragment(AddSongFragment.newInstance(album, addSongType), album, new ArrayList<>(album.songs));
        FirebaseEvents.logPopupEvent(getScreenName(), "album_item_clicked", "");
    }

    /**
     * Same flow, using the folder's songIncludeList as the song source.
     */
    @Override
    public void onFolderSelectionChanged(Folder folder, int position) {
        updateSearchLayoutVisibility(false);
        openDetailFragment(AddSongFragment.newInstance(folder, addSongType), folder, new ArrayList<>(folder.songIncludeList));
        FirebaseEvents.logPopupEvent(getScreenName(), "folder_item_clicked", "");
    }

    /**
     * Unlike the other load callbacks, this one does not call notifyFragmentData.
     */
    @Override
    public void onFileInfosLoaded(List<FileInfo> fileInfos, boolean notify) {
        refreshList();
        updateSelectionUi();
    }

    /**
     * Before leaving a directory, the tapped row's position and its view's top offset are stored
     * on the current stack top, so restoreBrowserScroll can return there on back. For example,
     * tapping row 12 whose view top is 340 px stores (12, 340). Only directories navigate from
     * here, and the stack must hold at least its root entry.
     */
    @Override
    public void onFileAction(View view, FileInfo fileInfo, int position) {
        presenter.getPathStack().lastElement().currentPosition = position;
        presenter.getPathStack().lastElement().offsetPosition = view.getTop();
        if (fileInfo.isDirectory) {
            updateSelectionUi();
            fileAdapter.clearData();
            presenter.getPathStack().push(fileInfo);
            presenter.loadTab(ChooseAudioType.BROWSER_FILE, true);
            FirebaseEvents.logPopupEvent(getScreenName(), "file_item_clicked", "");
        }
    }

    @Override
    public void onSelectedCountChanged(int selectedCount) {
        updateSelectionUi();
    }

    /**
     * Each playback callback redraws every row of the attached adapter once the base class has
     * handled the event.
     */
    @Override
    public void onPlay2() {
        super.onPlay2();
        notifyAdapterChanged();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        notifyAdapterChanged();
    }

    @Override
    public void onNext2() {
        super.onNext2();
        notifyAdapterChanged();
    }

    @Override
    public void onPause2() {
        super.onPause2();
        notifyAdapterChanged();
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        notifyAdapterChanged();
    }

    @Override
    public void onSeekStart() {
        super.onSeekStart();
        notifyAdapterChanged();
    }

    @Override
    public void onSeekEnd() {
        super.onSeekEnd();
        notifyAdapterChanged();
    }

    /**
     * Does nothing while no adapter is attached.
     */
    protected void notifyAdapterChanged() {
        if (rvAddAudio != null && rvAddAudio.getAdapter() != null) {
            rvAddAudio.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The selection callbacks from the different adapter interfaces all funnel into
     * updateSelectionUi, which recounts from scratch.
     */
    @Override
    public void onSelectionCountChanged(int selectedCount) {
        updateSelectionUi();
    }

    /**
     * A song whose isCheckBoxSelected flag is set goes to the presenter's onSongDeleted, otherwise
     * to onSongPicked. The toolbar then shows the caller-supplied total instead of a recount.
     */
    public void onSongChecked(Song song, int totalSelectedSongs) {
        if (song.isCheckBoxSelected) {
            presenter.onSongDeleted(song);
        } else {
            presenter.onSongPicked(song);
        }
        updateSelectedCount(totalSelectedSongs);
    }

    @Override
    public void onSelectionCleared2(int currentSelectedCount) {
        updateSelectionUi();
    }

    @Override
    public void onSelectionCountChanged2(int selectedCount) {
        updateSelectionUi();
    }

    @Override
    public void onSelectionCleared(int currentSelectedCount) {
        updateSelectionUi();
    }

    /**
     * Called from the type popup. It closes any detail fragment without asking, clears the
     * selection of the adapter still attached for the old type, stores the new type, and hides the
     * list until loadTab's results pass through refreshList and updateEmptyView.
     */
    @Override
    public void onAudioTypeChanged(ChooseAudioType type) {
        AddSongFragment fragment = findAddSongFragment();
        if (fragment != null) {
            popAddFragment(false);
        }
        clearAdapterSelection();
        presenter.setAudioType(type);
        // Check-all is offered here only for SONGS with songs already loaded, and search is hidden
        // only for the file browser.
        updateCheckAllVisible(type == ChooseAudioType.SONGS && !UtilsLib.isEmptyList(presenter.getSongs()));
        updateSearchLayoutVisibility(type != ChooseAudioType.BROWSER_FILE);
        rvAddAudio.setVisibility(View.GONE);
        switch (type) {
            case SONGS:
                tvType.setText(context.getString(R.string.all_songs));
                break;
            case ALBUM:
                tvType.setText(context.getString(R.string.all_album));
                break;
            case ARTIST:
                tvType.setText(context.getString(R.string.all_artist));
                break;
            case FOLDER_MEDIA:
                tvType.setText(context.getString(R.string.all_media_folder));
                break;
            case BROWSER_FILE:
                tvType.setText(context.getString(R.string.browse_file));
                break;
        }
        presenter.loadTab(type, true);
    }

    @Override
    public void onSongSelectionChanged(Song song, int index, boolean isShowCheckbox) {
        updateSelectionUi();
        FirebaseEvents.logPopupEvent(getScreenName(), song.isCheckBoxSelected ? "item_checked" : "item_unchecked", "");
    }

    /**
     * The bottom banner appears only on large screens when ads are allowed; a remote-config flag
     * picks the alternative banner.
     */
    @Override
    public void onUiResumed() {
        if (AbsMainActivity.isLargeScreen) {
            if (AdsUtils.shouldShowAds(this)) {
                if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo()) {
                    AdsModule.getInstance().showBannerAlternative(llBannerBottom);
                } else {
                    AdsModule.getInstance().showBanner(llBannerBottom);
                }
            }
        }
    }

    /**
     * ButterKnife routes these five views here.
     */
    @OnClick({R.id.ll_type, R.id.iv_sort, R.id.ll_check_all, R.id.iv_save, R.id.btnClear})
    public void onClickedView(View view) {

        switch (view.getId()) {
            case R.id.ll_type:
                showAudioTypeFilter();
                FirebaseEvents.logClickEvent(AddAudioEv.CHOOSE_FILTER_TYPE);
                break;

            case R.id.iv_sort:
                showSortMenu();
                break;

            case R.id.ll_check_all:
                toggleCheckAll();
                // The event reflects the state after toggleCheckAll has already flipped the
                // checkbox.
                FirebaseEvents.logClickEvent(checkAll.isChecked() ? AddAudioEv.SELECT_ALL : AddAudioEv.UNSELECT_ALL);
                break;

            case R.id.iv_save:
                confirmSelection();
                FirebaseEvents.logClickEvent(AddAudioEv.SAVE);
                break;

            case R.id.btnClear:
                // Clearing the text fires the watcher, which re-filters with an empty query after
                // the debounce.
                edtSearch.setText("");
                FirebaseEvents.logClickEvent(AddAudioEv.CLEAR);
            default:
                break;
        }
    }

    /**
     * Resets the fragment's selection, restores the list and type row, and turns off silent load
     * so confirmSelection reads from list adapters again. popBackStack is asynchronous, so the
     * updateSelectionUi call before it still finds the fragment and reads its now-cleared count of
     * zero.
     */
    public void closeAddFragment(AddSongFragment fragment) {
        if (fragment != null) {
            fragment.clearSelection();
            fragment.setAllSelected(false);
        }
        llInfo.setVisibility(View.GONE);
        anchorView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        presenter.setSilentLoad(false);
        selectedItem = null;
        clearAdapterSelection();
        updateSelectionUi();
        updateSearchLayoutVisibility(true);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Runs the audio-book query on the calling thread, using the saved audio-book sort field and
     * direction.
     */
    public List<Song> getAudioBookSongs() {
        return app.di.AppModule.getInstance().getOrInitDaoHelper(this).getAllSongsInAudioBook(
                com.obralix.music.data.local.preference.PreferenceHelper.getAudiobookSortBy(this),
                com.obralix.music.data.local.preference.PreferenceHelper.getAudiobookSortAscending(this));
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<Song> getSelectedSongsList() {
        return selectedSongs;
    }

    /**
     * Back is handled in priority order: first an open detail fragment (asking if it has a
     * selection), then a quit prompt if any adapter has a selection, then one directory up in the
     * browser, and only then the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (findAddSongFragment() != null) {
            popAddFragment(true);
        } else if (hasAnySelection()) {
            showQuitDialog();
        } else if (!handleBackInBrowser()) {
            super.onBackPressed();
        }
    }

    /**
     * Clears only the adapter currently attached to the list; the other adapters keep their
     * selection.
     */
    private void clearAdapterSelection() {
        if (rvAddAudio == null) {
            return;
        }
        RecyclerView.Adapter adapter = rvAddAudio.getAdapter();
        if (adapter instanceof ItemSongSelectionAdapter) {
            ((ItemSongSelectionAdapter) adapter).clearSelection(false);
        } else if (adapter instanceof ItemArtistSelectionAdapter) {
            ((ItemArtistSelectionAdapter) adapter).clearSelection(false);
        } else if (adapter instanceof ItemAlbumSelectionAdapter) {
            ((ItemAlbumSelectionAdapter) adapter).clearSelection(false);
        } else if (adapter instanceof ItemFolderSelectionAdapter) {
            ((ItemFolderSelectionAdapter) adapter).clearSelection(false);
        } else if (adapter instanceof FileSelectionAdapter) {
            ((FileSelectionAdapter) adapter).clearSelection(false);
        }
    }

    /**
     * The checkbox is flipped first and its new state decides the action. In SONGS, checking
     * selects every song and passes the whole loaded list to the presenter, and unchecking resets
     * the selection and removes that list. In BROWSER_FILE the same is done with the file
     * adapter's songs. Other types only flip the box.
     */
    private void toggleCheckAll() {
        checkAll.setChecked(!checkAll.isChecked());
        switch (presenter.getAudioType()) {
            case SONGS:
                if (songAdapter != null) {
                    if (checkAll.isChecked()) {
                        songAdapter.toggleSelectAll();
                        presenter.onSongsPicked(presenter.getSongs());
                    } else {
                        songAdapter.resetSelectionIfAllSelected();
                        presenter.onSongsRemoved(presenter.getSongs());
                    }
                }
                break;
            case BROWSER_FILE:
                if (fileAdapter != null) {
                    if (checkAll.isChecked()) {
                        fileAdapter.selectAll();
                        presenter.onSongsPicked(fileAdapter.getSongs());
                    } else {
                        fileAdapter.clearSelection(true);
                        presenter.onSongsRemoved(fileAdapter.getSongs());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The selection comes from the detail fragment while silent load is on, from the song adapter
     * in SONGS, and otherwise from the file adapter if one exists. An empty result stops at
     * addSelectedSongs's early return.
     */
    private void confirmSelection() {
        List<Song> finalSelectedSongs = new ArrayList<>();
        if (presenter.isSilentLoad()) {
            finalSelectedSongs = findSelectedSongs();
        } else {
            if (presenter.getAudioType() == ChooseAudioType.SONGS && songAdapter != null) {
                finalSelectedSongs = songAdapter.getSelectedSongs();
            } else if (fileAdapter != null) {
                finalSelectedSongs = fileAdapter.getSelectedSongs();
            }
        }
        addSelectedSongs(finalSelectedSongs);
    }

    private void showAudioTypeFilter() {
        if (filterPopup == null) {
            filterPopup = new AudioFilterPopup(context, anchorView, ChooseAudioType.SONGS, this);
        }
        filterPopup.show();
    }

    /**
     * While a detail fragment is open, sorting applies to the fragment's list through its own
     * helper, and only if that fragment is resumed; the click is logged as a song sort either way.
     * The file browser has no sort here, and updateSelectionUi hides the icon there.
     */
    private void showSortMenu() {
        if (findAddSongFragment() != null) {
            SongMenuHelper songListPresenter = findSongListPresenter();
            if (songListPresenter != null) {
                songListPresenter.buildSortDialog(false);
            }
            FirebaseEvents.logClickEvent(AddAudioEv.SONG_SORT);
            return;
        }

        switch (presenter.getAudioType()) {
            case SONGS:
                if (songMenuHelper == null) {
                    songMenuHelper = new SongMenuHelper(this, compositeDisposable, getScreenName());
                }
                songMenuHelper.buildSortDialog(false);
                FirebaseEvents.logClickEvent(AddAudioEv.SONG_SORT);
                break;
            case ALBUM:
                if (albumMenuHelper == null) {
                    albumMenuHelper = new AlbumMenuHelper(this, getScreenName());
                }
                albumMenuHelper.showSortMenu();
                FirebaseEvents.logClickEvent(AddAudioEv.ALBUM_SORT);
                break;
            case ARTIST:
                if (artistMenuHelper == null) {
                    artistMenuHelper = new ArtistMenuPresenter(this, getScreenName());
                }
                artistMenuHelper.showSortMenu();
                FirebaseEvents.logClickEvent(AddAudioEv.ARTIST_SORT);
                break;
            case FOLDER_MEDIA:
                if (folderMenuHelper == null) {
                    folderMenuHelper = new FolderMenuHelper(this, getScreenName());
                }
                folderMenuHelper.showSortMenu();
                FirebaseEvents.logClickEvent(AddAudioEv.FOLDER_SORT);
                break;
            default:
                break;
        }
    }

    /**
     * Returns whatever occupies content_detail if it is an AddSongFragment, otherwise null.
     */
    private AddSongFragment findAddSongFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_detail);
        if (fragment instanceof AddSongFragment) {
            return (AddSongFragment) fragment;
        }
        return null;
    }

    /**
     * Returns null unless the fragment is resumed, so a sort dialog is never built for a fragment
     * that is not active.
     */
    private SongMenuHelper findSongListPresenter() {
        AddSongFragment addFragment = findAddSongFragment();
        if (addFragment != null && addFragment.isResumed()) {
            return addFragment.getSongListPresenter();
        }
        return null;
    }

    /**
     * Returns an empty list instead of null so callers can call size directly.
     */
    private List<Song> findSelectedSongs() {
        AddSongFragment f = findAddSongFragment();
        if (f != null) {
            return f.getSelectedSongs();
        }
        return new ArrayList<>();
    }

    /**
     * A missing extra keeps the default AUDIO_BOOK. A present extra whose text matches no constant
     * makes valueOf throw IllegalArgumentException.
     */
    private void readAddSongType(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(ADD_SONG_TYPE_EXTRA)) {
            this.addSongType = AddSongType.valueOf(intent.getStringExtra(ADD_SONG_TYPE_EXTRA));
        }
    }

    /**
     * The presenter is created, attached and given the type and the optional playlist before
     * refresh asks it to load, so the first load already knows where songs will go.
     */
    private void setupRecyclerView() {
        rvAddAudio.setLayoutManager(new WrapContentLinearLayoutManager(this));
        presenter = new AddSongPresenter(context);
        presenter.attachView(this);
        presenter.setAddSongType(addSongType);
        if (getIntent().hasExtra("EXTRA_PLAYLIST_OBJ")) {
            // Get playlist data which has been passed from previous screen
            Parcelable parcelable = getIntent().getParcelableExtra("EXTRA_PLAYLIST_OBJ");
            if (parcelable instanceof Playlist) {
                presenter.setPlaylist((Playlist) parcelable);
            }
        }
        updateTheme(container);
        presenter.refresh();
        setupSearchSubject();
    }

    /**
     * Checks all five adapters, so a selection left behind in a tab that is not shown still brings
     * up the quit prompt on back.
     */
    private boolean hasAnySelection() {
        return (songAdapter != null && songAdapter.getSelectedCount() > 0)
                || (artistAdapter != null && artistAdapter.getSelectedCount() > 0)
                || (albumAdapter != null && albumAdapter.getSelectedCount() > 0)
                || (folderAdapter != null && folderAdapter.getSelectedCount() > 0)
                || (fileAdapter != null && fileAdapter.getSelectedCount() > 0);
    }

    /**
     * There are three destinations. A playlist with a positive id receives the songs through the
     * favorites or the named-playlist helper. Without one, PLAYING_QUEUE appends them to the
     * queue. Any other type hands them to the presenter as audio books, and the screen closes
     * later in onSongsAdded instead of here. Each list is copied before it is handed on.
     */
    private void addSelectedSongs(List<Song> songs) {
        if (UtilsLib.isEmptyList(songs)) {
            return;
        }

        Playlist playlist = presenter.getPlaylist();
        if (playlist != null && playlist.getId() != null && playlist.getId() > 0) {
            if (!UtilsLib.isEmptyList(songs)) {
                if (playlist.getFavorite()) {
                    MusicUtils.addSongsToFavorites(context, new ArrayList<>(songs));
                } else {
                    MusicUtils.addSongsToPlaylistNamed(context, new ArrayList<>(songs), playlist.getPlaylistName());
                }
                finish();
            }
        } else {
            if (addSongType == AddSongType.PLAYING_QUEUE) {
                MusicPlayer.addToQueue(new ArrayList<>(songs));
                MusicUtils.showToastRes(context, R.string.str_msg_add_songs_to_queue_ok, "as2plok");
                finish();
            } else {
                presenter.addSongsAsAudioBooks(songs);
            }
        }
    }

    /**
     * Skips the query when views are unbound or the attached adapter is not a
     * FilterableListAdapter. The list is hidden while filtering; onFilterComplete shows it again
     * or swaps in the empty view. The clear icon shows only for a non-empty query.
     */
    private void applySearchFilter(String query) {
        if (rvAddAudio == null || edtSearch == null || ivClear == null
                || !(rvAddAudio.getAdapter() instanceof FilterableListAdapter)) {
            return;
        }

        boolean isEmptyQuery = TextUtils.isEmpty(query);
        ivClear.setVisibility(isEmptyQuery ? View.GONE : View.VISIBLE);
        rvAddAudio.setVisibility(View.GONE);
        ((FilterableListAdapter) rvAddAudio.getAdapter()).applyFilter(query);
    }

    /**
     * count is the number of rows left after filtering. For example, the query "zz" in ALBUM
     * leaving 0 rows shows no_albums_found, while an empty query with 0 albums shows the plain
     * "none" text. BROWSER_FILE gets an empty message.
     */
    @Override
    public void onFilterComplete(int count) {
        updateSelectionUi();
        String emptyText;
        switch (presenter.getAudioType()) {
            case SONGS:
                emptyText = isSearchActive()
                        ? context.getString(R.string.str_lbl_no_songs_found)
                        : context.getString(R.string.str_lbl_no_songs);
                break;

            case ALBUM:
                emptyText = isSearchActive()
                        ? context.getString(R.string.no_albums_found)
                        : context.getString(R.string.str_tab_album_no_artist);
                break;

            case ARTIST:
                emptyText = isSearchActive()
                        ? context.getString(R.string.no_artists_found)
                        : context.getString(R.string.str_tab_artist_no_artist);
                break;

            case FOLDER_MEDIA:
                emptyText = isSearchActive()
                        ? context.getString(R.string.no_folders_found)
                        : context.getString(R.string.str_lbl_no_folders);
                break;

            default:
                emptyText = "";
                break;
        }
        updateEmptyView(count == 0, emptyText);
    }

    /**
     * The dialog is skipped when the base class returns no context.
     */
    private void showQuitDialog() {

        if (getContextRef() != null) {

            DialogUtils.createDialogBuilder(getContextRef())
                    .content(R.string.msg_quit_song_selection)
                    .negativeText(R.string.cancel)
                    .onNegative(AddAudioBookActivity::onExitCancel)
                    .positiveText(R.string.str_ok)
                    .onPositive(this::onExitConfirm)
                    .build()
                    .show();
        }
    }

    /**
     * Hides the main list and turns on silent load before the fragment replaces content_detail
     * with back-stack handling, so closeAddFragment's popBackStack can remove it; the header is
     * then filled from the opened item.
     */
    private void openDetailFragment(Fragment fragment, Object selectedItem, List<Song> songs) {
        swipeRefreshLayout.setVisibility(View.GONE);
        presenter.setSilentLoad(true);
        this.selectedItem = selectedItem;
        this.selectedSongs = songs;
        FragmentUtils.replace(getSupportFragmentManager(), fragment, R.id.content_detail, true);
        updateFragmentHeader(selectedItem);
    }

    /**
     * For each type, refreshList reuses or creates the adapter and sets the current query before
     * updateItems so new rows are filtered by the box text. Album, artist and folder adapters are
     * re-attached only when another adapter is attached, which keeps their scroll position.
     * Afterwards the empty view follows the row count, and search is shown only for filterable
     * adapters.
     */
    private void refreshList() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        containerAction.setVisibility(View.VISIBLE);
        ivSave.setVisibility(View.VISIBLE);
        ivSort.setVisibility(View.VISIBLE);
        containerAction.setVisibility(View.VISIBLE);

        String emptyText = "";

        switch (presenter.getAudioType()) {
            case SONGS:
                if (songAdapter == null) {
                    songAdapter = new ItemSongSelectionAdapter(context, this);
                    songAdapter.setFilterListener(this);
                    songAdapter.updateItems(presenter.getSongs());
                }
                songAdapter.setQuery(edtSearch.getText().toString());
                songAdapter.updateItems(presenter.getSongs());
                rvAddAudio.setAdapter(songAdapter);
                emptyText = isSearchActive()
                        ? context.getString(R.string.str_lbl_no_songs_found)
                        : context.getString(R.string.str_lbl_no_songs);
                // The type row stays hidden while a detail fragment is open, which is when silent
                // load is on.
                anchorView.setVisibility(presenter.isSilentLoad() ? View.GONE : View.VISIBLE);
                break;

            case ALBUM:
                if (albumAdapter == null) {
                    albumAdapter = new ItemAlbumSelectionAdapter(context, new ArrayList<>(), this);
                    albumAdapter.setFilterListener(this);
                }
                albumAdapter.setQuery(edtSearch.getText().toString());
                if (!(rvAddAudio.getAdapter() instanceof ItemAlbumSelectionAdapter)) {
                    albumAdapter.updateItems(presenter.getAlbums());
                    rvAddAudio.setAdapter(albumAdapter);
                } else {
                    albumAdapter.updateItems(presenter.getAlbums());
                }
                scrollToSelectedItem();
                emptyText = isSearchActive()
                        ? context.getString(R.string.no_albums_found)
                        : context.getString(R.string.str_tab_album_no_artist);
                anchorView.setVisibility(presenter.isSilentLoad() ? View.GONE : View.VISIBLE);
                break;

            case ARTIST:
                if (artistAdapter == null) {
                    artistAdapter = new ItemArtistSelectionAdapter(context, new ArrayList<>(), this);
                    artistAdapter.setFilterListener(this);
                }
                artistAdapter.setQuery(edtSearch.getText().toString());
                if (!(rvAddAudio.getAdapter() instanceof ItemArtistSelectionAdapter)) {
                    artistAdapter.updateItems(presenter.getArtists());
                    rvAddAudio.setAdapter(artistAdapter);
                } else {
                    artistAdapter.updateItems(presenter.getArtists());
                }
                scrollToSelectedItem();
                emptyText = isSearchActive()
                        ? context.getString(R.string.no_artists_found)
                        : context.getString(R.string.str_tab_artist_no_artist);
                anchorView.setVisibility(presenter.isSilentLoad() ? View.GONE : View.VISIBLE);
                break;

            case FOLDER_MEDIA:
                if (folderAdapter == null) {
                    folderAdapter = new ItemFolderSelectionAdapter(context, new ArrayList<>(), this);
                    folderAdapter.setFilterListener(this);
                }
                folderAdapter.setQuery(edtSearch.getText().toString());
                if (!(rvAddAudio.getAdapter() instanceof ItemFolderSelectionAdapter)) {
                    folderAdapter.updateItems(presenter.getFolders());
                    rvAddAudio.setAdapter(folderAdapter);
                } else {
                    folderAdapter.updateItems(presenter.getFolders());
                }
                scrollToSelectedItem();
                emptyText = isSearchActive()
                        ? context.getString(R.string.no_folders_found)
                        : context.getString(R.string.str_lbl_no_folders);
                anchorView.setVisibility(presenter.isSilentLoad() ? View.GONE : View.VISIBLE);
                break;

            case BROWSER_FILE:
                if (fileAdapter == null) {
                    fileAdapter = new FileSelectionAdapter(context, new ArrayList<>(), this, this);
                }
                fileAdapter.setFiles(presenter.getFileInfos());
                rvAddAudio.setAdapter(fileAdapter);
                // Runs after the new rows are set, because the saved position refers to rows of
                // the directory just loaded.
                restoreBrowserScroll();
                emptyText = context.getString(R.string.str_lbl_no_folders);

                // More than one entry means a subdirectory is open; at the root the header is
                // hidden and the fragment's check-all is turned off.
                int stackSize = presenter.getPathStack().size();
                if (stackSize > 1) {
                    FileInfo info = presenter.getPathStack().get(stackSize - 1);
                    if (info != null) {
                        llInfo.setVisibility(View.VISIBLE);
                        tvName.setText(info.getName());
                        if (info.getPath().isEmpty()) {
                            tvPath.setVisibility(View.GONE);
                        } else {
                            tvPath.setVisibility(View.VISIBLE);
                            tvPath.setText(info.getPath());
                        }
                        // A temporary Folder carries the directory's name and path into
                        // updateFragmentHeader, which also hides the type row.
                        updateFragmentHeader(new Folder(info.getName(), info.getPath(), info.modifyTime));
                    }
                } else {
                    anchorView.setVisibility(View.VISIBLE);
                    llInfo.setVisibility(View.GONE);
                    AddSongFragment addFragment = findAddSongFragment();
                    if (addFragment != null) {
                        addFragment.setCheckAllVisible(false);
                    }
                }
                break;
        }

        if (rvAddAudio.getAdapter() != null) {
            updateEmptyView(rvAddAudio.getAdapter().getItemCount() == 0, emptyText);
        }
        updateSearchLayoutVisibility(rvAddAudio.getAdapter() instanceof FilterableListAdapter);
    }

    /**
     * Scrolls the opened item's row 50 px below the top; for example, an album at index 8 is
     * placed 50 px down. An item that is missing, or a null selectedItem, gives -1 and no scroll.
     * The adapter matching the item's type is assumed to exist, which holds when the item was
     * opened from it.
     */
    private void scrollToSelectedItem() {
        final int indexToScroll;
        if (selectedItem instanceof Album) {
            indexToScroll = albumAdapter.indexOfAlbum((Album) selectedItem);
        } else if (selectedItem instanceof Artist) {
            indexToScroll = artistAdapter.indexOfArtist((Artist) selectedItem);
        } else if (selectedItem instanceof Folder) {
            indexToScroll = folderAdapter.getPosition((Folder) selectedItem);
        } else {
            indexToScroll = -1;
        }

        if (indexToScroll != -1) {
            LinearLayoutManager lm = (LinearLayoutManager) rvAddAudio.getLayoutManager();
            if (lm != null) {
                lm.scrollToPositionWithOffset(indexToScroll, 50);
            }
        }
    }

    /**
     * A stored position of 0 means nothing to restore. After scrolling, the entry is reset to 0 so
     * a later reload of the same directory does not jump again.
     */
    private void restoreBrowserScroll() {
        Vector<FileInfo> lstStack = presenter.getPathStack();
        if (lstStack.lastElement().currentPosition != 0) {
            LinearLayoutManager lm = (LinearLayoutManager) rvAddAudio.getLayoutManager();
            if (lm != null) {
                lm.scrollToPositionWithOffset(presenter.getPathStack().lastElement().currentPosition, lstStack.lastElement().offsetPosition);
                lstStack.lastElement().currentPosition = 0;
                lstStack.lastElement().offsetPosition = 0;
            }
        }
    }

    /**
     * The empty view also hosts an ad, which is requested when it shows and cleared when it hides.
     */
    private void updateEmptyView(boolean isEmptyList, String message) {
        if (isEmptyList) {
            rvAddAudio.setVisibility(View.GONE);
            emptyAdView.setVisibility(View.VISIBLE);
            emptyAdView.setMessage(message);
            emptyAdView.showAd();
        } else {
            emptyAdView.setVisibility(View.GONE);
            emptyAdView.clearAd();
            rvAddAudio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An unknown object type leaves the title and subtitle empty; only folders get a subtitle.
     * With no fragment attached, only the type row is hidden.
     */
    private void updateFragmentHeader(Object object) {
        anchorView.setVisibility(View.GONE);
        String headerTitle = "";
        String headerSubtitle = "";
        if (object instanceof Album) {
            Album album = (Album) object;
            headerTitle = album.getAlbumName();
        } else if (object instanceof Artist) {
            Artist artist = (Artist) object;
            headerTitle = artist.getArtistName();
        } else if (object instanceof Folder) {
            Folder folder = (Folder) object;
            headerTitle = folder.getName();
            headerSubtitle = folder.getPath();
        }
        AddSongFragment addSongFragment = findAddSongFragment();
        if (addSongFragment != null) {
            addSongFragment.setHeaderInfo(headerTitle, headerSubtitle);
        }
    }

    /**
     * Album, artist and folder counts come from the detail fragment, because songs are chosen
     * there and not in those lists. The title is the count followed by a singular or plural label:
     * 1 gives "1" with song_selected, 3 gives "3" with songs_selected. Save is disabled and dimmed
     * to 0.5 alpha at zero. Check-all appears for SONGS, or in the browser only when the presenter
     * reports song files and silent load is on.
     */
    private void updateSelectionUi() {
        boolean hasListItems = rvAddAudio.getAdapter() != null && rvAddAudio.getAdapter().getItemCount() > 0;
        int selectedCount = 0;
        boolean isAllSelected = false;
        String title = "";
        switch (presenter.getAudioType()) {
            case SONGS:
                if (songAdapter != null) {
                    selectedCount = songAdapter.getSelectedCount();
                    title = selectedCount > 1
                            ? context.getString(R.string.songs_selected)
                            : context.getString(R.string.song_selected);
                    isAllSelected = songAdapter.isAllSelected();
                }
                break;

            case ALBUM:
            case ARTIST:
            case FOLDER_MEDIA:
                AddSongFragment addFragment = findAddSongFragment();
                if (addFragment != null) {
                    isAllSelected = addFragment.isAllSelected();
                    selectedCount = addFragment.getSelectedSongs().size();
                    title = selectedCount > 1
                            ? context.getString(R.string.songs_selected)
                            : context.getString(R.string.song_selected);
                } else {
                    title = context.getString(R.string.song_selected);
                }
                break;

            case BROWSER_FILE:
                if (fileAdapter != null) {
                    selectedCount = fileAdapter.getSelectedCount();
                    title = selectedCount > 1
                            ? context.getString(R.string.files_selected)
                            : context.getString(R.string.file_selected);
                    isAllSelected = fileAdapter.isAllSelected();
                }
                break;

            default:
                title = context.getString(R.string.song_selected);
                selectedCount = 0;
                break;
        }

        ChooseAudioType currentType = presenter.getAudioType();
        tvTitle.setText(String.format(Locale.getDefault(), "%d %s", selectedCount, title));
        ivSave.setEnabled(selectedCount > 0);
        ivSave.setAlpha(selectedCount > 0 ? 1F : 0.5F);

        boolean canSort = hasListItems && currentType != ChooseAudioType.BROWSER_FILE;
        boolean canShowCheckAll = hasListItems
                && ((presenter.isSongFileIncluded() && currentType == ChooseAudioType.BROWSER_FILE && presenter.isSilentLoad())
                || currentType == ChooseAudioType.SONGS);
        ivSort.setVisibility(canSort ? View.VISIBLE : View.GONE);
        checkAll.setChecked(isAllSelected);
        updateCheckAllVisible(canShowCheckAll);
    }

    /**
     * An active search overrides the requested visibility and keeps the row hidden.
     */
    private void updateCheckAllVisible(boolean isVisible) {
        if (llCheckAll != null) {
            llCheckAll.setVisibility(isVisible && !isSearchActive() ? View.VISIBLE : View.GONE);
        }
    }

    private void updateSearchLayoutVisibility(boolean isVisible) {
        if (layoutSearch != null) {
            layoutSearch.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * After a reload, finds the opened item in the new adapter data (albums and artists by name,
     * folders by id) and refills selectedSongs in place; if no match is found, the old songs stay.
     * The fragment is told to reload in every case.
     */
    public void notifyFragmentData() {
        AddSongFragment addFragment = findAddSongFragment();
        if (addFragment != null) {
            switch (presenter.getAudioType()) {
                case ALBUM:
                    if (albumAdapter != null && selectedItem instanceof Album) {
                        Album album = albumAdapter.findAlbumByName(((Album) selectedItem).getAlbumName());
                        if (album != null) {
                            selectedSongs.clear();
                            selectedSongs.addAll(album.songs);
                        }
                    }
                    break;

                case ARTIST:
                    if (artistAdapter != null && selectedItem instanceof Artist) {
                        Artist artist = artistAdapter.findArtistByName(((Artist) selectedItem).getArtistName());
                        if (artist != null) {
                            selectedSongs.clear();
                            selectedSongs.addAll(artist.songs);
                        }
                    }
                    break;

                case FOLDER_MEDIA:
                    if (folderAdapter != null && selectedItem instanceof Folder) {
                        Folder folder = folderAdapter.getFolderById(((Folder) selectedItem).getId());
                        if (folder != null) {
                            selectedSongs.clear();
                            selectedSongs.addAll(folder.songIncludeList);
                        }
                    }
                    break;
            }
            addFragment.reloadSongs();
        }
    }

    /**
     * Always uses the song wording, even in the file browser, and enables save only for a positive
     * count.
     */
    public void updateSelectedCount(int count) {
        String title = count > 1
                ? context.getString(R.string.songs_selected)
                : context.getString(R.string.song_selected);
        tvTitle.setText(String.format(Locale.getDefault(), "%d %s", count, title));
        ivSave.setEnabled(count > 0);
        ivSave.setAlpha(count > 0 ? 1F : 0.5F);
    }

    /**
     * Shows or hides the save and sort icons together, then recounts the title from the detail
     * fragment's selection, which is zero when no fragment is attached.
     */
    public void setSelectionActions(boolean isShow) {
        ivSave.setVisibility(isShow ? View.VISIBLE : View.GONE);
        ivSort.setVisibility(isShow ? View.VISIBLE : View.GONE);
        updateSelectedCount(findSelectedSongs().size());
    }
}
