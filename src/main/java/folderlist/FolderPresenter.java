/*
 * Loads the folders that still hold non-blacklisted songs, sorts them by preference, filters them
 * by a debounced search query and excludes folders on request. Each step runs on an io thread and
 * pushes its result to FolderView on the main thread. Exclude, load, sort and search all reuse
 * searchDisposable, so starting one cancels whichever of them is still running. A finished load
 * stores its result in folders and then chains into applySort, and search filters that same list.
 * EventBus registration is done in the constructor and undone in detachView, and folder-sort or
 * song-list events trigger a full reload.
 */
package folderlist;

import android.content.Context;

import com.obralix.music.BaseApplication;
import com.obralix.music.DataType;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.FolderSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.di.AppModule;
import app.events.EventEnvelope;

import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FolderPresenter extends BasePresenter<FolderView> {
    private final GreenDAOHelper daoHelper;
    private final Context context;

    /**
     * Receives raw query strings; setupSearch debounces them so that only a query left unchanged
     * for 300 ms reaches onQueryChanged.
     */
    private PublishProcessor<String> queryProcessor;
    private Disposable searchDisposable;
    private Disposable queryDisposable;

    /**
     * Most recent debounced query; filter results produced for any other text are ignored.
     */
    private String query = "";
    /**
     * Last loaded list, which sortFolders reorders in place and search reads, so it is shared
     * across these io-thread jobs.
     */
    private List<Folder> folders;
    /**
     * Set once an exclusion completes with a view attached; detachView then broadcasts
     * HIDDEN_FOLDER_LIST_CHANGED.
     */
    private boolean folderChanged = false;

    public FolderPresenter(Context context) {
        this.context = context;
        this.daoHelper = AppModule.getInstance().getDaoHelper();
        setupSearch();
        EventBus.getDefault().register(this);
    }

    // Exclude

    public void excludeFolder(Folder folder, int position) {
        if (folder != null) {
            // Cancels any running load, sort or search, because they all share this disposable.
            if (searchDisposable != null && !searchDisposable.isDisposed()) {
                searchDisposable.dispose();
            }

            searchDisposable = Observable.<Boolean>create(
                            emitter -> addFolderToBlacklist(folder, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            excluded -> onFolderExcluded(folder, position, excluded),
                            FolderPresenter::logExcludeError
                    );
        }
    }

    private void addFolderToBlacklist(Folder folder, ObservableEmitter emitter) {
        // Blacklists the folder without triggering a library reload, then removes it from the
        // app-wide data held by appHelper.
        ExcludeHelper.excludeFolderNoReload(context, folder);

        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().appHelper.removeFolder(folder);
        }

        // When the host is BlacklistActivity, its songListChanged flag is set.
        if (context instanceof BlacklistActivity) {
            ((BlacklistActivity) context).songListChanged = true;
        }

        // Always emits true; onFolderExcluded does not inspect the value.
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onFolderExcluded(Folder folder, int position, Boolean excluded) {
        if (getView() != null) {
            folderChanged = true;
            // The view removes the item at the given position itself, and no reload is started
            // here.
            getView().onFolderRemoved(folder, position);
        }
    }

    private static void logExcludeError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    // Load Folders

    public void loadFolders(List<Folder> visibleFolders) {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        searchDisposable = Observable.<List<Folder>>create(emitter -> loadFolderSongs(visibleFolders, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFoldersLoaded, FolderPresenter::logFolderListError);
    }

    public void reloadFolders() {
        // Returns early with no view, so no io work is queued for a detached screen.
        if (getView() == null) return;
        // Starts from the DAO's included-folder list, whose order is kept unless the sort
        // preference reorders it.
        List<Folder> visibleFolders = daoHelper.getIncludeFolderNameASC();
        loadFolders(visibleFolders);
    }

    /**
     * Queries each folder's songs without blacklisted entries, using the folder-song sort
     * preferences, and attaches them to the folder. Folders with an empty list are dropped, so
     * folders holding 3, 0 and 1 songs produce a two-folder result.
     */
    private void loadFolderSongs(List visibleFolders, ObservableEmitter emitter) {
        List<Folder> filteredFolders = new ArrayList<>();
        SongSort songSort = PreferenceHelper.getFolderSongSort(context);
        boolean sortOrder = PreferenceHelper.isFolderSongSortAsc(context);

        for (Folder folder : (List<Folder>) visibleFolders) {
            List<Song> songs = daoHelper.getSongListInFolderWithOutBlackList(folder.getId(), songSort, sortOrder);
            folder.updateSongIncludeList(songs);

            if (!UtilsLib.isEmptyList(songs)) {
                filteredFolders.add(folder);
            }
        }

        if (BaseApplication.getInstance() != null) {
            // Publishes the filtered list to the shared data under DataType.FOLDERS before the
            // view receives it.
            BaseApplication.getInstance().appHelper.setData(DataType.FOLDERS, filteredFolders);
        }

        emitter.onNext(filteredFolders);
        emitter.onComplete();
    }

    private static void logFolderListError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    private void onFoldersLoaded(List<Folder> sortedFolders) {
        // The view is updated only from onFoldersSorted, after sorting finishes.
        this.folders = sortedFolders;
        applySort();
    }

    // Sort
    public void applySort() {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        // Needs folders from a completed load; while folders is still null, the exception thrown
        // in sortFolders goes to logSortError.
        searchDisposable = Observable.<Boolean>create(emitter -> sortFolders(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFoldersSorted, FolderPresenter::logSortError);
    }

    private void sortFolders(ObservableEmitter emitter) {
        // Only the NUMBER sort reorders, by ascending song count, and other sort types keep the
        // incoming order. For example, counts 5, 2, 9 become 2, 5, 9.
        if (PreferenceHelper.getFolderSort(context).getType() == FolderSort.NUMBER.getType()) {
            Collections.sort(folders, (folder, folder1) -> folder.songIncludeList.size() - folder1.songIncludeList.size());
        }

        // Descending order comes from reversing whatever order resulted, so 2, 5, 9 becomes 9, 5,
        // 2.
        if (!PreferenceHelper.isFolderSortAsc(context)) {
            Collections.reverse(folders);
        }

        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onFoldersSorted(Boolean sorted) {
        if (getView() != null) {
            getView().showFolders(folders);
        }
    }

    private static void logSortError(Throwable e) {
        DebugLog.loge(e.getLocalizedMessage());
    }

    // Filter
    private void setupSearch() {
        queryProcessor = PublishProcessor.create();

        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        // With the 300 ms debounce, typing r, ro and rock within that window emits only rock.
        queryDisposable = queryProcessor
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onQueryChanged, FolderPresenter::logQueryError);
    }

    private void onQueryChanged(String queryText) {
        query = queryText;
        // query is updated before filtering starts, so results from an earlier query are
        // recognised as stale.
        search(queryText);
    }

    private void search(String queryText) {
        // With no folders loaded yet, the query is only remembered and not applied.
        if (folders != null && !folders.isEmpty()) {
            if (searchDisposable != null && !searchDisposable.isDisposed()) {
                searchDisposable.dispose();
            }

            searchDisposable = Observable.<List<Folder>>create(emitter -> filterFolders(queryText, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            filteredFolders -> onFoldersFiltered(queryText, filteredFolders),
                            e -> onFilterError(queryText, e)
                    );
        }
    }

    private void filterFolders(String queryText, ObservableEmitter emitter) {
        if (folders != null && !folders.isEmpty()) {
            List<Folder> filteredFolders = new ArrayList<>();

            for (Folder folder : folders) {
                // A folder matches when the lowercased query occurs in its name, checked both
                // after UtilsLib.removeAccents and on the raw name. An empty query matches every
                // folder, and folder Rock matches query ro.
                if (UtilsLib.removeAccents(folder.getName()).toLowerCase().contains(queryText.toLowerCase()) ||
                        folder.getName().toLowerCase().contains(queryText.toLowerCase())) {
                    filteredFolders.add(folder);
                }
            }

            // Skips emitting when a newer operation has already disposed this job.
            if (!emitter.isDisposed()) {
                emitter.onNext(filteredFolders);
            }
        }

        emitter.onComplete();
    }

    private void onFoldersFiltered(String queryText, List<Folder> filteredFolders) {
        // Drops results whose query is no longer the current one.
        if (getView() != null && queryText.equals(query)) {
            getView().showFolders(filteredFolders);
        }
    }

    private void onFilterError(String queryText, Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        try {
            if (getView() != null && queryText.equals(query)) {
                // On error the view is cleared to an empty list, but only for the current query.
                getView().showFolders(new ArrayList<>());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static void logQueryError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    // Events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope event) {
        // A sort-preference or song-library change rebuilds the list from the DAO.
        if (event.getEvent() == Event.FOLDER_SORT ||
                event.getEvent() == Event.SONG_LIST_CHANGED) {
            reloadFolders();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.HIDDEN_FOLDER_LIST_CHANGED) {
            reloadFolders();
        }
    }

    // Lifecycle

    @Override
    public void detachView() {
        if (folderChanged) {
            // Posted while still registered and before the base detach, so other subscribers can
            // refresh after folders were excluded here.
            EventBus.getDefault().post(new EventEnvelope(Event.HIDDEN_FOLDER_LIST_CHANGED));
        }
        super.detachView();
        EventBus.getDefault().unregister(this);
    }
}
