/*
 * A ViewPager3 page-change listener whose three callbacks all do nothing. It can stand wherever a
 * listener is required but nothing should react.
 */
package com.obralix.customviews.viewpager3.widget;

import androidx.recyclerview.widget.LinearLayoutManager;

final class EmptyPageChangeListener extends ViewPager3.OnPageChangeListener {
    private final LinearLayoutManager layoutManager;

    EmptyPageChangeListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    void setPageDecor(ViewPager3.PageDecoration pageDecor) {
    }

    /**
     * Always returns null because setPageDecor stores nothing, so callers must handle a null
     * decoration.
     */
    ViewPager3.PageDecoration getPageDecor() {
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
