/*
 * Extension functions on MainPagerAdapter that convert between a page position and a numeric
 * page-type code, each returning -9999 when nothing matches.
 */
@file:JvmName("MainTabsKt")

package app.viewmodel

import com.obralix.music.ui.album.list.AlbumFragment
import com.obralix.music.ui.artist.list.ArtistFragment
import com.obralix.music.ui.audiobook.BookFragment2
import com.obralix.music.ui.folder.list.FolderFragment2
import com.obralix.music.ui.genre.list.GenreFragment
import com.obralix.music.ui.home.HomeFragment
import com.obralix.music.ui.main.MainPagerAdapter
import com.obralix.music.ui.playlist.list.PlaylistFragment
import com.obralix.music.ui.settings.SettingsFragment2
import com.obralix.music.ui.songs.SongsFragment
import tabs.TabItem

/**
 * Picks the code from the fragment class returned by getItem(position); any other class yields
 * -9999.
 */
fun MainPagerAdapter.pageTypeAt(position: Int): Int {
  return when (getItem(position)) {
    is HomeFragment -> 8
    is SongsFragment -> 0
    is AlbumFragment -> 1
    is ArtistFragment -> 2
    is PlaylistFragment -> 3
    is BookFragment2 -> 4
    is FolderFragment2 -> 5
    is GenreFragment -> 7
    is SettingsFragment2 -> 6
    else -> -9999
  }
}

fun MainPagerAdapter.positionOfPageType(pageType: Int): Int {
  for (i in pages.indices) {
    // Each entry of pages must be a TabItem, or the cast throws. Only id modulo 30 is compared, so
    // an id of 35 matches page type 5. The first match wins.
    if ((pages[i] as TabItem).id % 30 == pageType) {
      return i
    }
  }
  return -9999
}
