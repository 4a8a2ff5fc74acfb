/*
 * Extends the library's tab strip so it can also follow a ViewPager3, which the library does not
 * know. For that case it builds a TitlePager, a ViewPager that is never added to a layout. Its
 * adapter serves the titles stored by setTabTitleViewPager3, it relays the ViewPager3's page
 * events to the listeners the library registers, and it reads and sets its current item on the
 * ViewPager3. Whatever pager reaches setViewPager(ViewPager) is remembered, so notifyTabsChanged
 * can rebuild the tabs from it.
 */
package com.obralix.music.ui.custom.smarttablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obralix.customviews.viewpager3.widget.ViewPager3;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip over a ViewPager (the library does the work) or over a ViewPager3, whose titles are
 * set first with setTabTitleViewPager3. For a ViewPager3 the library is given a detached
 * TitlePager that shows those titles and mirrors the ViewPager3's page and page events.
 */
public class SmartTabLayout extends com.ogaclejapan.smarttablayout.SmartTabLayout {
    private ViewPager viewPager;
    /**
     * Handed to each TitlePager as the same list, not a copy, so a later setTabTitleViewPager3
     * changes the titles an existing TitlePager serves; call notifyTabsChanged to redraw them.
     */
    private final List<String> titlesViewPager3 = new ArrayList<>();

    public SmartTabLayout(Context context) {
        super(context);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        super.setViewPager(viewPager);
    }

    public void setTabTitleViewPager3(List<String> titles) {
        titlesViewPager3.clear();
        titlesViewPager3.addAll(titles);
    }

    public void setViewPager(ViewPager3 viewPager3) {
        // Set the titles before this call, because the library builds its tabs from the pager's
        // adapter when the pager is set. A null ViewPager3 is passed on as a null ViewPager.
        setViewPager(viewPager3 != null ? new TitlePager(getContext(), viewPager3, titlesViewPager3) : null);
    }

    /**
     * Rebuilds the tabs after the pager's pages changed.
     */
    public void notifyTabsChanged() {
        if (viewPager != null) {
            // Calling the library's setViewPager again with the same pager rebuilds the tabs from
            // the adapter's current count and titles.
            super.setViewPager(viewPager);
        }
    }

    private static class TitlePager extends ViewPager {
        private final ViewPager3 viewPager3;
        private final List<OnPageChangeListener> listeners = new ArrayList<>();

        TitlePager(Context context, ViewPager3 viewPager3, List<String> titles) {
            super(context);
            this.viewPager3 = viewPager3;
            List<String> pageTitles = titles;
            setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return pageTitles.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return pageTitles.get(position);
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }
            });
            viewPager3.addOnPageChangeListener(new ViewPager3.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Iterates over a copy, so a listener that adds another listener during
                    // dispatch does not disturb the loop.
                    for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                        l.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                        l.onPageScrollStateChanged(state);
                    }
                }
            });
        }

        @Override
        public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
            // Kept here rather than passed to ViewPager, since this detached pager never scrolls
            // itself; its events come from the ViewPager3.
            listeners.add(listener);
        }

        @Override
        public void setCurrentItem(int item) {
            // Forwarded with smooth scrolling, so selecting a page through this pager moves the
            // ViewPager3.
            viewPager3.setCurrentItem(item, true);
        }

        @Override
        public int getCurrentItem() {
            // Guards the moment before the viewPager3 field is assigned in the constructor.
            return viewPager3 != null ? viewPager3.getCurrentItem() : 0;
        }
    }
}
