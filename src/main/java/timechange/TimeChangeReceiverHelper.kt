/*
 * Registers a single TimeChangeReceiver for system time-change broadcasts, only when
 * DebugFlags.DEBUG_ENABLED is true; the registered flag turns repeat calls into no-ops. Any
 * exception is swallowed, leaving registered false so a later call tries again.
 */
package timechange

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.config.DebugFlags
import com.utility.DebugLog

object TimeChangeReceiverHelper {

    private var registered = false
    private var receiver: TimeChangeReceiver? = null

    fun checkAndRegister(context: Context) {
        try {
            if (!registered && DebugFlags.DEBUG_ENABLED) {
                receiver = TimeChangeReceiver()
                val filter = IntentFilter(Intent.ACTION_TIME_CHANGED)
                ContextCompat.registerReceiver(context, receiver!!, filter, ContextCompat.RECEIVER_EXPORTED)

                registered = true
                DebugLog.loge("TimeChangeReceiverHelper.checkAndRegister")
            }
        } catch (_: Exception) {
        }
    }

}
