/*
 * Holds the video-creation settings shared by the activity's fragments. These are the selected
 * photos, an effect mode with an optional per-photo random effect list, and the ratio and
 * resolution. It also holds one music choice, either a library entry or a song. Output size, total
 * duration and a storage estimate are derived from these fields on each call. restoreState refills
 * photos and effects from PhotoSelectManager and TransformerState after recreation.
 */
package com.obralix.music.ui.photo.create_video

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.util.Size
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obralix.music.data.models.Song
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.ui.photo.create_video.choose_music.music_library.MusicLibrary
import com.obralix.music.ui.photo.create_video.choose_photo.sub_tab.photo.adapter.PhotoSelectManager
import com.obralix.music.ui.photo.create_video.preview.ratio.Ratio
import com.obralix.music.ui.photo.create_video.preview.save.Resolution
import com.obralix.music.ui.photo.create_video.transformer.TransformerState
import com.obralix.music.ui.photo.merge_image.EffectType
import com.obralix.music.ui.photo.merge_image.MergeImageComposer
import com.obralix.music.utils.getRawResourceUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class CreateVideoViewModel : ViewModel() {
    companion object

    val libraryLiveData = MutableLiveData<MusicLibrary?>()
    val songLiveData = MutableLiveData<Song?>()

    /**
     * The value 6 means each photo has its own effect from effectTypes. Any other value is
     * returned directly as the effect ordinal for every photo.
     */
    private var effectMode: Int = 0
    val photoSelectManager: PhotoSelectManager by lazy { PhotoSelectManager.instance }

    var ratio: Ratio = Ratio.RATIO_9_16
    var resolution: Resolution = Resolution.RESOLUTION_720P
    private var selectedIndex: Int = 0
    var photos: List<Photo> = ArrayList()
        private set
    var effectTypes: List<EffectType> = ArrayList()
        private set
    private var musicEnabled: Boolean = true

    var outputFile: File? = null

    fun setMusicEnabled(enabled: Boolean) {
        musicEnabled = enabled
    }

    fun setPhotoList(photoList: Collection<Photo>) {
        photos = ArrayList(photoList)
    }

    /**
     * The random list is sized from the current photos, so setPhotoList must be called first.
     * Other modes leave effectTypes untouched.
     */
    fun setEffectMode(mode: Int) {
        // Mode 6 picks a random effect per photo
        if (mode == 6)
            effectTypes = MergeImageComposer.randomEffectTypes(photos.size)

        effectMode = mode
    }

    fun getEffectMode(): Int = effectMode

    /**
     * A library and a song are mutually exclusive: selecting one nulls the other LiveData.
     */
    fun selectMusicLibrary(library: MusicLibrary?, index: Int = 0) {
        libraryLiveData.value = library
        songLiveData.value = null
        selectedIndex = index
    }

    fun selectSong(song: Song?, index: Int = 0) {
        libraryLiveData.value = null
        songLiveData.value = song
        selectedIndex = index
    }

    /**
     * When music is disabled, this returns null even though hasMusic may still be true. A song is
     * turned into a MediaStore URI, and a library entry into a raw-resource URI.
     */
    fun getMusicUri(context: Context): Uri? {
        return when {
            !musicEnabled -> null
            songLiveData.value != null -> songLiveData.value?.songToUri()
            libraryLiveData.value != null -> getRawResourceUri(context, libraryLiveData.value!!.nameResource)
            else -> null
        }
    }

    /**
     * Ignores musicEnabled, so it reports whether music was chosen, not whether it will be used.
     */
    fun hasMusic(): Boolean = songLiveData.value != null || libraryLiveData.value != null

    /**
     * Return output size based on ratio and resolution
     * */
    val outputSize: Size
        get() = when (ratio) {
            // For 9:16, width is the resolution and height is resolution divided by ratio. For
            // example, a value of 720 and a ratio of 0.5625 give 720 x 1280. Other ratios fix the
            // height and scale the width instead.
            Ratio.RATIO_9_16 -> Size(resolution.value, (resolution.value / ratio.ratio).toInt())

            else -> Size((resolution.value * ratio.ratio).toInt(), resolution.value)
        }

    /**
     * Both sides are widened to Long before multiplying, so later products with photo counts do
     * not overflow Int.
     */
    fun getResolutionArea(): Long = outputSize.width.toLong() * outputSize.height.toLong()

    fun getStartOffset(): Int {
        return 0
    }

    /**
     * Each photo counts for 3000 ms, so 10 photos give 30000.
     */
    fun getTotalDuration(): Int = photos.size * 3000

    /**
     * In mode 6, index must be below effectTypes.size or the list access throws.
     */
    fun getEffectTypeOrdinal(index: Int): Int {
        return if (effectMode == 6) {
            effectTypes[index].ordinal
        } else {
            effectMode
        }
    }

    fun hasEnoughStorage(): Boolean {
        val availableBlocksLong = StatFs(Environment.getExternalStorageDirectory().path).availableBytes
        // Estimates two bytes per output pixel per photo. For example, 720 x 1280 with 10 photos
        // needs 18,432,000 bytes, and the result is true only if fewer bytes than available.
        return getResolutionArea() * photos.size * 2 < availableBlocksLong
    }

    fun restoreState() {
        // Photos are loaded on the IO dispatcher; the fields are assigned on the main thread.
        viewModelScope.launch {
            val restoredPhotos = withContext(Dispatchers.IO) { photoSelectManager.getAllPhoto() }
            photos = restoredPhotos
            effectTypes = TransformerState.INSTANCE.effects ?: ArrayList()
            effectMode = TransformerState.INSTANCE.count
        }
    }
}
