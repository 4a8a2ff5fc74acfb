package com.utility.files;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Makes new files known to the device's MediaStore.
 */
public final class MediaStoreUtils {

    private MediaStoreUtils() {
    }

    /**
     * Scans the file behind a file:// uri so that it is indexed in MediaStore.
     */
    public static void addToMediaStore(Context context, Uri fileUri) {
        if (context == null || fileUri == null || fileUri.getPath() == null) return;
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{fileUri.getPath()}, null, null);
    }
}
