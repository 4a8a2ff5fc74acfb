/*
 * Turns image Uris into a chain of media3 EditedMediaItem entries. Each image is shown for
 * duration, scaled to size by a Presentation, and given either a time-based matrix effect from
 * MatrixTransformationFactory or an overlay of the next image, chosen by EffectType. The companion
 * holds state shared by every instance: the placeholder defaultBitmap, its cache file and Uri,
 * lastSize, and a lock. setSize re-renders that placeholder on a background thread whenever the
 * size changes.
 */
package com.obralix.music.ui.photo.merge_image

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Build
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import com.google.common.collect.ImmutableList
import com.toh.mp3.music.player.R
import com.obralix.music.BaseApplication
import androidx.media3.common.util.Size
import androidx.media3.effect.Presentation
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min
import kotlin.random.Random

/**
 * duration is in microseconds: 3,000,000 gives a 3,000 ms image, a 3,000,000 µs item and a 3 s
 * transformation cycle.
 */
class MergeImageComposer(
    private val duration: Long,
    size: Size,
) {

    private val transformationFactory: MatrixTransformationFactory

    // variable to compute effects bitmap
    private var size: Size = lastSize
    /**
     * The render started by the latest size change; it sets this back to null when it finishes.
     */
    private var renderThread: Thread? = null

    companion object {
        private val appInstance: Application
            get() = BaseApplication.appContext as Application

        /**
         * Overwritten by each render; defaultBitmapUri points at this file.
         */
        private val defaultBitmapFile = File(appInstance.cacheDir, "default_bitmap.jpg")
        val defaultBitmapUri: Uri = Uri.fromFile(defaultBitmapFile)
        /**
         * Shared by all instances, so a new composer starts from the size the previous one set.
         */
        private var lastSize = DefaultResolution.getDefaultResolution()
        /**
         * Lets only one placeholder render run at a time.
         */
        val lock = Any()
        /**
         * A blank placeholder at the default resolution until setSize renders one. width is passed
         * as the width and height as the height.
         */
        var defaultBitmap: Bitmap = Bitmap.createBitmap(
            DefaultResolution.getDefaultResolution().width, DefaultResolution.getDefaultResolution().height,
            Bitmap.Config.RGB_565
        )
            private set

        /**
         * Seeded with the current time in milliseconds, and repeats are allowed. A count of 0
         * gives an empty list, and a negative count throws.
         */
        fun randomEffectTypes(count: Int): List<EffectType> {
            val now = System.currentTimeMillis()
            val random = Random(now)
            val types = EffectType.entries
            return MutableList(count) {
                types[random.nextInt(types.size)]
            }
        }
    }

    init {
        // size starts as lastSize, so this call renders only when the requested size differs from
        // the last one set.
        setSize(size)

        // Whole seconds by integer division, so 2,500,000 µs becomes 2.
        transformationFactory = MatrixTransformationFactory(duration / 1000_000)
    }

    fun setSize(value: Size) {
        if (value != size) {
            try {
                renderThread?.interrupt()
            } catch (_: Exception) {
            }
            // Renders the placeholder bitmap for the new size in the background
            renderThread = Thread {
                synchronized(lock) {
                    val bitmap = Bitmap.createBitmap(value.width, value.height, Bitmap.Config.RGB_565)

                    val canvas = Canvas(bitmap)
                    val icon =
                        appInstance.getDrawable(R.drawable.ic_tab_photo_default) as VectorDrawable
                    val w = value.width
                    val h = value.height
                    // The icon is centered in a square of side min(w, h); for 1280x720, dim is 720
                    // and the bounds are (280, 0, 1000, 720).
                    val dim = min(w, h)
                    icon.setBounds(
                        (w - dim) / 2, (h - dim) / 2, (w + dim) / 2, (h + dim) / 2
                    )
                    icon.draw(canvas)

                    // The old bitmap is replaced without recycling, since renderers may still be
                    // drawing it.
                    defaultBitmap = bitmap

                    // WEBP before API 30 and WEBP_LOSSLESS from API 30 on, both at quality 100.
                    FileOutputStream(defaultBitmapFile).use { out ->
                        defaultBitmap.compress(
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP else Bitmap.CompressFormat.WEBP_LOSSLESS,
                            100,
                            out
                        )
                    }

                    renderThread = null
                }
            }.apply { start() }
            // Updated right after the thread starts, so defaultBitmap and its file can still hold
            // the old size until the render finishes.
            size = value
            lastSize = value
        }
    }

    /**
     * Pairs each image with the next one. For [A, B, C] this gives (A, B), (B, C), (C, null), and
     * an empty collection gives an empty list.
     */
    fun buildItems(type: EffectType, uris: Collection<Uri>): List<EditedMediaItem> {
        var last: Uri? = null
        val editedList = arrayListOf<EditedMediaItem>()
        for (uri in uris) {
            if (last != null) {
                editedList.add(
                    buildEditedItem(
                        type, last, uri
                    )
                )
            }
            last = uri
        }
        last?.let { editedList.add(buildEditedItem(type, it, null)) }
        return editedList
    }

    /**
     * @param list list of image uri. Necessary!
     * @param types list of effect type. Must have the same size with list param
     */
    fun buildItemsWithTypes(
        list: List<Uri>, types: List<EffectType>,
    ): List<EditedMediaItem> {
        // Throws when the sizes differ. Pair i - 1 to i uses types[i - 1] and the last image uses
        // types.last(), so three uris give (A, B, t0), (B, C, t1), (C, null, t2).
        if (list.size != types.size) {
            throw RuntimeException("Số uri và số type không giống nhau")
        }
        var last: Uri? = null
        val editedList = arrayListOf<EditedMediaItem>()
        for (i in list.indices) {
            val uri = list[i]
            if (last != null) {
                editedList.add(
                    buildEditedItem(
                        types[i - 1], last, uri
                    )
                )
            }
            last = uri
        }
        last?.let { editedList.add(buildEditedItem(types.last(), it, null)) }
        return editedList
    }

    private fun buildEditedItem(
        type: EffectType, left: Uri, right: Uri?,
    ): EditedMediaItem {
        val transformation = ImmutableList.Builder<Effect>()

        val presentationMode = 0
        // Added first, so the matrix effects act on the resized frame.
        transformation.add(
            Presentation.createForWidthAndHeight(
                size.width, size.height, presentationMode
            )
        )

        when (type) {
            EffectType.ROTATE -> {
                transformation.add(transformationFactory.createRotateTransition())
            }

            EffectType.ZOOM_IN -> {
                transformation.add(transformationFactory.createZoomInTransition())
            }

            EffectType.SLIDE_LEFT -> {
                transformation.add(transformationFactory.createSlideLeftTransition())
                // The next image is pulsed in over this one; the last image has no next one and
                // gets only the slide.
                right?.let { transformation.add(PulseUriBitmapOverlay.create(it, duration.toFloat(), size)) }
            }

            EffectType.SLIDE_RIGHT -> {
                transformation.add(transformationFactory.createSlideRightTransition())
                right?.let { transformation.add(PulseUriBitmapOverlay.create(it, duration.toFloat(), size)) }
            }

            EffectType.FADE -> {
                // Fade adds no matrix effect, only the overlay of the next image.
                right?.let { transformation.add(FadeUriBitmapOverlay.create(it, duration.toFloat(), size)) }
            }

            else -> {}
        }

        // The image length in milliseconds is duration / 1000, the edited item runs for duration
        // microseconds at 30 fps, and the audio effect list is empty.
        val mediaItem = MediaItem.Builder().setUri(left).setImageDurationMs(duration / 1000).build()
        val editedMediaItem = EditedMediaItem.Builder(mediaItem)
            .setEffects(
                Effects(ImmutableList.of(), transformation.build())
            ).setDurationUs(duration).setFrameRate(30).build()
        return editedMediaItem
    }
}
