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
    private val size: e1.a0_2,
    fadeDurationSec: Float = 0.3f
) : i1.c_2() {

    companion object {
        fun create(uri: Uri, period: Float, size: e1.a0_2): OverlayEffect {
            return OverlayEffect(
                ImmutableList.of(PulseUriBitmapOverlay(uri, period, size))
            )
        }
    }

    private var bitmap: Bitmap? = null
    private val fadeThreshold: Float = 1f - fadeDurationSec

    override fun b(t: Long): i1.e0_2 {
        // Long % Float yields a Float, so t=2500 with period=1000 gives 0.5.
        val absProgress = (t % period) / period
        val yPos = pg.g_2.d(1f, absProgress)

        return if (yPos > fadeThreshold) {
            // Dividing by twice the fade span caps opacity at half: threshold 0.7 and yPos 1 give
            // 0.3 / 0.6 = 0.5.
            val normalizedOpacity = (yPos - fadeThreshold) / (2 * (1 - fadeThreshold))
            i1.e0_2.b_2().b(normalizedOpacity).a()
        } else {
            i1.e0_2.b_2().b(0f).a()
        }
    }

    @Throws(VideoFrameProcessingException::class)
    override fun f() {
        // The default bitmap is shared, so only a bitmap this overlay loaded is recycled.
        if (bitmap != MergeImageComposer.defaultBitmap)
            bitmap?.recycle()
        super.f()
    }

    override fun d(t: Long) = size
    override fun g(t: Long): Bitmap {
        if (bitmap == null || bitmap?.isRecycled == true)
            bitmap =
                UriBitmapLoader.load(uri, BaseApplication.appContext.contentResolver, size.b(), size.a())
        return bitmap ?: MergeImageComposer.defaultBitmap
    }
}
