/*
 * Shows a popup beside an anchor view where the user picks ChooseType.PHOTO or
 * ChooseType.FOLDER_MEDIA. The constructor inflates the layout and wires both rows to selectType.
 * show() checks the radio button for currentType and places the window above or below the anchor.
 * A tap stores the new type, passes it to the callback, dismisses the window and logs a popup
 * event with screenName. currentType persists between show() calls, so a later show() marks the
 * last choice.
 */
package popup

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton
import analytics.FirebaseEvents
import com.toh.mp3.music.player.R
import com.obralix.music.ui.photo.create_video.choose_photo.popup.ChooseType
import com.obralix.music.utils.MusicUtils

/**
 * context must be an Activity, because show() casts it to reach the window manager; any other
 * Context makes show() throw ClassCastException.
 */
class ChooseTypePopup(
    private val context: Context,
    private val anchorView: View,
    private var currentType: ChooseType,
    private val screenName: String?,
    private val callback: (ChooseType) -> Unit
) {
    private val popupWindow: PopupWindow

    init {
        val contentView: View =
            LayoutInflater.from(context).inflate(R.layout.popup_choose_photo_filter, null)

        // The final true makes the window focusable; together with isOutsideTouchable, a touch
        // outside the popup dismisses it.
        popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow.isOutsideTouchable = true

        val elevation = 12f
        popupWindow.elevation = elevation

        contentView.findViewById<View>(R.id.fl_photo).setOnClickListener { v: View? ->
            onPhotoClicked(v)
        }
        contentView.findViewById<View>(R.id.fl_folder).setOnClickListener { v: View? ->
            onFolderClicked(v)
        }
    }

    private fun onPhotoClicked(view: View?) {
        selectType(ChooseType.PHOTO)
        FirebaseEvents.logPopupEvent(screenName, "photo", "popup_filter_photo")
    }

    private fun onFolderClicked(view: View?) {
        selectType(ChooseType.FOLDER_MEDIA)
        FirebaseEvents.logPopupEvent(screenName, "folder_media", "popup_filter_photo")
    }

    /**
     * currentType is set before the callback runs and before the dismiss, so the next show()
     * reflects this choice.
     */
    private fun selectType(type: ChooseType) {
        currentType = type
        callback.invoke(type)
        popupWindow.dismiss()
    }

    /**
     * Both buttons are cleared first, so at most one stays checked; a type not listed in the when
     * leaves both unchecked.
     */
    private fun updateCheckedState() {
        val contentView: View = popupWindow.contentView

        val cbPhotoVideo: RadioButton = contentView.findViewById(R.id.cb_photo)
        val cbFolder: RadioButton = contentView.findViewById(R.id.cb_folder)
        cbPhotoVideo.isChecked = false
        cbFolder.isChecked = false
        when (currentType) {
            ChooseType.PHOTO -> cbPhotoVideo.isChecked = true
            ChooseType.FOLDER_MEDIA -> cbFolder.isChecked = true
            else -> {}
        }
    }

    fun show() {
        updateCheckedState()

        // anchorRect is built in screen coordinates, which are the same coordinates the offsets
        // passed to showAtLocation use.
        val locations: IntArray = IntArray(2)
        anchorView.getLocationOnScreen(locations)
        val anchorRect: Rect = Rect()
        anchorRect.left = locations.get(0)
        anchorRect.top = locations.get(1)
        anchorRect.right = anchorRect.left + anchorView.getWidth()
        anchorRect.bottom = anchorRect.top + anchorView.getHeight()

        val displayMetrics: DisplayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay
            .getMetrics(displayMetrics)

        // getDimension returns pixels, and toInt truncates them.
        val dpThresholdOneItem: Int =
            context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item).toInt()
        val arrowDp: Int = context.getResources().getDimension(R.dimen.dp_popup_arrow).toInt()

        // START or END keeps the x offset measured from the leading edge in right-to-left layouts.
        val gravity = (if (MusicUtils.isRtlLayout(context)) Gravity.END else Gravity.START)
        // Show below the anchor when there is not enough room above it
        if (anchorRect.top < dpThresholdOneItem * 5 + anchorView.getHeight()) {
            // TOP gravity measures y from the top of the screen. For example, with a threshold of
            // 48 and an anchor height of 40, the anchor's top must be at least 280. An anchor at
            // top 200 therefore shows the popup below it, at bottom minus arrowDp, so the arrow
            // overlaps the anchor.
            popupWindow.showAtLocation(
                anchorView,
                gravity or Gravity.TOP,
                anchorView.getWidth() / 2,
                anchorRect.bottom - arrowDp
            )
        } else {
            // BOTTOM gravity measures y up from the screen bottom. For example, with heightPixels
            // 1920 and an anchor top of 1500, the popup's bottom sits at 420 minus arrowDp,
            // overlapping the anchor's top edge by the arrow size.
            popupWindow.showAtLocation(
                anchorView,
                gravity or Gravity.BOTTOM,
                anchorView.getWidth() / 2,
                (displayMetrics.heightPixels - anchorRect.top) - arrowDp
            )
        }
        popupWindow.getContentView().requestLayout()
    }
}
