/*
 * Presenter for the blacklist screen. loadItems builds one flat row list on an io thread and hands
 * it to the view on the main thread. The list holds a folders header and the excluded folders,
 * then a songs header and the excluded songs, and a section appears only when it has items. The
 * remove methods take songs or folders off both ExcludeHelper's lists and the database through
 * run. After a successful change, run posts SONG_LIST_CHANGED and reloads. While attached, the
 * presenter also reloads on HIDDEN_FOLDER_LIST_CHANGED or SONG_LIST_CHANGED.
 */
package blacklist;

import android.content.Context;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Header;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.ui.base.BasePresenter;
import com.toh.mp3.music.player.R;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.di.AppModule;
import app.events.EventEnvelope;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the blacklisted folders and songs from the database and takes them off the blacklist.
 * Every change reloads the list and posts SONG_LIST_CHANGED so the song lists show it.
 */
public class ExcludePresenter extends BasePresenter<ExcludeView> {
    private final Context context;

    public ExcludePresenter(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(ExcludeView view) {
        super.attachView(view);
        // The isRegistered check matters because EventBus throws on a second register of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /** The folder picker posts HIDDEN_FOLDER_LIST_CHANGED when it closes after excluding folders; excluding songs posts SONG_LIST_CHANGED. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnvelope event) {
        if (event.getEvent() == Event.HIDDEN_FOLDER_LIST_CHANGED || event.getEvent() == Event.SONG_LIST_CHANGED) loadItems();
    }

    public void loadItems() {
        // buildItems runs off the main thread. The view is checked on delivery, since it may
        // detach while the query runs.
        disposables.add(Single.fromCallable(this::buildItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    if (isViewAttached()) getView().onSongsLoaded(items);
                }, DebugLog::loge));
    }

    private List<Object> buildItems() {
        List<Object> items = new ArrayList<>();
        List<Folder> folders = AppModule.getInstance().getDaoHelper().getExcludeFolderNameASC();
        if (folders != null && !folders.isEmpty()) {
            // The header gets its own copy of the folder list, and the same folders then follow it
            // as rows. Two folders give three rows: the header and two folder rows.
            items.add(new Header(context.getString(R.string.lbl_tools_folders), new ArrayList<>(folders), false, false));
            items.addAll(folders);
        }
        // Songs are ordered by the main song list's sort preferences; the same query is repeated
        // in removeAllSongs.
        List<Song> songs = AppModule.getInstance().getDaoHelper().getExcludeSongList(
                null, PreferenceHelper.getSongSortBy(context), PreferenceHelper.getSongSortAscending(context));
        if (songs != null && !songs.isEmpty()) {
            items.add(new Header(context.getString(R.string.lbl_tools_songs), new ArrayList<>(songs), true, false));
            items.addAll(songs);
        }
        return items;
    }

    public void removeSong(Song song) {
        includeSongs(Collections.singletonList(song));
    }

    public void removeAllSongs() {
        // This runs the same query as buildItems, but on the caller's thread. Only the include
        // step itself moves to io.
        includeSongs(AppModule.getInstance().getDaoHelper().getExcludeSongList(
                null, PreferenceHelper.getSongSortBy(context), PreferenceHelper.getSongSortAscending(context)));
    }

    private void includeSongs(List<Song> songs) {
        // Null or empty input returns here, so no change runs and no event is posted.
        if (songs == null || songs.isEmpty()) return;
        List<Integer> ids = new ArrayList<>();
        // ExcludeHelper is given the songs' cursor ids, while the DAO takes the Song objects
        // themselves.
        for (Song song : songs) ids.add(song.getCursorId());
        run(() -> {
            ExcludeHelper.unexcludeSongIds(context, ids);
            AppModule.getInstance().getDaoHelper().includeSongs(songs);
        });
    }

    public void removeFolder(Folder folder) {
        removeFolders(Collections.singletonList(folder));
    }

    /**
     * The list is untyped, and only Folder items are used, with their paths gathered in the same
     * order. A list with no folders does nothing.
     */
    public void removeFolders(List items) {
        List<Folder> folders = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Folder) {
                folders.add((Folder) item);
                paths.add(((Folder) item).getPath());
            }
        }
        if (folders.isEmpty()) return;
        run(() -> {
            ExcludeHelper.removeFoldersFromExcluded(context, paths);
            // ExcludeHelper's saved paths are updated before the database rows, inside the same io
            // task, so a failure in the first call skips the second.
            AppModule.getInstance().getDaoHelper().excludeFolders(folders, false, false);
        });
    }

    /**
     * Runs one change on io. Only on success does it post SONG_LIST_CHANGED, so other song lists
     * refresh, and then reload this list. On failure the error is only logged.
     */
    private void run(Runnable change) {
        disposables.add(Completable.fromRunnable(change)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
                    loadItems();
                }, DebugLog::loge));
    }
}
