/*
 * Lists the two pick modes, and fromOrdinal returns null for out-of-range ordinals.
 */
package com.obralix.music.ui.photo.create_video.choose_photo.popup

enum class ChooseType {
    PHOTO,

    FOLDER_MEDIA;


    companion object {
        fun fromOrdinal(ordinal: Int): ChooseType? {
            return entries.find { it.ordinal == ordinal }
        }
    }
}
