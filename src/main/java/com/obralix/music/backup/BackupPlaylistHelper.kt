/*
 * Drives playlist backup and restore through dialogs shown on a BaseActivity. Backup writes the
 * chosen playlists and their still-present songs into PlaylistDb and PlaylistMemberDb files inside
 * a cache folder, zips that folder to the file the user named and then shows a summary. Restore
 * starts from a list of backup files or a file picked by the user. On Android 11 and later that
 * list comes from a document-tree grant; below 11 it comes from the Download/MusicPlaylistBackup
 * folder. showRestorePlaylistDialog takes the parsed playlists, lets the user select them and asks
 * how to treat ones that already exist. Slow work runs on ioDispatcher in the activity's
 * lifecycleScope and returns to mainDispatcher for UI, and many dialog entry points first require
 * the activity to be at least STARTED.
 */
package com.obralix.music.backup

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
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.ZipUtils
import com.developer.filepicker.model.FilePickerEvent
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Playlist
import com.obralix.music.firebase.events.screen_event.audio.AudioPlaylistEv
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.utils.CoroutineContexts
import com.obralix.music.utils.MusicUtils
import com.utility.DebugLog
import com.utility.SharedPreference
import com.utility.UtilsLib
import analytics.FirebaseEvents
import app.dialog.DialogUtils
import cb.PlaylistDb
import cb.PlaylistMemberDb
import db.PlaylistMember
import com.toh.mp3.music.player.R
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.activity.result.ActivityResult
import com.developer.filepicker.model.DialogProperties
import com.developer.filepicker.view.FilePickerDialog

@SuppressLint("LogNotTimber")
object BackupPlaylistHelper {

    /**
     * Preference key for the granted backup tree URI string. showListFileRestore reads it and
     * onBackupFolderPicked writes it.
     */
    private const val KEY_TREE_BACKUP_URI = "com.toh.mp3.music.playerTREE_BACKUP_URI"
    /**
     * Defaults to true when unset, so the first backupAllOnLaunch call shows the explanatory popup
     * and later calls do not.
     */
    private const val KEY_FIRST_TIME_BACKUP_ALL = "first_time_backup_all"

    /**
     * Screen label sent with each popup analytics event. It is mutable so callers can set the
     * screen these dialogs are opened from.
     */
    var screenName: String = "main_audio_tab_playlists"
    /**
     * IO and main dispatchers with the shared exceptionHandler added, so coroutines launched here
     * send uncaught exceptions to that handler.
     */
    internal val ioDispatcher = Dispatchers.IO + CoroutineContexts.exceptionHandler
    internal val mainDispatcher = Dispatchers.Main + CoroutineContexts.exceptionHandler

    @JvmStatic
    fun showBackupDialog(activity: BaseActivity, playlists: List<Playlist>) {
        // Returns silently unless the activity is at least STARTED, so no dialog is attached to a
        // stopped or destroyed screen.
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        try {
            val isAndroid11andOver = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            val savedPath = PreferenceHelper.getFolderBackupPlaylistPath(activity)
            // Mutable holder shared by the folder browser and the confirm listener. Choosing a
            // folder replaces its element, and confirming reads whatever folder it holds at that
            // moment.
            val backupFolder = Ref.ObjectRef<File>()
            // Below Android 11 a remembered folder is reused only if the saved path is non-empty
            // and still exists. Otherwise, and always on Android 11 and later, the default
            // Download/MusicPlaylistBackup folder is used.
            backupFolder.element = if (!isAndroid11andOver) {
                if (savedPath!!.isNotEmpty() && File(savedPath).exists()) {
                    File(savedPath)
                } else getBackupDirectory(activity)
            } else {
                getBackupDirectory(activity)
            }

            val contentView =
                activity.layoutInflater.inflate(R.layout.dialog_backup, null, false)
            val etBackupName = contentView.findViewById<EditText>(R.id.edt_backup_file_name)
            // The default name is backup_playlist_ followed by the current time in yyyyMMdd_HHmmss
            // form. The cursor is placed at its end so the user can edit or append.
            val backupName = "backup_playlist_" + UtilsLib.getDateTime(
                System.currentTimeMillis(),
                "yyyyMMdd_HHmmss"
            )
            etBackupName.setText(backupName)
            etBackupName.setSelection(backupName.length)
            val tvFilePath = contentView.findViewById<TextView>(R.id.tv_backup_file_path)
            tvFilePath.text = backupFolder.element.absolutePath
            val tvBrowse = contentView.findViewById<TextView>(R.id.tv_browse)
            // Browsing is offered only below Android 11, which matches the folder choice above.
            tvBrowse.visibility = if (isAndroid11andOver) View.GONE else View.VISIBLE
            tvBrowse.setOnClickListener {
                showFolderBrowser(backupFolder, activity, tvFilePath, it)
            }
            val builder = DialogUtils.createDialogBuilder(activity)
                .cancelable(false)
                .title(R.string.txt_backup)
                .customView(contentView, true)
                .negativeText(R.string.cancel)
                .onNegative { _, _ -> onBackupCancel() }
                .positiveText(R.string.confirm)
            val dialog = builder.build()
            // The positive button's click listener is replaced once the dialog is shown and its
            // buttons exist. This replaces the library's own handling, so the dialog closes only
            // through the dismiss() in onBackupConfirmed and stays open after a validation toast.
            dialog.setOnShowListener {
                setupBackupConfirmClick(
                    dialog,
                    etBackupName,
                    backupFolder,
                    activity,
                    playlists
                )
            }
            dialog.show()
        } catch (e: Exception) {
            // Any exception while building the dialog is only logged, and the user sees nothing.
            DebugLog.loge(e)
        }
    }

    private fun showFolderBrowser(
        backupFolder: Ref.ObjectRef<File>,
        activity: BaseActivity,
        tvFilePath: TextView,
        it: View,
    ) {
        // The picker opens at the folder currently held by backupFolder, which may be a saved
        // path, an earlier pick in this dialog or the default.
        val initialPath = backupFolder.element.absolutePath
        val config = DialogProperties().apply {
            selectionMode = 0
            selectionType = 1
            rootDir = File(initialPath)
            startDir = File(initialPath)
            currentDir = File(initialPath)
            filter = null
            showHidden = false
            accentColor = MusicUtils.getThemeColor(activity, R.attr.home_accent_color)
            secondaryColor = MusicUtils.getThemeColor(activity, R.attr.home_text_second_color)
            backgroundColor = MusicUtils.getThemeColor(activity, R.attr.ctx_menu_bg_color)
            iconFolder = ContextCompat.getDrawable(activity, R.drawable.ic_folder_default)
            textColor = MusicUtils.getThemeColor(activity, R.attr.home_text_main_color)
            textSecondaryColor = MusicUtils.getThemeColor(activity, R.attr.home_text_second_color)
        }
        // Each picker event is forwarded to analytics as a popup event named after the event.
        val filePickerDialog =
            FilePickerDialog(activity, config) { event -> logFolderPickerEvent(event) }
        filePickerDialog.setTitle(activity.getString(R.string.str_select_a_folder))
        filePickerDialog.setOnPathSelectedListener { dir ->
            onBackupFolderSelected(tvFilePath, backupFolder, activity, filePickerDialog, dir)
        }
        filePickerDialog.show()
        FirebaseEvents.logPopupEvent(
            screenName,
            "browse",
            "popup_request_permission_folder_backup"
        )
    }

    private fun logFolderPickerEvent(event: FilePickerEvent) {
        FirebaseEvents.logPopupEvent(
            screenName,
            event.name,
            "popup_select_a_folder"
        )
    }

    private fun onBackupFolderSelected(
        tvFilePath: TextView,
        backupFolder: Ref.ObjectRef<File>,
        activity: BaseActivity,
        filePickerDialog: FilePickerDialog,
        dir: String
    ) {
        // Updates the visible path, the shared holder read at confirm time and the saved
        // preference. The next backup dialog below Android 11 then starts in this folder if it
        // still exists.
        tvFilePath.text = dir
        backupFolder.element = File(dir)
        PreferenceHelper.setFolderBackupPlaylistPath(activity, dir)
        filePickerDialog.dismiss()
    }

    private fun onBackupCancel() {
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_BACKUP_CANCEL)
    }

    private fun setupBackupConfirmClick(
        dialog: MaterialDialog,
        etBackupName: EditText,
        backupFolder: Ref.ObjectRef<File>,
        activity: BaseActivity,
        playlists: List<Playlist>
    ) {
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener {
            onBackupConfirmed(etBackupName, backupFolder, activity, playlists, dialog, it)
        }
    }

    private fun onBackupConfirmed(
        etBackupName: EditText,
        backupFolder: Ref.ObjectRef<File>,
        activity: BaseActivity,
        playlists: List<Playlist>,
        dialog: MaterialDialog,
        it: View
    ) {
        // The name is trimmed first, so leading or trailing spaces never become part of the file
        // name.
        val fileName = etBackupName.text.toString().trim()
        if (fileName.isBlank()) {
            ToastUtils.showShort(R.string.backup_empty_cannot_be_empty)
        } else {
            // Validate file name
            val fileNameRegex = """^[^/\\\\|:*?\"<>]+$""".toRegex()
            // Accepts only names that contain none of / \ | : * ? " < > and do not start with a
            // dot. For example "my list" passes, while "a/b" or ".hidden" show the invalid-name
            // toast. The typed name is used as-is with no extension added. An existing file with
            // that name in the chosen folder is rejected rather than overwritten.
            if (fileNameRegex.matches(fileName) && fileName != "." && !fileName.startsWith(".")) {
                val backupFile = File(backupFolder.element, fileName)
                if (backupFile.exists()) {
                    ToastUtils.showShort(R.string.str_error_file_already_exist)
                } else {
                    // backup runs asynchronously, so this dialog is dismissed right away and the
                    // outcome appears later in a separate result dialog.
                    backup(activity, playlists, backupFile)
                    dialog.dismiss()
                }
            } else {
                ToastUtils.showShort(R.string.str_invalid_file_name)
            }
        }
        // The confirm click is logged on every press, including presses that only showed an error
        // toast.
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_BACKUP_CONFIRM)
    }

    @JvmStatic
    fun backup(
        activity: BaseActivity,
        playlists: List<Playlist>,
        backupFile: File
    ) {
        // Shown before the coroutine starts. It is null when the activity is below STARTED, which
        // is why it is dismissed with a safe call.
        val backupProgressDialog = createBackupProgressDialog(activity)
        activity.lifecycleScope.launch(ioDispatcher) {
            val context = activity.applicationContext
            // Scratch folder named after the backup file. It is wiped and recreated so database
            // files left from an earlier run with the same name are not zipped again.
            val dbCacheRoot = File(activity.cacheDir, backupFile.name)
            FileUtils.delete(dbCacheRoot)
            if (!dbCacheRoot.exists()) dbCacheRoot.mkdirs()

            // Prepare backup data
            val backupData = HashMap<Playlist, List<PlaylistMember>>()
            // Only songs that are not excluded, not in the trash and whose file still exists
            // become members, each pairing the playlist id with the song path. A playlist whose
            // songs all fail these checks still gets an entry with an empty list.
            playlists.forEach { playlist ->
                val listPlaylistMember = ArrayList<PlaylistMember>()
                val listSong = playlist.songList!!
                for (song in listSong) {
                    if (!song.exclude && !song.isTrash && File(song.data).exists()) {
                        listPlaylistMember.add(PlaylistMember(playlist.id.toLong(), song.data))
                    }
                }
                backupData[playlist] = listPlaylistMember
            }

            // Initialize database helpers
            val playlistHelper = PlaylistDb(context!!, dbCacheRoot.path)
            playlistHelper.refresh()
            val playlistMemberHelper = PlaylistMemberDb(context, dbCacheRoot.path)
            playlistMemberHelper.refresh()

            val result = HashMap<Playlist, Boolean>()
            var isBackupPlaylistSuccess = false

            // Backup each playlist
            backupData.forEach { (playlist, playlistMembers) ->
                val backupPlaylist = playlistHelper.savePlaylists(listOf(playlist))
                val backupPlaylistMember = if (playlistMembers.isEmpty()) true else {
                    playlistMemberHelper.saveMembers(playlistMembers)
                }
                val isSuccess = backupPlaylist && backupPlaylistMember
                if (isSuccess) isBackupPlaylistSuccess = true
                Log.e(
                    "BackupPlaylist",
                    "\n" +
                            "backup playlist: ${playlist.playlistName} " +
                            "\n" +
                            "backupPlaylist: $backupPlaylist " +
                            "\n" +
                            "backupPlaylistMember: $backupPlaylistMember"
                )
                result[playlist] = isSuccess
            }
            // Close database connections
            playlistHelper.closeDatabase()
            playlistMemberHelper.closeDatabase()

            // Create zip file and show result
            val backupCompleted = ZipUtils.zipFile(dbCacheRoot, backupFile)
            val success = backupCompleted && isBackupPlaylistSuccess
            // The scratch folder is removed on success and when no playlist saved. It stays only
            // when playlists saved but zipping failed.
            if (success || !isBackupPlaylistSuccess) {
                FileUtils.delete(dbCacheRoot)
            }
            Log.e("BackupPlaylist", "success: $success")
            // UI work returns to the main thread, where the progress dialog is closed before the
            // result dialog is built.
            withContext(mainDispatcher) {
                backupProgressDialog?.dismiss()
                showBackupResult(activity, success, backupFile, result)
            }

        }
    }

    internal fun showBackupResult(
        activity: BaseActivity?,
        status: Boolean,
        fileBackup: File,
        result: HashMap<Playlist, Boolean>
    ) {
        // activity is nullable here, and nothing is shown when it is null or below STARTED.
        if (activity == null || !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            return
        val contentStr = StringBuilder()
        // When called from backup, a true status means at least one playlist saved, so result is
        // not empty in this branch and first() finds an entry.
        if (status) {
            // With several playlists the message gives counts. Results of true, true, false report
            // 2 succeeded and add a line for 1 failed, and the failed line is left out when all
            // succeeded. A single playlist is named instead.
            if (result.size > 1) {
                var successCount = 0
                var failedCount = 0
                if (!result.isNullOrEmpty()) {
                    for ((_, value) in result) {
                        if (value) successCount++
                    }
                    for ((_, value) in result) {
                        if (!value) failedCount++
                    }
                }

                contentStr.append(activity.getString(R.string.msg_backup_completed))
                    .append("\n")
                    .append(
                        String.format(
                            activity.getString(R.string.msg_backup_playlists_backup_success),
                            successCount
                        )
                    )
                if (failedCount > 0) {
                    contentStr.append("\n")
                        .append(
                            String.format(
                                activity.getString(R.string.msg_backup_playlists_backup_failed),
                                failedCount
                            )
                        )
                }
            } else {
                val entry = result.keys.first()
                contentStr.append(activity.getString(R.string.playlist))
                    .append(" \"").append(entry.showedPlaylistName).append("\" ")
                    .append(activity.getString(R.string.msg_has_backup_success))
            }

            // The backup file path is appended in both success cases so the user can find the zip.
            contentStr.append("\n\n")
                .append(activity.getString(R.string.lbl_backup_file_path))
                .append(" ").append(fileBackup.path)
        } else {
            contentStr.append(activity.getString(R.string.msg_backup_failed))
        }
        DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title(R.string.action_backup_playlist)
            .content(contentStr.toString())
            .positiveText(R.string.str_button_gotit)
            .onPositive(::onBackupResultOk)
            .show()
    }

    private fun onBackupResultOk(dialog: MaterialDialog, which: DialogAction) {
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_BACKUP_RESULT_OK)
    }

    @JvmStatic
    fun showListFileRestore(activity: BaseActivity) {
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        try {
            val folderBackup = getBackupDirectory(activity)
            val isAndroid11andOver = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            // On Android 11 and later, files are read through a persisted document-tree grant.
            // Without a saved tree URI, the user is first asked to pick the
            // Download/MusicPlaylistBackup folder.
            if (isAndroid11andOver) {
                val treeUri = SharedPreference.getString(activity, KEY_TREE_BACKUP_URI, null)
                if (!TextUtils.isEmpty(treeUri)) {
                    listFileFromTreeUri(activity, treeUri!!)
                } else {
                    val message = activity.getString(R.string.description_select_tree_uri_backup_folder)
                        .format("Download/MusicPlaylistBackup")
                    DialogUtils.showTwoButtonDialog(
                        activity,
                        activity.getString(R.string.select_backup_folder),
                        message,
                        { _, _ -> onPermissionFolderOk(activity) },
                        { _, _ -> onPermissionFolderCancel() }
                    )
                }
            } else {
                // Below Android 11 the folder is listed directly. listFiles returns null when the
                // folder cannot be read, and then no dialog appears at all.
                val files = folderBackup.listFiles()
                if (files != null) {
                    activity.lifecycleScope.launch(ioDispatcher) {
                        // An insertion-ordered map from each file to its content Uri, built off
                        // the main thread. The dialog receives the files and looks up each Uri
                        // through the mapper lambda.
                        val listFiles = LinkedHashMap<File, Uri>()
                        files.forEach { file ->
                            listFiles[file] = UriUtils.file2Uri(file)
                        }
                        withContext(mainDispatcher) {
                            showRestorePlaylistDialogIfPossible(activity, ArrayList(listFiles.keys)) {
                                listFiles[it]
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
    }

    /**
     * Compares the track count stored in the backup (noOfTracks) with the current playlist's
     * count. The plural word is used only above one, so 3 shows "3 songs" while 1 and 0 use the
     * singular word.
     */
    internal fun showDuplicatePlaylistInfo(activity: BaseActivity, playlist: Playlist) {
        val contentView =
            activity.layoutInflater.inflate(R.layout.dialog_info_duplicate_playlist, null, false)
        val backupTrackCount = contentView.findViewById<TextView>(R.id.tv_number_song_backup)
        val currentTrackCount = contentView.findViewById<TextView>(R.id.tv_number_song_current)
        val currentCount = playlist.currentPlaylistSongCount
        val cS = if (currentCount > 1) {
            activity.getString(R.string.songs)
        } else activity.getString(R.string.song)
        currentTrackCount.text = String.format("%s %s", currentCount, cS)

        val backupCount = playlist.noOfTracks
        val bS = if (backupCount > 1) {
            activity.getString(R.string.songs)
        } else activity.getString(R.string.song)
        backupTrackCount.text = String.format("%s %s", backupCount, bS)

        DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title(playlist.showedPlaylistName)
            .customView(contentView, true)
            .positiveText(R.string.str_button_gotit)
            .onPositive(::onDuplicateInfoOk)
            .show()
    }

    private fun onDuplicateInfoOk(dialog: MaterialDialog, which: DialogAction) {
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_RESTORE_DUPLICATE_OK)
    }

    @SuppressLint("InflateParams")
    internal fun showRestorePlaylistDialog(
        activity: BaseActivity,
        restoreData: HashMap<Playlist, List<PlaylistMember>>
    ) {
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        try {
            // Sorted with PlaylistComparator only when there are two or more playlists. These are
            // the same Playlist objects that key restoreData, and onRestoreInfoRestoreNow later
            // reads isSelected from them.
            val listRestorePlaylist = ArrayList<Playlist>(restoreData.keys)
            if (listRestorePlaylist.size > 1) {
                listRestorePlaylist.sortWith(PlaylistComparator())
            }

            val contentView =
                activity.layoutInflater.inflate(R.layout.dialog_restore_info, null, false)
            val rv = contentView.findViewById<RecyclerView>(R.id.rv_items)
            val adapter = RestorePlaylistAdapter()
            adapter.updateData(listRestorePlaylist, PlaylistActionListener(activity))
            rv.adapter = adapter
            val dialog = DialogUtils.createDialogBuilder(activity)
                .cancelable(false)
                .title(R.string.action_restore_playlist)
                .customView(contentView, true)
                .negativeText(R.string.cancel)
                .onNegative { _, _ -> onRestoreInfoCancel() }
                .positiveText(R.string.action_restore_now)
                .build()
            // As in the backup dialog, the positive listener is replaced after showing, so the
            // dialog stays open when nothing is selected.
            dialog.setOnShowListener {
                setupRestoreInfoPositive(dialog, restoreData, activity, listRestorePlaylist)
            }
            dialog.show()
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
    }

    private fun onRestoreInfoCancel() {
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_RESTORE_INFO_CANCEL)
    }

    private fun setupRestoreInfoPositive(
        dialog: MaterialDialog,
        restoreData: HashMap<Playlist, List<PlaylistMember>>,
        activity: BaseActivity,
        listRestorePlaylist: List<Playlist>
    ) {
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener {
            onRestoreInfoRestoreNow(restoreData, activity, listRestorePlaylist, dialog, it)
        }
    }

    private fun onRestoreInfoRestoreNow(
        restoreData: HashMap<Playlist, List<PlaylistMember>>,
        activity: BaseActivity,
        listRestorePlaylist: List<Playlist>,
        dialog: MaterialDialog,
        it: View
    ) {
        // Keeps only selected playlists, in restoreData's iteration order. An empty queue shows a
        // toast and leaves the dialog open.
        val queueRestore = LinkedHashMap<Playlist, List<PlaylistMember>>()
        for ((key, value) in restoreData) {
            if (key.isSelected) queueRestore[key] = value
        }
        if (queueRestore.isNotEmpty()) {
            // A conflict exists when any selected playlist already exists. The user then picks a
            // conflict action; otherwise startRestore runs with replacement on.
            val isPlaylistConflict =
                listRestorePlaylist.any { it.isAlreadyExist && it.isSelected }
            if (isPlaylistConflict) {
                showRestoreConflictDialog(activity, queueRestore)
            } else {
                startRestore(activity, queueRestore, true)
            }
            dialog.dismiss()
        } else {
            ToastUtils.showShort(activity.getString(R.string.msg_error_empty_selected_item))
        }
        // The click is logged on every press, including presses with nothing selected.
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_RESTORE_INFO_RESTORE_NOW)
    }

    private fun showRestoreConflictDialog(
        activity: BaseActivity,
        restoreData: HashMap<Playlist, List<PlaylistMember>>
    ) {
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        try {
            // Buttons are remapped here. Neutral cancels, negative calls startRestore with
            // replacement on, and positive calls it with replacement off.
            DialogUtils.createDialogBuilder(activity)
                .cancelable(false)
                .title(R.string.action_restore_playlist)
                .content(R.string.msg_confirm_restore_replace_exist_playlist)
                .neutralText(R.string.cancel)
                .onNeutral { _, _ -> onConflictCancel() }
                .neutralColorRes(R.color.line)
                .negativeText(R.string.action_replace_all)
                .negativeColor(MusicUtils.getThemeColor(activity, R.attr.home_accent_color))
                .onNegative { _, _ -> onConflictReplaceAll(activity, restoreData) }
                .positiveText(R.string.action_ignore_duplicate)
                .onPositive { _, _ -> onConflictIgnore(activity, restoreData) }
                .show()
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
    }

    private fun onConflictCancel() {
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_CONFLICT_PLAYLIST_CANCEL)
    }

    private fun onConflictReplaceAll(
        activity: BaseActivity,
        restoreData: HashMap<Playlist, List<PlaylistMember>>
    ) {
        startRestore(activity, restoreData, true)
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_CONFLICT_PLAYLIST_REPLACE_ALL)
    }

    private fun onConflictIgnore(
        activity: BaseActivity,
        restoreData: HashMap<Playlist, List<PlaylistMember>>
    ) {
        startRestore(activity, restoreData, false)
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_CONFLICT_PLAYLIST_IGNORE)
    }

    private fun startRestore(
        activity: BaseActivity,
        restoreData: HashMap<Playlist, List<PlaylistMember>>,
        replaceExistPlaylist: Boolean,
    ) {
        // With replacement off, a queue made only of existing playlists has nothing to restore.
        // For example, two selected playlists that both exist get a toast and no work starts, but
        // one new playlist among them lets the restore proceed.
        if (!replaceExistPlaylist) {
            val isAllPlaylistExist = restoreData.keys.all(Playlist::isAlreadyExist)
            if (isAllPlaylistExist) {
                UtilsLib.showToast(activity, R.string.msg_no_playlist_need_restore, 1)
                return
            }
        }

        // The progress dialog, which may be null when the activity is below STARTED, is handed to
        // restorePlaylists running on the IO dispatcher.
        val progressDialog = createRestoreProgressDialog(activity)
        activity.lifecycleScope.launch(ioDispatcher) {
            restorePlaylists(activity, restoreData, replaceExistPlaylist, progressDialog)
        }
    }

    /**
     * Shows an indeterminate progress dialog that outside touches do not close. It returns null
     * instead of showing when the activity is below STARTED.
     */
    private fun createRestoreProgressDialog(activity: BaseActivity): Dialog? {
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return null
        return DialogUtils.createDialogBuilder(activity)
            .title(R.string.action_restore_playlist)
            .content(R.string.msg_restoring_playlist)
            .progress(true, 100)
            .canceledOnTouchOutside(false)
            .show()
    }

    /**
     * Same pattern as the restore progress dialog, with backup wording. backup dismisses it from
     * the main dispatcher once zipping ends.
     */
    private fun createBackupProgressDialog(activity: BaseActivity): Dialog? {
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return null
        return DialogUtils.createDialogBuilder(activity)
            .title(R.string.action_backup_playlist)
            .content(R.string.msg_backing_up_playlist)
            .progress(true, 100)
            .canceledOnTouchOutside(false)
            .show()
    }

    internal fun showRestoreResult(
        activity: BaseActivity?,
        totalTrackRestore: Int,
        totalTrackNotExist: Int
    ) {
        if (activity == null || !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            return
        val contentStr = StringBuilder()
        // Restore is reported as successful only when at least one track was restored. For 12
        // restored and 3 missing, the count line is followed by a missing-songs line. With 0
        // restored, the failure message is shown whatever the missing count.
        if (totalTrackRestore > 0) {
            contentStr.append(
                String.format(
                    activity.getString(R.string.msg_restore_result),
                    totalTrackRestore
                )
            )
            if (totalTrackNotExist > 0) {
                contentStr.append("\n").append(
                    String.format(
                        activity.getString(R.string.msg_restore_songs_not_exist),
                        totalTrackNotExist
                    )
                )
            }
        } else {
            contentStr.append(activity.getString(R.string.msg_restore_failed))
        }
        DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title(R.string.action_restore_playlist)
            .content(contentStr.toString())
            .positiveText(R.string.str_button_gotit)
            .onPositive(::onRestoreResultOk)
            .show()
    }

    private fun onRestoreResultOk(dialog: MaterialDialog, which: DialogAction) {
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_RESTORE_RESULT)
    }

    /**
     * uriMapper defaults to null. It is handed to RestoreFileCallback together with the dialog,
     * which uses it to turn a tapped file into a Uri.
     */
    internal fun showRestorePlaylistDialogIfPossible(
        activity: BaseActivity,
        files: ArrayList<File>,
        uriMapper: ((File) -> Uri?)? = null
    ) {
        val contentView =
            activity.layoutInflater.inflate(R.layout.dialog_restore_info, null, false)
        val dialog = DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .customView(contentView, true)
            .title(R.string.str_restore_txt)
            .negativeText(R.string.cancel)
            .onNegative(::onRestoreCancel)
            .positiveText(R.string.str_browse)
            .onPositive { dialog, action -> onRestoreBrowse(activity, dialog, action) }
            .build()
        val rvItems = contentView.findViewById<RecyclerView>(R.id.rv_items)
        val tvMessage = contentView.findViewById<TextView>(R.id.tv_message)
        // With no files the list is hidden and a message is shown, but Browse still lets the user
        // pick a backup file elsewhere.
        if (files.isEmpty()) {
            rvItems.visibility = View.GONE
            tvMessage.visibility = View.VISIBLE
            tvMessage.setText(R.string.msg_backup_no_restore_data)
            dialog.show()
            return
        }
        val adapter = FileBackupAdapter()
        // Sorts newest first by modification time, so a file modified at 2000 ms lists above one
        // at 1000 ms. This sorts the caller's list in place.
        files.sortWith { file1, file2 -> file2.lastModified().compareTo(file1.lastModified()) }
        adapter.updateData(files, RestoreFileCallback(uriMapper, activity, dialog))
        rvItems.adapter = adapter
        dialog.show()
    }

    private fun onRestoreCancel(dialog: MaterialDialog, which: DialogAction) {
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_RESTORE_CANCEL)
    }

    private fun onRestoreBrowse(activity: BaseActivity, dialog: MaterialDialog, action: DialogAction) {
        // Browsing closes this dialog and opens the system file picker. onBackupFilePicked passes
        // the picked file to parseBackupData.
        pickBackupFile(activity)
        dialog.dismiss()
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_RESTORE_BROWSE)
    }

    private fun getBackupDirectory(activity: BaseActivity): File {
        val downloadDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Fall back to the app's files folder when Download can't be created
        val parentDir = if (!downloadDir.exists() && !downloadDir.mkdirs()) {
            activity.filesDir
        } else downloadDir
        // Backups live in a MusicPlaylistBackup subfolder that is created if missing.
        // onBackupFolderPicked requires the same name in an accepted tree URI.
        val backupDir = File(parentDir, "MusicPlaylistBackup")
        if (!backupDir.exists()) backupDir.mkdirs()
        return backupDir
    }

    /**
     * Cache counterpart under the app's cache folder with the same subfolder name, created on
     * demand.
     */
    internal fun getRestoreCacheDirectory(activity: BaseActivity): File {
        val cacheDir = File(activity.cacheDir, "MusicPlaylistBackup")
        if (!cacheDir.exists()) cacheDir.mkdirs()
        return cacheDir
    }

    /**
     * Lists only the direct children of the granted tree. The child-documents query asks just for
     * document_id, and each id is turned back into a document Uri under the same tree. Query
     * errors are logged and the list collected so far is returned, so a failure yields an empty or
     * partial list.
     */
    internal fun listTreeUriFiles(context: Context, treeUriString: String): List<Uri> {
        val result = ArrayList<Uri>()
        val treeUri = Uri.parse(treeUriString)
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
            treeUri,
            DocumentsContract.getTreeDocumentId(treeUri)
        )
        try {
            context.contentResolver.query(childrenUri, arrayOf("document_id"), null, null, null)
                .use { cursor ->
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            val documentUri =
                                DocumentsContract.buildDocumentUriUsingTree(treeUri, cursor.getString(0))
                            result.add(documentUri!!)
                        } while (cursor.moveToNext())
                    }
                }
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
        return result
    }

    /**
     * Runs the package-level listFileFromTreeUri on the IO dispatcher. The fully qualified name
     * selects that function over this private one with the same name.
     */
    private fun listFileFromTreeUri(activity: BaseActivity, treeUriString: String) {
        activity.lifecycleScope.launch(ioDispatcher) {
            com.obralix.music.backup.listFileFromTreeUri(activity, treeUriString)
        }
    }

    /**
     * Shows the activity's loading indicator on the caller's thread, then parses the Uri through
     * activity.parseBackupData on the IO dispatcher.
     */
    internal fun parseBackupData(activity: BaseActivity, uri: Uri) {
        activity.showLoadingProgress()
        activity.lifecycleScope.launch(ioDispatcher) {
            activity.parseBackupData(uri)
        }
    }

    private fun pickBackupFile(activity: BaseActivity) {
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.type = "*/*"
        activity.registerIntentResultCallback { result -> onBackupFilePicked(activity, result) }.launch(intent)
    }

    private fun onBackupFilePicked(activity: BaseActivity, result: ActivityResult) {
        // Cancelled picks and results that carry no Uri are ignored.
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data?.data
            if (data != null) {
                parseBackupData(activity, data)
            }
        }
    }

    private fun pickBackupFolder(activity: BaseActivity) {
        activity.registerIntentResultCallback { result -> onBackupFolderPicked(activity, result) }
            .launch(Intent("android.intent.action.OPEN_DOCUMENT_TREE"))
    }

    private fun onBackupFolderPicked(activity: BaseActivity, result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Only trees whose URI string contains MusicPlaylistBackup are accepted, and others
            // get a toast naming the expected folder. The persistable read and write grant keeps
            // the stored URI usable after the app restarts, which the saved-URI path in
            // showListFileRestore relies on.
            val treeUri = result.data?.data ?: return
            val treeUriString = treeUri.toString()
            if (treeUriString.contains("MusicPlaylistBackup")) {
                activity.grantUriPermission(
                    activity.packageName,
                    treeUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                activity.contentResolver.takePersistableUriPermission(
                    treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                SharedPreference.setString(activity, KEY_TREE_BACKUP_URI, treeUriString)
                listFileFromTreeUri(activity, treeUriString)
            } else {
                UtilsLib.showToast(
                    activity,
                    activity.getString(R.string.msg_error_select_backup_uri) + " Download/MusicPlaylistBackup",
                    1
                )
            }
        }
    }

    /**
     * Shows loading on the caller's thread and hands the work to backupAllPlaylists on the IO
     * dispatcher.
     */
    private fun backupAll(activity: BaseActivity) {
        activity.showLoadingProgress()
        activity.lifecycleScope.launch(ioDispatcher) {
            backupAllPlaylists(activity)
        }
    }

    @JvmStatic
    fun backupAllOnLaunch(activity: BaseActivity) {
        // The flag is cleared before the popup shows, so the explanation appears only on the first
        // call. That first call starts the backup only after OK is tapped, while every later call
        // starts it straight away.
        val firstTimeBackupAll =
            SharedPreference.getBoolean(activity, KEY_FIRST_TIME_BACKUP_ALL, true)
        if (firstTimeBackupAll) {
            SharedPreference.setBoolean(activity, KEY_FIRST_TIME_BACKUP_ALL, false)
            showFirstTimeBackupAllPopup(activity)
        } else {
            backupAll(activity)
        }
    }

    private fun showFirstTimeBackupAllPopup(activity: BaseActivity) {
        DialogUtils.createDialogBuilder(activity)
            .title(R.string.action_backup_all_playlists)
            .content(activity.getString(R.string.description_backup_all_playlists))
            .cancelable(false)
            .positiveText(R.string.str_button_gotit)
            .onPositive { _, _ -> onFirstTimeBackupAllOk(activity) }
            .show()
    }

    private fun onFirstTimeBackupAllOk(activity: BaseActivity) {
        backupAll(activity)
        FirebaseEvents.logClickEvent(AudioPlaylistEv.POPUP_FIRST_TIME_BACKUP_ALL_OK)
    }

    /**
     * OK opens the system folder picker and logs the answer under the permission-folder popup
     * name. Cancel only logs.
     */
    private fun onPermissionFolderOk(activity: BaseActivity) {
        pickBackupFolder(activity)
        FirebaseEvents.logPopupEvent(
            screenName,
            "ok",
            "popup_request_permission_folder_backup"
        )
    }

    private fun onPermissionFolderCancel() {
        FirebaseEvents.logPopupEvent(
            screenName,
            "cancel",
            "popup_request_permission_folder_backup"
        )
    }

}
