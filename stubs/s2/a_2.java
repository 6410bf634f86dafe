// Stand-in for the bubble navigation library's navigation change listener (see
// com.gauravk.bubblenavigation.BubbleNavigationConstraintView): the tapped item and its position.
package s2;

import android.view.View;

public interface a_2 {
    void a(View view, int position);
}
