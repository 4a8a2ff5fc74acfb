/*
 * Shows one shared, indefinite snackbar that asks for storage permission and passes a grant tap to
 * registered listeners. showPermissionSnackbar builds it once through createSnackbar and ties its
 * cleanup to the activity lifecycle. A tap runs notifyFirstListener before dismissSnackbar, which
 * drops the snackbar and clears the listeners.
 */
package com.obralix.music.ui.floating

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.snackbar.Snackbar
import com.toh.mp3.music.player.R
import com.obralix.music.utils.MusicUtils
import com.utility.DebugLog
import java.util.WeakHashMap

object FloatingPermissionManager {

    /**
     * Keys are weak, so a listener not held elsewhere can vanish before a tap; the Unit value
     * makes the map act as a set.
     */
    private val listeners = WeakHashMap<PermissionListener, Unit>()
    var snackbar: Snackbar? = null
    private var granted = false

    fun addListener(listener: PermissionListener) {
        listeners[listener] = Unit
    }

    fun showPermissionSnackbar(activity: AppCompatActivity) {
        // Resetting the flag lets isSnackbarShowing report true again after an earlier grant.
        granted = false
        if (snackbar == null) {
            val msg = String.format("\n%s\n", activity.getString(R.string.str_lbl_permission_storage_denied))
            val action = activity.getString(R.string.str_lbl_grant)
            snackbar = createSnackbar(activity, msg, action, {
                notifyFirstListener()
            }) {
                dismissSnackbar()
            }
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                // Keeps the snackbar this activity made, so destroying an older activity leaves a
                // newer one's snackbar alone.
                private val owned = snackbar

                override fun onDestroy(owner: LifecycleOwner) {
                    if (snackbar !== owned) return
                    snackbar?.dismiss()
                    snackbar = null
                    listeners.clear()
                }
            })
        }
        if (snackbar == null || snackbar?.isShown == false) {
            snackbar?.show()
        }
    }

    fun dismissSnackbar() {
        if (snackbar != null && snackbar?.isShown == true) {
            snackbar?.dismiss()
            snackbar = null
            listeners.clear()
        }
    }

    fun isSnackbarShowing(): Boolean {
        // After a grant tap this is false even while the snackbar is still on screen.
        return !granted && snackbar?.isShown == true
    }

    @JvmStatic
    fun createSnackbar(
        activity: AppCompatActivity,
        msg: String,
        action: String,
        onClickGrant: () -> Unit,
        dismiss: () -> Unit
    ): Snackbar? {
        // With neither view present, no snackbar is made and callers keep null.
        val snackbarAnchor = activity.findViewById<View>(R.id.anchor)
            ?: activity.findViewById(android.R.id.content)
            ?: return null
        val snackbar =
            Snackbar.make(snackbarAnchor, msg, Snackbar.LENGTH_INDEFINITE).setAction(action, { _ ->
                onClickGrant()
                dismiss()
            })
        val snackbarView = snackbar.view
        val params = snackbarView.layoutParams as? CoordinatorLayout.LayoutParams
        try {
            if (params != null && BarUtils.isSupportNavBar()) {
                params.gravity = Gravity.BOTTOM
                // A 48 px nav bar gives a margin of -48, moving the snackbar down over the bar.
                params.bottomMargin = -BarUtils.getNavBarHeight()
                snackbarView.layoutParams = params
            }
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
        val tvSnackBarAction = snackbarView.findViewById<TextView>(com.utility.R.id.snackbar_action)
        tvSnackBarAction?.setTextColor(MusicUtils.getThemeColor(activity, R.attr.home_accent_color))
        // increase max lines
        try {
            val tvText = snackbarView.findViewById<TextView>(com.utility.R.id.snackbar_text)
            tvText?.maxLines = 3
        } catch (ignored: Exception) {
        }
        return snackbar
    }

    fun interface PermissionListener {
        fun onPermissionEvent(): Boolean
    }

    private fun notifyFirstListener() {
        granted = true
        // Only one listener is told, and its Boolean result is ignored.
        listeners.keys.firstOrNull()?.onPermissionEvent()
    }

}
