/*
 * Adds an internal suspend call on SearchViewModel that returns searchFolders' result unchanged.
 */
package com.obralix.music.ui.search

import com.obralix.music.data.models.Folder

internal suspend fun SearchViewModel.startSearchFolders(currentTextSearch: String): List<Folder> = searchFolders(currentTextSearch)
