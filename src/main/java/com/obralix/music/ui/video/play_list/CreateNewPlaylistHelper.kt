/*
 * Shows a non-cancelable dialog in which the user names and creates a video playlist. The text
 * field starts with a free default name taken from the playlist DAO. The Create button trims and
 * checks the text, inserts the row on the IO dispatcher, and then, back on the main thread, either
 * gives the new VideoPlaylist to the caller's callback and closes the dialog or shows an error
 * toast. Both buttons log a click event only when a source is given. A focus listener and a
 * delayed focus request bring up the soft keyboard after the dialog appears.
 */
package com.obralix.music.ui.video.play_list

import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.KeyboardUtils
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.videos.VideoPlaylist
import com.obralix.music.data.models.videos.VideoPlaylistEntity
import com.obralix.music.firebase.events.GeneralClickEvent
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.dialogutils.CommonDialogActionButtonOption
import com.obralix.music.utils.dialogutils.CommonDialogFragment
import com.obralix.music.utils.dialogutils.CommonDialogOptions
import com.utility.DebugLog
import com.utility.UtilsLib
import app.di.AppModule
import app.dialog.DialogUtils
import analytics.FirebaseEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateNewPlaylistHelper(
    private val context: BaseActivity,
    private val source: String?
) {
    private val playlistDao = AppModule.getInstance().videoDb.playlistDao
    /**
     * Counts up from 1 until the decimal text of countIndex is not found by contains on the DAO
     * result for the localized prefix, then appends that number to the prefix; for example, if the
     * result holds "1" and "2", the name ends in " 3".
     */
    private fun generateNewPlaylistName(): String {
        val newPlaylist = context.getString(R.string.lbl_new_playlist)
        val playlistNames = playlistDao.getPlaylistNamesWithPrefix(newPlaylist)
        var countIndex = 1
        while (playlistNames.contains(countIndex.toString())) countIndex++
        return String.format("%s %d", newPlaylist, countIndex)
    }

    /**
     * Time in epoch millis of the last showSoftInput from the focus listener; 0 means it has not
     * been shown, which turns off the 500 ms guard, and the value is shared by every dialog this
     * helper opens.
     */
    private var lastKeyboardShowTime = 0L
    /**
     * Returns the shown dialog fragment, or null when building or showing it throws.
     */
    fun showAddNewPlaylistDialog(callback: ((VideoPlaylist) -> Unit)?): CommonDialogFragment? {
        val view =
            context.layoutInflater.inflate(R.layout.view_add_new_video_playlist, null)
        val text = view.findViewById<EditText>(R.id.et_playlist_name)
        text.setText(generateNewPlaylistName())
        // Selecting the default name lets the first keystroke replace it.
        text.selectAll()
        val builder = CommonDialogOptions.Builder()
        builder.setTitleRes(R.string.str_btn_add_new_playlist)
            .setCancelable(false)
            .setCustomView(view)
            .setActionButtonOptions(
                CommonDialogActionButtonOption.newPrimaryButton(
                    MusicUtils.getThemeColor(
                        context,
                        R.attr.home_accent_color
                    ), R.string.action_create,
                    { _, dialog ->
                        source?.let {
                            FirebaseEvents.logClickEvent(
                                GeneralClickEvent(
                                    it, "create",
                                    "popup_add_new_playlist"
                                )
                            )
                        }
                        // Trimming removes every char up to and including the space, so a name of
                        // only whitespace counts as empty.
                        val playlistName = text.text.toString().trim { it <= ' ' }
                        if (playlistName.isEmpty()) {
                            MusicUtils.showToastRes(
                                context,
                                R.string.str_msg_playlist_name_empty,
                                ""
                            )
                            // Leaves only the click lambda, without dismissing, so the user can
                            // fix the name in the still-open dialog.
                            return@newPrimaryButton
                        }
                        // The insert runs in the activity's lifecycleScope, so it ends with the
                        // activity, and the UI work switches back to Main.
                        context.lifecycleScope.launch(Dispatchers.IO) {
                            val result = playlistDao.insertPlaylist(VideoPlaylistEntity(playlistName))
                            withContext(Dispatchers.Main) {
                                // The value the DAO returns becomes the new playlist's id; a
                                // negative value counts as a failed insert and keeps the dialog
                                // open.
                                if (result > -1) {
                                    callback?.invoke(VideoPlaylist(result, playlistName))
                                    UtilsLib.hideKeyboard(context, text)
                                    dialog.dismiss()
                                } else {
                                    MusicUtils.showToastRes(
                                        context,
                                        R.string.str_msg_playlist_name_exist,
                                        "create_playlist_fail"
                                    )
                                }
                            }
                        }
                    }),
                CommonDialogActionButtonOption.newSecondaryButton(R.string.cancel, { _, dialog ->
                    source?.let {
                        FirebaseEvents.logClickEvent(
                            GeneralClickEvent(
                                it, "cancel",
                                "popup_add_new_playlist"
                            )
                        )
                    }
                    UtilsLib.hideKeyboard(context, text)
                    dialog.dismiss()
                })
            )
        try {
            // Each focus change is posted to the view's queue, so it runs after the focus change
            // has finished.
            text.onFocusChangeListener =
                View.OnFocusChangeListener { focusedView: View, hasFocus: Boolean ->
                    focusedView.post {
                        if (!hasFocus) {
                            KeyboardUtils.hideSoftInput(focusedView)
                            return@post
                        }
                        // The keyboard is shown only while the activity is started, not destroyed,
                        // and not already showing it.
                        if (context.isStarted && !context.isDestroyed && !KeyboardUtils.isSoftInputVisible(
                                context
                            )
                        ) {
                            // Avoid showing the keyboard again within 500 ms of the last time
                            if (lastKeyboardShowTime > 0 && System.currentTimeMillis() - lastKeyboardShowTime <= 500) return@post
                            KeyboardUtils.showSoftInput(focusedView)
                            lastKeyboardShowTime = System.currentTimeMillis()
                        }
                    }
                }
            // Asking for focus after 150 ms fires the listener above, which then opens the
            // keyboard.
            text.postDelayed({
                text?.requestFocus()
            }, 150)
            return DialogUtils.showDialogFragment(context, builder.build())
        } catch (e: Exception) {
            // Any exception is logged and the method falls through to return null.
            DebugLog.loge(e)
        }
        return null
    }
}
