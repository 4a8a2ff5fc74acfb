package timechange

import android.net.Uri

/**
 * Remembers the last media URI that raised a new-media notification, so MediaScannerReceiver can
 * drop a repeated broadcast of the same file.
 */
object ScanTracker {

    @Volatile
    private var lastScannedUri: Uri? = null

    fun getLastScannedUri(): Uri? = lastScannedUri

    fun setLastScannedUri(uri: Uri?) {
        lastScannedUri = uri
    }
}
