/*
 * Groups the pager, its items and its RecyclerView. canSwipe decides whether swiping is allowed by
 * asking PagerItems.
 */
package com.obralix.customviews.viewpager3.widget;

import androidx.recyclerview.widget.RecyclerView;

final class ViewPagerScrollHelper {
    private final ViewPager3 viewPager;
    private final PagerItems pagerItems;
    private final RecyclerView recyclerView;

    ViewPagerScrollHelper(ViewPager3 viewPager, PagerItems pagerItems, RecyclerView recyclerView) {
        this.viewPager = viewPager;
        this.pagerItems = pagerItems;
        this.recyclerView = recyclerView;
    }

    boolean canSwipe() {
        return pagerItems.canSwipe();
    }
}
