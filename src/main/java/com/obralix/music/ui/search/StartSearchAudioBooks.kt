/*
 * Adds an internal suspend call on SearchViewModel returning searchAudioBooks' result as is.
 */
package com.obralix.music.ui.search

import com.obralix.music.data.models.AudioBook

internal suspend fun SearchViewModel.startSearchAudioBooks(currentTextSearch: String): List<AudioBook> = searchAudioBooks(currentTextSearch)
