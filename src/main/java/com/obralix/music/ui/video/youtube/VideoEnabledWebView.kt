package com.obralix.music.ui.video.youtube

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView whose page videos can go full screen through its VideoEnabledWebChromeClient.
 */
class VideoEnabledWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    var chromeClient: VideoEnabledWebChromeClient? = null
        private set

    /**
     * True while a page video is shown full screen.
     */
    val isVideoFullscreen: Boolean
        get() = chromeClient?.isVideoFullscreen == true

    override fun setWebChromeClient(client: android.webkit.WebChromeClient?) {
        chromeClient = client as? VideoEnabledWebChromeClient
        super.setWebChromeClient(client)
    }
}
