/*
 * Wraps abstract playlist and video queries supplied by a subclass in public methods that pick a
 * query from sort flags, turn insert and update exceptions into return values, and keep the
 * favorite-id map from VideoSelectionHolder in step with the favorites playlist. Adding or
 * removing favorites changes that map as well as the refs, and some paths post its key set to
 * mutableFavoriteChange, which getFavoriteChangeLD exposes. initial() loads the stored favorite
 * ids into the holder, and favorite checks rely on that having finished. LiveData video lists are
 * wrapped with distinctCollection, using comparators that also check the fields the chosen sort
 * depends on.
 */
package com.obralix.music.data.local.videos.daos

import androidx.lifecycle.LiveData
import com.obralix.music.data.models.videos.PlaylistSpecial
import com.obralix.music.data.models.videos.PlaylistVideoSort
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.data.models.videos.VideoPlaylistEntity
import com.obralix.music.data.models.videos.VideoPlaylistRef
import java.util.Collections
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class PlaylistDao {

	/**
	 * Read from VideoSelectionHolder.selectedItems when the object is built, and used as a map
	 * from favorite video id to Unit.
	 */
	private val favoriteVideoIds = VideoSelectionHolder.selectedItems

	protected abstract fun getVideosInPlaylistByName(playlistId: Long, sortOrder: Int): List<Video>

	protected abstract fun getVideosInPlaylistByTime(playlistId: Long, sortOrder: Int): List<Video>

	protected abstract fun getVideosInPlaylistByNameLD(playlistId: Long, sortOrder: Int): LiveData<List<Video>>

	protected abstract fun getVideosInPlaylistByTimeLD(playlistId: Long, sortOrder: Int): LiveData<List<Video>>

	protected abstract fun getFavoriteVideosByName(sortOrder: Int): LiveData<List<Video>>

	protected abstract fun getFavoriteVideosByTime(sortOrder: Int): LiveData<List<Video>>

	protected abstract fun getVideosNotInPlaylistByName(playlistId: Long, sortOrder: Int): LiveData<List<Video>>

	protected abstract fun getVideosNotInPlaylistByTime(playlistId: Long, sortOrder: Int): LiveData<List<Video>>

	protected abstract fun getVideosInPlaylistByPlayCountLD(playlistId: Long, sortOrder: Int): LiveData<List<Video>>

	protected abstract fun getVideosInPlaylistByPlayCount(playlistId: Long, sortOrder: Int): LiveData<List<Video>>

	protected abstract fun searchPlaylistsList(sortOrder: Int, keyword: String): LiveData<List<VideoPlaylist>>

	protected abstract fun searchPlaylistsLD(sortOrder: Int, keyword: String): LiveData<List<VideoPlaylist>>

	protected abstract fun insertPlaylistEntity(entity: VideoPlaylistEntity): Long

	fun initial() {
		// The load runs on a GlobalScope coroutine, so initial() returns before the ids are added,
		// and favorite checks made right after it may not see them yet.
		GlobalScope.launch {
			val favoriteVideos = getFavoriteVideoIds()
			VideoSelectionHolder.addSelection(favoriteVideos)
		}
	}

	/**
	 * Returns the new row id, or -1 when insertPlaylistEntity throws any Exception, so callers
	 * test for -1 instead of catching.
	 */
	fun insertPlaylist(playlist: VideoPlaylistEntity): Long {
		return try {
			val id = insertPlaylistEntity(playlist)
			id
		} catch (e: Exception) {
			-1L
		}
	}

	protected abstract fun deletePlaylistsByIds(playlistIds: Collection<Long>)

	protected abstract fun deleteRefsByPlaylistIds(ids: Collection<Long>)

	protected abstract fun deleteRefsByPlaylistId(playlistId: Long)

	abstract fun updatePlaylist(entity: VideoPlaylistEntity)

	open fun deletePlaylist(playlistId: Long) {
		// Refs are deleted before the playlist row, as two separate calls, so no ref is left
		// pointing at a removed playlist id when both succeed.
		deleteRefsByPlaylistId(playlistId)
		deletePlaylistsByIds(listOf(playlistId))
	}

	open fun deletePlaylists(collection: Collection<VideoPlaylist>) {
		// Null ids are dropped and duplicates collapse in the HashSet; an empty collection still
		// makes both delete calls with an empty set.
		val playlistIds = collection.mapNotNull { it.playlistId }.toHashSet()
		deleteRefsByPlaylistIds(playlistIds)
		deletePlaylistsByIds(playlistIds)
	}

	protected abstract fun removeVideoRefs(playlistId: Long, videoIds: Collection<Long>)

	/**
	 * Duplicate videos in the list collapse into one id; an empty list makes no database call and
	 * posts nothing.
	 */
	fun removeVideosFromPlaylist(playlistId: Long, list: List<Video>) {
		// -99999 is the favorites playlist
		if (playlistId == -99999L) {
			val removedIds = HashSet<Long>()
			for (v in list) {
				favoriteVideoIds.remove(v.id)
				removedIds.add(v.id)
			}
			if (removedIds.isNotEmpty()) {
				// The key set is posted after the map has changed, so observers of
				// getFavoriteChangeLD see the removal; postValue delivers it later on the main
				// thread.
				VideoSelectionHolder.mutableFavoriteChange.postValue(favoriteVideoIds.keys)
				removeVideoRefs(playlistId, removedIds)
			}
		} else {
			val removedIds = HashSet<Long>()
			for (v in list) {
				removedIds.add(v.id)
			}
			if (removedIds.isNotEmpty()) {
				removeVideoRefs(playlistId, removedIds)
			}
		}
	}

	protected abstract fun updatePlaylistName(playlistId: Long, name: String)

	/**
	 * True only means updatePlaylistName did not throw; whether a playlist with that id exists is
	 * not checked.
	 */
	fun renamePlaylist(playlistId: Long, name: String): Boolean {
		return try {
			updatePlaylistName(playlistId, name)
			true
		} catch (e: Exception) {
			false
		}
	}

	// Search playlists by keyword, escaping the LIKE wildcards % and _
	fun searchPlaylist(@PlaylistVideoSort sortOrder: Int, isDisplaySort: Boolean, keyword: String): LiveData<List<VideoPlaylist>> {
		// Example: keyword 50%_a becomes %50\%\_a%, so the keyword's % and _ are prefixed with a
		// backslash and it is wrapped for a contains match.
		val keySearch = "%" + Regex("[%_]").replace(keyword) { "\\" + it.value } + "%"
		// Both branches return LiveData; isDisplaySort only picks which of the two search queries
		// runs.
		return if (isDisplaySort) {
			searchPlaylistsLD(sortOrder, keySearch)
		} else {
			searchPlaylistsList(sortOrder, keySearch)
		}
	}

	// Ids of all favorite videos
	abstract fun getFavoriteVideoIds(): List<Long>

	// Returns false if the video is already a favorite or could not be added
	fun addToFavorites(videoId: Long): Boolean {
		var isAdded = false
		// The id is put in the selection before the insert, so addVideoToPlaylist then skips
		// adding it. If the insert fails, the id is removed from the selection and false is returned.
		if (!favoriteVideoIds.containsKey(videoId)) {
			VideoSelectionHolder.addSelection(Collections.singletonList(videoId))
			isAdded = addVideoToPlaylist(-99999L, videoId)
			if (!isAdded) {
				VideoSelectionHolder.removeSelection(listOf(videoId))
			}
		}
		return isAdded
	}

	protected abstract fun insertVideoRef(ref: VideoPlaylistRef)

	protected abstract fun insertVideoRefs(refs: List<VideoPlaylistRef>): List<Long>

	/**
	 * Any exception from insertVideoRef gives false and leaves the map untouched; for favorites
	 * the id enters the map only after the insert succeeds, and this path posts nothing to
	 * mutableFavoriteChange.
	 */
	fun addVideoToPlaylist(playlistId: Long, videoId: Long): Boolean {
		return try {
			insertVideoRef(VideoPlaylistRef(playlistId, videoId))
			if (playlistId == -99999L && !favoriteVideoIds.containsKey(videoId)) {
				VideoSelectionHolder.addSelection(listOf(videoId))
			}
			true
		} catch (e: Exception) {
			false
		}
	}

	// Add videos to a Video Playlist or Favorites
	// Return number of videos which added successfully to playlist
	fun addVideosToPlaylist(playlistId: Long, list: List<Video>): Int {
		// For favorites, every id is put into the map and the key set is posted before the insert,
		// so observers see all of them as favorites even if some refs are not inserted.
		return if (playlistId == -99999L) {
			val favoriteRefs: MutableList<VideoPlaylistRef> = ArrayList(list.size)
			for (v in list) {
				favoriteVideoIds[v.id] = Unit
				favoriteRefs.add(VideoPlaylistRef(playlistId, v.id))
			}
			VideoSelectionHolder.mutableFavoriteChange.postValue(favoriteVideoIds.keys)
			var count = 0
			// Entries equal to -1 are not counted. Example: a result of [5, -1, 6] returns 2.
			for (i in insertVideoRefs(favoriteRefs)) {
				// ++count can only go negative once it has passed Int.MAX_VALUE counted ids, which
				// makes the exception fire.
				if (i != -1L && ++count < 0) {
					throw ArithmeticException("Count overflow has happened.")
				}
			}
			count
		} else {
			val refs: MutableList<VideoPlaylistRef> = ArrayList(list.size)
			for (v in list) {
				refs.add(VideoPlaylistRef(playlistId, v.id))
			}
			var count = 0
			for (i in insertVideoRefs(refs)) {
				if (i != -1L && ++count < 0) {
					throw ArithmeticException("Count overflow has happened.")
				}
			}
			count
		}
	}

	protected abstract fun queryPlaylists(sortOrder: Int): List<VideoPlaylist>

	protected abstract fun queryPlaylistByName(playlistName: String): VideoPlaylist

	protected abstract fun queryAllPlaylists(sortOrder: Int): List<VideoPlaylist>

	protected abstract fun queryPlaylistsLD(sortOrder: Int): LiveData<List<VideoPlaylist>>

	protected abstract fun queryAllPlaylistsLD(sortOrder: Int): LiveData<List<VideoPlaylist>>

	fun getPlaylists(@PlaylistVideoSort sortOrder: Int, excludePrivate: Boolean): List<VideoPlaylist> {
		return if (excludePrivate) {
			queryPlaylists(sortOrder)
		} else {
			queryAllPlaylists(sortOrder)
		}
	}

	fun getPlaylistsLD(@PlaylistVideoSort sortOrder: Int, excludePrivate: Boolean): LiveData<List<VideoPlaylist>> {
		return if (excludePrivate) {
			queryPlaylistsLD(sortOrder)
		} else {
			queryAllPlaylistsLD(sortOrder)
		}
	}

	fun getPlaylistByName(playListName: String): VideoPlaylist {
		return queryPlaylistByName(playListName)
	}

	// Get playlist names starting with the given prefix
	protected abstract fun queryNamesWithPrefix(prefix: String): List<String>

	/**
	 * Each name from queryNamesWithPrefix must be at least as long as prefix, or substring throws.
	 * Example: prefix "Mix " and names "Mix 1" and "Mix  2 " give {"1", "2"}.
	 */
	fun getPlaylistNamesWithPrefix(prefix: String): HashSet<String> {
		val names = queryNamesWithPrefix(prefix)
		val customNames = HashSet<String>()
		for (name in names) {
			val customName = name.substring(prefix.length).trim()
			customNames.add(customName)
		}
		return customNames
	}

	abstract fun getVideoCountLD(): LiveData<Int>

	abstract fun getRecentVideos(sortOrder: Int): List<Video>

	abstract fun getMostPlayedVideos(sortOrder: Int): List<Video>

	abstract fun getVideosLD(playlistId: Int, sortOrder: Int): LiveData<List<Video>>

	abstract fun getPlaylistVideoCount(playlistId: Long): Int

	abstract fun getSpecialVideoCount(): Int

	// Get videos by playlistId
	fun getVideosInPlaylist(playlistId: Long, sortOrder: Int, isDisplaySort: Boolean): List<Video> {
		// isDisplaySort picks the by-name query and false picks the by-time query; sortOrder is
		// passed to both unchanged.
		return if (isDisplaySort) {
			getVideosInPlaylistByName(playlistId, sortOrder)
		} else {
			getVideosInPlaylistByTime(playlistId, sortOrder)
		}
	}

	// Sort 8 compares play counts, sort 9 compares last play times
	fun getVideosInPlaylistLD(playlistId: Long, sortOrder: Int, isDisplaySort: Boolean): LiveData<List<Video>> {
		val list: LiveData<List<Video>>
		// -1001 is the most played playlist, -1000 the recent playlist
		if ((playlistId == -1001L) || (playlistId == -1000L)) {
			val timedSort = if (playlistId == -1001L) 8 else 9

			val dataLD = if (isDisplaySort) getFavoriteVideosByName(timedSort) else getFavoriteVideosByTime(timedSort)
			// Two items count as unchanged only if equals, displayName and the sort field
			// (playCount for 8, lastPlayTime for 9) all match, so a changed count or time still
			// reaches observers.
			list = dataLD.distinctCollection { v1, v2 ->
				if (v1 != v2) return@distinctCollection false
				if (v1?.displayName != v2?.displayName) return@distinctCollection false
				when (timedSort) {
					8 -> return@distinctCollection v1?.playCount == v2?.playCount
					9 -> return@distinctCollection v1?.lastPlayTime == v2?.lastPlayTime
				}
				// timedSort is always 8 or 9 here, so one of the when branches has already
				// returned.
				true
			}
		} else {
			when (sortOrder) {
				8 -> {
					val dataLD = if (isDisplaySort) getVideosInPlaylistByPlayCountLD(playlistId, sortOrder) else getVideosInPlaylistByPlayCount(playlistId, sortOrder)
					list = dataLD.distinctCollection { v1, v2 ->
						if (v1 != v2) return@distinctCollection false
						if (v1?.displayName != v2?.displayName) return@distinctCollection false
						v1?.playCount == v2?.playCount
					}
				}
				9 -> {
					// Sort 9 runs the same play-count queries as sort 8 with sortOrder 9 passed
					// through; only the comparator field differs.
					val dataLD = if (isDisplaySort) getVideosInPlaylistByPlayCountLD(playlistId, sortOrder) else getVideosInPlaylistByPlayCount(playlistId, sortOrder)
					list = dataLD.distinctCollection { v1, v2 ->
						if (v1 != v2) return@distinctCollection false
						if (v1?.displayName != v2?.displayName) return@distinctCollection false
						v1?.lastPlayTime == v2?.lastPlayTime
					}
				}
				else -> {
					// For any other sort the comparator ignores play count and play time, so
					// changes that touch only those fields count as no change.
					val dataLD = if (isDisplaySort) getVideosInPlaylistByNameLD(playlistId, sortOrder) else getVideosInPlaylistByTimeLD(playlistId, sortOrder)
					list = dataLD.distinctCollection { v1, v2 ->
						if (v1 != v2) return@distinctCollection false
						v1?.displayName == v2?.displayName
					}
				}
			}
		}
		return list
	}

	/**
	 * No ids are handled specially here; all three sort cases call the same pair of queries, with
	 * isDisplaySort choosing between them, and differ only in the fields the comparator checks.
	 */
	fun getVideosNotInPlaylistLD(playlistId: Long, sortOrder: Int, isDisplaySort: Boolean): LiveData<List<Video>> {
		val list: LiveData<List<Video>>
		when (sortOrder) {
			8 -> {
				val dataLD = if (isDisplaySort) getVideosNotInPlaylistByName(playlistId, sortOrder) else getVideosNotInPlaylistByTime(playlistId, sortOrder)
				list = dataLD.distinctCollection { v1, v2 ->
					if (v1 != v2) return@distinctCollection false
					if (v1?.displayName != v2?.displayName) return@distinctCollection false
					v1?.playCount == v2?.playCount
				}
			}
			9 -> {
				val dataLD = if (isDisplaySort) getVideosNotInPlaylistByName(playlistId, sortOrder) else getVideosNotInPlaylistByTime(playlistId, sortOrder)
				list = dataLD.distinctCollection { v1, v2 ->
					if (v1 != v2) return@distinctCollection false
					if (v1?.displayName != v2?.displayName) return@distinctCollection false
					v1?.lastPlayTime == v2?.lastPlayTime
				}
			}
			else -> {
				val dataLD = if (isDisplaySort) getVideosNotInPlaylistByName(playlistId, sortOrder) else getVideosNotInPlaylistByTime(playlistId, sortOrder)
				list = dataLD.distinctCollection { v1, v2 ->
					if (v1 != v2) return@distinctCollection false
					v1?.displayName == v2?.displayName
				}
			}
		}
		return list
	}

	fun getFavoriteChangeLD(): LiveData<Set<Long>> = VideoSelectionHolder.mutableFavoriteChange

	/**
	 * Sets videoCount on the object from PlaylistSpecial on each call. Favorites count the refs of
	 * -99999, while recent and most played both use getSpecialVideoCount. Any other id returns
	 * null.
	 */
	fun getSpecialPlaylist(playlistId: Long): VideoPlaylist? {
		return when (playlistId) {
			-99999L -> {
				val favoritePlaylist = PlaylistSpecial.favoritePlaylist
				favoritePlaylist.videoCount = getPlaylistVideoCount(-99999L)
				favoritePlaylist
			}

			-1000L -> {
				val recentPlaylist = PlaylistSpecial.recentPlaylist
				recentPlaylist.videoCount = getSpecialVideoCount()
				recentPlaylist
			}
			-1001L -> {
				val mostPlayPlaylist = PlaylistSpecial.mostPlayPlaylist
				mostPlayPlaylist.videoCount = getSpecialVideoCount()
				mostPlayPlaylist
			}
			else -> null
		}
	}
}
