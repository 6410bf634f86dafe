// Stand-in for the Google Mobile Ads SDK's NativeAdOptions (the defaults; no option is set).
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
