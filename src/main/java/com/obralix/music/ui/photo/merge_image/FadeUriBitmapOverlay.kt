/*
 * Media3 bitmap overlay that draws an image read from a Uri over video frames, hiding it for most
 * of each period and fading it in during the last part. The create factory wraps one instance in
 * an OverlayEffect. On first use, getBitmap loads and caches the image scaled to size, and it
 * reloads the image if the cached bitmap was recycled. Release recycles the cached bitmap unless
 * it is the shared default one.
 */
package com.obralix.music.ui.photo.merge_image

import android.graphics.Bitmap
import android.net.Uri
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.effect.OverlayEffect
import com.google.common.collect.ImmutableList
import com.obralix.music.BaseApplication

class FadeUriBitmapOverlay(
    private val uri: Uri,
    private val period: Float,
    private val size: androidx.media3.common.util.Size,
    fadeDurationSec: Float = 0.3f
) : androidx.media3.effect.BitmapOverlay() {

    companion object {
        fun create(uri: Uri, period: Float, size: androidx.media3.common.util.Size): OverlayEffect {
            return OverlayEffect(
                ImmutableList.of<androidx.media3.effect.TextureOverlay>(FadeUriBitmapOverlay(uri, period, size))
            )
        }
    }

    private val loaderThread = Thread { loadBitmap() }.apply { isDaemon = true }
    private val lock = Any()
    private var bitmap: Bitmap? = null
    private var released = false
    /**
     * Fraction of the period at which the fade starts: the default 0.3 gives 0.7, so the last 30%
     * of each period fades in.
     */
    private val fadeThreshold: Float = 1f - fadeDurationSec

    private fun loadBitmap() {
        synchronized(lock) {
            // The released check stops a load after release from creating a bitmap that nothing
            // would recycle.
            if ((bitmap == null || bitmap?.isRecycled == true) && !released) {
                bitmap =
                    UriBitmapLoader.load(uri, BaseApplication.appContext.contentResolver, size.width, size.height)
            }
        }
    }

    override fun getOverlaySettings(t: Long): androidx.media3.common.OverlaySettings {
        val time = t.toFloat()
        // Position inside the current period, scaled to [0, 1)
        val cycleProgress = (time - (time / period).toInt() * period) / period
        // This caps the progress at 1, so the opacity below can reach at most 1.
        val yPos = 1f.coerceAtMost(cycleProgress)

        return if (yPos > fadeThreshold) {
            // With period 10 and t 29: progress 0.9, opacity (0.9 - 0.7) / 0.3 ≈ 0.67.
            val normalizedOpacity = (yPos - fadeThreshold) / (1 - fadeThreshold)
            // Keeps the alpha scale within 0..1 even if fadeThreshold is outside 0..1.
            val clamped = when {
                normalizedOpacity <= 0f -> 0f
                normalizedOpacity > 1f -> 1f
                else -> normalizedOpacity
            }
            androidx.media3.effect.StaticOverlaySettings.Builder().setAlphaScale(clamped).build()
        } else {
            androidx.media3.effect.StaticOverlaySettings.Builder().setAlphaScale(0f).build()
        }
    }

    @Throws(VideoFrameProcessingException::class)
    override fun release() {
        // The shared default bitmap is also what getBitmap returns, so it is never recycled here; only a
        // bitmap this overlay loaded is.
        if (bitmap != MergeImageComposer.defaultBitmap)
            bitmap?.recycle()
        super.release()
        // Set after recycling so that loadBitmap no longer loads a new bitmap.
        released = true
    }

    override fun getTextureSize(t: Long) = size
    override fun getBitmap(t: Long): Bitmap {
        if (bitmap == null || bitmap?.isRecycled == true)
            bitmap =
                UriBitmapLoader.load(uri, BaseApplication.appContext.contentResolver, size.width, size.height)
        // Falls back to the shared default bitmap when the load returned null or the bitmap was
        // recycled.
        return bitmap?.takeIf { !it.isRecycled } ?: MergeImageComposer.defaultBitmap
    }
}
