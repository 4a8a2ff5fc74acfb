/*
 * Presents browser history to a BrowserHistoryView: database reads and deletes run on the io
 * scheduler through Single.create, and results come back on the main thread to callbacks that
 * update an in-memory cache and the view. Text searches run only against that cache, so
 * reloadHistory must have filled it first. Typed queries pass through a debounced
 * PublishProcessor, and only the result for the newest query reaches the view. A
 * BROWSER_HISTORY_CHANGED event reloads the cache. The public methods call getView() without a
 * check, while the result callbacks touch the view only when isViewAttached().
 */
package app.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.ui.browser.event.Event;
import com.obralix.music.ui.browser.history.BrowserHistoryView;

import io.reactivex.SingleEmitter;
import io.reactivex.Single;
import app.di.AppModule;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.obralix.music.ui.browser.models.BrowserHistory;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

public class BrowserHistoryPresenter<V extends BrowserHistoryView> extends BasePresenter<V> {

    /**
     * Cache of the last loaded histories; it is locked on every access because worker methods on
     * io threads and callbacks on the main thread both read and change it.
     */
    private final List<BrowserHistory> histories = new ArrayList<>();
    private final Context context;
    private PublishProcessor<String> queryProcessor;
    private Disposable searchDisposable;
    /**
     * Newest query accepted for display; onSearchResult and onSearchError compare against it to
     * drop results of older queries.
     */
    private String lastQuery;

    public BrowserHistoryPresenter(Context context) {
        this.context = context;
        // Subscribing here makes queryProcessor non-null before searchHistory can push into it.
        setupQuerySubscription();
    }

    /* Worker Methods - Data Operations */

    /**
     * Delete all browser histories from database
     */
    private void deleteAllHistories(SingleEmitter<Boolean> emitter) {
        // Database first, then cache; an exception thrown by the DAO inside Single.create goes to
        // the error callback instead of onSuccess.
        AppModule.getInstance().getDaoHelper().deleteBrowserAllHistory();
        synchronized (histories) {
            histories.clear();
        }
        emitter.onSuccess(true);
    }

    /**
     * Delete specific browser history
     */
    private void deleteHistory(BrowserHistory browser, SingleEmitter<Boolean> emitter) {
        AppModule.getInstance().getDaoHelper().deleteBrowserHistories(browser);
        synchronized (histories) {
            // List.remove(Object) drops the first element equal to browser by equals, so the cache
            // only shrinks if BrowserHistory equality matches the stored entry.
            histories.remove(browser);
        }
        emitter.onSuccess(true);
    }

    /**
     * Load all browser histories from database
     */
    private static void loadHistories(SingleEmitter<List<BrowserHistory>> emitter) {
        // Static and cache-free: the cache is replaced later, on the main thread, by
        // onHistoriesLoaded.
        List<BrowserHistory> browserHistories = AppModule.getInstance().getDaoHelper().getBrowserHistories();
        emitter.onSuccess(browserHistories);
    }

    /**
     * Filter histories based on search query
     */
    private void filterHistories(String query, SingleEmitter<List<BrowserHistory>> emitter) {
        List<BrowserHistory> filtered = new ArrayList<>();
        synchronized (histories) {
            for (BrowserHistory browser : histories) {
                // Case-insensitive substring match on title or URL; for example, the query "Roc"
                // matches a title "Classic Rock".
                if (browser.getTitle().toLowerCase().contains(query.toLowerCase()) ||
                        browser.getUrl().toLowerCase().contains(query.toLowerCase())) {
                    filtered.add(browser);
                }
            }
        }
        emitter.onSuccess(filtered);
    }

    /* Response Handlers - Operation Callbacks */
    
    private void onDeleteAllSuccess(Boolean result) {
        if (isViewAttached()) {
            // The cache was already cleared on the worker thread, so this only reports success and
            // ends the progress state.
            ToastUtils.showLong(context.getString(R.string.msg_delete_successfully));
            getView().hideLoadingProgress();
        }
    }

    private void onDeleteAllError(Throwable error) {
        if (isViewAttached()) {
            getView().hideLoadingProgress();
        }
    }

    private void onDeleteSuccess(Boolean result) {
        if (isViewAttached()) {
            ToastUtils.showLong(context.getString(R.string.msg_delete_successfully));
            getView().hideLoadingProgress();
            getView().refreshHistories();
        }
    }

    private void onDeleteError(Throwable error) {
        if (isViewAttached()) {
            getView().hideLoadingProgress();
        }
    }

    private void onHistoriesLoaded(List<BrowserHistory> loadedHistories) {
        synchronized (histories) {
            // Replaced wholesale, so entries deleted elsewhere do not linger.
            histories.clear();
            histories.addAll(loadedHistories);
        }
        if (isViewAttached()) {
            // The view gets its own copy, and an empty query marks the list as unfiltered.
            getView().showResults(new ArrayList<>(loadedHistories), "");
            getView().hideLoadingProgress();
        }
    }

    private void onLoadError(Throwable error) {
        synchronized (histories) {
            // Emptied on failure so later searches return nothing instead of stale entries.
            histories.clear();
        }
        if (isViewAttached()) {
            getView().showResults(new ArrayList<>(), "");
            getView().hideLoadingProgress();
        }
    }

    private void onSearchResult(String query, List<BrowserHistory> result) {
        // TextUtils.equals treats two nulls as equal; if "ro" is still filtering when "rock"
        // starts, the "ro" result arrives with lastQuery "rock" and is dropped.
        if (isViewAttached() && TextUtils.equals(lastQuery, query)) {
            getView().showResults(result, query);
        }
    }

    private void onSearchError(String query, Throwable error) {
        if (isViewAttached() && TextUtils.equals(lastQuery, query)) {
            getView().showResults(new ArrayList<>(), query);
        }
    }

    /* Search & Query Operations */

    /**
     * Setup reactive query processing
     */
    @SuppressLint("CheckResult")
    private void setupQuerySubscription() {
        queryProcessor = PublishProcessor.create();
        // debounce emits a value only after 400 ms without a newer one, so typing "r", "ro",
        // "rock" quickly yields just "rock"; an empty string pushed by searchHistory replaces
        // pending text and is later dropped by onQueryChanged.
        Disposable disposable = queryProcessor
                .debounce(400L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onQueryChanged);
        // Held in the inherited disposables container so the subscription can be disposed with the
        // presenter.
        disposables.add(disposable);
    }

    /**
     * Handle query processor request
     */
    private void onQueryChanged(String query) {
        // Empty queries are handled at once in searchHistory, so the debounced copy is ignored
        // here.
        if (query == null || query.isEmpty()) return;
        performSearch(query);
    }

    /**
     * Perform search operation with cancellation support
     */
    private void performSearch(String query) {
        lastQuery = query;
        // Disposing the previous filter means at most one search runs at a time.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        
        searchDisposable = Single.<List<BrowserHistory>>create(emitter -> filterHistories(query, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSearchResult(query, result),
                   error -> onSearchError(query, error));
    }

    /* Public API Methods */

    /**
     * Load all browser histories from database
     */
    public void reloadHistory() {
        // Needs an attached view, because getView() is called without a check. The callbacks call
        // hideLoadingProgress again on both success and error.
        getView().showLoadingProgress();
        
        Disposable disposable = Single.<List<BrowserHistory>>create(emitter -> loadHistories(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHistoriesLoaded, this::onLoadError);
        disposables.add(disposable);
    }

    /**
     * Delete browser history from database and update view
     */
    public void removeHistory(BrowserHistory browser) {
        // Requires an attached view; the list refresh happens through refreshHistories in
        // onDeleteSuccess.
        getView().showLoadingProgress();
        
        Disposable disposable = Single.<Boolean>create(emitter -> 
                deleteHistory(browser, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteSuccess, this::onDeleteError);
        disposables.add(disposable);
    }

    public void clearAllHistory() {
        getView().showLoadingProgress();
        
        Disposable disposable = Single.<Boolean>create(emitter -> deleteAllHistories(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteAllSuccess, this::onDeleteAllError);
        disposables.add(disposable);
    }

    /**
     * Search browser histories
     */
    public void searchHistory(String query) {
        // An empty query shows the whole cache at once and replaces any text still waiting in the
        // processor. Updating lastQuery makes results for any earlier query be ignored.
        if (TextUtils.isEmpty(query)) {
            // Handle empty query immediately
            lastQuery = query;
            queryProcessor.onNext("");
            if (searchDisposable != null && !searchDisposable.isDisposed()) {
                searchDisposable.dispose();
            }
            List<BrowserHistory> snapshot;
            // Copied under the lock so the view gets a stable list while workers may still change
            // the cache.
            synchronized (histories) {
                snapshot = new ArrayList<>(histories);
            }
            getView().showResults(snapshot, query);
            return;
        }
        queryProcessor.onNext(query);
    }

    /* Event Handling */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        // Runs on the main thread only while this object is registered with EventBus; other events
        // are ignored.
        if (event == Event.BROWSER_HISTORY_CHANGED) {
            reloadHistory();
        }
    }
}
