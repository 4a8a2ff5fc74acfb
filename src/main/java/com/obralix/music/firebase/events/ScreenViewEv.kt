/*
 * Pairs a screen name with a deltaTime value for a screen view.
 */
package com.obralix.music.firebase.events

data class ScreenViewEv(
    val screenName: String,
    val deltaTime: Long
)
