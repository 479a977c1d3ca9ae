package com.alrenor.com.Helper;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Slides the bottom navigation off screen while content scrolls down and back when it scrolls up.
 * The casts below assume the behavior is attached to a BottomNavigationView; any other child
 * throws ClassCastException.
 */
public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior {

    // Total Height of view
    private int bottomNavHeight = 0;

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return layoutChildAndRecordHeight(parent, (BottomNavigationView) child ,layoutDirection);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, (BottomNavigationView) child, target,
                dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       View child, View directTargetChild, View target, int axes) {
        return isVerticalNestedScroll(coordinatorLayout, (BottomNavigationView) child, directTargetChild, target,axes);
    }


    /**
     * Called when the CoordinatorLayout lays out the BottomNavigationView. Saves the view's height
     * and uses the current layout implementation.
     */
    public boolean layoutChildAndRecordHeight(CoordinatorLayout parent, BottomNavigationView child, int layoutDirection) {
        // The height is re-read on every layout pass, so it is 0 until the first layout. Hiding
        // before then translates by 0 and the bar stays in place.
        bottomNavHeight = child.getHeight();
        return super.onLayoutChild(parent, child,layoutDirection);
    }

    /**
     * Called for each nested scroll event on the CoordinatorLayout. Checks for a vertical scroll
     * and then either shows or hides the BottomNavigationView.
     */
    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child,
                                   View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                                   int dyUnconsumed) {
        // Only consumed vertical distance counts. A scroll the content could not absorb, with
        // everything left in dyUnconsumed, neither hides nor shows the bar.
        if (dyConsumed > 0) {
            hideBottomNav(child);
        } else if (dyConsumed < 0) {
            showBottomNav(child);
        }
    }

    private void showBottomNav(BottomNavigationView child) {
        child.clearAnimation();
        // Both directions animate translationY over 200 ms. A newer call on the same property
        // takes over from the bar's current position.
        child.animate().translationY(0).setDuration(200);
    }

    private void hideBottomNav(BottomNavigationView child) {
        child.clearAnimation();
        child.animate().translationY(bottomNavHeight).setDuration(200);

    }

    /**
     * Returns whether the given nested scroll event should be referred to the behavior,
     * meaning we will respond to it in handleNestedScroll(). This method returns true whenever
     * it finds a vertical scroll. onNestedScroll will be called after onStartNestedScroll
     */
    public boolean isVerticalNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child,
                                          View directTargetChild, View target, int nestedScrollAxes) {
        // Exact equality means an axes value with both the vertical and horizontal bits set is
        // refused.
        return (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL);
    }


}
