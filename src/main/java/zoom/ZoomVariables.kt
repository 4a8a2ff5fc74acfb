/*
 * An immutable holder for a zoom scale, its focus point and an optional scale type.
 */
package zoom

import android.widget.ImageView

data class ZoomVariables(
        val scale: Float, val focusX: Float, val focusY: Float, val scaleType: ImageView.ScaleType?
)
