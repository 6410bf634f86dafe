// Stand-in for the bubble navigation library's navigation change listener (see
// com.gauravk.bubblenavigation.BubbleNavigationConstraintView): the tapped item and its position.
package com.gauravk.bubblenavigation.listener;

import android.view.View;

public interface BubbleNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
