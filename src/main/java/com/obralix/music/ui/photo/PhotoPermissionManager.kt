/*
 * Shows one storage-permission snackbar at a time, for the activity that asked, and keeps weakly
 * held listeners. showPermissionSnackbar rebuilds the snackbar when it belongs to another
 * activity. It also attaches a LifecycleCleaner to the new activity, which dismisses the snackbar
 * on destroy only if it is still the shared one. The grant action marks the snackbar suppressed,
 * so isSnackbarShown reports false, and the dismiss action clears both the snackbar and the
 * listeners.
 */
package com.obralix.music.ui.photo

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.snackbar.Snackbar
import com.toh.mp3.music.player.R
import com.obralix.music.ui.floating.FloatingPermissionManager
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object PhotoPermissionManager {

    interface PermissionListener { fun isActive(): Boolean }

    /**
     * As keys of a WeakHashMap, listeners drop out once nothing else refers to them.
     */
    private val listeners = WeakHashMap<PermissionListener, Unit>()

    var snackbar: Snackbar? = null
    private var suppressed = false
    /**
     * Held weakly so this object does not keep a destroyed activity alive.
     */
    private var snackbarOwner: WeakReference<AppCompatActivity>? = null

    private fun scanListeners() {
        suppressed = true
        try {
            for (listener in listeners.keys) {
                if (listener != null && listener.isActive()) break
            }
        } catch (e: Exception) {
        }
    }

    fun dismissSnackbar() {
        if (snackbar != null && snackbar?.isShown == true) {
            snackbar?.dismiss()
            snackbar = null
            listeners.clear()
        }
    }

    val isSnackbarShown: Boolean get() = !suppressed && snackbar != null && snackbar?.isShown == true

    fun addListener(listener: PermissionListener) {
        listeners[listener] = Unit
    }

    fun showPermissionSnackbar(activity: AppCompatActivity) {
        // Clearing suppression lets a snackbar shown again count as shown in isSnackbarShown.
        suppressed = false
        // A snackbar made for another activity would show there, not here.
        if (snackbar != null && snackbarOwner?.get() !== activity) {
            snackbar?.dismiss()
            snackbar = null
        }
        if (snackbar == null) {
            snackbarOwner = WeakReference(activity)
            snackbar = FloatingPermissionManager.createSnackbar(activity,
                String.format("\n%s\n", activity.getString(R.string.str_lbl_permission_storage_denied)),
                activity.getString(R.string.str_lbl_grant),
                { scanListeners() },
                { dismissSnackbar() })
            activity.lifecycle.addObserver(LifecycleCleaner())
        }
        if (snackbar == null || snackbar?.isShown == false) snackbar?.show()
    }

    class LifecycleCleaner: DefaultLifecycleObserver {
        /**
         * Captured when the cleaner is made: if another activity has since rebuilt the snackbar,
         * destroying this activity leaves the newer one untouched.
         */
        private val owned = snackbar

        override fun onDestroy(owner: LifecycleOwner) {
            if (snackbar !== owned) return
            snackbar?.dismiss()
            snackbar = null
            listeners.clear()
        }
    }
}
