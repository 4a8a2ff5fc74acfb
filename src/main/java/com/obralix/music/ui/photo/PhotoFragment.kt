/*
 * Hosts two photo pages, local photos and albums, in a tabbed pager and keeps exactly one of them
 * marked visible. It also acts as a screen stack for its child pages and for detail fragments
 * opened on top of them. onContentCreated runs setupViews, which restores the saved tab, wires the
 * adapter, tabs and pull-to-refresh, and then registers the photo observer. Tab clicks and page
 * changes update currentPosition, push the page onto the child stack and toggle page visibility.
 * onDestroyView saves the current tab and detaches the observer.
 */
package com.obralix.music.ui.photo

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.FragmentUtils
import com.obralix.customviews.viewpager3.widget.ViewPager3
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.firebase.events.screen_event.photo.PhotoTabEv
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
import com.obralix.music.utils.PhotoUtils
import com.toh.mp3.music.player.R
import analytics.FirebaseEvents
import com.obralix.music.ui.photo.album.list.PhotoAlbumFragment
import com.obralix.music.ui.photo.local.PhotoLocalFragment
import androidx.viewpager2.adapter.FragmentStateAdapter

open class PhotoFragment : AsyncFragment(), ViewPager.OnPageChangeListener, ScreenStack {
    private var rootView: View? = null
    private var viewPager: ViewPager3? = null
    private var tabLayout: SmartTabLayout? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Index into listFragments and listTitles, where 0 is local photos and 1 is albums. It is
     * restored from preferences in setupViews and updated in onPageSelected.
     */
    private var currentPosition = 0

    /**
     * Guards against adding photoObserver to the view lifecycle twice, and is reset in
     * onDestroyView so a recreated view can register again.
     */
    private var observerRegistered = false
    private val mainLooperHandler = Handler(Looper.getMainLooper())

    /**
     * Insertion-ordered map handed out through getScreens.
     */
    private val childScreens = LinkedHashMap<String, Screen>()

    /**
     * Order must match listFragments so that tab i is labelled for page i.
     */
    private val listTitles by lazy {
        arrayListOf(
            getString(R.string.txt_photo),
            getString(R.string.str_album)
        )
    }

    /**
     * Built once per PhotoFragment instance, and the adapter returns these same objects instead of
     * creating new pages.
     */
    private val listFragments by lazy {
        arrayListOf<BasePhotoFragment>(PhotoLocalFragment.newInstance(), PhotoAlbumFragment.newInstance())
    }

    private val photoObserver by lazy {
        PhotoObserver.getInstance()
    }

    override fun getLayoutRes() = R.layout.fragment_photo

    /**
     * Marks only the page at currentPosition visible, so with currentPosition 1 the photo page
     * gets false and the album page gets true.
     */
    private fun updateSelectedFragment() {
        listFragments.forEachIndexed { index, fragment ->
            fragment.setUserVisible(index == currentPosition)
        }
    }

    private fun setupViews() {
        context ?: return
        // The saved tab is applied only when the remember option is on; otherwise currentPosition
        // keeps its current value, initially 0.
        if (PreferenceHelper.getRememberTabPosition(requireContext())) {
            currentPosition = PreferenceHelper.getCurrentTabPhotoPosition(requireContext())
        }
        tabLayout = rootView?.findViewById(R.id.pager_tab)
        viewPager = rootView?.findViewById(R.id.view_pager)
        swipeRefresh = rootView?.findViewById(R.id.swipe_refresh_photo)
        viewPager?.adapter = object : FragmentStateAdapter(childFragmentManager, lifecycle) {
            override fun createFragment(position: Int): Fragment = listFragments[position]
            override fun getItemCount(): Int = listFragments.size
        }
        // A limit of 2 keeps both pages alive while the user switches between them.
        viewPager?.offscreenPageLimit = 2
        tabLayout?.setTabTitleViewPager3(listTitles)
        tabLayout?.setViewPager(viewPager)
        tabLayout?.setOnPageChangeListener(this)
        // Clicking the tab that is already current does nothing. currentPosition is not changed
        // here; that happens in onPageSelected.
        tabLayout?.setOnTabClickListener { position ->
            if (currentPosition == position) return@setOnTabClickListener
            when (position) {
                0 -> {
                    selectTab(0)
                    FirebaseEvents.logClickEvent(PhotoTabEv.LOCAL)
                }

                1 -> {
                    selectTab(1)
                    FirebaseEvents.logClickEvent(PhotoTabEv.ALBUM)
                }

                else -> {}
            }
        }
        // Runs after the adapter is set so that setCurrentItem has pages to move to. It assumes
        // the restored position is 0 or 1.
        selectCurrentPage()
        // Pull-to-refresh reloads only the current page, and skips it when the page is not
        // attached.
        swipeRefresh?.setOnRefreshListener {
            val fTmp = listFragments[currentPosition]
            if (fTmp.isAdded) {
                fTmp.refreshPhotos()
            }
        }
    }

    /**
     * Null fragments and fragments not yet added are skipped.
     */
    open fun setFragmentVisible(fragment: AsyncFragment?, visible: Boolean) {
        if (fragment != null) {
            if (fragment.isAdded) {
                fragment.setUserVisible(visible)
            }
        }
    }

    /**
     * Hides every page except pos, then pushes that page as the current child screen.
     */
    private fun selectTab(pos: Int) {
        if (listFragments.isNotEmpty()) {
            listFragments.forEachIndexed { index, fragment ->
                setFragmentVisible(fragment, index == pos)
            }
        }
        push(listFragments[pos])
    }

    private fun selectCurrentPage() {
        listFragments[currentPosition].setUserVisible(true)
        // false jumps straight to the restored page without a scroll animation.
        viewPager?.setCurrentItem(currentPosition, false)
    }

    override fun onPageSelected(position: Int) {
        // The position is stored first because updateSelectedFragment reads currentPosition.
        currentPosition = position
        push(listFragments[position])
        updateSelectedFragment()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onContentCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view
        setupViews()
        registerPhotoObserver()
    }

    override fun flushPendingAttach(to: Boolean) {
        super.flushPendingAttach(to)
        // Treated as not shown when the host activity is not a MainActivity2.
        val containerShown = if (getBaseActivity2() is MainActivity2) {
            (getBaseActivity2() as MainActivity2).isFragmentContainerShown
        } else {
            false
        }
        // On attach, page visibility is reapplied only while the main container is hidden; on
        // detach every page is marked invisible.
        if (to && !containerShown) {
            updateSelectedFragment()
        }
        if (!to) {
            listFragments.forEach { it.setUserVisible(false) }
        }
    }

    /**
     * Both menu items are hidden whatever value is passed.
     */
    override fun setShareAndMoreVisible(visible: Boolean) {
        menu?.apply {
            findItem(R.id.action_share)?.isVisible = false
            findItem(R.id.action_more)?.isVisible = false
        }
    }

    /**
     * These ScreenStack methods delegate to the child-screen helpers, with childScreens as the
     * backing map.
     */
    override fun getStackTag(): String? {
        return getTopChildKey()
    }

    override fun peek(): Screen? {
        return getCurrentChildScreen()
    }

    override fun remove(w: Screen) {
        removeChildScreen(w)
    }

    override fun push(w: Screen) {
        pushChildScreen(w)
    }

    override fun getScreens(): LinkedHashMap<String, Screen> {
        return childScreens
    }

    /**
     * Registration needs a context, no earlier registration and storage permission. If permission
     * is missing, the flag stays false, so a later call can still register.
     */
    fun registerPhotoObserver() {
        val context = context ?: return
        if (observerRegistered) {
            return
        }

        if (!PhotoUtils.hasStoragePermission(context)) {
            return
        }

        observerRegistered = true
        // Bound to the view lifecycle, which is why onDestroyView removes it.
        viewLifecycleOwner.lifecycle.addObserver(photoObserver)
    }

    fun getSwipeRefresh(): SwipeRefreshLayout? = swipeRefresh

    /**
     * The current top screen is told it is hidden before the detail fragment is pushed and added
     * into the detail container.
     */
    open fun showDetailFragment(fragment: BaseFragment?) {
        if (fragment == null) return
        peek()?.onScreenHidden()
        push(fragment)
        FragmentUtils.add(childFragmentManager, fragment, R.id.fr_content_detail, false, true)
    }

    override fun shouldTrackScreen() = false
    /**
     * Screen tracking is off for this fragment itself; its tracking name comes from the top child
     * screen, or null when the stack is empty.
     */
    override fun getTrackingName(): String? {
        return peek()?.getScreenTag()
    }

    // True when the activity's top fragment is attached directly to the content view
    open fun isTopFragmentInContent(): Boolean {
        return try {
            if (activity == null) {
                return false
            }

            // A null activity, a missing top fragment, a top fragment without a view or a view
            // without a parent all return false, and any exception also gives false.
            val topFragment = FragmentUtils.getTopInStack(requireActivity().supportFragmentManager)

            if (topFragment == null || topFragment.view == null || topFragment.requireView().parent == null) {
                return false
            }

            val parentView = topFragment.requireView().parent as ViewGroup

            parentView.id == android.R.id.content
        } catch (e: Exception) {
            false
        }
    }

    override fun canGoBack(): Boolean {
        val detailFragment = childFragmentManager.findFragmentById(R.id.fr_content_detail)
        // Back is consumed whenever a BaseFragment sits in the detail container and the activity's
        // top fragment is not in the content view. If the detail fragment cannot handle back
        // itself, the child stack is popped, and true is returned in both cases.
        return if (detailFragment is BaseFragment && !isTopFragmentInContent()) {
            if (!detailFragment.canGoBack()) {
                FragmentUtils.pop(childFragmentManager)
            }
            true
        } else {
            false
        }
    }

    /**
     * Forwards the hidden event to the top child screen only.
     */
    override fun onScreenHidden() {
        peek()?.onScreenHidden()
    }

    override fun isEmpty2(): Boolean {
        return isCurrentChildScreen()
    }

    override fun onDestroyView() {
        // Saves the pager's current item before the view goes away, or 0 when there is no pager.
        PreferenceHelper.setCurrentTabPhotoPosition(context, viewPager?.currentItem ?: 0)
        if (observerRegistered) {
            viewLifecycleOwner.lifecycle.removeObserver(photoObserver)
        }
        observerRegistered = false
        // Drops any messages still pending on the main-thread handler before the view is torn
        // down.
        mainLooperHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): PhotoFragment {
            return PhotoFragment()
        }
    }
}
