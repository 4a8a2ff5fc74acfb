/*
 * Draws an alphabetical index bar and a letter bubble over a RecyclerView, and turns touches on
 * the bar into jumps to the matching section. The host view must forward its size changes, drawing
 * and touch events to onSizeChanged, onDraw and onTouchEvent. Section labels and start positions
 * are loaded off the main thread from an IndexedAdapter and applied on the main thread. From then
 * on, onSizeChanged, getSectionIndex and onDraw lay out rows from the same indexRect, margins and
 * section count, and the selectedSection field links touch handling, scrolling and highlighting.
 */
package app.alphabet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.obralix.music.ui.custom.alphabet_index.IndexFastScrollRecyclerView;
import com.utility.DebugLog;

import analytics.FirebaseEvents;

import app.adapter.IndexedAdapter;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Objects;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class FastScrollDecoration extends RecyclerView.AdapterDataObserver {

    /**
     * The index width and the four margins and paddings are read in dp and converted to pixels
     * once in the constructor, and the setters convert the same way; text sizes stay in sp and are
     * scaled at draw time.
     */
    private float indexWidth;
    private final float bubblePadding;
    private final float density;
    private float rightMargin;
    private float rightPadding;
    private float topMargin;
    private float bottomMargin;
    private final float scaledDensity;
    /** sections text size */
    private int sectionTextSize;
    /** sections text color */
    private int sectionColor;
    /** selected section text color */
    private int selectedColor;
    /** sections background color (rectangle) */
    private int backgroundColor;
    /** sections background transparency */
    private int backgroundAlpha;
    private int borderColor;
    public int borderWidth;
    /** rounded corners */
    private int cornerRadius;
    /**
     * Read in dp; the constructor turns it into bubblePadding by multiplying by density.
     */
    private int bubbleSize;
    private int bubbleTextSize;
    private int bubbleTextColor;
    private int bubbleBackgroundColor;
    private int bubbleAlpha;

    private int viewWidth;
    private int viewHeight;
    /**
     * -1 means no section is selected; any other value indexes into sections.
     */
    private int selectedSection = -1;
    /**
     * True from an ACTION_DOWN inside the bar until ACTION_UP; the bubble is drawn only while this
     * is set.
     */
    private boolean touching = false;
    private String searchTag;
    private RecyclerView recyclerView;

    private SectionIndexer indexer = null;
    private String[] sections = null;
    private Disposable loadDisposable;
    private boolean showBubble = true;

    /**
     * When false, onDraw draws nothing at all, whereas hidden still draws, only in transparent
     * colours, and also makes onTouchEvent ignore touches.
     */
    private Boolean visible = true;
    private Boolean enlargeSelected = false;
    private Boolean drawBorder = true;
    /**
     * Starts true, so the bar is invisible and ignores touches until show() is called.
     */
    private boolean hidden = true;
    /**
     * Set only by onSizeChanged; drawing, hit testing and section lookup all read it.
     */
    private RectF indexRect;

    /**
     * The one delayed redraw currently posted, kept so a newer request can cancel it.
     */
    private Runnable pendingInvalidate = null;

    private Typeface typeface = null;

    public FastScrollDecoration(final Context context, IndexFastScrollRecyclerView indexList) {
        indexWidth = indexList.indexBarWidth;
        rightMargin = indexList.indexBarMarginRight;
        rightPadding = indexList.indexBarPaddingRight;
        topMargin = indexList.indexBarMarginTop;
        bottomMargin = indexList.indexBarMarginBottom;

        sectionTextSize = indexList.indexTextSize;
        bubbleSize = indexList.bubbleSize;
        bubbleTextSize = indexList.bubbleTextSize;
        bubbleBackgroundColor = indexList.bubbleBackgroundColor;
        bubbleTextColor = indexList.bubbleTextColor;
        bubbleAlpha = toAlpha(indexList.bubbleTransparency);
        borderColor = indexList.indexBarStrokeColor;
        borderWidth = indexList.indexBarStrokeWidth;
        cornerRadius = indexList.indexBarCornerRadius;
        backgroundColor = indexList.indexBarColor;
        sectionColor = indexList.indexBarTextColor;
        selectedColor = indexList.indexBarHighlightTextColor;
        backgroundAlpha = toAlpha(indexList.indexBarTransparency);

        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        recyclerView = indexList;
        // Registers this observer and starts the first section load if the adapter is a
        // SectionIndexer.
        setAdapter(recyclerView.getAdapter());

        indexWidth = ConvertUtils.dp2px(indexWidth);
        rightMargin = ConvertUtils.dp2px(rightMargin);
        rightPadding = ConvertUtils.dp2px(rightPadding);
        topMargin = ConvertUtils.dp2px(topMargin);
        bottomMargin = ConvertUtils.dp2px(bottomMargin);

        // Uses the raw dp value of bubbleSize times density as the inner padding of the bubble on
        // every side.
        bubblePadding = bubbleSize * density;
    }

    /**
     * Maps a 0..1 transparency to a 0..255 paint alpha, e.g. 0.5 gives 127.
     */
    private int toAlpha(float transparency) {
        return (int) (255.0f * transparency);
    }

    /**
     * Cancels any redraw already posted before posting a new one, so at most one delayed
     * invalidate is pending at a time.
     */
    private void scheduleInvalidate(long delay) {
        if (recyclerView != null) {
            if (pendingInvalidate != null) {
                recyclerView.removeCallbacks(pendingInvalidate);
            }
            pendingInvalidate = new Runnable() {
                @Override
                public void run() {
                    recyclerView.invalidate();
                }
            };
            recyclerView.postDelayed(pendingInvalidate, delay);
        }
    }

    public void setEnlargeSelected(boolean value) {
        enlargeSelected = value;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setDrawBorder(boolean value) {
        drawBorder = value;
    }

    public void setBorderWidth(int size) {
        borderWidth = ConvertUtils.dp2px(size);
    }

    public void setSectionColor(int color) {
        sectionColor = color;
    }

    public void setBackgroundAlpha(float transparency) {
        backgroundAlpha = toAlpha(transparency);
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public void setSectionTextSize(int size) {
        sectionTextSize = size;
    }

    public void setBottomMargin(float value) {
        bottomMargin = ConvertUtils.dp2px(value);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setHorizontalMargins(float value) {
        rightMargin = ConvertUtils.dp2px(value);
        rightPadding = ConvertUtils.dp2px(value);
    }

    public void setMargins(float value) {
        rightMargin = ConvertUtils.dp2px(value);
        rightPadding = ConvertUtils.dp2px(value);
        topMargin = ConvertUtils.dp2px(value);
        bottomMargin = ConvertUtils.dp2px(value);
    }

    public void setTopMargin(float value) {
        topMargin = ConvertUtils.dp2px(value);
    }

    public void setVerticalMargins(float value) {
        topMargin = ConvertUtils.dp2px(value);
        bottomMargin = ConvertUtils.dp2px(value);
    }

    public void setIndexWidth(float width) {
        indexWidth = ConvertUtils.dp2px(width);
    }

    public void setBubbleBackgroundColor(int color) {
        bubbleBackgroundColor = color;
    }

    public void setBubbleSize(int size) {
        bubbleSize = ConvertUtils.dp2px(size);
    }

    public void setBubbleTextColor(int color) {
        bubbleTextColor = color;
    }

    public void setBubbleTextSize(int size) {
        bubbleTextSize = size;
    }

    public void setBubbleAlpha(float transparency) {
        bubbleAlpha = toAlpha(transparency);
    }

    public void setShowBubble(boolean value) {
        showBubble = value;
    }

    public void setSearchTag(String value) {
        searchTag = value;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void show() {
        if (!hidden) return;
        hidden = false;
        recyclerView.invalidate();
    }

    /**
     * Maps a touch y to a section by dividing the bar height between the margins into equal rows.
     * Example: top 20, height 500, both margins 20 and 23 sections give rows of 460 / 23 = 20 px,
     * so y = 140 yields (140 - 20 - 20) / 20 = 5; y below 40 gives 0 and y at or past 500 gives
     * the last section.
     */
    private int getSectionIndex(float y) {
        if (sections == null || sections.length == 0) return 0;
        if (y < indexRect.top + topMargin) {
            return 0;
        } else if (y >= indexRect.top + indexRect.height() - bottomMargin) {
            return sections.length - 1;
        } else {
            return (int) ((y - indexRect.top - topMargin) / ((indexRect.height() - bottomMargin - topMargin) / sections.length));
        }
    }

    /**
     * Only IndexedAdapter sources load sections; a load still running is disposed first, so only
     * the newest result reaches applySections.
     */
    public void refreshSections() {
        if (!(indexer instanceof IndexedAdapter)) return;
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        Context appContext = recyclerView.getContext().getApplicationContext();
        // Loading runs on the io scheduler and the result is applied on the main thread; errors go
        // to the log rather than to the bar.
        loadDisposable = Single.<Object[]>create(emitter -> loadSections(appContext, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FastScrollDecoration.this::applySections, DebugLog::loge);
    }

    @SuppressWarnings("unchecked")
    private void loadSections(Context context, SingleEmitter emitter) {
        Object[] sectionData = ((IndexedAdapter) indexer).loadSections(context);
        // Skips delivery when the subscription was disposed during the load by a newer refresh or
        // by cancelLoad.
        if (!emitter.isDisposed()) {
            emitter.onSuccess(sectionData);
        }
    }

    @SuppressWarnings("unchecked")
    private void applySections(Object[] sectionData) {
        try {
            String[] sections = (String[]) sectionData[0];
            List items = (List) sectionData[1];
            this.sections = sections;
            if (indexer instanceof IndexedAdapter) {
                ((IndexedAdapter) indexer).setSectionStarts(items);
            }

            // The bar height depends on the number of sections, so the rectangle is rebuilt with
            // the current size.
            onSizeChanged(recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());

            // GridLayoutManager is checked first because it is a subclass of LinearLayoutManager;
            // either way the highlight follows the first visible item.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                selectedSection = indexer.getSectionForPosition(((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                selectedSection = indexer.getSectionForPosition(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged() {
        super.onChanged();
        refreshSections();
    }

    /**
     * Jumps to the first item of selectedSection, clamping a position past the end to the last
     * item; any exception is swallowed, so an unknown section leaves the scroll as it was.
     */
    private void scrollToSection() {
        try {
            int pos = indexer.getPositionForSection(selectedSection);
            if (recyclerView.getAdapter() != null && pos >= recyclerView.getAdapter().getItemCount()) {
                pos = recyclerView.getAdapter().getItemCount() - 1;
            }
            RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
            // With an offset of 0 the section start is placed at the top edge of the list rather
            // than merely scrolled into view.
            if (mgr instanceof LinearLayoutManager) {
                ((LinearLayoutManager) mgr).scrollToPositionWithOffset(pos, 0);
            } else if (mgr != null) {
                mgr.scrollToPosition(pos);
            }

            if (recyclerView instanceof IndexFastScrollRecyclerView) {
                ((IndexFastScrollRecyclerView) recyclerView).onFastScrolled();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Besides the vertical span, x only has to be at or right of the bar's left edge.
     */
    public boolean isInsideIndex(float x, float y) {
        if (x >= indexRect.left && y >= indexRect.top && y <= indexRect.top + indexRect.height()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disposing here stops a running section load from reaching applySections.
     */
    public void cancelLoad() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * Allocates new paints on each call; colours come from the current fields, so setter changes
     * show on the next redraw.
     */
    public void onDraw(Canvas c) {
        if (!visible) return;
        Paint indexbarPaint = new Paint();

        boolean indexBarIsEmpty = sections == null || sections.length == 0;

        indexbarPaint.setColor(hidden ? Color.TRANSPARENT : backgroundColor);
        // An empty section list or hidden state makes the background fully transparent, though it
        // is still drawn.
        indexbarPaint.setAlpha(indexBarIsEmpty || hidden ? 0 : backgroundAlpha);
        indexbarPaint.setAntiAlias(true);
        c.drawRoundRect(indexRect, cornerRadius * density, cornerRadius * density, indexbarPaint);
        if (drawBorder) {
            indexbarPaint.setStyle(Paint.Style.STROKE);
            indexbarPaint.setColor(hidden ? Color.TRANSPARENT : borderColor);
            indexbarPaint.setStrokeWidth(borderWidth);
            c.drawRoundRect(indexRect, cornerRadius * density, cornerRadius * density, indexbarPaint);
        }

        if (sections != null && sections.length > 0) {
            //bubble
            if (showBubble && touching && selectedSection >= 0 && !Objects.equals(sections[selectedSection], "")) {
                Paint bubblePaint = new Paint();
                bubblePaint.setColor(hidden ? Color.TRANSPARENT : bubbleBackgroundColor);
                bubblePaint.setAlpha(hidden ? Color.TRANSPARENT : bubbleAlpha);
                bubblePaint.setAntiAlias(true);
                bubblePaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                Paint bubbleTextPaint = new Paint();
                bubbleTextPaint.setColor(hidden ? Color.TRANSPARENT : bubbleTextColor);
                bubbleTextPaint.setAntiAlias(true);
                bubbleTextPaint.setTextSize(bubbleTextSize * scaledDensity);
                bubbleTextPaint.setTypeface(typeface);

                float bubbleWidth = bubbleTextPaint.measureText(sections[selectedSection]);
                float textHeight = bubbleTextPaint.descent() - bubbleTextPaint.ascent();
                // Makes the bubble a square large enough for both the label's width and its height
                // plus padding on each side, and centres it in the view.
                float bubbleSize = Math.max(bubblePadding * 2 + textHeight, bubblePadding * 2 + bubbleWidth);
                RectF bubble = new RectF((viewWidth - bubbleSize) / 2, (viewHeight - bubbleSize) / 2, (viewWidth - bubbleSize) / 2 + bubbleSize, (viewHeight - bubbleSize) / 2 + bubbleSize);
                c.drawRoundRect(bubble, 5 * density, 5 * density, bubblePaint);
                // Text is drawn at a baseline, so subtracting ascent (a negative value) moves the
                // label down from the top of its vertically centred slot.
                c.drawText(sections[selectedSection], bubble.left + (bubbleSize - bubbleWidth) / 2 - 1, bubble.top + ((bubbleSize - textHeight) / 2) - bubbleTextPaint.ascent(), bubbleTextPaint);

                // Keeps redrawing every 300 ms while the bubble shows; ACTION_UP does not
                // invalidate, so this pending redraw is what removes the bubble after the finger
                // lifts.
                scheduleInvalidate(300L);
            }

            Paint sectionsPaint = new Paint();
            sectionsPaint.setColor(hidden ? Color.TRANSPARENT : sectionColor);
            sectionsPaint.setAntiAlias(true);
            sectionsPaint.setTextSize(sectionTextSize * scaledDensity);
            sectionsPaint.setTypeface(typeface);

            // Each label gets an equal row between the margins; paddingTop centres the text height
            // inside a row.
            float sectionHeight = (indexRect.height() - topMargin - bottomMargin) / sections.length;
            float paddingTop = (sectionHeight - (sectionsPaint.descent() - sectionsPaint.ascent())) / 2;

            for (int i = 0; i < sections.length; i++) {
                // With enlargement on, the selected label is drawn 2 sp larger in selectedColor
                // and the paint is reset to normal size and colour for every other label.
                if (enlargeSelected) {
                    if (selectedSection > -1 && i == selectedSection) {
                        sectionsPaint.setTextSize((sectionTextSize + 2) * scaledDensity);
                        sectionsPaint.setColor(hidden ? Color.TRANSPARENT : selectedColor);
                    } else {
                        sectionsPaint.setTypeface(typeface);
                        sectionsPaint.setTextSize(sectionTextSize * scaledDensity);
                        sectionsPaint.setColor(hidden ? Color.TRANSPARENT : sectionColor);
                    }
                    // Centres each label horizontally within indexWidth.
                    float paddingLeft = (indexWidth - sectionsPaint.measureText(sections[i])) / 2;
                    c.drawText(sections[i], indexRect.left + paddingLeft, indexRect.top + topMargin + sectionHeight * i + paddingTop - sectionsPaint.ascent(), sectionsPaint);
                } else {
                    float paddingLeft = (indexWidth - sectionsPaint.measureText(sections[i])) / 2;
                    c.drawText(sections[i], indexRect.left + paddingLeft, indexRect.top + topMargin + sectionHeight * i + paddingTop - sectionsPaint.ascent(), sectionsPaint);
                }
            }
        }
    }

    public void hide() {
        if (hidden) return;
        hidden = true;
        recyclerView.invalidate();
    }

    public void onSizeChanged(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        // Without clip-to-padding the bottom padding is also kept free, so the bar ends above it.
        float indexbarHeight = h - bottomMargin - (recyclerView.getClipToPadding() ? 0 : recyclerView.getPaddingBottom());
        // Each section asks for a row of 1.25 times the bar width; if that fits, the bar shrinks
        // to it. Example: h = 1000, bottomMargin 0, width 40 px, 10 sections and topMargin 20 give
        // 20 + 500 = 520 < 1000, so the bar ends at y = 520.
        if (sections != null && sections.length > 0 && (indexWidth * 1.25f * sections.length + topMargin) < indexbarHeight)
            indexbarHeight = topMargin + (sections.length * (indexWidth * 1.25f));

        // Right edge is inset by rightPadding, left edge by rightMargin plus the bar width.
        indexRect = new RectF(w - rightMargin - indexWidth, topMargin, w - rightPadding, indexbarHeight);
    }

    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (hidden) return false;
        switch (event.getAction()) {
            // A press counts only inside the bar; it selects, scrolls, logs an analytics event and
            // consumes the event.
            case MotionEvent.ACTION_DOWN:
                if (isInsideIndex(event.getX(), event.getY())) {
                    touching = true;
                    selectedSection = getSectionIndex(event.getY());
                    scrollToSection();

                    FirebaseEvents.logPopupEvent(searchTag, "quick_search_clicked", "");
                    return true;
                }
                break;
            // While a drag that started on the bar continues, every move is consumed, but the
            // selection only follows moves that stay inside the bar.
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    if (isInsideIndex(event.getX(), event.getY())) {
                        selectedSection = getSectionIndex(event.getY());
                        scrollToSection();
                    }
                    return true;
                }
                break;
            // Lifting the finger ends the drag but returns false, so the release still reaches the
            // list.
            case MotionEvent.ACTION_UP:
                if (touching) {
                    touching = false;
                }
                break;
        }
        return false;
    }

    /**
     * Lets the list's own scrolling move the highlight, but never while the user is dragging on
     * the bar; indexes past the last section are ignored.
     */
    public void selectSection(int section) {
        if (touching) return;
        if (sections == null || section == selectedSection || section > sections.length - 1)
            return;
        selectedSection = section;
        recyclerView.invalidate();
    }

    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // Adapters that are not SectionIndexers are ignored, so the bar keeps whatever indexer and
        // sections it had.
        if (adapter instanceof SectionIndexer) {
            try {
                // RecyclerView refuses to register the same observer twice by throwing, and that
                // exception is ignored here.
                adapter.registerAdapterDataObserver(this);
            } catch (Exception ignored) {
            }
            indexer = (SectionIndexer) adapter;

            refreshSections();
        }
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }
}
