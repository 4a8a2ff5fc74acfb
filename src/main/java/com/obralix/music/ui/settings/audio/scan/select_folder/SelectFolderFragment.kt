/*
 * Lets the user choose which storage roots and media folders a music scan covers, then saves that
 * choice to preferences. Views are bound and ads placed in onCreateView. Listeners, the view model
 * and the saved storage checkbox states are set up in onViewCreated, which then starts the folder
 * load; each folderList emission refills the adapter from the saved folder selection. The shared
 * selectedPaths set is changed by adapter callbacks and the public toggle and restore methods, and
 * the title counts it together with the checked storage boxes. Tapping a storage row hides the
 * list behind a child browser, and Confirm writes all three preferences before going back.
 */
package com.obralix.music.ui.settings.audio.scan.select_folder

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.obralix.ads.AdsModule
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Folder
import com.obralix.music.firebase.events.screen_event.setting.SelectFolderScanEv
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.base.getCurrentChildScreen
import com.obralix.music.ui.base.getTopChildKey
import com.obralix.music.ui.base.isCurrentChildScreen
import com.obralix.music.ui.base.pushChildScreen
import com.obralix.music.ui.base.removeChildScreen
import com.obralix.music.ui.base.Screen
import com.obralix.music.ui.base.ScreenStack
import com.obralix.music.ui.folder.tree.DirectoryFragment
import com.obralix.music.utils.FragmentNavigator
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.file.FileUtils
import analytics.AdsRemoteConfig
import analytics.FirebaseEvents
import com.toh.mp3.music.player.R
import java.util.Locale

class SelectFolderFragment : BaseFragment(), View.OnClickListener, SelectFolderAdapter.SelectionListener, ScreenStack {

    /**
     * Set from the container id in onCreateView; onScreenReady places ads only while this is true.
     */
    private var isContentRoot: Boolean = false
    private lateinit var toolbar: Toolbar
    private lateinit var layoutSdCard: LinearLayoutCompat
    private lateinit var checkBoxSdCard: AppCompatCheckBox
    private lateinit var layoutInternalStorage: LinearLayoutCompat
    private lateinit var checkBoxInternalStorage: AppCompatCheckBox
    private lateinit var rcvFolder: RecyclerView
    private lateinit var ivSelectAll: AppCompatImageView
    private lateinit var llAdsContainerEmptyFolder: LinearLayout
    private lateinit var tvNoFolders: TextView
    private lateinit var btnConfirm: Button
    private lateinit var tvTitle: TextView
    private lateinit var contentView: ViewGroup

    private lateinit var mViewModel: SelectFolderViewModel
    private lateinit var mAdapter: SelectFolderAdapter
    /**
     * Captured in onCreate so updateSelectionTitle can read strings without calling requireContext
     * again.
     */
    private lateinit var mContext: Context

    /**
     * Null hides the SD card row, and onClick leaves early for the SD row while it is null.
     */
    private var sdCardPath: String? = null
    /**
     * Holds folder paths only, never the two storage roots. Each folderList emission replaces it
     * with a fresh HashSet read from preferences, and setSelectedPaths can also swap the
     * reference.
     */
    private var selectedPaths: MutableSet<String> = mutableSetOf()
    /**
     * Backs getScreens, and shouldTrackScreen reports true only while this map is empty.
     */
    private val fragmentMap: LinkedHashMap<String, Screen> = LinkedHashMap()
    private var adsContainer: ViewGroup? = null

    companion object {
        fun newInstance(): SelectFolderFragment = SelectFolderFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_select_folder, container, false)
        bindViews(view)
        // Must be set before onScreenReady runs two lines below, because that method reads both
        // this flag and adsContainer.
        isContentRoot = container?.id == android.R.id.content
        adsContainer = view.findViewById(R.id.native_ads_container)
        onScreenReady()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeFolders()
    }

    private fun setupViews() {
        baseActivity.updateTheme(view)

        ivSelectAll.visibility = View.VISIBLE
        toolbar.setNavigationOnClickListener { onBackClicked() }
        layoutSdCard.setOnClickListener(this)
        layoutInternalStorage.setOnClickListener(this)
        ivSelectAll.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)

        mAdapter = SelectFolderAdapter(requireContext(), this)
        rcvFolder.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rcvFolder.adapter = mAdapter

        // Scoped to this fragment, so the folder list lives as long as this fragment does.
        mViewModel = ViewModelProvider(this).get(SelectFolderViewModel::class.java)

        sdCardPath = FileUtils.getSdCardPath(requireContext())
        checkBoxInternalStorage.isChecked = PreferenceHelper.getScanInternalStorage(requireContext())
        checkBoxSdCard.isChecked = PreferenceHelper.getScanSdCard(requireContext())

        layoutSdCard.visibility = if (sdCardPath == null) View.GONE else View.VISIBLE

        // Only requests the load; results arrive through folderList, which observeFolders
        // subscribes to right after setupViews returns.
        mViewModel.getFolderListExtractShortSong(requireContext())

        // Both checkboxes are routed through onClick, so they share its click gate and event
        // logging.
        checkBoxSdCard.setOnClickListener(this)
        checkBoxInternalStorage.setOnClickListener(this)
    }

    private fun observeFolders() {
        mViewModel.folderList.observe(viewLifecycleOwner) { folders ->
            updateEmptyState(folders.isEmpty())
            // Reading from preferences on every emission discards any in-memory toggles not yet
            // confirmed.
            selectedPaths = HashSet(PreferenceHelper.getSelectedFolderScan(requireContext()))

            // Default case: if no folders are saved and both storage flags are false, every listed
            // folder starts out selected. With three listed folders, the title then reads 3 plus
            // any storage boxes checked on screen.
            if (selectedPaths.isEmpty()
                && !PreferenceHelper.getScanSdCard(requireContext())
                && !PreferenceHelper.getScanInternalStorage(requireContext())
            ) {
                selectedPaths.addAll(folders.map { it.path })
            }

            // Passes a list copy, so later changes to selectedPaths reach the adapter only through
            // setSelectedPaths or the toggle callbacks.
            mAdapter.setFolders(folders, selectedPaths.toList())
            updateSelectAllIcon()
            updateSelectionTitle()
        }
    }

    private fun onBackClicked() {
        FirebaseEvents.logClickEvent(SelectFolderScanEv.BACK)
        baseActivity.onBackPressed()
    }

    private fun onSdCardToggled() {
        updateSelectionTitle()
    }

    private fun onInternalStorageToggled() {
        updateSelectionTitle()
    }

    private fun openFolder(path: String) {
        // The list and Confirm stay hidden while the child browser fills content_detail;
        // resetToFolderList shows them again.
        contentView.visibility = View.GONE
        btnConfirm.visibility = View.GONE
        FragmentNavigator.addChildFragment(
            this, childFragmentManager,
            SelectFolderFragment2.newInstance(path),
            R.id.content_detail, false, true
        )
    }

    private fun resetToFolderList() {
        // Pops the child browser, then pushes the current selectedPaths into the adapter and
        // redraws every row, because toggleFolderSelection or restoreSelection may have changed
        // the set while the list was hidden.
        childFragmentManager.popBackStackImmediate()
        contentView.visibility = View.VISIBLE
        btnConfirm.visibility = View.VISIBLE
        mAdapter.setSelectedPaths(selectedPaths)
        mAdapter.notifyDataSetChanged()
    }

    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            tvNoFolders.visibility = View.VISIBLE
            llAdsContainerEmptyFolder.visibility = View.VISIBLE
        } else {
            tvNoFolders.visibility = View.GONE
            llAdsContainerEmptyFolder.visibility = View.GONE
        }
    }

    private fun updateSelectAllIcon() {
        if (mAdapter.allSelected) {
            ivSelectAll.setImageResource(R.drawable.ic_toolbar_unselect)
        } else {
            ivSelectAll.setImageResource(R.drawable.ic_toolbar_selection)
        }
    }

    /**
     * Counts selected folders plus one for each checked storage box. Example: 3 folders, internal
     * checked and SD unchecked gives 4, which uses the plural string; a count of 0 or 1 uses the
     * singular string.
     */
    private fun updateSelectionTitle() {
        var count = selectedPaths.size
        val format = Locale.getDefault()

        if (checkBoxInternalStorage.isChecked) count++
        if (checkBoxSdCard.isChecked) count++

        tvTitle.text = if (count > 1) {
            String.format(format, "%d %s", count, mContext.getString(R.string.folders_selected))
        } else {
            String.format(format, "%d %s", count, mContext.getString(R.string.folder_selected))
        }
    }

    private fun bindViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar)
        ivSelectAll = view.findViewById(R.id.ivSelectAll)
        layoutSdCard = view.findViewById(R.id.layoutSdCard)
        layoutInternalStorage = view.findViewById(R.id.layoutInternalStorage)
        rcvFolder = view.findViewById(R.id.rcvFolder)
        checkBoxSdCard = view.findViewById(R.id.cbSdCard)
        checkBoxInternalStorage = view.findViewById(R.id.cbInternalStorage)
        llAdsContainerEmptyFolder = view.findViewById(R.id.ll_ads_container_empty)
        tvNoFolders = view.findViewById(R.id.tv_no_data)
        btnConfirm = view.findViewById(R.id.btnConfirm)
        tvTitle = view.findViewById(R.id.tvTitle)
        contentView = view.findViewById(R.id.content)
    }

    /**
     * The count argument is ignored. The adapter's allSelected flag decides whether all adapter
     * paths are added or removed, and paths outside the adapter's list are left alone.
     */
    override fun onSelectAllChanged(count: Int) {
        if (mAdapter.allSelected) {
            selectedPaths.addAll(mAdapter.allPaths.toSet())
        } else selectedPaths.removeAll(mAdapter.allPaths.toSet())
        updateSelectAllIcon()
        updateSelectionTitle()
    }

    /**
     * A null folder changes nothing in the set, but the icon and title are still refreshed.
     */
    override fun onFolderToggled(folder: Folder?, position: Int) {
        folder?.let {
            toggleFolderSelection(it.path)
        }
        updateSelectAllIcon()
        updateSelectionTitle()
    }

    /**
     * Flips one path's membership, then sets the adapter's allSelected to whether every adapter
     * path is now in the set. An empty adapter list gives true, since containsAll of an empty
     * collection is true.
     */
    fun toggleFolderSelection(path: String) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path)
        } else {
            selectedPaths.add(path)
        }
        mAdapter.allSelected = selectedPaths.containsAll(mAdapter.allPaths)
        updateSelectionTitle()
        updateSelectAllIcon()
    }

    /**
     * Replaces the contents but keeps the same set object. The adapter drops missing folders
     * before allSelected is recomputed, so the check runs against the trimmed path list.
     */
    fun restoreSelection(paths: Set<String>) {
        selectedPaths.clear()
        selectedPaths.addAll(paths)
        mAdapter.removeMissingFolders()
        mAdapter.allSelected = selectedPaths.containsAll(mAdapter.allPaths)
        updateSelectionTitle()
        updateSelectAllIcon()
    }

    fun getSelectedPaths(): Set<String> = selectedPaths

    /**
     * Swaps the reference only; neither the adapter, the title nor the select-all icon is
     * refreshed here.
     */
    fun setSelectedPaths(paths: MutableSet<String>) {
        this.selectedPaths = paths
    }

    override fun getScreens(): LinkedHashMap<String, Screen> = fragmentMap

    override fun remove(screen: Screen) {
        removeChildScreen(screen)
    }

    override fun push(screen: Screen) {
        pushChildScreen(screen)
    }

    override fun peek(): Screen? {
        return getCurrentChildScreen()
    }

    override fun getTrackingName(): String {
        return "select_folder_scan"
    }

    override fun getStackTag(): String? {
        return getTopChildKey()
    }

    override fun shouldTrackScreen(): Boolean {
        return getScreens().isEmpty()
    }

    /**
     * A remote-config flag chooses between loadNativeAd and showNativeAd for the same container.
     * canGoBack calls this again after returning to the folder list.
     */
    override fun onScreenReady() {
        // Ads are only shown when the fragment sits directly in the activity content.
        if (isContentRoot) {
            adsContainer?.let { constraintLayout ->
                if (AdsRemoteConfig.getInstance().isDisabledFeatureTwo) AdsModule.getInstance()
                    .loadNativeAd(constraintLayout) else
                    AdsModule.getInstance().showNativeAd(constraintLayout)
            }
        }
    }

    /**
     * Back from a DirectoryFragment at its root level returns to the folder list and reports the
     * back press as handled. Deeper levels let the child decide, and with no DirectoryFragment the
     * base class decides.
     */
    override fun canGoBack(): Boolean {
        val currDirFragment =
            childFragmentManager.findFragmentById(R.id.content_detail)
        if (currDirFragment is DirectoryFragment) {
            return if (currDirFragment.isAtRootLevel()) {
                resetToFolderList()
                onScreenReady()
                true
            } else {
                currDirFragment.canGoBack()
            }
        }
        return super.canGoBack()
    }

    /**
     * Forwards the hidden event to the top child screen, or to the base class when no child screen
     * exists.
     */
    override fun onScreenHidden() {
        val screen = peek()
        screen?.onScreenHidden() ?: super.onScreenHidden()
    }

    override fun isEmpty2() = isCurrentChildScreen()

    /**
     * Every click, checkboxes included, is dropped while MusicUtils.allowClick() returns false.
     */
    override fun onClick(view: View) {
        if (!MusicUtils.allowClick()) {
            return
        }
        when (view.id) {
            // The event reflects the state before the toggle: unchecked-to-all logs
            // MEDIA_FOLDER_CHECKED.
            ivSelectAll.id -> {
                FirebaseEvents.logClickEvent(
                    if (!mAdapter.allSelected) SelectFolderScanEv.MEDIA_FOLDER_CHECKED
                    else SelectFolderScanEv.MEDIA_FOLDER_UNCHECKED

                )
                mAdapter.toggleSelectAll()
            }
            layoutInternalStorage.id -> {
                FirebaseEvents.logClickEvent(SelectFolderScanEv.OPEN_INTERNAL)
                openFolder(FileUtils.getInternalStoragePath())
            }
            layoutSdCard.id -> {
                FirebaseEvents.logClickEvent(SelectFolderScanEv.OPEN_SDCARD)
                // A null path returns from onClick entirely, so nothing after this branch runs.
                openFolder(sdCardPath ?: return)
            }
            // A checkbox's isChecked already holds its new state when its click listener fires, so
            // both the title and the logged event use the new value.
            checkBoxInternalStorage.id -> {
                onInternalStorageToggled()
                FirebaseEvents.logClickEvent(
                                if (checkBoxInternalStorage.isChecked) SelectFolderScanEv.INTERNAL_STORAGE_CHECKED
                                else SelectFolderScanEv.INTERNAL_STORAGE_UN_CHECKED
                )
            }
            checkBoxSdCard.id -> {
                onSdCardToggled()
                FirebaseEvents.logClickEvent(
                    if (checkBoxSdCard.isChecked) SelectFolderScanEv.SDCARD_CHECKED
                    else SelectFolderScanEv.SDCARD_UN_CHECKED
                )

            }
            btnConfirm.id -> {
                FirebaseEvents.logClickEvent(SelectFolderScanEv.CONFIRM)
                // Needs at least one selected folder or one checked storage box; otherwise a toast
                // is shown and nothing is saved.
                if (selectedPaths.size == 0 && !checkBoxInternalStorage.isChecked && !checkBoxSdCard.isChecked) {
                    ToastUtils.showShort(R.string.msg_error_empty_selected_item)
                    return
                }
                // The two storage flags and the folder list are saved as separate preferences, and
                // the folder list is saved as a list copy of the set.
                PreferenceHelper.setScanInternalStorage(
                    requireContext(),
                    checkBoxInternalStorage.isChecked
                )
                PreferenceHelper.setScanSdCard(requireContext(), checkBoxSdCard.isChecked)
                PreferenceHelper.setSelectedFolderScan(
                    requireContext(),
                    selectedPaths.toList()
                )

                // Leaves through the activity's back handling once everything is saved.
                activity?.onBackPressed()
            }
        }
    }
}
