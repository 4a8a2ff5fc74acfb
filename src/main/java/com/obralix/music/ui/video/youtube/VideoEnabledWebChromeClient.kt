/*
 * Moves a page's full-screen video view in and out of videoLayout. onShowCustomView keeps the view
 * and WebView's callback, swaps which layout is visible and reports true. onHideCustomView
 * reverses each step, tells WebView through the saved callback, clears both fields and reports
 * false. isVideoFullscreen guards the hide path, and onBackPressed reuses that path.
 */
package com.obralix.music.ui.video.youtube

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

/**
 * Chrome client that shows a page's full-screen video in videoLayout, hiding nonVideoLayout, and
 * tells the listener each time full screen starts or ends.
 */
class VideoEnabledWebChromeClient(
    private val nonVideoLayout: View?,
    private val videoLayout: ViewGroup?,
    private val loadingView: View?,
    private val webView: VideoEnabledWebView
) : WebChromeClient() {

    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    private var toggledFullscreen: ((Boolean) -> Unit)? = null

    var isVideoFullscreen = false
        private set

    fun setOnToggledFullscreen(listener: (Boolean) -> Unit) {
        toggledFullscreen = listener
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // With no view or nowhere to put it, full screen is not entered and no state changes.
        if (view == null || videoLayout == null) return
        customView = view
        customViewCallback = callback
        isVideoFullscreen = true
        nonVideoLayout?.visibility = View.INVISIBLE
        // -1 is MATCH_PARENT, so the video fills videoLayout.
        videoLayout.addView(view, FrameLayout.LayoutParams(-1, -1))
        videoLayout.visibility = View.VISIBLE
        toggledFullscreen?.invoke(true)
    }

    override fun onHideCustomView() {
        // A hide call while not in full screen does nothing, so repeated calls are harmless.
        if (!isVideoFullscreen) return
        isVideoFullscreen = false
        videoLayout?.visibility = View.INVISIBLE
        customView?.let { videoLayout?.removeView(it) }
        nonVideoLayout?.visibility = View.VISIBLE
        // Lets WebView know the custom view is gone, so the page leaves its full-screen state.
        customViewCallback?.onCustomViewHidden()
        customView = null
        customViewCallback = null
        toggledFullscreen?.invoke(false)
    }

    override fun getVideoLoadingProgressView(): View? {
        // Shows the given loading view while the video loads, or falls back to WebChromeClient's
        // default when none was given.
        return loadingView?.apply { visibility = View.VISIBLE } ?: super.getVideoLoadingProgressView()
    }

    /**
     * Leaves full screen if a video shows it; returns false when there was nothing to close.
     */
    fun onBackPressed(): Boolean {
        if (isVideoFullscreen) {
            onHideCustomView()
            return true
        }
        return false
    }
}
