/*
 * Orders files by last-modified time, descending, so the newest come first.
 */
package com.obralix.music.backup.video

import java.io.File

internal val newestFirst =
    Comparator<File> { f1, f2 ->
        java.lang.Long.compare(
            f2.lastModified(),
            f1.lastModified()
        )
    }
