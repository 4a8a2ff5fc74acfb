/*
 * Shows a bottom-sheet list of playlists so a set of songs can be added to one of them, or to a
 * playlist created on the spot. showDialog stores the songs and listener in shared fields, builds
 * the list view once, starts a background playlist load through subscribeLoad and loadPlaylists,
 * and posts the bottom menu after 150 ms. Tapping "create new" dismisses the menu, sets
 * createPending and opens NewPlaylistDialog. If a playlist is created there, it receives the
 * stored songs through addSongsToNewPlaylist; if that dialog is dismissed without creating one,
 * submitPendingSongs reopens the picker with the same songs and listener.
 */
package app.playlist.action;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.custom.WrapContentLinearLayoutManager;
import com.obralix.music.ui.playlist.list.ItemPlaylistAdapter;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemCustomViewOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;
import com.obralix.music.utils.dialogutils.CommonDialogFragment;

import app.di.AppModule;
import analytics.FirebaseEvents;
import bottomsheet.BottomMenuDialogFactory;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddToPlaylistHelper {
    private final BaseActivity activity;
    private final CompositeDisposable compositeDisposable;
    private String sourceScreen;
    /**
     * Bound to the main looper so the delayed showBottomMenu call runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on every showDialog call; read when a newly created playlist receives the songs and
     * when the picker is reopened.
     */
    private final List<Song> selectedSongs = new ArrayList<>();
    /**
     * Only the latest playlist load is kept; subscribeLoad disposes the previous one so an older
     * load cannot fill the list after a newer one started.
     */
    private Disposable subscription;
    private NewPlaylistDialog newPlaylistDialog;
    private ItemPlaylistAdapter adapter;
    private CommonBottomMenuDialog bottomMenuDialog;
    private OnPlaylistAddedListener addedListener;
    /**
     * True from the moment "create new" is tapped until a playlist is created or showDialog runs
     * again; while true, dismissing the create dialog reopens the picker.
     */
    private boolean createPending = false;
    /**
     * Matched by id in loadPlaylists; it stays set across later showDialog calls until replaced.
     */
    private Playlist excludedPlaylist;
    /**
     * These views are inflated on the first showDialog call and reused by later calls, each of
     * which only swaps the adapter and listeners.
     */
    View dialogView;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    ViewGroup createNewPlaylistView;

    public AddToPlaylistHelper(BaseActivity activity, CompositeDisposable compositeDisposable, String sourceScreen) {
        this.activity = activity;
        this.compositeDisposable = compositeDisposable;
        this.sourceScreen = sourceScreen;
    }

    /**
     * Runs when the create dialog closes; it does nothing if addSongsToNewPlaylist already cleared
     * the flag, so the picker reopens only when no playlist was created.
     */
    private void submitPendingSongs() {
        if (createPending) {
            createPending = false;
            List<Song> songs = new ArrayList<>(selectedSongs);
            showDialog(addedListener, songs.toArray(new Song[0]));
        }
    }

    private void dismissDialog() {
        if (bottomMenuDialog != null) {
            bottomMenuDialog.dismiss();
        }
    }

    /**
     * Runs on the io scheduler. The loop walks backwards so that removing the excluded playlist
     * does not shift the indexes still to be visited. Each remaining playlist has its song list
     * reset, its avatar songs reloaded and its track count updated. A null result from the DAO is
     * emitted as an empty list, so the callback never sees null.
     */
    private void loadPlaylists(SingleEmitter<List<Playlist>> emitter) {
        GreenDAOHelper daoHelper = AppModule.getInstance().getDaoHelper();
        List<Playlist> playlists = daoHelper.getPlaylistList(
                PreferenceHelper.getPlaylistSort(activity),
                PreferenceHelper.getPlaylistSortAscending(activity),
                PreferenceHelper.getSmartPlaylistShow(activity)
        );

        if (playlists != null && !playlists.isEmpty()) {
            for (int i = playlists.size() - 1; i >= 0; i--) {
                Playlist playlist = playlists.get(i);
                boolean excluded = excludedPlaylist != null && playlist.getId().equals(excludedPlaylist.getId());
                if (excluded) {
                    playlists.remove(playlist);
                    continue;
                }

                playlist.resetSongList();
                playlist.setSongAvatar(daoHelper.getASongListOfPlaylist(playlist.getId()));
                playlist.saveSongListTempAndUpdateNoOfTrack(playlist.getSongShowInPlaylist());
            }
        }

        emitter.onSuccess(playlists == null ? new ArrayList<>() : playlists);
    }

    private static void notifySuccess(PlaylistLoadCallback callback, List<Playlist> playlists) {
        if (callback != null) {
            callback.onLoaded(playlists);
        }
    }

    private static void notifyError(PlaylistLoadCallback callback, Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    /**
     * Adds the songs by playlist name; the returned Disposable goes into the shared composite so
     * it is disposed with the owner. The listener is called right after the Disposable is
     * obtained, not from its result, and the menu is then dismissed.
     */
    void onSongsAdded(Song[] songsToAdd, Playlist playlist) {
        Disposable disposable = MusicUtils.addSongsToPlaylistNamed(
                activity,
                Arrays.asList(songsToAdd),
                playlist.getPlaylistName());
        if (compositeDisposable != null) {
            compositeDisposable.add(disposable);
        }

        if (addedListener != null) {
            addedListener.onPlaylistAdded(playlist);
        }

        FirebaseEvents.logPopupEvent(
                sourceScreen,
                "add_to_playlist",
                "popup_add_to_playlist"
        );
        dismissDialog();
    }

    /**
     * Clears the menu first, then marks the create as pending, so the create dialog's dismissal
     * can decide whether to reopen the picker.
     */
    private void onCreateNewClicked(View view) {
        dismissDialog();
        createPending = true;
        showCreateDialog();

        FirebaseEvents.logPopupEvent(
                sourceScreen,
                "create_new_playlist",
                "popup_add_to_playlist"
        );
    }

    /**
     * Nothing is shown once the activity is destroyed, and bottomMenuDialog is replaced only when
     * the factory returns a dialog, so dismissDialog acts on the last dialog actually created.
     */
    private void showBottomMenu(BottomMenuOptions.BottomMenuOptionsBuilder builder) {
        if (!activity.isDestroyed()) {
            CommonBottomMenuDialog dialog = BottomMenuDialogFactory.createForActivity(activity, builder.build());
            if (dialog == null) {
                return;
            }
            bottomMenuDialog = dialog;
        }

    }

    /**
     * The flag is cleared before the songs are added so the create dialog's dismissal that follows
     * does not reopen the picker.
     */
    private void addSongsToNewPlaylist(Playlist playlist) {
        createPending = false;
        onSongsAdded(selectedSongs.toArray(new Song[0]), playlist);
    }

    private void onDialogDismissed(DialogInterface dialog) {
        submitPendingSongs();
    }

    /**
     * Loading runs on the io scheduler and results come back on the main thread. The subscription
     * also goes into the shared composite, so clearing that composite cancels a load still in
     * flight.
     */
    private void subscribeLoad(PlaylistLoadCallback callback) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        subscription = Single.create(this::loadPlaylists)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playlists -> notifySuccess(callback, playlists),
                        throwable -> notifyError(callback, throwable));

        if (compositeDisposable != null) {
            compositeDisposable.add(subscription);
        }
    }

    /**
     * One NewPlaylistDialog is reused, but its listener is reset on each call. The dismiss
     * listener is attached only when the dialog fragment was created.
     */
    private void showCreateDialog() {
        if (newPlaylistDialog == null) {
            newPlaylistDialog = new NewPlaylistDialog(activity, compositeDisposable, sourceScreen);
        }

        newPlaylistDialog.setListener(playlist -> addSongsToNewPlaylist(playlist));
        CommonDialogFragment dialog = newPlaylistDialog.createDialog();
        if (dialog != null) {
            dialog.setDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));
        }
    }

    /**
     * Takes effect on the next load started by showDialog.
     */
    public void setExcludedPlaylist(Playlist playlist) {
        this.excludedPlaylist = playlist;
    }

    /**
     * The songs array is both copied into selectedSongs and handed to the adapter's forwarder.
     * createPending is reset so a previous unfinished create cannot reopen the picker.
     */
    public void showDialog(OnPlaylistAddedListener listener, Song... songs) {
        addedListener = listener;
        selectedSongs.clear();
        selectedSongs.addAll(Arrays.asList(songs));
        createPending = false;

        if (dialogView == null) {
            dialogView = activity.getLayoutInflater().inflate(R.layout.view_add_to_playlist, null);
            createNewPlaylistView = dialogView.findViewById(R.id.ll_create_new_playlist);
            progressBar = dialogView.findViewById(R.id.progress_bar);
            recyclerView = dialogView.findViewById(R.id.rv_items);
            recyclerView.setNestedScrollingEnabled(false);
        }

        // A fresh adapter starts empty; the loaded playlists are pushed into it by the load
        // callback.
        adapter = new ItemPlaylistAdapter(
                activity,
                new ArrayList<>(),
                new PlaylistSongsForwarder(this, songs)
        );
        adapter.setHideMoreButton(true);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        createNewPlaylistView.setOnClickListener(view -> onCreateNewClicked(view));
        progressBar.setVisibility(View.VISIBLE);

        // The progress bar is hidden on both success and error; on error the list stays empty.
        subscribeLoad(new PlaylistLoadCallback() {
            @Override
            public void onLoaded(List<Playlist> playlists) {
                View progressView = progressBar;
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }

                if (adapter != null) {
                    adapter.updatePlaylists(playlists);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                View progressView = progressBar;
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });

        List menuItems = Arrays.asList(
                BottomMenuLineOption.newInstance(),
                BottomMenuItemCustomViewOption.newInstance(dialogView)
        );
        BottomMenuOptions.BottomMenuOptionsBuilder builder = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.add_to_playlist)
                .setBottomMenuItems(menuItems);

        // The builder is captured by the runnable, so the menu opens 150 ms later with the view
        // already holding the adapter.
        handler.postDelayed(() -> showBottomMenu(builder), 150);
    }

    /**
     * Same as showDialog with no listener, so nothing is notified when songs are added.
     */
    public void show(Song... songs) {
        showDialog(null, songs);
    }

    public interface OnPlaylistAddedListener {
        void onPlaylistAdded(Playlist playlist);
    }

    /**
     * Internal bridge between the Rx subscription and the UI updates in showDialog.
     */
    private interface PlaylistLoadCallback {
        void onLoaded(List<Playlist> playlists);

        void onError(Throwable throwable);
    }
}
