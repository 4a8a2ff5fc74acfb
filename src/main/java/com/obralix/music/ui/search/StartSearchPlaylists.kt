/*
 * Adds an internal suspend call on SearchViewModel returning searchPlaylists' result as is.
 */
package com.obralix.music.ui.search

import com.obralix.music.data.models.Playlist

internal suspend fun SearchViewModel.startSearchPlaylists(currentTextSearch: String): List<Playlist> = searchPlaylists(currentTextSearch)
