/*
 * Holds the one storage-permission snackbar shared across activities, together with the listeners
 * asked to act when its grant button is pressed. showSnackBar creates or reuses the snackbar for
 * the given activity. It also attaches a lifecycle observer that clears the snackbar when that
 * activity is destroyed. Listeners are held weakly and are cleared whenever the snackbar is
 * dismissed.
 */
package com.obralix.music.ui.video

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.snackbar.Snackbar
import com.toh.mp3.music.player.R
import com.obralix.music.ui.floating.FloatingPermissionManager
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object VideoPermissionManager {
    interface PermissionListener {
        fun isActive(): Boolean
    }

    /**
     * The keys are weak, so registering here does not keep a listener alive.
     */
    private val listeners = WeakHashMap<PermissionListener, Unit>()
    var snackBar: Snackbar? = null
    /**
     * Set once the grant button is pressed, so isSnackBarShowing reports false even while the bar
     * is still on screen; the next showSnackBar resets it.
     */
    private var suppressed = false
    private var snackBarOwner: WeakReference<AppCompatActivity>? = null

    fun showSnackBar(context: AppCompatActivity) {
        suppressed = false
        // A snackbar made for another activity would show there, not here.
        if (snackBar != null && snackBarOwner?.get() !== context) {
            snackBar?.dismiss()
            snackBar = null
        }
        if (snackBar == null) {
            snackBarOwner = WeakReference(context)
            snackBar = FloatingPermissionManager.createSnackbar(
                context,
                String.format("\n%s\n", context.getString(R.string.str_lbl_permission_storage_denied)),
                context.getString(R.string.str_lbl_grant),
                { notifyListeners() },
                { dismissSnackBar() }
            )
            // The observer captures the snackbar assigned just above, which is why it is created
            // after that assignment.
            context.lifecycle.addObserver(SnackBarLifecycleObserver())
        }
        if (snackBar?.isShown() == false) snackBar?.show()
    }

    private fun notifyListeners() {
        suppressed = true
        // Exceptions thrown by listeners are caught and ignored.
        try {
            // Stops at the first listener that returns true
            for (listener in listeners.keys) {
                if (listener?.isActive() == true) {
                    break
                }
            }
        } catch (e: Exception) {
        }
    }

    fun dismissSnackBar() {
        // When the bar is not shown, nothing is dismissed and the listeners are kept.
        if (snackBar?.isShown() == true) {
            snackBar?.dismiss()
            snackBar = null
            listeners.clear()
        }
    }

    fun isSnackBarShowing(): Boolean = !suppressed && snackBar?.isShown() == true

    fun addListener(listener: PermissionListener) {
        listeners[listener] = Unit
    }

    class SnackBarLifecycleObserver : DefaultLifecycleObserver {
        private val owned = snackBar

        override fun onDestroy(owner: LifecycleOwner) {
            // An observer left from an earlier activity finds a newer snackbar here and leaves it
            // alone.
            if (snackBar !== owned) return
            snackBar?.dismiss()
            snackBar = null
            listeners.clear()
        }
    }
}
