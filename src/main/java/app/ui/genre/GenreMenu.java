/*
 * Builds two bottom-sheet menus for genres and turns the user's picks into actions and analytics
 * events. showGenreMenu lists numbered options, and onItemMenuClick routes the chosen id to a
 * ContextMenuHelper action, a navigator, the exclude helper, the shortcut helper or the playlist
 * flow. The playlist flow loads the genre's songs on an I/O thread and hands them on the main
 * thread to a lazily built AddToPlaylistHelper. showSortMenu offers a sort-field group and an
 * order group; onSortConfirm saves the selection to preferences and posts a GENRE_SORT event on
 * the default EventBus. The ids used to build each menu must match the ids the handlers test.
 */
package app.ui.genre;

import android.app.Dialog;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.GenreSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.ContextMenuActions;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.helper.ContextMenuHelper;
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

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;

import analytics.FirebaseEvents;
import app.di.AppModule;
import app.events.EventEnvelope;
import app.playlist.action.AddToPlaylistHelper;
import bottomsheet.BottomMenuDialogFactory;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

public class GenreMenu {

    private final BaseActivity activity;
    /**
     * Receives the playlist-load subscription; with the two-argument constructor it stays null
     * until setDisposables is called, and the subscription is then not tracked.
     */
    private CompositeDisposable disposables;
    /**
     * Passed to every popup analytics event and to the helpers this class creates.
     */
    private final String screenName;
    /**
     * Created on the first successful song load and reused afterwards, so it keeps the disposables
     * held at that moment even if setDisposables replaces them later.
     */
    private AddToPlaylistHelper playlistAdder;

    public GenreMenu(BaseActivity activity, CompositeDisposable disposables, String screenName) {
        this.activity = activity;
        this.disposables = disposables;
        this.screenName = screenName;
    }

    /**
     * Leaves disposables null; call setDisposables before the first add-to-playlist if the load
     * should be held by the caller's container.
     */
    public GenreMenu(BaseActivity activity, String screenName) {
        this.activity = activity;
        this.screenName = screenName;
    }

    private void addToPlaylist(Genre genre) {
        // The DAO query runs on an I/O scheduler, and the result or error is delivered on the main
        // thread, where the picker dialog and toasts are shown.
        Disposable subscription = Single.<List>create(emitter -> loadSongs(genre, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSongsLoaded, this::onLoadError);

        // Without a container the subscription runs to completion untracked.
        if (disposables != null) {
            disposables.add(subscription);
        }
    }

    private void loadSongs(Genre genre, SingleEmitter emitter) {
        // Songs are ordered by the field and direction stored in the genre-details song sort
        // preferences.
        emitter.onSuccess(AppModule.getInstance().getDaoHelper().getSongListOfGenre(genre.getGenreName(),
                PreferenceHelper.getSongSortGenreDetailsBy(activity),
                PreferenceHelper.getSongSortGenreDetailsAscending(activity)));
    }

    private void onSongsLoaded(List songs) {
        if (playlistAdder == null) {
            playlistAdder = new AddToPlaylistHelper(activity, disposables, screenName);
        }
        // The raw list is cast to Song elements, so the DAO result must hold Song objects or this
        // throws ClassCastException.
        playlistAdder.show(((List<Song>) songs).toArray(new Song[0]));
    }

    private void onLoadError(Throwable throwable) {
        // Logs the throwable's cause rather than the throwable itself, then shows a generic error
        // toast.
        DebugLog.loge(throwable.getCause());
        ToastUtils.showLong(activity.getString(R.string.msg_error_common));
    }

    /**
     * Maps the tapped option's id to an action: 1 play, 2 shuffle, 3 play next, 4 queue, 5 add to
     * playlist, 6 favorites, 12 rename, 7 blacklist, 8 tag editor, 9 cover editor, 10 home
     * shortcut, 11 delete. Each branch logs an extra event, and the chosen item name is logged
     * once more as a popup event.
     */
    private void onItemMenuClick(ContextMenuHelper contextMenuHelper, Genre genre, View v, Dialog dialog,
                                 BottomMenuItemOption option, List items) {
        // A null option skips all actions and logging but the dialog is still dismissed.
        if (option != null) {
            String itemName = null;
            if (option.getId() == 1)//play
            {
                contextMenuHelper.handleContextAction(genre, ContextMenuActions.PLAY);
                FirebaseEvents.logExtraEvent("genre_menu", "Play");
                itemName = "play";
            } else if (option.getId() == 2) {
                contextMenuHelper.handleContextAction(genre, ContextMenuActions.SHUFFLE_ALL);
                FirebaseEvents.logExtraEvent("genre_menu", "Shuffle");
                itemName = "shuffle";
            } else if (option.getId() == 3) {
                contextMenuHelper.handleContextAction(genre, ContextMenuActions.PLAY_NEXT);
                FirebaseEvents.logExtraEvent("genre_menu", "PlayNext");
                itemName = "play_next";
            } else if (option.getId() == 4) {
                contextMenuHelper.handleContextAction(genre, ContextMenuActions.ADD_TO_QUEUE);
                FirebaseEvents.logExtraEvent("genre_menu", "AddToQueue");
                itemName = "add_to_queue";
            } else if (option.getId() == 5)//add to playlist
            {
                // Runs asynchronously; the playlist picker opens only after the songs have loaded.
                addToPlaylist(genre);
                FirebaseEvents.logExtraEvent("genre_menu", "AddToPlaylist");
                itemName = "add_to_playlist";
            } else if (option.getId() == 6)//favorite
            {
                contextMenuHelper.handleContextAction(genre, ContextMenuActions.ADD_TO_FAVORITES);
                FirebaseEvents.logExtraEvent("genre_menu", "AddToFavorite");
                itemName = "add_to_favourite";
            } else if (option.getId() == 12) {
                contextMenuHelper.handleContextAction(genre, ContextMenuActions.RENAME);
                FirebaseEvents.logExtraEvent("genre_menu", "Rename");
                itemName = "rename";
            } else if (option.getId() == 7) {
                ExcludeHelper.excludeGenre(activity, genre, screenName);
                FirebaseEvents.logExtraEvent("genre_menu", "AddToBlacklist");
                itemName = "add_to_blacklist";
            } else if (option.getId() == 8)//edit tag
            {
                FragmentNavigator.openTagEditor(activity, genre);
                FirebaseEvents.logExtraEvent("genre_menu", "EditTags");
                itemName = "edit_tag";
            } else if (option.getId() == 9) {
                FragmentNavigator.openCoverEditor(activity, genre);
                FirebaseEvents.logExtraEvent("genre_menu", "ChangeCover");
                itemName = "change_cover";
            } else if (option.getId() == 10)//add to home
            {
                ShortcutHelper.getInstance().addShortcut(activity, genre);
                FirebaseEvents.logExtraEvent("genre_menu", "AddToHomeScreen");
                itemName = "add_to_home";
            } else if (option.getId() == 11) {
                contextMenuHelper.handleContextAction(genre, ContextMenuActions.DELETE);
                FirebaseEvents.logExtraEvent("genre_menu", "Delete");
                itemName = "delete";
            }

            // An id matched by no branch leaves itemName null, and the popup event is still logged
            // with null.
            FirebaseEvents.logPopupEvent(screenName, itemName, "popup_genres_item_more");
        }

        // Reached for every outcome, including a null option and unmatched ids.
        dialog.dismiss();
    }

    /**
     * Shares the genre and logs the tap; unlike the item callback, it does not dismiss the dialog.
     */
    private void onShareClick(ContextMenuHelper contextMenuHelper, Genre genre, View view, Dialog dialog, List items, List legacyPositions) {
        contextMenuHelper.handleContextAction(genre, ContextMenuActions.SHARE);
        FirebaseEvents.logPopupEvent(screenName, "share", "popup_genres_item_more");
    }

    /**
     * legacyPositions holds the selected item ids of both switcher groups. Example: [2, 16] gives
     * ascending true, removing 16 leaves [2], and the sort becomes GenreSort.getGenreSort(2); [17]
     * gives ascending false, leaves an empty list and keeps the current sort type.
     */
    private void onSortConfirm(View v, Dialog dialog, List items, List legacyPositions) {
        // A null or empty selection saves and logs nothing, but the dialog is still dismissed.
        if (!UtilsLib.isEmptyList(legacyPositions)) {
            GenreSort currentSortType = PreferenceHelper.getGenreSort(activity);

            // Any selection without 16, including one with neither order id, counts as descending.
            boolean ascending = legacyPositions.contains(16);

            // Drop the selected order id so that only the sort type id remains
            int orderId = ascending ? 16 : 17;
            // Boxing makes this remove the value 16 or 17; remove(int) would remove by index
            // instead. The caller's list is changed in place.
            legacyPositions.remove(Integer.valueOf(orderId));

            // Only the first remaining id is used as the sort type.
            GenreSort newSortType = legacyPositions.size() > 0 ?
                    GenreSort.getGenreSort((int) legacyPositions.get(0)) :
                    currentSortType;

            PreferenceHelper.setGenreSortBy(activity, newSortType);
            PreferenceHelper.setGenreSortAscending(activity, ascending);
            // Posted only after both preferences are written, so any receiver that reads them sees
            // the new sort.
            EventBus.getDefault().post(new EventEnvelope(Event.GENRE_SORT));

            FirebaseEvents.logPopupEvent(screenName, "confirm", "popup_genres_sort");
        }

        dialog.dismiss();
    }

    private void onSortCancel(View v, Dialog dialog, List items, List legacyPositions) {
        dialog.dismiss();
        FirebaseEvents.logPopupEvent(screenName, "cancel", "popup_genres_sort");
    }

    /**
     * Logs each switch tap before confirmation and saves nothing. In group 101, ids 0, 1 and 2
     * name title, track count and album count; in group 102, ids 16 and 17 name the order.
     */
    private void onSortSelected(int groupId, int selectedItemId) {
        // A non-positive group id logs nothing; any other unmatched group or id logs a null item
        // name.
        if (groupId > 0) {
            String itemName = null;
            switch (groupId) {
                case 101: // sort by
                    if (selectedItemId == 0) {
                        itemName = "sort_by_title";
                    } else if (selectedItemId == 1) {
                        itemName = "sort_by_no_of_tracks";
                    } else if (selectedItemId == 2) {
                        itemName = "sort_by_no_of_album";
                    }
                    break;
                case 102: // order
                    if (selectedItemId == 16) {
                        itemName = "order_by_ascending";
                    } else if (selectedItemId == 17) {
                        itemName = "order_by_descending";
                    }
                    break;
            }
            FirebaseEvents.logPopupEvent(screenName, itemName, "popup_genres_sort");
        }
    }

    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public void showGenreMenu(Genre genre) {
        // A null genre shows no menu.
        if (genre == null)
            return;
        // Ids are not in display order: cover (9) comes before blacklist (7) and tags (8).
        // onItemMenuClick dispatches by id, not by position.
        List list = Arrays.asList(
                BottomMenuLineOption.newInstance(),
                BottomMenuItemOptionWithIconOption.newInstance(1, activity.getString(R.string.play), R.drawable.ic_menu_play),
                BottomMenuItemOptionWithIconOption.newInstance(2, activity.getString(R.string.play_shuffle), R.drawable.ic_shuffle),
                BottomMenuItemOptionWithIconOption.newInstance(3, activity.getString(R.string.str_action_play_next), R.drawable.ic_menu_play_next),
                BottomMenuItemOptionWithIconOption.newInstance(4, activity.getString(R.string.str_lbl_add_to_queue), R.drawable.ic_menu_add_to_queue),
                BottomMenuItemOptionWithIconOption.newInstance(5, activity.getString(R.string.str_add_to_playlist), R.drawable.ic_menu_add_to_playlist),
                BottomMenuItemOptionWithIconOption.newInstance(6, activity.getString(R.string.str_action_add_to_favorites), R.drawable.ic_menu_favorites),
                BottomMenuItemOptionWithIconOption.newInstance(9, activity.getString(R.string.str_ch_cover_img), R.drawable.ic_menu_cover),
                BottomMenuItemOptionWithIconOption.newInstance(7, activity.getString(R.string.str_s_add_to_blacklist), R.drawable.ic_menu_hide_folder),
                BottomMenuItemOptionWithIconOption.newInstance(8, activity.getString(R.string.str_mi_edit_song_tag), R.drawable.ic_menu_tags),
                BottomMenuItemOptionWithIconOption.newInstance(10, activity.getString(R.string.add_to_home_screen), R.drawable.ic_add_to_home),
                BottomMenuItemOptionWithIconOption.newInstance(11, activity.getString(R.string.str_mi_delete), R.drawable.ic_menu_delete)
        );
        // One helper per menu, shared by the item callback and the share button.
        ContextMenuHelper helper = new ContextMenuHelper(activity, screenName);

        BottomMenuDialogFactory.createForActivity(activity,
                new BottomMenuOptions.BottomMenuOptionsBuilder()
                        .setTitle(genre.getGenreName())
                        .setBottomMenuItems(list)
                        .setSingleSelectItemCallback((v, dialog, option, legacyPositions) ->
                                onItemMenuClick(helper, genre, v, dialog, option, legacyPositions))
                        .setActionShareButton(BottomMenuActionButtonOption.newButtonWithListener((v, dialog, items, legacyPositions) ->
                                onShareClick(helper, genre, v, dialog, items, legacyPositions)))
                        .build());
    }

    public void showSortMenu() {
        // Current preferences decide which switch in each group starts selected.
        GenreSort currentSortType = PreferenceHelper.getGenreSort(activity);
        boolean currentOrderAsc = PreferenceHelper.getGenreSortAscending(activity);

        List list = Arrays.asList(
                BottomMenuGroupSwitcherOption.newInstance(101,
                        Arrays.asList(BottomMenuItemSwitcherOption.newInstance(0, activity.getString(R.string.str_lbl_name)),
                                BottomMenuItemSwitcherOption.newInstance(2, activity.getString(R.string.str_lbl_no_of_albums)),
                                BottomMenuItemSwitcherOption.newInstance(1, activity.getString(R.string.str_lbl_no_of_tracks)))
                ).setSelectedId(currentSortType.getType()),
                BottomMenuLineOption.newInstance(),
                BottomMenuGroupSwitcherOption.newInstance(102,
                        Arrays.asList(BottomMenuItemSwitcherOption.newInstance(16, activity.getString(R.string.str_lbl_ascending)),
                                BottomMenuItemSwitcherOption.newInstance(17, activity.getString(R.string.sort_descending)))
                ).setSelectedId(!currentOrderAsc ? 17 : 16),
                BottomMenuLineOption.newInstance());

        BottomMenuDialogFactory.createForActivity(activity,
                new BottomMenuOptions.BottomMenuOptionsBuilder()
                        .setTitle(R.string.str_lbl_sort_by)
                        .setBottomMenuItems(list)
                        .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm,
                                (v, dialog, items, legacyPositions) -> onSortConfirm(v, dialog, items, legacyPositions)))
                        .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel,
                                (v, dialog, items, legacyPositions) -> onSortCancel(v, dialog, items, legacyPositions)))
                        .setCheckChangeListener((groupId, selectedItemId) -> onSortSelected(groupId, selectedItemId))
                        .build());
    }
}
