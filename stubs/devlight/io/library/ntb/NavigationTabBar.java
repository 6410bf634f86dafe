// Stand-in for the navigation tab bar library's NavigationTabBar, of which only the tab model is
// used: a tab's icon and colour.
package devlight.io.library.ntb;

import android.graphics.drawable.Drawable;

public class NavigationTabBar {

    public static class Model {
        private final Drawable icon;
        private final int color;

        private Model(Drawable icon, int color) {
            this.icon = icon;
            this.color = color;
        }

        /** Builder of a tab model. */
        public static class Builder {
            private final Drawable icon;
            private final int color;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            /** Builds the model. */
            public Model build() {
                return new Model(icon, color);
            }
        }
    }
}
