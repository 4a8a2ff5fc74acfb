/*
 * Runs the photo actions offered to the user: rename, delete, share, set as wallpaper, add to or
 * remove from favourites, register a saved image with the media store, and check storage
 * permissions. Dialog-driven actions build a dialog through DialogUtils whose button callbacks
 * forward to private handlers here. Database and file work runs on Dispatchers.IO inside the
 * caller's lifecycleScope, and results come back through withContext(Dispatchers.Main) toasts or
 * dialogs. Deletion goes from showDeleteConfirm to onDeleteConfirm to deletePhotos, which on
 * Android R and later hands off to a system delete request. All database access goes through the
 * single lazily resolved photo DAO helper.
 */
package com.obralix.music.utils

import analytics.FirebaseEvents
import android.annotation.TargetApi
import android.app.Activity
import android.app.WallpaperManager
import android.content.ClipData
import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.MediaStore.Files
import android.provider.MediaStore.Images
import android.text.InputType
import android.text.TextUtils
import android.view.MotionEvent
import android.webkit.MimeTypeMap
import android.widget.EditText
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.ToastUtils
import com.toh.mp3.music.player.R
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.data.models.photo.database.IPhotoDaoHelper
import com.obralix.music.helper.ActionPrepare
import com.obralix.music.ui.base.AbsBaseActivity
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.photo.PhotoObserver
import com.obralix.music.utils.file.FileUtils
import com.utility.DebugLog
import com.utility.RuntimePermissions
import com.utility.UtilsLib
import app.di.AppModule
import app.dialog.DialogUtils
import logging.ErrorLogHelper
import media.SongMediaStore
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PhotoUtils {

    /**
     * Resolved on first use, so AppModule must be ready before the first rename, favourite or
     * delete call; every later call reuses the same helper.
     */
    private val mPhotoHelper: IPhotoDaoHelper by lazy {
        AppModule.getInstance().photoDaoHelper
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun getOrCreateMediaUri(context: Context, file: String): Uri? {
        val cr = context.contentResolver
        var uri: Uri?
        val cursor =
            cr.query(Files.getContentUri("external"), arrayOf("_id"), "_data = ?", arrayOf(file), "date_added desc")
                ?: return null
        // The boolean result is ignored: on an empty cursor, moveToFirst leaves the cursor after
        // the last row, and the next line tests exactly that.
        cursor.moveToFirst()
        if (cursor.isAfterLast) {
            cursor.close()
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, file)
            uri = cr.insert(Files.getContentUri("external"), values)
        } else {
            val columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
            if (columnIndex < 0) {
                return null
            }
            val id = cursor.getInt(columnIndex)
            // For id 42 this appends the path segment "42" to the external Files content URI.
            uri = Files.getContentUri("external").buildUpon().appendPath(id.toString() + "").build()
            cursor.close()
        }
        return uri
    }

    private fun getFileUri(context: Context, file: String?): Uri? {
        var uri: Uri?
        if (file == null || file.isEmpty()) return null

        try {
            uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri.fromFile(File(file))
            } else {
                getOrCreateMediaUri(context, file)
            }

            if (uri == null) {
                // The authority is the package name plus ".file_provider". This differs from the
                // fixed authority that sharePhotos uses.
                uri = FileProvider.getUriForFile(context, context.packageName + ".file_provider", File(file))
            }
        } catch (e: Exception) {
            ErrorLogHelper.logException(e)
            uri = null
        }

        return uri
    }

    /**
     * Asks the media scanner to index the given Uri. addPhotoToMediaStore calls this only below
     * Android N. Send errors are logged and swallowed.
     */
    private fun sendMediaScanBroadcast(context: Context, uri: Uri?) {
        try {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = uri
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            ErrorLogHelper.logException(e)
        }

    }

    private fun ignoreInput(dialog: MaterialDialog, input: CharSequence?) {
        // The input is read when the positive button is pressed.
    }

    /**
     * This is the rename dialog's show listener. It returns quietly when the dialog is not a
     * MaterialDialog or has no input field. The 100 ms delay lets the field finish layout first,
     * because tapEditText reads edit.width, which is 0 before layout.
     */
    private fun postTapOnEditText(di: DialogInterface?) {
        val dialog = di as? MaterialDialog ?: return
        val edit = dialog.getInputEditText() ?: return
        edit.postDelayed({ tapEditText(edit) }, 100)
    }

    // Simulates a tap at the end of the field so the cursor and keyboard appear
    private fun tapEditText(edit: EditText) {
        // The down and up events share the point x = field width, y = 0, and the up event comes 50
        // ms after the down.
        val now = SystemClock.uptimeMillis()
        val rightRailX = edit.width.toFloat()
        val topY = 0f
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rightRailX, topY, 0))
        val upAt = now + 50
        edit.dispatchTouchEvent(MotionEvent.obtain(upAt, upAt, MotionEvent.ACTION_UP, rightRailX, topY, 0))
        // The caret is forced to the end regardless of where the tap landed; for the text "Beach"
        // the selection becomes index 5.
        edit.setSelection(edit.text.length)
    }

    /**
     * Dismisses by hand because showRenameDialog sets autoDismiss(false).
     */
    private fun onRenameCancel(eventAction: String?, dialog: MaterialDialog, which: DialogAction) {
        FirebaseEvents.logPopupEvent(eventAction, "cancel", "popup_rename")
        dialog.dismiss()
    }

    /**
     * Checks run in this order. A name that is empty after trimming shows a toast and keeps the
     * dialog open. A name longer than 50 characters does the same. A name equal to the current
     * title only dismisses. Any other name dismisses the dialog and renames in the background. For
     * example, "  Beach  " trims to "Beach", which is 5 characters, and is saved if it differs
     * from the title.
     */
    private fun onRenameConfirm(eventAction: String?, activity: Context, photo: Photo,
                                dialog: MaterialDialog, which: DialogAction) {
        FirebaseEvents.logPopupEvent(eventAction, "change", "popup_rename")
        // Without an input field the handler returns without dismissing the dialog.
        val editText = dialog.getInputEditText() ?: return
        val name = editText.text.toString().trim()
        if (name.isEmpty()) {
            MusicUtils.showToastRes(activity, R.string.msg_song_name_empty, "name_not_empty")
            return
        }
        if (name.length > 50) {
            MusicUtils.showToastWithAnalytics(activity,
                activity.getString(R.string.str_lbl_alert_name_too_long), "name_too_long")
            return
        }
        if (name == photo.title) {
            dialog.dismiss()
            return
        }
        dialog.dismiss()
        // If the context is not a LifecycleOwner, the dialog is already closed but no rename is
        // written.
        val owner = activity as? LifecycleOwner ?: return
        // Any exception from renamePhoto goes to LogExceptionHandler, which only logs its message,
        // so the user sees no error.
        owner.lifecycleScope.launch(Dispatchers.IO + LogExceptionHandler()) {
            mPhotoHelper.renamePhoto(photo.id, name)
        }
    }

    /**
     * This is the rename dialog's dismiss listener. Exceptions while clearing focus are printed
     * and ignored.
     */
    private fun clearEditFocusOnDismiss(di: DialogInterface?) {
        try {
            (di as? MaterialDialog)?.getInputEditText()?.clearFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Decodes the full image through decodeBitmap and installs it as the wallpaper. From Android N
     * on it uses the overload with no crop hint, backup allowed and FLAG_SYSTEM, so only the
     * system (home) wallpaper is set. It runs on the caller's dispatcher, which is IO when called
     * from setWallpaper, and switches to Main only for toasts. A null bitmap or any exception ends
     * in the generic error toast.
     */
    private suspend fun setWallPaperGeneral(activity: Context, photo: Photo) {
        try {
            val bitmap = decodeBitmap(activity, photo.uri)
            if (bitmap != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    WallpaperManager.getInstance(activity.applicationContext)
                        .setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM)
                } else {
                    WallpaperManager.getInstance(activity.applicationContext).setBitmap(bitmap)
                }

                withContext(Dispatchers.Main) {
                    ToastUtils.showLong(activity.getString(R.string.set_as_wallpaper_success))
                }
            } else {
                withContext(Dispatchers.Main) {
                    ToastUtils.showShort(R.string.msg_error_common)
                }
            }
        } catch (e: Exception) {
            DebugLog.logd(e)
            withContext(Dispatchers.Main) {
                ToastUtils.showShort(R.string.msg_error_common)
            }
        }
    }

    /**
     * photo.dateAdded is multiplied by 1000 because format() expects milliseconds while the stored
     * value is treated as seconds; for example, 90 becomes 90000 ms. A null format falls back to
     * the user's pattern from FileUtils.getDateFormat.
     */
    fun formatDateAdded(context: Context, photo: Photo, format: String?): String {
        val formatUser = format ?: FileUtils.getDateFormat(context)
        val simpleDateFormat = SimpleDateFormat(formatUser, Locale.getDefault())
        return simpleDateFormat.format(photo.dateAdded * 1000)
    }

    fun removeFromFavourites(photoList: Collection<Photo>) {
        mPhotoHelper.removeFromFavourite(photoList)
    }

    /**
     * Builds a non-cancelable input dialog prefilled with the current title. autoDismiss(false)
     * lets onRenameConfirm keep the dialog open when validation fails, which is why the cancel
     * handler dismisses it explicitly.
     */
    fun showRenameDialog(context: Context, photo: Photo, eventAction: String?) {
        val builder = DialogUtils.createDialogBuilder(context)
            .content(context.getString(R.string.str_edit_file_name) + " " + photo.title)
            .title(context.getString(R.string.v2_photo_name) + " " + photo.title)
            .cancelable(false)
            .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            .input(context.getString(R.string.str_lbl_name),
                photo.title) { dialog, input -> ignoreInput(dialog, input) }
            .negativeText(R.string.str_msg_cancel)
            .autoDismiss(false)
            .onNegative { dialog, which -> onRenameCancel(eventAction, dialog, which) }
            .positiveText(R.string.str_lbl_change)
            .onPositive { dialog, which -> onRenameConfirm(eventAction, context, photo, dialog, which) }
        // build() and show() errors, such as showing from a context that cannot host a dialog, are
        // printed and swallowed, so no dialog appears.
        try {
            val dialog = builder.build()

            // Listeners are attached after build() because they are set on the dialog instance,
            // not the builder. The show listener brings up the caret and keyboard, and the dismiss
            // listener drops focus.
            dialog.setOnDismissListener { di -> PhotoUtils.clearEditFocusOnDismiss(di) }
            dialog.setOnShowListener { d -> PhotoUtils.postTapOnEditText(d) }

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns without feedback when the context or photo is null, when the photo path is empty, or
     * when event is empty; event is otherwise unused. Work starts only for an AppCompatActivity;
     * any other context does nothing. The gallery-device check wins over the second device check,
     * and all other devices go to setWallPaperGeneral. If starting either external activity
     * throws, for example when the named component is not installed, the general path runs
     * instead.
     */
    fun setWallpaper(context: Context?, photo: Photo?, event: String?) {
        if (context == null || photo == null || TextUtils.isEmpty(photo.data) || TextUtils.isEmpty(event)) return

        // The photo's content Uri is handed to the external activity together with
        // FLAG_GRANT_READ_URI_PERMISSION, so the target can open it without holding storage
        // permission itself.
        val uri = photo.uri
        (context as? AppCompatActivity)?.lifecycleScope?.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
            if (!DeviceUtils.isGalleryWallpaperDevice()) {
                if (!DeviceUtils.isMiuiWallpaperDevice()) {
                    setWallPaperGeneral(context, photo)
                } else {
                    try {
                        val cn = ComponentName("com.android.thememanager",
                            "com.android.thememanager.activity.WallpaperDetailActivity")
                        val intent = Intent("miui.intent.action.START_WALLPAPER_DETAIL")
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(uri, "image/*")
                        intent.putExtra("mimeType", "image/*")
                        intent.component = cn
                        // startActivity is moved to the main thread, while the surrounding
                        // coroutine stays on IO for the fallback decode.
                        withContext(Dispatchers.Main) {
                            context.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        DebugLog.loge(e)
                        setWallPaperGeneral(context, photo)
                    }
                }
            } else {
                try {
                    val cn = ComponentName("com.android.gallery3d",
                        "com.android.gallery3d.app.Wallpaper")
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(uri, "image/*")
                    intent.putExtra("mimeType", "image/*")
                    intent.component = cn

                    withContext(Dispatchers.Main) {
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    setWallPaperGeneral(context, photo)
                }
            }
        }
    }

    /**
     * A null context returns silently, and an empty collection shows a throttled toast. For 14
     * photos the user is told about the limit and only the first 10 in iteration order are shared.
     * URIs come from a FileProvider with a fixed authority. If any conversion throws, the whole
     * batch is rebuilt from raw path strings instead.
     */
    fun sharePhotos(context: Context?, photoList: Collection<Photo>) {
        if (context == null) {
            return
        }

        if (CollectionUtils.isEmpty(photoList)) {
            MusicUtils.showToastThrottled(context, context.getString(R.string.v2_msg_no_photo_for_share), 0)
            return
        }

        // Only allow sharing up to 10 photos at a time
        val list: Collection<Photo>
        if (photoList.size > 10) {
            // The message is built as "<prefix> 10 <items>" from the two string resources around
            // the limit.
            val str = String.format("%s %s %s",
                context.getString(R.string.msg_only_share_up_to), 10,
                context.getString(R.string.items))
            MusicUtils.showShortToast(context, str)
            list = photoList.take(10)
        } else {
            list = photoList
        }

        try {
            var uri: Uri
            val uris = ArrayList<Uri>()
            for (photo in list) {
                // One failing photo abandons every URI built so far, because the loop sits inside
                // a single try.
                uri = FileProvider.getUriForFile(context, "com.toh.mp3.music.player.provider",
                    File(photo.data))
                uris.add(uri)
            }
            if (!uris.isEmpty()) {
                sharePhotoUris(context, uris)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                val uris = ArrayList<Uri>()
                for (photo in list) {
                    // Uri.parse on a bare path gives a Uri with no scheme, and it is sent to the
                    // share sheet as is.
                    uris.add(Uri.parse(photo.data))
                }
                if (!uris.isEmpty()) {
                    sharePhotoUris(context, uris)
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }

    }

    private fun sharePhotoUris(context: Context, photoUris: ArrayList<Uri>) {
        if (photoUris.isEmpty()) {
            return
        }

        // Every URI also goes into the clip data, while EXTRA_STREAM always carries the whole
        // list.
        val intent: Intent = if (photoUris.size > 1) {
            // newIntent already puts one item holding an empty Intent in the clip, so it ends up
            // with one more item than there are URIs; for 3 URIs it holds 4 items.
            val clipData = ClipData.newIntent("", Intent())
            // Every branch appends the URIs in list order; for 2 URIs the items are the
            // empty-intent item, then uri0, then uri1.
            when (photoUris.size) {
                2 -> {
                    clipData.addItem(ClipData.Item(photoUris[0]))
                    clipData.addItem(ClipData.Item(photoUris[1]))
                }
                3 -> {
                    clipData.addItem(ClipData.Item(photoUris[0]))
                    clipData.addItem(ClipData.Item(photoUris[1]))
                    clipData.addItem(ClipData.Item(photoUris[2]))
                }
                else -> {
                    // Otherwise every URI goes into the clip data
                    for (u in photoUris) clipData.addItem(ClipData.Item(u))
                }
            }
            val mul = Intent(Intent.ACTION_SEND_MULTIPLE)
            // From Android N on, the read and write grant flags apply to the URIs in the clip
            // data, letting the chosen app open content URIs. Below N only NEW_TASK is added.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mul.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                mul.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                            Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // putParcelableArrayListExtra needs an ArrayList, which is why the parameter has that
            // concrete type.
            mul.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUris)
            mul.clipData = clipData
            mul
        } else {
            val send = Intent(Intent.ACTION_SEND)
            send.putExtra(Intent.EXTRA_STREAM, photoUris[0])
            send
        }

        intent.type = "image/*"
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.str_settings_share)))
    }

    /**
     * Only logs the cancel; this handler does not call dismiss itself.
     */
    private fun onDeleteCancel(eventAction: String?, dialog: MaterialDialog, which: DialogAction) {
        FirebaseEvents.logPopupEvent(eventAction, "cancel", "popup_confirm_popup_delete")
    }

    /**
     * An empty list skips deletion, but the dialog is still dismissed and the removal is still
     * logged.
     */
    private fun onDeleteConfirm(list: Collection<Photo>, activity: Context,
                                eventAction: String?, dialog: MaterialDialog, which: DialogAction) {
        if (list.isNotEmpty()) deletePhotos(activity, list)
        dialog.dismiss()
        FirebaseEvents.logPopupEvent(eventAction, "remove", "popup_confirm_popup_delete")
    }

    /**
     * From Android R on, deletion goes to the system confirmation request instead. Below R, the
     * context must be a LifecycleOwner or nothing happens. Each file is deleted on IO inside
     * PhotoObserver.runBatched, and successes and failures are collected separately. A full
     * success shows a count toast. A partial failure shows the permission dialog when any failed
     * path needs write permission, and a count toast otherwise. Successful photos are then passed
     * to an AbsBaseActivity for database removal.
     */
    private fun deletePhotos(context: Context, photoList: Collection<Photo>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            deleteWithMediaStoreRequest(context, photoList)
            return
        }
        val owner = context as? LifecycleOwner ?: return

        val handler = TrashExceptionHandler()
        owner.lifecycleScope.launch(Dispatchers.IO + handler) {
            var deletedItems = 0
            val photosFailed = ArrayList<Photo>()
            val photosSuccess = ArrayList<Photo>()
            PhotoObserver.getInstance().runBatched {
                for (p in photoList) {
                    val deleteSucceeded = SongMediaStore.deleteAudioFileChecked(context, p.data)
                    if (deleteSucceeded) {
                        deletedItems++
                        photosSuccess.add(p)
                    } else {
                        photosFailed.add(p)
                    }
                }
            }
            // With 5 photos selected and 3 deleted, the toast reads the result text followed by "
            // 3", and photosFailed holds 2 photos.
            var photoInfo = context.getString(R.string.str_delete_photo_result_tx) + " "
            photoInfo += "$deletedItems"

            if (deletedItems < photoList.size) {
                var hasPermissionError = false
                // Stops at the first failed photo that needs write permission; one such photo is
                // enough to offer the retry for all failures, and the dialog reports
                // photosFailed.size.
                for (it in photosFailed) {
                    if (FileUtils.needsWritePermission(context, it.data)) {
                        hasPermissionError = true
                        break
                    }
                }
                if (hasPermissionError) {
                    val failedCount = photosFailed.size
                    val msgFailed = context.getString(R.string.str_lbl_no_of_photos) + " " + failedCount + "\n" + context.getString(R.string.str_photo_failed_reason)
                    withContext(Dispatchers.Main) {
                        showPermissionDialog(context, context.getString(R.string.str_msg_delete_photo_failed), msgFailed, photosFailed)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        MusicUtils.showToastWithAnalytics(context, photoInfo, "DelFromTrashEx1")
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    MusicUtils.showToastWithAnalytics(context, photoInfo, "DelFromTrashEx2")
                }
            }

            // This runs on the IO dispatcher, because it is outside the withContext(Main) blocks,
            // and only after the user-facing message has been queued.
            if (context is AbsBaseActivity) { // need notify photos have been deleted
                if (photosSuccess.size > 0) {
                    context.deletePhotoInDB(photosSuccess, false)
                }
            }
        }
    }

    /**
     * Logs only the exception message. An exception in the deletion coroutine therefore skips the
     * remaining toasts and the database update without telling the user.
     */
    private class TrashExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DebugLog.loge(exception.message)
        }
    }

    /**
     * Called only from Android R on, since createDeleteRequest needs that level. Each photo
     * becomes an images content URI from its id; id 42 becomes the external images URI with "/42"
     * appended. pendingPhotos is stored on the activity before the request launches through its
     * photoDeleteLauncher. A context that is not an AbsBaseActivity, or any exception while
     * building or launching the request, gives the failure toast.
     */
    fun deleteWithMediaStoreRequest(context: Context, photoList: Collection<Photo>) {
        if (context is AbsBaseActivity) {
            val uri = Images.Media.EXTERNAL_CONTENT_URI
            val itemUris = ArrayList<Uri>()

            for (photo in photoList) {
                val photoItemUri = ContentUris.withAppendedId(uri, photo.id)
                itemUris.add(photoItemUri)
            }
            try {
                context.pendingPhotos = photoList.toList()
                val deleteRequest = MediaStore.createDeleteRequest(context.contentResolver, itemUris)
                val intentSenderRequest = IntentSenderRequest.Builder(deleteRequest)
                context.photoDeleteLauncher.launch(intentSenderRequest.build())
            } catch (e: Exception) {
                MusicUtils.showToastRes(context, R.string.str_msg_delete_photo_failed, "DelFromTrashEx6")
            }
        } else {
            MusicUtils.showToastRes(context, R.string.str_msg_delete_photo_failed, "DelFromTrashEx7")
        }
    }

    /**
     * The retry button first records a DELETE ActionPrepare holding the failed photos on a
     * BaseActivity, then requests storage permission, so the action is in place before the
     * permission result arrives. For other contexts permission is still requested, but no action
     * is recorded.
     */
    private fun showPermissionDialog(context: Context?, title: String, message: String, photosFailed: List<Photo>) {
        if (context == null) return
        DialogUtils.createDialogBuilder(context)
            .title(title)
            .content(message)
            .negativeText(R.string.str_text_close)
            .onNegative { dialog, _ -> dialog.dismiss() }
            .positiveText(R.string.str_grant_per_to_retry)
            .onPositive { dialog: MaterialDialog, _: DialogAction ->
                (context as? BaseActivity)?.setActionPrepare(ActionPrepare(ActionPrepare.Action.DELETE, null, photosFailed))
                FileUtils.requestStoragePermission(context)
                dialog.dismiss()
            }
            .build()
            .show()
    }

    /**
     * An empty collection fails at once with a toast and invokes the callback with false.
     * Otherwise, photos not flagged isFavorite are added on IO, and the rest count as already
     * present. With 5 photos of which 2 are favourites, added is 3 and existed is 2, and the toast
     * reads "3 <added text>.\n2 <existed text>". A single photo uses the singular strings without
     * counts.
     */
    fun addToFavourites(activity: BaseActivity, photoList: Collection<Photo>, onAddToFavouriteResult: ((Boolean) -> Unit)? = null) {
        if (UtilsLib.isEmptyList(photoList)) {
            MusicUtils.showToastRes(activity, R.string.msg_add_photos_to_favorite_failed, "")
            onAddToFavouriteResult?.invoke(false)
            return
        }

        var addedItems = 0
        var existedItems = 0
        activity.lifecycleScope.launch(Dispatchers.IO + CoroutineContexts.exceptionHandler) {
            val photosAdded = ArrayList<Photo>()
            for (photo in photoList) {
                // Membership is decided from the flag on the passed objects, not by querying the
                // database.
                if (!photo.isFavorite) {
                    photosAdded.add(photo)
                }
            }
            mPhotoHelper.addToFavourite(photosAdded)

            addedItems = photosAdded.size
            existedItems = photoList.size - addedItems

            withContext(Dispatchers.Main + CoroutineContexts.exceptionHandler) {
                if (!UtilsLib.isEmptyList(photoList) && (addedItems > 0 || existedItems > 0)) {
                    val msg = StringBuilder()
                    if (addedItems > 0) {
                        if (photoList.size == 1) {
                            msg.append(activity.getString(R.string.str_msg_added_photo_to_favorite))
                        } else {
                            msg.append(addedItems).append(" ").append(activity.getString(R.string.msg_photos_added_to_favorite))
                        }
                    }
                    if (existedItems > 0) {
                        if (photoList.size == 1) {
                            msg.append(activity.getString(R.string.msg_photo_existed_in_favorite))
                        } else {
                            // The ".\n" separator is added only when the added part was written
                            // first.
                            if (msg.toString().isNotEmpty()) msg.append(".\n")
                            msg.append(existedItems).append(" ").append(activity.getString(R.string.msg_photos_existed_in_favorite))
                        }
                    }
                    MusicUtils.showToastWithAnalytics(activity, msg.toString(), "")
                } else {
                    MusicUtils.showToastRes(activity, R.string.msg_add_photos_to_favorite_failed, "")
                }
            }
        }
    }

    /**
     * Below Android N the file's Uri is broadcast to the media scanner, and a null Uri stops
     * there. From N on, a row is inserted directly and a scan is requested.
     */
    fun addPhotoToMediaStore(context: Context, filePath: String, width: Int, height: Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val uri: Uri = getFileUri(context, filePath) ?: return
            sendMediaScanBroadcast(context, uri)
        } else {
            insertImageIntoMediaStore(context, filePath, width, height)
        }
    }

    /**
     * TITLE is the file name without its extension, and DISPLAY_NAME is the full name. WIDTH and
     * HEIGHT are written only when positive, so 0 or a negative value leaves them unset. On
     * Android Q and later the row is placed by relative path in the primary external volume. Below
     * Q the absolute path goes into DATA. Insert, update and scan errors are logged and swallowed.
     */
    private fun insertImageIntoMediaStore(context: Context, filePath: String, width: Int, height: Int) {
        val file = File(filePath)

        val values = ContentValues().apply {
            put(Images.Media.TITLE, file.nameWithoutExtension)
            put(Images.Media.DISPLAY_NAME, file.name)
            put(Images.Media.MIME_TYPE, getMimeType(filePath))
            if (width > 0) put(Images.Media.WIDTH, width)
            if (height > 0) put(Images.Media.HEIGHT, height)
        }

        val collection: Uri

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // /a/b/Album/x.jpg gives "Pictures/Album", taking only the parent folder's name. A
            // path with no parent gives just "Pictures".
            val relativePath = Environment.DIRECTORY_PICTURES + (file.parentFile?.let { File.separatorChar.toString() + it.name } ?: "")
            values.put(Images.Media.RELATIVE_PATH, relativePath)
            collection = Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            values.put(Images.Media.DATA, filePath)
            collection = Images.Media.EXTERNAL_CONTENT_URI
        }

        try {
            val uri = context.contentResolver.insert(collection, values)

            // The values are cleared so that the update touches only IS_PENDING; setting it to 0
            // marks the row as finished. The update is skipped when insert returned null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(Images.Media.IS_PENDING, 0)
                if (uri != null) {
                    context.contentResolver.update(uri, values, null, null)
                }
            }

            MediaScannerConnection.scanFile(context, arrayOf(filePath), null, null)
        } catch (e: Exception) {
            ErrorLogHelper.logException(e)
        }
    }

    /**
     * Below Android M permissions are granted at install, so the result is always true. Up to S
     * the check is delegated to RuntimePermissions. From TIRAMISU on, only READ_MEDIA_IMAGES is
     * checked.
     */
    fun hasStoragePermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return RuntimePermissions.checkAccessStoragePermission(context)
        }
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Rebuilt on every access. From TIRAMISU on, it holds the images and video media permissions;
     * earlier versions get write and read external storage.
     */
    val storagePermissions: Array<String> get() {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * The extension is lowercased before lookup, so "IMG.JPG" maps to "image/jpeg". "7z" is
     * answered directly with its own type. A path with no extension, or an extension the platform
     * map does not know, gives null.
     */
    fun getMimeType(path: String): String? {
        var type: String? = null
        val extension = FilenameUtils.getExtension(path)
        if (extension != null) {
            if (extension.equals("7z", ignoreCase = true)) type = "application/x-7z-compressed"
            else {
                val typeMap = MimeTypeMap.getSingleton()
                type = typeMap.getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
            }
        }
        return type
    }

    /**
     * Returns false below Android M and for any context that is not an Activity. Otherwise it
     * returns true if the system wants a rationale for at least one entry of storagePermissions;
     * the loop does not stop early.
     */
    fun shouldShowStoragePermissionRationale(context: Context): Boolean {
        var showRationale = false

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return showRationale
        }

        val permissions = storagePermissions
        val activity = context as? Activity
        activity?.let {
            for (p in permissions) {
                if (it.shouldShowRequestPermissionRationale(p)) {
                    showRationale = true
                }
            }
        }

        return showRationale
    }

    /**
     * Runs on the calling thread. The database row is removed only after the file is deleted;
     * otherwise an info dialog explains the failure and the database is left untouched.
     */
    fun deletePhoto(context: Context, photo: Photo) {
        val deleteSucceeded = SongMediaStore.deleteAudioFile(context, photo.data)
        if (deleteSucceeded) { // then remove the photo from the database
            mPhotoHelper.deletePhotos(listOf(photo))
            MusicUtils.showToastRes(context, R.string.str_msg_delete_photo_ok, "del_song_ok")
        } else {
            MusicUtils.showInfoDialog(context, context.getString(R.string.str_msg_delete_photo_failed),
                context.getString(R.string.str_photo_failed_reason), null)
        }
    }

    /**
     * One photo gets the singular title and no count line. Several get the plural title and
     * "<label> N". Titles are then listed one per line, up to five. For 8 photos, the fifth title
     * is followed by a newline and "...", and the loop stops. For exactly 5, no "..." is added.
     * The delete hint always ends the message.
     */
    fun showDeleteConfirm(activity: Context, photoList: Collection<Photo>, event: String?) {
        val selectedCount = photoList.size
        val dialogTitle: String
        var dialogMessage: String
        if (selectedCount == 1) {
            dialogTitle = activity.getString(R.string.str_delete_photo_confirm_sing)
            dialogMessage = ""
        } else {
            dialogTitle = activity.getString(R.string.str_delete_photo_confirm)
            dialogMessage = activity.getString(R.string.str_lbl_no_of_photos) + " " + selectedCount
        }

        val sb = StringBuilder(dialogMessage)
        sb.append("\n")
        var contains = 0
        for (photo in photoList) {
            sb.append(photo.title)
            if (contains < selectedCount - 1) {
                sb.append("\n")
            }
            if (contains == 4 && contains < photoList.size - 1) {
                sb.append("...")
                break
            }
            contains++
        }
        sb.append("\n")
        sb.append(activity.getString(R.string.str_delete_photo_hint))
        dialogMessage = sb.toString()

        DialogUtils.createDialogBuilder(activity)
            .title(dialogTitle)
            .content(dialogMessage)
            .negativeText(R.string.str_msg_cancel)
            .onNegative { dialog, which -> onDeleteCancel(event, dialog, which) }
            .positiveText(R.string.str_delper_txt)
            .onPositive { dialog, which -> onDeleteConfirm(photoList, activity, event, dialog, which) }
            .build()
            .show()
    }

    /**
     * Null arguments give null. Below Android P the platform's deprecated getBitmap reader is
     * used. From P on, ImageDecoder decodes at full size, with sample size 1, into a mutable
     * bitmap. Decoding errors propagate to the caller.
     */
    @Throws(IOException::class)
    private fun decodeBitmap(context: Context?, uri: Uri?): Bitmap? {
        if (context == null || uri == null) {
            return null
        }

        val bitmap: Bitmap?

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            @Suppress("DEPRECATION")
            bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
        } else {
            val source = ImageDecoder.createSource(context.contentResolver, uri)
            bitmap = ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                decoder.setTargetSampleSize(1)
                decoder.setMutableRequired(true)
            }
        }

        return bitmap
    }

    /**
     * Logs only the exception message. The rename coroutine uses it, so a failed rename leaves no
     * visible trace for the user.
     */
    private class LogExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DebugLog.loge(exception.message)
        }
    }
}
