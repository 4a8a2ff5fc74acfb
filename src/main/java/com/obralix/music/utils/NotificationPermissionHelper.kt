/*
 * Checks whether the app may post notifications and asks the user for that right. On API 33 and
 * above it uses the POST_NOTIFICATIONS runtime permission. Below that it reads the app-level
 * notification switch, and to change it opens the app's system details screen. The permission
 * request and the startActivityForResult fallback both use request code 104, so their results
 * reach the activity under that code.
 */
package com.obralix.music.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.utility.DebugLog

object NotificationPermissionHelper {

    @JvmStatic
    fun canPostNotifications(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }

    /**
     * A supplied launcher takes precedence. With no launcher and a context that is not an
     * Activity, nothing is opened.
     */
    private fun openAppNotificationSettings(context: Context, launcher: ActivityResultLauncher<Intent>?) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                data = Uri.parse("package:" + context.packageName)
            }
            if (launcher != null) {
                launcher.launch(intent)
            } else if (context is Activity) {
                context.startActivityForResult(intent, 104)
            }
        } catch (ex: Exception) {
            DebugLog.loge(ex)
        }
    }

    @JvmStatic
    fun requestNotificationPermission(activity: Activity, launcher: ActivityResultLauncher<Intent>?) {
        // Below API 33 there is no runtime permission to request, so the user is sent to the
        // settings screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                104,
            )
        } else {
            openAppNotificationSettings(activity, launcher)
        }
    }
}
