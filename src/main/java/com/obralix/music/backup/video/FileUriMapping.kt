/*
 * Wraps the map as a lookup that throws for any unmapped file.
 */
package com.obralix.music.backup.video

import android.net.Uri
import java.io.File

internal fun fileUriMapping(mapFile: LinkedHashMap<File, Uri>): (File) -> Uri {
    return { file: File -> mapFile[file]!! }
}
