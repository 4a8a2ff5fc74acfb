package com.obralix.music.data.models.dto

import ga.c_2

/**
 * Every field defaults to null, so the class can be built with no arguments.
 */
data class LyricDTO(
        @field:c_2("lyrics_key")
        val lyricsKey: String? = null,
        @field:c_2("lyrics_val")
        val lyricsVal: String? = null
)
