/*
 * Adds an internal suspend call on SearchViewModel that returns searchSongs' result unchanged.
 */
package com.obralix.music.ui.search

import com.obralix.music.data.models.Song

internal suspend fun SearchViewModel.startSearchSongs(currentTextSearch: String): List<Song> = searchSongs(currentTextSearch)
