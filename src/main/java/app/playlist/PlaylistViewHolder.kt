/*
 * Binds one playlist to a row and forwards taps on the row, its title or its more button to the
 * callback passed in at construction. bind sets the playlist field and the click handlers read it,
 * so taps before the first bind do nothing. Unlike PlaylistItemHolder, it leaves the more button
 * and the ad children as they are and picks the icon from the playlist id.
 */
package app.playlist

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.PlaylistSpecial
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.DebouncedClickListener

class PlaylistViewHolder(
    view: View,
    private val mPlayListCallBack: PlaylistAdapter.PlayListCallback
) : RecyclerView.ViewHolder(view) {
    private val avatarView: ImageView = view.findViewById(R.id.iv_playlist_avatar)
    private val titleView: TextView = view.findViewById(R.id.tv_playlist_title)
    private val countView: TextView = view.findViewById(R.id.tv_playlist_count)
    private val moreButton: ImageButton = view.findViewById(R.id.ib_item_playlist_more)
    private val contentView: ViewGroup = view.findViewById(R.id.rl_content_view)
    private val adsContainer: ViewGroup? = view.findViewById(R.id.item_ads_container)
    private val divider: View? = view.findViewById(R.id.v_div_line)

    /**
     * Readable from outside so callers can see which playlist a row shows; only bind changes it.
     */
    var playlist: VideoPlaylist? = null
        private set

    init {
        listOf(titleView, view).forEach {
            it.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    playlist?.let {
                        mPlayListCallBack.onPlaylistClick(it)
                    }
                }
            })
        }
        moreButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                playlist?.let {
                    mPlayListCallBack.onPlaylistMore(it)
                }
            }
        })
    }

    /**
     * playlistId must not be null, because the icon lookup forces it and a null id throws.
     */
    fun bind(playList: VideoPlaylist) {
        playlist = playList
        // Hides the ad slot but does not remove its child views.
        adsContainer?.visibility = View.GONE
        contentView.visibility = View.VISIBLE
        titleView.text = playList.displayName
        val count = playList.videoCount
        // A count above one gets the plural string; 0, 1 or null get the singular.
        var childText =
            if (count != null && count > 1) countView.context.getString(R.string.videos) else countView.context.getString(
                R.string.video
            )
        val text = String.format("%d %s", count, childText)
        countView.text = text
        // The divider follows the preference on every bind, so rebinding picks up a changed
        // setting.
        val hideDivLineEnabled = PreferenceHelper.hideDivLineEnabled
        if (hideDivLineEnabled)
            divider?.hide()
        else
            divider?.show()
        avatarView.setImageResource(PlaylistSpecial.getIconResource(playList.playlistId!!))
    }
}
