package ui.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.allViews

private val fieldTagKey = R.id.field_tag

private val flagTagKey = R.id.flag_tag

/**
 * Clears the tag state of this view and all of its descendants.
 */
fun View.clearViewTags() {
    this.allViews.forEach {
        it.getViewTagState().clear()
    }
}

/**
 * Clears the tag state of the direct children of this group.
 */
fun ViewGroup.clearGroupTags() {
    // Only direct children are cleared, not the group itself.
    this.children.forEach {
        it.getViewTagState().clear()
    }
}

/**
 * Creates the state on first use and stores it under fieldTagKey, so later calls reuse it.
 */
private fun View.getViewTagState(): ViewTagState {
    var state = getTag(fieldTagKey) as? ViewTagState
    if (state == null) {
        state = ViewTagState()
        setTag(fieldTagKey, state)
    }
    return state
}

fun View.setViewFlag(arg: Boolean) {
    // Uses a separate key, so clearing tag state leaves this flag in place.
    setTag(flagTagKey, arg)
}
