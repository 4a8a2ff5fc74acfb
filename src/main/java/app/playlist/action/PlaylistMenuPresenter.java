/*
 * Builds and handles three bottom-sheet menus for playlists: an action menu for one playlist, a
 * "more" menu for the playlist screen, and a sort menu. Each show method puts option objects with
 * numeric ids into a list and passes it to BottomMenuDialogFactory. A tap comes back to a private
 * handler that branches on the id, runs the action, logs analytics events tagged with screenName
 * and dismisses the dialog. Loading a playlist's songs and deleting empty playlists run on the io
 * scheduler and deliver results on the main thread. Their Disposables join the shared
 * CompositeDisposable when one is set.
 */
package app.playlist.action;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.backup.BackupPlaylistHelper;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.PlaylistSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.ContextMenuActions;
import com.obralix.music.helper.ContextMenuHelper;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.tageditor.ActivityChangeCover;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BaseBottomMenuItem;
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.playlist2.SongListLoader;
import app.playlist3.PlaylistDefaults;

import app.dialog.DialogUtils;

import analytics.FirebaseEvents;

import app.events.EventEnvelope;

import app.di.AppModule;

import bottomsheet.BottomMenuDialogFactory;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import org.greenrobot.eventbus.EventBus;

import callback.BottomMenuActionListener;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistMenuPresenter {
    /**
     * Supplies strings, preferences and dialogs, and starts other screens; every menu and handler
     * depends on it.
     */
    private final BaseActivity activity;

    /**
     * Passed as the first argument of every logPopupEvent call and to helpers, so all analytics
     * from one presenter share a screen tag.
     */
    private final String screenName;

    /**
     * Stays null after the two-argument constructor until setDisposables is called; while null,
     * background subscriptions are not tracked and run to completion. The same reference goes to
     * SongListLoader and AddToPlaylistHelper.
     */
    private CompositeDisposable disposables;

    /**
     * Holds the last delete-empty-playlists confirmation, so a second request while it is showing
     * is ignored instead of stacking another dialog.
     */
    private MaterialDialog dialog;
    /**
     * Created on the first "add to playlist" result and reused after that. It keeps the
     * disposables it got at creation, so a later setDisposables does not reach it.
     */
    private AddToPlaylistHelper songsManager;

    public PlaylistMenuPresenter(BaseActivity activity, String screenName) {
        this.activity = activity;
        this.screenName = screenName;
    }

    public PlaylistMenuPresenter(BaseActivity activity, CompositeDisposable disposables, String screenName) {
        this.activity = activity;
        this.disposables = disposables;
        this.screenName = screenName;
    }

    /**
     * Lets the anonymous cancel listener in showSortMenu read screenName through the enclosing
     * instance.
     */
    static String getScreenName(PlaylistMenuPresenter presenter) {
        return presenter.screenName;
    }

    /**
     * Affects only subscriptions started after the call; earlier ones stay wherever they were
     * added.
     */
    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    /**
     * A null playlist returns before any menu is built.
     */
    public void showPlaylistItemMenu(Playlist playlist) {
        if (playlist == null) return;

        // These ids, and the literal ids 1–5, 7 and 10 below, must match the branches in
        // onPlaylistMenuClick. The optional items are kept in locals so they can be removed by
        // reference below.
        final int FAVORITE_ACTION_ID = 6;
        final int RENAME_ACTION_ID = 8;
        final int CHANGE_COVER_ACTION_ID = 9;
        final int DELETE_ACTION_ID = 11;
        final int BACKUP_ACTION_ID = 12;

        BottomMenuItemOptionWithIconOption favoriteItem = BottomMenuItemOptionWithIconOption.newInstance(FAVORITE_ACTION_ID, activity.getString(R.string.str_action_add_to_favorites), R.drawable.ic_menu_favorites);
        BottomMenuItemOptionWithIconOption renameItem = BottomMenuItemOptionWithIconOption.newInstance(RENAME_ACTION_ID, activity.getString(R.string.str_mi_rename), R.drawable.ic_menu_tags);
        BottomMenuItemOptionWithIconOption changeCoverItem = BottomMenuItemOptionWithIconOption.newInstance(CHANGE_COVER_ACTION_ID, activity.getString(R.string.str_ch_cover_img), R.drawable.ic_menu_cover);
        BottomMenuItemOptionWithIconOption deleteItem = BottomMenuItemOptionWithIconOption.newInstance(DELETE_ACTION_ID, activity.getString(R.string.str_mi_delete), R.drawable.ic_menu_delete);
        BottomMenuItemOptionWithIconOption backupItem = BottomMenuItemOptionWithIconOption.newInstance(BACKUP_ACTION_ID, activity.getString(R.string.txt_backup), R.drawable.ic_menu_backup2);

        // Copied into an ArrayList because the fixed-size list from Arrays.asList would throw
        // UnsupportedOperationException on the remove calls below.
        List<Object> queueOptions = new ArrayList<>(Arrays.asList(
                BottomMenuLineOption.newInstance(),
                BottomMenuItemOptionWithIconOption.newInstance(1, activity.getString(R.string.play), R.drawable.ic_menu_play),
                BottomMenuItemOptionWithIconOption.newInstance(2, activity.getString(R.string.play_shuffle), R.drawable.ic_shuffle),
                BottomMenuItemOptionWithIconOption.newInstance(3, activity.getString(R.string.str_action_play_next), R.drawable.ic_menu_play_next),
                BottomMenuItemOptionWithIconOption.newInstance(4, activity.getString(R.string.str_lbl_add_to_queue), R.drawable.ic_menu_add_to_queue),
                BottomMenuItemOptionWithIconOption.newInstance(5, activity.getString(R.string.str_add_to_playlist), R.drawable.ic_menu_add_to_playlist),
                favoriteItem,
                BottomMenuItemOptionWithIconOption.newInstance(7, activity.getString(R.string.str_s_add_to_blacklist), R.drawable.ic_menu_hide_folder),
                renameItem,
                changeCoverItem,
                BottomMenuItemOptionWithIconOption.newInstance(10, activity.getString(R.string.add_to_home_screen), R.drawable.ic_add_to_home),
                deleteItem,
                backupItem
        ));
        // Auto playlists lose rename, cover and delete. The favorites one also loses "add to
        // favorites", and the other auto playlists lose backup. Example: for the favorites
        // playlist, 13 entries drop to 9 (divider, ids 1–5, 7, 10, 12); for another auto playlist,
        // 9 remain (divider, ids 1–7, 10).
        if (PlaylistDefaults.isAutoPlaylist(playlist)) {
            queueOptions.remove(renameItem);
            queueOptions.remove(changeCoverItem);
            queueOptions.remove(deleteItem);
            if (playlist.getFavorite()) queueOptions.remove(favoriteItem);
            else queueOptions.remove(backupItem);
        }

        // One helper per menu shown, shared by the item callback and the share button.
        final ContextMenuHelper helper = new ContextMenuHelper(activity, screenName);
        BottomMenuOptions.BottomMenuOptionsBuilder menuOptionsBuilder = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(playlist.getShowedPlaylistName())
                .setBottomMenuItems(queueOptions)
                .setSingleSelectItemCallback((view, dialog, option, items) ->
                        onPlaylistMenuClick(helper, playlist, view, dialog, option, items))
                .setActionShareButton(BottomMenuActionButtonOption.newButtonWithListener((view, dialog, items, selectedItems) ->
                        sharePlaylist(helper, playlist, view, dialog, items, selectedItems)));
        BottomMenuDialogFactory.createForActivity(activity, menuOptionsBuilder.build());
    }

    /**
     * Only one branch runs for a given id. An id with no branch leaves menuClickedAction null, and
     * null is still logged. A null option skips both the action and the log, but the dialog is
     * still dismissed.
     */
    private void onPlaylistMenuClick(ContextMenuHelper helper, Playlist playlist, View view, Dialog dialog, BottomMenuItemOption option, List<Integer> items) {
        if (option != null) {
            String menuClickedAction = null;
            if (option.getId() == 1) {
                menuClickedAction = "play";
                helper.handleContextAction(playlist, ContextMenuActions.PLAY);
                FirebaseEvents.logExtraEvent("playlist_menu", "Play");
            } else if (option.getId() == 2) {
                menuClickedAction = "shuffle";
                helper.handleContextAction(playlist, ContextMenuActions.SHUFFLE_ALL);
                FirebaseEvents.logExtraEvent("playlist_menu", "Shuffle");
            } else if (option.getId() == 3) {
                menuClickedAction = "play_next";
                helper.handleContextAction(playlist, ContextMenuActions.PLAY_NEXT);
                FirebaseEvents.logExtraEvent("playlist_menu", "PlayNext");
            } else if (option.getId() == 4) {
                menuClickedAction = "add_to_queue";
                helper.handleContextAction(playlist, ContextMenuActions.ADD_TO_QUEUE);
                FirebaseEvents.logExtraEvent("playlist_menu", "AddToQueue");
            } else if (option.getId() == 5) {
                menuClickedAction = "add_to_playlist";
                // Starts an asynchronous load, so the playlist picker appears later, after this
                // menu has been dismissed.
                addSongsToPlaylist(playlist);
                FirebaseEvents.logExtraEvent("playlist_menu", "AddToPlaylist");
            } else if (option.getId() == 6) {
                menuClickedAction = "add_to_favourite";
                helper.handleContextAction(playlist, ContextMenuActions.ADD_TO_FAVORITES);
                FirebaseEvents.logExtraEvent("playlist_menu", "AddToFavorite");
            } else if (option.getId() == 7) {
                menuClickedAction = "add_to_blacklist";
                ExcludeHelper.excludePlaylist(activity, playlist, screenName);
                FirebaseEvents.logExtraEvent("playlist_menu", "AddToBlacklist");
            } else if (option.getId() == 8) {
                menuClickedAction = "rename";
                helper.handleContextAction(playlist, ContextMenuActions.RENAME);
                FirebaseEvents.logExtraEvent("playlist_menu", "Rename");
            } else if (option.getId() == 9) {
                menuClickedAction = "change_cover";
                Intent intent = new Intent(activity, ActivityChangeCover.class);
                // Only these two extras go to ActivityChangeCover from here; the keys and the
                // value 2 must match what that screen reads.
                intent.putExtra("EDIT_COVER_TYPE_KEY", 2);
                intent.putExtra("EDIT_COVER_PLID", playlist.getId());
                activity.startActivity(intent);
                FirebaseEvents.logExtraEvent("playlist_menu", "ChangeCover");
            } else if (option.getId() == 10) {
                menuClickedAction = "add_to_home";
                ShortcutHelper.getInstance().addShortcut(activity, playlist);
                FirebaseEvents.logExtraEvent("playlist_menu", "AddToHomeScreen");
            } else if (option.getId() == 11) {
                menuClickedAction = "delete";
                helper.handleContextAction(playlist, ContextMenuActions.DELETE);
                FirebaseEvents.logExtraEvent("playlist_menu", "Delete");
            } else if (option.getId() == 12) {
                menuClickedAction = "backup";
                // The backup helper takes a list, so this single playlist is wrapped in a
                // one-element list.
                List<Playlist> playlists = new ArrayList<>();
                playlists.add(playlist);
                BackupPlaylistHelper.showBackupDialog(activity, playlists);
                // Backup logs two extra events; the shared popup event below adds a third.
                FirebaseEvents.logExtraEvent("backup_playlist", "backup_one");
                FirebaseEvents.logExtraEvent("playlist_menu", "Backup");
            }
            // Runs for every non-null option after its branch, with the action name set by that
            // branch.
            FirebaseEvents.logPopupEvent(
                    screenName,
                    menuClickedAction,
                    "popup_playlist_item_more"
            );
        }
        // Dismisses even when option is null, so the menu never stays open after a callback.
        dialog.dismiss();
    }

    /**
     * Logs a "share" popup event after the helper's SHARE action. Unlike the item handler, it does
     * not dismiss the dialog.
     */
    private void sharePlaylist(ContextMenuHelper helper, Playlist playlist, View view, Dialog dialog, List<Object> items, List<Integer> selectedItemIds) {
        helper.handleContextAction(playlist, ContextMenuActions.SHARE);
        FirebaseEvents.logPopupEvent(
                this.screenName,
                "share",
                "popup_playlist_item_more"
        );
    }

    /**
     * Songs load on the io thread through loadPlaylistSongs. The result reaches
     * onPlaylistSongsLoaded on the main thread, and any failure goes to onError, which shows a
     * generic toast.
     */
    private void addSongsToPlaylist(Playlist playlist) {
        Disposable disposable = Single.<List<Song>>create(emitter -> loadPlaylistSongs(playlist, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> onPlaylistSongsLoaded(playlist, songs), throwable -> onError(throwable));
        if (disposables != null) disposables.add(disposable);
    }

    /**
     * Returns while a previous confirmation is still showing, which keeps at most one visible.
     */
    private void showDeleteEmptyPlaylistConfirm() {
        if (dialog != null && dialog.isShowing()) return;
        // Inside the lambdas, "dialog" is the callback parameter, not the field. The positive
        // button leads to deletion and the negative one only logs.
        dialog = DialogUtils.showTitledDialog(activity
                , activity.getString(R.string.action_delete_empty_playlist)
                , activity.getString(R.string.msg_confirm_delete_empty_playlist)
                , activity.getString(R.string.delete)
                , (dialog, which) -> onDeleteConfirmed(dialog, which)
                , (dialog, which) -> onDeleteCancelled(dialog, which));
    }

    /**
     * onClick is run only for the "manage" entry and may be null.
     */
    public void showMoreMenu(Runnable onClick) {
        final int HIDE_SMART_PLAYLIST_ACTION_ID = 3;
        BottomMenuItemOptionWithIconOption hideSmartPLItem = BottomMenuItemOptionWithIconOption.newInstance(HIDE_SMART_PLAYLIST_ACTION_ID, activity.getString(R.string.action_hide_smart_playlist), R.drawable.ic_menu_hide);
        // Only one of "show" (id 4) and "hide" (id 3) is listed, picked from the current
        // preference. Example: with smart playlists hidden, id 4 appears.
        BottomMenuItemOptionWithIconOption showSmartPLItem = !PreferenceHelper.isShowSmartPlaylist(activity)
                ? BottomMenuItemOptionWithIconOption.newInstance(4, activity.getString(R.string.action_show_smart_playlist), R.drawable.ic_menu_show) : hideSmartPLItem;
        // A fixed-size list is enough here because nothing is removed from it.
        List<Object> items = Arrays.asList(
                BottomMenuLineOption.newInstance(),
                BottomMenuItemOptionWithIconOption.newInstance(1, activity.getString(R.string.action_backup_all_playlists), R.drawable.ic_menu_backup2),
                BottomMenuItemOptionWithIconOption.newInstance(2, activity.getString(R.string.action_restore_playlist), R.drawable.ic_menu_file_restore),
                showSmartPLItem,
                BottomMenuItemOptionWithIconOption.newInstance(5, activity.getString(R.string.action_delete_empty_playlist), R.drawable.ic_menu_delete_empty),
                BottomMenuItemOptionWithIconOption.newInstance(6, activity.getString(R.string.action_manage), R.drawable.ic_menu_manage)
        );

        BottomMenuOptions.BottomMenuOptionsBuilder menuOptionsBuilder = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.more)
                .setBottomMenuItems(items)
                .setSingleSelectItemCallback((view, dialog, option, selectedIds) -> onMoreMenuClick(onClick, view, dialog, option, selectedIds));
        BottomMenuDialogFactory.createForActivity(activity, menuOptionsBuilder.build());
    }

    /**
     * Starts the background deletion, then logs the confirm. The log does not wait for the result.
     */
    private void onDeleteConfirmed(MaterialDialog dialog, DialogAction which) {
        deleteEmptyPlaylists();
        FirebaseEvents.logPopupEvent(
                this.screenName,
                "delete",
                "popup_delete"
        );
    }

    private void onDeleteCancelled(MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logPopupEvent(
                this.screenName,
                "cancel",
                "popup_delete"
        );
    }

    /**
     * The progress indicator is shown before work starts and hidden in both result callbacks
     * unless the activity has been destroyed by then.
     */
    private void deleteEmptyPlaylists() {
        if (activity == null) return;

        activity.showLoadingProgress();
        // Any exception thrown inside loadEmptyPlaylists is routed by Single.create to
        // onEmptyPlaylistsDeleteFailed.
        Disposable disposable = Single.create(this::loadEmptyPlaylists)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEmptyPlaylistsDeleted, this::onEmptyPlaylistsDeleteFailed);
        if (disposables != null) disposables.add(disposable);
    }

    /**
     * Same dispatch pattern as the playlist menu. Id 5 only opens the confirmation; the deletion
     * waits for onDeleteConfirmed.
     */
    private void onMoreMenuClick(Runnable onClick, View view, Dialog dialog, BottomMenuItemOption option, List<Integer> items) {
        if (option != null) {
            String menuClickedAction = null;
            if (option.getId() == 1) {
                menuClickedAction = "backup_all";
                BackupPlaylistHelper.backupAllOnLaunch(activity);
                FirebaseEvents.logExtraEvent("main_screen_action", "playlist_backup_all_playlists");
            } else if (option.getId() == 2) {
                menuClickedAction = "restore";
                BackupPlaylistHelper.showListFileRestore(activity);
                FirebaseEvents.logExtraEvent("main_screen_action", "playlist_restore_playlist");
            } else if (option.getId() == 3) {
                menuClickedAction = "hide_smart_playlist";
                // Changes the preference that showMoreMenu reads, so the next "more" menu offers
                // the opposite entry.
                PreferenceHelper.hideSmartPlaylist(activity);
                FirebaseEvents.logExtraEvent("main_screen_action", "playlist_hide_smart_playlist");
            } else if (option.getId() == 4) {
                menuClickedAction = "show_smart_playlist";
                PreferenceHelper.showSmartPlaylist(activity);
                FirebaseEvents.logExtraEvent("main_screen_action", "playlist_show_smart_playlist");
            } else if (option.getId() == 5) {
                menuClickedAction = "delete_empty_playlist";
                FirebaseEvents.logExtraEvent("main_screen_action", "playlist_delete_empty_playlist");
                showDeleteEmptyPlaylistConfirm();
            } else if (option.getId() == 6) {
                menuClickedAction = "manage";
                // Checked because callers may pass null; the event is still logged.
                if (onClick != null) {
                    onClick.run();
                }
                FirebaseEvents.logExtraEvent("main_screen_action", "playlist_show_manage_playlist");
            }

            FirebaseEvents.logPopupEvent(
                    this.screenName,
                    menuClickedAction,
                    "popup_more"
            );
        }
        dialog.dismiss();
    }

    /**
     * Logs the throwable's cause rather than the throwable itself. The toast and progress change
     * are skipped once the activity is destroyed.
     */
    private void onEmptyPlaylistsDeleteFailed(Throwable throwable) {
        DebugLog.loge(throwable.getCause());
        if (activity.isDestroyed()) {
            return;
        }
        activity.hideLoadingProgress();
        ToastUtils.showLong(activity.getString(R.string.msg_delete_empty_playlist_failed));
    }

    /**
     * Shows the success toast however many playlists were removed, including none.
     */
    private void onEmptyPlaylistsDeleted(List<Playlist> deletedPlaylists) {
        if (activity.isDestroyed()) {
            return;
        }
        activity.hideLoadingProgress();
        ToastUtils.showLong(activity.getString(R.string.msg_delete_empty_playlist_success));
    }

    /**
     * Runs on the io thread. It reads playlists with the saved sort, direction and smart-playlist
     * flag, so only playlists included by that flag are checked. Each song list is reset before
     * its size is read, and the list of empty playlists is emitted even when it is empty.
     */
    private void loadEmptyPlaylists(SingleEmitter<List<Playlist>> emitter) {
        GreenDAOHelper daoHelper = AppModule.getInstance().getDaoHelper();
        List<Playlist> allPlaylists = daoHelper.getPlaylistList(
                PreferenceHelper.getPlaylistSort(activity),
                PreferenceHelper.isPlaylistSortAscending(activity),
                PreferenceHelper.isShowSmartPlaylist(activity)
        );
        List<Playlist> emptyPlaylists = new ArrayList<>();
        for (Playlist playlist : allPlaylists) {
            playlist.resetSongList();
            if (playlist.getSongShowInPlaylist().size() == 0) emptyPlaylists.add(playlist);
        }
        // Skips the DAO delete when no playlist is empty.
        if (!UtilsLib.isEmptyList(emptyPlaylists)) {
            daoHelper.deletePlayLists(emptyPlaylists);
        }

        emitter.onSuccess(emptyPlaylists);
    }

    /**
     * Unlike the delete callbacks, this does not check whether the activity is destroyed before
     * showing the toast.
     */
    private void onError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        ToastUtils.showLong(activity.getString(R.string.msg_error_common));
    }

    /**
     * Marks the source playlist as excluded on the shared helper, then passes the songs as an
     * array.
     */
    private void onPlaylistSongsLoaded(Playlist playlist, List<Song> songs) {
        if (activity == null) return;

        if (songsManager == null) {
            songsManager = new AddToPlaylistHelper(activity, disposables, screenName);
        }
        songsManager.setExcludedPlaylist(playlist);
        songsManager.show(songs.toArray(new Song[0]));
    }

    private void loadPlaylistSongs(Playlist playlist, SingleEmitter<List<Song>> emitter) {
        // The loader runs synchronously on the calling io thread, and its result is emitted as the
        // single value.
        emitter.onSuccess(new SongListLoader(activity, disposables, playlist).loadSongs());
    }

    /**
     * Group 101 holds sort types 1–4, and group 102 holds ascending (16) and descending (17). Both
     * groups start on the saved preferences, so the saved sort type must be one of ids 1–4 for the
     * type group to show a selection.
     */
    public void showSortMenu() {
        final int TITLE_ID = 101;
        final int ORDER_ID = 102;

        PlaylistSort sort = PreferenceHelper.getPlaylistSort(activity);
        boolean isOrderAsc = PreferenceHelper.isPlaylistSortAscending(activity);
        List<Object> items = Arrays.asList(
                BottomMenuGroupSwitcherOption.newInstance(TITLE_ID,
                        Arrays.asList(
                                BottomMenuItemSwitcherOption.newInstance(1, activity.getString(R.string.lbl_user_manual)),
                                BottomMenuItemSwitcherOption.newInstance(2, activity.getString(R.string.str_pl_name)),
                                BottomMenuItemSwitcherOption.newInstance(3, activity.getString(R.string.str_lbl_date_added)),
                                BottomMenuItemSwitcherOption.newInstance(4, activity.getString(R.string.str_lbl_date_modified))
                        )).setSelectedId(sort.getType()),
                BottomMenuLineOption.newInstance(),
                BottomMenuGroupSwitcherOption.newInstance(ORDER_ID,
                        Arrays.asList(
                                BottomMenuItemSwitcherOption.newInstance(16, activity.getString(R.string.str_lbl_ascending)),
                                BottomMenuItemSwitcherOption.newInstance(17, activity.getString(R.string.sort_descending))
                        )).setSelectedId(isOrderAsc ? 16 : 17),
                BottomMenuLineOption.newInstance()
        );

        BottomMenuOptions.BottomMenuOptionsBuilder menuOptionsBuilder = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.str_lbl_sort_by)
                .setBottomMenuItems(items)
                .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm,
                        (view, dialog, menuItems, selectedItems) -> onSortConfirmed(view, dialog, menuItems, selectedItems)))
                .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel, new BottomMenuActionListener<List<Object>>() {
                    // Cancel only dismisses and logs; preferences stay unchanged.
                    @Override
                    public void onItemClicked(View v, Dialog dialog, List<Object> items, List<Integer> selectedItemIds) {
                        dialog.dismiss();
                        FirebaseEvents.logPopupEvent(
                                getScreenName(PlaylistMenuPresenter.this),
                                "cancel",
                                "popup_playlist_sort"
                        );
                    }
                })).setCheckChangeListener((groupId, itemId) -> trackSortSelection(groupId, itemId));
        BottomMenuDialogFactory.createForActivity(activity, menuOptionsBuilder.build());
    }

    /**
     * The literals 101 and 102 mirror TITLE_ID and ORDER_ID in showSortMenu. A group id of 0 or
     * less logs nothing, and an unmatched item id logs a null action.
     */
    private void trackSortSelection(int groupId, int itemId) {
        if (groupId > 0) {
            String sortAction = null;
            switch (groupId) {
                case 101:
                    switch (itemId) {
                        case 1:
                            sortAction = "sort_by_user_manual";
                            break;
                        case 2:
                            sortAction = "sort_by_title";
                            break;
                        case 3:
                            sortAction = "sort_by_date_added";
                            break;
                        case 4:
                            sortAction = "sort_by_date_modified";
                            break;
                        case 5:
                            sortAction = "sort_by_number_of_songs";
                            break;
                    }
                    break;

                case 102:
                    switch (itemId) {
                        case 16:
                            sortAction = "order_by_ascending";
                            break;

                        case 17:
                            sortAction = "order_by_descending";
                            break;
                    }
                    break;
            }

            FirebaseEvents.logPopupEvent(
                    this.screenName,
                    sortAction,
                    "popup_playlist_sort"
            );
        }
    }

    /**
     * selectedIds is changed in place. Example: [3, 17] makes isOrderChanged false, removes 17,
     * and saves sort type 3 with descending order; [16] alone leaves an empty list, so the old
     * sort is kept with ascending order. Any id left after removal counts as a sort type, and the
     * first one is taken.
     */
    private void onSortConfirmed(View v, Dialog dialog, List<Object> items, List<Integer> selectedIds) {
        if (!UtilsLib.isEmptyList(selectedIds)) {
            PlaylistSort oldSort = PreferenceHelper.getPlaylistSort(activity);
            boolean isOrderChanged = selectedIds.contains(16);
            // Drop the order id so that only the sort type id is left
            selectedIds.remove(Integer.valueOf(isOrderChanged ? 16 : 17));
            PlaylistSort newSort = selectedIds.size() > 0 ? PlaylistSort.getPlaylistSort(selectedIds.get(0)) : oldSort;
            PreferenceHelper.setPlaylistSort(activity, newSort);
            PreferenceHelper.setPlaylistSortAscending(activity, isOrderChanged);
            // Posts PLAYLIST_SORT only when something was saved, so subscribers can reload with
            // the new order.
            EventBus.getDefault().post(new EventEnvelope(Event.PLAYLIST_SORT));
        }
        // Dismissal and the "confirm" log happen even with no selection.
        dialog.dismiss();

        FirebaseEvents.logPopupEvent(
                this.screenName,
                "confirm",
                "popup_playlist_sort"
        );
    }
}
