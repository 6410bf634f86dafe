// Stand-in for Audience Network's InterstitialAd. No ad server exists here, so a load answers
// "no fill" on the main thread, unless a test called fillNextLoad() first. Nothing is drawn: a
// shown ad closes at once (dismissed); an ad that is not loaded, or was shown before, fails.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private static boolean fillNext;
    private InterstitialAdListener adListener;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context, String placementId) {
    }

    /** Test hook: the next interstitial load succeeds. */
    public static void fillNextLoad() {
        fillNext = true;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        boolean filled = fillNext;
        fillNext = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = filled;
            if (adListener == null) return;
            if (filled) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public void show() {
        boolean showable = loaded && !shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            if (showable) {
                adListener.onInterstitialDismissed(this);
            } else {
                adListener.onError(this, new AdError("The ad is not loaded or was shown before"));
            }
        });
    }
}
