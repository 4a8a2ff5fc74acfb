/*
 * Lists the music libraries inside the create-video flow and ties the list's selection to the
 * activity-scoped CreateVideoViewModel. Radio toggles write the library, or null, into the view
 * model. libraryLiveData then flows back to the adapter as selectedIndex through the entry's
 * ordinal, so the view model decides which row is checked. Tapping a row opens DialogChooseMusic
 * for that library. The Next button opens the transition screen, but first asks for confirmation
 * when the view model reports no music. The selection survives recreation through the instance
 * state bundle.
 */
package com.obralix.music.ui.photo.create_video.choose_music.music_library

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import analytics.FirebaseEvents
import app.dialog.DialogUtils
import app.ui.decoration.GridSpacingItemDecoration
import com.toh.mp3.music.player.R
import com.obralix.music.ui.base.AsyncFragment
import com.obralix.music.ui.photo.create_video.CreateVideoViewModel
import com.obralix.music.ui.photo.create_video.choose_music.DialogChooseMusic
import com.obralix.music.ui.photo.create_video.choose_music.MusicChooserCallback
import com.obralix.music.utils.FragmentNavigator
import com.obralix.music.utils.getSerializableCompat
import transition.ChooseTransitionFragment

class MusicLibraryFragment : AsyncFragment(), MusicChooserCallback<MusicLibrary> {

    private var recyclerView: RecyclerView? = null
    private var nextButton: Button? = null
    private var viewModel: CreateVideoViewModel? = null

    private var chooseMusicDialog: DialogChooseMusic? = null

    /**
     * Built once per fragment instance, with this fragment as its callback.
     */
    private val adapter: MusicLibraryAdapter by lazy {
        MusicLibraryAdapter(this)
    }

    private fun setupRecyclerView() {
        recyclerView?.adapter = adapter
    }

    private fun setupNextButton() {
        nextButton?.setOnClickListener {
            @Suppress("IfThenToElvis")
            if (viewModel != null && viewModel!!.hasMusic()) {
                FragmentNavigator.addFragment(
                    baseActivity,
                    ChooseTransitionFragment.newInstance(),
                    R.id.content,
                    false,
                    false
                )
            } else {
                showSkipAudioDialog {
                    FragmentNavigator.addFragment(
                        baseActivity,
                        ChooseTransitionFragment.newInstance(),
                        R.id.content,
                        false,
                        false
                    )
                }
            }

            // The event is logged on every tap, before any answer to the skip dialog.
            FirebaseEvents.logPopupEvent(
                getTrackingName(),
                "next"
            )
        }
    }

    private fun observeViewModel() {
        // The observer is bound to the view's lifecycle, so it stops when the view is destroyed. A
        // null value gives -1 and clears every radio. For example, a library with ordinal 1 checks
        // the second row.
        viewModel?.libraryLiveData?.observe(viewLifecycleOwner) {
            adapter.selectedIndex = it?.ordinal ?: -1
        }
    }

    private fun bindViews() {
        recyclerView = view?.findViewById(R.id.rv_items)
        nextButton = view?.findViewById(R.id.btnNext)
        recyclerView?.addItemDecoration(GridSpacingItemDecoration())
    }

    override fun getTrackingName(): String {
        return "music_library"
    }

    override fun onItemToggled(item: MusicLibrary, on: Boolean) {
        if (on) {
            viewModel?.selectMusicLibrary(item)
        } else {
            // Passing null is how a deselect clears the shared selection.
            viewModel?.selectMusicLibrary(null)
        }
    }

    override fun onItemChosen(item: MusicLibrary) {
        FirebaseEvents.logPopupEvent(getTrackingName(), "item_clicked")
        // Prevents a second dialog from opening on repeated taps while the first is still
        // attached.
        if (chooseMusicDialog?.isAdded == true) {
            return
        }
        // The library is passed by ordinal. If newInstanceFromLibrary returns null, nothing is
        // shown and the field becomes null, so the next tap tries again.
        chooseMusicDialog = DialogChooseMusic
            .newInstanceFromLibrary(item.ordinal, getTrackingName())
            ?.apply {
                show(childFragmentManager, DialogChooseMusic.TAG)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using the activity as scope shares this view model with other fragments hosted by the
        // same activity.
        viewModel = ViewModelProvider(requireActivity())[CreateVideoViewModel::class.java]
        // On recreation, the saved library is pushed back into the view model, and the observer
        // later turns it into the checked row.
        if (savedInstanceState != null) {
            val musicLibrary = savedInstanceState
                .getSerializableCompat("KEY_MUSIC_LIBRARY", MusicLibrary::class.java)
            if (musicLibrary != null) {
                viewModel?.selectMusicLibrary(musicLibrary)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written when no library is selected, so a later restore reads null and leaves
        // the view model unchanged.
        viewModel?.libraryLiveData?.value?.let {
            outState.putSerializable("KEY_MUSIC_LIBRARY", it)
        }
    }

    override fun getScreenTag(): String {
        return getTrackingName()
    }

    fun showSkipAudioDialog(runnable: Runnable) {
        // Without a context no dialog is shown and the runnable never runs, so Next does nothing
        // in that case.
        if (context != null) {
            DialogUtils.createDialogBuilder(context)
                .content(R.string.str_skip_audio_confirm)
                .negativeText(R.string.cancel)
                .onNegative { dialog, which ->
                    FirebaseEvents.logPopupEvent(
                        getTrackingName(),
                        "cancel",
                        "popup_skip_audio"
                    )
                }
                .positiveText(R.string.str_ok)
                .onPositive { dialog, which ->
                    runnable.run()
                    // The ok event is logged after the navigation has already been requested.
                    FirebaseEvents.logPopupEvent(
                        getTrackingName(),
                        "ok",
                        "popup_skip_audio"
                    )
                }.build().show()
        }
    }

    override fun onContentCreated(mContentView: View, savedInstanceState: Bundle?) {
        // Views must be found first, because the later calls use the nullable fields that
        // bindViews fills. In any other order those calls would silently do nothing.
        bindViews()
        setupNextButton()
        setupRecyclerView()
        observeViewModel()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_music_library
    }

    companion object {
        fun newInstance(): MusicLibraryFragment {
            return MusicLibraryFragment()
        }
    }

}
