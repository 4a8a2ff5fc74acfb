/*
 * Reads Android system properties and app-op modes by calling hidden platform methods through
 * reflection, and detects MIUI from one build property. Lookup failures return null or true
 * instead of throwing.
 */
package rom

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import com.utility.DebugLog

object RomUtils {
    @SuppressLint("PrivateApi")
    fun getSystemProperty(propName: String?): String? {
        var line: String?
        try {
            // Any failure in the reflective lookup or call, including a missing class or method,
            // makes the result null.
            line = Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, propName) as String
        } catch (ex: Exception) {
            line = null
        }
        return line
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun isOpAllowed(context: Context, op: Int): Boolean {
        try {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val m = AppOpsManager::class.java.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            // The mode is checked for this app's own uid and package name.
            val result = m.invoke(manager, op, Process.myUid(), context.packageName) as Int
            return result == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            // After an error is logged, control falls through to true, so an op whose state cannot
            // be read counts as allowed.
            DebugLog.loge(e)
        }
        return true
    }

    fun isMiuiRom(): Boolean {
        // A null result from a failed lookup counts as not MIUI.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))
    }
}
