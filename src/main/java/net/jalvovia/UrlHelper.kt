package net.jalvovia

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the image search for a phrase in the browser. */
object UrlHelper {
    fun openWebSearch(context: Context, query: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Normalizer.buildImageSearchUrl(query)))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            com.utility.DebugLog.loge(e)
        }
    }
}
