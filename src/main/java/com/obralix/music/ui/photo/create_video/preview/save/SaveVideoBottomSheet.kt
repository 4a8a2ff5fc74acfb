/*
 * Shows a bottom sheet where the user names an MP4 output, sees or picks its folder, and chooses
 * one of five resolutions on a seek bar that snaps to fixed stops. The companion's show puts the
 * name, the duplicate-check flag and an optional resolution into the arguments and hands over the
 * callback. onViewCreated then reads the arguments, resolves the save folder, fills the views
 * bound in setupViews and wires the listeners. Confirming validates the name, finds a free file
 * name on the IO dispatcher, maps the seek position to a Resolution, and reports to the callback
 * on the main thread before closing.
 */
package com.obralix.music.ui.photo.create_video.preview.save

import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.ui.sheet.BaseBottomSheetFragment
import analytics.FirebaseEvents
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.developer.filepicker.model.FilePickerEvent
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.ui.photo.create_video.preview.VideoSaveCallback
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.getSerializableCompat
import com.toh.mp3.music.player.R
import com.utility.R as UtilityR
import com.developer.filepicker.model.DialogProperties
import com.developer.filepicker.view.FilePickerDialog
import java.io.File
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SaveVideoBottomSheet : BaseBottomSheetFragment() {

    /**
     * View references stay nullable because setupViews looks them up through a nullable root, so
     * every use goes through a safe call.
     */
    private var edtFileName: EditText? = null
    private var tvLocation: TextView? = null
    private var tvBrowse: TextView? = null
    private var sbResolution: AppCompatSeekBar? = null
    private var tv320p: TextView? = null
    private var tv480p: TextView? = null
    private var tv640p: TextView? = null
    private var tv720p: TextView? = null
    private var tv1080p: TextView? = null
    private var tvRecommend: TextView? = null
    private var btBtdNegative: TextView? = null
    private var btBtdPositive: TextView? = null

    /**
     * Set in onViewCreated and replaced by the folder picker; onConfirmClick returns silently
     * while it is null, and onBrowseClick asserts it is non-null.
     */
    private var saveDirectory: File? = null
    /**
     * Only set through setCallback from Launcher.show and not stored in the arguments, so a
     * recreated sheet starts without it.
     */
    private var callback: VideoSaveCallback? = null

    // Giá trị tiến độ tương ứng với từng độ phân giải
    private val progressMax = 760
    /**
     * Seek bar stops; onConfirmClick and updateResolutionColors match these by exact equality, so
     * the bar must rest exactly on one of them after snapping.
     */
    private val progress360 = 0
    private val progress480 = 170
    private val progress640 = 310
    private val progress720 = 525
    private val progress1080 = 760

    /**
     * Kept in ascending order: minByOrNull returns the first minimum, so on a tie the lower stop
     * wins, e.g. progress 240 is 70 from both 170 and 310 and snaps to 170.
     */
    private val progressOptions = listOf(progress360, progress480, progress640, progress720, progress1080)

    /**
     * True only while the latest progress change came from the user; a programmatic set, such as
     * the snap itself, clears it.
     */
    private var isSeeking = false
    private var fileName: String = ""
    /**
     * Defaults to true and is switched back to true as soon as the user edits the name.
     */
    private var checkDuplicateName: Boolean = true
    /**
     * Stays 720P when the argument is absent or cannot be read.
     */
    private var resolution: Resolution = Resolution.RESOLUTION_720P

    /**
     * Lazy, so the theme colour is read on first use, once the fragment has a context.
     */
    private val colorNormal by lazy { MusicUtils.getThemeColor(context, R.attr.home_text_main_color) }
    private val colorActive by lazy { MusicUtils.getThemeColor(context, R.attr.home_accent_color) }

    /**
     * Uses the public DCIM folder, falls back to the app's files directory when DCIM is missing
     * and cannot be created, and then works in a CreateVideo subfolder of whichever it chose.
     */
    private fun getDefaultSaveDirectory(): File {
        val baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).let {
            if (!it.exists() && !it.mkdirs()) context?.filesDir else it
        }

        val privateDir = File(baseDir, "CreateVideo")


        return privateDir.apply { if (!exists()) mkdirs() }
    }

    /**
     * Each key overrides its field only when present, so a missing key keeps the field's default.
     */
    private fun readArguments() {
        arguments?.takeIf { it.containsKey("EXTRA_FILE_NAME") }?.let {
            fileName = it.getString("EXTRA_FILE_NAME", "")
        }
        arguments?.takeIf { it.containsKey("EXTRA_CHECK_DUPLICATE_NAME") }?.let {
            checkDuplicateName = it.getBoolean("EXTRA_CHECK_DUPLICATE_NAME")
        }
        arguments?.takeIf { it.containsKey("EXTRA_RESOLUTION") }?.let {
            val res = it.getSerializableCompat("EXTRA_RESOLUTION", Resolution::class.java)
            if (res != null) {
                resolution = res
            }
        }
    }

    private fun setupListeners() {
        edtFileName?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) KeyboardUtils.hideSoftInput(v)
        }
        tvBrowse?.setOnClickListener { onBrowseClick() }
        btBtdNegative?.setOnClickListener { onCancelClick() }
        btBtdPositive?.setOnClickListener { onConfirmClick() }

        sbResolution?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                isSeeking = fromUser
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Snaps only after a user drag: releasing at 400 lies 90 from 310 and 125 from 525, so
            // the bar moves to 310 and the 640 label lights up.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (isSeeking) {
                    isSeeking = false

                    seekBar?.let {
                        val nearestProgress = findClosestProgress(it.progress)
                        if (nearestProgress != null) {
                            // Setting progress here calls onProgressChanged with fromUser false,
                            // which leaves isSeeking cleared.
                            it.progress = nearestProgress
                            updateResolutionColors(nearestProgress)
                        }
                    }
                    edtFileName?.clearFocus()
                    edtFileName?.let { KeyboardUtils.hideSoftInput(it) }

                    // Logs the progress after snapping, so the event name always carries one of
                    // the stop values.
                    FirebaseEvents.logPopupEvent(
                        "create_video_preview",
                        "seek_${seekBar?.progress}",
                        "popup_save_video"
                    )
                }
            }
        })
    }

    private fun findClosestProgress(progress: Int): Int? {
        return progressOptions.minByOrNull { abs(it - progress) }
    }

    /**
     * Opens a folder picker whose root, start and current directory are all the present save
     * folder, then logs the browse event.
     */
    private fun onBrowseClick() {
        val startDir = saveDirectory!!.absolutePath
        val properties = DialogProperties().apply {
            selectionMode = 0
            selectionType = 1
            rootDir = File(startDir)
            this.startDir = File(startDir)
            this.currentDir = File(startDir)
            filter = null
            showHidden = false
            accentColor = MusicUtils.getThemeColor(context, R.attr.home_accent_color)
            secondaryColor = MusicUtils.getThemeColor(context, R.attr.home_text_second_color)
            backgroundColor = MusicUtils.getThemeColor(context, R.attr.ctx_menu_bg_color)
            iconFolder = context?.let { ContextCompat.getDrawable(it, R.drawable.ic_folder_default) }
            textColor = MusicUtils.getThemeColor(context, R.attr.home_text_main_color)
            textSecondaryColor = MusicUtils.getThemeColor(context, R.attr.home_text_second_color)
        }

        val dialog = FilePickerDialog(
            activity,
            properties
        ) { event: FilePickerEvent ->
            FirebaseEvents.logPopupEvent(
                "create_video_preview",
                event.name,
                "popup_select_a_folder"
            )
        }.apply {
            setTitle(this@SaveVideoBottomSheet.context?.getString(R.string.str_select_a_folder))
            // A picked path updates the label, the field and the stored preference, which
            // onViewCreated reads back on devices below Android 11.
            setOnPathSelectedListener { s ->
                tvLocation?.text = s
                saveDirectory = File(s)
                PreferenceHelper.setFolderCreateVideoFromImagePath(activity, s)
                dismiss()
            }
        }
        dialog.show()

        FirebaseEvents.logPopupEvent(
            "create_video_preview",
            "browse",
            "popup_save_video"
        )
    }

    private fun onCancelClick() {
        dismiss()
        FirebaseEvents.logPopupEvent(
            "create_video_preview",
            "cancel",
            "popup_save_video"
        )
    }

    /**
     * Silently does nothing without a save folder; otherwise rejects a blank name, a name with
     * forbidden characters or a leading dot, and otherwise saves.
     */
    private fun onConfirmClick() {
        if (saveDirectory == null) {
            return
        }
        val fileNameInput = edtFileName?.text.toString().trim()
        if (fileNameInput.isBlank()) {
            ToastUtils.showShort(UtilityR.string.message_name_can_not_empty)
        } else if (fileNameInput.matches("^[^/\\\\\\\\|:*?\\\"<>]+$".toRegex()) && fileNameInput != "." && !fileNameInput.startsWith(
                "."
            )
        ) {
            // The extension is always appended, so a typed "clip" becomes "clip.mp4".
            val fileNameWithExtension = "$fileNameInput.mp4"
            var file = File(saveDirectory, fileNameWithExtension)

            // With the check on, an existing name is refused; with it off, the loop below finds a
            // free variant instead.
            if (checkDuplicateName && file.exists()) {
                ToastUtils.showShort(R.string.str_error_file_already_exist)
            } else {
                // Tìm tên file chưa tồn tại và chọn độ phân giải trên luồng IO
                activity?.lifecycleScope?.launch(Dispatchers.IO + BaseApplication.sCoroutineExceptionHandler) {
                    // If "clip.mp4" and "clip(1).mp4" both exist, the loop tries clip(1), then
                    // clip(2), and stops with count at 3.
                    var count = 1
                    while (file.exists()) {
                        val newFileNameWithExtension =
                                "$fileNameInput($count).mp4"// Trong trường hợp tên file đã tồn tại -> thêm (count) để đúng chuẩn.
                        file = File(saveDirectory, newFileNameWithExtension)
                        count++
                    }

                    // Reads the snapped position back into a Resolution; any position that is not
                    // a stop falls back to 720P.
                    val res = when(sbResolution?.progress) {
                        progress360 -> Resolution.RESOLUTION_360P
                        progress480 -> Resolution.RESOLUTION_480P
                        progress640 -> Resolution.RESOLUTION_640P
                        progress720 -> Resolution.RESOLUTION_720P
                        progress1080 -> Resolution.RESOLUTION_1080P
                        else -> Resolution.RESOLUTION_720P
                    }
                    resolution = res

                    withContext(Dispatchers.Main) {
                        // The typed name goes to the callback only when no counter was needed
                        // (count still 1); otherwise null is passed.
                        callback?.onVideoSaved(
                            file, resolution,
                            if (count == 1)
                                fileNameInput
                            else
                                null
                        )
                        // The coroutine runs in the activity's lifecycleScope, so it can still
                        // finish after the sheet goes away and is cancelled only with the
                        // activity.
                        dismiss()
                    }
                }
            }
        } else {
            ToastUtils.showShort(R.string.str_invalid_file_name)
        }


        // Logged on every confirm tap, whether the name was accepted, refused or saving was
        // started.
        FirebaseEvents.logPopupEvent(
            "create_video_preview",
            "confirm",
            "popup_save_video"
        )
    }

    /**
     * Resets every label to the normal colour first, so only the matching stop is highlighted; a
     * position between stops leaves all labels normal.
     */
    private fun updateResolutionColors(progress: Int) {
        listOf(tv320p, tv480p, tv640p, tv720p, tv1080p).forEach {
            it?.setTextColor(colorNormal)
        }

        when (progress) {
            progress360 -> tv320p?.setTextColor(colorActive)
            progress480 -> tv480p?.setTextColor(colorActive)
            progress640 -> tv640p?.setTextColor(colorActive)
            progress720 -> tv720p?.setTextColor(colorActive)
            progress1080 -> tv1080p?.setTextColor(colorActive)
        }
    }

    override fun setupViews(rootView: View?) {
        edtFileName = rootView?.findViewById(R.id.edt_file_name)
        tvLocation = rootView?.findViewById(R.id.tv_location)
        tvBrowse = rootView?.findViewById(R.id.tv_browse)
        sbResolution = rootView?.findViewById(R.id.sb_resolution)
        tv320p = rootView?.findViewById(R.id.tv_320p)
        tv480p = rootView?.findViewById(R.id.tv_480p)
        tv640p = rootView?.findViewById(R.id.tv_640p)
        tv720p = rootView?.findViewById(R.id.tv_720p)
        tv1080p = rootView?.findViewById(R.id.tv_1080p)
        tvRecommend = rootView?.findViewById(R.id.tv_recommend)
        btBtdNegative = rootView?.findViewById(R.id.bt_btd_negative)
        btBtdPositive = rootView?.findViewById(R.id.bt_btd_positive)
    }

    override fun getLayoutResId(): Int = R.layout.bottom_sheet_save_video

    override fun setupData(savedInstanceState: Bundle?) {
        // A sheet that the fragment manager restores has no callback to save through, so it closes.
        if (callback == null) dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are read before the views are filled, so the name and resolution shown come
        // from the launcher.
        readArguments()

        val isAndroid11Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

        val persistedPath = PreferenceHelper.getFolderCreateVideoFromImagePath(activity)

        // Android 11+ luôn dùng thư mục mặc định
        saveDirectory = if (isAndroid11Plus) {

            getDefaultSaveDirectory()

        } else {

            // A stored path is used only when it is non-empty and still exists on disk; otherwise
            // the default folder is created and used.
            val directoryFromPrefs = if (persistedPath!!.isNotEmpty() && File(persistedPath).exists()) {
                File(persistedPath)
            } else {
                getDefaultSaveDirectory()
            }
            directoryFromPrefs
        }


        // Setup UI
        edtFileName?.setText(fileName)

        // Puts the cursor after the prefilled name.
        edtFileName?.setSelection(fileName.length)

        edtFileName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only edits made while the field has focus turn the duplicate check back on, so
                // text set from code does not.
                if (edtFileName?.isFocused == true) {
                    checkDuplicateName = true
                }
            }
        })

        tvLocation?.text = saveDirectory?.absolutePath
        // Browsing is offered only below Android 11, where the stored folder is honoured.
        tvBrowse?.isVisible = !isAndroid11Plus
        tvRecommend?.text = String.format(Locale.getDefault(), "(%s)", context?.getString(R.string.recommend))

        // The when is exhaustive over Resolution, so every value lands on one of the stops.
        sbResolution?.progress = when (resolution) {
            Resolution.RESOLUTION_360P -> progress360
            Resolution.RESOLUTION_480P -> progress480
            Resolution.RESOLUTION_640P -> progress640
            Resolution.RESOLUTION_720P -> progress720
            Resolution.RESOLUTION_1080P -> progress1080
        }

        // A bar that has no progress set yet is treated as resting on the 720 stop.
        findClosestProgress(sbResolution?.progress ?: progress720)?.let {
            updateResolutionColors(it)
        }

        listOf(tv320p, tv480p, tv640p, tv720p, tv1080p, tvRecommend).forEach {
            it?.isSelected = true
        }

        // Listeners
        setupListeners()

    }

    /**
     * Private, so the callback can only arrive through Launcher.show.
     */
    private fun setCallback(callback: VideoSaveCallback?) {
        this.callback = callback
    }

    companion object Launcher {
        /**
         * Builds the arguments, attaches the callback and shows the sheet tagged with the class's
         * canonical name; a null resolution leaves the key out, so the sheet starts at 720P.
         */
        fun show(
            fragmentManager: FragmentManager,
            fileName: String,
            checkDuplicateName: Boolean,
            resolution: Resolution?,
            callback: VideoSaveCallback
        ) {
            val bundle = Bundle()
            val bottomSheet = SaveVideoBottomSheet()
            bundle.putString("EXTRA_FILE_NAME", fileName)
            bundle.putBoolean("EXTRA_CHECK_DUPLICATE_NAME", checkDuplicateName)
            if (resolution != null) {
                bundle.putSerializable("EXTRA_RESOLUTION", resolution)
            }
            bottomSheet.arguments = bundle
            bottomSheet.setCallback(callback)
            bottomSheet.show(fragmentManager, SaveVideoBottomSheet::class.java.canonicalName)
        }
    }
}
