// Stand-in for the Google Mobile Ads SDK's InterstitialAd. No ad server exists here, so a load
// answers "no fill" on the main thread, unless a test handed it an ad with fillNextLoad. Nothing is
// drawn: a shown ad closes at once (dismissed); an ad shows only once, a second show fails.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static InterstitialAd nextAd;
    private FullScreenContentCallback callback;
    private boolean shown;

    /** A loaded ad, for a test to hand over with fillNextLoad. */
    public InterstitialAd() {
    }

    /** Test hook: the next interstitial load delivers this ad. */
    public static void fillNextLoad(InterstitialAd interstitialAd) {
        nextAd = interstitialAd;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        InterstitialAd interstitialAd = nextAd;
        nextAd = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialAd != null) {
                loadCallback.onAdLoaded(interstitialAd);
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        boolean shownBefore = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (shownBefore) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            } else {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
