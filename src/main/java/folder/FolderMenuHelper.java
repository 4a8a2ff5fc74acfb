/*
 * Builds the folder screen's bottom-sheet menus and carries out what the user picks: a per-folder
 * action menu, a three-item more menu, a scan menu and a folder sort menu. Each show method
 * assembles numbered options, wires lambdas into a BottomMenuOptions builder and hands the result
 * to BottomMenuDialogFactory. The matching handler then switches on the picked option's id, so the
 * ids in each item list and the switch cases must stay in step. Handlers share the activity, the
 * screen name, an optional CompositeDisposable and a lazily created AddToPlaylistHelper, and log
 * analytics through FirebaseEvents. They report changes by writing PreferenceHelper values and
 * posting EventEnvelope events on the default EventBus.
 */
package folder;

import android.app.Dialog;
import android.view.View;

import app.playlist.action.AddToPlaylistHelper;

import com.blankj.utilcode.util.ToastUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.FolderSort;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.firebase.events.screen_event.audio.AudioFolderDetailEv;
import com.obralix.music.firebase.events.screen_event.audio.AudioFolderEv;
import com.obralix.music.helper.ContextMenuActions;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.helper.ContextMenuHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.shortcut.ShortcutHelper;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import bottomsheet.BottomMenuDialogFactory;
import bottomsheet.FolderInfoDialog;

import app.events.EventEnvelope;

import analytics.FirebaseEvents;

import app.di.AppModule;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FolderMenuHelper {
    private final BaseActivity activity;
    /**
     * Passed to every helper, dialog and analytics call so each logged event carries the screen
     * that opened the menu.
     */
    private final String screenName;
    /**
     * Stays null when the two-argument constructor is used until setDisposable is called; it is
     * handed to AddToPlaylistHelper and ContextMenuHelper as is, and only the audiobook action
     * checks it for null before adding to it.
     */
    private CompositeDisposable disposable;

    /**
     * Created on the first add-to-playlist pick from either the folder menu or the more menu and
     * reused afterwards, so it receives whatever disposable the field held at that first moment.
     */
    private AddToPlaylistHelper playlistCreator;

    /**
     * Leaves disposable null; callers that need subscriptions tracked should use the
     * three-argument form or call setDisposable before showing a menu.
     */
    public FolderMenuHelper(final BaseActivity activity, final String screenName) {
        this.activity = activity;
        this.screenName = screenName;
    }

    public FolderMenuHelper(final BaseActivity activity, CompositeDisposable disposable, final String screenName) {
        this.activity = activity;
        this.disposable = disposable;
        this.screenName = screenName;
    }

    /**
     * Affects only helpers created after this call, because playlistCreator may already have been
     * built with the earlier value.
     */
    public void setDisposable(CompositeDisposable disposable) {
        this.disposable = disposable;
    }

    /*===================== Menu check folder-info =====================*/
    private void onInfoClick(Folder folder, View view, Dialog dialog, List selectedOptions, List switcherOptions) {
        // Runs from the menu's info action button; the menu is closed first, then the folder info
        // dialog opens and the popup event is logged.
        dialog.dismiss();
        showFolderInfo(folder);
        FirebaseEvents.logPopupEvent(screenName, "info", "popup_folder_item_more");
    }

    /**
     * Public so other callers can open the same info dialog without going through the menu.
     */
    public void showFolderInfo(Folder folder) {
        FolderInfoDialog.show(activity, folder, screenName);
    }

    /*===================== Menu check folder-share =====================*/
    // Share folder
    private void onShareClick(Folder folder, View view, Dialog dialog, List selectedOptions, List switcherOptions) {
        // Runs from the menu's share action button; closes the menu, then shares the folder's
        // songIncludeList and logs the share.
        dialog.dismiss();
        MusicUtils.shareSongs(activity, folder.songIncludeList);
        FirebaseEvents.logPopupEvent(screenName, "share", "popup_folder_item_more");
    }

    /*===================== Menu check =====================*/
    public void showFolderMenu(Folder folder) {
        // Read once when the menu is built; play, shuffle, both queue actions and favorites act on
        // this captured list, while add-to-playlist reads the folder's list again at click time.
        final List<Song> songInFolders = folder.getSongIncludeList();
        // Decides which of the two pin entries is shown: id 13 to pin or id 14 to unpin.
        boolean isFolderPinned = PreferenceHelper.hasFolderPin(activity, folder.getPath());

        BottomMenuItemOptionWithIconOption pinOption =
                BottomMenuItemOptionWithIconOption.newInstance(13,
                        activity.getString(R.string.pin_to_top), R.drawable.ic_pin_top);
        // For a pinned folder the menu shows id 14 (unpin), otherwise it reuses the id 13 pin
        // option, so only one of the two cases can be picked from a given menu.
        BottomMenuItemOptionWithIconOption pinStateOption = isFolderPinned
                ? BottomMenuItemOptionWithIconOption.newInstance(14,
                        activity.getString(R.string.unpin_from_top), R.drawable.ic_unpin_top)
                : pinOption;

        // Display order follows this list; the numeric ids are what handleFolderMenuOption
        // switches on, so an id changed here must be changed there too.
        List items = Arrays.asList(
                BottomMenuLineOption.newInstance(),
                BottomMenuItemOptionWithIconOption.newInstance(4,
                        activity.getString(R.string.play), R.drawable.ic_play_small_white),

                BottomMenuItemOptionWithIconOption.newInstance(5,
                        activity.getString(R.string.play_shuffle), R.drawable._ic_play_shuffle),

                BottomMenuItemOptionWithIconOption.newInstance(6,
                        activity.getString(R.string.play_next), R.drawable.ic_play_next),

                BottomMenuItemOptionWithIconOption.newInstance(7,
                        activity.getString(R.string.add_to_queue), R.drawable.ic_add_queue),

                BottomMenuItemOptionWithIconOption.newInstance(8,
                        activity.getString(R.string.add_to_playlist), R.drawable.ic_add_playlist),

                BottomMenuItemOptionWithIconOption.newInstance(10,
                        activity.getString(R.string.str_add_to_favorite), R.drawable.ic_favorites),

                BottomMenuItemOptionWithIconOption.newInstance(11,
                        activity.getString(R.string.str_s_add_to_blacklist), R.drawable.ic_blacklist),
                pinStateOption,
                BottomMenuItemOptionWithIconOption.newInstance(15,
                        activity.getString(R.string.add_to_home_screen), R.drawable.ic_add_to_home),

                BottomMenuItemOptionWithIconOption.newInstance(16,
                        activity.getString(R.string.delete), R.drawable.ic_delete)

        );

        // The folder name becomes the title; the info and share buttons go to their own handlers,
        // and every list item goes through the single-select callback.
        BottomMenuOptions options = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(folder.getName())
                .setActionInfoButton(BottomMenuActionButtonOption.newButtonWithListener((v, d, so, o) -> {
                    onInfoClick(folder, v, d, so, o);
                }))
                .setActionShareButton(BottomMenuActionButtonOption.newButtonWithListener((v, d, so, o) -> {
                    onShareClick(folder, v, d, so, o);
                }))
                .setSingleSelectItemCallback((v, d, so, o) -> handleFolderMenuOption(songInFolders, folder, v, d, so, o))
                .setBottomMenuItems(items)
                .build();
        BottomMenuDialogFactory.createForActivity(activity, options);
    }

    // handle check menu option click
    private void handleFolderMenuOption(List<Song> songInFolders, Folder folder, View view, Dialog dialog,
                                        BottomMenuItemOption selectedOptions,
                                        List switcherOptions) {
        // Returns before dismissing or logging, so a null pick leaves the menu open and records
        // nothing.
        if (selectedOptions == null) return;
        // An id not matched by any case leaves this null, and it is still passed to logPopupEvent
        // after the switch.
        String logText = null;

        switch (selectedOptions.getId()) {
            case 4:
                // Only play checks for an empty folder and shows a toast; the other actions pass
                // the list on whatever its size.
                if (songInFolders.isEmpty()) {
                    MusicUtils.showToastRes(activity, R.string.str_s_no_song_to_play, "no_songplay");
                } else {
                    // Starts from index 0 of the folder's list.
                    MusicPlayer.playAllShuffled(activity, songInFolders, 0, true);
                }
                FirebaseEvents.logExtraEvent("folder_menu", "Play");
                logText = "play";
                break;

            case 5:
                MusicPlayer.playSongsInShuffleMode(activity, songInFolders, true);
                FirebaseEvents.logExtraEvent("folder_menu", "Shuffle");
                logText = "shuffle";
                break;

            case 6:
                MusicPlayer.addToPlayingQueue(songInFolders);
                FirebaseEvents.logExtraEvent("folder_menu", "PlayNext");
                logText = "play_next";
                break;

            case 7:
                MusicPlayer.addToQueue(songInFolders);
                FirebaseEvents.logExtraEvent("folder_menu", "AddToQueue");
                logText = "add_to_queue";
                break;

            case 8:
                // Built lazily and shared with the more menu's save-as-playlist action.
                if (playlistCreator == null) {
                    playlistCreator = new AddToPlaylistHelper(activity, disposable, screenName);
                }
                // Converts the folder's current list to an array at click time rather than using
                // the captured songInFolders.
                playlistCreator.show(folder.getSongIncludeList().toArray(new Song[0]));
                FirebaseEvents.logExtraEvent("folder_menu", "AddToPlaylist");
                logText = "add_to_playlist";
                break;

            case 10:
                // A new ContextMenuHelper is made on each pick and given the current disposable
                // before it adds every song in the folder to favorites.
                ContextMenuHelper contextMenuHelper = new ContextMenuHelper(activity, screenName);
                contextMenuHelper.setDisposable(disposable);
                contextMenuHelper.performSongActions(songInFolders, ContextMenuActions.ADD_TO_FAVORITES, "");
                FirebaseEvents.logExtraEvent("folder_menu", "AddFavorite");
                logText = "add_to_favourite";
                break;

            case 11:
                // Hands the whole folder to ExcludeHelper; the menu does not refresh the list
                // itself.
                ExcludeHelper.excludeFolder(activity, folder);
                FirebaseEvents.logExtraEvent("folder_menu", "AddToBlacklist");
                logText = "add_to_blacklist";
                break;

            case 13:
                // The pin is written to preferences before the event is posted because the
                // presenter reloads on this event and splits folders into pinned and unpinned by
                // reading that same preference.
                EventEnvelope pinEvent = new EventEnvelope(Event.FOLDER_ADD_TO_TOP);
                pinEvent.setPath(folder.getPath());
                pinEvent.setTitle(folder.getName());
                // Stores the path and title taken back from the event, so the saved pin and the
                // posted event always carry the same values.
                PreferenceHelper.addFolderPin(activity, pinEvent.getPath(), pinEvent.getTitle());
                EventBus.getDefault().post(pinEvent);
                FirebaseEvents.logExtraEvent("folder_menu", "PinToTop");
                logText = "pin_to_top";
                break;

            case 14:
                // Mirrors the pin case: the preference is removed before posting so a reload
                // triggered by the event no longer sees the folder as pinned.
                EventEnvelope unpinEvent = new EventEnvelope(Event.FOLDER_REMOVE_FROM_TOP);
                unpinEvent.setPath(folder.getPath());
                unpinEvent.setTitle(folder.getName());
                PreferenceHelper.removeFolderPin(activity, unpinEvent.getPath());
                EventBus.getDefault().post(unpinEvent);
                FirebaseEvents.logExtraEvent("folder_menu", "Unpin");
                logText = "unpin_to_top";
                break;

            case 15:
                // Creates a home-screen shortcut for this folder through the ShortcutHelper
                // singleton.
                ShortcutHelper.getInstance().addShortcut(activity, folder);
                FirebaseEvents.logExtraEvent("folder_menu", "AddToHomeScreen");
                logText = "add_to_home";
                break;

            case 16:
                // Opens the delete confirmation before the menu is dismissed below.
                confirmDeleteFolder(folder, screenName);
                FirebaseEvents.logExtraEvent("folder_menu", "Delete");
                logText = "delete";
                break;
        }

        // Logged once for every handled pick, then the menu is closed; only the null-selection
        // path skips both.
        FirebaseEvents.logPopupEvent(screenName, logText, "popup_folder_item_more");
        dialog.dismiss();
    }

    /**
     * Returns without showing anything for a null folder.
     */
    private void confirmDeleteFolder(Folder folder, String screenName) {
        if (folder == null) {
            return;
        }
        // Songs are fetched again from the database by folder id, sorted by name ascending, not
        // taken from the folder's in-memory list, so the list and count can include songs the
        // presenter filtered out by duration.
        GreenDAOHelper daoHelper = AppModule.getInstance().getDaoHelper();
        String title = activity.getString(R.string.str_folder_trash_confirm);
        // Example: a folder named Music at /sdcard/Music with 12 songs gives "Music: /sdcard/Music
        // ", then a new line, the track-count label, " 12" and a final new line.
        String content = folder.getName() + ": " + folder.getPath() + " ";
        List<Song> songs = daoHelper.getSongListInFolder(folder.getId(), SongSort.NAME, true);
        // When the query returns null the track-count line is left out, and the confirmation is
        // still shown with a null song list.
        if (songs != null) {
            content += "\n" + activity.getString(R.string.str_lbl_no_of_tracks) + " " + songs.size() + "\n";
        }
        MusicUtils.showDeleteSongsWithTitle(activity, songs, title, content, screenName);
    }

    /*===================== Menu more =====================*/
    public void showMoreMenu(final Folder folder, OptionCallback callback) {

        // The ids 4, 5 and 6 here mean save as playlist, save as book and blacklist; they reuse
        // numbers from the folder menu but go to a different handler.
        List items = Arrays.asList(
                BottomMenuLineOption.newInstance(),
                BottomMenuItemOptionWithIconOption.newInstance(4,
                        activity.getString(R.string.save_as_playlist), R.drawable.ic_menu_add_to_playlist),

                BottomMenuItemOptionWithIconOption.newInstance(5,
                        activity.getString(R.string.save_as_books), R.drawable.ic_menu_add_to_books),

                BottomMenuItemOptionWithIconOption.newInstance(6,
                        activity.getString(R.string.save_to_black_list), R.drawable.ic_add_blacklist));

        // No info or share buttons here; the title is a fixed string resource.
        BottomMenuOptions options = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.more)
                .setSingleSelectItemCallback((v, d, so, o) -> handleMoreMenuOption(folder, callback, v, d, so, o))
                .setBottomMenuItems(items)
                .build();
        BottomMenuDialogFactory.createForActivity(activity, options);
    }

    // handle more menu option click
    private void handleMoreMenuOption(Folder folder, OptionCallback callback, View view,
                                      Dialog dialog, BottomMenuItemOption selectedOptions,
                                      List switcherOptions
    ) {
        // Unlike the folder menu, this closes the menu before any check, so even a null pick
        // dismisses it.
        dialog.dismiss();
        if (selectedOptions == null) {
            return;
        }
        // An empty or null folder stops every option with a toast, before any id is looked at.
        if (folder == null || folder.getSongIncludeList().isEmpty()) {
            ToastUtils.showShort(activity.getString(R.string.str_no_song_folder));
            return;
        }
        switch (selectedOptions.getId()) {
            case 4:
                // Shares the lazily built helper with the folder menu's add-to-playlist action.
                if (playlistCreator == null) {
                    playlistCreator = new AddToPlaylistHelper(activity, disposable, screenName);
                }
                playlistCreator.show(folder.getSongIncludeList().toArray(new Song[0]));
                FirebaseEvents.logClickEvent(AudioFolderDetailEv.SAVE_AS_PLAYLIST);
                break;

            case 5:
                // The audiobook subscription is tracked only when a CompositeDisposable was
                // supplied.
                Disposable bookDisposable = MusicUtils.addSongsToAudioBook(activity, folder.getSongIncludeList());
                if (disposable != null) {
                    disposable.add(bookDisposable);
                }
                FirebaseEvents.logClickEvent(AudioFolderDetailEv.SAVE_AS_BOOK);
                break;

            case 6:
                ExcludeHelper.excludeFolder(activity, folder);
                if (callback != null) {
                    // Only the blacklist option notifies the caller, passing 6 after the folder
                    // has been excluded.
                    callback.onOptionSelected(6);
                }
                FirebaseEvents.logClickEvent(AudioFolderDetailEv.ADD_TO_BLACKLIST);
                break;
        }
    }

    /*===================== Menu scanning =====================*/
    public void showScanMenu(OptionCallback callback) {

        // Each of the three ids is forwarded unchanged to the caller's OptionCallback, which
        // decides what blacklist, directory and scan mean.
        List items = Arrays.asList(
                BottomMenuLineOption.newInstance(),
                BottomMenuItemOptionWithIconOption.newInstance(1,
                        activity.getString(R.string.blacklist), R.drawable.ic_blacklist),

                BottomMenuItemOptionWithIconOption.newInstance(2,
                        activity.getString(R.string.directory), R.drawable.ic_directory),

                BottomMenuItemOptionWithIconOption.newInstance(3,
                        activity.getString(R.string.scan_music), R.drawable.ic_scan_music));

        // The title is the same more string as the more menu.
        BottomMenuOptions options = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.more)
                .setSingleSelectItemCallback((v, d, so, o) -> handleScanMenuOption(callback, v, d, so, o))
                .setBottomMenuItems(items)
                .build();
        BottomMenuDialogFactory.createForActivity(activity, options);
    }

    // handle scan menu option click
    private static void handleScanMenuOption(OptionCallback callback, View view, Dialog dialog,
                                             BottomMenuItemOption selectedOptions,
                                             List switcherOptions) {

        // Needs no instance state: it closes the menu, relays the id to the callback when one is
        // set, and logs a click; a null pick closes the menu but does nothing else.
        dialog.dismiss();
        if (selectedOptions == null) return;
        switch (selectedOptions.getId()) {
            case 1:
                if (callback != null) {
                    callback.onOptionSelected(1);
                }
                FirebaseEvents.logClickEvent(AudioFolderEv.POPUP_ITEM_FOLDER_BLACKLIST);
                break;

            case 2:
                if (callback != null) {
                    callback.onOptionSelected(2);
                }
                FirebaseEvents.logClickEvent(AudioFolderEv.POPUP_ITEM_FOLDER_DIRECTORY);
                break;

            case 3:
                if (callback != null) {
                    callback.onOptionSelected(3);
                }
                FirebaseEvents.logClickEvent(AudioFolderEv.POPUP_ITEM_FOLDER_SCAN);
                break;
        }
    }

    /*===================== Menu sort =====================*/
    public void showSortMenu() {
        // The saved sort field and direction preselect the two switcher groups.
        FolderSort folderSort = PreferenceHelper.getFolderSort(activity);
        boolean sortAscending = PreferenceHelper.getFolderSortAscending(activity);

        // Group 101 holds sort-by ids 1 and 2 and is preselected with folderSort.getType(), so
        // those type values must equal the option ids; group 102 holds the order ids 16 and 17.
        List items = Arrays.asList(
                BottomMenuGroupSwitcherOption.newInstance(
                        101,
                        Arrays.asList(
                                BottomMenuItemSwitcherOption.newInstance(1, activity.getString(R.string.folder_name)),
                                BottomMenuItemSwitcherOption.newInstance(2, activity.getString(R.string.number_of_songs))
                        )
                ).setSelectedId(folderSort.getType()),
                BottomMenuLineOption.newInstance(),
                BottomMenuGroupSwitcherOption.newInstance(
                        102,
                        Arrays.asList(
                                BottomMenuItemSwitcherOption.newInstance(16, activity.getString(R.string.ascending)),
                                BottomMenuItemSwitcherOption.newInstance(17, activity.getString(R.string.descending))
                        )
                ).setSelectedId(sortAscending ? 16 : 17)
        );

        // Nothing is saved while options are toggled; the check listener only logs, and confirm
        // reads the final switcher state.
        BottomMenuOptions options = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.sort_by)
                .setBottomMenuItems(items)
                .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm, (v, d, so, o) -> confirmSortOptions(v, d, so, o)))
                .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel, (v, d, so, o) -> cancelSortOptions(v, d, so, o)))
                .setCheckChangeListener((int groupId, int selectedOptionId) -> onSortOptionSelected(groupId, selectedOptionId))
                .build();

        BottomMenuDialogFactory.createForActivity(activity, options);
    }

    // handle sort menu option click
    private void confirmSortOptions(View view, Dialog dialog, List selectedOptions,
                                    List switcherOptions) {

        // switcherOptions is read as the selected ids of both groups; for example [2, 17] means
        // sort by number of songs, descending.
        if (!UtilsLib.isEmptyList(switcherOptions)) {
            // Ascending is set only when 16 is present; a list without 16 is saved as descending.
            boolean orderAsc = switcherOptions.contains(16);
            FolderSort previousSort = PreferenceHelper.getFolderSort(activity);

            // drop the selected order id so that only the sort-by id is left
            Integer tmp = orderAsc ? 16 : 17;
            switcherOptions.remove(tmp);

            // Continuing the example, [2, 17] becomes [2] and FolderSort.getSongSort(2) is saved;
            // if nothing remains, the previously saved sort is kept.
            final FolderSort currentSort = switcherOptions.size() > 0 ? FolderSort.getSongSort((Integer) switcherOptions.get(0)) : previousSort;
            PreferenceHelper.setFolderSortAscending(activity, orderAsc);
            PreferenceHelper.setFolderSortBy(activity, currentSort);

            // Posts after both preferences are written, because the presenter's reload reads them
            // when it sorts.
            EventBus.getDefault().post(new EventEnvelope(Event.FOLDER_SORT));
            FirebaseEvents.logPopupEvent(screenName, "confirm", "popup_folder_sort");
        }

        // Closes the menu even when the switcher list was empty and nothing was saved.
        dialog.dismiss();
    }

    private void cancelSortOptions(View view, Dialog dialog, List selectedOptions,
                                   List switcherOptions) {

        // Closes the menu without touching preferences, so the toggled but unconfirmed choices are
        // discarded.
        dialog.dismiss();
        FirebaseEvents.logPopupEvent(screenName, "cancel", "popup_folder_sort");
    }

    /**
     * Logs each toggle as it happens; a group id of zero or less is ignored, and an unmatched id
     * in a known group still logs with a null value.
     */
    private void onSortOptionSelected(int groupOptionId, int checkedOptionId) {
        String logValue = null;
        if (groupOptionId > 0) {
            switch (groupOptionId) {
                case 101:
                    switch (checkedOptionId) {
                        case 1:
                            logValue = "sort_by_title";
                            break;

                        case 2:
                            logValue = "sort_by_no_of_tracks";
                            break;
                    }
                    break;

                case 102:
                    switch (checkedOptionId) {
                        case 16:
                            logValue = "order_by_ascending";
                            break;

                        case 17:
                            logValue = "order_by_descending";
                            break;
                    }
                    break;
            }

            FirebaseEvents.logPopupEvent(screenName, logValue, "popup_folder_sort");
        }

    }
}
