/*
 * Ensures, on API 26 and up, that the suggestion channel and three channel groups exist before a
 * notification is posted, since the base class calls onBeforeNotify first. The channel that is
 * found or created is cached in a field, so only the first call per instance queries the
 * notification manager.
 */
package com.obralix.music.data.notification.suggest

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.toh.mp3.music.player.R

@RequiresApi(Build.VERSION_CODES.O)
internal class OreoNotifications(context: Context) : SuggestMusicNotifications(context) {
    private var channel: NotificationChannel? = null

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onBeforeNotify() {
        if (channel != null) return

        // The id must match the channel id that the notification builder uses in
        // SuggestMusicNotifications.
        var ch = notificationManager.getNotificationChannel("SUGGEST_NOTIFICATION_CHANNEL")
        if (ch == null) {
            // These settings only take effect when the channel is first created; the system keeps
            // an existing channel's importance, lights and vibration.
            ch = NotificationChannel(
                "SUGGEST_NOTIFICATION_CHANNEL",
                "Suggest music",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = application.getString(R.string.suggest_user_notification)
                enableLights(true)
                enableVibration(true)
                setShowBadge(true)
            }
            notificationManager.createNotificationChannel(ch)

            notificationManager.createNotificationChannelGroup(
                NotificationChannelGroup(
                    "NOTIFICATION_GROUP_MORNING",
                    "morning suggestion"
                )
            )
            notificationManager.createNotificationChannelGroup(
                NotificationChannelGroup(
                    "NOTIFICATION_GROUP_AFTERNOON",
                    "afternoon suggestion"
                )
            )
            notificationManager.createNotificationChannelGroup(
                NotificationChannelGroup(
                    "NOTIFICATION_GROUP_EVENING",
                    "evening suggestion"
                )
            )
        }

        channel = ch
    }
}
