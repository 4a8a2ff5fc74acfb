/*
 * Browses the device's folders as a list, keeping a stack of FileInfo entries that runs from a
 * root at the bottom to the folder on screen at the top. Taps on folders push an entry and ask the
 * presenter to load it, back pops one and reloads the parent, and the presenter answers through
 * showFiles, which refreshes the adapter, the song queue used for playback and any saved scroll
 * position. When the arguments carry FOLDER_PATH_SCAN, the presenter's show-hidden flag is set to
 * false and the screen acts as a folder picker: rows become selectable and each toggle goes to a
 * parent SelectFolderFragment. Song rows start playback of the folder's songs or open the player,
 * and a mini player view follows the playback service.
 */
package com.obralix.music.ui.folder.tree;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.toh.mp3.music.player.R;
import com.obralix.ads.AdsModule;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.GeneralClickEvent;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.PlaybackActivity;
import com.obralix.music.ui.custom.EmptyAdView;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.main.MiniPlayerView;
import com.obralix.music.ui.settings.audio.scan.select_folder.SelectFolderFragment;
import com.obralix.music.utils.AdsUtils;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.file.FileUtils;
import com.utility.DebugLog;

import folder.FolderItemListener;
import folder.FolderMenuHelper;

import app.di.AppModule;
import app.folder.FileItemListener;
import app.folder.FolderBrowserPresenter;
import app.folder.FolderBrowserView;
import app.folder.FolderFragment3;
import app.songlist.SongActionHelper;
import app.songlist.SongItemListener;
import app.songlist.SongMenuHelper;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Serves as the presenter's view and as the listener for the adapter's file, song and folder rows,
 * so one object both displays results and handles every click.
 */
public class DirectoryFragment extends FolderFragment3 implements FolderBrowserView, FileItemListener, SongItemListener, FolderItemListener {

    @BindView(R.id.rv_audio)
    RecyclerView rvFolder;
    @BindView(R.id.swipe_refresh_folders)
    SwipeRefreshLayout swipeRefreshFolders;
    @BindView(R.id.tv_current_path)
    TextView tvCurrentPath;
    @BindView(R.id.empty_ad_view)
    EmptyAdView emptyAdView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.root_container)
    ViewGroup rootView;
    @BindView(R.id.fr_bottom_native_ads)
    ViewGroup frBottomNativeAds;
    @BindView(R.id.fr_ad_top_container)
    ViewGroup frAdTopContainer;
    @BindView(R.id.fr_mini_player_container)
    FrameLayout frMiniPlayerContainer;

    /**
     * Title shown while only the root entry is on the stack; setupViews derives it from the root,
     * and canGoBack puts it back on reaching the root.
     */
    private String currentTitle;
    private MiniPlayerView miniPlayerView;
    private Unbinder unbinder;
    /**
     * Captured in onCreateView; most helpers below read it, so they must not run before the view
     * is created.
     */
    private Context context;

    /**
     * Song-backed entries of the current listing, in listing order; playback uses this list as the
     * queue and indexOf on it as the start index.
     */
    private final ArrayList<Song> songs = new ArrayList<>();

    /**
     * Every entry also keeps a scroll position and pixel offset, written when leaving that folder
     * and used once on return. setupViews leaves at least one entry, and later code calls
     * lastElement without a check.
     */
    private Stack<FileInfo> pathStack = new Stack<>();

    private FolderBrowserPresenter folderPresenter;
    private FolderMenuHelper folderMenuHelper;
    private SongMenuHelper songMenuHelper;
    /**
     * When set before onViewCreated, that folder is opened right after setup and the field is
     * cleared.
     */
    private Folder pendingFolder = null;

    /**
     * Only the key's presence counts, not its value. This must run before the theme choice in
     * onCreateView and before setupViews, which both read the show-hidden flag.
     */
    private void checkScanArguments() {
        if (getArguments() != null && getArguments().containsKey("FOLDER_PATH_SCAN")) {
            folderPresenter.setShowHidden(false);
        }
    }

    /**
     * Swipe-to-refresh handler; it reloads the top entry without touching the stack or its saved
     * scroll values.
     */
    private void reloadCurrentFolder() {
        folderPresenter.loadFolder(pathStack.lastElement().getPath());
    }

    /**
     * The toolbar arrow goes through the activity's own back handling, then logs a click whenever
     * a tracking name is set.
     */
    private void handleBackClick(View v) {
        getBaseActivity2().onBackPressed();
        if (getTrackingName() != null) {
            FirebaseEvents.logClickEvent(new GeneralClickEvent(getTrackingName(), "back", ""));
        }
    }

    /**
     * The arguments bundle is empty, so FOLDER_PATH_SCAN is absent unless a caller adds it
     * afterwards.
     */
    public static DirectoryFragment newInstance() {
        Bundle args = new Bundle();
        DirectoryFragment fragment = new DirectoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the empty view with its ad when the list is empty, and hides it and clears the ad
     * otherwise; does nothing once views are unbound.
     */
    private void updateEmptyView(boolean isEmpty) {
        if (emptyAdView != null) {
            if (isEmpty) {
                emptyAdView.setVisibility(View.VISIBLE);
                emptyAdView.showAd();
            } else {
                emptyAdView.setVisibility(View.GONE);
                emptyAdView.clearAd();
            }
        }
    }

    /**
     * Applies a finished load. It does nothing before setupViews creates the adapter.
     */
    private void updateFileList() {
        if (adapter == null) {
            return;
        }
        // Tắt UI loading khi đã có dữ liệu
        if (swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(false);
        }
        // Rebuilt from the presenter's files so that indexes in songs follow the order of the
        // rows.
        songs.clear();
        for (FileInfo fileInfo : folderPresenter.getFiles()) {
            if (fileInfo.song != null) {
                songs.add(fileInfo.song);
            }
        }

        // In picker mode the parent's selection is rechecked against the disk; for example,
        // selected {"/a", "/b"} with "/b" deleted gives {"/a"} to both the adapter and the parent.
        if (getParentFragment() instanceof SelectFolderFragment) {
            Set<String> selectedPaths = ((SelectFolderFragment) getParentFragment()).getSelectedPaths();
            // Lọc bỏ những path không còn tồn tại
            Set<String> validPaths = new HashSet<>();
            for (String path : selectedPaths) {
                if (new File(path).exists()) {
                    validPaths.add(path);
                }
            }
            adapter.setSelectedPaths(validPaths);

            // Khôi phục lại selection từ validPaths (đã lọc)
            ((SelectFolderFragment) getParentFragment()).restoreSelection(validPaths);
        }
        // The presenter's list is passed again after the selection is set, so rows bind with the
        // current checked state.
        adapter.setItems(folderPresenter.getFiles());
        if (adapter.getItemCount() == 0) {
            rvFolder.setVisibility(View.GONE);
        } else {
            rvFolder.setVisibility(View.VISIBLE);
        }
        updateEmptyView(adapter.getItemCount() == 0);
        // A saved position of 0 means nothing to restore, even if an offset was saved with it.
        if (pathStack.lastElement().currentPosition != 0) {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) rvFolder.getLayoutManager();
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(pathStack.lastElement().currentPosition,
                        pathStack.lastElement().offsetPosition);
                // Zeroed after one use, so a later refresh of the same folder does not jump back
                // again.
                pathStack.lastElement().currentPosition = 0;
                pathStack.lastElement().offsetPosition = 0;
            }
        }
    }

    /**
     * Rebuilds the stack for a folder reached from outside the tree by walking up its parents
     * until a storage root is hit. For example, if the internal storage path were /s/0 and the
     * folder /s/0/Music/Rock, the walk collects Music, then /s/0 and stops; pushing in reverse
     * gives [/s/0, Music, Rock], with "/" below them when an SD card exists. If neither root is an
     * ancestor, the walk runs to the file system root.
     */
    private void buildPathStack(Folder folder) {
        pathStack.removeAllElements();
        boolean hasSdCard = FileUtils.getSdCardPath(context) != null;
        FileInfo internalStorageRoot = new FileInfo(
                FileUtils.getInternalStoragePath(),
                FileUtils.getInternalStoragePath()
        );
        FileInfo sdCardRoot = new FileInfo(
                FileUtils.getSdCardPath(context),
                FileUtils.getSdCardPath(context)
        );

        ArrayList<FileInfo> parentFolders = new ArrayList<>();
        File parent = new File(folder.getPath());
        FileInfo currentFile = new FileInfo(
                parent.getPath(),
                parent.getName(),
                FileUtils.getSongForPath(parent.getPath(), FileUtils.getSongDao(context))
        );

        // The loop ends at the file system root, whose getParentFile returns null.
        while (parent.getParentFile() != null) {
            parent = parent.getParentFile();
            FileInfo folderInfo = new FileInfo(
                    parent.getPath(),
                    parent.getName(),
                    FileUtils.getSongForPath(parent.getPath(), FileUtils.getSongDao(context))
            );

            parentFolders.add(folderInfo);

            if (folderInfo.getPath().equals(internalStorageRoot.getPath())
                    || folderInfo.getPath().equals(sdCardRoot.getPath())) {
                break;
            }
        }

        // Matches the "/" root that setupViews uses when an SD card is present, so backing out of
        // either storage returns to that level.
        if (hasSdCard) {
            pathStack.push(new FileInfo("/", "/"));
        }

        // Parents were collected from child to root, so they are pushed in reverse to put the root
        // lowest.
        for (int i = parentFolders.size() - 1; i >= 0; i--) {
            pathStack.push(parentFolders.get(i));
        }

        pathStack.push(currentFile);
        tvCurrentPath.setText(getDisplayPath(folder.getPath()));
        tvCurrentPath.setVisibility(View.VISIBLE);
    }

    /**
     * The empty view is only updated when ads may be shown.
     */
    private void updateEmptyStateIfGranted() {
        if (AdsUtils.shouldShowAds(context)) {
            updateEmptyView(adapter != null && adapter.getItemCount() == 0);
        }
    }

    /**
     * Chooses the root entry from the mode and any restored stack, loads the top folder, and
     * builds the adapter and list. It runs after onViewCreated has restored saved state, and a
     * restored stack is kept as it is.
     */
    private void setupViews() {
        folderMenuHelper = new FolderMenuHelper(getBaseActivity2(), getTrackingName());
        folderMenuHelper.setDisposable(disposables);
        songMenuHelper = new SongMenuHelper(getBaseActivity2(), disposables, getTrackingName());
        // A false show-hidden flag marks picker mode here; the flag is set to false by
        // checkScanArguments when the scan key is present.
        if (!folderPresenter.getShowHidden()) {
            folderPresenter.setShowHidden(false);
            toolbar.setNavigationIcon(null);
            String bundlePathScan = getArguments().getString("FOLDER_PATH_SCAN");
            // Any other scan path is treated as the SD card. If there is no SD card path any more,
            // the scan path itself is pushed, as the load below needs at least one entry.
            if (FileUtils.getInternalStoragePath().equals(bundlePathScan)) {
                // A stack restored from saved state is kept; only the path line and title are set
                // in that case.
                if (pathStack.isEmpty()) {
                    pathStack.add(new FileInfo(bundlePathScan, context.getString(R.string.storage)));
                    tvCurrentPath.setText(bundlePathScan);
                }
                tvCurrentPath.setVisibility(View.VISIBLE);
                currentTitle = new File(bundlePathScan).getName();
            } else {
                String path = FileUtils.getSdCardPath(context);
                if (path == null) path = bundlePathScan;
                if (path != null) {
                    String name = new File(path).getName();
                    if (pathStack.isEmpty()) {
                        pathStack.add(new FileInfo(path, name));
                        tvCurrentPath.setText(path);
                    }
                    currentTitle = name;
                }
            }
        } else if (pathStack.size() == 0) {
            String path = FileUtils.getSdCardPath(context);
            if (path != null) {
                String name = new File(path).getName();
                pathStack.add(new FileInfo("/", name));
                currentTitle = context.getString(R.string.storage);
                tvCurrentPath.setVisibility(View.GONE);
            } else {
                path = getDisplayPath(FileUtils.getInternalStoragePath() + "/");
                pathStack.add(new FileInfo(path, context.getString(R.string.storage)));
                tvCurrentPath.setText(path);
                tvCurrentPath.setVisibility(View.VISIBLE);
                currentTitle = new File(path).getName();
            }
        } else {
            // Restored stack: the title comes from its root entry, with "/" shown as the storage
            // label.
            String rootPath = pathStack.firstElement().getPath();
            currentTitle = rootPath.equals("/") ? context.getString(R.string.storage) : new File(rootPath).getName();
        }
        // If the presenter answers before the adapter below exists, updateFileList returns early;
        // the adapter is then built from getFiles(), so it starts with whatever the presenter
        // already holds.
        folderPresenter.loadFolder(pathStack.lastElement().getPath());

        swipeRefreshFolders.setOnRefreshListener(this::reloadCurrentFolder);

        // Deeper than the root, the title is the current folder's name.
        tvTitle.setText(pathStack.size() > 1 ? pathStack.lastElement().getName() : currentTitle);
        tvTitle.setSelected(true);
        tvCurrentPath.setSelected(true);

        adapter = new FileMemoryAdapter2(getContext(), folderPresenter.getFiles(), this, this);
        // Row checkboxes appear only in picker mode.
        adapter.setSelectionMode(!folderPresenter.getShowHidden());
        if (getParentFragment() instanceof SelectFolderFragment) {
            adapter.setSelectedPaths(((SelectFolderFragment) getParentFragment()).getSelectedPaths());
        }
        rvFolder.setItemAnimator(new DefaultItemAnimator());
        rvFolder.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rvFolder.setAdapter(adapter);
    }

    /**
     * Called from onCreateView; the view is placed in its container later, by attachMiniPlayer in
     * onViewCreated.
     */
    protected void initMiniPlayer() {
        miniPlayerView = new MiniPlayerView(getBaseActivity2());
        if (getBaseActivity2() instanceof PlaybackActivity) {
            ((PlaybackActivity) getBaseActivity2()).addListener(miniPlayerView);
        }
    }

    @Override
    public void onItemMoreClick(View v, Song data, int sectionIndex) {
        songMenuHelper.showFullSongMenu(data);
        FirebaseEvents.logPopupEvent(getTrackingName(), "song_item_more", "");
    }

    /**
     * True when only the root entry is left, the same case in which canGoBack returns false.
     */
    public boolean isAtRootLevel() {
        return pathStack.size() == 1; // giả sử index 0 là root
    }

    /**
     * Hides the mini player and unregisters it, but keeps the field set, so a later
     * onServiceConnected neither creates nor registers another one.
     */
    public void onServiceDestroyed() {
        if (miniPlayerView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            miniPlayerView.setVisibility(View.GONE);
            if (getBaseActivity2() instanceof PlaybackActivity) {
                ((PlaybackActivity) getBaseActivity2()).removeListener(miniPlayerView);
            }
        }
    }

    protected void showTopAd() {
        if (AdsUtils.shouldShowAds(getContext()) && AdsRemoteConfig.Companion.getInstance().isDisabledFeatureTwo())
            AdsModule.getInstance().showTopBanner(frAdTopContainer);
    }

    @Override
    public void onItemLongClick(Song data, int position) {
        SongActionHelper.onSongAction(DirectoryFragment.this, data, position);

    }

    @Override
    public void onFolderOptionClick(Folder folderBrowser, int position) {
        // Replaces the whole stack, so back from here walks up the folder's real parents, not the
        // path the user came by.
        buildPathStack(folderBrowser);
        // buildPathStack always makes the path line visible; the "/" level hides it again.
        if (folderBrowser.getPath().equals("/")) {
            tvCurrentPath.setVisibility(View.GONE);
        }
        folderPresenter.loadFolder(folderBrowser.getPath());
        FirebaseEvents.logPopupEvent(getTrackingName(), "folder_item_clicked", "");
    }

    /**
     * Only hides the view; it stays registered with the activity.
     */
    public void onServiceDisconnected() {
        if (miniPlayerView != null) {
            DebugLog.logd("onServiceDisconnected  gone mPlayerSongView");
            miniPlayerView.setVisibility(View.GONE);
        }
    }

    public void onServiceConnected() {
        // Creates and registers a mini player only when none exists; adding it to the layout is
        // attachMiniPlayer's job.
        if (miniPlayerView == null) {
            DebugLog.logd("onServiceConnected  init mPlayerSongView");
            miniPlayerView = new MiniPlayerView(context);
            if (getBaseActivity2() instanceof PlaybackActivity) {
                ((PlaybackActivity) getBaseActivity2()).addListener(miniPlayerView);
            }
        }
    }

    @Override
    protected String getTrackingName() {
        return "directory";
    }

    @Override
    public void onSelectionCountChanged(int size) {
        SongActionHelper.setSelectedCount(DirectoryFragment.this, size);

    }

    @Override
    public void showFolders(List<Folder> folders) {
    }

    @Override
    public void onItemSelectionChanged(FileInfo fileInfo, int checkedCount, boolean isCheck) {
        // The parent keeps the set of selected paths; updateFileList reads it back after each
        // load.
        if (getParentFragment() instanceof SelectFolderFragment) {
            ((SelectFolderFragment) getParentFragment()).toggleFolderSelection(fileInfo.getPath());
        }
        FirebaseEvents.logPopupEvent(getTrackingName(), isCheck ? "item_checked" : "item_unchecked", "");
    }

    @Override
    public void onScreenReady() {
        super.onScreenReady();
        // Errors from the empty-state update are printed and not rethrown.
        try {
            updateEmptyStateIfGranted();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Pops one level and reloads the parent, returning true. With only the root left, it returns
     * false and leaves the stack unchanged. For example, ["/", root, Music] becomes ["/", root],
     * titled with root's name; one more back leaves ["/"], hides the path line and shows
     * currentTitle. The parent's saved scroll position is restored when its load completes.
     */
    @Override
    public boolean canGoBack() {
        if (pathStack.size() > 1) {
            pathStack.pop();
            String path = pathStack.lastElement().getPath();
            folderPresenter.loadFolder(path);
            if (path.equals("/")) {
                tvCurrentPath.setVisibility(View.GONE);
            } else {
                tvCurrentPath.setVisibility(View.VISIBLE);
            }
            // Shows the storage label when the path is "/".
            tvCurrentPath.setText(getDisplayPath(pathStack.lastElement().getPath()));
            if (pathStack.size() == 1) {
                tvTitle.setText(currentTitle);
            } else {
                tvTitle.setText(pathStack.lastElement().getName());
            }
            return true;
        }

        return false;
    }

    /**
     * The more button opens a menu. Folders get a menu only when they have a database record.
     */
    @Override
    public void onItemClick(View v, FileInfo data, int sectionIndex) {
        if (data.isDirectory) {
            Folder folder = AppModule.getInstance().getDaoHelper().getFolderByPath(data.getPath());
            if (folder != null) {
                folderMenuHelper.showFolderMenu(folder);
                FirebaseEvents.logPopupEvent(getTrackingName(), "folder_item_more", "");
            }
        } else if (data.song != null) {
            // Files with a song record get the full song menu; other files get no menu.
            songMenuHelper.showFullSongMenu(data.song);
            FirebaseEvents.logPopupEvent(getTrackingName(), "song_item_more", "");
        }
    }

    @Override
    public void hideLoadingProgress() {
        // data is ready, so stop refreshing
        if (swipeRefreshFolders != null) {
            swipeRefreshFolders.setRefreshing(false);
        }
    }

    /**
     * A row tap navigates into a folder or plays a file. Null or empty paths are ignored, and a
     * missing or unreadable file is removed from the list instead.
     */
    @Override
    public void onItemMenuClick(View v, FileInfo data, int position) {
        // The tapped row's path decides between navigating, playing and removing the row.
        String path = data.getPath();
        if (path == null || path.isEmpty()) {
            return;
        }

        File file = new File(path);

        if (file.exists() && file.canRead()) {

            // Records where the list stood in the folder being left; the offset is the tapped
            // row's top edge in pixels.
            pathStack.lastElement().currentPosition = position;
            pathStack.lastElement().offsetPosition = v.getTop();

            if (file.isDirectory()) {
                // Clears the old rows before the new folder's load arrives.
                adapter.clearItems();
                pathStack.push(data);
                tvCurrentPath.setText(getDisplayPath(data.getPath()));
                tvCurrentPath.setVisibility(View.VISIBLE);
                tvTitle.setText(data.getName());
                folderPresenter.loadFolder(pathStack.lastElement().getPath());
                rvFolder.smoothScrollToPosition(0);
            } else {
                Song song = AppModule.getInstance().getDaoHelper().getSongByPath(data.getPath());

                // Nothing plays when the path has no song record. When the
                // record matches the current song, the player opens instead of restarting
                // playback.
                if (song != null) {
                    // Matched by cursorId only, unlike onItemClick(Song), which also compares file
                    // paths.
                    if (MusicPlayer.getCurrentSong() != null && MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                        FragmentNavigator.openPlayer(context);
                    } else {
                        // The queue is the current folder's songs, starting at this song's index
                        // in that list.
                        MusicPlayer.playSongsNow(context, songs, songs.indexOf(song), true);
                    }
                }
            }
        } else {
            // A row whose file no longer exists or cannot be read is dropped from the list.
            adapter.removeItem(data, position);
        }
        FirebaseEvents.logPopupEvent(getTrackingName(), "folder_item_clicked", "");
    }

    /**
     * The arguments are ignored; the list is read back from the presenter, and any exception is
     * discarded.
     */
    @Override
    public void showFiles(String folderPath, List<FileInfo> files) {
        try {
            updateFileList();
        } catch (Exception e) {
        }
    }

    /**
     * Binds views, creates the presenter and attaches this fragment as its view. The scan flag is
     * read before the theme check, which skips the activity theme in picker mode and uses a
     * transparent background instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_directory, container, false);
        unbinder = ButterKnife.bind(this, root);

        context = getContext();
        folderPresenter = new FolderBrowserPresenter(context);
        folderPresenter.attachView(this);
        // Auto-refresh is switched on in the presenter.
        folderPresenter.setAutoRefresh(true);
        checkScanArguments();
        if (folderPresenter.getShowHidden()) {
            getBaseActivity2().updateTheme(root);
        } else {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }

        initMiniPlayer();
        return root;
    }

    /**
     * After unbinding, every bound view field is null, which is why other callbacks check them.
     * The presenter is detached last.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rvFolder != null) {
            rvFolder.stopScroll();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (miniPlayerView != null && getBaseActivity2() instanceof PlaybackActivity) {
            ((PlaybackActivity) getBaseActivity2()).removeListener(miniPlayerView);
        }
        folderPresenter.detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(miniPlayerView != null){
            miniPlayerView.setVisibility(MusicPlayer.getPlayingQueue() != null
                    && !MusicPlayer.getPlayingQueue().isEmpty() ? View.VISIBLE : View.GONE);
        }
        showTopAd();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pathStack.size() >= 2) {
            outState.putSerializable("STACK_PATHS", pathStack);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            List<FileInfo> listOfPath = (List<FileInfo>) savedInstanceState.getSerializable("STACK_PATHS");
            // A saved list shorter than two entries is ignored, the same threshold used when
            // saving.
            if (listOfPath != null && listOfPath.size() >= 2) {
                pathStack = new Stack<>();
                pathStack.addAll(listOfPath);
                tvCurrentPath.setText(getDisplayPath(pathStack.lastElement().getPath()));
            }
        }
        setupViews();
        if (pendingFolder != null) {
            onFolderOptionClick(pendingFolder, -1);
            pendingFolder = null;
        }
        toolbar.setNavigationOnClickListener(this::handleBackClick);
        attachMiniPlayer();
    }

    @Override
    public void onSelectionChanged() {
        SongActionHelper.notifySelectionChanged(DirectoryFragment.this);
    }

    @Override
    public void onCheckedChanged2(boolean isCheckAll) {
        SongActionHelper.setAllSelected(DirectoryFragment.this, isCheckAll);
    }

    @Override
    public void onFolderItemClick(View v, Folder data, int sectionIndex) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "folder_item_more", "");
    }

    @Override
    public void onItemClick(Song data, int sectionIndex) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "song_item_clicked", "");
        Song currentPlayingSong = MusicPlayer.getCurrentSong();
        if (currentPlayingSong != null && (currentPlayingSong.cursorId == data.cursorId
                || currentPlayingSong.getData().equals(data.getData()))) {
            FragmentNavigator.openPlayer(context);
            if (!MusicPlayer.isPlayingAudio()) {
                MusicPlayer.play();
            }
        } else {
            MusicPlayer.playSongsNow(context, songs, songs.indexOf(data), true);

            if (PreferenceHelper.isOpenPlayerWhenClick(context)) {
                FragmentNavigator.openPlayer(context);
            }
        }
    }

    /**
     * Adds the mini player to its container when both exist.
     */
    protected void attachMiniPlayer() {
        if (frMiniPlayerContainer != null && miniPlayerView != null) {
            frMiniPlayerContainer.addView(miniPlayerView);
        }
    }

    /**
     * Shows the pull-to-refresh spinner for a load; hideLoadingProgress and updateFileList turn it
     * off.
     */
    @Override
    public void showLoadingProgress() {
        if (swipeRefreshFolders != null) {
            swipeRefreshFolders.setRefreshing(true);
        }
    }

    /**
     * "/" is shown as the storage label; any other path is shown unchanged.
     */
    public String getDisplayPath(String path) {
        return path.equals("/") ? context.getString(R.string.storage) : path;
    }
}
