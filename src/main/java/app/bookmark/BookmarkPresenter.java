/*
 * Presents bookmarks to a BrowserBookmarkView. Loading, deleting, updating and searching run their
 * DAO or filtering work on the io scheduler and report back on the main thread. A synchronized
 * in-memory list mirrors the last load; deletes and updates change it alongside the DAO, and
 * search filters only that cached list. Search text passes through a debounced processor, and each
 * result carries its own query so results for anything but lastQuery are dropped. Result handlers
 * check isViewAttached, but the methods that show the spinner, and searchBookmarks on empty text,
 * call getView() at once, so they need an attached view.
 */
package app.bookmark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.ui.browser.bookmark.BrowserBookmarkView;

import app.di.AppModule;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import com.obralix.music.ui.browser.models.Bookmark;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BookmarkPresenter extends BasePresenter<BrowserBookmarkView> {
    private final Context context;
    /**
     * Delete and update write this list on io threads and load writes it on the main thread, so
     * every iteration or clear-then-fill sequence runs inside synchronized (bookmarks); single
     * calls rely on the list's own lock.
     */
    private final List<Bookmark> bookmarks = Collections.synchronizedList(new ArrayList<>());
    private PublishProcessor<String> queryProcessor;
    private Disposable searchDisposable;
    /**
     * Query whose result the view should show, set by search() and searchBookmarks() and compared
     * by onSearchResult and onSearchError.
     */
    private String lastQuery;

    public BookmarkPresenter(Context context) {
        this.context = context;
        // Must run here, because searchBookmarks() calls queryProcessor.onNext and would fail on a
        // null processor.
        setupQueryStream();
    }

    @SuppressLint("CheckResult")
    private void setupQueryStream() {
        // Only the last text in a 400 ms quiet period passes: typing "ro", "roc", "rock" 100 ms
        // apart yields just "rock", 400 ms after the last key; observeOn keeps search() and
        // lastQuery on the main thread.
        queryProcessor = PublishProcessor.create();
        // The subscription is added to disposables together with the other work.
        disposables.add(
                queryProcessor
                        .debounce(400L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::searchIfNotEmpty));
    }

    private void searchIfNotEmpty(String query) {
        // Empty text is shown directly by searchBookmarks, so the empty value it pushes here is
        // dropped.
        if (query != null && !query.isEmpty()) {
            search(query);
        }
    }

    // Delete All Bookmarks
    public void deleteAllBookmarks() {
        // The spinner shown here is hidden by both the success and the error handler, provided the
        // view is still attached.
        getView().showLoadingProgress();
        disposables.add(Single.create(this::removeAllBookmarks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteAllSuccess, this::onDeleteAllError));
    }

    private void removeAllBookmarks(SingleEmitter<Boolean> singleEmitter) {
        // If the DAO throws inside Single.create, the error goes to onDeleteAllError and the cache
        // is left as it was.
        AppModule.getInstance().getDaoHelper().deleteAllBookmarks();
        bookmarks.clear();
        singleEmitter.onSuccess(true);
    }

    private void onDeleteAllSuccess(Boolean result) {
        if (isViewAttached()) {
            String message = context.getString(R.string.msg_delete_successfully);
            ToastUtils.showLong(message);
            getView().hideLoadingProgress();
        }
    }

    private void onDeleteAllError(Throwable throwable) {
        if (isViewAttached()) {
            getView().hideLoadingProgress();
        }
    }

    // Delete Single Bookmark
    public void deleteBookmark(final Bookmark bookmark) {
        getView().showLoadingProgress();
        disposables.add(Single.<Boolean>create(singleEmitter -> removeBookmark(bookmark, singleEmitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleteSuccess, this::onDeleteError));
    }

    private void removeBookmark(Bookmark bookmark, SingleEmitter<Boolean> singleEmitter) {
        AppModule.getInstance().getDaoHelper().deleteBookmarks(bookmark);
        // Removes the first cached element equal to bookmark by Bookmark.equals; with no match the
        // cache is unchanged even though the DAO delete has run.
        bookmarks.remove(bookmark);
        singleEmitter.onSuccess(true);
    }

    private void onDeleteSuccess(Boolean result) {
        if (isViewAttached()) {
            String message = context.getString(R.string.msg_delete_successfully);
            ToastUtils.showLong(message);
            getView().hideLoadingProgress();
            getView().refreshView();
        }
    }

    private void onDeleteError(Throwable throwable) {
        if (isViewAttached()) {
            getView().hideLoadingProgress();
        }
    }

    // Update Bookmark
    public void updateBookmark(final Bookmark bookmark) {
        getView().showLoadingProgress();
        disposables.add(Single.<Boolean>create(singleEmitter -> updateBookmarkInternal(bookmark, singleEmitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpdateSuccess, this::onUpdateError));
    }

    private void updateBookmarkInternal(Bookmark bookmark, SingleEmitter<Boolean> singleEmitter) {
        AppModule.getInstance().getDaoHelper().updateBookmark(bookmark);

        // Replaces only the first cached entry with the same id; if none matches, the cache keeps
        // its old copy although the DAO was updated. An exception from one entry, such as a null
        // id, is printed and the loop goes on.
        synchronized (bookmarks) {
            for (int i = 0; i < bookmarks.size(); i++) {
                Bookmark storedBookmark = bookmarks.get(i);
                try {
                    if (storedBookmark.getId().equals(bookmark.getId())) {
                        bookmarks.set(i, bookmark);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        singleEmitter.onSuccess(true);
    }

    private void onUpdateSuccess(Boolean result) {
        if (isViewAttached()) {
            getView().hideLoadingProgress();
        }
    }

    private void onUpdateError(Throwable throwable) {
        if (isViewAttached()) {
            getView().hideLoadingProgress();
        }
    }

    // Load All Bookmarks
    public void loadBookmarks() {
        getView().showLoadingProgress();
        disposables.add(Single.create(BookmarkPresenter::fetchBookmarks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBookmarksLoaded, this::onLoadError));
    }

    private static void fetchBookmarks(SingleEmitter<List<Bookmark>> singleEmitter) {
        List<Bookmark> bookmarks = AppModule.getInstance().getDaoHelper().getBookmarks();
        singleEmitter.onSuccess(bookmarks);
    }

    private void onBookmarksLoaded(List<Bookmark> loadedBookmarks) {
        // Clear and fill under one lock so filterBookmarks never iterates a half-rebuilt cache.
        synchronized (bookmarks) {
            bookmarks.clear();
            bookmarks.addAll(loadedBookmarks);
        }
        if (isViewAttached()) {
            // The view gets its own copy, so later cache changes do not alter the list it holds;
            // the empty query marks an unfiltered list.
            getView().onBookmarksLoaded(new ArrayList<>(loadedBookmarks), "");
            getView().hideLoadingProgress();
        }
    }

    private void onLoadError(Throwable throwable) {
        // A failed load empties the cache, so later searches also find nothing until the next
        // successful load.
        bookmarks.clear();
        if (isViewAttached()) {
            getView().onBookmarksLoaded(new ArrayList<>(), "");
            getView().hideLoadingProgress();
        }
    }

    //Search Bookmarks
    private void filterBookmarks(String query, SingleEmitter<List<Bookmark>> singleEmitter) {
        // Case-insensitive substring match on title or URL: query "Rock" keeps a bookmark titled
        // "Classic rock". A null title or URL throws inside the Single, which ends in
        // onSearchError and an empty list.
        List<Bookmark> filtered = new ArrayList<>();
        synchronized (bookmarks) {
            for (Bookmark bookmark : bookmarks) {
                if (bookmark.getTitle().toLowerCase().contains(query.toLowerCase()) ||
                        bookmark.getUrl().toLowerCase().contains(query.toLowerCase())) {
                    filtered.add(bookmark);
                }
            }
        }
        singleEmitter.onSuccess(filtered);
    }

    private void onSearchResult(String query, List<Bookmark> filtered) {
        // Drops stale results: if the "ro" search finishes after search("rock") has set lastQuery,
        // the "ro" list is ignored.
        if (!isViewAttached() || !TextUtils.equals(lastQuery, query)) return;
        getView().onBookmarksLoaded(filtered, query);
    }

    private void onSearchError(String query, Throwable throwable) {
        if (!isViewAttached() || !TextUtils.equals(lastQuery, query)) return;
        getView().onBookmarksLoaded(new ArrayList<>(), query);
    }

    private void search(String query) {
        // Set before the old search is cancelled, so its handlers already see the newer query.
        lastQuery = query;
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        // Kept out of disposables and stored alone so the next search or an empty query can
        // dispose just this one.
        searchDisposable = Single.<List<Bookmark>>create(emitter -> {
                    filterBookmarks(query, emitter);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filtered -> {
                    onSearchResult(query, filtered);
                }, throwable -> {
                    onSearchError(query, throwable);
                });
    }

    public void searchBookmarks(String text) {
        // Empty text shows the whole cached list at once, with an empty query, and replaces any
        // text still waiting in the processor.
        if (TextUtils.isEmpty(text)) {
            lastQuery = text;
            queryProcessor.onNext(text);
            if (searchDisposable != null && !searchDisposable.isDisposed()) {
                searchDisposable.dispose();
            }
            getView().onBookmarksLoaded(new ArrayList<>(bookmarks), text);
        } else {
            // Non-empty text reaches search() only after the debounce in setupQueryStream.
            queryProcessor.onNext(text);
        }
    }
}
