/*
 * Sends each page-change event on to every registered listener, in the order they were added. The
 * listeners share one ArrayList, and each dispatch walks it with its fail-fast iterator. If a
 * listener adds or removes a callback during a dispatch, the resulting
 * ConcurrentModificationException is rethrown as an IllegalStateException. Because the iterator is
 * fail-fast, this is not guaranteed to be caught every time.
 */
package com.obralix.customviews.viewpager3.widget;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

final class PageChangeDispatcher extends ViewPager3.OnPageChangeListener {
    private final List<ViewPager3.OnPageChangeListener> listeners;

    /**
     * capacity only sizes the list at the start; the list grows past it as more listeners are
     * added.
     */
    PageChangeDispatcher(int capacity) {
        this.listeners = new ArrayList<>(capacity);
    }

    /**
     * Always throws, keeping the original exception as the cause so its stack trace is not lost.
     */
    private void reportConcurrentModification(ConcurrentModificationException ex2) {
        throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", ex2);
    }

    /**
     * Duplicates are allowed. A listener added twice receives each event twice.
     */
    void addListener(ViewPager3.OnPageChangeListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Removes only the first matching entry. Removing a listener that was never added does
     * nothing.
     */
    void removeListener(ViewPager3.OnPageChangeListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void onPageSelected(int position) {
        try {
            for (ViewPager3.OnPageChangeListener listener : this.listeners) {
                listener.onPageSelected(position);
            }
        } catch (ConcurrentModificationException ex) {
            reportConcurrentModification(ex);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try {
            for (ViewPager3.OnPageChangeListener listener : this.listeners) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        } catch (ConcurrentModificationException ex) {
            reportConcurrentModification(ex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        try {
            for (ViewPager3.OnPageChangeListener listener : this.listeners) {
                listener.onPageScrollStateChanged(state);
            }
        } catch (ConcurrentModificationException ex) {
            reportConcurrentModification(ex);
        }
    }
}
