/*
 * Copies a new video count into a playlist and posts that playlist to a LiveData, but only when
 * the count actually changed.
 */
package com.obralix.music.data.local.videos.daos

import androidx.lifecycle.MutableLiveData
import com.obralix.music.data.models.videos.VideoPlaylist

private class SpecialPlaylistObserver(
	private val playlist: VideoPlaylist,
	private val outputLiveData: MutableLiveData<VideoPlaylist>
) : (Int?) -> Unit {
	override operator fun invoke(value: Int?) {
		if (playlist.videoCount != value) {
			playlist.videoCount = value
			outputLiveData.postValue(playlist)
		}
	}
}
