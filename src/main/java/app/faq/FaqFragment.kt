/*
 * Shows the FAQ list from HelpContents through FaqAdapter, with a collapsible search bar and a
 * bottom native ad. onCreateView binds the views, and onViewCreated then builds the list and wires
 * the listeners. mFAQViewModel and mAdapter are lateinit, so setupViews must run before any text
 * or back event reaches them. Typed text goes to afterTextChanged, which waits 200 ms on the
 * main-thread handler and then calls updateSearchResults. That call either rebuilds the full list
 * or filters it with searchHelp and passes the query for highlighting. searchVisible is set by the
 * search button, and canGoBack uses it to spend one back press closing the search.
 */
package app.faq

import analytics.AdsRemoteConfig
import analytics.FirebaseEvents
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.toh.mp3.music.player.R
import com.obralix.ads.AdsModule
import com.obralix.music.firebase.events.screen_event.setting.FAQEv
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.MusicUtils
import com.utility.UtilsLib

class FaqFragment : BaseFragment(), View.OnClickListener, TextWatcher {

    private lateinit var mFAQViewModel: HelpContents
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mToolbar: Toolbar
    private lateinit var layoutSearch: RelativeLayout
    private lateinit var edtSearch: EditText
    private lateinit var ivSearch: AppCompatImageView
    private lateinit var ivClear: AppCompatImageView
    private lateinit var mAdapter: FaqAdapter
    private lateinit var frBottomNativeAd: ViewGroup
    private lateinit var tvNoResult: TextView
    /**
     * True while the search bar is open; set by the search button and cleared by canGoBack.
     */
    private var searchVisible = false

    /**
     * Used only to debounce search; every pending search runnable is dropped before a new one is
     * posted and again in onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        @JvmStatic
        fun newInstance() = FaqFragment()
    }

    override fun getTrackingName(): String {
        return "faq"
    }

    override fun canGoBack(): Boolean {
        // While search is open, the first back press closes it instead of leaving the screen;
        // setText("") also fires afterTextChanged, which queues one more full-list refresh 200 ms
        // after the immediate one below.
        if (searchVisible) {
            // Clear search text and restore original list
            searchVisible = false
            edtSearch.setText("")
            layoutSearch.visibility = View.GONE
            ivSearch.visibility = View.VISIBLE

            val originList = mFAQViewModel.buildHelpList(requireContext())
            mAdapter.setItemsWithHighlight(originList, false, "")
            return true // intercept back press
        }
        return super.canGoBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_f_a_q, container, false)
        baseActivity.updateTheme(view)
        bindViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun bindViews(view: View) {
        mRecyclerView = view.findViewById(R.id.rv_faq)
        mToolbar = view.findViewById(R.id.toolbar)
        edtSearch = view.findViewById(R.id.et_search)
        ivSearch = view.findViewById(R.id.btnSearch)
        ivClear = view.findViewById(R.id.btnClear)
        layoutSearch = view.findViewById(R.id.layoutSearch)
        tvNoResult = view.findViewById(R.id.tvNoResult)
        frBottomNativeAd = view.findViewById(R.id.fr_bottom_native_ads)
    }

    private fun setupViews() {
        // Created here rather than in onCreate, so every later use of mFAQViewModel depends on
        // onViewCreated having run first.
        mFAQViewModel = HelpContents()

        mToolbar.setNavigationOnClickListener(this::onNavigationClick)
        mToolbar.title = getString(R.string.txt_faqs)

        val helpWithHighlight = mFAQViewModel.buildHelpList(requireContext())
        mAdapter = FaqAdapter(requireContext(), helpWithHighlight)
        mAdapter.setMode(1)

        mRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        mRecyclerView.adapter = mAdapter

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Only the start of a drag hides the keyboard; the settling and idle states leave
                // it as it is.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Ẩn bàn phím khi bắt đầu scroll RecyclerView
                    UtilsLib.hideKeyboard(requireContext(), edtSearch)
                }
            }
        })

        edtSearch.addTextChangedListener(this)

        ivSearch.setOnClickListener(this)
        ivClear.setOnClickListener(this)

        ivClear.visibility = View.GONE
        // Raises the no-result text above its siblings in the parent's drawing order.
        tvNoResult.bringToFront()
        edtSearch.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }
    }

    private fun onNavigationClick(view: View) {
        baseActivity.onBackPressed()
        FirebaseEvents.logClickEvent(FAQEv.BACK)
    }

    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The search key only hides the keyboard and reports the action as handled, since the
        // results already update from the text watcher; other actions return false so default
        // handling applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideSoftInput(edtSearch)
            return true
        }
        return false
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Toggle visibility of clear button
        ivClear.visibility = if (edtSearch.text.toString().isEmpty()) View.GONE else View.VISIBLE
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * On each edit this runs after onTextChanged, so for an empty field its INVISIBLE overrides
     * the GONE set there, and the clear button keeps its layout space.
     */
    override fun afterTextChanged(s: Editable?) {
        // Show or hide clear button depending on input
        ivClear.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

        // Debounce search input
        handler.removeCallbacksAndMessages(null)
        // Example: typing three letters 100 ms apart posts three runnables, but the first two are
        // removed, so a single search runs 200 ms after the last key.
        handler.postDelayed({
            updateSearchResults(s)
        }, 200)
    }

    private fun updateSearchResults(s: Editable?) {
        // Null or empty text restores the unfiltered list with the highlight flag false and an
        // empty query.
        if (s.isNullOrEmpty()) {
            tvNoResult.visibility = View.GONE
            val baseList = mFAQViewModel.buildHelpList(requireContext())
            mAdapter.setItemsWithHighlight(baseList, false, "")
            // Show/hide no-result message
            tvNoResult.visibility =
                if (baseList.isNullOrEmpty()) View.VISIBLE else View.GONE
        } else {
            // The filtered list goes to the adapter with the highlight flag true and the raw query
            // text.
            val filtered = mFAQViewModel.searchHelp(requireContext(), s.toString())
            mAdapter.setItemsWithHighlight(filtered, true, s.toString())
            // Show/hide no-result message
            tvNoResult.visibility =
                if (filtered.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onClick(v: View) {
        // When allowClick returns false the click is ignored entirely, analytics included.
        if (!MusicUtils.allowClick()) return

        when (v.id) {
            R.id.btnSearch -> {
                searchVisible = true
                ivSearch.visibility = View.GONE
                layoutSearch.visibility = View.VISIBLE
                edtSearch.requestFocus()

                UtilsLib.showKeyboard(requireContext(), edtSearch)
                FirebaseEvents.logClickEvent(FAQEv.SEARCH)
            }

            R.id.btnClear -> {
                // Clearing goes through the text watcher, so the full list returns after the 200
                // ms debounce.
                edtSearch.setText("")
                FirebaseEvents.logPopupEvent(trackingName, "clear", "")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Load ads only if ads are enabled
        if (AdsUtils.shouldShowAds(context)) {
            // This runs on every resume and only when AdsUtils allows ads; the remote-config flag
            // chooses loadNativeAd over showNativeAd for the same container.
            val isEmptyAd = AdsRemoteConfig.getInstance().isDisabledFeatureTwo
            if (isEmptyAd) {
                AdsModule.getInstance().loadNativeAd(frBottomNativeAd)
            } else {
                AdsModule.getInstance().showNativeAd(frBottomNativeAd)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a queued debounced search so it cannot call updateSearchResults, which uses
        // requireContext, after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
