/*
 * Builds two bottom-sheet menus: a per-album action menu and an album sort dialog. A per-album
 * choice is dispatched by its numeric id to ContextMenuHelper, ExcludeHelper, FragmentNavigator,
 * ShortcutHelper or the add-to-playlist flow, and is logged to FirebaseEvents with the screen
 * name. The sort dialog saves the chosen field and direction to preferences and posts ALBUM_SORT
 * on EventBus, which AlbumListPresenter answers by re-sorting its cached list. Add-to-playlist
 * loads the album's songs on an io thread. Its subscription is tracked only when a
 * CompositeDisposable was given through the three-argument constructor or setDisposables.
 */
package app.album;

import android.app.Dialog;
import android.view.View;

import app.di.AppModule;
import app.events.EventEnvelope;
import app.playlist.action.AddToPlaylistHelper;

import analytics.FirebaseEvents;

import bottomsheet.BottomMenuDialogFactory;

import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.AlbumSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.ContextMenuActions;
import com.obralix.music.helper.ContextMenuHelper;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;

import callback.BottomMenuActionListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

public class AlbumMenuHelper {
    private final BaseActivity activity;
    private final String screenName;
    /**
     * Null after the two-argument constructor unless setDisposables is called. In that case the
     * add-to-playlist subscription is not stored anywhere.
     */
    private CompositeDisposable disposables;
    /**
     * Created on first use and then reused. It keeps the disposables value from that moment, so a
     * later setDisposables does not reach it.
     */
    private AddToPlaylistHelper songsDialog;

    public AlbumMenuHelper(BaseActivity activity, String screenName) {
        this.activity = activity;
        this.screenName = screenName;
    }

    public AlbumMenuHelper(BaseActivity activity, CompositeDisposable disposables, String screenName) {
        this.activity = activity;
        this.disposables = disposables;
        this.screenName = screenName;
    }

    /**
     * These static accessors are how the anonymous confirm listener in showSortMenu reads the
     * activity and screen name.
     */
    static BaseActivity getActivity(AlbumMenuHelper helper) {
        return helper.activity;
    }

    static String getScreenName(AlbumMenuHelper helper) {
        return helper.screenName;
    }

    /**
     * A null album returns without showing anything. Item ids are action keys for onMenuItemClick,
     * not positions: change cover (9) is listed before edit tags (8).
     */
    public void showAlbumMenu(final Album album) {
        if (album == null) return;

        List bottomMenuItems = Arrays.asList(
                BottomMenuLineOption.newInstance(),
                BottomMenuItemOptionWithIconOption.newInstance(1, activity.getString(R.string.play), R.drawable.ic_menu_play),
                BottomMenuItemOptionWithIconOption.newInstance(2, activity.getString(R.string.play_shuffle), R.drawable.ic_shuffle),
                BottomMenuItemOptionWithIconOption.newInstance(3, activity.getString(R.string.str_action_play_next), R.drawable.ic_menu_play_next),
                BottomMenuItemOptionWithIconOption.newInstance(4, activity.getString(R.string.str_lbl_add_to_queue), R.drawable.ic_menu_add_to_queue),
                BottomMenuItemOptionWithIconOption.newInstance(5, activity.getString(R.string.str_add_to_playlist), R.drawable.ic_menu_add_to_playlist),
                BottomMenuItemOptionWithIconOption.newInstance(6, activity.getString(R.string.str_action_add_to_favorites), R.drawable.ic_menu_favorites),
                BottomMenuItemOptionWithIconOption.newInstance(7, activity.getString(R.string.str_s_add_to_blacklist), R.drawable.ic_menu_hide_folder),
                BottomMenuItemOptionWithIconOption.newInstance(9, activity.getString(R.string.str_ch_cover_img), R.drawable.ic_menu_cover),
                BottomMenuItemOptionWithIconOption.newInstance(8, activity.getString(R.string.str_lbl_edit_tag), R.drawable.ic_menu_tags),
                BottomMenuItemOptionWithIconOption.newInstance(10, activity.getString(R.string.add_to_home_screen), R.drawable.ic_add_to_home),
                BottomMenuItemOptionWithIconOption.newInstance(11, activity.getString(R.string.str_mi_delete), R.drawable.ic_menu_delete)
        );

        // One helper per opened menu, shared by the item callback and the share button.
        ContextMenuHelper menuHelper = new ContextMenuHelper(activity, screenName);
        BottomMenuOptions menuOptions = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(album.getAlbumName())
                .setBottomMenuItems(bottomMenuItems)
                .setSingleSelectItemCallback((view, dialog, selectedItem, selectedIds) ->
                        onMenuItemClick(menuHelper, album, view, dialog, selectedItem, selectedIds))
                .setActionShareButton(BottomMenuActionButtonOption.newButtonWithListener((view, dialog, selectedItem, selectedIds) ->
                        onShareClick(menuHelper, album, view, dialog, selectedItem, selectedIds)))
                .build();

        BottomMenuDialogFactory.createForActivity(activity, menuOptions);
    }

    /**
     * Group 101 holds the sort-by ids 0 title, 2 artist and 1 track count. Group 102 holds 16
     * ascending and 17 descending. The preselected ids come from the stored preferences, so the
     * group 101 ids must equal AlbumSort type values for setSelectedId and AlbumSort.getAlbumSort
     * to agree.
     */
    public void showSortMenu() {
        AlbumSort albumSort = PreferenceHelper.getAlbumSort(activity);
        boolean isSortAscending = PreferenceHelper.getAlbumSortAscending(activity);

        List sortByMenuItems = Arrays.asList(
                BottomMenuGroupSwitcherOption.newInstance(101,
                        Arrays.asList(BottomMenuItemSwitcherOption.newInstance(0, activity.getString(R.string.str_lbl_title)),
                                BottomMenuItemSwitcherOption.newInstance(2, activity.getString(R.string.str_artist)),
                                BottomMenuItemSwitcherOption.newInstance(1, activity.getString(R.string.str_lbl_no_of_tracks)))
                )
                .setSelectedId(albumSort.getType()),
                BottomMenuLineOption.newInstance(),
                BottomMenuGroupSwitcherOption.newInstance(102,
                        Arrays.asList(BottomMenuItemSwitcherOption.newInstance(16, activity.getString(R.string.str_lbl_ascending)),
                                BottomMenuItemSwitcherOption.newInstance(17, activity.getString(R.string.sort_descending)))
                )
                .setSelectedId(isSortAscending ? 16 : 17),
                BottomMenuLineOption.newInstance()
        );

        BottomMenuOptions menuOptions = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.str_lbl_sort_by)
                .setBottomMenuItems(sortByMenuItems)
                .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm, new BottomMenuActionListener<List<Object>>() {
                    @Override
                    public void onItemClicked(View view, Dialog dialog, List<Object> selectedItem, List<Integer> selectedIds) {
                        // An empty selection saves nothing, but the dialog is still dismissed and
                        // the confirm is still logged. For example, [2, 17] gives descending;
                        // removing 17 leaves [2], which maps to the artist sort. If only an order
                        // id was selected, the stored sort field is kept.
                        if (!UtilsLib.isEmptyList(selectedIds)) {
                            AlbumSort selectedSort = PreferenceHelper.getAlbumSort(getActivity(AlbumMenuHelper.this));
                            boolean isAscending = selectedIds.contains(16);

                            // Drop the order id so only the sort-by id is left
                            selectedIds.remove(Integer.valueOf(isAscending ? 16 : 17));
                            // Integer.valueOf above forces remove(Object). A bare int would remove
                            // by position instead.
                            selectedSort = (selectedIds.size() > 0) ? AlbumSort.getAlbumSort(selectedIds.get(0)) : selectedSort;

                            PreferenceHelper.setAlbumSortBy(getActivity(AlbumMenuHelper.this), selectedSort);
                            PreferenceHelper.setAlbumSortAscending(getActivity(AlbumMenuHelper.this), isAscending);
                            // Posted after both preferences are written, because the presenter
                            // reads them back when it re-sorts.
                            EventBus.getDefault().post(new EventEnvelope(Event.ALBUM_SORT));
                        }
                        dialog.dismiss();

                        FirebaseEvents.logPopupEvent(getScreenName(AlbumMenuHelper.this), "confirm", "popup_album_sort");
                    }
                }))
                .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel, (view, dialog, selectedItem, selectedIds) ->
                        onSortCancel(view, dialog, selectedItem, selectedIds)))
                .setCheckChangeListener((groupId, itemSelected) -> onSortOptionSelected(groupId, itemSelected))
                .build();

        // Group switch changes are only logged as they happen. Nothing is saved until confirm.
        BottomMenuDialogFactory.createForActivity(activity, menuOptions);
    }

    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    /**
     * Songs are fetched on the io thread and the playlist dialog opens on the main thread.
     * Failures go to showError.
     */
    private void addAlbumToPlaylist(final Album album) {
        Disposable dis = Single.<List>create(emitter -> fetchSongs(album, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAddToPlaylist, this::showError);

        if (disposables != null) {
            disposables.add(dis);
        }
    }

    /**
     * Songs are looked up by album name and come back ordered by the song-in-album sort
     * preferences, so the playlist receives them in that order.
     */
    private void fetchSongs(Album album, SingleEmitter source) {
        source.onSuccess(AppModule.getInstance()
                .getDaoHelper()
                .getSongListInAlbum(album.getAlbumName(),
                        PreferenceHelper.getSongSortInAlbumBy(activity),
                        PreferenceHelper.getSongSortInAlbumAscending(activity)));
    }

    /**
     * The first call fixes the helper's disposables and screen name for all later calls. The list
     * is converted to a Song array for show.
     */
    private void showAddToPlaylist(List songs) {
        if (songsDialog == null) {
            songsDialog = new AddToPlaylistHelper(activity, disposables, screenName);
        }
        songsDialog.show((Song[]) songs.toArray(new Song[0]));
    }

    /**
     * Logs the throwable's cause and shows the generic error toast.
     */
    private void showError(Throwable throwable) {
        DebugLog.loge(throwable.getCause());
        ToastUtils.showLong(activity.getString(R.string.msg_error_common));
    }

    /**
     * Maps the selected id to its action and an analytics label. A null selection only dismisses
     * the dialog. An unmatched id still logs a popup event, with a null label. The dialog is
     * dismissed after every selection.
     */
    private void onMenuItemClick(ContextMenuHelper menuHelper, Album album, View view, Dialog dialog, BottomMenuItemOption selectedItem,  List selectedIds) {
        String logType = null;
        if (selectedItem != null) {
            if (selectedItem.getId() == 1) {
                menuHelper.handleContextAction(album, ContextMenuActions.PLAY);
                FirebaseEvents.logExtraEvent("album_menu", "Play");
                logType = "play";

            } else if (selectedItem.getId() == 2) {
                menuHelper.handleContextAction(album, ContextMenuActions.SHUFFLE_ALL);
                FirebaseEvents.logExtraEvent("album_menu", "Shuffle");
                logType = "shuffle";

            } else if (selectedItem.getId() == 3) {
                menuHelper.handleContextAction(album, ContextMenuActions.PLAY_NEXT);
                FirebaseEvents.logExtraEvent("album_menu", "PlayNext");
                logType = "play_next";

            } else if (selectedItem.getId() == 4) {
                menuHelper.handleContextAction(album, ContextMenuActions.ADD_TO_QUEUE);
                FirebaseEvents.logExtraEvent("album_menu", "AddToQueue");
                logType = "add_to_queue";

            } else if (selectedItem.getId() == 5) {
                // Unlike the other actions, this one is asynchronous: the dialog closes before the
                // songs are loaded.
                addAlbumToPlaylist(album);
                FirebaseEvents.logExtraEvent("album_menu", "AddToPlaylist");
                logType = "add_to_playlist";

            } else if (selectedItem.getId() == 6) {
                menuHelper.handleContextAction(album, ContextMenuActions.ADD_TO_FAVORITES);
                FirebaseEvents.logExtraEvent("album_menu", "AddToFavorite");
                logType = "add_to_favourite";

            } else if (selectedItem.getId() == 7) {
                ExcludeHelper.excludeAlbum(activity, album, screenName);
                FirebaseEvents.logExtraEvent("album_menu", "AddToBlacklist");
                logType = "add_to_blacklist";

            } else if (selectedItem.getId() == 8) {
                FragmentNavigator.openTagEditor(activity, album);
                FirebaseEvents.logExtraEvent("album_menu", "EditTags");
                logType = "edit_tag";

            } else if (selectedItem.getId() == 9) {
                FragmentNavigator.openCoverEditor(activity, album);
                FirebaseEvents.logExtraEvent("album_menu", "ChangeCover");
                logType = "change_cover";

            } else if (selectedItem.getId() == 10) {
                ShortcutHelper.getInstance().addShortcut(activity, album);
                FirebaseEvents.logExtraEvent("album_menu", "AddToHomeScreen");
                logType = "add_to_home";

            } else if (selectedItem.getId() == 11) {
                menuHelper.handleContextAction(album, ContextMenuActions.DELETE);
                FirebaseEvents.logExtraEvent("album_menu", "Delete");
                logType = "delete";

            } else if (selectedItem.getId() == 12) {
                menuHelper.handleContextAction(album, ContextMenuActions.RENAME);
                FirebaseEvents.logExtraEvent("album_menu", "Rename");
                logType = "rename";
            }
            FirebaseEvents.logPopupEvent(screenName, logType, "popup_album_item_more");
        }
        dialog.dismiss();
    }

    /**
     * Leaves the menu dialog open, unlike the item callback.
     */
    private void onShareClick(ContextMenuHelper menuHelper, Album album, View view, Dialog dialog, List selectedItem, List selectedIds) {
        menuHelper.handleContextAction(album, ContextMenuActions.SHARE);
        FirebaseEvents.logPopupEvent(screenName, "share", "popup_album_item_more");
    }

    /**
     * Dismisses without touching preferences, so the stored sort stays as it was.
     */
    private void onSortCancel(View view, Dialog dialog, List selectedItem, List selectedIds) {
        dialog.dismiss();
        FirebaseEvents.logPopupEvent(screenName, "cancel", "popup_album_sort");
    }

    /**
     * Logs each toggle in the sort dialog before confirm. A group id of 0 or less logs nothing,
     * and an unknown item id logs a null label. The ids here must mirror those built in
     * showSortMenu.
     */
    private void onSortOptionSelected(int groupId, int itemSelected) {
        String log = null;
        if (groupId > 0) {
            switch (groupId) {
                case 101:
                    if (itemSelected == 0) {
                        log = "sort_by_title";
                    } else if (itemSelected == 1) {
                        log = "sort_by_no_of_tracks";
                    } else if (itemSelected == 2) {
                        log = "sort_by_artist";
                    }
                    break;
                case 102:
                    if (itemSelected == 16) {
                        log = "order_by_ascending";
                    } else if (itemSelected == 17) {
                        log = "order_by_descending";
                    }
                    break;
            }
            FirebaseEvents.logPopupEvent(screenName, log, "popup_album_sort");
        }
    }
}
