/*
 * Draws the divider drawable as a horizontal line under each attached child except the last, from
 * the parent's left padding plus inset to its right padding minus inset.
 */
package app.ui.decoration

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

internal class DividerItemDecoration(
    private val divider: Drawable,
    private val inset: Int
) : RecyclerView.ItemDecoration() {

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left = parent.paddingLeft + inset
        val right = parent.width - parent.paddingRight - inset
        var i = 0
        // no divider is drawn below the last child
        val childCount = parent.childCount - 2
        // The bound is the second-to-last index, so with zero or one child it is negative and
        // nothing is drawn.
        while (i <= childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams

            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight

            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
            i++
        }
    }
}
