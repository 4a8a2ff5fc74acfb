/*
 * Base RecyclerView adapter that keeps the full video list in allVideos and the shown subset in
 * videos, narrowing by a text match on display names. filterVideos stores a new full list and
 * either shows it directly or runs the Filter with the current filterText. performFiltering runs
 * off the main thread. publishResults then swaps the matches in on the main thread, but only if
 * filterText still equals that query, so outdated results are discarded.
 */
package app.video.adapter

import android.text.TextUtils
import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

import com.obralix.music.data.models.videos.Video
import com.obralix.music.ui.base.BaseViewHolder
import com.utility.UtilsLib

import java.util.Locale

abstract class VideoFilterAdapter() : RecyclerView.Adapter<BaseViewHolder>() {
    private var filterListener: Filter.FilterListener? = null

    private var videos: MutableList<Video> = mutableListOf()

    /**
     * Locked on itself because setAllVideos can replace its contents while performFiltering copies
     * it on the filter thread.
     */
    private val allVideos = mutableListOf<Video>()

    private var filterText = ""
    private val filter: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            setFilterText(constraint.toString().trim { it <= ' ' })
            val filteredMediaList = getFilteredVideos(constraint)
            val filterResults = FilterResults()
            filterResults.values = filteredMediaList
            filterResults.count = filteredMediaList.size
            return filterResults
        }

        override fun publishResults(
            constraint: CharSequence,
            results: FilterResults,
        ) {
            // performFiltering stored this trimmed query in filterText. If a newer query has
            // replaced it, these results are dropped. Otherwise the result list becomes videos
            // without being copied.
            if (TextUtils.equals(filterText, constraint.toString().trim { it <= ' ' })) {
                setVideos(results.values as MutableList<Video>)
                notifyDataSetChanged()
            }
        }
    }

    private fun applyFilter(textFilter: String?) {
        if (textFilter != null) {
            filter.filter(textFilter, filterListener)
        }
    }

    /**
     * A filterText made only of spaces counts as no filter.
     */
    protected open fun filterVideos(allVideos: List<Video>) {
        // Also keep new video list for filtering by keywords
        setAllVideos(allVideos)

        // Just apply new list of videos if no filter is applied
        if (TextUtils.isEmpty(filterText.trim { it <= ' ' })) {
            replaceVideos(allVideos)
        } else {
            applyFilter(filterText)
        }
    }

    protected open fun getFilteredVideos(constraint: CharSequence): List<Video> {
        if (allVideos.isNotEmpty()) {
            var filteredVideos: MutableList<Video> = ArrayList()
            val filterResult =
                constraint.toString().trim { it <= ' ' }.lowercase(Locale.getDefault())
            // An empty query returns allVideos itself, not a copy.
            if (TextUtils.isEmpty(filterResult)) {
                filteredVideos = allVideos
            } else {
                // Only filter if we have a match for the filter text
                for (video in synchronized(allVideos) { ArrayList(allVideos) }) {
                    // filterText is read again for each video. Once a newer query replaces it, the
                    // scan stops and an empty list is returned.
                    if (TextUtils.equals(filterResult, filterText.lowercase(Locale.getDefault()))) {
                        if (!TextUtils.isEmpty(video.displayName)) {
                            // Example: query " Beach " becomes "beach", which matches the display
                            // name "Beach Trip" but not "Sunset". Only the name goes through
                            // UtilsLib.removeAccents, not the query.
                            val name =
                                UtilsLib.removeAccents(video.displayName).lowercase(Locale.getDefault())
                            if (name.contains(filterResult)) {
                                filteredVideos.add(video)
                            }
                        }
                    } else {
                        return ArrayList()
                    }
                }
            }
            return filteredVideos
        }
        return ArrayList()
    }

    fun getFilter(): Filter {
        return filter
    }

    protected fun getFilterText(): String {
        return filterText
    }

    /**
     * Counts the full list, not the filtered rows.
     */
    open fun getAllVideosCount(): Int {
        return allVideos.size
    }

    protected fun getVideos(): List<Video> {
        return videos
    }

    protected fun replaceVideos(newVideos: List<Video>) {
        videos.clear()
        videos.addAll(newVideos)
        notifyDataSetChanged()
    }

    open fun setFilterListener(listener: Filter.FilterListener?) {
        filterListener = listener
    }

    protected fun setFilterText(filterText: String) {
        this.filterText = filterText
    }

    protected open fun setAllVideos(newVideos: List<Video>) {
        synchronized(allVideos) {
            allVideos.clear()
            allVideos.addAll(newVideos)
        }
    }

    /**
     * Only stores the text. Nothing is filtered until filterVideos runs or getFilter().filter is
     * called.
     */
    open fun setTextFilter(filterText: String) {
        this.filterText = filterText
    }

    protected fun setVideos(newVideos: MutableList<Video>) {
        videos = newVideos
    }
}
