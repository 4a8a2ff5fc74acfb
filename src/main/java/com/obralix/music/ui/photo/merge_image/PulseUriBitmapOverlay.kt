/*
 * Media3 bitmap overlay that shows a Uri image hidden for most of each period and fading in over
 * the last part. It works like the fade variant but without a lock, a loader or a released flag.
 * getBitmap lazily loads and caches the scaled image, and release recycles it unless it is the
 * shared default bitmap.
 */
package com.obralix.music.ui.photo.merge_image

import android.graphics.Bitmap
import android.net.Uri
import androidx.media3.common.VideoFrameProcessingException
import androidx.media3.effect.OverlayEffect
import com.google.common.collect.ImmutableList
import com.obralix.music.BaseApplication

class PulseUriBitmapOverlay(
    private val uri: Uri,
    private val period: Float,
    private val size: androidx.media3.common.util.Size,
    fadeDurationSec: Float = 0.3f
) : androidx.media3.effect.BitmapOverlay() {

    companion object {
        fun create(uri: Uri, period: Float, size: androidx.media3.common.util.Size): OverlayEffect {
            return OverlayEffect(
                ImmutableList.of<androidx.media3.effect.TextureOverlay>(PulseUriBitmapOverlay(uri, period, size))
            )
        }
    }

    private var bitmap: Bitmap? = null
    private val fadeThreshold: Float = 1f - fadeDurationSec

    override fun getOverlaySettings(t: Long): androidx.media3.common.OverlaySettings {
        // The Long time is taken modulo the Float period: with period 10 and t 25, this gives 5 /
        // 10 = 0.5, so the alpha is 0.
        val absProgress = (t % period) / period
        val yPos = 1f.coerceAtMost(absProgress)

        return if (yPos > fadeThreshold) {
            // Maps the span above the threshold onto 0..1: threshold 0.7 and yPos 1 give 0.3 / 0.3 = 1.
            val normalizedOpacity = (yPos - fadeThreshold) / (1 - fadeThreshold)
            // Here yPos is above the threshold and at most 1, so with a threshold below 1 the
            // alpha falls in (0, 1].
            androidx.media3.effect.StaticOverlaySettings.Builder().setAlphaScale(normalizedOpacity).build()
        } else {
            androidx.media3.effect.StaticOverlaySettings.Builder().setAlphaScale(0f).build()
        }
    }

    @Throws(VideoFrameProcessingException::class)
    override fun release() {
        // The default bitmap is shared and is also returned by getBitmap, so only a bitmap this
        // overlay loaded is recycled.
        if (bitmap != MergeImageComposer.defaultBitmap)
            bitmap?.recycle()
        super.release()
    }

    override fun getTextureSize(t: Long) = size
    override fun getBitmap(t: Long): Bitmap {
        if (bitmap == null || bitmap?.isRecycled == true)
            bitmap =
                UriBitmapLoader.load(uri, BaseApplication.appContext.contentResolver, size.width, size.height)
        // The default bitmap is used only when the load returned null.
        return bitmap ?: MergeImageComposer.defaultBitmap
    }
}
