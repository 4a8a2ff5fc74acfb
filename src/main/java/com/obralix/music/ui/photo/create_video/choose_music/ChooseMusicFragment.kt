/*
 * Shows a two-page music picker inside the create-video flow: a library page and a device-music
 * page in a ViewPager2 that cannot be swiped, switched only by tapping the two tab containers.
 * onViewCreated binds views and listeners. onStart then builds the child list and adapter once and
 * posts selectInitialTab, which picks a page from the activity-scoped view model. Each tab switch
 * recolours the labels, moves the pager, updates child visibility and pushes the chosen child. The
 * fragment also acts as a ScreenStack over its children, passing push, remove and peek to the
 * child-screen helpers, with the pages map as storage.
 */
package com.obralix.music.ui.photo.create_video.choose_music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.toh.mp3.music.player.R
import com.obralix.music.firebase.events.screen_event.photo.CreateVideoChooseMusicEv
import com.obralix.music.ui.base.AsyncFragment
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.base.getCurrentChildScreen
import com.obralix.music.ui.base.getTopChildKey
import com.obralix.music.ui.base.isCurrentChildScreen
import com.obralix.music.ui.base.pushChildScreen
import com.obralix.music.ui.base.removeChildScreen
import com.obralix.music.ui.base.Screen
import com.obralix.music.ui.base.ScreenStack
import com.obralix.music.ui.photo.create_video.CreateVideoViewModel
import com.obralix.music.ui.photo.create_video.choose_music.music_library.MusicLibraryFragment
import com.obralix.music.ui.photo.create_video.choose_music.my_music.MyMusicFragment
import com.obralix.music.utils.DeviceUtils
import com.obralix.music.utils.MusicUtils
import analytics.FirebaseEvents
import androidx.viewpager2.adapter.FragmentStateAdapter
import java.util.Locale
import kotlin.reflect.KClass

open class ChooseMusicFragment : BaseFragment(), ScreenStack {

    private var myLibraryButton: TextView? = null
    private var myMusicButton: TextView? = null
    private var viewPager: ViewPager2? = null
    private var toolbar: Toolbar? = null

    private var viewModel: CreateVideoViewModel? = null

    private var myLibraryContainer: ViewGroup? = null
    private var myMusicContainer: ViewGroup? = null
    /**
     * Set in onResume and never cleared, so the pager setup in onStart runs only before this
     * instance's first resume; later onStart calls, such as after returning from the background,
     * skip it.
     */
    private var resumed = false

    /**
     * Index 0 is the library page and index 1 is my music; tab numbers index straight into this
     * list. It stays empty until onStart fills it.
     */
    private val fragments: ArrayList<AsyncFragment> = ArrayList()
    /**
     * Returned by getScreens as the backing map of the ScreenStack.
     */
    private val pages = LinkedHashMap<String, Screen>()

    companion object Factory {
        fun newInstance() = ChooseMusicFragment()
    }

    private fun onMusicLibraryClick(v: View) {
        selectTab(0)
        FirebaseEvents.logClickEvent(CreateVideoChooseMusicEv.MUSIC_LIBRARY)
    }

    private fun onMyMusicClick(v: View) {
        selectTab(1)
        FirebaseEvents.logClickEvent(CreateVideoChooseMusicEv.MY_MUSIC)
    }

    private fun initViews() {
        myMusicButton = view?.findViewById(R.id.btn_my_music)
        myMusicContainer = view?.findViewById(R.id.fl_my_music)
        myLibraryButton = view?.findViewById(R.id.btn_my_library)
        myLibraryContainer = view?.findViewById(R.id.fl_my_library)
        viewPager = view?.findViewById(R.id.view_pager)
        toolbar = view?.findViewById(R.id.toolbar)

        // Both labels stay selected; the active tab is shown instead through the containers'
        // selected state and the text colours set in selectTab.
        myMusicButton?.isSelected = true
        myLibraryButton?.isSelected = true

        // The step counter is fixed, giving the select_audio text followed by " (2/3)".
        toolbar?.title = String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.select_audio), 2, 3)
        // Limit the library label to half the screen width minus the container's horizontal padding
        myLibraryButton?.apply {
            // For example, a 1080 px wide screen with 24 px padding on each side gives 540 - 24 -
            // 24 = 492 px.
            maxWidth = (DeviceUtils.getScreenWidth(this@ChooseMusicFragment.context) / 2) - (myLibraryContainer?.paddingStart ?: 0) - (myLibraryContainer?.paddingEnd
                ?: 0)
        }
    }

    private fun selectInitialTab() {
        // A library value in the view model takes priority and opens tab 0. Without one, tab 1
        // opens when a song is already set, otherwise tab 0. checkCurrent is false so styling and
        // dispatch still run even though the pager already sits on item 0.
        val tab = if (viewModel?.libraryLiveData?.value == null) {
            if (viewModel?.songLiveData?.value != null) 1 else 0
        } else 0
        selectTab(tab, false)
    }

    private fun selectTab(tab: Int, checkCurrent: Boolean = true) {
        // Tapping the tab that is already shown returns here, so nothing is pushed again; the
        // click handlers still log their event afterwards.
        if (checkCurrent && tab == viewPager!!.currentItem) return
        when (tab) {
            0 -> {
                myLibraryContainer?.isSelected = true
                myLibraryButton?.setTextColor(ContextCompat.getColor(requireContext(), MusicUtils.getThemeResId(requireContext(), R.attr.home_text_main_color)))
                myMusicContainer?.isSelected = false
                myMusicButton?.setTextColor(ContextCompat.getColor(requireContext(), MusicUtils.getThemeResId(requireContext(), R.attr.home_text_second_color)))
                viewPager?.setCurrentItem(0)
            }
            1 -> {
                myMusicContainer?.isSelected = true
                myMusicButton?.setTextColor(ContextCompat.getColor(requireContext(), MusicUtils.getThemeResId(requireContext(), R.attr.home_text_main_color)))
                myLibraryContainer?.isSelected = false
                myLibraryButton?.setTextColor(ContextCompat.getColor(requireContext(), MusicUtils.getThemeResId(requireContext(), R.attr.home_text_second_color)))
                viewPager?.setCurrentItem(1)
            }
        }
        // Runs after the when block for any tab value, so the caller must pass 0 or 1 to stay
        // within the two-item list.
        dispatchTabSelected(tab)
    }

    private fun dispatchTabSelected(tab: Int) {
        if (fragments.isNotEmpty()) {
            // Only attached children are told their visibility, which is true just for the child
            // whose index matches tab.
            fragments.forEachIndexed { i, fragment -> if (fragment.isAdded) fragment.setUserVisible(i == tab) }
        }
        // Makes the selected child the current child screen, which peek and getTrackingName then
        // report.
        push(fragments[tab])
    }

    private fun setupListeners() {
        toolbar?.setNavigationOnClickListener(this::onNavigationClick)
        myLibraryContainer?.setOnClickListener(this::onMusicLibraryClick)
        myMusicContainer?.setOnClickListener(this::onMyMusicClick)
    }

    private fun onNavigationClick(v: View) {
        // Back goes through the activity's dispatcher, so its registered callbacks decide what
        // happens.
        baseActivity?.onBackPressedDispatcher?.onBackPressed()
    }

    override fun getScreenTag(): String {
        return super.getScreenTag()
    }

    override fun remove(screen: Screen) {
        removeChildScreen(screen)
    }

    override fun push(screen: Screen) {
        pushChildScreen(screen)
    }

    override fun getScreens(): LinkedHashMap<String, Screen> {
        return pages
    }

    override fun getTrackingName(): String? {
        // Reports the current child's tag, or null when there is none; this host itself is not
        // tracked, because shouldTrackScreen returns false.
        return peek()?.getScreenTag()
    }

    override fun shouldTrackScreen(): Boolean {
        return false
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Readiness is forwarded only to the my-music child, and only once it is attached.
        if (fragments.isNotEmpty()) fragments.firstOrNull { it.isAdded && it is MyMusicFragment }?.onScreenReady()
    }

    override fun onScreenHidden() {
        // Only the current child is told it is hidden.
        peek()?.onScreenHidden()
    }

    override fun isEmpty2(): Boolean {
        return isCurrentChildScreen()
    }

    override fun peek(): Screen? {
        return getCurrentChildScreen()
    }

    override fun getStackTag(): String? {
        return getTopChildKey()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the photos, library and song values are shared with the other
        // screens of the flow.
        viewModel = ViewModelProvider(requireActivity()).get(CreateVideoViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_choose_music, container, false)
        baseActivity.updateTheme(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // check list photos
        viewModel?.photos?.let {
            // With an empty photo list there is nothing to build a video from, so the activity
            // closes. A null list skips this check.
            if (it.isEmpty()) {
                activity?.finish()
                return
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (!resumed) {
            if (childFragmentManager.fragments.isNotEmpty()) {
                // Reuse the child fragments restored by the fragment manager
                val newFragments = HashMap<KClass<out Fragment>, Fragment>().apply {
                    // Keyed by class, so at most one restored child per class is kept.
                    childFragmentManager.fragments.forEach { fg -> this[fg::class] = fg }
                }
                fragments.apply {
                    // A restored child of the right class is reused; otherwise a new one is
                    // created, which keeps the index order 0 library, 1 my music.
                    add(newFragments[MusicLibraryFragment::class] as? AsyncFragment ?: MusicLibraryFragment.newInstance())
                    add(newFragments[MyMusicFragment::class] as? AsyncFragment ?: MyMusicFragment.newInstance())
                }
                newFragments.clear()
            } else {
                fragments.apply {
                    add(MusicLibraryFragment.newInstance())
                    add(MyMusicFragment.newInstance())
                }
            }

            viewPager?.apply {
                // A limit of 2 keeps both pages alive off-screen, and turning off user input
                // leaves tab taps as the only way to change pages.
                offscreenPageLimit = 2
                isUserInputEnabled = false
                adapter = object : FragmentStateAdapter(childFragmentManager, lifecycle) {
                    override fun getItemCount() = fragments.size
                    override fun createFragment(position: Int): Fragment = fragments[position]
                }
            }
            // Posted so the first selection runs on a later main-thread turn, after onStart has
            // returned and the adapter is in place.
            viewPager?.post { selectInitialTab() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first, because setupListeners attaches to the views it looks up.
        initViews()
        setupListeners()
    }
}
