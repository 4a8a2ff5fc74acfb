/*
 * Turns a chosen backup file into a Uri, hands it to the backup parser, then closes the chooser
 * dialog and logs the click.
 */
package com.obralix.music.backup

import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.UriUtils
import com.obralix.music.ui.base.BaseActivity
import analytics.FirebaseEvents
import java.io.File

class RestoreFileCallback(private val mapper: ((File) -> Uri?)?, private val activity: BaseActivity, private val dialog: MaterialDialog) : FileBackupAdapter.BackupFileChooserListener {
    override fun onFileSelected(file: File) {
        // Without a mapper the file is converted to a Uri directly
        val uri = if (mapper == null) UriUtils.file2Uri(file) else mapper.invoke(file)
        // A null Uri throws here, so the dialog stays open and nothing is logged.
        BackupPlaylistHelper.parseBackupData(activity, uri!!)
        dialog.dismiss()
        FirebaseEvents.logPopupEvent(
            BackupPlaylistHelper.screenName, "item_clicked", "popup_restore"
        )
    }
}
