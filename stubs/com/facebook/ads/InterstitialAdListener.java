// Stand-in for Audience Network's InterstitialAdListener: load and show results of an interstitial.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDismissed(Ad ad);
}
