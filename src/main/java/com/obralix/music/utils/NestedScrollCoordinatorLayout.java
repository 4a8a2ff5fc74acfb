package com.obralix.music.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

@CoordinatorLayout.DefaultBehavior(CoordinatorLayout.Behavior.class)
public class NestedScrollCoordinatorLayout extends CoordinatorLayout implements NestedScrollingChild {
    private NestedScrollingChildHelper nestedScrollHelper;

    private PassModeBehavior passModeBehavior;

    public NestedScrollCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Need config as a nested scrolling child helper
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        // This must come after the helper is created, because the override of
        // setNestedScrollingEnabled delegates to it.
        setNestedScrollingEnabled(true);

        // Dummy child whose behavior forwards the children's nested scroll events to this layout's own nested scrolling parent
        View fakeNestedScrollingView = new View(getContext());
        // The behavior is kept in a field so setPassMode can switch modes later.
        passModeBehavior = new PassModeBehavior();

        ViewCompat.setElevation(fakeNestedScrollingView, ViewCompat.getElevation(this));
        ViewCompat.setNestedScrollingEnabled(fakeNestedScrollingView, false);
        LayoutParams fakeNestedScrollingViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Attaching the behavior to a child's layout params is what makes the coordinator route
        // nested scroll callbacks to it.
        fakeNestedScrollingViewLayoutParams.setBehavior(passModeBehavior);
        addView(fakeNestedScrollingView, fakeNestedScrollingViewLayoutParams);
    }

    // Implement all Nested scrolling interfaces
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }

    /**
     * For {@link PassModeBehavior#passMode}
     *
     * @param passMode {@link PassModeBehavior#MODE_NORMAL}, {@link PassModeBehavior#MODE_PASS}
     */
    public void setPassMode(int passMode) {
        if (passModeBehavior != null) {
            passModeBehavior.setPassMode(passMode);
        }
    }

    /**
     * This Behavior is used for fakeChildNestedScrollingView, The dummy view's behavior will delegate all the nestedScroll things with CoordinatorLayout.
     * The purpose of PassModeBehavior exists is to set the passMode for all outside nested scroll direction which will pass into our CoordinatorLayout.
     */
    private static class PassModeBehavior<DummyView extends View> extends Behavior<DummyView> {

        /**
         * The default. What the outer parent consumes in a pre-scroll is not passed on to the child scrolling view.
         */
        private static final int MODE_NORMAL = 0;

        /**
         * What the outer parent consumes in a pre-scroll or pre-fling is passed directly on to the child scrolling view.
         */
        private static final int MODE_PASS = 1;

        /**
         * In MODE_NORMAL the outer parent writes into this scratch array, so the consumed array
         * handed back to the scrolling child is not changed.
         */
        private final int[] consumedBuffer = new int[2];

        /**
         * For more detail use please see {@link #MODE_NORMAL} and {@link #MODE_PASS}
         */
        private int passMode = MODE_NORMAL;

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, DummyView child, View directTargetChild, View target, int nestedScrollAxes) {
            // The behavior accepts a nested scroll only when this layout's own parent accepts it.
            return ((NestedScrollCoordinatorLayout) coordinatorLayout).startNestedScroll(nestedScrollAxes);
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, DummyView child, View target) {
            ((NestedScrollCoordinatorLayout) coordinatorLayout).stopNestedScroll();
        }

        /**
         * {@link #passMode}
         */
        void setPassMode(int passMode) {
            this.passMode = passMode;
        }

        @Override
        public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, DummyView child, View target, float velocityX, float velocityY) {
            // The pre-fling is always offered to the outer parent. Only in MODE_PASS is its answer
            // returned; otherwise false leaves the fling to the child.
            boolean handled = ((NestedScrollCoordinatorLayout) coordinatorLayout).dispatchNestedPreFling(velocityX, velocityY);
            if (passMode == MODE_PASS) {
                return handled;
            }
            return false;
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, DummyView child, View target, int dx, int dy, int[] consumed) {
            // In MODE_PASS the parent writes into consumed, so the child scrolls only the
            // remainder. A mode other than 0 or 1 forwards nothing.
            if (passMode == MODE_PASS) {
                ((NestedScrollCoordinatorLayout) coordinatorLayout).dispatchNestedPreScroll(dx, dy, consumed, null);
            } else if (passMode == MODE_NORMAL) {
                // deep copy, one for outside,another for scrollingView
                consumedBuffer[0] = consumed[0];
                // For example, consumed {0, 5} is copied. The parent may add to the buffer, but
                // the child still sees {0, 5}.
                consumedBuffer[1] = consumed[1];
                ((NestedScrollCoordinatorLayout) coordinatorLayout).dispatchNestedPreScroll(dx, dy, consumedBuffer, null);
            }
        }

    }
}
