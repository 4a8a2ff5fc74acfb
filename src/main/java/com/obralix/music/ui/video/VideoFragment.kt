/*
 * Hosts the video section: a three-tab pager of local videos, folders and playlists, a container
 * for detail screens pushed on top, and a frame for a mini player. Views are wired in initViews
 * once content is created. Tab clicks, page changes, child back-stack changes and attach events
 * all lead to notifyTopFragmentVisible, which decides which child is marked user-visible. The
 * class is also a ScreenStack, delegating push, remove and peek to the child-screen helpers over
 * childScreens. selectedTab is the shared state behind refresh, visibility and the saved tab
 * position, and onDestroyView releases the listener, observer, callbacks and mini player set up
 * earlier.
 */
package com.obralix.music.ui.video

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import analytics.FirebaseEvents
import com.blankj.utilcode.util.FragmentUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.toh.mp3.music.player.R
import com.obralix.customviews.viewpager3.widget.ViewPager3
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.firebase.events.screen_event.video.VideoTabEv
import com.obralix.music.ui.base.AsyncFragment
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.base.getCurrentChildScreen
import com.obralix.music.ui.base.getTopChildKey
import com.obralix.music.ui.base.isCurrentChildScreen
import com.obralix.music.ui.base.pushChildScreen
import com.obralix.music.ui.base.removeChildScreen
import com.obralix.music.ui.base.Screen
import com.obralix.music.ui.base.ScreenStack
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout
import com.obralix.music.ui.main.v2.MainActivity2
import com.obralix.music.ui.video.folder.FolderFragment
import com.obralix.music.ui.video.local.VideoLocalFragment
import com.obralix.music.ui.video.play_list.PlayListFragment
import com.obralix.music.utils.VideoUtils
import androidx.viewpager2.adapter.FragmentStateAdapter

open class VideoFragment : AsyncFragment(), ViewPager.OnPageChangeListener, ScreenStack {

    /**
     * Set in onContentCreated; every view lookup in initViews goes through it.
     */
    private var rootView: View? = null
    private var viewPager: ViewPager3? = null
    private var tabLayout: SmartTabLayout? = null
    var swipeRefreshLayout: SwipeRefreshLayout? = null
        private set
    private var playerControlsFrame: FrameLayout? = null
    /**
     * Index into listFragment, from 0 to 2; restored from preferences in initViews only when
     * remembering the tab is enabled, and updated by onPageSelected.
     */
    private var selectedTab: Int = 0
    /**
     * Guards registerVideoObserver so the observer is added to a view lifecycle at most once;
     * reset in onDestroyView.
     */
    private var observerRegistered = false
    private var miniPlayerView: VideoMiniPlayerView? = null
    /**
     * Main-thread handler for the delayed mini player insertion; its pending callbacks are cleared
     * in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as a field so the same instance can be removed in onDestroyView.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { onChildStackChanged() }
    /**
     * Backing map returned by getScreens for the child-screen helpers; LinkedHashMap keeps
     * insertion order.
     */
    private val childScreens = LinkedHashMap<String, Screen>()

    override fun getLayoutRes(): Int = R.layout.fragment_video

    /**
     * Built once per fragment instance, so the same three children are reused if the view is
     * recreated; positions here must line up with listTitle and the cases in onTabClicked.
     */
    private val listFragment: ArrayList<BaseSubVideoFragment> by lazy {
        arrayListOf(VideoLocalFragment.newInstance(), FolderFragment.newInstance(), PlayListFragment.create())
    }

    /**
     * Same order as listFragment, so title i labels page i.
     */
    private val listTitle: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.local_video), getString(R.string.folder), getString(
                R.string.playlist
            )
        )
    }

    /**
     * Singleton attached to the view lifecycle by registerVideoObserver.
     */
    private val videoObserver: VideoObserver by lazy { VideoObserver.getInstance() }

    private fun addMiniPlayerView() {
        // Both checks matter: this runs from a delayed post, and a repeated call must not add a
        // second view to the frame.
        if (miniPlayerView == null && playerControlsFrame != null) {
            miniPlayerView = VideoMiniPlayerView(requireContext())
            playerControlsFrame?.addView(miniPlayerView)
        }
    }

    // ── Init ───────────────────────────────────────────────────────────────────

    private fun initViews() {
        // Every later step needs a context, so a detached fragment does nothing.
        if (context == null) return

        if (PreferenceHelper.getRememberTabPosition(requireContext())) {
            selectedTab = PreferenceHelper.getCurrentTabVideoPosition(requireContext())
        }

        tabLayout = rootView?.findViewById(R.id.pager_tab)
        viewPager = rootView?.findViewById(R.id.view_pager)
        swipeRefreshLayout = rootView?.findViewById(R.id.swipe_refresh_video)
        playerControlsFrame = rootView?.findViewById(R.id.fr_player_controls)

        // The adapter hands out the cached instances from listFragment rather than creating new
        // fragments per position.
        viewPager?.adapter = object : FragmentStateAdapter(childFragmentManager, lifecycle) {
            override fun createFragment(position: Int): Fragment =
                listFragment[position]

            override fun getItemCount(): Int = listFragment.size
        }

        viewPager?.offscreenPageLimit = 3
        tabLayout?.setTabTitleViewPager3(listTitle)
        tabLayout?.setViewPager(viewPager)
        tabLayout?.setOnPageChangeListener(this)

        tabLayout?.setOnTabClickListener { position -> onTabClicked(position) }

        // Runs after the adapter is set so the restored tab is shown without animation and already
        // marked visible.
        selectCurrentPage()

        swipeRefreshLayout?.setOnRefreshListener { onRefreshRequested() }

        // The mini player is added 200 ms later; onDestroyView removes this callback if it has not
        // run yet.
        handler.postDelayed({ delayedAddMiniPlayerView() }, 200)

        childFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    private fun onTabClicked(position: Int) {
        // Clicking the already-selected tab does nothing, not even an analytics event; positions
        // outside 0 to 2 are ignored.
        if (selectedTab == position) return
        when (position) {
            0 -> {
                selectTab(0)
                FirebaseEvents.logClickEvent(VideoTabEv.LOCAL)
            }

            1 -> {
                selectTab(1)
                FirebaseEvents.logClickEvent(VideoTabEv.FOLDER)
            }

            2 -> {
                selectTab(2)
                FirebaseEvents.logClickEvent(VideoTabEv.PLAYLIST)
            }
        }
    }

    private fun onRefreshRequested() {
        // Only the tab at selectedTab is refreshed, and only once it is added.
        val currentFragment = listFragment[selectedTab]
        if (currentFragment.isAdded) {
            currentFragment.refreshData()
        }
    }

    private fun delayedAddMiniPlayerView() {
        addMiniPlayerView()
    }

    // ── Back-stack sync ────────────────────────────────────────────────────────

    private fun onChildStackChanged() {
        // Back stack emptied while this screen is visible: restore the tabs' visibility
        val count = childFragmentManager.backStackEntryCount
        // Only an empty stack counts: a pop that leaves another detail screen on top changes
        // nothing here.
        if (count == 0 && userVisible) {
            notifyTopFragmentVisible()
        }
    }

    // ── Visibility ─────────────────────────────────────────────────────────────

    private fun notifyTopFragmentVisible() {
        try {
            // With detail screens stacked, the tab children keep their flags and only the top
            // fragment is marked visible, if it is a BaseSubVideoFragment.
            if (isAdded && childFragmentManager.backStackEntryCount > 0) {
                // A detail screen is on top: only it becomes visible
                val topFragment = FragmentUtils.getTopInStack(childFragmentManager)
                (topFragment as? BaseSubVideoFragment)?.setUserVisible(true)
                return
            }
        } catch (ex: Exception) {
            // Errors from the fragment manager are reported and no visibility changes.
            FirebaseCrashlytics.getInstance().recordException(ex)
            return
        }
        // With no detail on top exactly one tab is visible: for selectedTab 1, the folder tab gets
        // true and the local and playlist tabs get false.
        listFragment.forEachIndexed { index, fragment ->
            fragment.setUserVisible(index == selectedTab)
        }
    }

    override fun flushPendingAttach(visible: Boolean) {
        super.flushPendingAttach(visible)
        // Only a MainActivity2 host can report the overlay as visible; any other activity gives
        // false, so its children are notified whenever this fragment becomes visible.
        val overlayVisible = if (getBaseActivity() is MainActivity2) {
            !(getBaseActivity() as MainActivity2).isOverlayDetached()
        } else {
            false
        }
        // Becoming visible under an attached overlay leaves child flags untouched, while becoming
        // hidden clears all three.
        if (visible && !overlayVisible) {
            notifyTopFragmentVisible()
        }
        if (!visible) {
            listFragment.forEach { it.setUserVisible(false) }
        }
    }

    // ── Tab selection ──────────────────────────────────────────────────────────

    private fun selectTab(position: Int) {
        // Show only the chosen tab's content, hide the others
        if (listFragment.isNotEmpty()) {
            // setChildVisible skips children that are not added yet.
            listFragment.forEachIndexed { index, fragment ->
                setChildVisible(fragment, index == position)
            }
        }
        // Records the chosen tab as the current child screen.
        push(listFragment[position])
    }

    private fun selectCurrentPage() {
        // Marked visible directly, without the isAdded check used by setChildVisible.
        listFragment[selectedTab].setUserVisible(true)
        viewPager?.setCurrentItem(selectedTab, false)
    }

    // ── ViewPager ───────────────────────────────────────────────────────────────

    override fun onPageSelected(position: Int) {
        // selectedTab is updated first so the push, notifyTopFragmentVisible and later refreshes
        // all use the new page.
        selectedTab = position
        push(listFragment[position])
        notifyTopFragmentVisible()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    // ── ScreenStack ────────────────────────────────────────────────────────────

    override fun peek(): Screen? = getCurrentChildScreen()

    override fun isEmpty2(): Boolean = isCurrentChildScreen()

    override fun remove(screen: Screen) = removeChildScreen(screen)

    override fun push(screen: Screen) = pushChildScreen(screen)

    override fun getScreens(): LinkedHashMap<String, Screen> = childScreens

    override fun getStackTag(): String? = getTopChildKey()

    open fun showDetailFragment(fragment: BaseFragment?) {
        if (fragment != null) {
            // The current top screen is hidden first, then the detail becomes the stack top and is
            // added into the detail container; a null fragment is ignored.
            peek()?.onScreenHidden()
            push(fragment)
            FragmentUtils.add(childFragmentManager, fragment, R.id.fr_content_detail, false, true)
        }
    }

    fun registerVideoObserver() {
        val context = context ?: return
        if (observerRegistered) return
        // Without storage permission nothing is registered and the flag stays false, so a later
        // call can still register once permission exists.
        if (!VideoUtils.hasStoragePermission(context)) return
        observerRegistered = true
        viewLifecycleOwner.lifecycle.addObserver(videoObserver)
    }

    /**
     * Tracking is delegated: the name comes from the top child screen and this fragment opts out
     * of its own screen tracking.
     */
    override fun getTrackingName(): String? = peek()?.screenTag

    override fun shouldTrackScreen(): Boolean = false

    open fun setChildVisible(child: AsyncFragment?, visible: Boolean) {
        if (child != null && child.isAdded) {
            child.setUserVisible(visible)
        }
    }

    override fun canGoBack(): Boolean {
        // Pops only while a detail fragment exists and the activity's top fragment is not attached
        // to the content root; true tells the caller the back press was consumed.
        if (childFragmentManager.findFragmentById(R.id.fr_content_detail) != null && !isTopFragmentAtRoot()) {
            FragmentUtils.pop(childFragmentManager)
            return true
        }
        return false
    }

    override fun onScreenHidden() {
        peek()?.onScreenHidden()
    }

    fun notifyAdapterChanged(animated: Boolean) {
        for (fragment in listFragment) {
            if (fragment.isAdded) {
                fragment.notifyAdapterChanged(animated)
            }
        }
    }

    open fun isTopFragmentAtRoot(): Boolean {
        return try {
            if (activity == null) return false
            val topInStack = FragmentUtils.getTopInStack(requireActivity().supportFragmentManager)
            // True only when the activity's top fragment has a view whose parent has the id
            // android.R.id.content; any exception gives false.
            topInStack != null && topInStack.view != null && topInStack.requireView().parent != null &&
                    (topInStack.requireView().parent as ViewGroup).id == android.R.id.content
        } catch (ignored: Exception) {
            false
        }
    }

    override fun setShareAndMoreVisible(visible: Boolean) {
        // With no menu it returns at once; each item is hidden only if it exists.
        val menu = menu ?: return
        val shareItem = menu.findItem(R.id.action_share)
        val moreItem = menu.findItem(R.id.action_more)
        if (shareItem != null) {
            shareItem.isVisible = false
        }
        if (moreItem != null) {
            moreItem.isVisible = false
        }
    }

    override fun onContentCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view
        // Views are wired before the observer is attached to the view lifecycle.
        initViews()
        registerVideoObserver()
    }

    override fun onDestroyView() {
        // The pager's current page, or 0 without a pager, is saved so a later view can restore it
        // when remembering is enabled.
        val currentTab = viewPager?.currentItem ?: 0
        PreferenceHelper.setCurrentTabVideoPosition(context, currentTab)

        if (observerRegistered) {
            // Removed only if it was added; the flag is reset either way so the next view can
            // register again.
            viewLifecycleOwner.lifecycle.removeObserver(videoObserver)
        }
        observerRegistered = false
        handler.removeCallbacksAndMessages(null)
        childFragmentManager.removeOnBackStackChangedListener(backStackListener)
        // The mini player is destroyed and dropped so addMiniPlayerView creates a fresh one for
        // the next view.
        miniPlayerView?.onDestroy()
        miniPlayerView = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): VideoFragment = VideoFragment()
    }
}
