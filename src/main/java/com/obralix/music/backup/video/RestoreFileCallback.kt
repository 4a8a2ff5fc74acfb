/*
 * Handles a backup file picked from the chooser list. It resolves the file's Uri and hands it to
 * VideoBackupPlaylistHelper to parse. It then closes the chooser dialog and logs an analytics
 * event.
 */
package com.obralix.music.backup.video

import analytics.FirebaseEvents
import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.UriUtils
import com.obralix.music.backup.FileBackupAdapter
import com.obralix.music.ui.base.BaseActivity
import java.io.File

class RestoreFileCallback(private val mapper: ((File) -> Uri)?, private val activity: BaseActivity, private val dialog: MaterialDialog) : FileBackupAdapter.BackupFileChooserListener {
    override fun onFileSelected(file: File) {

        // Prefer the Uri the file was listed from, else build one from the file itself
        val uri = mapper?.invoke(file) ?: UriUtils.file2Uri(file)
        // Parsing is started first, and the dialog given at construction is dismissed only after
        // parseBackupDataFor returns.
        VideoBackupPlaylistHelper.parseBackupDataFor(activity,uri!!)

        dialog.dismiss()
        FirebaseEvents.logPopupEvent("main_video_tab_playlist", "item_clicked", "popup_restore")

    }

}
