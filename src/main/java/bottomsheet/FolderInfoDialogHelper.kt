/*
 * Shows a one-button dialog titled with the video folder's name. Its body is the folder path on
 * one line and the number of videos on the next.
 */
package bottomsheet

import androidx.appcompat.app.AppCompatActivity
import analytics.FirebaseEvents
import app.dialog.DialogUtils
import com.obralix.music.data.models.videos.VideoFolder
import com.toh.mp3.music.player.R

/**
 * Info dialog of a video folder: its name, location and number of videos.
 */
object FolderInfoDialogHelper {
    fun showFolderInfo(activity: AppCompatActivity, folder: VideoFolder, screenName: String?) {
        DialogUtils.createDialogBuilder(activity)
            .title(folder.name)
            .content(folder.folderPath + "\n" + activity.getString(R.string.str_lbl_no_of_videos) + " " + folder.count)
            .positiveText(R.string.str_ok)
            .onPositive { dialog, _ ->
                dialog.dismiss()
                // OK closes the dialog and logs a popup event under the caller's screen name,
                // which may be null.
                FirebaseEvents.logPopupEvent(screenName, "ok", "popup_info")
            }
            .show()
    }
}
