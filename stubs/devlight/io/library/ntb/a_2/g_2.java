// Stand-in for the navigation tab bar library's tab model: a tab's icon and colour.
package devlight.io.library.ntb.a_2;

import android.graphics.drawable.Drawable;

public class g_2 {
    private final Drawable icon;
    private final int color;

    private g_2(Drawable icon, int color) {
        this.icon = icon;
        this.color = color;
    }

    /** Builder of a tab model. */
    public static class b_2 {
        private final Drawable icon;
        private final int color;

        public b_2(Drawable icon, int color) {
            this.icon = icon;
            this.color = color;
        }

        /** Builds the model. */
        public g_2 f() {
            return new g_2(icon, color);
        }
    }
}
