/*
 * Asks Play about an app update and starts or resumes the flow on an InAppUpdateActivity. An
 * optional JSON config of per-version priorities, stored by checkUpdate or setUpdateConfig, takes
 * precedence over the priority reported by Play. A priority of 4 or more upgrades the flow to
 * immediate when Play allows it. startUpdateFlowForResult shows the progress dialog, records the
 * final type on the activity, and launches the flow through the activity's resultLauncher.
 */
package com.obralix.inapp.update

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

object InAppUpdateUtils {
    /**
     * Kept across calls on this object; a null argument leaves the previous config in place.
     */
    private var configJson: String? = null

    private fun startUpdateFlowForResult(
        activity: InAppUpdateActivity,
        appUpdateInfo: AppUpdateInfo,
        appUpdateManager: AppUpdateManager,
        updateType: Int
    ) {
        // Runs in the activity's lifecycleScope, so the delays end and no flow starts if the
        // activity is destroyed first.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Example: called with FLEXIBLE, an update with priority 5 that allows IMMEDIATE runs
            // as IMMEDIATE, while priority 3 stays FLEXIBLE.
            val updTypeFinal = if (isHighPriorityUpdate(appUpdateInfo)) AppUpdateType.IMMEDIATE else updateType
            delay(1000L)
            activity.showProgressDialog()
            delay(500L)
            activity.setUpdateType(updTypeFinal)
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                activity.resultLauncher,
                AppUpdateOptions.newBuilder(updTypeFinal).build()
            )
        }
    }

    // Config keys look like "<prefix>_<versionCode>", values are priorities
    private fun getPriorityForVersionCode(versionCode: Int): Int? {
        val config = configJson
        // An absent or empty config yields null, as does any exception while parsing, such as
        // invalid JSON, a key without an underscore or a non-numeric value.
        if (config != null && config.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(config)
                val iterator = jsonObject.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val split = key.split("_")
                    // Example: for version 42, key "v_42" with value "5" returns 5, while "a_b_42"
                    // has "b" as its second part and does not match. The first matching key in
                    // iteration order wins.
                    val keyVersion = split[1]
                    if (keyVersion == versionCode.toString()) {
                        return jsonObject.getString(key).toInt()
                    }
                }
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    private fun isHighPriorityUpdate(appUpdateInfo: AppUpdateInfo): Boolean {
        val prioritySetting = getPriorityForVersionCode(appUpdateInfo.availableVersionCode())
        val priority = prioritySetting ?: appUpdateInfo.updatePriority()
        // Example: the config says 2 for this version and Play says 5, so 2 is used and the result
        // is false. With no config entry, Play's 5 with IMMEDIATE allowed gives true.
        return priority >= 4 && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
    }

    @JvmStatic
    fun checkUpdate(activity: InAppUpdateActivity, remoteConfig: String?) {
        if (remoteConfig != null) {
            configJson = remoteConfig
        }
        /////////////// Build In-App Update ///////////////////

        // Creates instance of the manager.
        val appUpdateManager = AppUpdateManagerFactory.create(activity)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // Checks that the platform will allow the specified type of update.

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            Log.i("InAppUpdateUtils", "checkAppUpdate - updateAvailability: " + appUpdateInfo.updateAvailability())
            // Needs an available or developer-triggered update and at least one allowed type; in
            // any other case nothing happens.
            val doStartUpdate =
                (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                    && (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                    || appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
            /// Flow Update
            if (doStartUpdate) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {// Update Available => Start Update
                    startUpdateFlowForResult(activity, appUpdateInfo, appUpdateManager, AppUpdateType.FLEXIBLE)
                } else {// Update DownLoaded & In Progress => Show Restart Dialog
                    // An update already in progress is not started again; the restart dialog is
                    // shown instead.
                    activity.showRestartDialog()
                }
            }/// End Flow Update
        }
        /////////////// End Build In-App Update ///////////////////
    }

    @JvmStatic
    fun onResume(activity: InAppUpdateActivity) {
        /////////////// Build In-App Update ///////////////////

        // Creates instance of the manager.
        val appUpdateManager = AppUpdateManagerFactory.create(activity)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            /// Flow Update
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // Start an Immediate update.
                startUpdateFlowForResult(activity, appUpdateInfo, appUpdateManager, AppUpdateType.IMMEDIATE)
            } else {/// Resume if Update DownLoaded
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    activity.showRestartDialog()
                }
            }
            /// End Resume
        }
        /////////////// End Build In-App Update ///////////////////
    }

    @JvmStatic
    fun setUpdateConfig(remoteConfig: String?) {
        if (remoteConfig != null) {
            configJson = remoteConfig
        }
    }
}
