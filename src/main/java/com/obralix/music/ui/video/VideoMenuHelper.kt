/*
 * Builds BottomMenuOptions item lists for the video screens and shows them through
 * BottomMenuDialogFactory. The item menu picks its entries from the screen name, the queue flag
 * and the playlist. It runs the chosen action in onVideoItemSelected, then passes the id to the
 * caller's callback. The sort menus share showSortMenu, which starts from stored preferences and
 * hands the confirmed choice back, so each wrapper writes its own preference pair before calling
 * onChanged. The subtitle menu toggles two preferences from values read when the menu is built.
 */
package com.obralix.music.ui.video

import analytics.FirebaseEvents
import android.content.Context
import androidx.lifecycle.lifecycleScope
import app.di.AppModule
import bottomsheet.BottomMenuDialogFactory
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.video.play_list.AddToVideoPlaylistHelper
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.VideoUtils
import com.obralix.music.utils.bottommenu.BottomMenuOptions
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog
import com.toh.mp3.music.player.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Bottom sheets of the video screens: the video item menu, the sort menus of the local list, a
 * folder and a playlist, and the player's subtitle menu.
 *
 * Item ids passed to callbacks: 0 play, 1 add to queue, 2 add to playlist, 3 add to favourites,
 * 4 share, 6 delete, 7 rename, 8 remove from playlist, 11 speed, 12 play as audio, 13 floating
 * window. Ids 1 to 8 are carried out here before the callback; the others are left to the caller.
 */
class VideoMenuHelper(private val activity: BaseActivity, private val screenName: String?) {

    /**
     * Created on the first add-to-playlist and reused after that.
     */
    var addToPlaylistHelper: AddToVideoPlaylistHelper? = null
        /**
         * Only onVideoItemSelected assigns it, so callers can read the helper but not replace it.
         */
        private set

    /**
     * The player screen is recognised only by this exact screen name; any other value, null
     * included, gets the list-screen items.
     */
    private val inPlayer: Boolean
        get() = screenName == "video_player"

    /**
     * @param dialogEnabled true when opened from the playing queue, which already holds the video
     * @param playlist the playlist being shown, which adds a remove-from-playlist item
     */
    fun showVideoMenu(
        video: Video,
        dialogEnabled: Boolean = false,
        callback: ((Int) -> Unit)? = null,
        playlist: VideoPlaylist? = null
    ) {
        // A separator line heads every item list built here.
        val items = arrayListOf<Any>(BottomMenuLineOption.newInstance())
        // In the player, the play, add-to-queue and delete entries are left out, and speed and
        // floating window are offered instead.
        if (inPlayer) {
            items.add(createIconItem(activity, 12, R.string.lbl_play_as_audio, R.drawable.ic_play_menu))
            items.add(createIconItem(activity, 13, R.string.floating_video_window, R.drawable.ic_play_menu))
            items.add(createIconItem(activity, 11, R.string.str_change_speed, R.drawable.ic_play_menu))
        } else {
            items.add(createIconItem(activity, 0, R.string.v2_play_video, R.drawable.ic_play_menu))
            items.add(createIconItem(activity, 12, R.string.lbl_play_as_audio, R.drawable._ic_music_note_white_24dp))
            // Add to queue is offered only when the video does not come from the queue itself.
            if (!dialogEnabled) {
                items.add(createIconItem(activity, 1, R.string.add_to_queue, R.drawable.ic_add_playlist))
            }
        }
        items.add(createIconItem(activity, 2, R.string.add_to_playlist, R.drawable.ic_add_playlist))
        items.add(createIconItem(activity, 3, R.string.str_add_to_favorite, R.drawable.ic_favorites))
        items.add(createIconItem(activity, 7, R.string.str_mi_rename, R.drawable.ic_edit))
        val playlistId = playlist?.playlistId
        // The remove entry needs a playlist with a non-negative id or one marked as favourites; a
        // playlist with id -1 that is not the favourites one gets no remove entry.
        if (playlistId != null && (playlistId >= 0 || playlist.isFavourite)) {
            items.add(createIconItem(activity, 8, R.string.str_mi_remove_from_playlist, R.drawable.ic_delete))
        }
        if (!inPlayer) {
            // Delete is offered on list screens only, and comes last.
            items.add(createIconItem(activity, 6, R.string.delete, R.drawable.ic_delete))
        }

        val options = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(video.displayName)
            .setBottomMenuItems(items)
            .setActionShareButton(BottomMenuActionButtonOption.newButtonWithListener { _, dialog, _, _ ->
                dialog.dismiss()
                // Sharing goes through its own button rather than item id 4, and the event is
                // logged before the single video is shared.
                FirebaseEvents.logPopupEvent(screenName, "share", "popup_video_item_more")
                VideoUtils.shareVideos(activity, listOf(video))
            })
            .setSingleSelectItemCallback { _, dialog, item, _ ->
                dialog.dismiss()
                // A null item runs neither the action nor the callback.
                if (item != null) {
                    // The action runs first, so the callback sees its effect, such as the queue
                    // already holding the video after id 1.
                    onVideoItemSelected(item.id, video, playlist)
                    callback?.invoke(item.id)
                }
            }
            .build()
        // The dialog is created for the activity and not returned, so the caller has no handle to
        // it.
        BottomMenuDialogFactory.createForActivity(activity, options)
    }

    private fun onVideoItemSelected(id: Int, video: Video, playlist: VideoPlaylist?) {
        when (id) {
            0 -> FirebaseEvents.logPopupEvent(screenName, "play", "popup_video_item_more")
            12 -> FirebaseEvents.logPopupEvent(screenName, "play_as_audio", "popup_video_item_more")
            1 -> {
                FirebaseEvents.logPopupEvent(screenName, "add_to_queue", "popup_video_item_more")
                VideoPlayerManager.getInstance().queueManager.addToQueue(listOf(video))
                MusicUtils.showToastWithAnalytics(activity, activity.getString(R.string.str_added_video_to_playing_queue), "str_added_video_to_playing_queue")
            }
            2 -> {
                FirebaseEvents.logPopupEvent(screenName, "add_to_playlist", "popup_video_item_more")
                // The first add-to-playlist creates the helper with the activity's
                // compositeDisposable, and later ones reuse it.
                val helper = addToPlaylistHelper ?: AddToVideoPlaylistHelper(activity, activity.compositeDisposable, screenName)
                addToPlaylistHelper = helper
                helper.showAddToPlaylistDialog(null, listOf(video))
            }
            3 -> {
                FirebaseEvents.logPopupEvent(screenName, "add_to_favourite", "popup_video_item_more")
                VideoUtils.addVideosToFavorites(activity, listOf(video), null)
            }
            6 -> {
                FirebaseEvents.logPopupEvent(screenName, "delete", "popup_video_item_more")
                VideoUtils.confirmDeleteVideos(activity, listOf(video), screenName)
            }
            7 -> {
                FirebaseEvents.logPopupEvent(screenName, "rename", "popup_video_item_more")
                VideoUtils.showRenameDialog(activity, video, screenName)
            }
            8 -> {
                FirebaseEvents.logPopupEvent(screenName, "remove_from_playlist", "popup_video_item_more")
                // This return leaves only onVideoItemSelected, so showVideoMenu still calls the
                // callback with id 8.
                val playlistId = playlist?.playlistId ?: return
                // The database write runs on the IO dispatcher inside the activity's
                // lifecycleScope, so it is cancelled if the activity is destroyed first; nothing
                // here refreshes the list afterwards.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    AppModule.getInstance().videoDb.playlistDao.removeVideosFromPlaylist(playlistId, listOf(video))
                }
            }
        }
    }

    /**
     * Subtitle options of the player. 1 and 2 flip their setting before the callback gets the id;
     * 0 (browse for a file) is left to the caller.
     */
    fun showSubtitleMenu(callback: (Int) -> Unit): CommonBottomMenuDialog? {
        // Both values are read once, when the menu is built, and a tap writes their negation: with
        // subtitles on, the item reads turn off and writes false.
        val subtitleOn = PreferenceHelper.isSubtitleEnabled(activity)
        val autoLoad = PreferenceHelper.isAutoLoadSubtitle(activity)
        val items = listOf<Any>(
            BottomMenuLineOption.newInstance(),
            createIconItem(activity, 0, R.string.browse_subtitle_file, R.drawable.ic_add_playlist),
            createIconItem(activity, 1, if (subtitleOn) R.string.turn_off_subtitle else R.string.turn_on_subtitle, R.drawable.ic_edit),
            createIconItem(activity, 2, if (autoLoad) R.string.turn_off_auto_load_subtitle else R.string.turn_on_auto_load_subtitle, R.drawable.ic_edit)
        )
        val options = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(R.string.subtitle)
            .setBottomMenuItems(items)
            .setSingleSelectItemCallback { _, dialog, item, _ ->
                dialog.dismiss()
                if (item != null) {
                    when (item.id) {
                        1 -> PreferenceHelper.setOnOffSubtitle(activity, !subtitleOn)
                        2 -> PreferenceHelper.setAutoSelectSubtitle(activity, !autoLoad)
                    }
                    // The callback gets every tapped id, 0 included, after the preference for 1 or
                    // 2 has been written.
                    callback(item.id)
                }
            }
            .build()
        // Unlike the other menus, this one returns the dialog to the caller.
        return BottomMenuDialogFactory.createForActivity(activity, options)
    }

    fun showLocalSortMenu(onChanged: () -> Unit) {
        // The three sort wrappers differ only in which preference pair they read and write, and in
        // the popup name sent with the analytics events.
        showSortMenu(
            PreferenceHelper.getVideoSortBy(activity), PreferenceHelper.getVideoSortAscending(activity), "popup_video_sort"
        ) { sortBy, ascending ->
            PreferenceHelper.setVideoSortBy(activity, sortBy)
            // Both values are written before onChanged, so the callback reloads with the new order
            // already stored.
            PreferenceHelper.setVideoSortAscending(activity, ascending)
            onChanged()
        }
    }

    fun showFolderSortMenu(onChanged: () -> Unit) {
        showSortMenu(
            PreferenceHelper.getVideoSortByInFolderDetail(activity), PreferenceHelper.getVideoOrderByInFolderDetail(activity), "popup_folder_video_sort"
        ) { sortBy, ascending ->
            PreferenceHelper.setVideoSortByInFolderDetail(activity, sortBy)
            PreferenceHelper.setVideoOrderByInFolderDetail(activity, ascending)
            onChanged()
        }
    }

    fun showPlaylistSortMenu(onChanged: () -> Unit) {
        showSortMenu(
            PreferenceHelper.getVideoSortByInVideoPlayList(activity), PreferenceHelper.getVideoOrderByInVideoPlayList(activity), "popup_playlist_video_sort"
        ) { sortBy, ascending ->
            PreferenceHelper.setVideoSortByInVideoPlayList(activity, sortBy)
            PreferenceHelper.setVideoOrderByInVideoPlayList(activity, ascending)
            onChanged()
        }
    }

    /**
     * Sort field ids are the SortConstantsKt codes (1 title, 2 duration, 3 date added, 6 size).
     */
    private fun showSortMenu(sortBy: Int, ascending: Boolean, popupName: String, onConfirm: (Int, Boolean) -> Unit) {
        // Group 101 holds the sort field and group 102 the order; each starts on the stored value.
        val sortByItem = BottomMenuGroupSwitcherOption.newInstance(
            101,
            listOf(
                BottomMenuItemSwitcherOption.newInstance(1, activity.getString(R.string.str_name)),
                BottomMenuItemSwitcherOption.newInstance(2, activity.getString(R.string.str_lbl_duration)),
                BottomMenuItemSwitcherOption.newInstance(3, activity.getString(R.string.str_lbl_date_added)),
                BottomMenuItemSwitcherOption.newInstance(6, activity.getString(R.string.lbl_size))
            )
        ).setSelectedId(sortBy)
        val orderItem = BottomMenuGroupSwitcherOption.newInstance(
            102,
            listOf(
                BottomMenuItemSwitcherOption.newInstance(0, activity.getString(R.string.str_lbl_ascending)),
                BottomMenuItemSwitcherOption.newInstance(1, activity.getString(R.string.sort_descending))
            )
        ).setSelectedId(if (ascending) 0 else 1)

        val options = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(R.string.str_lbl_sort_by)
            .setBottomMenuItems(listOf(sortByItem, BottomMenuLineOption.newInstance(), orderItem, BottomMenuLineOption.newInstance()))
            .setPositiveButton(BottomMenuActionButtonOption.newLabelButton(R.string.confirm) { _, dialog, _, checkedIds ->
                // Index 0 is the sort field group, index 1 the order group, in the order added.
                if (checkedIds != null && checkedIds.size == 2) {
                    // A second id of 0 becomes ascending: choosing duration, descending gives
                    // checkedIds [2, 1] and onConfirm(2, false). When the list does not hold
                    // exactly two ids nothing is stored, yet the confirm event is still logged and
                    // the dialog closes.
                    onConfirm(checkedIds[0], checkedIds[1] == 0)
                }
                FirebaseEvents.logPopupEvent(screenName, "confirm", popupName)
                dialog.dismiss()
            })
            .setNegativeButton(BottomMenuActionButtonOption.newLabelButton(R.string.cancel) { _, dialog, _, _ ->
                FirebaseEvents.logPopupEvent(screenName, "cancel", popupName)
                dialog.dismiss()
            })
            .build()
        BottomMenuDialogFactory.createForActivity(activity, options)
    }

    private fun createIconItem(context: Context, id: Int, titleRes: Int, iconRes: Int): BottomMenuItemOptionWithIconOption {
        // The title string is resolved here from the given context, so callers pass a resource id.
        return BottomMenuItemOptionWithIconOption.newInstance(id, context.getString(titleRes), iconRes)
    }
}
