/*
 * A FrameLayout that hosts a ViewPager2 and forwards adapter, offscreen-limit and current-item
 * calls straight to it. Page events reach callers in two hops: one ViewPager2 callback registered
 * in the constructor passes each event to a PageChangeDispatcher, which holds the
 * OnPageChangeListener objects added through this class. Swiping depends on two flags kept in a
 * PagerItems object; each setter changes its flag first and then writes scrollHelper.canSwipe()
 * into the pager's user-input switch, so touch paging is recomputed after every change.
 */
package com.obralix.customviews.viewpager3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Horizontal pager over a RecyclerView adapter. ViewPager2 does the paging (it is final, so it is
 * held as the only child, which also lets FragmentStateAdapter find its ViewPager2); this class
 * adds the swipe switch, the child-scrolling flag and listeners as abstract classes.
 */
public class ViewPager3 extends FrameLayout {

    /**
     * Page callbacks; override only the ones needed.
     */
    public abstract static class OnPageChangeListener {
        /**
         * positionOffset is the fraction, in [0, 1), of the way from position toward the next
         * page; positionOffsetPixels is the same distance in pixels.
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        /**
         * state is one of ViewPager2's SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or
         * SCROLL_STATE_SETTLING values, passed on unchanged.
         */
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Decoration of the pages while they scroll.
     */
    public interface PageDecoration {
    }

    /**
     * Created and added in the constructor before anything else, so it is this layout's child at
     * index 0.
     */
    private final ViewPager2 pager;
    private final PagerItems pagerItems = new PagerItems();
    private final ViewPagerScrollHelper scrollHelper;
    private final PageChangeDispatcher dispatcher = new PageChangeDispatcher(3);

    public ViewPager3(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Order matters here: the pager must exist and be added before scrollHelper is built, because
     * getRecyclerView reads the pager's own first child.
     */
    public ViewPager3(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollHelper = new ViewPagerScrollHelper(this, pagerItems, getRecyclerView());
        // Registered once for the view's lifetime; listeners added later through
        // addOnPageChangeListener still get every event because only the dispatcher's list
        // changes.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                dispatcher.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                dispatcher.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                dispatcher.onPageScrollStateChanged(state);
            }
        });
    }

    public RecyclerView getRecyclerView() {
        // Relies on the pager's child at index 0 being its RecyclerView; the cast fails if that
        // child is anything else.
        return (RecyclerView) pager.getChildAt(0);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        pager.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return pager.getAdapter();
    }

    public void setOffscreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
    }

    public int getOffscreenPageLimit() {
        return pager.getOffscreenPageLimit();
    }

    /**
     * ViewPager2 smooth-scrolls with this overload; use the two-argument form to jump.
     */
    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        pager.setCurrentItem(item, smoothScroll);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    /**
     * Listeners are held by the dispatcher, not by the ViewPager2, so removing one here is the
     * only way to stop its events.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        dispatcher.addListener(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        dispatcher.removeListener(listener);
    }

    /**
     * A null value turns swiping back on.
     */
    public void setEnableSwipe(Boolean enableSwipe) {
        // Only an explicit false turns swiping off; for example setEnableSwipe(false) with no
        // child scrolling disables user input until true or null is passed.
        pagerItems.swipeEnabled = enableSwipe == null || enableSwipe;
        // The flag is set first so scrollHelper.canSwipe() sees the new value when user input is
        // recomputed.
        pager.setUserInputEnabled(scrollHelper.canSwipe());
    }

    /**
     * Reads the flag directly; it does not say whether user input is currently enabled.
     */
    public boolean isChildScrolling() {
        return pagerItems.childScrolling;
    }

    public void setChildScrolling(boolean childScrolling) {
        // Recomputed the same way as in setEnableSwipe, so both setters leave user input equal to
        // scrollHelper.canSwipe().
        pagerItems.childScrolling = childScrolling;
        pager.setUserInputEnabled(scrollHelper.canSwipe());
    }
}
