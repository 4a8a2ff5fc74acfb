/*
 * Reads the device's chip model once, caches it, and checks it against a remotely configured list
 * of supported chips. On Android 12 and later the value comes from Build.SOC_MODEL; earlier
 * versions scan /proc/cpuinfo for a model name line.
 */
package com.obralix.music.ui.photo.create_video.transformer

import analytics.AdsRemoteConfig
import android.os.Build
import java.io.BufferedReader
import java.io.FileReader

object ChipModelReader {

    private var cachedModel: String? = null
    private var modelLoaded = false

    /**
     * Lấy model chip. Trả về null nếu không đọc được.
     */
    @Synchronized
    fun getChipModel(): String? {
        // The separate loaded flag makes a null result final as well, so a failed read is not
        // retried.
        if (!modelLoaded) {
            cachedModel = readChipModel()
            modelLoaded = true
        }
        return cachedModel
    }

    private fun readChipModel(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ có SOC_MODEL
            Build.SOC_MODEL
        } else {
            // Android < 12: đọc /proc/cpuinfo
            runCatching {
                BufferedReader(FileReader("/proc/cpuinfo")).use { br ->
                    generateSequence(br::readLine).forEach { line ->
                        val parts = line.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // A line such as 'model name : X' gives the key 'model_name' after
                        // trimming and replacing spaces, and X is returned trimmed.
                        if (parts.size > 1 && parts[0].trim().replace(" ", "_") == "model_name") {
                            return@runCatching parts[1].trim()
                        }
                    }
                    null
                }
            }.getOrNull()
        }
    }
    fun isChipSupported(): Boolean {
        val model = getChipModel() ?: return false
        val supportedChips = AdsRemoteConfig.getInstance().getSupportedChipModels()
        // Matching ignores case, and a model that could not be read always counts as unsupported.
        return supportedChips.contains(model, ignoreCase = true)
    }
}
