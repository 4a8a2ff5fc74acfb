/*
 * Wraps a RecyclerView around a FastScrollDecoration that draws the index bar and handles its
 * touches, while this view does the plumbing. The adapter is handed to the decoration, every size
 * change is passed on, and each scroll moves the decoration's selected section to that of the
 * first visible row when the adapter and layout manager allow it. Drawing and touch handling stay
 * off until the first onSizeChanged has given the decoration its dimensions, and while
 * showIndexBar is false. Most setters just forward one value to the decoration.
 */
package com.obralix.music.ui.custom.alphabet_index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alphabet.FastScrollDecoration;

/**
 * RecyclerView with an A-Z index bar on its right edge, drawn and driven by FastScrollDecoration
 * from the sections of a SectionIndexer adapter. The public fields are the bar's starting values
 * (sizes in dp, text sizes in sp) that the decoration reads once.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

    public float indexBarWidth = 20f;
    public float indexBarMarginRight = 2f;
    public float indexBarPaddingRight = 2f;
    public float indexBarMarginTop = 4f;
    public float indexBarMarginBottom = 4f;
    public int indexTextSize = 12;
    public int bubbleSize = 10;
    public int bubbleTextSize = 40;
    public int bubbleBackgroundColor = Color.BLACK;
    public int bubbleTextColor = Color.WHITE;
    public float bubbleTransparency = 0.8f;
    public int indexBarStrokeColor = Color.BLACK;
    public int indexBarStrokeWidth = 2;
    public int indexBarCornerRadius = 5;
    public int indexBarColor = Color.BLACK;
    public int indexBarTextColor = Color.WHITE;
    public int indexBarHighlightTextColor = Color.WHITE;
    public float indexBarTransparency = 0.6f;

    private final FastScrollDecoration indexBar;
    private boolean showIndexBar = true;
    private boolean ignorePaddingIndexBar;
    /**
     * Becomes true at the first onSizeChanged and stays true; it gates draw and both touch
     * methods, so the decoration does not draw or take touches before it knows the view's size.
     */
    private boolean sized;

    public IndexFastScrollRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        indexBar = new FastScrollDecoration(context, this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                syncSelectedSection();
            }
        });
    }

    private void syncSelectedSection() {
        // Works only with an adapter that implements SectionIndexer and a LinearLayoutManager or a
        // subclass of it; with anything else the selected section is not updated on scroll.
        if (getAdapter() instanceof SectionIndexer && getLayoutManager() instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            // findFirstVisibleItemPosition gives RecyclerView.NO_POSITION (-1) when no row is laid
            // out, as with an empty list, and that case is skipped.
            if (first >= 0) {
                indexBar.selectSection(((SectionIndexer) getAdapter()).getSectionForPosition(first));
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        indexBar.setAdapter(adapter);
    }

    @Override
    public void draw(@NonNull Canvas c) {
        // Drawn after super.draw so the bar sits on top of the rows.
        super.draw(c);
        if (showIndexBar && sized) {
            indexBar.onDraw(c);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indexBar.onSizeChanged(w, h);
        sized = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming the gesture on ACTION_DOWN inside the bar keeps the child rows from receiving
        // it; the rest of the gesture then arrives at onTouchEvent.
        if (showIndexBar && sized && ev.getAction() == MotionEvent.ACTION_DOWN
                && indexBar.isInsideIndex(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The decoration gets the first claim on every event; only events it does not consume
        // reach normal RecyclerView scrolling.
        if (showIndexBar && sized && indexBar.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Called by the index bar after it scrolled the list to a section.
     */
    public void onFastScrolled() {
        invalidate();
    }

    public void setShowIndexBar(boolean show) {
        // The local flag gates drawing and touch here, while setVisible and show or hide tell the
        // decoration itself.
        showIndexBar = show;
        indexBar.setVisible(show);
        if (show) {
            indexBar.show();
        } else {
            indexBar.hide();
        }
        invalidate();
    }

    public void setIgnorePaddingIndexBar(boolean ignore) {
        ignorePaddingIndexBar = ignore;
    }

    /**
     * Reloads the sections from the adapter.
     */
    public void refreshSections() {
        indexBar.refreshSections();
    }

    public void refreshIndexBar() {
        // Both refreshIndexBar and clearIndexBar do no more than refreshSections.
        refreshSections();
    }

    public void clearIndexBar() {
        refreshSections();
    }

    public void setIndexTextSize(int size) {
        indexBar.setSectionTextSize(size);
    }

    public void setIndexBarTextColor(int colorRes) {
        // Takes a color resource id and resolves it, unlike setIndexBarColor and
        // setIndexbarHighLightTextColor, which take a color value as is.
        indexBar.setSectionColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setIndexBarColor(int color) {
        indexBar.setBackgroundColor(color);
    }

    public void setIndexbarTopMargin(float margin) {
        indexBar.setTopMargin(margin);
    }

    public void setIndexbarBottomMargin(float margin) {
        indexBar.setBottomMargin(margin);
    }

    public void setIndexbarHorizontalMargin(float margin) {
        indexBar.setHorizontalMargins(margin);
    }

    public void setIndexbarWidth(float width) {
        indexBar.setIndexWidth(width);
    }

    public void setPreviewVisibility(boolean shown) {
        indexBar.setShowBubble(shown);
    }

    public void setIndexBarStrokeVisibility(boolean shown) {
        indexBar.setDrawBorder(shown);
    }

    public void setIndexbarHighLightTextColor(int color) {
        indexBar.setSelectedColor(color);
    }

    public void setIndexBarHighLightTextVisibility(boolean shown) {
        indexBar.setEnlargeSelected(shown);
    }

    public void setScreenName(String screenName) {
        indexBar.setSearchTag(screenName);
    }
}
