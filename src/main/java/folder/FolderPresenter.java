/*
 * Loads the folder list in two background stages and hands the result to the attached FolderView.
 * loadFolders reads folders and their songs from the database on an io thread, drops songs under
 * the duration threshold when hiding is on, skips folders left empty and splits the rest into
 * pinned and unpinned lists. Back on the main thread those lists are stored, and reloadFolders
 * sorts them on an io thread, publishes the combined list to the application helper and calls
 * showFolders on the main thread. Both stages share one Disposable, and EventBus events for pins,
 * sort and song changes start a fresh load.
 */
package folder;

import android.annotation.SuppressLint;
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
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.di.AppModule;

import app.events.EventEnvelope;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FolderPresenter extends BasePresenter<FolderView> {

    private final Context context;

    /**
     * Holds whichever stage is running; starting either stage disposes the previous one, so a new
     * load cancels one still in flight, and detachView disposes it.
     */
    private Disposable loadTask;

    /**
     * includedFolders holds pinned folders and excludedFolders the unpinned ones; both are
     * assigned on the main thread and then sorted in place on an io thread.
     */
    private List<Folder> includedFolders;
    private List<Folder> excludedFolders;

    public FolderPresenter(Context context) {
        this.context = context;
        // Paired with the unregister in detachView; events arrive from construction onward.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("CheckResult")
    public void loadFolders() {
        // Fresh lists for each load, filled on the io thread and read by onFoldersLoaded through
        // the lambda, not through the emitted value.
        List<Folder> included = new ArrayList<>(), excluded = new ArrayList<>();
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
        }
        loadTask = Observable.create(emitter -> loadFoldersFromDb(included, excluded, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(folders -> onFoldersLoaded(included, excluded, folders), FolderPresenter::logLoadError);
    }

    private void loadFoldersFromDb(List<Folder> includedList, List<Folder> excludedList, ObservableEmitter emitter) {
        GreenDAOHelper daoHelper = AppModule.getInstance().getOrInitDaoHelper(context);
        // Folders come back in name-ascending order, and that order is kept as the name sort
        // because sortAndPublish re-sorts only for song count.
        List<Folder> folderList = daoHelper.getIncludeFolderNameASC();
        // Songs inside each folder follow the song sort preferences, not the folder sort.
        SongSort currentSort = PreferenceHelper.getSongSortBy(context);
        boolean sortAsc = PreferenceHelper.getSongSortAscending(context);
        boolean isHiddenSongWhenScan = PreferenceHelper.getOnOffHideSong(context);
        for (Folder folder : folderList) {
            List<Song> songs = daoHelper.getSongListInFolder(folder.getId(), currentSort, sortAsc);
            if (isHiddenSongWhenScan) {
                Iterator<Song> iterator = songs.iterator();
                while (iterator.hasNext()) {
                    Song song = iterator.next();
                    // The threshold is read for every song; with a threshold of 30, a song of
                    // duration 20 is removed and one of 30 is kept.
                    if (song.getDuration() < PreferenceHelper.getDurationHideSong(context)) {
                        iterator.remove(); // remove the song, if it should be hidden
                    }
                }
            }
            // The folder's list is replaced even when filtering left it empty.
            folder.updateSongIncludeList(songs);

            // check pin
            if (!UtilsLib.isEmptyList(songs)) {
                if (PreferenceHelper.hasFolderPin(context, folder.getPath())) {
                    includedList.add(folder);
                } else {
                    excludedList.add(folder);
                }
            }
        }

        // Only the unpinned list is emitted; onFoldersLoaded ignores the value and uses both lists
        // from the lambda.
        emitter.onNext(excludedList);
        emitter.onComplete();
    }

    /**
     * The path and title are only null-checked; the full reload reads pin state from preferences
     * instead.
     */
    public void onAddToTop(String pathFolder, String title) {
        if (pathFolder != null && title != null) {
            refreshFolders();
        }
    }

    public void onRemoveFromTop(String pathFolder) {
        if (pathFolder != null) {
            refreshFolders();
        }
    }

    /**
     * Does nothing without an attached view; otherwise shows progress and starts a new load.
     */
    public void refreshFolders() {
        if (getView() != null) {
            getView().showLoadingProgress();
            loadFolders();
        }
    }

    private void onFoldersLoaded(List<Folder> included, List<Folder> excluded, Object folders) {
        setFolders(included, excluded);
    }

    private static void logLoadError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    private static void logSortError(Throwable error) {
        DebugLog.loge(error.getLocalizedMessage());
    }

    private void setFolders(List<Folder> included, List<Folder> excluded) {
        this.includedFolders = included;
        this.excludedFolders = excluded;
        reloadFolders();
    }

    @SuppressLint("CheckResult")
    public void reloadFolders() {
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
        }
        // Replaces loadTask with the sort stage; the load stage has already emitted by now, so
        // disposing it does not cut off the data.
        loadTask = Observable.<Boolean>create(this::sortAndPublish)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFoldersSorted, FolderPresenter::logSortError);
    }

    private void sortAndPublish(ObservableEmitter emitter) {
        // sort folders
        FolderSort currentSort = PreferenceHelper.getFolderSort(context);
        // Count sort orders by song count ascending, for example sizes 3, 10, 1 become 1, 3, 10;
        // the sort is stable, so folders with equal counts keep their name order.
        if (currentSort.getType() == FolderSort.NUMBER.getType()) {
            Collections.sort(includedFolders, (folder1, folder2) -> folder1.songIncludeList.size()
                    - folder2.songIncludeList.size());
            Collections.sort(excludedFolders, (folder1, folder2) -> folder1.songIncludeList.size()
                    - folder2.songIncludeList.size());
        }

        boolean sortAsc = PreferenceHelper.getFolderSortAscending(context);
        // Descending reverses whichever order is current, so 1, 3, 10 becomes 10, 3, 1 and the
        // name order becomes Z to A.
        if (!sortAsc) {
            Collections.reverse(includedFolders);
            Collections.reverse(excludedFolders);
        }

        // Pinned folders always come before unpinned ones in the published list, whatever the
        // sort.
        List<Folder> folders = new ArrayList<>();
        folders.addAll(includedFolders);
        folders.addAll(excludedFolders);

        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().appHelper.setData(DataType.FOLDERS, folders);
        }

        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onFoldersSorted(Boolean done) {
        if (getView() != null) {
            getView().showFolders(includedFolders, excludedFolders);
        }
    }

    @Override
    public void detachView() {
        super.detachView();

        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope event) {
        // Events are handled only while a view is attached and active; ones that arrive otherwise
        // are not replayed.
        if (getView() != null && getView().isActive()) {
            // reload folders
            if (event.getEvent() == Event.FOLDER_PIN_CHANGED
                    || event.getEvent() == Event.FOLDER_LIST_CHANGED
                    || event.getEvent() == Event.FOLDER_SORT
                    || event.getEvent() == Event.SONG_LIST_CHANGED
                    || event.getEvent() == Event.SONG_DELETED) {

                refreshFolders();
            }
            // add to the top most position
            else if (event.getEvent() == Event.FOLDER_ADD_TO_TOP) {
                onAddToTop(event.getPath(), event.getTitle());
            }
            // remove from top most
            else if (event.getEvent() == Event.FOLDER_REMOVE_FROM_TOP) {
                onRemoveFromTop(event.getPath());
            } else if (event.getEvent() == Event.MAIN_NATIVE_BANNER_ADS_LOADED) {
                getView().showNativeBannerAds();
            }
        }
    }
}
