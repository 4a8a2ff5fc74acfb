/*
 * Handles a cancel broadcast by stopping all work tagged TAG_WORKER, then re-sending the same
 * cancel action through the local broadcast manager so in-app listeners can react.
 */
package com.obralix.music.ui.photo.create_video.transformer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obralix.music.BaseApplication
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.WorkManager

class CancelTransformReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "ACTION_TRANSFORM_CANCEL") {
            // Falls back to the application context because the context parameter is nullable.
            WorkManager.getInstance(context ?: BaseApplication.appContext).cancelAllWorkByTag("TAG_WORKER")
            LocalBroadcastManager.getInstance(context ?: BaseApplication.appContext)
                .sendBroadcast(
                    Intent("ACTION_TRANSFORM_CANCEL")
                )
        }
    }
}
