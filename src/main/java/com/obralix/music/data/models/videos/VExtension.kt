/*
 * A serializable pairing of a video id with a replacement name, which Video.displayName prefers
 * over the title.
 */
package com.obralix.music.data.models.videos

import java.io.Serializable

data class VExtension
constructor(val videoId: Long,
            val modifiedName: String) : Serializable
