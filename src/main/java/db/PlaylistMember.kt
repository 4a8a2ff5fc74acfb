package db

/**
 * One backed-up playlist row: the id the playlist had when it was backed up and the path of one
 * of its songs.
 */
data class PlaylistMember(
    val playlistId: Long,
    val path: String
)
