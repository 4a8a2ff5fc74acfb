/*
 * Drives a folder browser. loadFolder lists a path on the io thread, shows the entries, then loads
 * their details ten at a time, each page after the previous one; reload instead shows the pinned
 * folders stored in preferences. The path "/" lists two storage roots, internal storage and the SD
 * card, rather than reading a directory. Listing and pinned loads share loadDisposable, so
 * starting either one cancels whichever is still running and only the latest reaches the view.
 * Folder and song change events from the default EventBus re-run the listing or the pinned load,
 * depending on autoRefresh.
 */
package app.folder;

import android.content.Context;

import app.di.AppModule;
import app.events.EventEnvelope;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.utils.file.FileUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FolderBrowserPresenter extends BasePresenter<FolderBrowserView> {
    private GreenDAOHelper daoHelper;
    private final Context context;

    /**
     * Null until the first loadFolder; refresh does nothing before then because loadFolder returns
     * on a null path.
     */
    private String currentPath = null;
    /**
     * Holds the current listing or pinned-folder load; each new load disposes the old one before
     * starting.
     */
    private Disposable loadDisposable;
    /**
     * Last listing delivered to the view, read through getFiles.
     */
    private List<FileInfo> files;
    /**
     * Set from outside; onMessageEvent uses it to choose between re-listing currentPath (true) and
     * showing pinned folders (false).
     */
    private boolean autoRefresh = false;
    /**
     * Passed to the directory listing and to detail loading; at "/" it also decides whether the
     * storage roots get their subfolders and songs filled in.
     */
    private boolean showHidden = true;
    public FolderBrowserPresenter(Context context) {
        this.context = context;
        daoHelper = AppModule.getInstance().getDaoHelper();
        EventBus.getDefault().register(this);
    }

    public void setAutoRefresh(boolean value) {
        autoRefresh = value;
    }
    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }
    @Override
    public void detachView() {
        super.detachView();
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
    }


    public void refresh() {
        if (getView() != null) {
            // Same lazy recovery of daoHelper as at construction, initialising AppModule with the
            // context when needed.
            if (daoHelper == null) {
                AppModule appModule = AppModule.getInstance();
                if (!appModule.isInitialized()) {
                    appModule.init(context);
                }
                daoHelper = appModule.getDaoHelper();
            }
            loadFolder(currentPath);
        }
    }

    public void loadFolder(String path) {
        if (path == null) return;
        if (!isViewAttached()) return;

        // Within this class the progress indicator is hidden only when paging runs past the last
        // entry or when a page fails.
        getView().showLoadingProgress();
        // currentPath is updated before the list arrives, so refresh re-lists the newest requested
        // path even while that load is still running.
        currentPath = path;

        final String finalPath = path;

        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        // List files async on IO thread
        loadDisposable = Observable.<List<FileInfo>>create(emitter -> listFiles(finalPath, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onFilesLoaded(finalPath, result),
                        FolderBrowserPresenter::logListError
                );
    }

    private void listFiles(String path, ObservableEmitter emitter) {
        if (path.equals("/")) {
            // The root lists the storage volumes
            List<FileInfo> result = getCurrentFiles();
            if (showHidden){
                SongSort sortBy = PreferenceHelper.getSongSortFolderDetailsBy(context);
                boolean sortAscend = PreferenceHelper.getSongSortFolderDetailsAscending(context);
                for (FileInfo fi : result) {
                    Folder volumn =  daoHelper.getFolderByPath(fi.getPath());
                    fi.isDirectory=true;
                    fi.subFolders= FileUtils.getSubFolders(new File(fi.getPath()));
                    // A storage root with no Folder record is still marked a directory and given
                    // its subfolders, but childSongs stays unset.
                    if (volumn != null) {
                        fi.childSongs=daoHelper.getSongListInFolder(volumn.getId(), sortBy, sortAscend) ;

                    }
                }
            }
            emitter.onNext(result);
            emitter.onComplete();
            return;
        }

        List<FileInfo> result = FileUtils.getFilesInFolder(context, path, showHidden);

        // A load disposed by a newer one skips emitting its result here.
        if (!emitter.isDisposed()) {
            emitter.onNext(result);
        }

        emitter.onComplete();
    }

    private void onFilesLoaded(String path, List<FileInfo> result) {
        files=result;
        if (getView() != null) {
            getView().showFiles(path, result);
            // Details are loaded only after the whole list is on screen, starting at entry 0.
            loadPage(result,0);
        }
    }
    public List<FileInfo>getCurrentFiles(){
        if (currentPath.equals("/")) {
            List<FileInfo>result= new ArrayList<>(
                    Arrays.asList(
                            new FileInfo(FileUtils.getInternalStoragePath(), FileUtils.getInternalStoragePath()),
                            new FileInfo(FileUtils.getSdCardPath(context), FileUtils.getSdCardPath(context))
                    )
            );

            return result;
        }
        else{
            return  new ArrayList<>();
        }

    }
    /**
     * Loads file details in pages of 10, one page after the previous finishes. With 23 entries
     * this loads [0,10), [10,20) and [20,23). At start 30 lastIndex is clamped to 23, so hideLoadingProgress
     * is called and paging stops.
     */
    private void loadPage(List<FileInfo> data, int startIndex) {
        final int NUMBER_ENTRIES = 10; // amount of entries per page

        if (!isViewAttached()) return;

        // For a null or empty list nothing is loaded and hideLoadingProgress is not called.
        if (UtilsLib.isEmptyList(data)) {
            return;
        }

        int size = data.size();
        int lastIndex = startIndex + NUMBER_ENTRIES;

        if (lastIndex > size) {
            lastIndex = size;
        }


        if (lastIndex <= startIndex) {
            if (isViewAttached()) {
                getView().hideLoadingProgress();
            }
        } else {

            List<FileInfo> dataPage = data.subList(startIndex, lastIndex);
            // The next page is requested only from this page's success callback, so pages run one
            // at a time; these requests go into disposables, not loadDisposable.
            disposables.add(
                    FileUtils.loadFileDetails(context, false,dataPage, null, null,showHidden)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(results1 -> onNextPageLoaded(data, startIndex, results1), this::onPageError)


            );
        }

    }

    private void onNextPageLoaded(final List<FileInfo> data,
                                  final int fromIndex,
                                  final List<FileInfo> result)
    {
        if (!isViewAttached()) return;
        // The step of 10 must equal NUMBER_ENTRIES in loadPage or pages would skip or repeat
        // entries; the returned list is not read here.
        loadPage(data, fromIndex + 10);


    }

    private void onPageError(Throwable throwable) {
        // A failed page ends paging, since later pages are requested only on success.
        if (isViewAttached()) {
            getView().hideLoadingProgress();
        }
    }



    private static void logListError(Throwable throwable) {
        // Listing errors are only logged; onFilesLoaded is not called for them.
        DebugLog.loge(throwable.getMessage());
    }
@Subscribe(threadMode = ThreadMode.MAIN)
public void onMessageEvent(EventEnvelope eventEnvelope) {
    if (eventEnvelope.getEvent() == Event.FOLDER_LIST_CHANGED
            || eventEnvelope.getEvent() == Event.SONG_DELETED
            || eventEnvelope.getEvent() == Event.FOLDER_SORT
            || eventEnvelope.getEvent() == Event.SONG_LIST_CHANGED
            || eventEnvelope.getEvent() == Event.FOLDER_PIN_CHANGED
            || eventEnvelope.getEvent() == Event.FOLDER_CHANGED
    ) {
        // There is no view check here; refresh and reload each return when no view is attached.
        if (autoRefresh) refresh();
        else reload();
    }
}
    public List<FileInfo> getFiles() {

        // Never returns null: before any listing arrives it returns a new empty list.
        return files==null?new ArrayList<>():files;
    }

    public void reload() {
        if (getView() != null) {
            loadPinnedFolders();
        }
    }
    public void loadPinnedFolders() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        // Load async on IO thread
        loadDisposable = Observable.<List<Folder>>create(this::fetchPinned)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFoldersLoaded, FolderBrowserPresenter::logFolderError);
    }
    private static void logFolderError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }
    private void fetchPinned(ObservableEmitter emitter) {
        // Runs on the io thread because subscribeOn places the emitter there.
        List<Folder> pinnedFolders = PreferenceHelper.getFolderPinList(context);
        emitter.onNext(pinnedFolders);
        emitter.onComplete();
    }

    private void onFoldersLoaded(List<Folder> result) {
        getView().showFolders(result);


    }


    public boolean getShowHidden() {
        return showHidden;
    }
}
