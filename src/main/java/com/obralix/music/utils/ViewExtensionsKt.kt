/*
 * Helpers for views: finding the lifecycle owner for a view, preferring its hosting fragment's
 * view lifecycle. Others fake a tap that leaves an EditText's caret at the end, build a raw
 * resource Uri from the app package, and toggle enabled state with matching opacity.
 */
@file:JvmName("ViewExtensionsKt")

package com.obralix.music.utils

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

fun View.findLifecycleOwner(): LifecycleOwner? {
    // Only the context itself or one wrapper's base context is checked. A deeper wrapper chain
    // returns null here, before the fragment lookup is tried.
    val owner: LifecycleOwner = when {
        context is LifecycleOwner -> context as LifecycleOwner
        context is android.content.ContextWrapper -> {
            val contextWrapper = context as android.content.ContextWrapper
            if (contextWrapper.baseContext is LifecycleOwner) {
                contextWrapper.baseContext as LifecycleOwner
            } else {
                return null
            }
        }
        else -> return null
    }

    // Prefer the view lifecycle owner of the fragment hosting this view, if any.
    try {
        // findFragment throws when the view is not inside a fragment, and viewLifecycleOwner
        // throws when the fragment has no view. Either case falls back to the context owner.
        val viewFragment = FragmentManager.findFragment<Fragment>(this)
        return viewFragment.viewLifecycleOwner
    } catch (_: Exception) {
    }

    return owner
}

/**
 * Giả lập chạm vào EditText sau 100ms rồi đặt con trỏ cuối nội dung.
 */
fun EditText?.tapEditTextDelayed() {
    // The width used for the touch is read 100 ms later, not at call time. A null receiver does
    // nothing.
    this?.postDelayed({ tapEditTextToEnd(this) }, 100)
}

private fun tapEditTextToEnd(editText: EditText) {
    val now = SystemClock.uptimeMillis()
    // Down and up land at the right edge on the top row, 50 ms apart. The selection is then forced
    // to the text end wherever the touch put it.
    val x = editText.width.toFloat()
    val y = 0f
    editText.dispatchTouchEvent(
        MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0),
    )
    editText.dispatchTouchEvent(
        MotionEvent.obtain(now + 50L, now + 50L, MotionEvent.ACTION_UP, x, y, 0),
    )
    editText.setSelection(editText.text.length)
}

/**
 * Resolve a raw resource Uri from app package.
 */
fun getRawResourceUri(context: Context, fileName: String): Uri {
    return Uri.parse("android.resource://${context.packageName}/raw/$fileName")
}

fun View?.setViewEnabled(isEnabled: Boolean) {
    this?.setEnabled(isEnabled)
    // Disabled views draw at 60% opacity; enabling restores full opacity.
    this?.setAlpha(if (isEnabled) 1f else 0.6f)
}
