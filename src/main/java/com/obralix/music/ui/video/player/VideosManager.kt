/*
 * Holds one process-wide video queue with a current index and reports changes to listeners as
 * integer flags. Each method that changes the list builds a new list, assigns it to videos, sets
 * currentIndex to match and notifies the listeners. Shuffle and unshuffle run in a coroutine scope
 * that the caller supplies and hold the lock while they work. The order before the first shuffle
 * is saved in originalVideos so that unshuffle can restore it. Calls that load, play or pause go
 * through the PlayerHelper given to setPlayerHelper, and are skipped while it is null.
 */
package com.obralix.music.ui.video.player

import com.obralix.music.data.models.videos.Video
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.WeakHashMap

object VideosManager : VideoQueue {

    /**
     * Order captured by the first shuffle; unshuffle rebuilds the queue from it for videos that
     * are still queued.
     */
    private var originalVideos: ArrayList<Video> = arrayListOf()
    /**
     * Always replaced as a whole and never edited in place, so a reference taken earlier, as
     * originalVideos is, keeps its old order.
     */
    @Volatile
    private var videos: ArrayList<Video> = arrayListOf()
    /**
     * -1 means nothing is current; getCurrentVideo checks this against the list size, so an
     * out-of-range value yields null rather than an exception.
     */
    private var currentIndex = -1
    /**
     * Weak keys, so a listener that nothing else references drops out without a removeListener
     * call; the Unit value is unused.
     */
    private val listeners = WeakHashMap<ValueChangeListener, Unit>()
    /**
     * When non-null, this takes precedence over currentIndex in getCurrentVideo.
     */
    private var currentVideo: Video? = null

    private var playerHelper: VideoPlayerManager.PlayerHelper? = null
    /**
     * Held by the shuffle and unshuffle bodies so the two never rebuild the list at the same time.
     */
    private val lock = Any()
    private var shuffled = false
    /**
     * Checked before a coroutine is launched, so a second request made while one is running
     * returns at once.
     */
    private var shuffleInProgress = false
    private var unShuffleInProgress = false

    fun setPlayerHelper(playerHelper: VideoPlayerManager.PlayerHelper?) {
        this.playerHelper = playerHelper
    }

    fun setUnShuffleInProgress(shuffled: Boolean) {
        unShuffleInProgress = shuffled
    }

    /**
     * Moves the current video to the front, shuffles the rest behind it and sets the index to 0,
     * so [A,B,C,D] playing C becomes C followed by A, B and D in random order. Nothing changes if
     * no video is current.
     */
    fun startShuffle(coroutine: CoroutineScope) {
        if (shuffleInProgress)
            return
        coroutine.launch {
            shuffleInProgress = true
            synchronized(lock) {
                val videos = ArrayList(videos)
                val currentVideo = getCurrentVideo()
                // A reshuffle keeps the order saved by the first shuffle, so unshuffle returns to
                // the list as it was before any shuffle.
                originalVideos = if (shuffled) originalVideos else this@VideosManager.videos
                if (position < 0 || position >= videos.size) {
                    shuffleInProgress = false
                    return@launch
                }
                val removedVideo = videos.removeAt(position)
                videos.shuffle()
                videos.add(0, removedVideo)
                val curVideo = currentVideo
                // The current video changed meanwhile, so shuffle again
                if (getCurrentVideo()?.id != curVideo?.id) {
                    shuffleInProgress = false
                    startShuffle(coroutine)
                    return@launch
                }
                this@VideosManager.videos = videos
                currentIndex = 0
                // Listeners get flag 2 on the main dispatcher, not on the thread that ran the
                // shuffle.
                coroutine.launch(Dispatchers.Main) {
                    notifyListenersOfFlags(2)
                }
                shuffled = true
                shuffleInProgress = false
            }
        }
    }

    /**
     * Example: original [A,B,C], and the queue is now [B,A,D] because C was removed and D added;
     * the result is [A,B,D], and if B is playing the index becomes 1.
     */
    fun startUnShuffle(coroutine: CoroutineScope) {
        if (unShuffleInProgress || !shuffled)
            return
        coroutine.launch {
            setUnShuffleInProgress(true)
            synchronized(lock) {
                if (!shuffled) {
                    setUnShuffleInProgress(false)
                    return@launch
                }
                // The pre-shuffle order is kept for videos still queued; videos queued since then
                // follow it.
                val queued = this@VideosManager.videos
                val queuedById = queued.associateBy { it.id }
                val originalIds = originalVideos.mapTo(HashSet()) { it.id }
                val videos = ArrayList(originalVideos.mapNotNull { queuedById[it.id] })
                videos.addAll(queued.filter { it.id !in originalIds })
                val currentVideo = getCurrentVideo()
                // This is -1 when there is no current video or the queue lacks it.
                val newPos = videos.indexOfFirst { currentVideo != null && it.id == currentVideo.id }
                val curVideo = currentVideo
                // The current video changed meanwhile, so unshuffle again
                if (getCurrentVideo()?.id != curVideo?.id) {
                    setUnShuffleInProgress(false)
                    startUnShuffle(coroutine)
                    return@launch
                }

                this@VideosManager.videos = videos
                currentIndex = newPos
                coroutine.launch(Dispatchers.Main) {
                    notifyListenersOfFlags(2)
                }
                shuffled = false
                setUnShuffleInProgress(false)
            }
        }
    }

    override fun getVideoList(): List<Video> {
        return videos
    }

    /**
     * The currentVideo field wins over the index; an index outside the list gives null.
     */
    override fun getCurrentVideo(): Video? {
        return if (currentVideo != null) currentVideo else if (currentIndex > -1 && currentIndex < videos.size) videos[currentIndex] else null
    }

    /**
     * Example: queue [A,B,C] playing B at 1, incoming [C,B,D]. B stays where it is, C is removed
     * from its old slot, and the result is [A,B,C,D] with the index still 1, so only flag 2 is
     * sent.
     */
    override fun addToQueue(list: MutableList<Video>) {
        val currentList = videoList
        val oldPlaying = getCurrentVideo()?.id

        val newVideos = ArrayList(list)
        val addedIds = HashSet<Long>(list.size)
        for (v in list) addedIds.add(v.id)
        // If the currently playing video is in the incoming list, keep it at its
        // place in the queue instead of appending it again.
        if (oldPlaying != null && addedIds.remove(oldPlaying)) {
            newVideos.remove(getCurrentVideo())
        }

        // Build new output based on current order, removing duplicates that are also added
        val newOrdered = ArrayList<Video>(currentList.size + addedIds.size)
        // foundAt counts only the kept videos, so it is the playing video's index in newOrdered;
        // it stays -1 if that video is not in the current list, and the index then becomes -1.
        var foundAt = -1
        var i = 0
        for (v in currentList) {
            if (!addedIds.contains(v.id)) {
                newOrdered.add(v)
                if (oldPlaying != null && v.id == oldPlaying) foundAt = i
                i++
            }
        }

        // Append the incoming videos
        newOrdered.addAll(newVideos)

        // If the currently playing item moved index inside the ordered list, update position index
        var changedFlag = 0
        // A changedFlag of 0 is skipped when listeners are notified, so flag 8 is sent only when
        // the index moved.
        if (position != foundAt) {
            currentIndex = foundAt
            changedFlag = 8
        }
        this.videos = newOrdered

        notifyListenersOfFlags(2, changedFlag)
    }

    /**
     * Looks at the following video without moving the index. Past the end it wraps only with
     * repeatQueue: with size 3 at index 2, it gives videos[0] or null. With checkOnly, it returns
     * the currentVideo field instead.
     */
    override fun getNextVideo(repeatQueue: Boolean, checkOnly: Boolean): Video? {
        if (checkOnly) {
            return currentVideo
        }
        val nextIndex = position + 1
        if (nextIndex < 0 || videos.size == 0 || videos.size < nextIndex) {
            return null
        }
        return if (nextIndex == videos.size) {
            if (!repeatQueue) {
                return null
            }
            videos[0]
        } else {
            videos[nextIndex]
        }
    }

    /**
     * Removes from the queue every video whose id is in ids. The index stays on the same video if
     * that video is kept; an empty set changes nothing.
     */
    override fun setFavoriteIds(ids: MutableSet<Long>) {
        if (ids.isEmpty()) return
        val currentVideos = ArrayList(videos)
        val newVideos: ArrayList<Video> = ArrayList(currentVideos.size)
        val currentVideoId = getCurrentVideo()?.id ?: -1L
        val removeFromPlaylist = ids.contains(currentVideoId)
        var newIndex = -1
        var counter = 0

        // Example: [A,B,C,D] playing C at 2, ids {B,C}. The list becomes [A,D], and the index
        // becomes the count of kept videos before 2, which is 1, so D is now current.
        if (removeFromPlaylist) {
            for (c in currentVideos) {
                if (!ids.contains(c.id)) {
                    newVideos.add(c)
                }
            }
            if (position > 0) {
                currentIndex = currentVideos.take(position).count { !ids.contains(it.id) }
            }
            // If the tail was removed, the index lands past the end and falls back to the new last
            // video: [A,B,C,D] playing D with ids {D} ends on C at 2. The index is -1 when nothing
            // is left.
            if (position >= newVideos.size || position < 0) {
                currentIndex = newVideos.size - 1
            }
        } else {
            for (currentVideo in currentVideos) {
                if (!ids.contains(currentVideo.id)) {
                    newVideos.add(currentVideo)
                    if (newIndex < 0 && currentVideo.id == currentVideoId) {
                        newIndex = counter
                    }
                    counter++
                }
            }
            // newIndex is the surviving current video's position among the kept videos.
            currentIndex = newIndex
        }
        this.videos = newVideos
        // If the playing video was removed, the helper reloads the new current one and keeps the
        // play state. With no video left or no helper, playback is paused. Flag 8 is sent if the
        // current id is unchanged, otherwise flag 1.
        if (removeFromPlaylist) {
            if (getCurrentVideo() != null) {
                playerHelper?.let {
                    it.loadCurrentVideo(it.isPlaying())
                    notifyListenersOfFlags(2, if (getCurrentVideo()?.id == currentVideoId) 8 else 1)
                    return
                }
            }
            playerHelper?.pause()
        }
        notifyListenersOfFlags(2, if (getCurrentVideo()?.id == currentVideoId) 8 else 1)
    }

    /**
     * Swaps in this object for the queued entry with the same id, at the same index, and sends
     * flag 16 with that index. Nothing happens if the id is not queued, and currentIndex never
     * changes.
     */
    override fun setCurrentVideo(video: Video) {
        val updatedList = ArrayList(videos)
        val index = updatedList.indexOfFirst { it.id == video.id }

        if (index > -1) {
            updatedList[index] = video
            videos = updatedList
            notifyListenersWithPairs(Pair(16, index))
        }
    }

    /**
     * The position is used as given; if it is out of range, getCurrentVideo returns null. Flag 1
     * follows flag 2 only when the current video differs by equality.
     */
    override fun setQueue(videos: MutableList<Video>, position: Int) {
        val old = getCurrentVideo()
        this.videos = ArrayList(videos)
        currentIndex = position
        notifyListenersOfFlags(2)
        if (getCurrentVideo() != old) {
            notifyListenersOfFlags(1)
        }
    }

    /**
     * Clears only the current video and the index; the list and listeners stay, and no flag is
     * sent.
     */
    override fun reset() {
        currentVideo = null
        currentIndex = -1
    }

    /**
     * Example: [A,B,C,D], moving 0 to 2, gives [B,C,A,D]. If index 0 was current, the index
     * becomes 2; if index 1 was current, it becomes 0.
     */
    override fun moveItem(oldPlayerPosition: Int, newPlayerPosition: Int) {
        val currentList = ArrayList(videos)
        if (oldPlayerPosition == newPlayerPosition) {
            return
        }
        val new = orderedPair(oldPlayerPosition, newPlayerPosition)
        val lower = new.first
        val upper = new.second
        val currentItem = currentList.removeAt(oldPlayerPosition)
        currentList.add(newPlayerPosition, currentItem)
        videos = currentList
        // Other indexes in lower..upper shift one step toward the old slot. An index just below
        // lower keeps its value but still sends flags 8 and 32.
        if (lower - 1 <= position && position <= upper && position >= 0) {
            if (position == oldPlayerPosition) {
                currentIndex = newPlayerPosition
            } else if (position in lower..upper) {
                if (oldPlayerPosition < newPlayerPosition) {
                    currentIndex = position - 1
                } else {
                    currentIndex = position + 1
                }
            }

            notifyListenersOfFlags(8, 32)
        }
    }

    override fun removeListener(listener: ValueChangeListener) {
        listeners.remove(listener)
    }

    /**
     * Pauses through the helper if it is playing, sets the index to -1 and sends flag 4.
     */
    override fun removeAllVideos() {
        videos = ArrayList()
        if (playerHelper?.isPlaying() == true) {
            playerHelper?.pause(true)
        }
        currentIndex = -1
        notifyListenersOfFlags(4)
    }

    override fun addListener(listener: ValueChangeListener) {
        listeners.put(listener, Unit)
    }

    /**
     * The video is found by equality; if it is not in the list, the index is -1 and playAt ignores
     * it, though setNextOrPrevRequested(true) has already been called.
     */
    override fun playVideo(video: Video) {
        playerHelper?.let { it.setNextOrPrevRequested(true) }
        playAt(videoList.indexOf(video))
    }

    /**
     * Moves the index forward, wrapping to 0 only with repeatQueue: with size 3 at index 2, it
     * goes to 0 or returns null. From -1 it goes to 0.
     */
    fun playNext(repeatQueue: Boolean): Video? {
        val nextIndex = position + 1
        if (nextIndex < 0 || videos.size == 0 || videos.size < nextIndex) {
            return null
        }
        if (nextIndex == videos.size) {
            if (!repeatQueue) {
                return null
            }
            currentIndex = 0
        } else {
            currentIndex = nextIndex
        }
        notifyListenersOfFlags(8)
        return getCurrentVideo()
    }

    /**
     * From index 0 or -1, it wraps to the last video only with repeatQueue and a non-empty list,
     * so size 4 at index 0 goes to 3. Otherwise it returns null.
     */
    fun playPrevious(repeatQueue: Boolean): Video? {
        if (position < 1) {
            if (!repeatQueue) {
                return null
            }
            if (videos.size <= 0) {
                return null
            }
            currentIndex = videos.size - 1
        } else {
            currentIndex -= 1
        }
        notifyListenersOfFlags(8)

        return getCurrentVideo()
    }

    /**
     * Choosing a new index sends flag 8, has the helper load and play that video, then sends flag
     * 1. Choosing the current index calls play(true) only if the video is not already playing.
     */
    fun playAt(positionAt: Int) {
        if (positionAt < 0 || videos.size <= positionAt) return
        if (position != positionAt) {
            currentIndex = positionAt
            notifyListenersOfFlags(8)
            playerHelper?.loadCurrentVideo(true)
            notifyListenersOfFlags(1)
        } else {
            playerHelper?.let {
                if (!it.isPlaying()) it.play(true)
            }
        }
    }

    /**
     * Sends each pair's value with its flag, as setCurrentVideo does with the index for flag 16.
     */
    private fun notifyListenersWithPairs(vararg pairs: Pair<Int, Any?>) {
        for (listener in listeners.keys) {
            for ((flag, value) in pairs) {
                if (flag != 0) {
                    listener.onChange(flag, value)
                }
            }
        }
    }

    /**
     * Listeners run on the calling thread. Each listener receives every flag in order before the
     * next listener is called, and flag 0 is skipped so that callers can pass an unused slot.
     */
    private fun notifyListenersOfFlags(vararg flags: Int) {
        for (listener in listeners.keys) {
            for (l in flags) {
                if (l != 0) {
                    listener.onChange(l, null)
                }
            }
        }
    }

    /**
     * Puts the lower position first for the range checks in moveItem.
     */
    private fun orderedPair(p1: Int, p2: Int): Pair<Int, Int> {
        return if (p1 < p2) {
            Pair(p1, p2)
        } else {
            Pair(p2, p1)
        }
    }

    /**
     * Supplies the position property used throughout; -1 means nothing is current.
     */
    override fun getPosition(): Int {
        return currentIndex
    }

}
