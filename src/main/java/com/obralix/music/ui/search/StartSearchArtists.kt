/*
 * Adds an internal suspend call on SearchViewModel that returns searchArtists' result unchanged.
 */
package com.obralix.music.ui.search

import com.obralix.music.data.models.Artist

internal suspend fun SearchViewModel.startSearchArtists(currentTextSearch: String): List<Artist> = searchArtists(currentTextSearch)
