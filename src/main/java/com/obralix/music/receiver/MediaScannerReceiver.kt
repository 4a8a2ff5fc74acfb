/*
 * Reacts to media-scanner broadcasts. For a single scanned file, it drops repeats and stops when
 * new-media notifications are turned off. It then passes an existing local music or video file to
 * MediaScannerHelper.newMediaDetected. Scan-finished and other actions are only logged.
 * ScanTracker keeps the last handled URI between broadcasts, and the URI is stored only after the
 * existence and type checks pass.
 */
package com.obralix.music.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.net.toFile
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.helper.MediaScannerHelper
import com.utility.files.FileUtils
import timechange.ScanTracker

class MediaScannerReceiver : BroadcastReceiver() {
    @SuppressLint("LogNotTimber")
    override fun onReceive(context: Context, intent: Intent?) {
        // Check if the intent is valid
        if (intent == null) return

        when (intent.action) {
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE -> {
                // Get the URI of the scanned file
                val fileUri = intent.data
                // A URI equal to the last one that reached newMediaDetected ends processing, so a
                // repeated broadcast for the same file raises no second notification.
                if (ScanTracker.getLastScannedUri() == fileUri) {
                    // skip double receive
                    return
                }
                // The preference gate runs after the duplicate check and before logging, so
                // nothing is logged when new-media notifications are off.
                if (!PreferenceHelper.getShowNotificationNewMedia(context)) {
                    return
                }
                Log.e("MediaBroadcastReceiver", "\nACTION_MEDIA_SCANNER_SCAN_FILE - New media file added:\n $fileUri")

                // If the broadcast has no file-scheme data URI, the whole block is skipped.
                fileUri?.takeIf { it.scheme == "file" }?.toFile()?.let { file ->
                    if (file.exists() && (FileUtils.isMusicFile(file.name) || FileUtils.isVideoFile(file.name))) {
                        // Stored only once the checks pass. For example, a non-media file's URI is
                        // never recorded, so it cannot cause a later broadcast to be skipped as a
                        // duplicate.
                        ScanTracker.setLastScannedUri(fileUri)
                        // The boolean marks music versus video, so a file that FileUtils treats
                        // only as video passes false.
                        MediaScannerHelper.newMediaDetected(context, listOf(file.path), FileUtils.isMusicFile(file.name))
                    }
                }
            }
            Intent.ACTION_MEDIA_SCANNER_FINISHED -> {
                // Handle media scan completed action
                val scannedUri = intent.data
                Log.e("MediaBroadcastReceiver", "\nACTION_MEDIA_SCANNER_FINISHED - Media scan completed:\n $scannedUri")
            }

            else -> {
                Log.e("MediaBroadcastReceiver", "ACTION: " + intent.action)
            }
        }
    }
}
