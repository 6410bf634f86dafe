// Stand-in for Audience Network's AdSize: a banner size (nothing is drawn, so it carries no data).
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
