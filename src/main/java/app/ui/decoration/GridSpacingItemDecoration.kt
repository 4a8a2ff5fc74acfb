/*
 * Computes each item's offsets from its adapter position, taking the column as position modulo
 * spanCount, so each item is assumed to fill one span.
 */
package app.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView ItemDecoration that applies a spacing to RecyclerView's with GridLayoutManager
 */
internal class GridSpacingItemDecoration(
    private var spanCount: Int = 2,
    private var spacing: Int = 36, // grid spacing size
    private var includeEdge: Boolean = true
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view) // item position
        val column = position % spanCount // item column

        // With edges, for spanCount 2 and spacing 36, column 0 gets left 36 and right 18, and
        // column 1 gets left 18 and right 36, so every gap, inner or outer, adds up to 36.
        if (includeEdge) {
            outRect.left =
                spacing - column * spacing / spanCount
            outRect.right =
                (column + 1) * spacing / spanCount

            // Only the first row gets top spacing, and every item gets bottom spacing, so rows end
            // up spacing apart.
            if (position < spanCount) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom
        } else {
            // Without edges, for spanCount 2 and spacing 36, column 0 gets left 0 and right 18,
            // and column 1 gets left 18 and right 0.
            outRect.left = column * spacing / spanCount
            outRect.right =
                spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                outRect.top = spacing // item top
            }
        }
    }
}
