/*
 * Adds an internal suspend call on SearchViewModel that returns searchGenres' result unchanged.
 */
package com.obralix.music.ui.search

import com.obralix.music.data.models.Genre

internal suspend fun SearchViewModel.startSearchGenres(currentTextSearch: String): List<Genre> = searchGenres(currentTextSearch)
