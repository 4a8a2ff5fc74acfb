/*
 * Opens the save sheet with the current file name, save flag and resolution, and hands it a
 * wrapper callback instead of the caller's own. When a save completes, the wrapper turns off
 * saving, keeps the reported resolution and adopts any non-empty custom name. Only then does it
 * forward the result, so the next call to showSaveDialog reopens the sheet with these updated
 * values.
 */
package com.obralix.music.ui.photo.create_video.preview

import androidx.fragment.app.FragmentManager
import com.obralix.music.ui.photo.create_video.preview.save.Resolution
import com.obralix.music.ui.photo.create_video.preview.save.SaveVideoBottomSheet
import com.utility.UtilsLib
import java.io.File

class VideoSaveController(
    private val fragmentManager: FragmentManager,
    val callback: VideoSaveCallback
) {
    /**
     * The default name is the construction time in yyyyMMdd_HHmmss form, and videoFileName appends
     * .mp4 to it.
     */
    private var fileName = UtilsLib.getDateTime(
        System.currentTimeMillis(),
        "yyyyMMdd_HHmmss"
    )
    private var canSave = true
    private var resolution = Resolution.RESOLUTION_720P

    val videoFileName: String
        get() = "$fileName.mp4"

    /**
     * A null argument keeps the last resolution, which starts at 720p and then follows whatever
     * the previous save reported.
     */
    fun showSaveDialog(resolution: Resolution? = null) {
        if (null != resolution) this.resolution = resolution
        SaveVideoBottomSheet.Launcher.show(
            fragmentManager,
            fileName,
            canSave,
            this.resolution,
            object : VideoSaveCallback {
                override fun onVideoSaved(
                    videoFile: File, resolution: Resolution, fileCustomName: String?
                ) {
                    canSave = false
                    this@VideoSaveController.resolution = resolution
                    // A null or empty custom name leaves the earlier name in place.
                    if (!fileCustomName.isNullOrEmpty()) {
                        fileName = fileCustomName
                    }
                    callback.onVideoSaved(videoFile, resolution, fileCustomName)
                }
            })
    }
}
