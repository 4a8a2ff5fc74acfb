/*
 * Opens a subtitle URI through the content resolver and hands the stream to the player helper, or
 * shows an error toast on the main thread when no stream is obtained.
 */
package com.obralix.music.ui.video.player

import android.net.Uri
import com.blankj.utilcode.util.ToastUtils
import com.toh.mp3.music.player.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun VideoPlayingActivity.loadSubtitleStream(it: Uri) {
    val inputStream =
        try {
            contentResolver.openInputStream(it)?.also { stream ->
                playerHelper.setPlayerSubtitle(
                    it.toString(),
                    true,
                    stream
                )
            }
        } catch (e: Exception) {
            null
        }
    // Null here covers both a resolver that returned no stream and an exception thrown while
    // opening or applying it.
    if (inputStream == null) {
        withContext(Dispatchers.Main) {
            ToastUtils.showShort(R.string.msg_err_subtitle)
        }
    }
}
