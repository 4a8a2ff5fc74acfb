/*
 * Shows the YouTube or YouTube Music website in a web view, chosen by the int extra that start
 * puts on the intent. onCreate finds the views, configures the web view and its clients, wires the
 * click listeners and then loads the URL, in that order. The page callbacks share the loading and
 * showError flags. onPageStarted clears the error, a main-frame connection failure sets it, and
 * onPageFinished then shows either the page or an error text with a reload button. SSL and HTTP
 * authentication challenges are answered through dialogs, and in video mode fullscreen toggles
 * switch orientation and system bars.
 */
package com.obralix.music.ui.video.youtube

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import analytics.FirebaseEvents
import app.dialog.DialogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.toh.mp3.music.player.R
import com.obralix.music.firebase.events.screen_event.setting.YoutubeEv
import com.obralix.music.ui.base.BaseActivity
import com.utility.DebugLog

class YoutubeActivity : BaseActivity(), NetworkUtils.OnNetworkStatusChangedListener {
    private var webView: VideoEnabledWebView? = null
    /**
     * True while a load started through loadUrl is in progress. loadUrl ignores new requests while
     * it is set, and openUrl clears it first so that explicit navigations still go through.
     */
    private var loading = false
    private var errorText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var reloadButton: ImageView? = null
    private var toolbar: Toolbar? = null
    private var container: ViewGroup? = null
    /**
     * Set by handleError for main-frame connection failures and cleared by showLoadingProgress
     * when a load starts. hideLoadingProgress reads it to choose between the web view and the
     * error views.
     */
    private var showError = false
    /**
     * Set only when the intent asks for the video site. It selects the analytics names and enables
     * orientation changes on fullscreen toggles.
     */
    private var isVideo = false
    private var windowInsetsController: WindowInsetsControllerCompat? = null
    private var originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    /**
     * Reads the web view's fullscreen state at the moment it runs rather than the toggle argument.
     * It applies landscape with hidden system bars only if fullscreen is still active, and
     * portrait with visible bars otherwise.
     */
    private val orientationRunnable = Runnable {
        if (webView?.isVideoFullscreen == true) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            hideSystemBars()
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            showSystemBars()
        }
        webView?.requestLayout()
    }

    /**
     * Built lazily on first use, which is in setupWebView after initViews has assigned webView.
     * Reading it earlier would hit the non-null assertion on a null webView.
     */
    private val webChromeClient: VideoEnabledWebChromeClient by lazy {
        val nonVideoLayout = findViewById<View>(R.id.nonVideoLayout)
        val videoLayout = findViewById<ViewGroup>(R.id.videoLayout)
        VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, webView!!).apply {
            setOnToggledFullscreen { fullscreen ->
                if (isVideo) {
                    // Removing any pending run before posting keeps at most one orientation update
                    // queued when toggles arrive in quick succession.
                    uiHandler.removeCallbacks(orientationRunnable)
                    uiHandler.post(orientationRunnable)
                }
            }
        }
    }

    /**
     * Depends on isVideo, which loadInitialUrl sets, so calls made before that report the music
     * name.
     */
    override fun getScreenName(): String = if (isVideo) "youtube_video" else "youtube_music"

    /**
     * The order matters here. setupWebView uses the views found in initViews, and loadInitialUrl
     * runs last so the clients are installed before the first page starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        initViews()
        updateTheme(container)
        setupWebView()
        setupClickListeners()
        loadInitialUrl()
    }

    private fun initViews() {
        windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        originalOrientation = requestedOrientation
        webView = findViewById(R.id.webView)
        container = findViewById(com.utility.R.id.container)
        errorText = findViewById(R.id.tv_error)
        progressBar = findViewById(R.id.progress_bar)
        reloadButton = findViewById(R.id.iv_reload)
        toolbar = findViewById(R.id.toolbar)
        // Registered here and unregistered in onDestroy. onConnected uses it to retry a failed
        // page.
        NetworkUtils.registerNetworkStatusChangedListener(this)
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The activity finishes only when the chrome client's onBackPressed returns false;
                // a true result keeps it open.
                if (!webChromeClient.onBackPressed()) {
                    finish()
                }
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView?.settings?.apply {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            builtInZoomControls = true
            displayZoomControls = false
            loadWithOverviewMode = true
            loadsImagesAutomatically = true
            allowFileAccess = true
            // Blocks HTTP subresources on HTTPS pages.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            setSupportZoom(true)
            setNeedInitialFocus(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                offscreenPreRaster = true
            }
        }

        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.webChromeClient = webChromeClient
        webView?.webViewClient = object : WebViewClient() {

            override fun onReceivedError(view: WebView?, req: WebResourceRequest?, rerr: WebResourceError?) {
                super.onReceivedError(view, req, rerr)
                var logs = ""
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only main-frame failures reach handleError, so a failing image or script
                    // does not replace the page with the error view. For subframe errors the
                    // logged text stays empty.
                    if (rerr != null && req?.isForMainFrame == true) {
                        logs = "\n"
                        logs += "errorCode: ${rerr.errorCode} +" +
                                " \n" +
                                "errorMsg: ${rerr.description}"
                        handleError(rerr.errorCode)
                    }
                }
                DebugLog.loge(logs)
            }

            // Answers HTTP authentication through a dialog with username and password fields. It
            // cannot be dismissed by cancel gestures, only by OK, which proceeds with the entered
            // credentials, or Cancel, which cancels the request.
            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler,
                host: String?,
                realm: String?
            ) {
                DialogUtils
                    .createDialogBuilder(this@YoutubeActivity)
                    .title(host!!)
                    .customView(LayoutInflater.from(this@YoutubeActivity).inflate(R.layout.login_password, null), false)
                    .cancelable(false)
                    .positiveText(R.string.str_ok)
                    .negativeText(R.string.action_cancel)
                    .onPositive { dialog, _ ->
                        val usernameField = dialog.findViewById(R.id.username) as EditText
                        // The fields are read from the dialog's inflated login_password view at
                        // the moment OK is pressed.
                        val username = usernameField.text.toString()
                        val passwordField = dialog.findViewById(R.id.password) as EditText
                        val password = passwordField.text.toString()
                        handler.proceed(username, password)
                        FirebaseEvents.logPopupEvent(
                            screenName,
                            "ok",
                            "received_http_auth_request"
                        )
                    }
                    .onNegative { _, _ ->
                        handler.cancel()
                        FirebaseEvents.logPopupEvent(
                            screenName,
                            "cancel",
                            "received_http_auth_request"
                        )
                    }
                    .show()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoadingProgress()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideLoadingProgress()
            }

            @SuppressLint("WebViewClientOnReceivedSslError")
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError) {
                try {
                    val errorCode = error.primaryError
                    val message: String
                    val title: String
                    val onlyOkButton: Boolean

                    // An invalid-date error gets an OK-only dialog whose button cancels the load.
                    // Every other error lets the user proceed or cancel.
                    if (errorCode == SslError.SSL_DATE_INVALID) {
                        title = getString(R.string.invalid_date)
                        message = getString(R.string.invalid_date_message)
                        onlyOkButton = true
                    } else {
                        // Starts as the unknown-error label followed by the numeric code. This
                        // text is kept when the code has no entry in sslErrorNames.
                        var errorMessage =
                            getString(R.string.lbl_unknown_error) + " " + error.primaryError
                        val sslErrorNames = arrayOf(
                            "Not yet valid",
                            "Expired",
                            "Hostname mismatch",
                            "Untrusted CA",
                            "Invalid date",
                            "Unknown error"
                        )
                        // The array follows SslError's primary error codes 0 to 5. For example,
                        // code 3 (SSL_UNTRUSTED) yields "Untrusted CA", while code 4 never reaches
                        // this branch.
                        if (errorCode >= 0 && errorCode < sslErrorNames.size) {
                            errorMessage = sslErrorNames[errorCode]
                        }
                        // The message holds the error name, the failing URL and the certificate
                        // summary. A null certificate prints as the text null.
                        message = String.format(
                            getString(R.string.lbl_error) + ": %s\n" +
                                    getString(R.string.lbl_url) + ": %s\n\n" +
                                    getString(R.string.lbl_certificate) + ":\n%s",
                            errorMessage,
                            error.url,
                            buildCertificateInfo(error.certificate)
                        )
                        title = getString(R.string.lbl_insecure_connection)
                        onlyOkButton = false
                    }

                    val builder = DialogUtils.createDialogBuilder(this@YoutubeActivity)
                        .title(title)
                        .content(message)

                    if (onlyOkButton) {
                        builder.positiveText(R.string.str_ok)
                            .onPositive { _, _ -> handler?.cancel() }
                    } else { // When error is something else than invalid date, then we ask the user to continue or cancel
                        builder.positiveText(R.string.action_proceed)
                            .onPositive { _, _ ->
                                handler?.proceed()
                                FirebaseEvents.logPopupEvent(
                                    screenName,
                                    "proceed",
                                    "received_ssl_error"
                                )
                            }
                            .negativeText(R.string.action_cancel)
                            .onNegative { _, _ ->
                                handler?.cancel()
                                FirebaseEvents.logPopupEvent(
                                    screenName,
                                    "cancel",
                                    "received_ssl_error"
                                )
                            }
                    }

                    builder.show()
                } catch (e: Exception) {
                }
            }

            // This overload calls handleError only below API 23. From API 23 the request-based
            // overload does it, so each failure is handled once.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    handleError(errorCode)
                }
            }

            // Connection failures switch the page to the error view with a reload button
            private fun handleError(errorCode: Int) {
                // Any other code sets the flag to false. Nothing changes on screen until
                // onPageFinished calls hideLoadingProgress, which reads it.
                showError = errorCode == ERROR_HOST_LOOKUP ||
                        errorCode == ERROR_CONNECT ||
                        errorCode == ERROR_TIMEOUT
            }
        }
    }

    private fun setupClickListeners() {
        reloadButton?.setOnClickListener {
            // Reloads the web view's current URL through openUrl, which bypasses the loading
            // guard. Nothing happens when the web view has no URL yet.
            val url = webView?.url
            if (url != null) {
                openUrl(url)
                if (isVideo) FirebaseEvents.logClickEvent(YoutubeEv.RELOAD_VIDEO)
                else FirebaseEvents.logClickEvent(YoutubeEv.RELOAD)
            }
        }
        // The toolbar arrow always finishes the activity, unlike the system back press, which goes
        // to the chrome client first.
        toolbar?.setNavigationOnClickListener {
            if (isVideo) FirebaseEvents.logClickEvent(YoutubeEv.BACK_VIDEO)
            else FirebaseEvents.logClickEvent(YoutubeEv.BACK)
            finish()
        }
    }

    private fun showSystemBars() = windowInsetsController?.show(WindowInsetsCompat.Type.systemBars())

    private fun hideSystemBars() = windowInsetsController?.hide(WindowInsetsCompat.Type.systemBars())

    private fun loadInitialUrl() {
        // A missing extra returns without loading anything. An extra other than POSITION_VIDEO or
        // POSITION_MUSIC also loads nothing.
        val position = intent?.takeIf { it.hasExtra(EXTRA_POSITION) }?.let {
            it.getIntExtra(EXTRA_POSITION, -1)
        } ?: return
        when (position) {
            // Video mode keeps the toolbar title from the layout, while music mode replaces it.
            POSITION_VIDEO -> {
                isVideo = true
                openUrl(URL_YOUTUBE)
                FirebaseEvents.logExtraEvent("app_screen_view", "youtube_video")
                FirebaseEvents.logExtraEvent("youtube_screen", "youtube_video")
            }

            POSITION_MUSIC -> {
                toolbar?.title = getString(R.string.tab_youtube_music)
                openUrl(URL_MUSIC_YOUTUBE)
                FirebaseEvents.logExtraEvent("app_screen_view", "youtube_music")
                FirebaseEvents.logExtraEvent("youtube_screen", "youtube_music")
            }
        }
    }

    private fun openUrl(url: String) {
        // Clearing loading first makes loadUrl start the request even if an earlier load is still
        // marked as in progress.
        loading = false
        loadUrl(url)
    }

    override fun onConnected(type: NetworkUtils.NetworkType?) {
        // A visible reload button means the last page failed, so regaining a connection retries
        // the current URL. loadUrl skips the retry while another load is in progress.
        if (reloadButton?.visibility == View.VISIBLE) {
            val url = webView?.url
            if (url != null) loadUrl(url)
        }
    }

    override fun onDisconnected() {
        // Do nothing
    }

    /**
     * Called from onPageFinished, so the error view appears only after a load ends with showError
     * set during that load.
     */
    override fun hideLoadingProgress() {
        loading = false
        progressBar?.hide()
        if (showError) {
            webView?.hide()
            errorText?.show()
            reloadButton?.show()
        } else {
            webView?.show()
            errorText?.hide()
            reloadButton?.hide()
        }
    }

    /**
     * Clears showError so each load begins without a stale error. It runs both from loadUrl and
     * again from onPageStarted, and the second call is harmless.
     */
    override fun showLoadingProgress() {
        showError = false
        loading = true
        progressBar?.show()
        errorText?.hide()
        reloadButton?.hide()
    }

    private fun loadUrl(url: String) {
        // Skipped while loading is true. For example, a network reconnect during an ongoing load
        // does not start a second request.
        if (!loading) {
            showLoadingProgress()
            webView?.loadUrl(url)
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    /**
     * Stops and destroys the web view, removes the network listener and drops any pending
     * orientation update, all before the base class tears down.
     */
    override fun onDestroy() {
        webView?.stopLoading()
        webView?.destroy()
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
        uiHandler.removeCallbacks(orientationRunnable)
        super.onDestroy()
    }

    companion object Launcher {
        private const val EXTRA_POSITION = "EXTRA_POSITION"
        private const val POSITION_VIDEO = 1
        private const val POSITION_MUSIC = 2
        private const val URL_MUSIC_YOUTUBE = "https://music.youtube.com/"
        private const val URL_YOUTUBE = "https://youtube.com/"

        /**
         * Pass 1 for the YouTube site or 2 for YouTube Music; other values open the activity
         * without loading a page.
         */
        fun start(context: Context, position: Int) {
            val intent = Intent(context, YoutubeActivity::class.java)
            intent.putExtra(EXTRA_POSITION, position)
            context.startActivity(intent)
        }
    }

    @SuppressLint("DefaultLocale")
    private fun buildCertificateInfo(certificate: SslCertificate?): String? {
        // Each present part adds one line. A certificate with none of them yields an empty string,
        // while a null certificate yields null.
        if (certificate == null) return null
        var text = ""

        certificate.issuedTo?.let {
            text += "${getString(R.string.lbl_issued_to)}: ${it.dName}\n"
        }
        certificate.issuedBy?.let {
            text += "${getString(R.string.lbl_issued_by)}: ${it.dName}\n"
        }
        certificate.validNotBeforeDate?.let {
            // Each %t conversion consumes its own argument, so the same date is passed three
            // times. It prints as the ISO date, the time and the numeric zone offset, in the form
            // yyyy-MM-dd HH:mm:ss +hhmm.
            val message = "${getString(R.string.lbl_issued_on)}: %tF %tT %tz\n"
            text += String.format(message, it, it, it)
        }
        certificate.validNotAfterDate?.let {
            val message = "${getString(R.string.lbl_expires_on)}: %tF %tT %tz\n"
            text += String.format(message, it, it, it)
        }
        return text
    }
}
