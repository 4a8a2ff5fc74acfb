/*
 * A RecyclerView adapter lists backup files for the user to choose from. updateData swaps in a new
 * file list and listener and redraws every row. Each bind goes through the holder's
 * setBoundPosition, which shows the file's name, formatted size and age, and hands that file to
 * the listener when the row is tapped.
 */
package com.obralix.music.backup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.ui.base.BaseViewHolder
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.file.FileUtils
import java.io.File

class FileBackupAdapter : RecyclerView.Adapter<BaseViewHolder?>() {
    private val files: MutableList<File> = mutableListOf()
    private var listener: BackupFileChooserListener? = null

    /**
     * The files are copied into the adapter's own list, so a later change to the caller's list
     * does not show until this is called again.
     */
    fun updateData(data: List<File>, onListener: BackupFileChooserListener) {
        files.clear()
        files.addAll(data)
        listener = onListener
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return files.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_file_restore, parent, false)
        return FileViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // All row filling happens in FileViewHolder.setBoundPosition.
        holder.setBoundPosition(position)
    }

    interface BackupFileChooserListener {
        fun onFileSelected(file: File)
    }

    inner class FileViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val nameText: TextView = itemView.findViewById(R.id.tv_name)
        private val sizeText: TextView = itemView.findViewById(R.id.tv_size)
        private val timeText: TextView = itemView.findViewById(R.id.tv_time_created)
        override fun setBoundPosition(position: Int) {
            super.setBoundPosition(position)
            // The click handler captures this file, and rebinding a recycled holder replaces it
            // with the new position's file.
            val file = files[position]
            nameText.text = file.name
            sizeText.text = FileUtils.formatFileSize(file.length())
            // The age shown comes from the file's last-modified time in milliseconds.
            timeText.text = MusicUtils.timeAgo(itemView.context, file.lastModified())
            itemView.setOnClickListener { v: View? ->
                if (listener != null) {
                    listener!!.onFileSelected(file)
                }
            }
        }
    }
}
