/*
 * Builds Crashlytics ProcessDetails records that describe this app's processes.
 * getRunningProcessesForUid asks ActivityManager for the running processes and keeps only those
 * with the app's UID. It marks a process as default when its name equals
 * applicationInfo.processName. findCurrentProcess looks up this process's pid in that list. If the
 * pid is not listed, it falls back to buildProcessInfo, using a name taken from whatever API the
 * running Android version offers. The object keeps no state between calls.
 */
package app.crashlytics.report

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails

/**
 * Builds process details for the crash report.
 */
public object ProcessInfoHelper {

    /**
     * Returns the running process list for ACTIVITY_SERVICE filtered by the app's UID.
     */
    public fun getRunningProcessesForUid(context: Context): List<ProcessDetails> {
        // Filtering on the UID keeps every process of this app, whatever its process name, and
        // drops other apps' processes.
        val targetUid: Int = context.applicationInfo.uid
        val currentProcessName: String? = context.applicationInfo.processName
        // The as? cast gives null when the service is missing or of another type; the chain below
        // then yields an empty list.
        val activityManager: ActivityManager? =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // runningAppProcesses may be null, and orEmpty turns that into an empty list;
        // filterNotNull then drops any null entries.
        return (activityManager?.runningAppProcesses.orEmpty())
            .filterNotNull()
            .filter { info: ActivityManager.RunningAppProcessInfo -> info.uid == targetUid }
            .map { info: ActivityManager.RunningAppProcessInfo ->
                ProcessDetails.builder()
                    .setProcessName(info.processName)
                    .setPid(info.pid)
                    .setImportance(info.importance)
                    .setDefaultProcess(info.processName == currentProcessName)
                    .build()
            }
    }

    /**
     * Returns the details of the process with the current pid, or, when it is not listed,
     * details built from the current process name and pid.
     */
    public fun findCurrentProcess(context: Context): ProcessDetails {
        val pid: Int = Process.myPid()
        // For example, if pid 4321 is not listed, the result has the name from currentProcessName,
        // pid 4321, importance 0 and isDefaultProcess false.
        return getRunningProcessesForUid(context).firstOrNull { it.pid == pid }
            ?: buildProcessInfo(processName = currentProcessName(), pid = pid, importance = 0)
    }

    /**
     * JvmOverloads gives Java callers overloads for the trailing defaults, so they can pass only
     * the name.
     */
    @JvmOverloads
    public fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): ProcessDetails = ProcessDetails.builder()
        .setProcessName(processName)
        .setPid(pid)
        .setImportance(importance)
        .setDefaultProcess(isDefaultProcess)
        .build()

    /**
     * API 33 and later uses Process.myProcessName, and API 28 to 32 uses
     * Application.getProcessName, mapping null to "". Older versions always give "".
     */
    private fun currentProcessName(): String = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> Process.myProcessName()
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Application.getProcessName() ?: ""
        else -> ""
    }
}
