/*
 * Orders files by last-modified time, with the most recent first.
 */
package com.obralix.music.backup

import java.io.File

val newestFirst = Comparator<File> { f1, f2 ->
    f2.lastModified().compareTo(f1.lastModified())
}
