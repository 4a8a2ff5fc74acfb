/*
 * Shows a bottom sheet with a photo's title, path, file size, date added and resolution, plus an
 * OK button that logs a click and closes the sheet. The companion's show puts the photo and screen
 * name into the fragment arguments. onCreate reads them back, and setupViews relies on the photo
 * read there. Without a photo, the views keep their layout defaults.
 */
package photoinfo

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import analytics.FirebaseEvents
import androidx.appcompat.app.AppCompatActivity
import app.ui.sheet.BaseBottomSheetFragment
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.firebase.events.GeneralClickEvent
import com.obralix.music.utils.PhotoUtils
import com.obralix.music.utils.file.FileUtils
import java.io.File

class PhotoInfoBottomSheet : BaseBottomSheetFragment() {
    private var photo: Photo? = null
    private var screenName: String? = null

    override fun getLayoutResId(): Int = R.layout.bottom_sheet_photo_info
    override fun setupData(bundle: Bundle?) {}

    override fun setupViews(rootView: View) {
        // Leaves every field unfilled when no photo came through the arguments.
        val photoLocal = this.photo ?: return
        val tvVideoName = rootView.findViewById<TextView>(R.id.tv_video_name)
        val tvLocation = rootView.findViewById<TextView>(R.id.tv_location)
        val tvFileSize = rootView.findViewById<TextView>(R.id.tv_file_size)
        val tvDateAdded = rootView.findViewById<TextView>(R.id.tv_file_date_added)
        val tvResolution = rootView.findViewById<TextView>(R.id.tv_resolution)

        tvVideoName.text = photoLocal.title
        tvLocation.text = photoLocal.data
        // The size is read from the file at the photo's path when the view is set up;
        // File.length() gives 0 for a missing file.
        tvFileSize.text = FileUtils.formatFileSize(File(photoLocal.data).length())
        // For example, width 1920 and height 1080 give "1920x1080".
        val resolutionStr = String.format("%dx%d", photoLocal.width, photoLocal.height)
        tvResolution.text = resolutionStr
        val dateFormatted = PhotoUtils.formatDateAdded(requireContext(), photoLocal, FileUtils.getDateFormat(context))
        tvDateAdded.text = dateFormatted

        rootView.findViewById<TextView>(R.id.tv_ok).setOnClickListener { onOkClick(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            if (args.containsKey("EXTRA_PHOTO")) {
                // Below API 33 the untyped getSerializable is cast with as?, so a value that is
                // not a Photo becomes null; from API 33 on, the typed overload is used.
                photo = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    args.getSerializable("EXTRA_PHOTO") as? Photo
                } else {
                    args.getSerializable("EXTRA_PHOTO", Photo::class.java)
                }
            }
            // A null screen name stops the OK click from being logged, but the sheet is still
            // dismissed.
            screenName = args.getString("EXTRA_SCREEN_NAME")
        }
    }

    private fun onOkClick(view: View) {
        screenName?.let { FirebaseEvents.logClickEvent(GeneralClickEvent(it, "ok", "popup_info")) }
        this.dismiss()
    }

    companion object {
        private val TAG: String = PhotoInfoBottomSheet::class.java.simpleName

        fun getTag(): String = TAG

        fun show(activity: AppCompatActivity?, photo: Photo?, screenName: String?): PhotoInfoBottomSheet? {
            // The tag lookup keeps a second sheet from opening while one is present. The method
            // returns null when the activity is null or a sheet already exists.
            if (activity != null && activity.supportFragmentManager.findFragmentByTag(getTag()) == null) {
                val bottomSheetFragment = PhotoInfoBottomSheet()
                val args = Bundle()
                args.putSerializable("EXTRA_PHOTO", photo)
                args.putString("EXTRA_SCREEN_NAME", screenName)
                bottomSheetFragment.arguments = args
                bottomSheetFragment.show(activity.supportFragmentManager, getTag())
                return bottomSheetFragment
            }
            return null
        }
    }
}
