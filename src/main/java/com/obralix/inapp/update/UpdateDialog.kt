/*
 * A full-screen, non-cancelable dialog with a transparent background that shows an image and a
 * message while an update flow starts. show builds a new Dialog on each call and logs any failure.
 * dismiss closes the dialog and drops the reference. setMessage changes the text of the last built
 * layout.
 */
package com.obralix.inapp.update

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.utility.DebugLog

class UpdateDialog {

    private var dialog: Dialog? = null
    private var messageView: TextView? = null
    private var imageView: AppCompatImageView? = null

    private fun buildDialog(activity: InAppUpdateActivity) {
        dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)

            // If inflation returns null, no content is set and both views stay null, so setMessage
            // does nothing.
            val layout = LayoutInflater.from(activity)
                .inflate(UpdateLayoutIds.layoutId, null, false)?.apply {
                    imageView = findViewById(UpdateViewIds.firstId)
                    messageView = findViewById(UpdateViewIds.secondId)
                }
            layout?.let {
                setContentView(layout)
            }
            // Starts from the window's current attributes and changes only the size and gravity,
            // so the dialog fills the screen.
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(window?.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.CENTER
            window?.attributes = lp
        }
    }

    fun dismiss() {
        try {
            dialog?.dismiss()
            dialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun show(activity: InAppUpdateActivity) {
        try {
            buildDialog(activity)
            dialog?.show()
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
    }

    /**
     * Has no effect before show has built the layout.
     */
    fun setMessage(msg: String) {
        messageView?.text = msg
    }
}
