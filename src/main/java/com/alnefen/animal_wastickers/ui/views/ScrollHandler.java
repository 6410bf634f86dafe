package com.alnefen.animal_wastickers.ui.views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Behavior of the bottom navigation bar: slides it out of sight while a list scrolls down and
 * back in when it scrolls up.
 */
public class ScrollHandler extends CoordinatorLayout.Behavior<View> {

    private boolean hidden;

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // dy > 0 is a scroll down the list: the bar slides down by its height; dy < 0 brings it back.
        if (dy > 0 && !hidden) {
            hidden = true;
            child.animate().translationY(child.getHeight());
        } else if (dy < 0 && hidden) {
            hidden = false;
            child.animate().translationY(0f);
        }
    }
}
