/*
 * Adds an internal suspend call on SearchViewModel that returns searchAlbums' result unchanged.
 */
package com.obralix.music.ui.search

import com.obralix.music.data.models.Album

internal suspend fun SearchViewModel.startSearchAlbums(currentTextSearch: String): List<Album> = searchAlbums(currentTextSearch)
