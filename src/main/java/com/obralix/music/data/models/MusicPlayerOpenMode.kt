/*
 * Lists the player's open modes, each with an int and a string key, and maps either key back to a
 * mode.
 */
package com.obralix.music.data.models

enum class MusicPlayerOpenMode(val eValue: Int, val eName: String) {
    FOCUS_SONGS(0, "focus_songs"),
    FOCUS_LYRICS_1(1, "focus_lyrics_1"),
    FOCUS_LYRICS_2(2, "focus_lyrics_2"),
    FOCUS_LYRICS_3(3, "focus_lyrics_3");

    fun getName(): String {
        return eName
    }

    companion object {
        /**
         * Makes the lookup a static method for Java callers.
         */
        @JvmStatic
        operator fun get(sortType: Int): MusicPlayerOpenMode {
            // Any unmatched value, such as 7 or -1, falls back to FOCUS_SONGS. The string lookup
            // below follows the same rule.
            return when (sortType) {
                FOCUS_LYRICS_1.eValue -> FOCUS_LYRICS_1
                FOCUS_LYRICS_2.eValue -> FOCUS_LYRICS_2
                FOCUS_LYRICS_3.eValue -> FOCUS_LYRICS_3
                else -> FOCUS_SONGS
            }
        }

        @JvmStatic
        operator fun get(eName: String): MusicPlayerOpenMode {
            return when (eName) {
                FOCUS_LYRICS_1.eName -> FOCUS_LYRICS_1
                FOCUS_LYRICS_2.eName -> FOCUS_LYRICS_2
                FOCUS_LYRICS_3.eName -> FOCUS_LYRICS_3
                else -> FOCUS_SONGS
            }
        }
    }
}
