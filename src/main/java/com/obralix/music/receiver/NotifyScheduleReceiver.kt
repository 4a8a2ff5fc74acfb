/*
 * Shows scheduled music suggestions. Each alarm carries a schedule type of 0, 1 or 2. A suggestion
 * appears only when nothing is playing, the app is in the background, and the time of day falls
 * inside that type's window. Every receive records the type and time in NotifyPreferences, whether
 * or not anything was shown, and then arranges the next push. Type 2 either moves the next push to
 * the following day when postponed or schedules a delayed notification. Types 0 and 1 schedule the
 * regular notifications.
 */
package com.obralix.music.receiver

import android.content.Context
import com.obralix.music.data.models.photo.startOfDay
import com.obralix.music.data.notification.suggest.NotifyHelper
import com.obralix.music.data.notification.suggest.NotifyPreferences
import com.obralix.music.data.notification.suggest.SuggestMusicNotifications
import com.obralix.music.notification.RecommendNotificationHelper
import com.utility.DebugLog

class NotifyScheduleReceiver : android.content.BroadcastReceiver() {

    companion object {
        /**
         * Both the action string and the request code include scheduleType, so each type has its
         * own PendingIntent and FLAG_UPDATE_CURRENT only refreshes extras within a type. For
         * example, type 1 gets action NotifyScheduleReceiver.1 and request code 10002.
         */
        fun createPendingIntent(context: Context, scheduleType: Int): android.app.PendingIntent {
            val intent = android.content.Intent(context, NotifyScheduleReceiver::class.java).apply {
                action = "${NotifyScheduleReceiver::class.java.simpleName}.$scheduleType"
                putExtra("EXTRA_SCHEDULE_TYPE", scheduleType)
            }
            val flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT or
                (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) android.app.PendingIntent.FLAG_IMMUTABLE else 0)
            return android.app.PendingIntent.getBroadcast(context, 10001 + scheduleType, intent, flags)
        }
    }

    /**
     * Float form allows fractional hours; 11.5f gives 41,400,000 ms.
     */
    private fun Float.hoursToMillis(): Long {
        val hoursInMillis = 60L * 60 * 1000
        return (this * hoursInMillis).toLong()
    }

    /**
     * Int form for whole hours; 4 gives 14,400,000 ms.
     */
    private fun Int.hoursToMillis(): Long {
        val hoursInMillis = 60L * 60 * 1000
        return this * hoursInMillis
    }

    // Each schedule type may only notify inside its own time window of the day
    private fun shouldNotify(notifyActionType: Int): Boolean {
        // Audio playback, video playback or a foreground app blocks the notification for every
        // type.
        if (com.obralix.music.services.music.MusicPlayer.isPlayingAudio() || com.obralix.music.ui.video.player.VideoPlayerManager.getInstance().playerHelper.isPlaying() || com.obralix.music.BaseApplication.isAppInForeground) {
            return false
        }

        val currentDate = System.currentTimeMillis()
        // Milliseconds since the start of today, compared with window offsets measured from
        // midnight.
        val currentTime = currentDate - startOfDay(currentDate)

        val currentNotifyTime = when (notifyActionType) {
            0 -> {
                val firstTime = 7f.hoursToMillis()
                val duration = 1.hoursToMillis()
                val secondTime = firstTime + duration

                // Both ends are excluded. For type 0 this accepts 25,200,001 to 28,799,999 ms,
                // which is just after 07:00 up to just before 08:00.
                currentTime in (firstTime + 1) until secondTime
            }

            1 -> {
                val firstTime = 11.5f.hoursToMillis()
                val duration = 1.hoursToMillis()
                val secondTime = firstTime + duration

                // Same rule for the window from 11:30 to 12:30.
                currentTime in (firstTime + 1) until secondTime
            }

            2 -> {
                val firstTime = 18f.hoursToMillis()
                val duration = 4.hoursToMillis()
                val secondTime = firstTime + duration

                // A four-hour window, from after 18:00 to before 22:00.
                currentTime in (firstTime + 1) until secondTime
            }

            else -> false
        }
        return currentNotifyTime
    }

    override fun onReceive(context: android.content.Context, intent: android.content.Intent) {
        // A missing extra falls back to type 0.
        val scheduleType = intent.getIntExtra("EXTRA_SCHEDULE_TYPE", 0)

        if (shouldNotify(scheduleType)) {
            SuggestMusicNotifications.obtain(context).show(NotifyHelper.buildSuggestion(scheduleType, context))
        }
        DebugLog.logd(scheduleType)
        RecommendNotificationHelper(context)
        val isLastNotifyScheduleType = scheduleType == 2
        // Written on every receive, even when shouldNotify returned false, so lastNotifyAction
        // reflects the alarm that fired rather than a notification that was shown.
        val notifyPreferences = NotifyPreferences(context).apply {
            lastNotifyAction = scheduleType
            lastTimePushNotify = System.currentTimeMillis()
        }
        val manager = RecommendNotificationHelper(context)
        if (isLastNotifyScheduleType) {
            if (NotifyHelper.isPostponed(context)) {
                // A new NotifyPreferences instance writes nextPushEventMoment, taking its value
                // from afterDayPushEventMoment of the instance above.
                NotifyPreferences(context).nextPushEventMoment = notifyPreferences.afterDayPushEventMoment
            } else manager.scheduleDelayedNotification()
        } else manager.scheduleNotifications()
    }
}
