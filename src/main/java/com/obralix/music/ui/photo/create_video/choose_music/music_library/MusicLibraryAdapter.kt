/*
 * Shows every MusicLibrary entry as a row with a preview image, a title and a radio button. The
 * radio button is checked only for the row at selectedIndex. Tapping a row reports its entry
 * through onItemChosen. Tapping the radio button reports onItemToggled, passing false when that
 * row is already selected and true otherwise. The adapter never changes selectedIndex on a click,
 * so the owner must set it, and that redraws all rows.
 */
package com.obralix.music.ui.photo.create_video.choose_music.music_library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.ui.photo.create_video.choose_music.MusicChooserCallback

class MusicLibraryAdapter(
    private val listener: MusicChooserCallback<MusicLibrary>? = null
) : RecyclerView.Adapter<MusicLibraryAdapter.MusicLibraryViewHolder>() {

    private val libraries: ArrayList<MusicLibrary> = arrayListOf()
    /**
     * -1 means no row is checked, because no position equals it. Assigning the current value
     * returns early and skips a full redraw.
     */
    var selectedIndex: Int = -1
        set(value) {
            if (field == value) return
            field = value
            notifyDataSetChanged()
        }

    init {
        // The list is filled once in enum order, so each row's position equals its entry's
        // ordinal, and selectedIndex depends on this.
        libraries.addAll(MusicLibrary.entries)
    }

    override fun getItemCount(): Int {
        return libraries.size
    }

    override fun onBindViewHolder(holder: MusicLibraryViewHolder, position: Int) {
        holder.bind(libraries[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicLibraryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_music_library,
            parent,
            false
        )
        return MusicLibraryViewHolder(view)
    }

    inner class MusicLibraryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var position: Int = 0
        private val previewImage: ImageView = view.findViewById(R.id.iv_preview)
        private val titleText = view.findViewById<TextView>(R.id.tv_title)
        private val radioButton = view.findViewById<RadioButton>(R.id.radio_button)

        init {
            view.setOnClickListener {
                onItemClick()
            }
            radioButton?.setOnClickListener {
                onRadioClick()
            }
        }

        private fun onItemClick() {
            val adapterPos = adapterPosition
            // adapterPosition is -1 while a row has no valid position, so this range check stops
            // an out-of-bounds lookup before the callback runs.
            if (adapterPos < 0 || adapterPos >= libraries.size) return
            listener?.onItemChosen(libraries[adapterPos])
        }

        private fun onRadioClick() {
            toggleSelection()
        }

        fun bind(musicLibrary: MusicLibrary, index: Int) {

            position = index

            previewImage.setImageResource(musicLibrary.previewResourceId)
            titleText.setText(musicLibrary.title)
            titleText?.isSelected = true

            // Each bind resets the check from selectedIndex. For example, a selectedIndex of 2
            // checks only the third row.
            radioButton.isChecked = index == selectedIndex

        }

        private fun toggleSelection() {
            val adapterPos = adapterPosition
            val shouldUnSelect = adapterPos == selectedIndex
            if (adapterPos == -1 || adapterPos >= libraries.size)
                return

            // A click on the already selected row asks to clear the selection, and a click on any
            // other row asks to select that row. The radio's visible state is fixed on the next
            // bind.
            if (shouldUnSelect) {
                listener?.onItemToggled(libraries[adapterPos], false)
            } else {
                listener?.onItemToggled(libraries[adapterPos], true)
            }
        }
    }
}
