/*
 * show stores the starting ratio's ordinal in the arguments, and onViewCreated reads it back into
 * selectedRatio before painting. Each ratio's tap handler sets selectedRatio, repaints through
 * updateRatioViews and logs an event. Done hands the final selectedRatio to the constructor
 * callback. updateRatioViews uses the view fields filled in by setupViews, and its null-safe calls
 * do nothing while those fields are still null.
 */
package com.obralix.music.ui.photo.create_video.preview.ratio

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import analytics.FirebaseEvents
import app.ui.sheet.BaseBottomSheetFragment
import com.toh.mp3.music.player.R
import com.obralix.music.utils.MusicUtils

/**
 * Lets the user pick one of the four Ratio values. The choice reaches onRatioSelected only through
 * Done; Cancel reports nothing. The fragment manager restores the sheet without the opener's
 * callback, so a restored sheet closes.
 */
class RatioBottomSheet(
    private val onRatioSelected: (Ratio) -> Unit = {},
) : BaseBottomSheetFragment() {

    companion object {
        /**
         * ratioIndex is an ordinal into Ratio.entries: 0 is 1:1, 1 is 16:9, 2 is 9:16 and 3 is
         * 4:3. Any other value throws when onViewCreated indexes the entries.
         */
        fun show(
            fragmentManager: FragmentManager,
            ratioIndex: Int,
            callback: (Ratio) -> Unit,
        ) {
            val args = Bundle()
            val bottomSheet = RatioBottomSheet(callback).apply {
                args.putInt("extra_ratio", ratioIndex)
                arguments = args
            }
            // The class's canonical name serves as the fragment tag.
            bottomSheet.show(fragmentManager, RatioBottomSheet::class.java.canonicalName)
        }
    }

    // The theme colors are resolved on first use, which needs an attached context, and are then
    // cached for the sheet's lifetime.
    private val colorNormal by lazy {
        MusicUtils.getThemeColor(context, R.attr.home_text_main_color)
    }
    private val colorActive by lazy {
        MusicUtils.getThemeColor(context, R.attr.home_accent_color)
    }
    private val bgRatioDefault by lazy { R.drawable.bg_ratio_default }
    private val bgRatioActive by lazy { R.drawable.bg_ratio_active }

    // Each ratio has four views: the container and the touch area both select it, the frame takes
    // the background and the label takes the text color.
    private var ratio11Container: ViewGroup? = null
    private var ratio11Frame: ViewGroup? = null
    private var ratio11Label: TextView? = null
    private var ratio11Touch: ViewGroup? = null

    private var ratio16x9Container: ViewGroup? = null
    private var ratio16x9Frame: ViewGroup? = null
    private var ratio16x9Label: TextView? = null
    private var ratio16x9Touch: ViewGroup? = null

    private var ratio9x16Container: ViewGroup? = null
    private var ratio9x16Frame: ViewGroup? = null
    private var ratio9x16Label: TextView? = null
    private var ratio9x16Touch: ViewGroup? = null

    private var ratio4x3Container: ViewGroup? = null
    private var ratio4x3Frame: ViewGroup? = null
    private var ratio4x3Label: TextView? = null
    private var ratio4x3Touch: ViewGroup? = null

    // This value is used when the arguments carry no extra_ratio key, and it is also what Done
    // reports if nothing is tapped.
    private var selectedRatio = Ratio.RATIO_9_16

    override fun getLayoutResId(): Int = R.layout.bottom_sheet_ratio

    override fun setupData(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) dismiss()
    }

    override fun setupViews(view: View?) {
        ratio11Container = view?.findViewById(R.id.container_ratio_1_1)
        ratio11Frame = view?.findViewById(R.id.fl_ratio_1_1)
        ratio11Label = view?.findViewById(R.id.tv_1_1)
        ratio11Touch = view?.findViewById(R.id.fl_1_1)
        ratio16x9Container = view?.findViewById(R.id.container_ratio_16_9)
        ratio16x9Frame = view?.findViewById(R.id.fl_ratio_16_9)
        ratio16x9Label = view?.findViewById(R.id.tv_16_9)
        ratio16x9Touch = view?.findViewById(R.id.fl_16_9)
        ratio9x16Container = view?.findViewById(R.id.container_ratio_9_16)
        ratio9x16Frame = view?.findViewById(R.id.fl_ratio_9_16)
        ratio9x16Label = view?.findViewById(R.id.tv_9_16)
        ratio9x16Touch = view?.findViewById(R.id.fl_9_16)
        ratio4x3Container = view?.findViewById(R.id.container_ratio_4_3)
        ratio4x3Frame = view?.findViewById(R.id.fl_ratio_4_3)
        ratio4x3Label = view?.findViewById(R.id.tv_4_3)
        ratio4x3Touch = view?.findViewById(R.id.fl_4_3)

        // The negative button cancels without reporting, and the positive button confirms.
        view?.findViewById<AppCompatTextView?>(R.id.bt_btd_negative)?.setOnClickListener(::onCancelClick)
        view?.findViewById<AppCompatTextView?>(R.id.bt_btd_positive)?.setOnClickListener(::onDoneClick)
        // The container and the touch area share one handler, so a tap on either one selects the
        // same ratio.
        listOf(ratio11Container, ratio11Touch).forEach { it?.setOnClickListener(::onRatio11Click) }
        listOf(ratio16x9Container, ratio16x9Touch).forEach { it?.setOnClickListener(::onRatio16x9Click) }
        listOf(ratio9x16Container, ratio9x16Touch).forEach { it?.setOnClickListener(::onRatio9x16Click) }
        listOf(ratio4x3Container, ratio4x3Touch).forEach { it?.setOnClickListener(::onRatio4x3Click) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            if (containsKey("extra_ratio")) {
                // Ratio.entries indexes by ordinal, e.g. 3 gives RATIO_4_3. This reverses the
                // ordinal-based index that show stored.
                selectedRatio = Ratio.entries[getInt("extra_ratio")]
            }
        }
        updateRatioViews()
    }


    // Every ratio handler follows the same three steps, and only the ratio and the event label
    // differ between them.
    private fun onRatio11Click(view: View) {
        selectedRatio = Ratio.RATIO_1_1
        updateRatioViews()
        FirebaseEvents.logPopupEvent(
            "create_video_preview",
            "ration_1_1",
            "popup_ratio"
        )
    }

    private fun onRatio16x9Click(view: View) {
        selectedRatio = Ratio.RATIO_16_9
        updateRatioViews()
        FirebaseEvents.logPopupEvent(
            "create_video_preview",
            "ration_16_9",
            "popup_ratio"
        )
    }

    private fun onRatio9x16Click(view: View) {
        selectedRatio = Ratio.RATIO_9_16
        updateRatioViews()
        FirebaseEvents.logPopupEvent(
            "create_video_preview",
            "ration_9_16",
            "popup_ratio"
        )
    }

    private fun onRatio4x3Click(view: View) {
        selectedRatio = Ratio.RATIO_4_3
        updateRatioViews()
        FirebaseEvents.logPopupEvent(
            "create_video_preview",
            "ration_4_3",
            "popup_ratio"
        )
    }

    // Cancel leaves selectedRatio unreported, so the opener keeps whatever ratio it had before.
    private fun onCancelClick(view: View) {
        dismiss()
        FirebaseEvents.logPopupEvent(
            "create_video_preview",
            "cancel",
            "popup_ratio"
        )
    }

    // The callback still runs after dismiss and reads the field as it stands. The value is the
    // last ratio tapped, or the starting ratio if none was tapped.
    private fun onDoneClick(view: View) {
        dismiss()
        onRatioSelected(selectedRatio)
        FirebaseEvents.logPopupEvent(
            "create_video_preview",
            "done",
            "popup_ratio"
        )
    }

    // All four labels and frames are reset before one is highlighted, so at most one ratio ever
    // shows as active. For example, tapping 1:1 after 9:16 clears the 9:16 highlight first.
    private fun updateRatioViews() {
        listOf(
            ratio11Label,
            ratio4x3Label,
            ratio16x9Label,
            ratio9x16Label,
        ).forEach { it?.setTextColor(colorNormal) }

        listOf(
            ratio11Frame,
            ratio16x9Frame,
            ratio9x16Frame,
            ratio4x3Frame,
        ).forEach { it?.setBackgroundResource(bgRatioDefault) }

        when (selectedRatio) {
            Ratio.RATIO_1_1 -> {
                ratio11Label?.setTextColor(colorActive)
                ratio11Frame?.setBackgroundResource(bgRatioActive)
            }

            Ratio.RATIO_4_3 -> {
                ratio4x3Label?.setTextColor(colorActive)
                ratio4x3Frame?.setBackgroundResource(bgRatioActive)
            }

            Ratio.RATIO_16_9 -> {
                ratio16x9Label?.setTextColor(colorActive)
                ratio16x9Frame?.setBackgroundResource(bgRatioActive)
            }

            else -> {
                ratio9x16Label?.setTextColor(colorActive)
                ratio9x16Frame?.setBackgroundResource(bgRatioActive)
            }
        }
    }
}
