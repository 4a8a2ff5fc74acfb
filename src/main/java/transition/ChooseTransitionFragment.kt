/*
 * Shows seven transition choices for a photo video, keeps the chosen one as an integer code, and
 * hands that code to an activity-scoped CreateVideoViewModel when the user asks to create the
 * video. The code moves through three places: onCreate copies a saved code into the view model,
 * bindViews reads it back into selectedTransition, and each option tap overwrites it and calls
 * updateSelectionUi so that only the matching outline shows. onSaveInstanceState writes
 * selectedTransition out so that a recreated fragment follows the same path again. The create
 * button then stores the code and adds the preview screen.
 */
package transition

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import analytics.FirebaseEvents
import com.toh.mp3.music.player.R
import com.obralix.ads.AdsModule
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.photo.create_video.CreateVideoViewModel
import com.obralix.music.ui.photo.create_video.preview.PreviewPhotoFragment
import com.obralix.music.ui.photo.create_video.transformer.ChipModelReader
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.FragmentNavigator
import java.util.Locale

open class ChooseTransitionFragment: BaseFragment() {

    companion object {
        fun newInstance(): ChooseTransitionFragment = ChooseTransitionFragment()
    }

    /**
     * Obtained from the activity's ViewModelProvider, so other fragments of the same activity that
     * request this class get the same instance and its effect mode.
     */
    private var viewModel: CreateVideoViewModel? = null
    private var toolbar: Toolbar? = null

    /**
     * Tappable containers, one per option, each wired to the same handler as its label's parent.
     */
    private var noneGroup: ViewGroup? = null
    private var randomGroup: ViewGroup? = null
    private var zoomInGroup: ViewGroup? = null
    private var rotateGroup: ViewGroup? = null
    private var slideLeftGroup: ViewGroup? = null
    private var slideRightGroup: ViewGroup? = null
    private var fadeGroup: ViewGroup? = null


    /**
     * Highlight views: updateSelectionUi hides all seven, then shows only the one matching
     * selectedTransition.
     */
    private var noneOutline: View? = null
    private var randomOutline: View? = null
    private var zoomInOutline: View? = null
    private var rotateOutline: View? = null

    private var slideLeftOutline: View? = null
    private var slideRightOutline: View? = null
    private var fadeOutline: View? = null

    private var noneLabel: TextView? = null
    private var randomLabel: TextView? = null
    private var zoomInLabel: TextView? = null
    private var rotateLabel: TextView? = null

    private var slideLeftLabel: TextView? = null
    private var slideRightLabel: TextView? = null
    private var fadeLabel: TextView? = null

    private var nativeAdsContainer: ViewGroup? = null

    // 0 none, 1 zoom in, 2 rotate, 3 slide left, 4 slide right, 5 fade, 6 random
    private var selectedTransition = 0
    /**
     * Set from ChipModelReader in onCreate; it only changes the step count shown in the toolbar
     * title.
     */
    private var supportsTransitions = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportsTransitions = ChipModelReader.isChipSupported()
        viewModel = ViewModelProvider(requireActivity())[CreateVideoViewModel::class.java]
        // Runs only on recreation: the saved code reaches the view model before onViewCreated, so
        // bindViews picks it up as the current selection.
        if (savedInstanceState != null) {
            val mode = savedInstanceState.getInt("KEY_TRANSITION", 0)
            viewModel?.setEffectMode(mode)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_choose_transition, container, false)
        baseActivity.updateTheme(v)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        setupToolbar()
    }

    private fun setupToolbar() {
        toolbar?.setNavigationOnClickListener { v -> onToolbarNavigationClick(v) }
    }

    /**
     * An existing but empty photo list closes the whole activity when this screen resumes; a null
     * list leaves it open.
     */
    override fun onResume() {
        super.onResume()
        val currentViewModel = viewModel
        if (currentViewModel != null) {
            val photos = currentViewModel.photos
            if (photos != null && photos.isEmpty()) {
                activity?.finish()
            }
        }
    }

    private fun onToolbarNavigationClick(v: View) {
        baseActivity?.onBackPressed()
    }

    /**
     * Must run after onCreateView because every lookup goes through view; an id that is not found
     * leaves its field null, and the null-safe calls below then skip it.
     */
    private fun bindViews() {
        toolbar = view?.findViewById(R.id.toolbar)

        noneGroup = view?.findViewById(R.id.fr_none)
        randomGroup = view?.findViewById(R.id.fr_random)
        zoomInGroup = view?.findViewById(R.id.fr_zoom_in)
        rotateGroup = view?.findViewById(R.id.fr_rotate)

        slideLeftGroup = view?.findViewById(R.id.card_slide_left)
        slideRightGroup = view?.findViewById(R.id.card_slide_right)
        fadeGroup = view?.findViewById(R.id.card_fade)

        slideLeftOutline = view?.findViewById(R.id.view_slide_left_outline)
        slideRightOutline = view?.findViewById(R.id.view_slide_right_outline)
        fadeOutline = view?.findViewById(R.id.view_fade_outline)

        noneOutline = view?.findViewById(R.id.view_none_outline)
        randomOutline = view?.findViewById(R.id.view_random_outline)
        zoomInOutline = view?.findViewById(R.id.view_zoom_in_outline)
        rotateOutline = view?.findViewById(R.id.view_rotate_outline)

        noneLabel = view?.findViewById(R.id.tv_none)
        randomLabel = view?.findViewById(R.id.tv_random)
        zoomInLabel = view?.findViewById(R.id.tv_zoom_in)
        rotateLabel = view?.findViewById(R.id.tv_rotate)

        slideLeftLabel = view?.findViewById(R.id.tv_slide_left)
        slideRightLabel = view?.findViewById(R.id.tv_slide_right)
        fadeLabel = view?.findViewById(R.id.tv_fade)

        nativeAdsContainer = view?.findViewById(R.id.fl_native_ads)

        // Every label starts selected, and post defers clearing the none label until after this
        // method returns.
        listOf(noneLabel, randomLabel, zoomInLabel, rotateLabel, slideLeftLabel, slideRightLabel, fadeLabel).forEach { tv ->
            tv?.setSelected(true)
        }

        noneLabel?.post { clearNoneLabelSelection() }

        // Both numbers in the title are the same, e.g. "(2/2)" when chips are supported and
        // "(3/3)" otherwise.
        val toolbarVersion = if (supportsTransitions) 2 else 3
        toolbar?.setTitle(
            String.format(
                Locale.getDefault(),
                "%s (%d/%d)", getString(R.string.select_effect), toolbarVersion, toolbarVersion
            )
        )

        // Reads the code held by the view model, including one restored in onCreate; a null view
        // model gives 0, meaning none.
        selectedTransition = viewModel?.getEffectMode() ?: 0

        // The label's parent and the option container share one handler, so a tap on either
        // selects the option.
        listOf(noneLabel?.parent as? ViewGroup, noneGroup).forEach { v ->
            v?.setOnClickListener { v -> onNoneClick(v) }
        }

        listOf(randomLabel?.parent as? ViewGroup, randomGroup).forEach { v ->
            v?.setOnClickListener { v -> onRandomClick(v) }
        }

        listOf(zoomInLabel?.parent as? ViewGroup, zoomInGroup).forEach { v ->
            v?.setOnClickListener { v -> onZoomInClick(v) }
        }

        listOf(rotateLabel?.parent as? ViewGroup, rotateGroup).forEach { v ->
            v?.setOnClickListener { v -> onRotateClick(v) }
        }

        listOf(slideLeftLabel?.parent as? ViewGroup, slideLeftGroup).forEach { v ->
            v?.setOnClickListener { v -> onSlideLeftClick(v) }
        }

        listOf(slideRightLabel?.parent as? ViewGroup, slideRightGroup).forEach { v ->
            v?.setOnClickListener { v -> onSlideRightClick(v) }
        }

        listOf(fadeLabel?.parent as? ViewGroup, fadeGroup).forEach { v ->
            v?.setOnClickListener { v -> onFadeClick(v) }
        }

        view?.findViewById<Button>(R.id.btn_create_video)?.setOnClickListener { v ->
            onCreateVideoClick(v)
        }

        // Draws the initial highlight for the code read above, before any tap.
        updateSelectionUi()

        AdsModule.getInstance().showNativeAd(nativeAdsContainer)
    }


    private fun onCreateVideoClick(v: View) {
        // The view model receives the selection only here and in onCreate's restore, so option
        // taps alone leave its effect mode unchanged.
        viewModel?.setEffectMode(selectedTransition)
        FragmentNavigator.addFragment(
            baseActivity,
            PreviewPhotoFragment.newInstance(),
            io.paperdb.R.id.content,
            false,
            true
        )

        FirebaseEvents.logPopupEvent(trackingName, "create_video")
    }


    /**
     * Every option handler follows the same steps: set the code, redraw the outlines, then log the
     * option name under this screen's tracking name.
     */
    private fun onNoneClick(v: View) {
        selectedTransition = 0
        updateSelectionUi()
        FirebaseEvents.logPopupEvent(trackingName, "none")
    }

    private fun onRandomClick(v: View) {
        selectedTransition = 6
        updateSelectionUi()
        FirebaseEvents.logPopupEvent(trackingName, "random")
    }

    private fun onZoomInClick(v: View) {
        selectedTransition = 1
        updateSelectionUi()
        FirebaseEvents.logPopupEvent(trackingName, "zoom_in")
    }

    private fun onRotateClick(v: View) {
        selectedTransition = 2
        updateSelectionUi()
        FirebaseEvents.logPopupEvent(trackingName, "rotate")
    }

    private fun onSlideLeftClick(v: View) {
        selectedTransition = 3
        updateSelectionUi()
        FirebaseEvents.logPopupEvent(trackingName, "slide_left")
    }

    private fun onSlideRightClick(v: View) {
        selectedTransition = 4
        updateSelectionUi()
        FirebaseEvents.logPopupEvent(trackingName, "slide_right")
    }

    private fun onFadeClick(v: View) {
        selectedTransition = 5
        updateSelectionUi()
        FirebaseEvents.logPopupEvent(trackingName, "fade")
    }

    private fun updateSelectionUi() {

        // Hiding all seven first keeps at most one outline visible.
        listOf(
            noneOutline,
            randomOutline,
            zoomInOutline,
            rotateOutline,
            fadeOutline,
            slideLeftOutline,
            slideRightOutline
        ).forEach { v ->
            if (v != null) {
                v.hide()
            }
        }

        // Example: code 5 shows only fadeOutline; a code outside 0..6 matches no branch and leaves
        // every outline hidden.
        when (selectedTransition) {
            0 -> {
                val currentNoneOutline = noneOutline
                if (currentNoneOutline != null) {
                    currentNoneOutline.show()
                }
            }
            1 -> {
                val currentZoomInOutline = zoomInOutline
                if (currentZoomInOutline != null) {
                    currentZoomInOutline.show()
                }
            }
            2 -> {
                val currentRotateOutline = rotateOutline
                if (currentRotateOutline != null) {
                    currentRotateOutline.show()
                }
            }
            3 -> {
                val currentSlideLeftOutline = slideLeftOutline
                if (currentSlideLeftOutline != null) {
                    currentSlideLeftOutline.show()
                }
            }
            4 -> {
                val currentSlideRightOutline = slideRightOutline
                if (currentSlideRightOutline != null) {
                    currentSlideRightOutline.show()
                }
            }
            5 -> {
                val currentFadeOutline = fadeOutline
                if (currentFadeOutline != null) {
                    currentFadeOutline.show()
                }
            }
            6 -> {
                val currentRandomOutline = randomOutline
                if (currentRandomOutline != null) {
                    currentRandomOutline.show()
                }
            }
        }
    }

    private fun clearNoneLabelSelection() {
        noneLabel?.setSelected(false)
    }


    /**
     * Used as the screen name for every analytics event logged by this fragment.
     */
    public override fun getTrackingName(): String =
        "choose_transition"

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the on-screen choice even if it was never sent to the view model, and onCreate
        // reads it back under the same key.
        outState.putInt("KEY_TRANSITION", selectedTransition)
    }
}
