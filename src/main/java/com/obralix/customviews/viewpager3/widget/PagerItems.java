package com.obralix.customviews.viewpager3.widget;

/**
 * Swipe state of a ViewPager3: the user may swipe pages unless swiping was turned off or a child
 * is scrolling its own content.
 */
final class PagerItems {
    boolean swipeEnabled = true;
    boolean childScrolling = false;

    boolean canSwipe() {
        return swipeEnabled && !childScrolling;
    }
}
