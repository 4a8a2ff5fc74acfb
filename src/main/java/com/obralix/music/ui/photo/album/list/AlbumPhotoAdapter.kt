/*
 * Shows photo albums in a list and, while no search is active, pins a favourite-album row at
 * position 0. Search text goes from applyFilter to updateSearchText, which stores an escaped
 * pattern and sets headerOffset. It then goes to the base class filtering, which uses filterItems
 * and hands the result to showFilteredItems. displayedItems plus headerOffset decide the row count
 * and which album each position binds. Every bound row highlights searchText in its title, and
 * clicks on a row or its more button go to the callback.
 */
package com.obralix.music.ui.photo.album.list

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.auto.link.textview.AutoLinkMode
import com.auto.link.textview.AutoLinkTextView
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.data.models.photo.AlbumPhotoSpecial
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.playlist.addsong.FilterableListAdapter
import com.obralix.music.utils.MusicUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import java.util.Locale

class AlbumPhotoAdapter(
    private val callback: AlbumPhotoListCallback
) : FilterableListAdapter<AlbumPhoto>() {

    /**
     * Rows currently shown, either the full list from replaceItems or a filter result; the base
     * class keeps the full list separately in items.
     */
    private var displayedItems = emptyList<AlbumPhoto>()

    /**
     * Escaped, trimmed search text, used as the highlight pattern by every row that binds.
     */
    private var searchText = ""
    /**
     * Shared instance whose photoCount setPhotoCount writes to, so row 0 shows the updated count.
     */
    private val favouriteAlbum = AlbumPhotoSpecial.INSTANCE.favouriteAlbum
    /**
     * 1 while the favourite row sits at position 0, 0 while searching.
     */
    private var headerOffset = 1
    /**
     * Last count pushed in, kept so an unchanged count causes no redraw.
     */
    private var photoCount = favouriteAlbum.photoCount

    private fun updateSearchText(_text: String) {
        var text = _text
        if (searchText == text) return
        // Escape regex metacharacters so the search text is matched literally
        text = Regex("[\\[\\]{})(|+?^$\\\\.*]").replace(text) { "\\" + it.value }
        // For input a.b the stored pattern is a\.b, so the highlight matches only a literal dot.
        searchText = text
        // Any search text hides the favourite row, so positions then map straight onto
        // displayedItems.
        headerOffset = if (text.isEmpty()) 1 else 0
    }

    /**
     * A new data set replaces any filtered view until the next filter runs.
     */
    override fun replaceItems(_items: List<AlbumPhoto>) {
        super.replaceItems(_items)
        displayedItems = _items
        notifyDataSetChanged()
    }

    /**
     * Case-insensitive substring match on the album name; a null or empty constraint returns the
     * full list, and "rock" would keep "Rock Hits".
     */
    override fun filterItems(constraint: CharSequence?): List<AlbumPhoto> {
        return if (constraint.isNullOrEmpty()) {
            items
        } else {
            val searchText = constraint.toString().trim().lowercase(Locale.getDefault())
            val result = mutableListOf<AlbumPhoto>()
            items.forEach {
                if (it.albumName.contains(searchText, true)) {
                    result.add(it)
                }
            }
            result
        }
    }

    override fun showFilteredItems(_items: List<AlbumPhoto>) {
        displayedItems = _items
        notifyDataSetChanged()
    }

    override fun onFilterCleared() {}
    /**
     * Showing all items uses the same path as a filter result, so clearing needs no extra work.
     */
    override fun showAllItems(_items: List<AlbumPhoto>) = showFilteredItems(_items)
    override fun applyFilter(charSequence: String?) {
        // Search state is set before the base filtering runs, so headerOffset and the highlight
        // pattern are ready for the rows it shows.
        updateSearchText(charSequence?.trim() ?: "")
        super.applyFilter(charSequence)
    }

    fun isSpecialPosition(position: Int): Boolean {
        return false
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is AlbumPhotoViewHolder) {
            // With the header shown, position 3 binds displayedItems[2]. Without it, position 3 binds
            // displayedItems[3].
            if (position == 0 && headerOffset == 1) holder.bind(favouriteAlbum)
            else holder.bind(displayedItems[position - headerOffset])
        } else holder.setBoundPosition(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_album_photo, parent, false)
        return AlbumPhotoViewHolder(view, callback)
    }

    /**
     * Refreshes only row 0, and only when the count differs from the last one.
     */
    fun setPhotoCount(newCount: Int) {
        if (newCount != photoCount) {
            photoCount = newCount
            favouriteAlbum.photoCount = newCount
            notifyItemChanged(0)
        }
    }

    /**
     * Declared inner so it can read the adapter's searchText and call highlightText.
     */
    inner class AlbumPhotoViewHolder(
        view: View,
        private val callback: AlbumPhotoListCallback
    ) : BaseViewHolder(view) {

        private val ivPhoto: ImageView = view.findViewById(R.id.iv_photo)
        private val tvTitle: AutoLinkTextView = view.findViewById(R.id.tv_title)
        private val tvItemCount: TextView = view.findViewById(R.id.tv_item_count)
        private val ivMore: View = view.findViewById(R.id.iv_more)

        private var album: AlbumPhoto? = null
        /**
         * Pending cover load for this view, cleared on rebind so a recycled view does not show the
         * previous album's cover.
         */
        private var imageRequest: Target<GlideDrawable>? = null

        fun bind(album: AlbumPhoto) {
            imageRequest?.let {
                Glide.clear(it)
                imageRequest = null
            }

            this.album = album

            // The highlight mode is configured before the title text is assigned below.
            highlightText(tvTitle, searchText)
            // The favourite album gets a fixed drawable and a localized label instead of a cover
            // load.
            if (album.isAlbumFavourite) {
                ivPhoto.setImageResource(R.drawable.bg_album_photo_favourite)
                tvTitle.text = tvTitle.context.getString(R.string.lbl_favourite_album)
            } else {
                imageRequest = MusicUtils.loadCoverAuto(
                    itemView.context.applicationContext,
                    album.avatarPath,
                    R.drawable.ic_tab_photo_regular,
                    ivPhoto,
                )
                tvTitle.text = album.albumName
            }
            tvItemCount.text = album.photoCount.toString()
            itemView.setOnClickListener { callback.onItemClick(album) }
            ivMore.setOnClickListener { callback.onItemMoreClicked(album) }
        }
    }

    /**
     * A non-empty pattern clears the text and sets up custom-regex highlighting in the theme
     * accent color, with matches of one character allowed; an empty pattern only clears the regex,
     * so old highlights do not carry over to a recycled view. On any throwable the regex is
     * cleared, leaving the title unhighlighted.
     */
    fun highlightText(tvTitle: AutoLinkTextView, textSearch: String) {

            try {
                if (!TextUtils.isEmpty(textSearch)) {
                    tvTitle.text = null
                    tvTitle.setAutoLinkModes(AutoLinkMode.MODE_CUSTOM)
                    tvTitle.clearCustomRegex()
                    tvTitle.setCustomRegexMinLength(1)
                    tvTitle.setCustomModeColor(
                        MusicUtils.getThemeColor(
                            tvTitle.context,
                            R.attr.home_accent_color
                        )
                    )
                    tvTitle.setCustomRegex(textSearch)
                } else {
                    tvTitle.clearCustomRegex()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                tvTitle.clearCustomRegex()
            }
    }

    /**
     * For example, 5 albums with no search give 6 rows, and 2 matches while searching give 2.
     */
    override fun getItemCount(): Int {
        return displayedItems.size + headerOffset
    }
}
