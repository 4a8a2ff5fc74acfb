package com.obralix.music.ui.photo.merge_image

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.utility.DebugLog
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

/**
 * Loads the chosen photos for the video: each one is decoded at about the output size, turned
 * upright from its EXIF orientation, and written into cacheDir/merge_image for the Transformer.
 */
object UriBitmapLoader {

    /**
     * Decodes uri at about width x height (never below it, by powers of two), upright. Null when
     * it can't be read.
     */
    fun load(uri: Uri, resolver: ContentResolver, width: Int, height: Int): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                ?: return null
            val degrees = resolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
            if (degrees == 0) bitmap
            else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        } catch (e: Exception) {
            DebugLog.loge(e)
            null
        }
    }

    /**
     * Loads each uri in order and returns the files written, skipping photos that can't be read.
     * progress gets the share done (0..1) after each photo; it
     * stops early once cancelled is set.
     */
    fun loadImages(
        context: Context, uris: List<Uri>, width: Int, height: Int,
        cancelled: AtomicBoolean, progress: (Float) -> Unit
    ): List<Uri> {
        val dir = File(context.cacheDir, "merge_image").apply { mkdirs() }
        val result = arrayListOf<Uri>()
        uris.forEachIndexed { index, uri ->
            if (cancelled.get()) return result
            val bitmap = load(uri, context.contentResolver, width, height)
            if (bitmap != null) {
                // A bitmap far above the output size is scaled down before it is written.
                val scale = max(bitmap.width.toFloat() / (width * 2), bitmap.height.toFloat() / (height * 2))
                val out = if (scale > 1f) Bitmap.createScaledBitmap(
                    bitmap, (bitmap.width / scale).toInt(), (bitmap.height / scale).toInt(), true
                ) else bitmap
                val file = File(dir, "image_$index.jpg")
                FileOutputStream(file).use { out.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                result.add(Uri.fromFile(file))
            }
            progress((index + 1).toFloat() / uris.size)
        }
        return result
    }
}
