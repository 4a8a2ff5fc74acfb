/*
 * Builds media3 MatrixTransformation effects whose matrix depends on each frame's presentation
 * time, which repeats every durationSeconds. factor splits each cycle: zoom and rotate animate
 * during the first factor share, and the slides animate once progress passes 1 - factor. Each
 * create method wraps one private function in the nested MatrixTransformation, which calls it for
 * every timestamp. With the defaults of 3 s and 0.3, zoomEndMicros is 900,000 µs and slideStart is
 * 0.7.
 */
package com.obralix.music.ui.photo.merge_image

import android.graphics.Matrix
import java.util.concurrent.TimeUnit

class MatrixTransformationFactory(private val durationSeconds: Long = 3, factor: Float = 0.3f) {

    private val zoomEndMicros: Float = getDurationMicros() * factor
    private val zoomFactor = 1 / factor
    private val slideStart = 1 - factor

    private fun zoomIn(matrix: Matrix, timeUs: Long) {
        var timeMs = timeUs.toFloat()
        // Times past one cycle wrap, so 3,450,000 µs becomes 450,000.
        if (timeMs > getDurationMicros())
            timeMs %= getDurationMicros()
        if (timeMs < zoomEndMicros) {
            // At 450,000 µs the scale is 0.5. After zoomEndMicros the shared matrix is left
            // untouched, so it keeps the last scale that was set.
            val scale = timeMs / zoomEndMicros
            if (scale in 0f..1f) matrix.setScale(scale, scale)
        }
    }

    private fun rotate(matrix: Matrix, timeUs: Long) {
        var timeMs = timeUs.toFloat()
        if (timeMs > getDurationMicros())
            timeMs %= getDurationMicros()
        if (timeMs < zoomEndMicros) {
            val scale = 1f.coerceAtMost(timeMs / zoomEndMicros)
            matrix.setScale(scale, scale)
            // The rotation follows the scale, so a scale of 0.5 gives -180°.
            matrix.postRotate(-360f * scale)
        }
    }

    private fun getDurationMicros() = TimeUnit.SECONDS.toMicros(durationSeconds).toFloat()

    private fun slideLeft(matrix: Matrix, timeUs: Long) {
        // Reset on every call because the matrix is reused, so before slideStart it is the
        // identity.
        matrix.reset()
        val scale = 1f.coerceAtMost((timeUs % getDurationMicros()) / getDurationMicros())
        if (scale > slideStart) {
            // At 2,400,000 of 3,000,000 µs, progress 0.8 gives -(0.1)/(0.25) = -0.4. Translating
            // both before and after the identity yields a total x shift of -0.8.
            val new = -(scale - slideStart) / (0.95f - slideStart)
            matrix.postTranslate(new, 0f)
            matrix.preTranslate(new, 0f)
        }
    }

    private fun slideRight(matrix: Matrix, timeUs: Long) {
        matrix.reset()
        val scale = 1f.coerceAtMost((timeUs % getDurationMicros()) / getDurationMicros())
        if (scale > slideStart) {
            val new = (scale - slideStart) / (0.95f - slideStart)
            matrix.postTranslate(new, 0f)
            matrix.preTranslate(new, 0f)
        }
    }

    fun createRotateTransition(): androidx.media3.effect.MatrixTransformation {
        return MatrixTransformation(::rotate)
    }

    fun createSlideLeftTransition(): androidx.media3.effect.MatrixTransformation {
        return MatrixTransformation(::slideLeft)
    }

    fun createSlideRightTransition(): androidx.media3.effect.MatrixTransformation {
        return MatrixTransformation(::slideRight)
    }

    fun createZoomInTransition(): androidx.media3.effect.MatrixTransformation {
        return MatrixTransformation(::zoomIn)
    }

    /**
     * Holds one Matrix that is changed in place and returned for every timestamp, so callers
     * receive the same object each time.
     */
    class MatrixTransformation(private val runner: (Matrix, Long) -> Unit) : androidx.media3.effect.MatrixTransformation {
        private val matrix = Matrix()

        override fun getMatrix(timeUs: Long): Matrix {
            runner(matrix, timeUs)
            return matrix
        }
    }
}
