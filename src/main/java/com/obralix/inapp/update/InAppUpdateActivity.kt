/*
 * Base activity that handles the result side of a Play in-app update started by InAppUpdateUtils.
 * That object calls showProgressDialog and setUpdateType, then launches the flow through
 * resultLauncher. handleUpdateResult then either ends the app on a refused immediate update, shows
 * a toast on other refusals, or closes the progress dialog and registers installStateListener.
 * That listener shows a restart dialog once the download finishes, and the dialog's positive
 * button calls completeUpdate. The listener is removed on install, on failure or when the activity
 * is destroyed.
 */
package com.obralix.inapp.update

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.utility.UtilsLib

abstract class InAppUpdateActivity : AppCompatActivity() {

    private var progressDialog: UpdateDialog? = null

    /**
     * Set only after registerListener is called, so unregisterInstallListener skips the unregister
     * call when nothing was registered.
     */
    private var listenerRegistered = false

    /**
     * Read in handleUpdateResult, so it must be set with setUpdateType before the flow starts.
     */
    private var updateType: Int = 0

    /**
     * Bound to the creating thread's looper, falling back to the main looper when that thread has
     * none. It is used only to delay exitApp.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    /**
     * Registered while the activity is being constructed, which meets the rule that launchers be
     * registered before the activity is started. It is public so InAppUpdateUtils can pass it to
     * startUpdateFlowForResult.
     */
    val resultLauncher: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) {
        handleUpdateResult(it)
    }

    private val installStateListener = InstallStateUpdatedListener {
        onInstallStateChanged(it)
    }

    private fun handleUpdateResult(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) {
            if (updateType == AppUpdateType.IMMEDIATE) {
                // A refused or failed immediate update ends the app. The progress dialog, if open,
                // gets a new message, a long toast is shown, and 250 ms later all activities are
                // finished.
                progressDialog?.setMessage(getString(UpdateStringIds.PROGRESS_MESSAGE))
                UtilsLib.showToast(applicationContext, UpdateStringIds.RESTART_TOAST, Toast.LENGTH_LONG)
                handler.postDelayed({ exitApp() }, 250)

            } else {
                UtilsLib.showToast(this, UpdateStringIds.FAILED_TOAST, Toast.LENGTH_SHORT)
            }

        } else if (result.resultCode == RESULT_OK) {
            dismissProgressDialog()

            // Register install state listener
            val appUpdateManager = AppUpdateManagerFactory.create(this)
            // Install progress is tracked only after the user accepts; this listener is what later
            // brings up the restart dialog.
            appUpdateManager.registerListener(installStateListener)
            listenerRegistered = true
        }
    }

    private fun exitApp() {
        finish()
        ActivityUtils.finishAllActivities()
    }

    private fun onInstallStateChanged(state: InstallState) {
        when (state.installStatus()) {
            InstallStatus.DOWNLOADED -> {
                // After the update is downloaded,
                // request user confirmation to restart the app.
                showRestartDialog()
            }

            InstallStatus.INSTALLED -> {
                unregisterInstallListener()
            }

            InstallStatus.FAILED -> {
                UtilsLib.showToast(this, UpdateStringIds.FAILED_TOAST, Toast.LENGTH_LONG)
                unregisterInstallListener()
            }

        }

    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun onCompleteUpdateClicked(dialog: MaterialDialog, which: DialogAction) {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        // Installs the downloaded update, which restarts the app. The dialog and action arguments
        // are not used.
        appUpdateManager.completeUpdate()
    }

    private fun unregisterInstallListener() {
        try {
            if (listenerRegistered) {
                val appUpdateManager = AppUpdateManagerFactory.create(this)
                appUpdateManager.unregisterListener(installStateListener)
            }
            listenerRegistered = false
        } catch (ignored: Exception) {}
    }

    fun setUpdateType(updateType: Int) {
        this.updateType = updateType
    }

    fun showRestartDialog() {
        // Skipped unless the activity is at least started. InAppUpdateUtils.onResume shows it
        // again if the status is still DOWNLOADED.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            try {
                MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title(UpdateStringIds.DIALOG_TITLE)
                    .content(UpdateStringIds.DIALOG_CONTENT)
                    .positiveText(UpdateStringIds.POSITIVE_BUTTON)
                    .negativeText(UpdateStringIds.NEGATIVE_BUTTON)
                    .onPositive { dialog: MaterialDialog, which: DialogAction ->
                        onCompleteUpdateClicked(
                            dialog,
                            which
                        )
                    }
                    .show()
            } catch (ignored: Exception) {}
        }
    }

    fun showProgressDialog() {
        // Does nothing while a dialog exists. dismissProgressDialog clears the field, so a later
        // call builds a new dialog.
        if (progressDialog != null) return

        progressDialog = UpdateDialog().apply {
            show(this@InAppUpdateActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterInstallListener()
    }
}
