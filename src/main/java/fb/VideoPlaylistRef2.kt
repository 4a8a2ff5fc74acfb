package fb

/**
 * One backed-up video playlist row: the id the playlist had when it was backed up and the path of
 * one of its videos.
 */
data class VideoPlaylistRef2(
    val playlistId: Long,
    val videoPath: String
)
