package timechange

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obralix.music.notification.RecommendNotificationHelper
import com.utility.DebugLog

/**
 * Debug-only receiver registered by TimeChangeReceiverHelper: when the device clock is changed,
 * the suggestion notifications are scheduled again from the new time.
 */
class TimeChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_TIME_CHANGED) return
        DebugLog.loge("TimeChangeReceiver.onReceive")
        RecommendNotificationHelper.validateNotifyTime(context)
        RecommendNotificationHelper(context).refreshSchedule()
    }
}
