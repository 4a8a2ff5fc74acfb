/*
 * Builds and shows two bottom-sheet menus: one with actions for a single artist and one that picks
 * the artist list's sort field and direction. showItemMenu wires each option id to
 * onItemMenuClick, which dispatches to ContextMenuHelper, ExcludeHelper, FragmentNavigator or
 * ShortcutHelper and logs the choice through FirebaseEvents. The add-to-playlist option first
 * loads the artist's songs on an io thread, then hands them to a lazily created
 * AddToPlaylistHelper on the main thread. showSortMenu preselects the stored sort and order; on
 * confirm it writes both back through PreferenceHelper and posts an ARTIST_SORT event on the
 * default EventBus. The optional CompositeDisposable comes from the caller and collects the
 * song-loading subscriptions.
 */
package app.artist;

import android.app.Dialog;
import android.view.View;

import app.playlist.action.AddToPlaylistHelper;

import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.ArtistSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.ContextMenuActions;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.helper.ContextMenuHelper;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption;
import com.obralix.music.utils.FragmentNavigator;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.events.EventEnvelope;
import app.di.AppModule;
import analytics.FirebaseEvents;
import bottomsheet.BottomMenuDialogFactory;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.List;

import callback.BottomMenuActionListener;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ArtistMenuPresenter {

    private final BaseActivity activity;
    /**
     * Owned by the caller. It stays null when the two-argument constructor is used and
     * setSubscription is never called, and then song-loading subscriptions are not added to any
     * container.
     */
    private CompositeDisposable subscription;
    /**
     * Created on the first successful song load and reused afterwards, so it keeps whatever
     * subscription was set at that moment.
     */
    private AddToPlaylistHelper songActions;
    /**
     * Passed to ContextMenuHelper, ExcludeHelper and AddToPlaylistHelper, and used as the first
     * argument of each logPopupEvent call to tag where the menu was opened.
     */
    private final String screenName;

    /**
     * Leaves subscription null; call setSubscription before any song load if those loads should be
     * disposed together with the owner.
     */
    public ArtistMenuPresenter(BaseActivity activity, String screenName) {
        this.activity = activity;
        this.screenName = screenName;
    }

    public ArtistMenuPresenter(BaseActivity activity, CompositeDisposable subscription, String screenName) {
        this.activity = activity;
        this.subscription = subscription;
        this.screenName = screenName;
    }

    // region add artist to play list

    private void addArtistToPlaylist(Artist artist) {
        // fetchSongs runs on the io scheduler because it queries the database. The result or any
        // error is delivered on the main thread, where the playlist picker or the toast is shown.
        Disposable d = Single.<List<Song>>create(emitter -> fetchSongs(artist, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSongsLoaded, this::onLoadError);
        if (subscription != null) {
            subscription.add(d);
        }
    }

    /**
     * Reads the artist-detail song sort field and direction from preferences, so the playlist
     * receives songs in the order the detail screen uses. Single.create routes an exception thrown
     * here to onLoadError instead of crashing the caller.
     */
    private void fetchSongs(Artist artist, SingleEmitter<List<Song>> emitter) {
        List<Song> songs = AppModule.getInstance().getDaoHelper().getSongListOfArtist(
                artist.getArtistName(),
                PreferenceHelper.getSongSortArtistDetailsBy(activity),
                PreferenceHelper.getSongSortArtistDetailsAscending(activity)
        );

        emitter.onSuccess(songs);
    }

    private void onSongsLoaded(List<Song> songs) {
        // Building the helper here, on the main thread, means it is never created when the menu is
        // opened but the playlist option is not chosen.
        if (songActions == null) {
            songActions = new AddToPlaylistHelper(activity, subscription, screenName);
        }
        songActions.show(songs.toArray(new Song[0]));
    }

    /**
     * Shows the generic error message instead of the playlist picker.
     */
    private void onLoadError(Throwable e) {
        DebugLog.loge(e.getCause());
        ToastUtils.showLong(activity.getString(R.string.msg_error_common));
    }
    // endregion

    // region menu artistdetails item methods

    private void onItemMenuClick(ContextMenuHelper helper, Artist artist, View view, Dialog dialog, BottomMenuItemOption option, List<Integer> items) {
        // A null option skips every action and both log calls, but the dialog is still dismissed
        // below.
        if (option != null) {
            String function = null;
            // Ids match those given to BottomMenuItemOptionWithIconOption in showItemMenu. For
            // example, tapping the entry built with id 5 reaches addArtistToPlaylist, which loads
            // songs asynchronously while the dialog closes at once.
            if (option.getId() == 1) {
                helper.handleContextAction(artist, ContextMenuActions.PLAY);
                FirebaseEvents.logExtraEvent("artist_menu", "Play");
                function = "play";
            } else if (option.getId() == 2) {
                helper.handleContextAction(artist, ContextMenuActions.SHUFFLE_ALL);
                FirebaseEvents.logExtraEvent("artist_menu", "Shuffle");
                function = "shuffle";
            } else if (option.getId() == 3) {
                helper.handleContextAction(artist, ContextMenuActions.PLAY_NEXT);
                FirebaseEvents.logExtraEvent("artist_menu", "PlayNext");
                function = "play_next";
            } else if (option.getId() == 4) {
                helper.handleContextAction(artist, ContextMenuActions.ADD_TO_QUEUE);
                FirebaseEvents.logExtraEvent("artist_menu", "AddToQueue");
                function = "add_to_queue";
            } else if (option.getId() == 5) {
                addArtistToPlaylist(artist);
                FirebaseEvents.logExtraEvent("artist_menu", "AddToPlaylist");
                function = "add_to_playlist";
            } else if (option.getId() == 6) {
                helper.handleContextAction(artist, ContextMenuActions.ADD_TO_FAVORITES);
                FirebaseEvents.logExtraEvent("artist_menu", "AddToFavorite");
                function = "add_to_favourite";
            } else if (option.getId() == 7) {
                ExcludeHelper.excludeArtist(activity, artist, screenName);
                FirebaseEvents.logExtraEvent("artist_menu", "AddToBlacklist");
                function = "add_to_blacklist";
            } else if (option.getId() == 8) {
                FragmentNavigator.openTagEditor(activity, artist);
                FirebaseEvents.logExtraEvent("artist_menu", "EditTags");
                function = "edit_tag";
            } else if (option.getId() == 9) {
                FragmentNavigator.openCoverEditor(activity, artist);
                FirebaseEvents.logExtraEvent("artist_menu", "ChangeCover");
                function = "change_cover";
            } else if (option.getId() == 10) {
                ShortcutHelper.getInstance().addShortcut(activity, artist);
                FirebaseEvents.logExtraEvent("artist_menu", "AddToHomeScreen");
                function = "add_to_home";
            } else if (option.getId() == 11) {
                helper.handleContextAction(artist, ContextMenuActions.DELETE);
                FirebaseEvents.logExtraEvent("artist_menu", "Delete");
                function = "delete";
            } else if (option.getId() == 12) {
                helper.handleContextAction(artist, ContextMenuActions.RENAME);
                FirebaseEvents.logExtraEvent("artist_menu", "Rename");
                function = "rename";
            }

            // Each handled id logs twice: a per-action extra event above and this popup event with
            // the snake_case name. An id with no branch reaches here with function still null.
            FirebaseEvents.logPopupEvent(screenName, function, "popup_artist_item_more");
        }
        dialog.dismiss();
    }

    /**
     * Unlike onItemMenuClick, this handler does not dismiss the dialog.
     */
    private void onShareClick(ContextMenuHelper helper, Artist artist, View view, Dialog dialog, List<Object> items, List<Integer> selectedIds) {
        helper.handleContextAction(artist, ContextMenuActions.SHARE);
        FirebaseEvents.logPopupEvent(screenName, "share", "popup_artist_item_more");
    }
    // endregion

    // region menu sort methods

    private void onSortCancel(View view, Dialog dialog, List<Object> items, List<Integer> selectedIds) {
        // Cancelling discards the switcher choices; nothing is written to preferences.
        dialog.dismiss();
        FirebaseEvents.logPopupEvent(screenName, "cancel", "popup_artist_sort");
    }

    /**
     * Runs on each switcher change and only logs; preferences change only on confirm. Group 101
     * holds sort-type ids 0 to 2 and group 102 holds order ids 16 and 17. For example, selecting
     * 17 in group 102 logs order_by_descending.
     */
    private void onSortChanged(int groupId, int selectedId) {
        // A zero or negative group id is ignored and nothing is logged.
        if (groupId > 0) {
            String function = null;
            if (groupId == 101) {
                if (selectedId == 0) {
                    function = "sort_by_title";
                } else if (selectedId == 1) {
                    function = "sort_by_no_of_album";
                } else if (selectedId == 2) {
                    function = "sort_by_no_of_tracks";
                }
            } else if (groupId == 102) {
                if (selectedId == 16) {
                    function = "order_by_ascending";
                } else if (selectedId == 17) {
                    function = "order_by_descending";
                }
            }

            FirebaseEvents.logPopupEvent(screenName, function, "popup_artist_sort");
        }
    }
    // endregion

    public void setSubscription(CompositeDisposable subscription) {
        // Affects later song loads only. Once songActions exists, the helper keeps the
        // subscription it was built with.
        this.subscription = subscription;
    }

    public void showItemMenu(Artist artist) {
        // A null artist shows no menu.
        if (artist == null) return;
        // The leading BottomMenuLineOption takes no id. The other entries carry ids 1 to 11, which
        // are the ids dispatched in onItemMenuClick.
        List<Object> bottomMenuItems = Arrays.asList(
                BottomMenuLineOption.newInstance(),
                BottomMenuItemOptionWithIconOption.newInstance(1, activity.getString(R.string.play), R.drawable.ic_menu_play),
                BottomMenuItemOptionWithIconOption.newInstance(2, activity.getString(R.string.play_shuffle), R.drawable.ic_shuffle),
                BottomMenuItemOptionWithIconOption.newInstance(3, activity.getString(R.string.str_action_play_next), R.drawable.ic_menu_play_next),
                BottomMenuItemOptionWithIconOption.newInstance(4, activity.getString(R.string.str_lbl_add_to_queue), R.drawable.ic_menu_add_to_queue),
                BottomMenuItemOptionWithIconOption.newInstance(5, activity.getString(R.string.str_add_to_playlist), R.drawable.ic_menu_add_to_playlist),
                BottomMenuItemOptionWithIconOption.newInstance(6, activity.getString(R.string.str_action_add_to_favorites), R.drawable.ic_menu_favorites),
                BottomMenuItemOptionWithIconOption.newInstance(7, activity.getString(R.string.str_s_add_to_blacklist), R.drawable.ic_menu_hide_folder),
                BottomMenuItemOptionWithIconOption.newInstance(8, activity.getString(R.string.str_mi_edit_song_tag), R.drawable.ic_menu_tags),
                BottomMenuItemOptionWithIconOption.newInstance(9, activity.getString(R.string.str_ch_cover_img), R.drawable.ic_menu_cover),
                BottomMenuItemOptionWithIconOption.newInstance(10, activity.getString(R.string.add_to_home_screen), R.drawable.ic_add_to_home),
                BottomMenuItemOptionWithIconOption.newInstance(11, activity.getString(R.string.str_mi_delete), R.drawable.ic_menu_delete)
        );

        // One helper is created per menu and captured by both callbacks, so item actions and share
        // go through the same ContextMenuHelper.
        ContextMenuHelper helper = new ContextMenuHelper(activity, screenName);

        BottomMenuOptions.BottomMenuOptionsBuilder builder = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(artist.getArtistName())
                .setBottomMenuItems(bottomMenuItems)
                .setSingleSelectItemCallback((v, d, i, its) -> onItemMenuClick(helper, artist, v, d, i, its))
                .setActionShareButton(BottomMenuActionButtonOption.newButtonWithListener((v, d, items, its) -> onShareClick(helper, artist, v, d, items, its)));

        BottomMenuDialogFactory.createForActivity(activity, builder.build());
    }

    public void showSortMenu() {
        // The stored preferences choose the initial switcher items: the sort's getType value in
        // group 101, and 16 for ascending or 17 for descending in group 102.
        ArtistSort sortBy = PreferenceHelper.getArtistSort(activity);
        boolean sortOrder = PreferenceHelper.getArtistSortAscending(activity);

        // Ids 0, 1 and 2 are compared with ArtistSort.getType here and passed back to
        // ArtistSort.getArtistSort on confirm, so they must stay aligned with those values. The
        // order ids 16 and 17 are kept apart from them so the selections of both groups can share
        // one id list.
        List<Object> bottomMenuItems = Arrays.asList(
                BottomMenuGroupSwitcherOption.newInstance(
                        101,
                        Arrays.asList(
                                BottomMenuItemSwitcherOption.newInstance(0, activity.getString(R.string.str_artist)),
                                BottomMenuItemSwitcherOption.newInstance(1, activity.getString(R.string.str_lbl_no_of_albums)),
                                BottomMenuItemSwitcherOption.newInstance(2, activity.getString(R.string.str_lbl_no_of_tracks))
                        )
                ).setSelectedId(sortBy.getType()),
                BottomMenuLineOption.newInstance(),
                BottomMenuGroupSwitcherOption.newInstance(
                        102,
                        Arrays.asList(
                                BottomMenuItemSwitcherOption.newInstance(16, activity.getString(R.string.str_lbl_ascending)),
                                BottomMenuItemSwitcherOption.newInstance(17, activity.getString(R.string.sort_descending))
                        )
                ).setSelectedId(sortOrder ? 16 : 17),
                BottomMenuLineOption.newInstance()
        );

        BottomMenuOptions.BottomMenuOptionsBuilder builder = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.str_lbl_sort_by)
                .setBottomMenuItems(bottomMenuItems)
                .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm, new BottomMenuActionListener<List<Object>>() {
                    @Override
                    public void onItemClicked(View view, Dialog dialog, List<Object> items, List<Integer> integers) {
                        // The integers list holds the selected ids of both groups. When it is
                        // empty nothing is saved or posted, but the dialog still closes and the
                        // confirm is logged.
                        if (!UtilsLib.isEmptyList(integers)) {
                            // Starts from the stored sort, so that sort is kept when no sort-type
                            // id was selected.
                            ArtistSort sortBy = PreferenceHelper.getArtistSort(activity);
                            // Ascending only when 16 is present; a list with neither 16 nor 17
                            // counts as descending. Example: [1, 16] gives sortAsc true, removing
                            // 16 leaves [1], and getArtistSort(1) becomes the new sort.
                            boolean sortAsc = integers.contains(16);

                            // Drop the order id so only the sort type id remains
                            integers.remove((Object) (!sortAsc ? 17 : 16));
                            if (integers.size() > 0) {
                                sortBy = ArtistSort.getArtistSort(integers.get(0));
                            }

                            // Both values are saved before the event is posted, so ARTIST_SORT
                            // subscribers that read the preferences see the new order.
                            PreferenceHelper.setArtistSortBy(activity, sortBy);
                            PreferenceHelper.setArtistSortAscending(activity, sortAsc);

                            EventBus.getDefault().post(new EventEnvelope(Event.ARTIST_SORT));
                        }

                        dialog.dismiss();
                        FirebaseEvents.logPopupEvent(screenName, "confirm", "popup_artist_sort");
                    }
                }))
                .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel, (v, d, items, integers) -> onSortCancel(v, d, items, integers)))
                .setCheckChangeListener((groupId, selectedId) -> onSortChanged(groupId, selectedId));

        BottomMenuDialogFactory.createForActivity(activity, builder.build());
    }
}
