/*
 * Builds the bottom sheets and dialogs for a video-playlist screen: a menu for one playlist, a
 * "more" menu of actions for all playlists, and a sort menu. Each sheet is built from option
 * objects with integer ids and handed to BottomMenuDialogFactory. A click handler then routes the
 * chosen id through a when, logs an analytics event, runs the action and dismisses the sheet.
 * Actions that need a playlist's videos go through getVideoListFromPlayList, which queries the DAO
 * on the IO dispatcher in the activity's lifecycleScope and hands the list back on the main
 * thread. Rename and delete open MaterialDialog prompts that write to the playlist DAO, while sort
 * choices are stored in PreferenceHelper and reported through a callback.
 */
package com.obralix.music.ui.video.play_list

import analytics.FirebaseEvents
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.SystemClock
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import bottomsheet.BottomMenuDialogFactory
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ToastUtils
import com.obralix.music.BaseApplication
import com.obralix.music.backup.video.VideoBackupPlaylistHelper
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.local.videos.daos.PlaylistDao
import com.obralix.music.data.models.videos.PlaylistSpecial
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.firebase.events.screen_event.video.VideoPlaylistEv
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.VideoUtils
import com.obralix.music.utils.bottommenu.BottomMenuOptions
import com.obralix.music.utils.bottommenu.model.BaseBottomMenuItem
import com.obralix.music.utils.bottommenu.model.BottomMenuActionButtonOption
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption
import com.toh.mp3.music.player.R
import com.utility.DebugLog
import com.utility.UtilsLib
import app.dialog.DialogUtils
import app.di.AppModule
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity serves three roles: it is the Context for strings and dialogs, it owns the
 * lifecycleScope that runs every coroutine here, and it supplies the compositeDisposable given to
 * AddToVideoPlaylistHelper. sourceName is passed to the popup analytics events and to the helpers.
 */
class VideoPlayListMenuHelper(
    val context: BaseActivity,
    val sourceName: String?
) {
    /**
     * Resolved from the app-wide AppModule video database on first use. getVideoListFromPlayList
     * and deletePlaylist both read from it.
     */
    private val mPlayListDao: PlaylistDao by lazy { AppModule.getInstance().videoDb.playlistDao }
    /**
     * Created on the first "add to playlist" selection and reused for every later one. It
     * therefore keeps whatever state the previous setSelectedPlaylist call left in it.
     */
    private var addToPlaylistHelper: AddToVideoPlaylistHelper? = null

    init {
        // This call goes through VideoBackupPlaylistHelper directly, so the screen name set by
        // this instance applies to every later backup or restore call through it.
        VideoBackupPlaylistHelper.setScreenName(sourceName)
    }

    // ── Rename dialog ──────────────────────────────────────────────────────────

    private fun showDialogRename(videoPlaylist: VideoPlaylist, sourceName: String?) {
        val title = context.getString(R.string.str_rename_playlist)
        val defaultValue = videoPlaylist.playlistName
        // autoDismiss(false) stops both buttons from closing the dialog on their own, so each
        // handler decides when to dismiss. This lets an empty or taken name leave the dialog open
        // for correction. cancelable(false) also blocks closing it with back or an outside touch.
        val dialog = DialogUtils.createDialogBuilder(context)
            .title(title)
            .cancelable(false)
            .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
            .input(context.getString(R.string.str_lbl_name), defaultValue) { dialog, input ->
                onRenameTextChanged(dialog, input)
            }
            .negativeText(R.string.str_msg_cancel)
            .onNegative { dialog, which -> onRenameCancelled(sourceName, dialog, which) }
            .autoDismiss(false)
            .positiveText(R.string.str_lbl_change)
            .onPositive { dialog, which ->
                onRenameConfirmed(sourceName, defaultValue, videoPlaylist, dialog, which)
            }
            .build()
        // Place cursor at end of input when dialog appears
        dialog.setOnShowListener { di -> onShowDialog(di) }
        dialog.show()
    }

    private fun onRenameTextChanged(dialog: MaterialDialog, input: CharSequence?) {
        // The name is only read when the positive button is pressed
    }

    /**
     * Hides the keyboard through the input field before dismissing, while the field is still
     * attached to the dialog's window.
     */
    private fun onRenameCancelled(sourceName: String?, dialog: MaterialDialog, which: DialogAction) {
        UtilsLib.hideKeyboard(context, dialog.getInputEditText())
        dialog.dismiss()
        FirebaseEvents.logPopupEvent(sourceName, "cancel", "popup_rename_playlist")
    }

    /**
     * Checks run in a fixed order. The "create" event is logged first, even when the name is later
     * rejected. An empty name shows a toast and keeps the dialog open. An unchanged name closes
     * the dialog with no database write. Any other name is renamed on the IO dispatcher. Example:
     * an input of "  Road Trip  " trims to "Road Trip", and if the playlist already has that name,
     * the dialog just closes.
     */
    private fun onRenameConfirmed(
        sourceName: String?,
        defaultValue: String,
        videoPlaylist: VideoPlaylist,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        FirebaseEvents.logPopupEvent(sourceName, "create", "popup_rename_playlist")
        val inputEditText = dialog.getInputEditText() ?: return
        // The predicate strips characters up to and including U+0020 (spaces and control
        // characters) from both ends, the same as Java's String.trim. Other Unicode whitespace
        // stays in the name.
        val newName = inputEditText.text.toString().trim { it <= ' ' }
        if (newName.isEmpty()) {
            MusicUtils.showToastRes(
                context,
                R.string.str_msg_playlist_name_empty,
                "playlist_name_empty"
            )
            return
        }
        // The comparison is case sensitive, so renaming "Road Trip" to "road trip" still goes to
        // the DAO.
        if (newName == defaultValue) {
            dialog.dismiss()
            return
        }
        // Runs in the activity's lifecycleScope, so it is cancelled when the activity is
        // destroyed. Thrown exceptions go to the application-wide handler, and the dialog then
        // stays open.
        context.lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            // When playlistId is null the coroutine does nothing, and the rename dialog stays
            // open.
            videoPlaylist.playlistId?.let {
                // A false result from renamePlaylist is shown to the user as "name already
                // exists", and the dialog stays open so another name can be tried.
                val success = AppModule.getInstance().videoDb.playlistDao.renamePlaylist(it.toLong(), newName)
                // Toasts, hiding the keyboard and dismissing all touch views, so they are moved
                // back to the main dispatcher.
                withContext(Dispatchers.Main) {
                    if (success) {
                        MusicUtils.showToastRes(
                            context,
                            R.string.str_msg_rename_playlist_success,
                            ""
                        )
                        UtilsLib.hideKeyboard(context, inputEditText)
                        dialog.dismiss()
                    } else {
                        MusicUtils.showToastRes(context, R.string.str_msg_playlist_name_exist, "")
                    }
                }
            }
        }
    }

    /**
     * Places the cursor at the end of input when a rename dialog appears
     * (simulates a touch event to trigger the cursor to end-of-text).
     */
    private fun onShowDialog(dialogInterface: DialogInterface) {
        // as? gives null for any dialog that is not a MaterialDialog. In that case, or when there
        // is no input field, the cursor is left where it is.
        val dialog = dialogInterface as? MaterialDialog ?: return
        val editText = dialog.getInputEditText()
        // The cursor move runs 100 ms after the show callback rather than right away.
        editText?.postDelayed({ placeCursorAtEnd(editText) }, 100)
    }

    /**
     * Sends a synthetic tap to the field: ACTION_DOWN, then ACTION_UP 50 ms later in event time,
     * both at x equal to the field's width and y of 0.
     */
    private fun placeCursorAtEnd(editText: EditText) {
        val then = SystemClock.uptimeMillis()
        editText.dispatchTouchEvent(
            MotionEvent.obtain(
                then, then,
                MotionEvent.ACTION_DOWN,
                editText.width.toFloat(), 0f, 0
            )
        )
        editText.dispatchTouchEvent(
            MotionEvent.obtain(
                then + 50, then + 50,
                MotionEvent.ACTION_UP,
                editText.width.toFloat(), 0f, 0
            )
        )
        // The selection is also set to the text length directly, so the caret lands at the end
        // wherever the tap went. Example: a prefilled name of "Mix" gives a selection index of 3.
        editText.setSelection(editText.getText().length)
    }

    // ── Item bottom sheet ──────────────────────────────────────────────────────

    fun showItemMenu(
        playlist: VideoPlaylist,
        actionCallBack: ((Pair<Int, List<Video>>) -> Unit)?
    ) {
        // Option ids are 0 play, 1 rename, 2 delete, 3 add to playlist, 4 add to favourites, 5
        // backup and 6 play as audio. onItemMenuClicked switches on these same numbers, so the two
        // must be changed together.
        val btnPlay =
            createIconOption(context, 0, R.string.play, R.drawable.ic_play_menu)
        val btnRename = createIconOption(
            context,
            1,
            R.string.str_mi_rename,
            R.drawable.ic_edit
        )
        val btnAddToPlaylist = createIconOption(
            context,
            3,
            R.string.add_to_playlist,
            R.drawable.ic_add_playlist
        )
        val btnAddToFav = createIconOption(
            context,
            4,
            R.string.str_add_to_favorite,
            R.drawable.ic_favorites
        )
        val btnDelete = createIconOption(
            context,
            2,
            R.string.delete,
            R.drawable.ic_delete
        )
        val btnBackup = createIconOption(
            context,
            5,
            R.string.txt_backup,
            R.drawable.ic_menu_backup2
        )
        val btnPlayAsAudio = createIconOption(
            context,
            6,
            R.string.lbl_play_as_audio,
            R.drawable._ic_music_note_white_24dp
        )

        // There are three layouts, and list order is display order. The favourites playlist drops
        // add-to-favourites, rename and delete. The most-played and recent playlists drop rename,
        // delete and backup. Any other playlist gets all seven options.
        val bottomItems: MutableList<Any?>
        if (playlist.isFavourite) {
            bottomItems = mutableListOf(
                BottomMenuLineOption.newInstance(), btnPlay,
                btnAddToPlaylist, btnBackup, btnPlayAsAudio
            )
        } else if (playlist === PlaylistSpecial.mostPlayPlaylist || playlist === PlaylistSpecial.recentPlaylist) {
            bottomItems = mutableListOf(
                BottomMenuLineOption.newInstance(), btnPlay,
                btnAddToPlaylist, btnAddToFav, btnPlayAsAudio
            )
        } else {
            bottomItems = mutableListOf(
                BottomMenuLineOption.newInstance(), btnPlay,
                btnAddToPlaylist, btnAddToFav, btnRename,
                btnDelete, btnBackup, btnPlayAsAudio
            )
        }

        // The share button goes to onShareClicked. A single item tap goes to onItemMenuClicked,
        // with null passed for the view and the multi-selection list.
        val bottomSheetOptions = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(playlist.displayName)
            .setBottomMenuItems(bottomItems)
            .setActionShareButton(BottomMenuActionButtonOption.newButtonWithListener { _, dialog, _, _ ->
                onShareClicked(playlist, dialog)
            })
            .setSingleSelectItemCallback { _, dialog, option, _ ->
                onItemMenuClicked(playlist, actionCallBack, null, dialog, option, null)
            }
            .build()
        BottomMenuDialogFactory.createForActivity(context, bottomSheetOptions)
    }

    /**
     * The share sheet is dismissed only once the videos have loaded, so it stays visible during
     * the query. If the query throws, the callback never runs and the sheet stays open.
     */
    private fun onShareClicked(videoPlaylist: VideoPlaylist, dialog: Dialog) {
        FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_ITEM_MORE_SHARE)
        getVideoListFromPlayList(context, videoPlaylist) { videos ->
            dialog.dismiss()
            VideoUtils.shareVideos(
                context,
                videos
            )
        }
    }

    /**
     * Dispatches on the option id. Actions that need videos load them asynchronously, and their
     * callbacks run on the main thread after this method has already returned.
     */
    private fun onItemMenuClicked(
        videoPlaylist: VideoPlaylist,
        actionCallBack: ((Pair<Int, List<Video>>) -> Unit)?,
        view: View?,
        dialog: Dialog,
        selectedOption: BottomMenuItemOption?,
        selectedOptions: List<*>?
    ) {
        if (selectedOption != null) {
            when (selectedOption.id) {
                1 -> {
                    FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_ITEM_MORE_RENAME)
                    showDialogRename(videoPlaylist, sourceName)
                }

                3 -> {
                    FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_ITEM_MORE_ADD_TO_PLAYLIST)
                    // The helper is built lazily on first use. The source playlist is then set
                    // before the dialog opens, with null passed as the dialog's first argument.
                    getVideoListFromPlayList(context, videoPlaylist) { videos ->
                        if (addToPlaylistHelper == null) {
                            addToPlaylistHelper = AddToVideoPlaylistHelper(
                                context,
                                context.compositeDisposable,
                                sourceName
                            )
                        }
                        addToPlaylistHelper?.setSelectedPlaylist(videoPlaylist)
                        addToPlaylistHelper?.showAddToPlaylistDialog(null, videos)
                    }
                }

                4 -> {
                    FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_ITEM_MORE_ADD_TO_FAVOURITE)
                    getVideoListFromPlayList(context, videoPlaylist) { videos ->
                        VideoUtils.addVideosToFavorites(
                            context,
                            videos,
                            null
                        )
                    }
                }

                // The confirmation body is the playlist name, a newline, the videos label, a space
                // and the count. Example: "Road Trip" with 12 videos gives "Road Trip\n<label>
                // 12".
                2 -> {
                    FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_ITEM_MORE_DELETE)
                    val titleText = context.getString(R.string.str_confirm_delete_playlist)
                    val contentText = StringBuilder()
                    contentText.append(videoPlaylist.playlistName).append("\n")
                    contentText.append(context.getString(R.string.str_lbl_no_of_videos)).append(" ")
                        .append(videoPlaylist.videoCount)
                    // Unlike the rename dialog, this one leaves autoDismiss at the builder
                    // default.
                    DialogUtils.createDialogBuilder(context).title(titleText)
                        .content(contentText.toString()).cancelable(false)
                        .positiveText(R.string.delete)
                        .onPositive { deleteDialog: MaterialDialog?, which: DialogAction? ->
                            onDeleteConfirmed(
                                videoPlaylist, deleteDialog!!, which!!
                            )
                        }
                        .negativeText(R.string.cancel).onNegative { deleteDialog, which ->
                            onDeleteCancelled(deleteDialog, which)
                        }
                        .build().show()
                }

                6 -> {
                    FirebaseEvents.logPopupEvent(
                        sourceName,
                        "play_as_audio",
                        "popup_playlist_item_more"
                    )
                    // An empty result shows a toast instead of starting playback.
                    getVideoListFromPlayList(context, videoPlaylist) { videos ->
                        if (videos.isNotEmpty()) VideoUtils.playVideos(
                            context,
                            videos
                        ) else ToastUtils.showShort(
                            R.string.msg_err_no_video_to_play
                        )
                    }
                }

                5 -> {
                    FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_ITEM_MORE_BACKUP)
                    // Backup needs no video query. It wraps this one playlist in a single-item
                    // list, and three analytics events are logged.
                    VideoBackupPlaylistHelper.showBackupDialog(
                        context,
                        mutableListOf<VideoPlaylist?>(videoPlaylist)
                    )
                    FirebaseEvents.logExtraEvent(
                        "backup_playlist",
                        "backup_one"
                    )
                    FirebaseEvents.logExtraEvent(
                        "playlist_menu",
                        "Backup"
                    )
                }

                0 -> {
                    FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_ITEM_MORE_PLAY)
                    // The empty check uses the stored videoCount. When that count is null, the
                    // videos are queried anyway.
                    if (videoPlaylist.videoCount != null && videoPlaylist.videoCount == 0) {
                        MusicUtils.showToastRes(
                            context,
                            R.string.str_playlist_is_empty,
                            "playlist_empty"
                        )
                    } else {
                        // Play is the only action reported to the caller. The pair's first
                        // element, 0, matches this option's menu id.
                        getVideoListFromPlayList(context, videoPlaylist) { videos ->
                            actionCallBack?.invoke(0 to videos)
                        }
                    }
                }
            }
        }
        // Runs for every selection, including a null one. Video loads already started keep running
        // because they belong to the activity's scope, not to the sheet.
        dialog.dismiss()
    }

    /**
     * The DAO delete is issued only when playlistId is non-null. The "delete" event is logged
     * either way.
     */
    private fun onDeleteConfirmed(
        videoPlaylist: VideoPlaylist,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        videoPlaylist.playlistId?.let {
            deletePlaylist(
                context,
                it.toLong()
            )
        }
        FirebaseEvents.logPopupEvent(
            sourceName,
            "delete",
            "popup_delete"
        )
    }

    private fun onDeleteCancelled(dialog: MaterialDialog, which: DialogAction) {
        FirebaseEvents.logPopupEvent(
            sourceName,
            "cancel",
            "popup_delete"
        )
    }

    // ── More bottom sheet ──────────────────────────────────────────────────────

    fun showMoreMenu(callback: ((Int) -> Unit)?) {
        // Ids are 1 hide smart playlists, 2 show smart playlists, 3 delete empty playlists, 4
        // backup all and 5 restore. These are the numbers onMoreMenuClicked and the caller's
        // callback receive.
        val btnBackupAll = BottomMenuItemOptionWithIconOption.newInstance(
            4,
            context.getString(R.string.action_backup_all_playlists),
            R.drawable.ic_menu_backup2
        )
        val btnRestorePlaylist = BottomMenuItemOptionWithIconOption.newInstance(
            5,
            context.getString(R.string.action_restore_playlist),
            R.drawable.ic_menu_file_restore
        )
        var btnHideOrShowSmartPlaylists = BottomMenuItemOptionWithIconOption.newInstance(
            1,
            context.getString(R.string.action_hide_smart_playlist),
            R.drawable.ic_menu_hide
        )
        // The hide/show slot holds either id 1 or id 2, depending on the stored preference. The
        // item therefore offers the opposite of the current state.
        val showSmartPlaylist = PreferenceHelper.isShowSmartPlaylist(context)
        if (!showSmartPlaylist) {
            btnHideOrShowSmartPlaylists = BottomMenuItemOptionWithIconOption.newInstance(
                2,
                context.getString(R.string.action_show_smart_playlist),
                R.drawable.ic_menu_show
            )
        }
        val btnHideEmptyPlaylist = BottomMenuItemOptionWithIconOption.newInstance(
            3,
            context.getString(R.string.action_delete_empty_playlist),
            R.drawable.ic_menu_delete_empty
        )
        val bottomItems: List<BaseBottomMenuItem?> = listOf(
            BottomMenuLineOption.newInstance(), btnBackupAll, btnRestorePlaylist,
            btnHideOrShowSmartPlaylists, btnHideEmptyPlaylist
        )
        val bottomSheetOptions = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(R.string.more)
            .setBottomMenuItems(bottomItems)
            .setSingleSelectItemCallback { view, dialog, option, list ->
                onMoreMenuClicked(
                    callback, view, dialog, option, list
                )
            }
            .build()
        BottomMenuDialogFactory.createForActivity(context, bottomSheetOptions)
    }

    /**
     * Ids 1, 2, 4 and 5 are handled here. Id 3 has no branch, so deleting empty playlists is left
     * entirely to the caller.
     */
    private fun onMoreMenuClicked(
        actionListener: ((Int) -> Unit)?,
        view: View?,
        dialog: Dialog,
        selectedOption: BottomMenuItemOption?,
        selectedOptions: List<*>?
    ) {
        if (selectedOption != null) {
            when (selectedOption.id) {
                1 -> PreferenceHelper.hideSmartPlaylist(
                    context
                )

                2 -> PreferenceHelper.showSmartPlaylist(
                    context
                )

                4 -> {
                    VideoBackupPlaylistHelper.onBackupAllClicked(context)
                    FirebaseEvents.logExtraEvent(
                        "main_screen_action",
                        "playlist_backup_all_playlists"
                    )
                }

                5 -> {
                    VideoBackupPlaylistHelper.showRestoreDialog(context)
                    FirebaseEvents.logExtraEvent(
                        "main_screen_action",
                        "playlist_restore_playlist"
                    )
                }
            }
            // Every non-null id is forwarded after any local handling, so the caller can refresh
            // after hide, show, backup or restore, and can act on id 3.
            actionListener?.invoke(selectedOption.id)
        }
        dialog.dismiss()
    }

    // ── Sort bottom sheet ──────────────────────────────────────────────────────

    fun showSortMenu(callback: () -> Unit) {
        // The sort property is preselected from its stored id: 1 name, 3 date added or 7 number of
        // videos.
        val defaultSortProperty = PreferenceHelper.getVideoOrderByPlayList(context)
        // Maps the ascending flag to 1 and descending to 0.
        val defaultSortOrder =
            if (PreferenceHelper.getVideoPlayListSortAscending(context)) 1 else 0
        val sortModeOptions = BottomMenuGroupSwitcherOption.newInstance(
            101,
            listOf(
                BottomMenuItemSwitcherOption.newInstance(
                    1,
                    context.getString(R.string.str_name)
                ),
                BottomMenuItemSwitcherOption.newInstance(
                    3,
                    context.getString(R.string.str_lbl_date_added)
                ),
                BottomMenuItemSwitcherOption.newInstance(
                    7,
                    context.getString(R.string.number_of_videos)
                )
            )
        ).setSelectedId(defaultSortProperty)
        val separator1 = BottomMenuLineOption.newInstance()
        // Group 102 holds 0 ascending and 1 descending. The expression below inverts
        // defaultSortOrder back into that scheme. Example: a stored ascending flag gives
        // defaultSortOrder 1, so id 0 (ascending) is selected. A stored descending flag gives 0,
        // so id 1 is selected.
        val sortOrderGroupOption = BottomMenuGroupSwitcherOption.newInstance(
            102,
            listOf(
                BottomMenuItemSwitcherOption.newInstance(
                    0,
                    context.getString(R.string.str_lbl_ascending)
                ),
                BottomMenuItemSwitcherOption.newInstance(
                    1,
                    context.getString(R.string.sort_descending)
                )
            )
        ).setSelectedId(
            if (defaultSortOrder == 0) 1 else 0
        )
        val separator2 = BottomMenuLineOption.newInstance()
        // onSortConfirmed reads the first selected id as the property and the second as the order,
        // which matches this list's order of groups.
        val bottomItems: List<BaseBottomMenuItem?> = listOf(
            sortModeOptions, separator1, sortOrderGroupOption, separator2
        )
        val bottomSheetOptions = BottomMenuOptions.BottomMenuOptionsBuilder()
            .setTitle(R.string.str_lbl_sort_by)
            .setBottomMenuItems(bottomItems)
            .setPositiveButton(
                BottomMenuActionButtonOption.newLabelButton(
                    R.string.confirm,
                    { view, dialog, selectedOptions, selectedIds ->
                        onSortConfirmed(
                            callback,
                            view,
                            dialog,
                            selectedOptions,
                            selectedIds
                        )
                    })
            )
            .setNegativeButton(
                BottomMenuActionButtonOption.newLabelButton(
                    R.string.cancel,
                    { view, dialog, selectedOptions, obj ->
                        onSortCancelled(
                            view,
                            dialog,
                            selectedOptions,
                            obj
                        )
                    })
            )
            .setCheckChangeListener { prevCheckId: Int, newCheckId: Int ->
                onSortChanged(
                    101,
                    102,
                    prevCheckId,
                    newCheckId
                )
            }
            .build()
        BottomMenuDialogFactory.createForActivity(context, bottomSheetOptions)
    }

    private fun onSortConfirmed(
        callback: () -> Unit,
        view: View?,
        dialog: Dialog,
        selectedOptions: List<*>?,
        selectedIds: List<*>?
    ) {
        FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_SORT_BY_CONFIRM)
        // Preferences are written only when exactly two ids come back. Example: "date added" with
        // "descending" gives ids [3, 1], stored as order-by 3 with ascending false. Otherwise the
        // sheet just closes and the callback is not called.
        if (selectedIds != null && selectedIds.size == 2) {
            val sortProperty = selectedIds[0] as Int?
            val sortOrder = selectedIds[1] as Int?
            PreferenceHelper.setVideoOrderByPlayList(context, sortProperty!!)
            // Only an order id of 0 counts as ascending. Any other value, including null, stores
            // descending.
            PreferenceHelper.setVideoPlayListSortAscending(context, (sortOrder == 0))
            callback.invoke()
        }
        dialog.dismiss()
    }

    private fun onSortCancelled(
        view: View?,
        dialog: Dialog,
        selectedOptions: List<*>?,
        obj: Any?
    ) {
        FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_SORT_BY_CANCEL)
        dialog.dismiss()
    }

    /**
     * Only logs analytics for the option picked in the group whose id is prevCheckId. Preferences
     * are not touched until confirm.
     */
    private fun onSortChanged(
        groupSort: Int,
        groupOrder: Int,
        prevCheckId: Int,
        newCheckId: Int
    ) {
        if (prevCheckId == groupSort) {
            when (newCheckId) {
                1 -> FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_SORT_BY_NAME)
                3 -> FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_SORT_BY_DATE_ADD)
                7 -> FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_SORT_BY_NO_OF_TRACKS)
                else -> {}
            }
        } else if (prevCheckId == groupOrder) {
            when (newCheckId) {
                0 -> FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_SORT_BY_ASCENDING)
                1 -> FirebaseEvents.logClickEvent(VideoPlaylistEv.POPUP_SORT_BY_DESCENDING)
            }
        }
    }

    // ── Shared helpers ─────────────────────────────────────────────────────────

    private fun createIconOption(
        context: Context,
        id: Int,
        titleRes: Int,
        iconRes: Int
    ): BottomMenuItemOptionWithIconOption {
        return BottomMenuItemOptionWithIconOption.newInstance(
            id,
            context.getString(titleRes),
            iconRes
        )
    }

    /**
     * Recent and most-played playlists use their own DAO queries. Every other playlist is looked
     * up by its non-null playlistId, using the stored sort field and order for videos in a
     * playlist. The list is handed to the callback on the main thread. If the query throws, the
     * exception goes to the application handler and the callback is never called.
     */
    private fun getVideoListFromPlayList(
        context: BaseActivity,
        playlist: VideoPlaylist,
        actionCallBack: (List<Video>) -> Unit
    ) {
        context.lifecycleScope.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            PreferenceHelper.getVideoOrderByInVideoPlayList(context)
            val videos: List<Video>
            if (playlist == PlaylistSpecial.recentPlaylist) {
                videos = mPlayListDao.getRecentVideos(1)
            } else if (playlist == PlaylistSpecial.mostPlayPlaylist) {
                videos = mPlayListDao.getMostPlayedVideos(1)
            } else {
                videos = mPlayListDao.getVideosInPlaylist(
                    playlist.playlistId!!,
                    PreferenceHelper.getVideoSortByInVideoPlayList(context),
                    PreferenceHelper.getVideoOrderByInVideoPlayList(context)
                )
            }
            withContext(Dispatchers.Main) {
                actionCallBack(videos)
            }
        }
    }

    /**
     * Uses the local CoroutineErrorHandler. The success toast appears only when deletePlaylist
     * returns without throwing.
     */
    private fun deletePlaylist(activity: BaseActivity, playlistId: Long) {
        activity.lifecycleScope.launch(Dispatchers.IO + CoroutineErrorHandler()) {
            mPlayListDao.deletePlaylist(playlistId)
            withContext(Dispatchers.Main) {
                ToastUtils.showShort(R.string.str_msg_delete_playlist_ok)
            }
        }
    }

    /**
     * Installed in the coroutine context under the CoroutineExceptionHandler key. Uncaught
     * exceptions from the delete coroutine are logged through DebugLog and not rethrown.
     */
    private class CoroutineErrorHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DebugLog.loge(exception)
        }
    }
}
