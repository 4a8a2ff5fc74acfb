/*
 * Shows songs in a list where a radio button marks the one song whose id equals selectedSongId,
 * and passes taps to an optional listener. updateData replaces the list and redraws it;
 * setSelectedSongId moves the mark. Each bind fills in the song info, checks the radio button,
 * colours the title when the song is the player's current song, and reattaches click listeners.
 * Tapping the radio button asks the listener to toggle selection, but the mark only moves once the
 * caller calls setSelectedSongId. Tapping the title, artist or row flips the song's checkbox flag
 * and reports the song as chosen.
 */
package com.obralix.music.ui.photo.create_video.choose_music.my_music

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.songlist.SongsAdapter
import com.auto.link.textview.AutoLinkTextView
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Song
import com.obralix.music.services.music.MusicPlayer
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.ui.photo.create_video.choose_music.MusicChooserCallback
import com.obralix.music.utils.MusicUtils
import com.utility.DebugLog

class MyMusicAdapter(val context: Context, private val mListener: MusicChooserCallback<Song>?) : RecyclerView.Adapter<MyMusicAdapter.SongViewHolder>() {
    /**
     * Holds its own copy, so later changes to the list passed to updateData don't show here until
     * updateData is called again.
     */
    private var mData = arrayListOf<Song>()
    /**
     * -1 means no song is selected; a song with a null id never matches.
     */
    private var selectedSongId = -1L

    fun updateData(newData: List<Song>) {
        mData = ArrayList(newData)
        notifyDataSetChanged()
    }

    /**
     * Scans in order and returns the index of the first matching song, or -1 when none matches or
     * the list is empty.
     */
    fun findSelectedPosition(): Int {
        mData.forEachIndexed { index, song ->
            if (song.id != null && song.id!! == selectedSongId) {
                return index
            }
        }
        return -1
    }

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        holder.setBoundPosition(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_my_music, parent, false)
        return SongViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setSelectedSongId(selectedSongId: Long) {
        // Skipping an unchanged id avoids redrawing every row.
        if (this.selectedSongId == selectedSongId) return
        this.selectedSongId = selectedSongId
        notifyDataSetChanged()
    }

    inner class SongViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val rootView: View = itemView
        private val ivAvatar: ImageView? = itemView.findViewById(R.id.iv_item_song_avatar)
        private val tvTitle: AutoLinkTextView? = itemView.findViewById(R.id.tv_item_song_title)
        private val tvArtist: AutoLinkTextView? = itemView.findViewById(R.id.tv_item_song_artist)
        private val tvDuration: TextView? = itemView.findViewById(R.id.tv_item_song_duration)
        private val btnMore: ImageButton? = itemView.findViewById(R.id.ib_item_song_more)
        private val selectButton: RadioButton? = itemView.findViewById(R.id.radio_button)
        private val vDivLine: View? = itemView.findViewById(R.id.v_div_line)

        init {
            btnMore?.visibility = View.GONE
        }

        // Asks the listener to select the song at this position, or to deselect it when it is already the selected one
        private fun notifySelectionChanged() {
            // bindingAdapterPosition is -1 when the holder is not bound; the size check guards
            // against a list replaced since binding.
            val pos = bindingAdapterPosition
            if (pos == -1 || pos >= mData.size) return
            val song: Song = mData[pos]
            // Example: with selectedSongId 5, a song with id 5 is sent with false (deselect), and
            // one with id 7 or null is sent with true.
            if (song.id == null || song.id != selectedSongId) {
                if (mListener != null) {
                    mListener!!.onItemToggled(mData[pos], true)
                }
            }  else if (mListener != null) {
                mListener!!.onItemToggled(song, false)
            }
        }

        private fun onCheckBoxClicked(song: Song, adt: MyMusicAdapter, view: View) {
            // Flips the flag on the Song object itself, so the change stays in mData across
            // rebinds.
            song.isCheckBoxSelected = !song.isCheckBoxSelected
            adt.mListener?.onItemChosen(song)
        }

        private fun onTitleClicked(song: Song, adt: MyMusicAdapter, view: View) {
            song.isCheckBoxSelected = !song.isCheckBoxSelected
            adt.mListener?.onItemChosen(song)
        }

        private fun onItemClicked(song: Song, adt: MyMusicAdapter, view: View) {
            song.isCheckBoxSelected = !song.isCheckBoxSelected
            adt.mListener?.onItemChosen(song)
        }

        private fun onMoreClicked(holder: SongViewHolder, view: View) {
            holder.notifySelectionChanged()
        }

        override fun setBoundPosition(position: Int) {
            super.setBoundPosition(position)
            // Runs from onBindViewHolder for each row shown.
            val song: Song = mData[position]
            // A failure while binding song info is logged so the rest of the row still binds.
            try {
                SongsAdapter.bindSongInfo(context.applicationContext, song, tvTitle, tvArtist, tvDuration, ivAvatar)
            } catch (e: Exception) {
                DebugLog.loge(e)
            }
            selectButton?.isChecked = song.id != null && song.id == selectedSongId
            // Matches the current song by its data value, not by id.
            if (MusicPlayer.getCurrentSong().data == song.data) {
                // tvTitle and tvArtist are forced non-null here, so the layout must contain them.
                tvTitle!!.setTextColor(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_accent_color)))
            } else {
                tvTitle!!.setTextColor(ContextCompat.getColor(context, MusicUtils.getThemeResId(context, R.attr.home_text_main_color)))
            }
            // Listeners are set again on each bind so they use this row's song and not one from a
            // recycled row.
            tvArtist!!.setOnClickListener { view: View -> onCheckBoxClicked(song, this@MyMusicAdapter, view) }
            tvTitle.setOnClickListener { view: View -> onTitleClicked(song, this@MyMusicAdapter, view) }
            itemView.setOnClickListener { view: View -> onItemClicked(song, this@MyMusicAdapter, view) }

            if (PreferenceHelper.hideDivLineEnabled)  vDivLine?.visibility = View.GONE
            else vDivLine?.visibility = View.VISIBLE

            // The radio button goes to notifySelectionChanged and does not call onItemChosen.
            selectButton?.setOnClickListener { v ->
                onMoreClicked(this, v)
            }
        }
    }
}
