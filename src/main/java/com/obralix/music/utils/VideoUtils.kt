/*
 * Gathers the app's video actions in one place: starting playback through the shared player
 * manager, building the delete, trash, restore and rename dialogs, sharing, adding to playlists,
 * inserting files into MediaStore, and checking storage permissions. Dialog buttons route to
 * private handlers that log analytics events and then launch IO coroutines on the caller's
 * lifecycleScope, so most writes only happen when the given Context is a LifecycleOwner. The
 * lazily fetched video DAO is the shared state, and trash, restore, rename and playlist writes all
 * go through it. On API 30 and up, permanent deletion is handed to the system through
 * MediaStore.createDeleteRequest, and the activity keeps the pending videos until its launcher
 * returns.
 */
package com.obralix.music.utils

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.os.SystemClock
import android.provider.MediaStore
import android.text.InputType
import android.text.TextUtils
import android.util.Size
import android.view.MotionEvent
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.videos.VExtension
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoEntity
import com.obralix.music.firebase.events.GeneralClickEvent
import com.obralix.music.helper.ActionPrepare
import com.obralix.music.services.video.FloatingVideoService
import com.obralix.music.services.video.VideoService
import com.obralix.music.services.video.VideoServiceHelper
import com.obralix.music.ui.base.AbsBaseActivity
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.utils.file.FileUtils
import com.toh.mp3.music.player.R
import com.utility.DebugLog
import com.utility.RuntimePermissions
import com.utility.UtilsLib
import analytics.FirebaseEvents
import app.di.AppModule
import app.dialog.DialogUtils
import media.SongMediaStore
import logging.ErrorLogHelper
import com.bumptech.glide.Glide
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

object VideoUtils {

    /**
     * Fetched from the app module on first use, so the database is not touched until a video
     * action needs it; trash, restore, rename, playlist and single-delete writes in this object
     * all go through this DAO.
     */
    private val mVideoDao by lazy { AppModule.getInstance().videoDb }

    /**
     * Bound only when playVideos had to start the video service while the floating player was
     * running; it waits for the bind so that the floating service is stopped once the video
     * service exists, and only then applies the playback decision.
     */
    private class VideoServiceConnection(
        private val context: Context,
        private val showFloating: Boolean,
        private val video: Video?
    ) : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The binding serves only as a signal that the service is up, so it is released at
            // once instead of tying the service's life to this context.
            context.unbindService(this)
            ServiceUtils.stopService(FloatingVideoService::class.java)
            // Receives the video that was current before the queue was replaced, which lets
            // updatePlayerForVideo tell a resume of the same video from a new one.
            updatePlayerForVideo(showFloating, video)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // No-op
        }
    }

    /**
     * Asks the media scanner to index a content URI with the scan-file broadcast;
     * insertVideoIntoMediaStore uses it only below API 24, and a failure is logged rather than
     * thrown.
     */
    private fun broadcastMediaScan(context: Context, uri: Uri) {
        try {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = uri
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            ErrorLogHelper.logException(e)
        }
    }

    /**
     * Play videos
     *
     * @param context Context
     * @param videos List of videos to play
     * @param position Position of the video to play
     * @param isShownFloatingControl If true and the same video is already current, keep playing it
     */
    fun playVideos(
        context: Context?,
        videos: List<Video?>?,
        position: Int = 0,
        isShownFloatingControl: Boolean = false
    ) {
        // Returns quietly for a null context, a null or empty list, or a negative index; an index
        // past the end is passed to the queue manager without a check here.
        if (context == null) return
        if (videos.isNullOrEmpty() || position < 0) return
        val manager = VideoPlayerManager.getInstance()
        // Read before setQueue so it still holds the previously current video;
        // updatePlayerForVideo compares it with the new current video to choose between resuming
        // and reloading.
        val currentVideo = manager.queueManager.currentVideo
        manager.queueManager.setQueue(videos, position)
        val playerHelper = manager.getPlayerHelper()
        // Clears the next/previous flag and the retry counter so the new queue starts fresh, and
        // detaches the surface so the next video view can attach its own.
        playerHelper!!.setNextOrPrevRequested(false)
        playerHelper.resetRetryCount()
        playerHelper.setSurface(null)
        // The playing state is posted before the service starts, so observers see playback as
        // active right away.
        manager.postPlayingState(true)
        // Three paths end in the same update: the service is already running; the service is
        // started and no floating player runs; or the service is started while the floating player
        // runs, in which case the update waits for the bind callback.
        if (!VideoService.isServiceRunning()) {
            VideoServiceHelper.getInstance().startVideoService(context)
            if (ServiceUtils.isServiceRunning(FloatingVideoService::class.java)) {
                // stop the floating player once the video service is bound
                val intent = Intent(context, VideoService::class.java)
                val connection = VideoServiceConnection(context, isShownFloatingControl, currentVideo)
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            } else {
                updatePlayerForVideo(isShownFloatingControl, currentVideo)
            }
        } else {
            updatePlayerForVideo(isShownFloatingControl, currentVideo)
        }
    }

    private fun updatePlayerForVideo(isShownFloatingControl: Boolean, currentVideo: Video?) {
        val manager = VideoPlayerManager.getInstance()
        val playerHelper = manager.getPlayerHelper()
        // Example: the floating control was shown for video A, and playVideos is called with a
        // queue whose current item is still A, so playback resumes instead of reloading A from the
        // start. Any other case loads the new current video.
        if (isShownFloatingControl && manager.queueManager.currentVideo == currentVideo) {
            // A video with no audio track shows a toast and is played only if the player is
            // already prepared, so an unprepared player is left alone.
            if (!playerHelper!!.hasAudioTrack()) {
                ToastUtils.showShort(R.string.msg_err_video_not_has_audio)
                if (playerHelper.isPrepared()) {
                    playerHelper.play(true)
                }
            } else if (!playerHelper.isPlaying()) {
                playerHelper.play(true)
            }
        } else {
            playerHelper!!.loadCurrentVideo(true)
        }
    }

    /**
     * Runs on the caller's thread; onRestoreConfirmed calls it only from an IO coroutine.
     */
    private fun restoreVideosFromTrash(videos: Collection<Video>) {
        mVideoDao.restoreVideos(videos.toList())
    }

    /**
     * Logs the message of a failed rename write instead of letting the exception reach the
     * coroutine's default handling.
     */
    private class RenameExceptionHandler(key: CoroutineContext.Key<*>)
        : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DebugLog.loge(exception.message)
        }
    }

    private fun onRenameConfirmed(
        nameItemFirebase: String?,
        context: Context,
        video: Video,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        FirebaseEvents.logPopupEvent(nameItemFirebase, "change", "popup_rename")
        // With no input field the confirmation is ignored and the dialog stays open, because the
        // rename dialog is built with autoDismiss off.
        val editText = dialog.getInputEditText() ?: return
        val name = editText.text.toString().trim()
        // The checks run in order: empty after trimming, longer than 50 characters, then
        // unchanged. The first two keep the dialog open so the user can correct the name. Example:
        // "  clip  " trims to "clip"; if displayName is already "clip", the dialog just closes and
        // nothing is written.
        if (name.isEmpty()) {
            MusicUtils.showToastRes(context, R.string.msg_song_name_empty, "name_not_empty")
            return
        } else if (name.length > 50) {
            MusicUtils.showToastWithAnalytics(
                context, context.getString(R.string.str_lbl_alert_name_too_long), "name_too_long"
            )
            return
        } else if (name == video.displayName) {
            dialog.dismiss()
            return
        }

        dialog.dismiss()

        // The new name is stored as a VExtension row keyed by the video id, and the file itself is
        // not renamed. When the context has no lifecycle, the dialog still closes but nothing is
        // saved.
        if (context is LifecycleOwner) {
            // Built with the CoroutineExceptionHandler key, so the coroutine machinery finds it in
            // the context as the exception handler.
            val exceptionHandler = RenameExceptionHandler(CoroutineExceptionHandler)
            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO + exceptionHandler) {
                mVideoDao.updateVideoExtension(VExtension(video.id, name))
            }
        }
    }

    /**
     * Runs from the rename dialog's dismiss listener so the input field drops focus; any failure
     * is only printed.
     */
    private fun clearDialogFocus(dialogInterface: DialogInterface) {
        try {
            val dialog = dialogInterface as? MaterialDialog
            dialog?.getInputEditText()?.clearFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs from the rename dialog's show listener; a non-MaterialDialog interface is ignored.
     */
    private fun focusRenameField(dialogInterface: DialogInterface) {
        val dialog = dialogInterface as? MaterialDialog ?: return
        val editText = dialog.getInputEditText()
        // simulate a tap on the input field, then move the cursor to the end
        editText?.postDelayed({
            val time = SystemClock.uptimeMillis()
            // x is the field's full width and y is 0, so the tap lands on the top right edge. The
            // 100 ms post delay gives the field time to be laid out, so its width is known.
            val tapX = editText.width.toFloat()
            val tapY = 0f

            val down = MotionEvent.obtain(
                time, time, MotionEvent.ACTION_DOWN, tapX, tapY, 0
            )
            editText.dispatchTouchEvent(down)

            // Uses the same base time plus 50 ms, so the down/up pair forms a short press.
            val up = MotionEvent.obtain(
                time + 50, time + 50, MotionEvent.ACTION_UP, tapX, tapY, 0
            )
            editText.dispatchTouchEvent(up)

            // Setting the selection after the tap puts the cursor at the end, wherever the tap
            // placed it.
            val length = editText.text.length
            editText.setSelection(length)
        }, 100)
    }

    /**
     * Supplied as the input callback of the rename dialog; the typed text is read from the field
     * only in onRenameConfirmed.
     */
    private fun ignoreTextChange(dialog: MaterialDialog, input: CharSequence?) {
        //nothing
    }

    /**
     * Logs the cancel and dismisses the dialog by hand, because the rename dialog has autoDismiss
     * off.
     */
    private fun onRenameCancelled(
        nameItemFirebase: String?,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        FirebaseEvents.logPopupEvent(nameItemFirebase, "cancel", "popup_rename")
        dialog.dismiss()
    }

    /**
     * Called when the share activity returns; the cast holds because shareVideos registers this
     * callback only for an AbsBaseActivity.
     */
    private fun onShareActivityResult(context: Context, it: ActivityResult) {
        (context as AbsBaseActivity).setOverlayDismissed()
    }

    /**
     * Only logs the cancel; unlike the confirm path, it makes no dismiss call.
     */
    private fun onDeleteConfirmCancelled(
        nameItemFirebase: String?,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        FirebaseEvents.logPopupEvent(nameItemFirebase, "cancel", "popup_confirm_popup_delete")
    }

    /**
     * Confirm handler of showDeleteConfirmDialog: deletes permanently when the list has items,
     * then closes the dialog and logs the removal.
     */
    private fun onDeleteConfirmed(
        videos: List<Video>,
        context: Context,
        nameItemFirebase: String?,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        if (videos.isNotEmpty()) {
            deleteVideosPermanently(context, videos)
        }
        dialog.dismiss()

        FirebaseEvents.logPopupEvent(nameItemFirebase, "remove", "popup_confirm_popup_delete")
    }

    /**
     * Show delete dialog
     *
     * @param context Context to show dialog
     * @param videos List of videos to delete
     * @param title Title of dialog
     * @param message Message of dialog
     * @param onResponse Callback when user confirm delete
     * @param nameItemFirebase Name of the item for firebase analytics
     */
    fun showDeleteDialog(
        context: Context,
        videos: List<Video>?,
        title: String?,
        message: String?,
        onResponse: MaterialDialog.SingleButtonCallback? = null,
        nameItemFirebase: String? = null
    ) {
        // A null or empty list shows no dialog.
        if (videos.isNullOrEmpty()) {
            return
        }
        var title = title
        // plural picks the default title and message strings; when the caller supplies a non-empty
        // message, none of the default text is built.
        val plural = videos.size > 1
        if (title == null) {
            title = context.getString(if (plural) R.string.title_delete_videos else R.string.title_delete_video)
        }
        var message = message ?: ""
        if (TextUtils.isEmpty(message)) {
            // Example with 3 videos and no message: the confirm title and the content in brackets,
            // then a blank line, the count label with 3, and finally the names appended below.
            message = String.format(
                "%s (%s)\n",
                context.getString(if (plural) R.string.msg_confirm_delete_videos_title else R.string.msg_confirm_delete_video_title),
                context.getString(R.string.msg_confirm_delete_content)
            )
            if (plural) {
                message = String.format(
                    "%s\n%s %s\n",
                    message,
                    context.getString(R.string.str_lbl_no_of_videos),
                    videos.size
                )
            }
        }
        val buffer = StringBuilder(message)
        buffer.append("\n")
        val videoNames = videos.size
        // Appends the names one per line and stops after the fifth; when more follow, the fifth
        // name is followed by a newline and "...". Example: with 7 videos, names 1 to 5 then "..."
        // are shown; with exactly 5, all five are shown with no ellipsis.
        for (i in 0..<videoNames) {
            val item = videos[i]
            val name = item.displayName
            buffer.append(name)
            if (i < videos.size - 1) {
                buffer.append("\n")
            }
            if (i == 4 && i < videos.size - 1) {
                buffer.append("...")
                break
            }
        }
        message = buffer.toString()

        // The checkbox decides the outcome at confirm time: checked deletes the files permanently,
        // unchecked moves the videos to the trash.
        val dialogBuilder = DialogUtils.createDialogBuilder(context)
            .title(title)
            .content(message)
            .negativeText(R.string.str_msg_cancel)
            .positiveText(R.string.str_mi_delete)
            .checkBoxPrompt(
                context.getString(R.string.lbl_delete_permanently), false
            ) { button: CompoundButton, isChecked: Boolean ->
                onDeleteCheckChanged(
                    nameItemFirebase,
                    button,
                    isChecked
                )
            }
            .onPositive { dialog: MaterialDialog, which: DialogAction ->
                onDeleteDialogConfirmed(
                    nameItemFirebase,
                    context,
                    videos,
                    onResponse,
                    dialog,
                    which
                )
            }
            .onNegative { dialog: MaterialDialog, which: DialogAction ->
                onDeleteDialogCancelled(
                    nameItemFirebase,
                    dialog,
                    which
                )
            }
        try {
            val dialog = dialogBuilder.build()
            // Long titles wrap to four lines and then end with an ellipsis, and the checkbox is
            // tinted with the theme text color when the view has it. Any failure while building or
            // showing the dialog is printed, and no dialog appears.
            dialog.titleView.maxLines = 4
            dialog.titleView.ellipsize = TextUtils.TruncateAt.END
            val cbKeepPref = dialog.view.findViewById<CheckBox>(R.id.md_promptCheckbox)
            cbKeepPref?.buttonTintList = ColorStateList.valueOf(
                MusicUtils.getThemeColor(context, R.attr.home_text_main_color)
            )
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs only when an analytics name was given; the checked state itself is read later from the
     * dialog on confirm.
     */
    private fun onDeleteCheckChanged(
        nameItemFirebase: String?,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        if (nameItemFirebase != null) {
            FirebaseEvents.logClickEvent(
                GeneralClickEvent(
                    nameItemFirebase, if (isChecked) "cb_check" else "cb_uncheck", "popup_delete"
                )
            )
        }
    }

    /**
     * onResponse runs after the delete or trash work has been started, not after it ends, because
     * both paths launch coroutines and return at once.
     */
    private fun onDeleteDialogConfirmed(
        nameItemFirebase: String?,
        context: Context,
        videos: List<Video>,
        onResponse: MaterialDialog.SingleButtonCallback?,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        if (nameItemFirebase != null) {
            FirebaseEvents.logClickEvent(
                GeneralClickEvent(
                    nameItemFirebase, "delete", "popup_delete"
                )
            )
        }
        //delete videos
        if (dialog.isPromptCheckBoxChecked) {
            deleteVideosPermanently(context, videos)
        } else {
            putVideosIntoTrash(context, videos)
        }
        onResponse?.onClick(dialog, which)

        //dismiss dialog
        dialog.dismiss()
    }

    /**
     * Logs the cancel only when an analytics name was given.
     */
    private fun onDeleteDialogCancelled(
        nameItemFirebase: String?,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        if (nameItemFirebase != null) {
            FirebaseEvents.logClickEvent(
                GeneralClickEvent(
                    nameItemFirebase, "cancel", "popup_delete"
                )
            )
        }
    }

    /**
     * Unlike showDeleteDialog, there is no empty-list guard here: an empty list takes the plural
     * branch with a count of 0.
     */
    fun showRestoreConfirmDialog(
        context: Context, videos: List<Video>, nameItemFirebase: String?
    ) {
        val title: String
        var message: String
        if (videos.size == 1) {
            title = context.getString(R.string.str_video_restore_confirm_sing)
            message = ""
        } else {
            title = context.getString(R.string.str_video_restore_confirm)
            message = context.getString(R.string.str_lbl_no_of_videos) + " " + videos.size
        }
        val buffer = StringBuilder(message)
        buffer.append("\n")
        val videoNames = videos.size
        // Applies the same five-name cap and ellipsis as showDeleteDialog.
        for (i in 0..<videoNames) {
            val item = videos[i]
            val name = item.displayName
            buffer.append(name)
            if (i < videos.size - 1) {
                buffer.append("\n")
            }
            if (i == 4 && i < videos.size - 1) {
                buffer.append("...")
                break
            }
        }
        message = buffer.toString()

        val builder = DialogUtils.createDialogBuilder(context)
            .title(title)
            .content(message)
            .negativeText(R.string.str_msg_cancel)
            .positiveText(R.string.str_restore_txt)
            .onPositive { dialog, which ->
                onRestoreConfirmed(
                    context,
                    nameItemFirebase,
                    videos,
                    dialog,
                    which
                )
            }
            .onNegative { dialog, which -> onRestoreCancelled(nameItemFirebase, dialog, which) }
        builder.build().show()
    }

    private fun onRestoreCancelled(nameItemFirebase: String?, dialog: MaterialDialog, which: DialogAction) {
        FirebaseEvents.logPopupEvent(nameItemFirebase, "cancel", "popup_restore_video")
    }

    /**
     * The dialog is dismissed only after the DAO restore finishes, by switching back to Main. If
     * the context is not a LifecycleOwner nothing is restored, but the restore event is still
     * logged.
     */
    private fun onRestoreConfirmed(
        context: Context,
        nameItemFirebase: String?,
        videos: List<Video>,
        dialog: MaterialDialog?,
        which: DialogAction
    ) {
        if (context is LifecycleOwner) {
            // Uses the app-wide handler rather than a local one like the rename and delete paths.
            val exceptionHandler = BaseApplication.sCoroutineExceptionHandler
            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO + exceptionHandler) {
                restoreVideosFromTrash(videos)
                withContext(Dispatchers.Main) {
                    dialog?.dismiss()
                }
            }
        }

        FirebaseEvents.logPopupEvent(nameItemFirebase, "restore", "popup_restore_video")
    }

    /**
     * Shown by the legacy delete path. Close only dismisses the dialog; retry stores the failed
     * videos as a pending action and asks for document permission.
     */
    private fun showPermissionDeniedDialog(
        context: Context?,
        title: String,
        message: String,
        videos: List<Video>
    ) {
        context ?: return
        val dialog = DialogUtils.createDialogBuilder(context)
            .title(title)
            .content(message)
            .negativeText(R.string.str_text_close)
            .onNegative { dialog: MaterialDialog, which: DialogAction ->
                onDismissClicked(
                    dialog,
                    which
                )
            }
            .positiveText(R.string.str_grant_per_to_retry)
            .onPositive { dialog, which ->
                onRetryPermissionClicked(
                    context,
                    videos,
                    dialog,
                    which
                )
            }
            .build()
        dialog.show()
    }

    private fun onDismissClicked(dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
    }

    private fun onRetryPermissionClicked(
        context: Context,
        videos: List<Video>,
        dialog: MaterialDialog,
        which: DialogAction
    ) {
        (context as? BaseActivity)?.setActionPrepare(
            ActionPrepare(ActionPrepare.Action.DELETE, null, videos)
        )
        // For a context that is not a BaseActivity, no pending action is stored, so only the
        // permission request is made.
        FileUtils.requestDocumentPermission(context)
        dialog.dismiss()
    }

    /**
     * Logs the failures of the legacy delete coroutine.
     */
    private class DeleteExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DebugLog.loge(exception.message)
        }
    }

    /**
     * Delete videos permanently
     *
     * @param context Context
     * @param videos List of videos to delete
     */
    private fun deleteVideosPermanently(context: Context, videos: List<Video>) {
        // From API 30 the system delete request is used, so the file loop below runs only on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestMediaDelete(context, videos)
            return
        }
        // Without a lifecycle owner, nothing is deleted.
        if (context is LifecycleOwner) {
            val exceptionHandler = DeleteExceptionHandler(CoroutineExceptionHandler)
            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO + exceptionHandler) {
                val deleteFailVideos = ArrayList<Video>()
                val videosToDeleteFromDb = ArrayList<Video>()

                var videoDeleteSuccessful: Int = 0
                for (video in videos) {
                    val videoPath = video.data
                    // Each video is tried in turn: successes are counted and queued for removal
                    // from the database, and failures are collected for a second attempt.
                    val isDeleted = SongMediaStore.deleteAudioFileChecked(
                        context, videoPath
                    )
                    if (isDeleted) {
                        videoDeleteSuccessful++
                        videosToDeleteFromDb.add(video)
                    } else {
                        deleteFailVideos.add(video)
                    }
                }
                val msg =
                    context.getString(R.string.str_delete_video_result_tx) + " " + videoDeleteSuccessful
                // When some deletions failed, FileUtils.deleteFile is tried on the failed paths,
                // and the loop stops at the first one that reports success. Example: 4 videos, 2
                // deleted on the first pass; if either remaining file now deletes, the permission
                // dialog opens with the count 2 from deleteFailVideos, otherwise the toast reports
                // 2 deleted.
                if (videoDeleteSuccessful < videos.size) {
                    var needDeleteFailedVideoAgain = false
                    for (failedVideo in deleteFailVideos) {
                        if (FileUtils.deleteFile(context, failedVideo.data)) {
                            needDeleteFailedVideoAgain = true
                            break
                        }
                    }
                    if (needDeleteFailedVideoAgain) {
                        val noOfDeleteFailedVideos = deleteFailVideos.size
                        val message =
                            (context.getString(R.string.str_lbl_no_of_videos) + " "
                                    + noOfDeleteFailedVideos + "\n"
                                    + context.getString(R.string.str_video_failed_reason))
                        withContext(Dispatchers.Main) {
                            showPermissionDeniedDialog(
                                context, context.getString(R.string.str_msg_delete_video_failed), message, deleteFailVideos
                            )
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            MusicUtils.showToastWithAnalytics(context, msg, "DelFromTrashEx1")
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        MusicUtils.showToastWithAnalytics(context, msg, "DelFromTrashEx2")
                    }
                }
                // Only videos removed in the first pass are dropped from the database, and only
                // for AbsBaseActivity contexts; this runs on IO after the user has been told the
                // result.
                if (context is AbsBaseActivity) {
                    if (videosToDeleteFromDb.isNotEmpty()) {
                        context.deleteVideosInDB(videosToDeleteFromDb, false)
                    }
                }
            }
        }
    }

    /**
     * Logs the failure and shows a long toast, using the context captured at construction.
     */
    private class TrashExceptionHandler(key: CoroutineContext.Key<*>, private val ctx: Context) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DebugLog.loge(exception.message)
            ToastUtils.showLong(ctx.getString(R.string.msg_put_videos_to_trash_failed))
        }
    }

    /**
     * The success toast is shown from the IO coroutine right after the DAO call. If addToTrash
     * throws, the toast is skipped and the handler shows the failure toast instead.
     */
    private fun putVideosIntoTrash(context: Context, videos: List<Video>) {
        if (context is LifecycleOwner) {
            val exceptionHandler = TrashExceptionHandler(CoroutineExceptionHandler, context)
            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO + exceptionHandler) {
                mVideoDao.addToTrash(videos)
                ToastUtils.showLong(context.getString(R.string.msg_put_videos_to_trash_successfully))
            }
        }
    }

    /**
     * Builds MediaStore values from the file name, MIME type, optional resolution and duration,
     * inserts the row, then starts a scan. Returns the new content URI, or null when the insert or
     * the following steps throw.
     */
    private fun insertVideoIntoMediaStore(context: Context, videoPath: String, size: Size?, onDone: (() -> Unit)?): Uri? {
        val file = File(videoPath)
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.TITLE, file.nameWithoutExtension)
            put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Video.Media.MIME_TYPE, PhotoUtils.getMimeType(videoPath))
            size?.let {
                // Example: a size of 1920 by 1080 is stored as "1920x1080".
                put(MediaStore.Video.Media.RESOLUTION, it.width.toString() + "x" + it.height)
            }
            put(MediaStore.Video.Media.DURATION, getVideoDuration(videoPath))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and up the row is inserted as pending and then cleared right after the
                // insert, so other apps do not see a half-made row.
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }
        }
        val externalUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Example: a file at /x/Movies/clip.mp4 gets the RELATIVE_PATH DCIM/Movies; only the
            // parent folder's name is kept, placed under DCIM.
            val relativePath = Environment.DIRECTORY_DCIM + (file.parentFile?.let { "${File.separatorChar}${it.name}" } ?: "")
            values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath)
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            // Below API 29, the absolute path is stored directly in DATA.
            values.put(MediaStore.Video.Media.DATA, videoPath)
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        return try {
            val contentUri = context.contentResolver.insert(externalUri, values)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.Video.Media.IS_PENDING, 0)
                contentUri?.let { context.contentResolver.update(it, values, null, null) }
            }

            // From API 24 the file path is scanned and onDone runs from the scan callback. Below
            // that, onDone runs right after the broadcast, and only if the insert returned a URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(videoPath),
                    null
                ) { path, uri ->
                    onMediaScanCompleted(onDone, path, uri)
                }
            } else {
                contentUri?.let {
                    broadcastMediaScan(context, it)
                    onDone?.invoke()
                }
            }
            contentUri
        } catch (e: Exception) {
            ErrorLogHelper.logException(e)
            null
        }
    }

    /**
     * path and uri are ignored; the handler only forwards completion to onDone.
     */
    private fun onMediaScanCompleted(onDone: (() -> Unit)?, path: String?, uri: Uri?) {
        onDone?.invoke()
    }

    /**
     * Below API 23 the answer is always true; API 23 to 32 use the library's storage check; 33 and
     * up check READ_MEDIA_VIDEO only.
     */
    fun hasStoragePermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //below API 23
            true
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            //from API 23 to 32
            RuntimePermissions.checkAccessStoragePermission(context)
        } else {
            //from API 33
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_MEDIA_VIDEO
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Deletes a video from external storage.
     *
     * @param context The context in which the deletion is requested.
     * @param video   The video to be deleted.
     */
    fun deleteVideo(context: Context, video: Video) {
        // Works synchronously on the calling thread: the file is deleted through the media store
        // helper, and the DAO row is removed only on success. A failure shows an info dialog
        // instead.
        val videoPath: String = video.data

        val isDeleted = SongMediaStore.deleteAudioFile(context, videoPath)
        if (isDeleted) {
            mVideoDao.deleteVideos(listOf(video))
            MusicUtils.showToastRes(context, R.string.str_msg_delete_video_ok, "del_song_ok")
        } else {
            MusicUtils.showInfoDialog(
                context,
                context.getString(R.string.str_msg_delete_video_failed),
                context.getString(R.string.str_video_failed_reason),
                null
            )
        }
    }

    /**
     * Requests the media delete.
     *
     * @param context The context in which the deletion is requested.
     * @param videos  The list of videos to be deleted.
     */
    fun requestMediaDelete(context: Context?, videos: List<Video>) {
        // Only an AbsBaseActivity can run the system request, because it owns the launcher and
        // keeps pendingVideos for the result.
        if (context is AbsBaseActivity) {
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val videoUrisToDelete = ArrayList<Uri>()
            for (video in videos) {
                // Each URI is the video's MediaStore id appended to the external video collection.
                val videoUriToDelete = ContentUris.withAppendedId(uri, video.id)
                videoUrisToDelete.add(videoUriToDelete)
            }
            try {
                // Set before launching so the activity's result handler knows which videos were
                // asked for. createDeleteRequest needs API 30, which deleteVideosPermanently
                // checks before calling here.
                context.pendingVideos = videos
                val intentSender = MediaStore.createDeleteRequest(context.contentResolver, videoUrisToDelete)
                context.videoDeleteLauncher.launch(
                    IntentSenderRequest.Builder(intentSender).build()
                )
            } catch (e: Exception) {
                MusicUtils.showToastRes(
                    context, R.string.str_msg_delete_video_failed, "DelFromTrashEx6"
                )
            }
        } else {
            MusicUtils.showToastRes(
                context, R.string.str_msg_delete_video_failed, "DelFromTrashEx7"
            )
        }
    }

    /**
     * Also drives shouldShowPermissionRationale. From API 33, both the video and the image media
     * permissions are listed.
     */
    fun getStoragePermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //from API 33
            arrayOf(
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES
            )
        } else {
            //below API 33
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * dateAdded is in seconds and is multiplied by 1000 for the milliseconds SimpleDateFormat
     * expects; for example, 1,000,000 becomes 1,000,000,000 ms. A null pattern falls back to the
     * app's date format.
     */
    fun formatDateAdded(context: Context, video: Video, dateFormatter: String?): String {
        val dateFormat = dateFormatter ?: FileUtils.getDateFormat(context)
        return SimpleDateFormat(
            dateFormat, Locale.getDefault()
        ).format(video.dateAdded * 1000)
    }

    /**
     * Returns milliseconds as the retriever reports them. It returns 0 when the key is missing,
     * the path cannot be opened, or the value is not an Int; release runs even when reading fails.
     */
    fun getVideoDuration(videoPath: String): Int {
        return try {
            MediaMetadataRetriever().run {
                try {
                    setDataSource(videoPath)
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt() ?: 0
                } finally {
                    release()
                }
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Reads only the first row. All column indexes are resolved first, so a missing column throws,
     * is logged, and gives null.
     */
    fun readVideoFromCursor(cursor: Cursor): VideoEntity? {
        try {
            val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val displayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
            val durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            val sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
            val dateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)
            val albumIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM)
            val artistIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST)
            val dateAddedIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
            val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            val resolutionIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)

            // Read data from cursor
            if (cursor.moveToFirst()) {
                val id: Long = cursor.getLong(idIndex)
                val displayName: String = cursor.getString(displayNameIndex) ?: ""
                // The title is the display name without its last extension, and a name with no dot
                // stays as it is; for example, "trip.final.mp4" gives "trip.final".
                val title = displayName.substringBeforeLast('.', displayName)
                val path: String = cursor.getString(dataIndex) ?: ""
                // Rows with no path are dropped, and below API 30 the file must also exist on
                // disk. The cursor is closed only on this early return.
                if (path.isEmpty() || (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !File(path).exists())) {
                    // Handle case when video file doesn't exist
                    cursor.close()
                    return null
                }
                val duration = cursor.getLong(durationIndex)
                val size = cursor.getLong(sizeIndex)
                val album: String = cursor.getString(albumIndex) ?: ""
                val artist: String = cursor.getString(artistIndex) ?: ""
                val dateModified: Long = cursor.getLong(dateModifiedIndex)
                val dateAdded: Long = cursor.getLong(dateAddedIndex)
                val resolution: String = cursor.getString(resolutionIndex) ?: ""

                return VideoEntity(
                    id,
                    title,
                    path,
                    size,
                    duration,
                    dateAdded,
                    dateModified,
                    resolution,
                    album,
                    artist
                )
            }
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
        return null
    }

    /**
     * Always false before API 34, where the partial media access permission does not exist.
     */
    fun hasVisualUserSelectedPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            false
        } else {
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Loads the thumbnail from the file path through Glide, using the application context so the
     * request is not tied to an activity. A null view or video does nothing, and errors are sent
     * to Crashlytics.
     */
    fun loadThumbnail(imageView: ImageView?, video: Video?) {
        if (imageView != null && video != null) {
            try {
                Glide.with(imageView.context.applicationContext)
                    .load(video.data)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.bg_video_default)
                    .centerCrop()
                    .into(imageView)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * True if any of the storage permissions needs a rationale; a context that is not an Activity
     * always gets false.
     */
    fun shouldShowPermissionRationale(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        //check show rationale
        var shouldShowRequestPermissionRationale = false
        if (context is Activity) {
            val permissions = getStoragePermissions()
            for (permission in permissions) {
                if (context.shouldShowRequestPermissionRationale(
                        permission
                    )
                ) {
                    shouldShowRequestPermissionRationale = true
                }
            }
        }
        return shouldShowRequestPermissionRationale
    }

    /**
     * Show delete confirm dialog to confirm before delete a video
     *
     * @param context Context
     * @param videos List of video to delete
     * @param nameItemFirebase String firebase to show analysis
     */
    fun showDeleteConfirmDialog(context: Context, videos: List<Video>?, nameItemFirebase: String?) {
        // Only null returns early; an empty list still builds a dialog, with the plural title and
        // a count of 0.
        if (videos == null) {
            return
        }
        val title: String
        var message: String
        if (videos.size == 1) {
            title = context.getString(R.string.str_delete_video_confirm_sing)
            message = ""
        } else {
            title = context.getString(R.string.str_delete_video_confirm)
            message = context.getString(R.string.str_lbl_no_of_videos) + " " + videos.size
        }

        val buffer = StringBuilder(message)
        buffer.append("\n")
        val videoNames = videos.size
        // Applies the same five-name cap as showDeleteDialog; a hint line is added after the
        // names.
        for (i in 0..<videoNames) {
            val item = videos[i]
            val name = item.displayName
            buffer.append(name)
            if (i < videos.size - 1) {
                buffer.append("\n")
            }
            if (i == 4 && i < videos.size - 1) {
                buffer.append("...")
                break
            }
        }
        message = buffer.toString()

        message = message + "\n" + context.getString(R.string.str_delete_video_hint)
        // This dialog has no trash option: confirming always deletes permanently through
        // onDeleteConfirmed.
        val builder = DialogUtils.createDialogBuilder(context)
            .title(title)
            .content(message)
            .negativeText(R.string.str_msg_cancel)
            .onNegative { dialog, which ->
                onDeleteConfirmCancelled(nameItemFirebase, dialog, which)
            }
            .positiveText(R.string.str_delper_txt)
            .onPositive { dialog, which ->
                onDeleteConfirmed(videos, context, nameItemFirebase, dialog, which)
            }

        builder.build().show()
    }

    /**
     * Show the delete dialog with the default title and message
     *
     * @param context Context
     * @param videos videos to delete
     * @param nameItemFirebase string log event when clicking on button
     */
    fun confirmDeleteVideos(context: Context, videos: List<Video>?, nameItemFirebase: String?) {
        // Builds the default title and message here and passes them to showDeleteDialog, which
        // then skips its own defaults and only appends the names.
        if (!videos.isNullOrEmpty()) {
            val plural = videos.size > 1

            val title = context.getString(if (plural) R.string.title_delete_videos else R.string.title_delete_video)
            var message = context.getString(if (plural) R.string.msg_confirm_delete_videos_title else R.string.msg_confirm_delete_video_title)
            message =
                String.format("%s (%s)\n", message, context.getString(R.string.msg_confirm_delete_content))

            if (plural) {
                message =
                    String.format("%s\n%s %s\n", message, context.getString(R.string.str_lbl_no_of_videos), videos.size)
            }
            val buffer = StringBuilder(message)
            val videoNames = videos.size
            for (i in 0..<videoNames) {
                val item = videos[i]
                val name = item.displayName
                if (i == 4 && i < videos.size - 1) {
                    break
                }
            }
            showDeleteDialog(context, videos, title, message, null, nameItemFirebase)
        }
    }

    /**
     * Share videos
     *
     * @param context Context
     * @param videos List of videos to share
     */
    fun shareVideos(context: Context, videos: List<Video>?) {
        // A null or empty list shows a throttled toast and stops.
        var videos = videos
        if (CollectionUtils.isEmpty(videos)) {
            MusicUtils.showToastThrottled(context, context.getString(R.string.v2_msg_no_video_for_share), 0)
            return
        }
        val maxChoosing = 10
        // More than 10 videos are cut to the first 10 after a toast; for example, 14 selected
        // gives one toast and 10 shared videos.
        if (videos != null && videos.size > maxChoosing) {
            var info = context.getString(R.string.msg_only_share_up_to)
            info = String.format("%s %s %s", info, maxChoosing, context.getString(R.string.items))
            MusicUtils.showShortToast(context, info)
            videos = videos.subList(0, 10)
        }

        try {
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            shareIntent.type = "video/*"
            val videoUris = ArrayList<Uri>()
            if (videos != null) {
                for (video in videos) {
                    val path = video.data
                    val fileName = File(path)
                    // Each file is wrapped in a FileProvider content URI, and read access is
                    // granted on the intent. A path outside the provider's configured roots makes
                    // getUriForFile throw, which sends control to the fallback below.
                    val uri = FileProvider.getUriForFile(
                        context, "com.toh.mp3.music.player.provider", fileName
                    )
                    videoUris.add(uri)
                }
            }
            if (videoUris.isNotEmpty()) {
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris)
                // An AbsBaseActivity launches the send intent through its result callback, so it
                // can clear its overlay when sharing returns; other contexts use a plain chooser.
                if (context is AbsBaseActivity) {
                    context.registerIntentResultCallback {
                        onShareActivityResult(context, it)
                    }.launch(shareIntent)
                } else {
                    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.str_settings_share)))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                // The fallback sends raw URIs parsed from the paths, with no FileProvider and no
                // read grant; any failure here is only printed.
                val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                shareIntent.type = "video/*"
                val videoUris = ArrayList<Uri>()
                for (video in videos!!) {
                    val uri = Uri.parse(video.data)
                    videoUris.add(uri)
                }
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris)
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.str_settings_share)))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Show rename dialog for video
     *
     * @param context Context
     * @param video Video to rename
     * @param nameItemFirebase String firebase to show analysis
     */
    fun showRenameDialog(context: Context, video: Video, nameItemFirebase: String?) {
        // The dialog is not cancelable and has autoDismiss off, so only the two buttons close it,
        // and each handler dismisses it itself.
        val builder = DialogUtils.createDialogBuilder(context)
            .content(context.getString(R.string.str_edit_file_name) + " " + video.displayName)
            .title(context.getString(R.string.v2_video_name) + " " + video.displayName)
            .cancelable(false)
            .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            .input(
                context.getString(R.string.str_lbl_name),
                video.displayName,
                { dialog, input -> ignoreTextChange(dialog, input) })
            .negativeText(R.string.str_msg_cancel)
            .autoDismiss(false)
            .onNegative { dialog, which -> onRenameCancelled(nameItemFirebase, dialog, which) }
            .positiveText(R.string.str_lbl_change)
            .onPositive { dialog, which ->
                onRenameConfirmed(nameItemFirebase, context, video, dialog, which)
            }
        try {
            val dialog = builder.build()

            dialog.setOnDismissListener { di ->
                clearDialogFocus(di)
            }

            // Focus is set when the dialog shows and cleared when it is dismissed.
            dialog.setOnShowListener { di ->
                focusRenameField(di)
            }
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds the video file to the media store.
     *
     * @param context   The context in which the operation is being performed.
     * @param filePath  The path of the video file.
     * @param size      The size of the video file.
     * @param onDone    The callback to be invoked when the operation is completed.
     */
    fun addVideoFileToMediaStore(context: Context, filePath: String, size: Size?, onDone: () -> Unit) {
        // The returned URI is dropped, so callers learn of completion only through onDone.
        insertVideoIntoMediaStore(context, filePath, size, onDone)
    }

    /**
     * Add videos to favorites
     *
     * @param activity BaseActivity
     * @param videos List<Video> videos needed to be added to favorites
     * @param callback callback, run with the result
     */
    fun addVideosToFavorites(activity: BaseActivity, videos: List<Video>, callback: ((Boolean) -> Unit)?) {
        // -99999 is the id of the favorites playlist
        addVideosToPlaylist(activity, -99999L, videos, callback)
    }

    /**
     * Add videos to a playlist
     *
     * @param activity BaseActivity
     * @param playlistId Id of the playlist
     * @param videos List<Video> videos needed to be added to the playlist
     * @param callback callback, run with the result
     */
    fun addVideosToPlaylist(activity: BaseActivity, playlistId: Long, videos: List<Video>, callback: ((Boolean) -> Unit)? = null) {
        // isFavorite only switches the message strings; the same DAO call serves both cases.
        val isFavorite = playlistId == -99999L
        if (!UtilsLib.isEmptyList(videos)) {
            var addedItems = 0
            var existedItems = 0
            // The counters are written on IO and read on Main inside the same coroutine, so the
            // context switch orders them.
            activity.lifecycleScope.launch(Dispatchers.IO + CoroutineContexts.exceptionHandler) {
                val playlistDao = mVideoDao.playlistDao
                // The DAO returns how many videos it added, and the rest are counted as already
                // present; for example, 5 videos with 3 added gives existedItems 2.
                addedItems = playlistDao.addVideosToPlaylist(playlistId, videos)
                existedItems = videos.size - addedItems

                withContext(Dispatchers.Main + CoroutineContexts.exceptionHandler) {
                    when {
                        addedItems == 0 && existedItems == 0 -> {
                            if (isFavorite)
                                MusicUtils.showToastWithAnalytics(activity, activity.getString(R.string.msg_add_videos_to_favorite_failed), "")
                            else
                                MusicUtils.showToastWithAnalytics(activity, activity.getString(R.string.msg_add_videos_to_playlist_failed), "")
                            callback?.invoke(false)
                        }
                        else -> {
                            // Example with 5 videos and 3 added: the text is "3" plus the added
                            // message, then "." and a line break, then "2" plus the existed
                            // message. A single video gets one singular message with no count.
                            val sb = StringBuilder()
                            if (addedItems > 0) {
                                if (videos.size == 1) {
                                    sb.append(
                                        when {
                                            isFavorite -> activity.getString(R.string.msg_videos_added_to_favorite)
                                            else -> activity.getString(R.string.msg_video_added_to_playlist)
                                        }
                                    )
                                } else {
                                    sb.append(addedItems).append(" ").append(
                                        when {
                                            isFavorite -> activity.getString(R.string.msg_videos_added_to_favorite)
                                            else -> activity.getString(R.string.msg_videos_added_to_playlist)
                                        }
                                    )
                                }
                            }

                            if (existedItems > 0) {
                                if (videos.size == 1) {
                                    sb.append(
                                        when {
                                            isFavorite -> activity.getString(R.string.msg_video_existed_in_favorite)
                                            else -> activity.getString(R.string.msg_video_existed_in_playlist)
                                        }
                                    )
                                } else {
                                    if (sb.toString().isNotEmpty()) {
                                        sb.append(".\n")
                                    }
                                    sb.append(existedItems).append(" ").append(
                                        when {
                                            isFavorite -> activity.getString(R.string.msg_videos_existed_in_favorite)
                                            else -> activity.getString(R.string.msg_videos_existed_in_playlist)
                                        }
                                    )
                                }
                            }
                            MusicUtils.showToastWithAnalytics(activity, sb.toString(), "")
                            // Reports true once the DAO call has completed, even when every video
                            // already existed.
                            callback?.invoke(true)
                        }
                    }
                }
            }
        } else {
            // An empty list fails at once with a toast and a false callback, without touching the
            // database.
            if (isFavorite)
                MusicUtils.showToastRes(activity, R.string.msg_add_videos_to_favorite_failed, "")
            else
                MusicUtils.showToastRes(activity, R.string.msg_add_videos_to_playlist_failed, "")
            callback?.invoke(false)
        }
    }
}
