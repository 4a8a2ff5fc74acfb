package app.songlist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.playlist.action.AddToPlaylistHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.evenbus.Event;
import com.obralix.music.helper.ExcludeHelper;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.editor.ActivityEditAudio;
import com.obralix.music.ui.editor.AudioEditHelper;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.settings.ChooseTimeToHideSongDialog;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.bottommenu.BottomMenuOptions;
import com.obralix.music.utils.bottommenu.model.BaseBottomMenuItem;
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemCustomViewOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.schedulers.Schedulers;

import app.events.EventEnvelope;

import app.di.AppModule;

import app.playlist3.PlaylistDefaults;

import bottomsheet.BottomMenuDialogFactory;
import bottomsheet.SongInfoDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import analytics.FirebaseEvents;

import callback.BottomMenuActionListener;

import app.dialog.DialogDismissListener;
import app.dialog.DialogUtils;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

public class SongMenuHelper {
    /**
     * Host activity used for strings, dialogs, navigation, preferences and starting the audio
     * editor.
     */
    private final BaseActivity activity;
    /**
     * Owner-supplied container for Rx subscriptions; it may be null, so every add below is
     * guarded, and the same instance is handed to the add-to-playlist helper.
     */
    private final CompositeDisposable disposables;
    /**
     * Main-looper handler used only to delay showing the go-to submenu.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Optional listener told the id of each item handled by the single-song menu, after its action
     * has run.
     */
    private OnMenuItemSelectedListener menuListener;

    // 1 album, 2 artist, 3 playlist, 4 genre, 5 folder, 6 audiobook, anything else all songs
    private int sortMode = 0;
    /**
     * Playlist the menus are opened from, or null outside a playlist screen; it also becomes the
     * excluded playlist when adding to a playlist.
     */
    private Playlist playlist;
    /**
     * Most recently built sort dialog, kept so it can be dismissed before the blacklist screen
     * opens.
     */
    private CommonBottomMenuDialog sortDialog;
    /**
     * View references from the sort dialog's custom layout; they stay null until buildSortDialog
     * runs and are replaced on each build.
     */
    private TextView hideShortSongValue;
    private SwitchCompat hideShortSongSwitch;
    private TextView blacklistValue;
    /**
     * Created lazily on the first add-to-playlist action and reused afterwards.
     */
    private AddToPlaylistHelper playlistDialog;

    /**
     * Screen name passed as the first argument to every popup log call and to the dialogs opened
     * from here.
     */
    private String source;

    public SongMenuHelper(BaseActivity activity, CompositeDisposable mCompositeDisposable, String source) {
        this.activity = activity;
        this.disposables = mCompositeDisposable;
        this.source = source;
    }

    /**
     * Guard covers the case where no sort dialog has been built yet.
     */
    private void dismissSortDialog() {
        if (sortDialog != null) {
            sortDialog.dismiss();
        }
    }

    private void openBlacklistFolder() {
        FragmentNavigator.openBlacklist(activity);
    }

    /**
     * The chosen duration may have changed while the time dialog was open, so the sort dialog's
     * label and switch are re-read from preferences here.
     */
    private void onHideShortSongDialogDismissed(ChooseTimeToHideSongDialog chooseTimeSongDialog, DialogInterface dialog) {
        updateHideShortSongView(hideShortSongValue, hideShortSongSwitch);
        chooseTimeSongDialog.clearManualInputFocus();
    }

    /**
     * The dismiss listener captures the dialog instance so that its manual-input focus can be
     * cleared when it closes.
     */
    private void showHideShortSongDialog() {
        ChooseTimeToHideSongDialog chooseTimeSongDialog = new ChooseTimeToHideSongDialog(activity);
        chooseTimeSongDialog.analyticsScreen = source;
        chooseTimeSongDialog.buildDialog().setDismissListener(dialog -> onHideShortSongDialogDismissed(chooseTimeSongDialog, dialog));

        FirebaseEvents.logExtraEvent("main_screen_action", "song_menu_hide_short_song");
        FirebaseEvents.logPopupEvent(source, "hide_short_song", "popup_song_sort");
    }

    /**
     * Permission is requested and the "ok" event is logged only on API 23 (M) and above; on older
     * versions confirming does nothing.
     */
    private void onRingtoneGuideConfirmed(MaterialDialog dialog, DialogAction which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MusicUtils.requestWriteSettings(activity);
            FirebaseEvents.logPopupEvent(source, "ok", "popup_set_ringtone");
        }
    }

    private void onRingtoneGuideCancelled(MaterialDialog dialog, DialogAction which) {
        FirebaseEvents.logPopupEvent(source, "cancel", "popup_set_ringtone");
    }

    /**
     * Dispatches a click in the single-song menu by item id. The song is wrapped in a one-element
     * list for helpers that take lists, and pStatus records which action ran so that a single
     * popup event can be logged after the switch; an id with no case logs a null status. Every
     * path except the early return for id 8 then notifies menuListener and dismisses the menu.
     */
    private void onSongMenuItemClicked(Song song, BottomMenuActionListener bottomMenuActionListener,
                                       View itemView, Dialog dialog, BottomMenuItemOption menuItem, List menuItems) {
        if (menuItem != null) {
            List<Song> songs = new ArrayList<>();
            songs.add(song);
            String pStatus = null;
            switch (menuItem.getId()) {
                // Ids 1, 2 and 5 work on the one-element list built above.
                case 1: {
                    PlayQueueHelper.playNext(activity, songs);
                    FirebaseEvents.logExtraEvent("song_menu", "PlayNext");
                    pStatus = "play_next";
                    break;
                }
                case 2: {
                    PlayQueueHelper.addToQueue(activity, songs);
                    FirebaseEvents.logExtraEvent("song_menu", "AddToQueue");
                    pStatus = "add_to_queue";
                    break;
                }
                case 5: {
                    MusicUtils.addSongsToFavorites(activity, songs);
                    FirebaseEvents.logExtraEvent("song_menu", "AddToFavorite");
                    pStatus = "add_to_favourite";
                    break;
                }
                // The helper is reused, but the excluded playlist is refreshed on each click
                // because setPlaylist may have changed it since the helper was created.
                case 3: {
                    if (playlistDialog == null) {
                        playlistDialog = new AddToPlaylistHelper(activity, disposables, source);
                    }
                    playlistDialog.setExcludedPlaylist(playlist);
                    playlistDialog.show(song);
                    FirebaseEvents.logExtraEvent("song_menu", "AddToPlaylist");
                    pStatus = "add_to_playlist";
                    break;
                }
                // Reads playlist.getId(); the full menus add id 26 only when a playlist is set.
                case 26: {
                    MusicUtils.removeSongFromPlaylistAsync(song, playlist.getId());
                    FirebaseEvents.logExtraEvent("song_menu", "RemoveFromPlaylist");
                    pStatus = "remove_from_playlist";
                    break;
                }
                case 27: {
                    MusicUtils.removeSongsFromAudioBook(activity, Collections.singletonList(song));
                    FirebaseEvents.logExtraEvent("song_menu", "RemoveFromBook");
                    pStatus = "remove_from_book";
                    break;
                }
                // Logged as RemoveFromQueue and only offered by the queue menu.
                case 14: {
                    MusicPlayer.notifySongChanged(song);
                    FirebaseEvents.logExtraEvent("song_menu", "RemoveFromQueue");
                    pStatus = "remove_from_queue";
                    break;
                }
                case 12: {
                    MusicUtils.showDeleteDialog(activity, songs, source);
                    FirebaseEvents.logExtraEvent("song_menu", "Delete");
                    pStatus = "delete";
                    break;
                }
                case 7: {
                    FragmentNavigator.openTagEditor(activity, song);
                    FirebaseEvents.logExtraEvent("song_menu", "EditTags");
                    pStatus = "edit_tag";
                    break;
                }
                // With a null or -1 id the method returns right away, so nothing is logged,
                // menuListener is not called and the menu stays open.
                case 8: {
                    if (song.getId() == null || song.getId() == -1)
                        return;
                    FragmentNavigator.openCoverEditor(activity, song);
                    FirebaseEvents.logExtraEvent("song_menu", "ChangeCover");
                    pStatus = "change_cover";
                    break;
                }
                // Without the write-settings grant a guide dialog is shown instead of setting the
                // ringtone; the analytics event is logged in both branches.
                case 11: {
                    if (!MusicUtils.canWriteSettings(activity)) {
                        DialogUtils.showTwoButtonDialogRes(activity, R.string.str_lbl_set_as_ringtone, R.string.str_guide_set_ringtone, this::onRingtoneGuideConfirmed, this::onRingtoneGuideCancelled);
                    } else {
                        MusicUtils.setAsRingtone(activity, song);
                    }
                    FirebaseEvents.logExtraEvent("song_menu", "SetAsRingtone");
                    pStatus = "set_as_ringtone";
                    break;
                }
                // Renaming is refused while this very song is playing, matched by cursorId against
                // the player's current song.
                case 10: {
                    if (MusicPlayer.isPlayingAudio() && MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                        MusicUtils.showToastRes(activity, R.string.str_msg_song_playing_song_rename, "song2_rename");
                    } else {
                        MusicPlayer.showRenameDialog(activity, song, source);
                    }
                    FirebaseEvents.logExtraEvent("song_menu", "EditFileName");
                    pStatus = "edit_file_name";
                    break;
                }
                case 9: {
                    // The file path is parsed into the intent's data URI and the editor activity
                    // is chosen by explicit class name in this package.
                    if (AudioEditHelper.isSupportedFile(song.data)) {
                        Intent intentActivity = new Intent(Intent.ACTION_EDIT, Uri.parse(song.data));
                        intentActivity.setClassName(activity.getPackageName(), ActivityEditAudio.class.getName());
                        // Only MainActivity starts the editor for a result, with request code
                        // 1234; other hosts start it without expecting one.
                        if (activity instanceof MainActivity) {
                            activity.startActivityForResult(intentActivity, 1234);
                        } else {
                            activity.startActivity(intentActivity);
                        }
                    } else {
                        MusicUtils.showToastRes(activity, R.string.str_msg_not_support_edit_audio_file, "not_supedit");
                    }
                    FirebaseEvents.logExtraEvent("song_menu", "EditAudio");
                    pStatus = "edit_audio";
                    break;
                }
                // The caller's listener gets id 6 with null view and dialog before the song is
                // excluded; this is the only case that uses bottomMenuActionListener.
                case 6: {
                    if (bottomMenuActionListener != null) {
                        bottomMenuActionListener.onItemClicked(null, null,
                                6, menuItems);
                    }
                    ExcludeHelper.excludeSong(activity, song);
                    FirebaseEvents.logExtraEvent("song_menu", "AddToBlacklist");
                    pStatus = "add_to_blacklist";
                    break;
                }
                // The submenu is shown on a 150 ms delay, so it appears after this menu is
                // dismissed at the end of the method.
                case 4: {
                    showGoToSubmenu(song);
                    pStatus = "go_to";
                    break;
                }
            }
            FirebaseEvents.logPopupEvent(source, pStatus, "popup_song_item_more");
        }
        if (menuListener != null) {
            menuListener.onItemSelected(menuItem.getId());
        }
        dialog.dismiss();
    }

    /**
     * Handles the go-to submenu; ids 1, 2 and 3 are logged as album, artist and folder. Any other
     * id logs a null status, and the submenu is dismissed either way.
     */
    private void onGoToMenuItemClicked(Song song, View itemView, Dialog dialog, BottomMenuItemOption menuItem, List menuItems) {
        if (menuItem != null) {
            String pStatus = null;
            if (menuItem.getId() == 1) {
                MusicUtils.handleSongQueueAction(activity, song);
                FirebaseEvents.logExtraEvent("song_menu", "GoTo_Album");
                pStatus = "goto_album";
            }
            else if (menuItem.getId() == 2) {
                MusicUtils.handleSongPlayNextAction(activity, song);
                FirebaseEvents.logExtraEvent("song_menu", "GoTo_Artist");
                pStatus = "goto_artist";
            }
            else if (menuItem.getId() == 3) {
                MusicUtils.openSongFolder(activity, song);
                FirebaseEvents.logExtraEvent("song_menu", "GoTo_Folder");
                pStatus = "goto_folder";
            }
            FirebaseEvents.logPopupEvent(source, pStatus, "popup_go_to");
        }
        dialog.dismiss();
    }

    /**
     * The submenu dialog is not kept; it is only created for the host activity.
     */
    private void showGoToMenu(BottomMenuOptions.BottomMenuOptionsBuilder builder) {
        BottomMenuDialogFactory.createForActivity(activity, builder.build());
    }

    /**
     * Called once the user picks a playlist, so the caller's listener sees the original click only
     * after the add-to-playlist flow completes.
     */
    private static void invokeOptionCallback(BottomMenuActionListener listener, View itemView, Dialog dialog, BottomMenuItemOption menuItem, List menuItems, Playlist result) {
        if (listener != null) {
            listener.onItemClicked(itemView, dialog, menuItem, menuItems);
        }
    }

    /**
     * Handles the multi-selection menu for the given songs. Every id except 3 forwards the click
     * to the caller's listener right away; for id 3 the forward is deferred until a playlist is
     * picked in the playlist dialog. The popup event is logged and the menu dismissed in every
     * case.
     */
    private void onMoreMenuItemClicked(List songs, BottomMenuActionListener bottomMenuActionListener, View itemView, Dialog dialog, BottomMenuItemOption menuItem, List selectedItems) {
        if (menuItem != null) {
            String pStatus = null;
            // Id 1 calls addToPlayingQueue and is logged as play_next.
            if (menuItem.getId() == 1) {
                MusicPlayer.addToPlayingQueue(songs);
                pStatus = "play_next";
            }
            else if (menuItem.getId() == 2) {
                MusicPlayer.addToQueue(songs);
                pStatus = "add_to_queue";
            }
            else if (menuItem.getId() == 13) {
                // The audiobook insertion returns a Disposable, which is tracked when a container
                // was supplied so it ends with the owner.
                Disposable disposable = MusicUtils.addSongsToAudioBook(activity, songs);
                if (disposables != null) {
                    disposables.add(disposable);
                }
                pStatus = "add_to_book";
            }
            else if (menuItem.getId() == 3) {
                if (playlistDialog == null) {
                    playlistDialog = new AddToPlaylistHelper(activity, disposables, source);
                }
                playlistDialog.setExcludedPlaylist(playlist);
                // The list is copied into a Song array for the helper, and the lambda forwards the
                // click through invokeOptionCallback after a playlist is chosen.
                playlistDialog.showDialog(playlist -> invokeOptionCallback(bottomMenuActionListener, itemView, dialog, menuItem, selectedItems, playlist), (Song[]) songs.toArray(new Song[0]));
                pStatus = "add_to_playlist";
            }
            else if (menuItem.getId() == 6) {
                ExcludeHelper.excludeSongs(activity, songs);
                pStatus = "add_to_blacklist";
            }
            // Id 3 is left out here because its callback already runs from the playlist dialog.
            if (bottomMenuActionListener != null && menuItem.getId() != 3) {
                bottomMenuActionListener.onItemClicked(itemView, dialog, menuItem, selectedItems);
            }
            FirebaseEvents.logPopupEvent(source, pStatus, "popup_more");
        }
        dialog.dismiss();
    }

    /**
     * Saves the new on/off state, refreshes the label, and broadcasts HIDE_SHORT_SONG_CHANGED so
     * song lists can reload.
     */
    private void onHideShortSongChecked(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.setHideSongAndNotify(activity, isChecked);
        updateHideShortSongView(hideShortSongValue, hideShortSongSwitch);
        EventBus.getDefault().post(Event.HIDE_SHORT_SONG_CHANGED);
        // isPressed is true only for a user tap, so setChecked calls from updateHideShortSongView
        // are not logged as user actions.
        if (buttonView.isPressed()) {
            String pStatus = isChecked ? "sw_on_short_songs" : "sw_off_short_songs";
            FirebaseEvents.logPopupEvent(source, pStatus, "popup_song_sort");
        }
    }

    /**
     * Adapter to the View.OnClickListener signature for the hide-short-songs row.
     */
    private void onHideShortSongsClicked(View view) {
        onHideShortSongMenuClicked();
    }

    /**
     * Adapter to the View.OnClickListener signature for the blacklist row.
     */
    private void onBlacklistItemClicked(View view) {
        onHideSongInFolderClicked();
    }

    /**
     * Reads the ids selected in both switcher groups, works out the sort field and direction, and
     * saves them under the keys for the current sortMode. If the selection is empty, nothing is
     * saved or logged and the dialog just closes.
     */
    private void onSortConfirmed(View itemView, Dialog dialog, List menuItems, List selectedItems) {
        if (!UtilsLib.isEmptyList(selectedItems)) {
            // If neither 16 nor 17 is present, isAscending is false and the removal below finds
            // nothing to remove.
            boolean isAscending = selectedItems.contains(16);
            SongSort prevSortBy = PreferenceHelper.getSongSortBy(activity);
            // 16 ascending, 17 descending; what remains is the sort-by id
            int innerSortValue = isAscending ? 16 : 17;
            // The cast to Object removes the value 16 or 17, not the element at that index. For a
            // selection of [3, 16], isAscending is true and the list becomes [3].
            selectedItems.remove((Object) innerSortValue);
            // For [3] this looks up sort type 3; if only a direction was selected the list is now
            // empty and the previously saved sort field is kept.
            SongSort songSort = selectedItems.size() > 0 ? SongSort.getSongSort((Integer) selectedItems.get(0)) : prevSortBy;
            saveSortPreference(songSort, isAscending);

            // Audiobook mode (6) saves its preference without posting the SONG_SORT event.
            if (sortMode != 6) {
                EventBus.getDefault().post(new EventEnvelope(Event.SONG_SORT));
            }
            FirebaseEvents.logPopupEvent(source, "confirm", "popup_song_sort");
        }
        dialog.dismiss();
    }

    /**
     * Only logs the cancel and closes; nothing selected in the dialog is saved.
     */
    private void onSortCancelled(View itemView, Dialog dialog, List menuItems, List selectedItems) {
        FirebaseEvents.logPopupEvent(source, "cancel", "popup_song_sort");
        dialog.dismiss();
    }

    /**
     * Check-change listener for the sort dialog: id is the group (101 sort field, 102 direction)
     * and innerId is the item. A non-positive group logs nothing. A pair with no mapping, such as
     * group 101 with item 10, still logs, with a null status.
     */
    private void logSortSelection(int id, int innerId) {
        if (id > 0) {
            String pStatus = null;
            switch(id) {
                case 101: {
                    switch(innerId) {
                        case 1:
                            pStatus = "sort_by_title";
                            break;
                        case 2:
                            pStatus = "sort_by_album";
                            break;
                        case 3:
                            pStatus = "sort_by_artist";
                            break;
                        case 4:
                            pStatus = "sort_by_duration";
                            break;
                        case 5:
                            pStatus = "sort_by_date_added";
                            break;
                        case 9:
                            pStatus = "sort_by_date_modified";
                            break;
                    }
                    break;
                }
                case 102: {
                    switch(innerId) {
                        case 16:
                            pStatus = "order_by_ascending";
                            break;
                        case 17:
                            pStatus = "order_by_descending";
                            break;
                    }
                    break;
                }
            }

            FirebaseEvents.logPopupEvent(source, pStatus, "popup_song_sort");
        }
    }

    /**
     * Runs on the main thread with the folder list fetched by loadBlacklistCount, and reads the
     * excluded song count synchronously here. Each noun is plural only when its count is above 1;
     * for example 2 folders and 1 song give the plural folder label and the singular song label,
     * and 0 gives the singular form. Nothing happens if the sort dialog's label was never bound.
     */
    private void updateBlacklistText(List blacklistSources) {
        if (blacklistValue != null) {
            int excludedSongCount = ExcludeHelper.getExcludedSongIdList(activity).size();
            blacklistValue.setText(new StringBuilder().append(blacklistSources.size()).append(" ")
                    .append(blacklistSources.size() > 1 ? activity.getString(R.string.lbl_folders) : activity.getString(R.string.lbl_folder))
                    .append(" ").append(activity.getString(R.string.lbl_and)).append(" ")
                    .append(excludedSongCount).append(" ").append(
                            excludedSongCount > 1 ? activity.getString(R.string.str_tab_song_title) : activity.getString(R.string.str_info_song_one))
                    .append(" ").append(activity.getString(R.string.lbl_are_hidden)).toString());
        }
    }

    /**
     * Static so it can be passed to Single.fromCallable; it runs on the io scheduler in
     * loadBlacklistCount.
     */
    private static List getExcludedFolderNames() {
        List blacklistSources = AppModule.getInstance().getDaoHelper().getExcludeFolderNameASC();
        return blacklistSources;
    }

    /**
     * The sort dialog is dismissed first, and navigation is posted to the main looper so it runs
     * after the current click callback returns.
     */
    private void onHideSongInFolderClicked() {
        dismissSortDialog();
        FirebaseEvents.logExtraEvent("main_screen_action", "song_menu_blacklist");
        FirebaseEvents.logPopupEvent(source, "hide_song_in_folder", "popup_song_sort");
        new Handler(Looper.getMainLooper()).post(this::openBlacklistFolder);
    }

    /**
     * Posted to the main looper so the time dialog opens after the current click callback returns.
     */
    private void onHideShortSongMenuClicked() {
        new Handler(Looper.getMainLooper()).post(this::showHideShortSongDialog);
    }

    /**
     * Maps sortMode to its pair of preference keys: 1 album, 2 artist, 3 playlist, 4 genre, 5
     * folder, 6 audiobook, any other value the general song sort. getSortPreference reads the same
     * pairs, so the two must change together.
     */
    private void saveSortPreference(SongSort songSort, boolean isAscending) {
        if (sortMode == 1) {
            PreferenceHelper.setSongSortInAlbumAscending(activity, isAscending);
            PreferenceHelper.setSongSortInAlbumBy(activity, songSort);
        }
        else if (sortMode == 2) {
            PreferenceHelper.setSongSortArtistDetailsAscending(activity, isAscending);
            PreferenceHelper.setSongSortArtistDetailsBy(activity, songSort);
        }
        else if (sortMode == 3) {
            PreferenceHelper.setSongSortPlaylistDetailsAscending(activity, isAscending);
            PreferenceHelper.setSongSortPlaylistDetailsBy(activity, songSort);
        }
        else if (sortMode == 4) {
            PreferenceHelper.setSongSortGenreDetailsAscending(activity, isAscending);
            PreferenceHelper.setSongSortGenreDetailsBy(activity, songSort);
        }
        else if (sortMode == 5) {
            PreferenceHelper.setSongSortFolderDetailsAscending(activity, isAscending);
            PreferenceHelper.setSongSortFolderDetailsBy(activity, songSort);
        }
        else if (sortMode == 6) {
            PreferenceHelper.setAudiobookSortBy(activity, songSort);
            PreferenceHelper.setAudiobookSortAscending(activity, isAscending);
        }
        else {
            PreferenceHelper.setSongSortAscending(activity, isAscending);
            PreferenceHelper.setSongSortBy(activity, songSort);
        }
    }

    /**
     * Shared builder for the single-song menus: a divider line is put before the given items, the
     * song title becomes the header, and info and share buttons are attached. The callback passed
     * in reaches only the id-6 case in onSongMenuItemClicked.
     */
    private void showSongMenu(Song song, List<BottomMenuItemOptionWithIconOption> songMenuItems, BottomMenuActionListener<Integer> bottomMenuActionListener, DialogDismissListener dismissListener) {
        List items = new ArrayList<>();
        items.add(BottomMenuLineOption.newInstance());
        items.addAll(songMenuItems);
        BottomMenuOptions.BottomMenuOptionsBuilder builder = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(song.getTitle())
                .setBottomMenuItems(items)
                .setSingleSelectItemCallback((itemView, dialog, menuItem, menuItems) -> onSongMenuItemClicked(song, bottomMenuActionListener, itemView, dialog, menuItem, menuItems))
                .setActionInfoButton(BottomMenuActionButtonOption.newButtonWithListener(new BottomMenuActionListener<List<Object>>() {
                    @Override
                    public void onItemClicked(View itemView, Dialog dialog, List<Object> menuResult, List<Integer> menuItems) {
                        SongInfoDialog.show(activity, song, source);
                        FirebaseEvents.logExtraEvent("song_menu", "Properties");
                        FirebaseEvents.logPopupEvent(source, "info", "popup_song_item_more");
                    }
                }))
                .setActionShareButton(BottomMenuActionButtonOption.newButtonWithListener(new BottomMenuActionListener<List<Object>>() {
                    @Override
                    public void onItemClicked(View itemView, Dialog dialog, List<Object> menuResult, List<Integer> menuItems) {
                        MusicUtils.shareSong(activity, song);
                        FirebaseEvents.logExtraEvent("song_menu", "Share");
                        FirebaseEvents.logPopupEvent(source, "share", "popup_song_item_more");
                    }
                }));

        CommonBottomMenuDialog bottomSheetFragment = BottomMenuDialogFactory.createForActivity(activity, builder.build());
        // The dismiss listener is attached only when the factory returns a dialog.
        if (bottomSheetFragment != null) {
            bottomSheetFragment.setDismissListener(dismissListener);
        }
    }

    /**
     * Builds the album/artist/folder submenu and drops the entry for the kind of screen the menu
     * was opened from: album mode (1) drops album, artist mode (2) drops artist, folder mode (5)
     * drops folder; other modes keep all three.
     */
    private void showGoToSubmenu(Song song) {
        BottomMenuItemOptionWithIconOption goToAlbumMenuItem = createSongMenuItem(activity, 1, R.string.str_jump_to_album, R.drawable.ic_menu_album);
        BottomMenuItemOptionWithIconOption goToArtistMenuItem = createSongMenuItem(activity, 2, R.string.str_jump_to_artist, R.drawable.ic_menu_artist);
        BottomMenuItemOptionWithIconOption goToFolderMenuItem = createSongMenuItem(activity, 3, R.string.str_jump_to_folder, R.drawable.ic_menu_folder);
        // Copied into an ArrayList because the fixed-size list from Arrays.asList does not support
        // remove.
        List goToMenuItems = new ArrayList<>(Arrays.asList(goToAlbumMenuItem, goToArtistMenuItem, goToFolderMenuItem));
        if (sortMode == 1) {
            goToMenuItems.remove(goToAlbumMenuItem);
        }
        else if (sortMode == 2) {
            goToMenuItems.remove(goToArtistMenuItem);
        }
        else if (sortMode == 5) {
            goToMenuItems.remove(goToFolderMenuItem);
        }
        BottomMenuOptions.BottomMenuOptionsBuilder builder = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.action_go_to)
                .setBottomMenuItems(goToMenuItems)
                .setSingleSelectItemCallback((itemView, dialog, menuItem, menuItems) -> onGoToMenuItemClicked(song, itemView, dialog, menuItem, menuItems));

        // Posted with a 150 ms delay on the main handler; since the calling menu dismisses itself
        // after this method returns, the submenu is built after that dismiss has run.
        handler.postDelayed(() -> showGoToMenu(builder), 150);

    }

    /**
     * Fetches the excluded folder names on the io scheduler and fills the blacklist label on the
     * main thread; errors are only logged.
     */
    private void loadBlacklistCount() {
        Disposable disposable = Single.fromCallable(SongMenuHelper::getExcludedFolderNames)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateBlacklistText, DebugLog::loge);
        // Added to the owner's container when one exists, so the subscription ends with the owner.
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    /**
     * The stored duration is in milliseconds and is shown in whole seconds by integer division:
     * 30000 gives 30 and 2500 gives 2. When the feature is off, the duration text is replaced by
     * the disabled label. The switch is set from the same preference, and nothing happens until
     * both views are bound.
     */
    private void updateHideShortSongView(TextView hideShortSongValue, SwitchCompat sw_hide_short_song) {
        if(hideShortSongValue != null && sw_hide_short_song != null) {
            long duration = PreferenceHelper.getDurationHideSong(activity);
            sw_hide_short_song.setChecked(PreferenceHelper.getOnOffHideSong(activity));
            hideShortSongValue.setText(activity.getString(R.string.str_lbl_hide_song_small) + " " + (duration/1000) +  " " + activity.getString(R.string.str_lbl_seconds));
            if(!PreferenceHelper.getOnOffHideSong(activity)) hideShortSongValue.setText(activity.getString(R.string.action_disable));
        }
    }

    /**
     * Pairs a menu id with a localized title and an icon; the id is what the click handlers switch
     * on.
     */
    private BottomMenuItemOptionWithIconOption createSongMenuItem(Context context, int id, int titleId, int iconId) {
        return BottomMenuItemOptionWithIconOption.newInstance(id, context.getString(titleId), iconId);
    }

    /**
     * Id 6 exists in both the single-song and multi-song handlers.
     */
    public BottomMenuItemOptionWithIconOption createAddToBlacklistItem(Context context) {
        return createSongMenuItem(context, 6, R.string.str_s_add_to_blacklist, R.drawable.ic_menu_hide_folder);
    }

    public BottomMenuItemOptionWithIconOption createSetRingtoneItem(Context context) {
        return createSongMenuItem(context, 11, R.string.str_lbl_set_as_ringtone, R.drawable.ic_menu_ringtone);
    }

    public BottomMenuItemOptionWithIconOption createDeleteItem(Context context) {
        return createSongMenuItem(context, 12, R.string.str_mi_delete, R.drawable.ic_menu_delete);
    }

    public BottomMenuItemOptionWithIconOption createAddToPlaylistItem(Context context) {
        return BottomMenuItemOptionWithIconOption.newInstance(3, context.getString(R.string.str_add_to_playlist), R.drawable.ic_menu_add_to_playlist);
    }

    public BottomMenuItemOptionWithIconOption createChangeCoverItem(Context context) {
        return BottomMenuItemOptionWithIconOption.newInstance(8, context.getString(R.string.str_ch_cover_img), R.drawable.ic_menu_cover);
    }

    /**
     * Ids 15, 16 and 17 have no case in onSongMenuItemClicked, so if they are placed in a menu
     * built here they only reach menuListener and log a null status.
     */
    public BottomMenuItemOptionWithIconOption createSleepTimerItem(Context context) {
        return BottomMenuItemOptionWithIconOption.newInstance(17, context.getString(R.string.txt_sleep_timer), R.drawable._ic_all_timer);
    }

    public BottomMenuItemOptionWithIconOption createVolumeSpeedItem(Context context) {
        return BottomMenuItemOptionWithIconOption.newInstance(16, context.getString(R.string.str_volume_and_speed), R.drawable._ic_all_speed);
    }

    public BottomMenuItemOptionWithIconOption createChangeThemeItem(Context context) {
        return BottomMenuItemOptionWithIconOption.newInstance(15, context.getString(R.string.str_change_player_theme), R.drawable.ic_change_theme);
    }

    /**
     * The listener receives the clicked item's id after its action has run.
     */
    public void setMenuListener(OnMenuItemSelectedListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Affects which items the menus offer and which playlist id 26 removes from, so it must be set
     * before the menu is shown.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Selects both the sort preference keys and the menu item set, so it must be set before the
     * menu or sort dialog is built.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Callback for the item id handled by the single-song menu.
     */
    public interface OnMenuItemSelectedListener {
        void onItemSelected(int menuItemId);
    }

    /**
     * Builds the full single-song menu. When a playlist is set, add-to-favorites is removed if it
     * is the favorites playlist, and remove-from-playlist (26) is inserted at index 3, just after
     * add-to-playlist, unless it is most played, recently added or recently played. In audiobook
     * mode (6), remove-from-books (27) is also inserted at index 3; when both apply, 27 ends up
     * before 26.
     */
    public void showFullSongMenu(Song song) {
        BottomMenuItemOptionWithIconOption addFavoriteItem = createSongMenuItem(activity, 5, R.string.str_action_add_to_favorites, R.drawable.ic_menu_favorites);
        List<BottomMenuItemOptionWithIconOption> moreItems = new ArrayList<>(Arrays.asList(
                createSongMenuItem(activity, 1, R.string.str_action_play_next, R.drawable.ic_menu_play_next),
                createSongMenuItem(activity, 2, R.string.str_lbl_add_to_queue, R.drawable.ic_menu_add_to_queue),
                createSongMenuItem(activity, 3, R.string.str_add_to_playlist, R.drawable.ic_menu_add_to_playlist),
                createSongMenuItem(activity, 4, R.string.action_go_to_album_artist_folder, R.drawable.ic_menu_go_to),
                addFavoriteItem,

                createAddToBlacklistItem(activity),
                createSongMenuItem(activity, 7, R.string.str_mi_edit_song_tag, R.drawable.ic_menu_tags),
                createChangeCoverItem(activity),
                createSongMenuItem(activity, 9, R.string.str_edit_audio, R.drawable.ic_menu_trim_audio),
                createSongMenuItem(activity, 10, R.string.str_edit_file_name, R.drawable.ic_menu_edit),
                createSetRingtoneItem(activity),
                createDeleteItem(activity)
        ));

        if (playlist != null) {
            if (playlist.getFavorite()) {
                moreItems.remove(addFavoriteItem);
            }
            if (!PlaylistDefaults.isMostPlayed(playlist) && !PlaylistDefaults.isRecentlyAdded(playlist) && !PlaylistDefaults.isRecentlyPlayed(playlist)) {
                moreItems.add(3, BottomMenuItemOptionWithIconOption.newInstance(26, activity.getString(R.string.str_mi_remove_from_playlist), R.drawable.ic_menu_remove_from_playlist));
            }
        }
        if (sortMode == 6) {
            moreItems.add(3, BottomMenuItemOptionWithIconOption.newInstance(27, activity.getString(R.string.action_remove_from_books_list), R.drawable.ic_menu_remove_from_playlist));
        }
        showSongMenuWithItems(song, moreItems);
    }

    /**
     * A null song is ignored, and no action callback or dismiss listener is attached.
     */
    public void showSongMenuWithItems(Song song, List<BottomMenuItemOptionWithIconOption> itemList) {
        if (song == null) return;
        showSongMenu(song, itemList, null, null);
    }

    /**
     * Queue variant: no play-next, queue, go-to or favorite entries, and id 14 handles removal.
     * The list is fixed-size and is not modified.
     */
    public void showQueueSongMenu(Song song) {
        List<BottomMenuItemOptionWithIconOption> moreItems = Arrays.asList(
                createSongMenuItem(activity, 3, R.string.str_add_to_playlist, R.drawable.ic_menu_add_to_playlist),
                createSongMenuItem(activity, 7, R.string.str_mi_edit_song_tag, R.drawable.ic_menu_tags),
                createChangeCoverItem(activity),
                createSetRingtoneItem(activity),
                createSongMenuItem(activity, 14, R.string.remove_from_queue, R.drawable._ic_all_remove_from_queue),
                createDeleteItem(activity)
        );

        showSongMenuWithItems(song, moreItems);
    }

    /**
     * Same item rules as showFullSongMenu, but the callback is passed on; it only reaches the
     * add-to-blacklist (6) case.
     */
    public void showFullSongMenuWithCallback(Song song, BottomMenuActionListener<Integer> callback) {
        BottomMenuItemOptionWithIconOption addFavoriteItem = createSongMenuItem(activity, 5, R.string.str_action_add_to_favorites, R.drawable.ic_menu_favorites);
        List<BottomMenuItemOptionWithIconOption> moreItems = new ArrayList<>(Arrays.asList(
                createSongMenuItem(activity, 1, R.string.str_action_play_next, R.drawable.ic_menu_play_next),
                createSongMenuItem(activity, 2, R.string.str_lbl_add_to_queue, R.drawable.ic_menu_add_to_queue),
                createSongMenuItem(activity, 3, R.string.str_add_to_playlist, R.drawable.ic_menu_add_to_playlist),
                createSongMenuItem(activity, 4, R.string.action_go_to_album_artist_folder, R.drawable.ic_menu_go_to),
                addFavoriteItem,

                createAddToBlacklistItem(activity),
                createSongMenuItem(activity, 7, R.string.str_mi_edit_song_tag, R.drawable.ic_menu_tags),
                createChangeCoverItem(activity),
                createSongMenuItem(activity, 9, R.string.str_edit_audio, R.drawable.ic_menu_trim_audio),
                createSongMenuItem(activity, 10, R.string.str_edit_file_name, R.drawable.ic_menu_edit),
                createSetRingtoneItem(activity),
                createDeleteItem(activity)
        ));

        if (playlist != null) {
            if (playlist.getFavorite()) {
                moreItems.remove(addFavoriteItem);
            }
            if (!PlaylistDefaults.isMostPlayed(playlist) && !PlaylistDefaults.isRecentlyAdded(playlist) && !PlaylistDefaults.isRecentlyPlayed(playlist)) {
                moreItems.add(3, BottomMenuItemOptionWithIconOption.newInstance(26, activity.getString(R.string.str_mi_remove_from_playlist), R.drawable.ic_menu_remove_from_playlist));
            }
        }

        if (sortMode == 6) {
            moreItems.add(3, BottomMenuItemOptionWithIconOption.newInstance(27, activity.getString(R.string.action_remove_from_books_list), R.drawable.ic_menu_remove_from_playlist));
        }
        showSongMenu(song, moreItems, callback, null);
    }

    /**
     * Builds the multi-selection menu in this order: divider, play next, add to queue, add to
     * books, add to blacklist. Clicks go to onMoreMenuItemClicked with the whole song list, and
     * the share button shares all the songs and closes the sheet itself.
     */
    public void showMultiSongMenu(List<Song> songList, BottomMenuActionListener<BottomMenuItemOption> bottomMenuActionListener) {
        List<Object> items = new ArrayList<>(Arrays.asList(
                BottomMenuLineOption.newInstance(),
                createSongMenuItem(activity, 1, R.string.str_action_play_next, R.drawable.ic_menu_play_next),
                createSongMenuItem(activity, 2, R.string.str_lbl_add_to_queue, R.drawable.ic_menu_add_to_queue),
                createSongMenuItem(activity, 13, R.string.action_add_to_books, R.drawable.ic_menu_add_to_books),
                createAddToBlacklistItem(activity)));

        if (sortMode == 6) {
            // An int argument removes by index: in audiobook mode, index 3 (add to books) is
            // dropped.
            items.remove(3);
        }
        // && binds tighter than ||, so add-to-playlist appears when a non-auto playlist is set or
        // in audiobook mode; it is inserted at index 1, just after the divider.
        if (playlist != null && !PlaylistDefaults.isAutoPlaylist(playlist) || sortMode == 6) {
            items.add(1, createSongMenuItem(activity, 3, R.string.str_add_to_playlist, R.drawable.ic_menu_add_to_playlist));
        }
        BottomMenuOptions.BottomMenuOptionsBuilder builder = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.more)
                .setBottomMenuItems(items)
                .setSingleSelectItemCallback((itemView, dialog, menuItem, menuItems) -> onMoreMenuItemClicked(songList, bottomMenuActionListener, itemView, dialog, menuItem, menuItems))
                .setActionShareButton(BottomMenuActionButtonOption.newButtonWithListener(new BottomMenuActionListener<List<Object>>() {
                    @Override
                    public void onItemClicked(View itemView, Dialog dialog, List<Object> menuResult, List<Integer> menuItems) {
                        MusicUtils.shareSongs(activity, songList);
                        dialog.dismiss();
                        FirebaseEvents.logPopupEvent(source, "share", "popup_song_item_more");
                    }
                }));

        BottomMenuDialogFactory.createForActivity(activity, builder.build());
    }

    /**
     * The hide-songs section is shown only outside the audiobook (6) and playlist (3) modes and
     * only when no playlist is set.
     */
    public void showSortDialog() {
        boolean showHideSongs = sortMode != 6 && sortMode != 3 && playlist == null;
        buildSortDialog(showHideSongs);
    }

    /**
     * Builds the sort dialog with the current preferences preselected: group 101 for the sort
     * field and group 102 for direction (16 ascending, 17 descending). The custom hide-songs view
     * is always inflated and wired, so the view fields and the blacklist load are set up even when
     * the section is not added to the list.
     */
    public void buildSortDialog(boolean showHideSongs) {
        Pair<SongSort, Boolean> prefs = getSortPreference();
        SongSort songSort = prefs.first;
        boolean isAscending = prefs.second;

        View customView = LayoutInflater.from(activity).inflate(R.layout.custom_sort_hide_songs, null);

        BottomMenuItemSwitcherOption.newInstance(10, activity.getString(R.string.str_s_most_played));

        List<BottomMenuItemSwitcherOption> songSortItems = new ArrayList<>(Arrays.asList(
                BottomMenuItemSwitcherOption.newInstance(1, activity.getString(R.string.str_lbl_title)),
                BottomMenuItemSwitcherOption.newInstance(3, activity.getString(R.string.str_artist)),
                BottomMenuItemSwitcherOption.newInstance(2, activity.getString(R.string.str_album)),
                BottomMenuItemSwitcherOption.newInstance(4, activity.getString(R.string.str_lbl_duration)),
                BottomMenuItemSwitcherOption.newInstance(5, activity.getString(R.string.str_lbl_date_added)),
                BottomMenuItemSwitcherOption.newInstance(9, activity.getString(R.string.str_lbl_date_modified))
        ));

        List<Object> items = new ArrayList<>(Arrays.asList(
                BottomMenuGroupSwitcherOption.newInstance(101, songSortItems).setSelectedId(songSort.getType()),

                BottomMenuLineOption.newInstance(),

                BottomMenuGroupSwitcherOption.newInstance(102, Arrays.asList(
                        BottomMenuItemSwitcherOption.newInstance(16, activity.getString(R.string.str_lbl_ascending)),
                        BottomMenuItemSwitcherOption.newInstance(17, activity.getString(R.string.sort_descending))

                )).setSelectedId(isAscending ? 16 : 17)
        ));
        // The divider and custom view are appended only when showHideSongs is true.
        if (showHideSongs) {
            items.addAll(Arrays.asList(BottomMenuLineOption.newInstance(), BottomMenuItemCustomViewOption.newInstance(customView)));
        }
        // The fields are overwritten on every build, so later refreshes target the most recent
        // dialog's views.
        hideShortSongValue = customView.findViewById(R.id.tv_hide_short_song_value);
        hideShortSongSwitch = customView.findViewById(R.id.sw_hide_song);
        updateHideShortSongView(hideShortSongValue, hideShortSongSwitch);
        // The listener is set after the initial update, so the programmatic setChecked above does
        // not call onHideShortSongChecked.
        hideShortSongSwitch.setOnCheckedChangeListener(this::onHideShortSongChecked);
        customView.findViewById(R.id.item_hide_short_songs).setOnClickListener(this::onHideShortSongsClicked);
        blacklistValue = customView.findViewById(R.id.tv_blacklist_value);
        loadBlacklistCount();
        customView.findViewById(R.id.item_blacklist).setOnClickListener(this::onBlacklistItemClicked);

        BottomMenuOptions.BottomMenuOptionsBuilder builder = new BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(R.string.str_lbl_sort_by)
                .setBottomMenuItems(items)
                .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm, this::onSortConfirmed))
                .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel, this::onSortCancelled))
                .setCheckChangeListener(this::logSortSelection);

        // Kept so onHideSongInFolderClicked can dismiss it before opening the blacklist.
        sortDialog = BottomMenuDialogFactory.createForActivity(activity, builder.build());
    }

    /**
     * Reads the sort field and direction for the current sortMode, using the same mode-to-key
     * mapping that saveSortPreference writes, so the sort dialog opens with the saved values
     * preselected.
     */
    public Pair<SongSort, Boolean> getSortPreference() {
        SongSort songSort;
        boolean isAscending;

        if (sortMode == 1) {
            songSort = PreferenceHelper.getSongSortInAlbumBy(activity);
            isAscending = PreferenceHelper.getSongSortInAlbumAscending(activity);
        }
        else if (sortMode == 2) {
            songSort = PreferenceHelper.getSongSortArtistDetailsBy(activity);
            isAscending = PreferenceHelper.getSongSortArtistDetailsAscending(activity);
        }
        else if (sortMode == 3) {
            songSort = PreferenceHelper.getSongSortPlaylistDetailsBy(activity);
            isAscending = PreferenceHelper.getSongSortPlaylistDetailsAscending(activity);
        }
        else if (sortMode == 4) {
            songSort = PreferenceHelper.getSongSortGenreDetailsBy(activity);
            isAscending = PreferenceHelper.getSongSortGenreDetailsAscending(activity);
        }
        else if (sortMode == 5) {
            songSort = PreferenceHelper.getSongSortFolderDetailsBy(activity);
            isAscending = PreferenceHelper.getSongSortFolderDetailsAscending(activity);
        }
        else if (sortMode == 6) {
            songSort = PreferenceHelper.getAudiobookSortBy(activity);
            isAscending = PreferenceHelper.getAudiobookSortAscending(activity);
        }
        else {
            songSort = PreferenceHelper.getSongSortBy(activity);
            isAscending = PreferenceHelper.getSongSortAscending(activity);
        }
        return new Pair<>(songSort, isAscending);
    }



}
