/*
 * Gson maps the JSON fields lyrics_key and lyrics_val onto this lyric key-value pair.
 */
package com.obralix.music.data.models.dto

import com.google.gson.annotations.SerializedName

data class LyricDTO(
        @field:SerializedName("lyrics_key")
        val lyricsKey: String? = null,
        @field:SerializedName("lyrics_val")
        val lyricsVal: String? = null
)
