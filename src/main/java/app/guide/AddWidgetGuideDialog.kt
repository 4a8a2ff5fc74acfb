/*
 * Shows a full-screen, four-step guide to adding a widget. A ViewPager of images is paired with a
 * caption, a row of dot indicators and previous/next arrows. onCreateView inflates the layout,
 * onViewCreated then builds everything through initViews, and onStart stretches the dialog window.
 * The pager's page-change listener is the one place that syncs currentPage, the caption, the
 * active dot and the arrow visibility, whether the page changed by swipe, arrow tap or dot tap.
 * Arrow, dot and close taps each log a popup event.
 */
package app.guide

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import analytics.logPopupEvent
import com.obralix.music.utils.MusicUtils
import com.toh.mp3.music.player.R

class AddWidgetGuideDialog : DialogFragment(),
  View.OnClickListener {

  companion object {
    fun create(): AddWidgetGuideDialog {
      return AddWidgetGuideDialog()
    }
  }

  private lateinit var mContext: Context
  private lateinit var tvGuide: TextView
  private lateinit var ivClose: AppCompatImageView
  private lateinit var ivPrev: AppCompatImageView
  private lateinit var ivNext: AppCompatImageView
  private lateinit var viewPager: ViewPager
  private lateinit var viewPagerCountDots: LinearLayoutCompat
  /**
   * Holds exactly four indicators built in createDots; setActiveDot indexes it directly, so pager
   * positions must stay within 0..3.
   */
  private lateinit var dots: Array<ImageView?>
  private lateinit var rootView: View
  /**
   * The arrow handlers step this value, and onPageSelected then overwrites it with the pager's
   * actual position.
   */
  private var currentPage = 0
  /**
   * Captions by page index; initViews appends four strings, and onPageSelected reads
   * guideTexts[position].
   */
  private val guideTexts = ArrayList<String>()


  private fun initViews() {
    mContext = requireContext()
    viewPager = rootView.findViewById(R.id.view_pager)
    ivClose = rootView.findViewById(R.id.iv_close)

    ivNext = rootView.findViewById(R.id.iv_next)
    ivPrev = rootView.findViewById(R.id.iv_prev)


    // Page 0 has no earlier step; INVISIBLE rather than GONE keeps the arrow's space in the
    // layout.
    ivPrev.visibility = View.INVISIBLE


    tvGuide = rootView.findViewById(R.id.tv_guide)

    viewPagerCountDots = rootView.findViewById(R.id.viewPagerCountDots)

    guideTexts.add(mContext.getString(R.string.str_guide_add_widget_step_1))
    guideTexts.add(mContext.getString(R.string.str_guide_add_widget_step_2))
    guideTexts.add(mContext.getString(R.string.str_guide_add_widget_step_3))
    guideTexts.add(mContext.getString(R.string.str_guide_add_widget_step_4))
    // The first caption is set here because onPageSelected is not called for the initial page.
    tvGuide.text = guideTexts[0]
    ivNext.setOnClickListener(this)
    ivPrev.setOnClickListener(this)
    ivClose.setOnClickListener(this)

    // Must run before the listener is attached, since setActiveDot reads dots.
    createDots()

    val adapter = GuidePagerAdapter(context)
    viewPager.adapter = adapter
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

      }

      override fun onPageSelected(position: Int) {


        currentPage = position

        setActiveDot(position)

        tvGuide.text = guideTexts[position]
        ivPrev.visibility = if (currentPage > 0) View.VISIBLE else View.INVISIBLE
        // Hides the next arrow on the last image; with four images it disappears at position 3.
        ivNext.visibility =
          if (currentPage < adapter.getImageCount() - 1) View.VISIBLE else View.INVISIBLE


      }

      override fun onPageScrollStateChanged(state: Int) {

      }
    })
  }


  private fun showNextPage() {
    // There is no bounds check here; the next arrow is only visible when a later page exists.
    // Setting currentItem makes onPageSelected refresh the caption and dots.
    currentPage++
    viewPager.currentItem = currentPage
  }


  private fun showPreviousPage() {
    // This relies on the previous arrow being hidden on page 0.
    currentPage--
    viewPager.currentItem = currentPage
  }

  private fun setActiveDot(position: Int) {
    // All dots are reset first, so exactly one is left active after the highlight below.
    for (i in 0..3) {
      dots[i]!!.setImageDrawable(
        ContextCompat.getDrawable(
          requireContext(),
          R.drawable.ic_unactive_dot
        )
      )
    }


    dots[position]!!.setImageDrawable(
      ContextCompat.getDrawable(
        requireContext(),
        R.drawable.ic_active_dot
      )
    )
  }

  private fun createDots() {
    dots = arrayOfNulls(4)
    for (i in 0..3) {
      dots[i] = ImageView(requireContext())
      dots[i]!!.setImageDrawable(
        ContextCompat.getDrawable(
          requireContext(),
          R.drawable.ic_unactive_dot
        )
      )
      val params = LinearLayoutCompat.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      )
      // setMargins takes raw pixel values, not dp.
      params.setMargins(6, 0, 6, 0)
      // Captures the loop index i, so each dot jumps to its own page.
      dots[i]!!.setOnClickListener { view -> onDotClicked(i, view) }
      viewPagerCountDots.addView(dots[i], params)
    }
    // Dot 0 starts active to match the first page shown.
    dots[0]!!.setImageDrawable(
      ContextCompat.getDrawable(
        requireContext(),
        R.drawable.ic_active_dot
      )
    )

  }


  private fun onDotClicked(pos: Int, view: View) {
    // Animated jump; currentPage and the caption update through onPageSelected. The log name is
    // 1-based, so pos 2 logs "select_page_3".
    viewPager.setCurrentItem(pos, true)
    logPopupEvent("widget", "select_page_${pos + 1}", "add_widgets")
  }

  override fun onClick(view: View) {
    if (!MusicUtils.allowClick()) {
      return
    }
    val id = view.id
    if (id == ivNext.id) {
      showNextPage()
      logPopupEvent("widget", "next", "add_widgets")
    } else if (id == ivPrev.id) {
      showPreviousPage()
      logPopupEvent("widget", "previous", "add_widgets")
    } else if (id == ivClose.id) {
      dismiss()
      logPopupEvent("widget", "close", "add_widgets")
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Requested before the inflated view is placed into the dialog, so the dialog shows no title
    // area.
    dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    rootView = inflater.inflate(R.layout.dialog_guide_add_widget, container, false)
    return rootView
  }

  override fun onStart() {
    super.onStart()

    val dialog = dialog
    if (dialog != null) {
      val width = ViewGroup.LayoutParams.MATCH_PARENT
      val height = ViewGroup.LayoutParams.MATCH_PARENT
      // Done in onStart, when the dialog's window is available; MATCH_PARENT in both directions
      // makes it fill the screen.
      dialog.window!!
        .setLayout(width, height)

    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Runs after onCreateView has assigned rootView, which initViews reads.
    initViews()
  }


}
