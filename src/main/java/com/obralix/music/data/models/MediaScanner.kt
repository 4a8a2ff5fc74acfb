/*
 * Holds one scanned media entry. Equality uses only type and path, and the hash uses only path, so
 * name and dateAdded are ignored.
 */
package com.obralix.music.data.models

data class MediaScanner(
    val name: String,
    val path: String,
    val dateAdded: Long,
    val type: Int
) {
    override fun equals(other: Any?): Boolean {
        if (other !is MediaScanner) return false
        return other.type == type && other.path == path
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }
}
