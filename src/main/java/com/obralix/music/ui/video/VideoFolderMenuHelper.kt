/*
 * Builds and shows a bottom-sheet menu of actions for one video folder, such as play, play as
 * audio, favorite, playlist, share, delete and info. Each action that needs the folder's videos
 * calls loadVideoList. That method queries the video database on the IO dispatcher using the saved
 * folder-detail sort and order preferences. It then hands the list to the action's callback on the
 * main thread, but only when the list is non-empty. Analytics events are logged with screenName
 * before each action, and the playlist helper is created on first use and kept for later menus.
 */
package com.obralix.music.ui.video

import android.content.Context
import analytics.FirebaseEvents
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import app.di.AppModule
import bottomsheet.BottomMenuDialogFactory
import bottomsheet.FolderInfoDialogHelper
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoFolder
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.video.play_list.AddToVideoPlaylistHelper
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.VideoUtils
import com.obralix.music.utils.bottommenu.BottomMenuOptions
import com.obralix.music.utils.bottommenu.model.BaseBottomMenuItem
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity serves as context, as the coroutine scope owner, and as the source of
 * compositeDisposable for the playlist helper.
 */
class VideoFolderMenuHelper(val context: BaseActivity, private val screenName: String) {
    /**
     * Created lazily by the add-to-playlist action and reused by later menus shown through this
     * same instance.
     */
    private var playlistHelper: AddToVideoPlaylistHelper? = null

    private fun createMenuItem(context: Context, menuId: Int, @StringRes title: Int, @DrawableRes icon: Int): BottomMenuItemOptionWithIconOption {
        return BottomMenuItemOptionWithIconOption.newInstance(menuId, context.getString(title), icon)
    }

    private fun loadVideoList(activity: BaseActivity, folderVideo: VideoFolder, callback: (videos: List<Video>) -> Unit) {
        // Runs in the activity's lifecycleScope, so the query and callback are cancelled if the
        // activity is destroyed. The error handler logs a failed query instead of letting it
        // propagate.
        activity.lifecycleScope.launch(Dispatchers.IO + CoroutineErrorHandler(CoroutineExceptionHandler)) {
            val videos = AppModule.getInstance().getVideoDb()
                    .getVideosInFolder(
                            folderVideo.folderPath,
                            PreferenceHelper.getVideoSortByInFolderDetail(activity),
                            PreferenceHelper.getVideoOrderByInFolderDetail(activity)
                    )

            withContext(Dispatchers.Main) {
                // For an empty folder the callback never runs, so every action using this method
                // silently does nothing.
                if (videos.isNotEmpty()) {
                    callback(videos)
                }
            }
        }
    }

    private fun confirmDeleteFolder(folderVideo: VideoFolder?) {
        // A null folder is ignored and no dialog is shown.
        if (folderVideo == null) return

        loadVideoList(context, folderVideo) { videos ->
            val title = context.getString(R.string.str_folder_video_trash_confirm)
            // For folder "Camera" at "/sdcard/DCIM" with 4 videos, this gives "Camera:
            // /sdcard/DCIM  \n", then the count label, " 4\n ".
            var message = folderVideo.name + ": " + folderVideo.folderPath + " "
            message += " \n"
            message += context.getString(R.string.str_lbl_no_of_videos) + " " + videos.size + "\n "

            VideoUtils.showDeleteDialog(context, videos, title, message, nameItemFirebase = "main_video_tab_folder")
        }
    }

    // loadVideoList() must run in coroutine. Therefore, if callback to execute immediately after loadVideoList() must run inside it
    fun showMenu(folderVideo: VideoFolder, actionCallBack: (Pair<Int, List<Video>>) -> Unit) {
        val menuItemPlay = createMenuItem(context, 0, R.string.v2_play_video, R.drawable.ic_play_menu)
        val menuItemAddToPlaylist = createMenuItem(context, 2, R.string.add_to_playlist, R.drawable.ic_add_playlist)
        val menuItemAddToFavorite = createMenuItem(context, 3, R.string.str_add_to_favorite, R.drawable.ic_favorites)
        val menuItemDelete = createMenuItem(context, 6, R.string.delete, R.drawable.ic_delete)
        val menuItemPlayAsAudio = createMenuItem(context, 7, R.string.lbl_play_as_audio, R.drawable._ic_music_note_white_24dp)

        // The list is typed Any so the line option can sit beside the icon items. The numeric ids
        // here are what the selection callback below switches on.
        val menuItems = arrayListOf<Any>(BottomMenuLineOption.newInstance(), menuItemPlay, menuItemAddToPlaylist, menuItemAddToFavorite, menuItemDelete, menuItemPlayAsAudio)

        val menuBuilder = BottomMenuOptions.BottomMenuOptionsBuilder()
                .setTitle(folderVideo.name)
                .setActionInfoButton(BottomMenuActionButtonOption.newButtonWithListener { _, dialog, _, _ ->
                    dialog.dismiss()
                    // The menu is dismissed before the info dialog opens.
                    FirebaseEvents.logPopupEvent(screenName, "info", "popup_folder_item_more")
                    FolderInfoDialogHelper.showFolderInfo(context, folderVideo, "main_video_tab_folder")
                })
                .setActionShareButton(BottomMenuActionButtonOption.newButtonWithListener { _, dialog, _, _ ->
                    FirebaseEvents.logPopupEvent(screenName, "share", "popup_folder_item_more")
                    loadVideoList(context, folderVideo) {
                        // Dismissal waits for the load, so for an empty folder the menu stays open
                        // and nothing is shared.
                        dialog.dismiss()
                        VideoUtils.shareVideos(context, it)
                    }
                })
                .setBottomMenuItems(menuItems)
                .setSingleSelectItemCallback { _, dialog, bottomMenuOption, _ ->
                    when (bottomMenuOption?.id ?: -1) {
                        // play video
                        0 -> {
                            FirebaseEvents.logPopupEvent(screenName, "play", "popup_folder_item_more")
                            loadVideoList(context, folderVideo) {
                                // Playing is left to the caller, which receives id 0 paired with
                                // the loaded list.
                                actionCallBack(0 to it)
                            }
                        }
                        // play as audio
                        7 -> {
                            FirebaseEvents.logPopupEvent(screenName, "play_as_audio", "popup_folder_item_more")
                            loadVideoList(context, folderVideo) {
                                if (it.isNotEmpty()) {
                                    VideoUtils.playVideos(context, it)
                                }
                            }
                        }
                        // add to favorites
                        3 -> {
                            FirebaseEvents.logPopupEvent(screenName, "add_to_favourite", "popup_folder_item_more")
                            loadVideoList(context, folderVideo) {
                                VideoUtils.addVideosToFavorites(context, it, null)
                            }
                        }
                        // add to playing queue
                        1 -> {
                            loadVideoList(context, folderVideo) {
                                // The whole folder is appended to the player's queue before the
                                // toast is built.
                                VideoPlayerManager.getInstance().queueManager.addToQueue(it)
                                // With 3 videos the message is the added label, then 3, then the
                                // plural suffix text. With exactly 1 video the single-video string
                                // is used instead.
                                val message = if (it.size > 1) {
                                    String.format("%s %d %s", context.getString(R.string.str_added), it.size, context.getString(R.string.str_added_x_videos_to_playing_queue))
                                } else {
                                    context.getString(R.string.str_added_video_to_playing_queue)
                                }
                                MusicUtils.showToastWithAnalytics(context, message, "str_added_video_to_playing_queue")
                            }
                        }
                        // add to playlist
                        2 -> {
                            FirebaseEvents.logPopupEvent(screenName, "add_to_playlist", "popup_folder_item_more")
                            loadVideoList(context, folderVideo) {
                                // This is the lazy creation that lets later add-to-playlist
                                // actions reuse the same helper.
                                if (playlistHelper == null) {
                                    playlistHelper = AddToVideoPlaylistHelper(context, context.compositeDisposable, "main_video_tab_folder")
                                }
                                playlistHelper?.showAddToPlaylistDialog(null, it)
                            }
                        }
                        // delete
                        6 -> {
                            FirebaseEvents.logPopupEvent(screenName, "delete", "popup_folder_item_more")
                            // Loads the folder's videos again and shows a confirmation listing
                            // their count before anything is deleted.
                            confirmDeleteFolder(folderVideo)
                        }
                    }
                    // This runs right after the load is launched, so the menu closes before
                    // callbacks fire. Those callbacks therefore use the activity, not the dialog.
                    dialog.dismiss()
                }

        // The built options are handed to the factory with the activity, and nothing is returned
        // to the caller.
        BottomMenuDialogFactory.createForActivity(context, menuBuilder.build())
    }
}
