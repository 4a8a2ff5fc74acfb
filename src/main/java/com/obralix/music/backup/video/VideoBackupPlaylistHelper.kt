/*
 * Runs both directions of the video playlist backup from the activity's lifecycle scope, doing
 * disk and database work on ioContext and switching to backgroundContext for dialogs. Backup goes
 * showBackupDialog, then onBackupConfirmed for name checks, then backup, which writes each
 * playlist and its videos still on disk into two databases in a cache staging folder, zips that
 * folder into the backup folder and hands per-playlist results to showBackupResult. Restore goes
 * showRestoreDialog (direct listing, or a stored or newly picked document tree), a file list or
 * Browse, parseBackupDataFor, playlist selection, an optional conflict dialog and startRestore.
 * State shared across calls is screenName and the tree URI kept in SharedPreference.
 */
package com.obralix.music.backup.video

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import analytics.FirebaseEvents
import app.dialog.DialogUtils
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.ZipUtils
import com.obralix.music.backup.FileBackupAdapter
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.local.videos.daos.PlaylistDao
import com.obralix.music.data.local.videos.databse.VideoDaoHelper
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.utils.CoroutineContexts
import com.obralix.music.utils.MusicUtils
import com.toh.mp3.music.player.R
import com.utility.DebugLog
import com.utility.SharedPreference
import com.utility.UtilsLib
import fb.VideoPlaylistRef2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import playlist.restore.RestorePlaylistAdapter
import java.io.File

/**
 * Backup and restore of video playlists, the video twin of BackupPlaylistHelper. A backup is a zip
 * of one folder holding video_playlists.db and playlist_with_videos.db (videos by path), written to
 * Download/VideoPlaylistBackup or, from API 30, read back through a document tree the user picks.
 */
@SuppressLint("LogNotTimber")
object VideoBackupPlaylistHelper {

    /**
     * Read by showRestoreDialog to skip the folder picker and written by onBackupFolderPicked once
     * a tree is accepted.
     */
    private const val KEY_TREE_BACKUP_URI = "com.toh.mp3.music.playerTREE_VIDEO_BACKUP_URI"
    /**
     * Used three ways: the subfolder under Downloads for backups, the subfolder under the cache
     * for restores, and a substring a picked tree URI must contain.
     */
    private const val BACKUP_FOLDER_NAME = "VideoPlaylistBackup"

    /**
     * Screen the analytics events are reported for; VideoPlayListMenuHelper sets it.
     */
    private var screenName: String = "main_video_tab_playlist"

    /**
     * Context for the UI steps that follow background work (dialogs, toasts).
     */
    val backgroundContext = Dispatchers.Main + CoroutineContexts.exceptionHandler
    /**
     * Background file and database work runs here; both contexts carry the same exception handler.
     */
    private val ioContext = Dispatchers.IO + CoroutineContexts.exceptionHandler

    /**
     * Both DAOs are built on first access by their initializers and reused after that.
     */
    val mVideoHelper: VideoDaoHelper by lazy(VideoDaoHelperProvider)
    val playlistDao: PlaylistDao by lazy(PlaylistDaoProvider)

    @JvmStatic
    fun setScreenName(sourceName: String?) {
        // A null name keeps the previous screen name rather than resetting it.
        if (sourceName != null) screenName = sourceName
    }

    /**
     * Every dialog entry point checks this and returns silently when the activity is below
     * STARTED.
     */
    private fun isStarted(activity: BaseActivity) =
        activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    private fun getBackupDirectory(activity: BaseActivity): File {
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Falls back to the app's private filesDir only when Downloads is missing and cannot be
        // created; for example a failed mkdirs gives filesDir/VideoPlaylistBackup.
        val parentDir = if (!downloadDir.exists() && !downloadDir.mkdirs()) activity.filesDir else downloadDir
        val backupDir = File(parentDir, BACKUP_FOLDER_NAME)
        // The mkdirs result is not checked, so the returned folder may not exist.
        if (!backupDir.exists()) backupDir.mkdirs()
        return backupDir
    }

    /**
     * Backups are unzipped under this cache folder before they are read.
     */
    fun getRestoreFolder(activity: BaseActivity): File {
        val dir = File(activity.cacheDir, BACKUP_FOLDER_NAME)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    // ── Backup ─────────────────────────────────────────────────────────────────

    @JvmStatic
    fun onBackupAllClicked(activity: BaseActivity) {
        // The loading indicator appears before the IO coroutine starts; the coroutine belongs to
        // lifecycleScope, so it is cancelled if the activity is destroyed.
        activity.showLoadingProgress()
        activity.lifecycleScope.launch(ioContext) { backupAll(activity) }
    }

    /**
     * Asks for the backup file name; the zip is written to the backup folder. An existing file is
     * never overwritten.
     */
    @JvmStatic
    fun showBackupDialog(activity: BaseActivity, playlists: List<VideoPlaylist?>) {
        if (!isStarted(activity)) return
        try {
            val backupFolder = getBackupDirectory(activity)
            val contentView = activity.layoutInflater.inflate(R.layout.dialog_backup, null, false)
            val etBackupName = contentView.findViewById<EditText>(R.id.edt_backup_file_name)
            // The yyyyMMdd_HHmmss pattern adds 15 characters (8 for the date, the underscore, 6
            // for the time); no extension is added, and the typed name is used as the zip's file
            // name as is.
            val backupName = "backup_video_playlist_" + UtilsLib.getDateTime(System.currentTimeMillis(), "yyyyMMdd_HHmmss")
            etBackupName.setText(backupName)
            etBackupName.setSelection(backupName.length)
            contentView.findViewById<TextView>(R.id.tv_backup_file_path).text = backupFolder.absolutePath
            // Browse is hidden because backups always go to the fixed backup folder.
            contentView.findViewById<View>(R.id.tv_browse).visibility = View.GONE
            val dialog = DialogUtils.createDialogBuilder(activity)
                .cancelable(false)
                .title(R.string.txt_backup)
                .customView(contentView, true)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .build()
            dialog.setOnShowListener {
                // Replacing the positive button's click listener after the dialog is shown
                // bypasses the dialog's default handling, so a rejected name keeps the dialog
                // open; onBackupConfirmed dismisses it only after a backup starts.
                dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener {
                    // Null entries are dropped here, so the backup code works on a non-null list.
                    onBackupConfirmed(activity, etBackupName, backupFolder, playlists.filterNotNull(), dialog)
                }
            }
            dialog.show()
        } catch (e: Exception) {
            // Any failure while building the dialog is logged and nothing is shown.
            DebugLog.loge(e)
        }
    }

    private fun onBackupConfirmed(
        activity: BaseActivity,
        etBackupName: EditText,
        backupFolder: File,
        playlists: List<VideoPlaylist>,
        dialog: MaterialDialog
    ) {
        val fileName = etBackupName.text.toString().trim()
        if (fileName.isBlank()) {
            ToastUtils.showShort(R.string.backup_empty_cannot_be_empty)
        } else if ("""^[^/\\\\|:*?\"<>]+$""".toRegex().matches(fileName) && !fileName.startsWith(".")) {
            // Reached only when the trimmed name has none of / \ | : * ? " < > and does not start
            // with a dot; for example "clips 1" passes, while "a/b" and ".x" get the invalid-name
            // toast.
            val backupFile = File(backupFolder, fileName)
            if (backupFile.exists()) {
                ToastUtils.showShort(R.string.str_error_file_already_exist)
            } else {
                // The backup is launched before the dialog closes; the work itself runs in a
                // coroutine, so dismissing does not wait for it.
                backup(activity, playlists, backupFile)
                dialog.dismiss()
            }
        } else {
            ToastUtils.showShort(R.string.str_invalid_file_name)
        }
        // Logged on every confirm tap, including taps whose name was rejected.
        FirebaseEvents.logPopupEvent(screenName, "confirm", "popup_backup")
    }

    private fun backup(activity: BaseActivity, playlists: List<VideoPlaylist>, backupFile: File) {
        // May be null when the activity is not started; the backup still runs without a progress
        // dialog.
        val progressDialog = createProgressDialog(activity, R.string.action_backup_playlist, R.string.msg_backing_up_playlist)
        activity.lifecycleScope.launch(ioContext) {
            // Staging happens in a cache folder named after the backup file, deleted first so
            // leftovers from an earlier run are not zipped.
            val stagingDir = File(activity.cacheDir, backupFile.name)
            FileUtils.delete(stagingDir)
            stagingDir.mkdirs()
            // Both database helpers write their files into the staging folder, which becomes the
            // zip's content.
            val playlistDb = VideoPlaylistDbHelper(activity, stagingDir.path)
            val memberDb = PlaylistVideoDbHelper(activity, stagingDir.path)
            // Maps each playlist to whether it was saved; a playlist without an id is skipped and
            // gets no entry.
            val result = java.util.HashMap<VideoPlaylist?, Boolean>()
            var anySaved = false
            playlists.forEach { playlist ->
                val playlistId = playlist.playlistId ?: return@forEach
                // Videos already attached to the playlist are used as they are; only when none are
                // attached is the DAO queried with the user's playlist sort settings.
                val videos = playlist.videos ?: playlistDao.getVideosInPlaylist(
                    playlistId,
                    PreferenceHelper.getVideoSortByInVideoPlayList(activity),
                    PreferenceHelper.getVideoOrderByInVideoPlayList(activity)
                )
                // Only videos whose file is still on disk are backed up.
                val members = videos.filter { File(it.data).exists() }.map { VideoPlaylistRef2(playlistId, it.data) }
                // A playlist counts as saved when its row is written and, if any members remain,
                // they are written too; for example 3 videos with 1 missing file give 2 member
                // rows, and a playlist whose files are all gone is saved with its row alone.
                val saved = playlistDb.savePlaylists(listOf(playlist)) &&
                        (members.isEmpty() || memberDb.saveMembers(members))
                if (saved) anySaved = true
                result[playlist] = saved
            }
            // Both databases are closed before the staging folder is zipped, so the zip is taken
            // after the helpers are done with the files.
            playlistDb.closeDatabase()
            memberDb.closeDatabase()
            // The zip is written first and success also needs at least one saved playlist; if
            // every playlist lacked an id the zip may exist yet the result is failure.
            val success = ZipUtils.zipFile(stagingDir, backupFile) && anySaved
            // The staging folder is removed whether or not zipping worked.
            FileUtils.delete(stagingDir)
            // Results are shown on the main thread inside the same coroutine.
            withContext(backgroundContext) {
                showBackupResult(activity, success, backupFile, result, progressDialog)
            }
        }
    }

    /**
     * The progress dialog is indeterminate and cannot be closed by touching outside; null means
     * the activity was not started.
     */
    private fun createProgressDialog(activity: BaseActivity, title: Int, content: Int): Dialog? {
        if (!isStarted(activity)) return null
        return DialogUtils.createDialogBuilder(activity)
            .title(title)
            .content(content)
            .progress(true, 100)
            .canceledOnTouchOutside(false)
            .show()
    }

    fun showBackupResultFor(
        activity: BaseActivity,
        success: Boolean,
        backupFile: File,
        backupResult: java.util.HashMap<VideoPlaylist?, Boolean>?
    ) {
        if (!isStarted(activity)) return
        val content = StringBuilder()
        if (success) {
            // Counts come from the saved flags; for example {A: true, B: true, C: false} gives 2
            // succeeded and 1 failed, and a null map gives 0 for both.
            val succeeded = backupResult?.count { it.value } ?: 0
            val failed = backupResult?.count { !it.value } ?: 0
            content.append(activity.getString(R.string.msg_backup_completed)).append("\n")
                .append(String.format(activity.getString(R.string.msg_backup_playlists_backup_success), succeeded))
            // The failed line is added only when at least one playlist failed.
            if (failed > 0) {
                content.append("\n").append(String.format(activity.getString(R.string.msg_backup_playlists_backup_failed), failed))
            }
            content.append("\n\n").append(activity.getString(R.string.lbl_backup_file_path))
                .append(" ").append(backupFile.path)
        } else {
            // A failed backup shows only the failure message, without counts or path.
            content.append(activity.getString(R.string.msg_backup_failed))
        }
        DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title(R.string.action_backup_playlist)
            .content(content.toString())
            .positiveText(R.string.str_button_gotit)
            .show()
    }

    // ── Restore ────────────────────────────────────────────────────────────────

    /**
     * Below API 30 the backup folder is listed directly. From API 30 a document tree picked once
     * by the user is listed, and the user is asked for it the first time.
     */
    @JvmStatic
    fun showRestoreDialog(activity: BaseActivity) {
        if (!isStarted(activity)) return
        try {
            // Build.VERSION_CODES.R is API 30.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val treeUri = SharedPreference.getString(activity, KEY_TREE_BACKUP_URI, null)
                // A null or empty stored string means no tree has been accepted yet.
                if (!TextUtils.isEmpty(treeUri)) {
                    // The tree is listed on IO; its permission was taken when the tree was first
                    // accepted.
                    activity.lifecycleScope.launch(ioContext) { listFileFromTreeUri(activity, treeUri!!) }
                } else {
                    // The first time, the user is told which folder to pick; only the positive
                    // button opens the picker, and the negative one does nothing.
                    DialogUtils.showTwoButtonDialog(
                        activity,
                        activity.getString(R.string.select_backup_folder),
                        activity.getString(R.string.description_select_tree_uri_backup_folder)
                            .format("Download/$BACKUP_FOLDER_NAME"),
                        { _, _ -> pickBackupFolder(activity) },
                        { _, _ -> }
                    )
                }
            } else {
                // A null listing (folder unreadable) ends here with no dialog; an empty folder
                // still reaches the file dialog.
                val files = getBackupDirectory(activity).listFiles() ?: return
                activity.lifecycleScope.launch(ioContext) {
                    // LinkedHashMap keeps the order of listFiles, and the URIs are built on IO.
                    val mapFile = LinkedHashMap<File, Uri>()
                    files.forEach { mapFile[it] = UriUtils.file2Uri(it) }
                    withContext(backgroundContext) { showFileRestoreDialog(activity, mapFile) }
                }
            }
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
    }

    private fun pickBackupFolder(activity: BaseActivity) {
        // The picker result is handed to onBackupFolderPicked.
        activity.registerIntentResultCallback { result -> onBackupFolderPicked(activity, result) }
            .launch(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE))
    }

    private fun onBackupFolderPicked(activity: BaseActivity, result: ActivityResult) {
        // A cancelled picker or one that returns no URI does nothing.
        if (result.resultCode != Activity.RESULT_OK) return
        val treeUri = result.data?.data ?: return
        val treeUriString = treeUri.toString()
        // A tree is accepted only when its URI string contains the backup folder name; a tree for
        // Downloads itself is refused with a toast.
        if (treeUriString.contains(BACKUP_FOLDER_NAME)) {
            // A persistable read grant keeps the stored tree URI readable after the app restarts,
            // so later restores can skip the picker.
            activity.contentResolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            SharedPreference.setString(activity, KEY_TREE_BACKUP_URI, treeUriString)
            activity.lifecycleScope.launch(ioContext) { listFileFromTreeUri(activity, treeUriString) }
        } else {
            UtilsLib.showToast(
                activity,
                activity.getString(R.string.msg_error_select_backup_uri) + " Download/$BACKUP_FOLDER_NAME",
                1
            )
        }
    }

    fun listDocumentUris(context: Context, treeUriString: String): List<Uri> {
        val result = ArrayList<Uri>()
        val treeUri = Uri.parse(treeUriString)
        // The children URI is built from the tree's own document id, so only the picked folder's
        // direct children are listed.
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri))
        try {
            // Only the document id column is asked for; each row becomes a document URI under the
            // same tree.
            context.contentResolver.query(childrenUri, arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID), null, null, null)
                ?.use { cursor ->
                    while (cursor.moveToNext()) {
                        result.add(DocumentsContract.buildDocumentUriUsingTree(treeUri, cursor.getString(0)))
                    }
                }
        } catch (e: Exception) {
            // A failed query is logged and the URIs collected so far are still returned; a null
            // cursor gives an empty list.
            DebugLog.loge(e)
        }
        return result
    }

    /**
     * Lists the backup files, newest first; Browse picks any file instead.
     */
    fun showRestoreFileDialogFor(activity: BaseActivity, files: ArrayList<File>, mapper: ((File) -> Uri)? = null) {
        if (!isStarted(activity)) return
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_restore_info, null, false)
        val dialog = DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .customView(contentView, true)
            .title(R.string.str_restore_txt)
            .negativeText(R.string.cancel)
            .positiveText(R.string.str_browse)
            .onPositive { d, _ -> pickBackupFile(activity); d.dismiss() }
            .build()
        val rvItems = contentView.findViewById<RecyclerView>(R.id.rv_items)
        val tvMessage = contentView.findViewById<TextView>(R.id.tv_message)
        // With no files the list is replaced by a message; Browse remains available.
        if (files.isEmpty()) {
            rvItems.visibility = View.GONE
            tvMessage.visibility = View.VISIBLE
            tvMessage.setText(R.string.msg_backup_no_restore_data)
        } else {
            // The caller's list is sorted in place.
            files.sortWith(newestFirst)
            val adapter = FileBackupAdapter()
            // The optional mapper is passed on to the file callback; it is null unless the caller
            // supplies one.
            adapter.updateData(files, RestoreFileCallback(mapper, activity, dialog))
            rvItems.adapter = adapter
        }
        dialog.show()
    }

    private fun pickBackupFile(activity: BaseActivity) {
        // Any MIME type may be picked; the content is checked only when parsed.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        activity.registerIntentResultCallback { result ->
            val uri = result.data?.data
            // Only an OK result with a URI goes on to parsing; anything else is ignored.
            if (result.resultCode == Activity.RESULT_OK && uri != null) parseBackupDataFor(activity, uri)
        }.launch(intent)
    }

    fun parseBackupDataFor(activity: BaseActivity, uri: Uri) {
        // The loading indicator appears before parsing starts on IO.
        activity.showLoadingProgress()
        activity.lifecycleScope.launch(ioContext) { parseBackupData(activity, uri) }
    }

    /**
     * Lists the playlists found in the backup, new ones first; the ticked ones are restored.
     * Ticked playlists that already exist are either replaced or skipped, as the user chooses.
     */
    fun showRestorePlaylistDialogFor(activity: BaseActivity, restoreData: HashMap<VideoPlaylist, List<VideoPlaylistRef2>>) {
        if (!isStarted(activity)) return
        // A sorted copy of the keys feeds the list; restoreData itself is not reordered.
        val playlists = ArrayList(restoreData.keys)
        playlists.sortWith(PlaylistComparator())
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_restore_info, null, false)
        val adapter = RestorePlaylistAdapter()
        adapter.updateItems(playlists, RestorePlaylistCallback(activity))
        contentView.findViewById<RecyclerView>(R.id.rv_items).adapter = adapter
        val dialog = DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title(R.string.action_restore_playlist)
            .customView(contentView, true)
            .negativeText(R.string.cancel)
            .positiveText(R.string.action_restore_now)
            .build()
        dialog.setOnShowListener {
            // As in showBackupDialog, the button's own listener keeps the dialog open when nothing
            // is ticked.
            dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener {
                val selected = HashMap<VideoPlaylist, List<VideoPlaylistRef2>>()
                // Selection is read from each playlist's isSelected at click time.
                restoreData.forEach { (playlist, members) -> if (playlist.isSelected) selected[playlist] = members }
                if (selected.isEmpty()) {
                    ToastUtils.showShort(activity.getString(R.string.msg_error_empty_selected_item))
                    return@setOnClickListener
                }
                dialog.dismiss()
                // The conflict dialog appears only if a ticked playlist already exists; otherwise
                // the restore starts directly with replace set to true.
                if (selected.keys.any { it.isAlreadyExist }) {
                    showRestoreConflictDialog(activity, selected)
                } else {
                    startRestore(activity, selected, true)
                }
            }
        }
        dialog.show()
    }

    /**
     * Negative replaces existing playlists, positive skips them, and neutral closes the dialog
     * without restoring.
     */
    private fun showRestoreConflictDialog(activity: BaseActivity, restoreData: HashMap<VideoPlaylist, List<VideoPlaylistRef2>>) {
        DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title(R.string.action_restore_playlist)
            .content(R.string.msg_confirm_restore_replace_exist_playlist)
            .neutralText(R.string.cancel)
            .negativeText(R.string.action_replace_all)
            .onNegative { _, _ -> startRestore(activity, restoreData, true) }
            .positiveText(R.string.action_ignore_duplicate)
            .onPositive { _, _ -> startRestore(activity, restoreData, false) }
            .show()
    }

    private fun startRestore(activity: BaseActivity, restoreData: HashMap<VideoPlaylist, List<VideoPlaylistRef2>>, replace: Boolean) {
        // When skipping duplicates and every ticked playlist already exists there is nothing to
        // restore; for example 2 ticked, both existing, with Ignore gives this toast and no task.
        if (!replace && restoreData.keys.all { it.isAlreadyExist }) {
            UtilsLib.showToast(activity, R.string.msg_no_playlist_need_restore, 1)
            return
        }
        // Unlike backup, a restore does not start at all when no progress dialog can be shown.
        val progressDialog = createProgressDialog(activity, R.string.action_restore_playlist, R.string.msg_restoring_playlist)
            ?: return
        activity.lifecycleScope.launch(ioContext) {
            // The task runs inside the IO coroutine, so it is cancelled with the activity's
            // lifecycle scope.
            StartRestoreTask(restoreData, replace, activity, progressDialog).run()
        }
    }

    fun showPlaylistInfo(activity: BaseActivity, playlist: VideoPlaylist) {
        val contentView = activity.layoutInflater.inflate(R.layout.dialog_info_duplicate_playlist, null, false)
        // Only n greater than 1 uses the plural string; 0 and 1 both use the singular, for example
        // "0 video" and "1 video" but "2 videos".
        fun count(n: Int) = String.format("%s %s", n, activity.getString(if (n > 1) R.string.videos else R.string.video))
        // A null backup count is shown as 0.
        contentView.findViewById<TextView>(R.id.tv_number_song_backup).text = count(playlist.videoCount ?: 0)
        contentView.findViewById<TextView>(R.id.tv_number_song_current).text = count(playlist.currentCount)
        DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title(playlist.displayName)
            .customView(contentView, true)
            .positiveText(R.string.str_button_gotit)
            .show()
    }

    fun showRestoreResultFor(activity: BaseActivity, playlistBackupSuccess: Int, videosDoesNotExist: Int) {
        if (!isStarted(activity)) return
        val content = StringBuilder()
        // Counts appear only when at least one playlist was restored; for example (3, 2) gives the
        // restore line with 3 plus a line for 2 missing videos, while (0, 5) gives only the
        // failure message.
        if (playlistBackupSuccess > 0) {
            content.append(String.format(activity.getString(R.string.msg_restore_result), playlistBackupSuccess))
            if (videosDoesNotExist > 0) {
                content.append("\n").append(String.format(activity.getString(R.string.msg_restore_songs_not_exist), videosDoesNotExist))
            }
        } else {
            content.append(activity.getString(R.string.msg_restore_failed))
        }
        DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title(R.string.action_restore_playlist)
            .content(content.toString())
            .positiveText(R.string.str_button_gotit)
            .show()
    }
}
