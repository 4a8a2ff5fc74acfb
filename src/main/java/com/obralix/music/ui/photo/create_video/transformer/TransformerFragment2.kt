/*
 * Shows the progress of a photo-to-video export that runs as background WorkManager work, then
 * shows the finished result. onCreate watches work tagged "TAG_WORKER" and keeps the running entry
 * in workInfo. On its first start, onStart either enqueues new work or, after a state restore,
 * rebuilds the progress or the result from TransformerState. Worker broadcasts reach
 * transformReceiver, which hands them through intentLiveData to observeTransformIntents on the
 * main thread while the view is alive. When the export completes, the output file is checked, the
 * progress widgets give way to a saved-result layout with an enter animation, and the open button
 * appears.
 */
package com.obralix.music.ui.photo.create_video.transformer

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.blankj.utilcode.util.FragmentUtils
import com.toh.mp3.music.player.R
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.videos.Video
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.custom.EmptyAdView
import com.obralix.music.ui.photo.create_video.CreateVideoViewModel
import com.obralix.music.ui.photo.merge_image.EffectType
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.DebouncedClickListener
import com.obralix.music.utils.VideoUtils
import com.obralix.music.utils.getSerializableExtraCompat
import com.utility.UtilsLib
import analytics.FirebaseEvents.logEvent
import analytics.FirebaseEvents.logPopupEvent
import app.di.AppModule
import app.dialog.DialogUtils
import java.io.File
import java.util.ArrayList
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransformerFragment2 : BaseFragment() {
    private var iconView: ImageView? = null
    private var fileNameView: TextView? = null
    private var folderPathView: TextView? = null
    private var progressView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var cancelButton: TextView? = null
    private var openButton: TextView? = null
    private var contentView: ViewGroup? = null
    private var savedSuccessView: TextView? = null
    private var toolbar: Toolbar? = null
    private var adView: EmptyAdView? = null
    private var viewModel: CreateVideoViewModel? = null
    private var dialog: Dialog? = null

    /**
     * Set only by onTransformCompleted. When non-null, the open button plays it, and back
     * navigation finishes the activity instead of popping the back stack.
     */
    private var video: Video? = null
    /**
     * The first RUNNING entry from the latest tagged work list, or null when no tagged work is
     * running. It only changes when the LiveData observed in onCreate delivers a new list.
     */
    private var workInfo: WorkInfo? = null
    /**
     * Set on the first onResume and never reset, so onStart does its setup only on this instance's
     * first start; later starts, such as returning from the background, skip it.
     */
    private var resumed = false
    /**
     * onViewStateRestored runs before onStart, so this flag is already set when onStart chooses
     * between starting new work and rebuilding the earlier session.
     */
    private var restored = false
    /**
     * postValue can be called from the receiver on any thread. If several intents are posted
     * before the main thread dispatches, only the latest is delivered, so progress steps may be
     * skipped.
     */
    private val intentLiveData: MutableLiveData<Intent> = MutableLiveData()

    /**
     * Does no work itself and only forwards each non-null intent, so UI changes happen in the
     * LiveData observer instead of inside the broadcast callback.
     */
    private val transformReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let { intentLiveData.postValue(it) }
        }
    }

    companion object {
        fun newInstance(): TransformerFragment2 = TransformerFragment2()
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    override fun getTrackingName(): String = "create_video_processing"

    /**
     * Returns true on every path. Running work first asks for confirmation. Otherwise, a restored
     * session finishes the activity, no finished video pops back to the previous fragment, and a
     * finished video finishes the activity.
     */
    override fun canGoBack(): Boolean {
        when (workInfo?.state) {
            WorkInfo.State.RUNNING -> showExitDialog(true)
            else -> {
                when {
                    restored -> activity?.finish()
                    video == null -> activity?.supportFragmentManager?.popBackStack()
                    else -> activity?.finish()
                }
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the photos, output file, music and effect settings are shared
        // with the activity's other fragments.
        viewModel = ViewModelProvider(requireActivity())[CreateVideoViewModel::class.java]
        val manager = WorkManager.getInstance(requireContext())
        // The tag must match the one passed to cancelAllWorkByTag in startTransformWork and
        // showExitDialog, or running work would not be seen or cancelled.
        val workInfos = manager.getWorkInfosByTagLiveData("TAG_WORKER")
        // Observed with the fragment as owner, not the view, so workInfo keeps updating from
        // creation until the fragment is destroyed.
        workInfos.observe(this) { workInfo: List<WorkInfo> ->
            this.workInfo = workInfo.firstOrNull { info: WorkInfo ->
                info.state == WorkInfo.State.RUNNING
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        // The menu is stored so setHomeMenuVisible can toggle the home item later, once the export
        // has completed.
        this.menu = menu
        try {
            inflater.inflate(R.menu.menu_create_video_result, menu)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The home item stays hidden until onTransformCompleted shows it.
        setHomeMenuVisible(false)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_transformer, container, false)
        baseActivity.updateTheme(view)
        setHasOptionsMenu(true)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterReceiver()
        // The reference is cleared only when the dialog was showing; a dialog that is hidden but
        // not dismissed keeps its reference.
        dialog?.let { if (it.isShowing) { it.dismiss(); dialog = null } }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_home) {
            activity?.finish()
            // Returns false after finishing, so the item is not reported as handled.
            return false
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Finishes when the shared photo list is empty; a null list leaves the activity open.
        viewModel?.photos?.let { if (it.isEmpty()) activity?.finish() }
    }

    override fun onStart() {
        super.onStart()
        if (!resumed) {
            if (!restored) {
                startTransformWork()
            } else {
                // In a restored session, missing or empty URIs mean the earlier session's data is
                // gone. The user gets a non-cancelable dialog whose OK finishes the activity, and
                // the return skips registerReceiver.
                val uris = TransformerState.INSTANCE.getUris()
                if (uris == null || uris.isEmpty()) {
                    DialogUtils.createDialogBuilder(requireContext())
                        .content(R.string.last_session_end)
                        .cancelable(false)
                        .positiveText(R.string.str_ok)
                        .onPositive { materialDialog, _ ->
                            materialDialog.dismiss()
                            baseActivity.finish()
                        }
                        .show()
                    return
                } else {
                    // If work is still running, its last reported EXTRA_PROGRESS (0 when absent)
                    // is shown until the next progress broadcast arrives.
                    workInfo?.let { info ->
                        val progress = info.progress.getFloat("EXTRA_PROGRESS", 0f)
                        updateProgress(progress)
                    } ?: run {
                        // With no running work, a non-empty output file that has a database record
                        // is treated as a finished export. A missing file or record leaves the
                        // progress view as it is.
                        TransformerState.INSTANCE.getOutputFile()?.let { outputFile ->
                            if (outputFile.exists() && outputFile.length() > 0) {
                                val videoDb = AppModule.getInstance().videoDb
                                val video = videoDb.getVideoByPath(outputFile.absolutePath)
                                video?.let { onTransformCompleted(it) }
                            }
                        }
                    }
                }
                // Registered only in the restored branch; a fresh start registers inside
                // startTransformWork.
                registerReceiver()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        setupClickListeners()
        observeTransformIntents()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        restored = savedInstanceState != null
    }

    // ── Setup ──────────────────────────────────────────────────────────────────

    private fun bindViews() {
        // Called from onViewCreated, so view is already set; the safe calls only guard the
        // nullable getter.
        val v = view
        iconView       = v?.findViewById(R.id.iv_icon)
        fileNameView   = v?.findViewById(R.id.tv_file_name)
        folderPathView = v?.findViewById(R.id.tv_folder_path)
        progressView   = v?.findViewById(R.id.tv_progress)
        progressBar    = v?.findViewById(R.id.progress_bar)
        cancelButton   = v?.findViewById(R.id.btn_cancel)
        openButton     = v?.findViewById(R.id.btn_open)
        contentView    = v?.findViewById(R.id.ctl_content_view)
        savedSuccessView = v?.findViewById(R.id.tv_saved_successfully)
        adView         = v?.findViewById(R.id.empty_ad_view)
        toolbar        = v?.findViewById(R.id.toolbar)

        adView?.hide()
        baseActivity.setSupportActionBar(toolbar)

        val outputFile = viewModel?.outputFile
            ?: TransformerState.INSTANCE.getOutputFile()?.also { viewModel?.outputFile = it }
        // If both sources are null, the holder is cleared and the labels keep their layout text.
        OutputFileHolder.setOutputFile(outputFile)
        OutputFileHolder.getOutputFile()?.let { file ->
            fileNameView?.text  = file.name
            folderPathView?.text = file.parentFile?.absolutePath
        }

        adView?.showAd()
        updateProgress(0f)
    }

    private fun setupClickListeners() {
        // Does nothing until a video has been stored by onTransformCompleted.
        openButton?.setOnClickListener { if (video != null) openVideo() }
        // Debounced, so repeated taps do not stack exit dialogs. Passes false so analytics record
        // the cancel popup name rather than the exit one.
        cancelButton?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                if (viewModel != null) {
                    showExitDialog(false)
                    logEvent(trackingName, "cancel")
                }
            }
        })
        // Same decision as canGoBack, plus a "back" analytics event.
        toolbar?.setNavigationOnClickListener { view: View ->
            when (workInfo?.state) {
                WorkInfo.State.RUNNING -> showExitDialog(true)
                else -> {
                    when {
                        restored -> activity?.finish()
                        video == null -> activity?.supportFragmentManager?.popBackStack()
                        else -> activity?.finish()
                    }
                }
            }
            logEvent(trackingName, "back")
        }
    }

    private fun observeTransformIntents() {
        // Bound to the view lifecycle, so intents are applied only while the views bound in
        // bindViews exist and the fragment is at least started.
        intentLiveData.observe(viewLifecycleOwner) { intent ->
            when (intent.action) {
                "ACTION_TRANSFORM_ERROR" ->
                    showErrorDialog(Exception("HasError"))
                "ACTION_TRANSFORM_COMPLETE" -> {
                    // The extra may be missing, in which case video stays null and the open
                    // button, although shown, does nothing.
                    onTransformCompleted(intent.getSerializableExtraCompat("EXTRA_VIDEO", Video::class.java))
                }
                "ACTION_TRANSFORM_PROGRESS" ->
                    updateProgress(intent.getFloatExtra("EXTRA_PROGRESS", 0f))
                "ACTION_TRANSFORM_CANCEL" -> {
                    // The receiver is dropped before popping, so no further broadcasts arrive for
                    // this fragment.
                    unregisterReceiver()
                    parentFragmentManager.popBackStack()
                }
            }
        }
    }

    // ── Exit / error dialogs ───────────────────────────────────────────────────

    private fun showExitDialog(isBack: Boolean) {
        context?.let { ctx ->
            dialog?.dismiss()
            // The two popup names differ only in analytics; both variants build the same dialog.
            val name = if (isBack) "popup_exit" else "popup_cancel_create_video"
            dialog = DialogUtils.createDialogBuilder(ctx)
                .content(R.string.msg_exit_create_video)
                .negativeText(R.string.cancel)
                .onNegative { materialDialog, _ ->
                    logPopupEvent(trackingName, "cancel", name)
                }
                .positiveText(R.string.str_ok)
                .onPositive { materialDialog, _ ->
                    logPopupEvent(trackingName, "ok", name)
                    // On OK, broadcasts are ignored first, then all tagged work is cancelled, then
                    // the user leaves: a restored session finishes the activity, otherwise the
                    // back stack pops.
                    unregisterReceiver()
                    val manager = WorkManager.getInstance(requireContext())
                    manager.cancelAllWorkByTag("TAG_WORKER")
                    when {
                        restored -> activity?.finish()
                        else -> activity?.supportFragmentManager?.popBackStack()
                    }
                }
                .build()
            dialog?.show()
        }
    }

    fun showErrorDialog(exportException: Exception) {
        DialogUtils.createDialogBuilder(context)
            .content(R.string.error_create_video_fail)
            .positiveText(R.string.str_ok)
            .cancelable(false)
            .onPositive { materialDialog, _ ->
                activity?.let { act ->
                    unregisterReceiver()
                    // With fewer than two fragments in the activity, the activity finishes;
                    // otherwise only this fragment is removed.
                    if (act.supportFragmentManager.fragments.size < 2) act.finish()
                    else FragmentUtils.remove(this)
                }
            }
            .show()
    }

    // ── Completion ─────────────────────────────────────────────────────────────

    private fun onTransformCompleted(video: Video?) {
        // Runs off the main thread because reading the video duration opens the file; each UI step
        // switches back to Main.
        CoroutineScope(Dispatchers.Default + BaseApplication.sCoroutineExceptionHandler).launch {
            val outputFile = OutputFileHolder.getOutputFile() ?: return@launch

            val duration = VideoUtils.getVideoDuration(outputFile.absolutePath)
            // A duration of zero or less means the file has no playable content. The file is
            // deleted and an error is shown instead of the result layout.
            if (duration <= 0) {
                try { OutputFileHolder.getOutputFile()?.delete() } catch (_: Exception) {}
                withContext(Dispatchers.Main) {
                    showErrorDialog(Exception("Maybe out of storage"))
                }
                return@launch
            }

            // Switch to Main thread for UI changes
            withContext(Dispatchers.Main) {
                // Swaps the progress widgets for the saved-result layout.
                cancelButton?.hide()
                progressBar?.hide()
                progressView?.hide()
                savedSuccessView?.show()
                folderPathView?.show()
                adView?.run {
                    showAd()
                    show()
                    hideMessage()
                }
                // Closes any exit dialog, since there is no longer running work to cancel.
                dialog?.dismiss()

                // Prefixes the texts set in bindViews, for example "name.mp4" becomes the
                // localized file-name label plus ": name.mp4".
                fileNameView?.let { tv ->
                    tv.text = getString(R.string.lbl_file_name) + ": " + tv.text
                }
                folderPathView?.let { tv ->
                    tv.text = getString(R.string.folder_path) + ": " + tv.text
                }
                showEnterAnimation(1000L)
            }
            // Stored only after the UI swap, so the open button cannot act on a video before the
            // result layout is showing.
            this@TransformerFragment2.video = video
            // Launched in lifecycleScope, so it is dropped if the fragment is destroyed before it
            // runs.
            lifecycleScope.launch(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
                openButton?.show()
                setHomeMenuVisible(true)
            }
        }
    }

    // ── Enter animation ────────────────────────────────────────────────────────

    private fun showEnterAnimation(duration: Long) {
        context?.let { ctx ->
            val from = -ctx.resources.getDimensionPixelSize(R.dimen.unit_150).toFloat()
            // contentView must already be bound by bindViews, or the non-null assertion throws.
            val animator = ObjectAnimator.ofFloat(contentView!!, "translationY", from, 0f).apply {
                this.duration = duration
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener(object : Animation.AnimationListener, ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationEnd(animation: Animation) {
                        iconView?.visibility = View.VISIBLE
                    }
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationUpdate(animation: ValueAnimator) {}
                })
            }
            // The icon is made visible before the slide starts, so it moves in together with the
            // content.
            iconView?.visibility = View.VISIBLE
            animator.start()

            // Fades the information block from 0 to 1 over the same duration as the slide, so both
            // finish together.
            view?.findViewById<ViewGroup>(R.id.ll_information)?.let { layout ->
                layout.alpha = 0f
                layout.animate()
                    .alpha(1f)
                    .setDuration(duration)
                    .setListener(FadeInAnimatorListener(layout))
                    .start()
            }
        }
    }

    /**
     * At the end of the fade it pins alpha at 1 and shows the open button, which
     * onTransformCompleted also shows.
     */
    private inner class FadeInAnimatorListener(
        private val targetView: ViewGroup
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            targetView.alpha = 1f
            openButton?.show()
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    // ── Broadcast receiver ─────────────────────────────────────────────────────

    private fun registerReceiver() {
        try {
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                transformReceiver,
                IntentFilter().apply {
                    addAction("ACTION_TRANSFORM_ERROR")
                    addAction("ACTION_TRANSFORM_COMPLETE")
                    addAction("ACTION_TRANSFORM_PROGRESS")
                    addAction("ACTION_TRANSFORM_CANCEL")
                }
            )
        } catch (_: Exception) {}
    }

    private fun unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(transformReceiver)
        } catch (_: Exception) {}
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    private fun setHomeMenuVisible(visible: Boolean) {
        // menu is null until onCreateOptionsMenu runs, and the item may be absent, so both cases
        // leave the menu unchanged.
        if (menu?.findItem(R.id.action_home) != null) {
            menu?.findItem(R.id.action_home)?.isVisible = visible
        }
    }

    private fun startTransformWork() {
        val manager = WorkManager.getInstance(requireContext())
        // Earlier tagged work is cancelled first, so only the newly enqueued request runs and
        // workInfo cannot pick up a stale entry.
        manager.cancelAllWorkByTag("TAG_WORKER")
        fileNameView?.show()
        folderPathView?.show()
        progressView?.show()
        progressBar?.show()
        adView?.show()
        adView?.showMessage()
        // Registered before enqueueing, so the worker's first broadcasts are not missed.
        registerReceiver()
        viewModel?.let { vm ->
            vm.photos?.let { photos ->
                if (photos.size > 0 && vm.outputFile != null) {
                    // Collects the photo URIs into an ArrayList in photo order for the work
                    // request; effect types default to an empty list when unset.
                    val uris = ArrayList(vm.photos!!.map { it.uri })
                    val request = buildRequest(
                        uris,
                        vm.outputFile!!,
                        vm.getMusicUri(requireContext()),
                        null,
                        vm.getEffectMode(),
                        vm.effectTypes ?: ArrayList<EffectType>(),
                        vm.outputSize
                    )
                    manager.enqueue(request)
                }
            }
        }
    }

    private fun openVideo() {
        video?.let { v ->
            activity?.finish()
            VideoPlayerManager.getInstance().queueManager.setQueue(listOf(v), 0)
            VideoPlayingActivity.start(requireContext(), v)
        }
    }

    fun updateProgress(progress: Float) {
        // Progress uses a 0–100 scale. For example, 42.6 rounds to 43, which sets the bar to 43
        // and the text to "43%/100%".
        progressBar?.progress = progress.roundToInt()
        val text = String.format(Locale.getDefault(), "%d%%/%d%%", progress.roundToInt(), 100)
        val spannable = SpannableStringBuilder(text)
        val slashIndex = text.indexOf("/")
        val color = MusicUtils.getThemeColor(context, R.attr.home_accent_color)
        // Only the part before the slash, "43%" in that example, gets the theme accent color.
        spannable.setSpan(ForegroundColorSpan(color), 0, slashIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        progressView?.text = spannable
    }

    // Output file of the current transform, kept across fragment instances
    private object OutputFileHolder {
        private var file: File? = null

        fun getOutputFile(): File? = file

        fun setOutputFile(outputFile: File?) {
            file = outputFile
        }
    }
}
