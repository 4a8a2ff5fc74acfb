/*
 * Builds and shows a "more" bottom sheet for the video playing queue and carries out the chosen
 * option. showMenu creates three icon options with ids 0, 1 and 2 under a divider line and passes
 * them to BottomMenuDialogFactory. The single-select callback goes to onMenuItemClick, which logs
 * a click event, acts on the queue held by VideoPlayerManager's shared instance and dismisses the
 * dialog. Only the add-videos choice is passed back through the caller's listener; saving and
 * clearing are handled here.
 */
package com.obralix.music.ui.video.player

import android.app.Dialog
import android.content.Context
import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import analytics.FirebaseEvents
import bottomsheet.BottomMenuDialogFactory

import com.toh.mp3.music.player.R
import com.obralix.music.firebase.events.screen_event.video.VideoQueueEv
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.video.play_list.CreateNewPlaylistHelper
import com.obralix.music.utils.VideoUtils
import com.obralix.music.utils.bottommenu.BottomMenuOptions
import com.obralix.music.utils.bottommenu.model.BaseBottomMenuItem
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption

class PlayingQueueMenuHelper(val activity: BaseActivity) {

    /**
     * Created on the first save-as-playlist choice and reused for later menus shown by this
     * helper.
     */
    private val createNewPlaylistHelper: CreateNewPlaylistHelper by lazy {
        CreateNewPlaylistHelper(activity, "video_playing_queue")
    }

    /**
     * Resolves the title from the string resource and pairs it with the option id and icon.
     */
    private fun createMenuOption(
        context: Context, optionId: Int, @StringRes titleId: Int, @DrawableRes iconId: Int
    ): BottomMenuItemOptionWithIconOption = BottomMenuItemOptionWithIconOption.newInstance(
        optionId, context.getString(titleId), iconId
    )

    /**
     * The ids matched here must equal those given in showMenu; a null option or an unknown id does
     * nothing except dismiss the dialog.
     */
    private fun onMenuItemClick(
        onItemClick: ((Int) -> Unit)?, view: View?, bottomSheetDialog: Dialog,
        bottomMenuItemOption: BottomMenuItemOption?, checkedItems: List<*>?
    ) {
        bottomMenuItemOption?.apply {
            when (id) {
                0 -> {
                    FirebaseEvents.logClickEvent(VideoQueueEv.POPUP_MORE_SAVE_AS_PLAYLIST)
                    createNewPlaylistHelper.showAddNewPlaylistDialog {
                        // Videos are added only when the created playlist has an id, and the queue
                        // is read when this callback runs, not when the menu opened.
                        it.playlistId?.let { playlistId ->
                            VideoUtils.addVideosToPlaylist(
                                activity, playlistId.toLong(),
                                VideoPlayerManager.getInstance().queueManager.videos
                            )
                        }
                    }
                }

                1 -> {
                    FirebaseEvents.logClickEvent(VideoQueueEv.POPUP_MORE_ADD_MORE_TO_QUEUE)
                    // The only path back to the caller, always with the value 1.
                    onItemClick?.invoke(1)
                }

                2 -> {
                    FirebaseEvents.logClickEvent(VideoQueueEv.POPUP_MORE_CLEAR_QUEUE)
                    // Empties the queue at once, with no confirmation step.
                    VideoPlayerManager.getInstance().queueManager.removeAllVideos()
                }
            }
        }
        // Runs for every selection, so the sheet closes even when no branch matched.
        bottomSheetDialog.dismiss()
    }

    /**
     * Shows a bottom sheet with more options
     * @param optionItemListener The callback invoked when the user chooses to add more videos to the queue.
     */
    fun showMenu(optionItemListener: ((Int) -> Unit)?) {
        // Ids 0, 1 and 2 select the when branches in onMenuItemClick.
        val menuSaveAsPlaylist = createMenuOption(
            activity, 0,
            R.string.str_save_as_new_playlist,
            R.drawable._ic_save_white
        )
        val menuQueueOpenVideos = createMenuOption(
            activity,
            1,
            R.string.str_add_videos_to_queue,
            R.drawable.ic_menu_add_to
        )
        val menuQueueClearQueue = createMenuOption(
            activity,
            2,
            R.string.str_clear_queue,
            R.drawable._ic_all_delete_white
        )

        // Holds mixed item types; the divider is added first so it sits above the three options.
        val bottomMenuItems = ArrayList<Any>().apply {
            add(BottomMenuLineOption.newInstance())
            add(menuSaveAsPlaylist)
            add(menuQueueOpenVideos)
            add(menuQueueClearQueue)
        }
        val bottomMenuOption = BottomMenuOptions.BottomMenuOptionsBuilder().apply {
            setTitle(R.string.more)
            setBottomMenuItems(bottomMenuItems)
            setSingleSelectItemCallback { view, dialog, item, checkedItems ->
                onMenuItemClick(
                    optionItemListener, view, dialog, item, checkedItems
                )
            }
        }.build()
        // The dialog value returned by the factory is not kept, so it is reachable only through
        // the callback's dialog argument.
        BottomMenuDialogFactory.createForActivity(activity, bottomMenuOption)
    }

}
