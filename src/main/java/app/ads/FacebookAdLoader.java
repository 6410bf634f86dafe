/*
 * Loads Audience Network interstitial, native and banner ads, reading their unit ids from a new
 * AdPreferences on each call. A loaded interstitial waits in AdManager.facebookInterstitialAd
 * until showInterstitialAd shows it and clears the field. Native ads are rendered straight into
 * the given layout, and banners are added to the given container. Every listener runs after loadAd
 * returns, so the results arrive later.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdView;

/**
 * The Audience Network counterpart of AdLoader, with the same methods and arguments. A failed load
 * made with isRetry is handed to AdLoader, with false, when the backup network is AdMob.
 */
public class FacebookAdLoader {

    /**
     * Must run before showInterstitialAd can show anything, because only onAdLoaded stores the ad.
     */
    public static void loadInterstitial(Activity activity, boolean isRetry) {
        AdPreferences adPreferences = new AdPreferences(activity);
        InterstitialAd interstitialAd = new InterstitialAd(activity, adPreferences.getFanInterstitialUnitId());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Clearing the field makes a later show call go straight to onProceed instead of
                // using an ad that failed.
                AdManager.facebookInterstitialAd = null;
                Log.d("adsDebugMode", "onError: F " + adError.getErrorMessage());
                if (isRetry && adPreferences.getBackupAds().equals(AdManager.admobAdType)) {
                    AdLoader.loadInterstitial(activity, false);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdManager.facebookInterstitialAd = interstitialAd;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    public static void loadNativeAd(FrameLayout frameLayout, RelativeLayout noAdLayout, NativeAdLayout nativeAdLayout, Activity activity, boolean isRetry) {
        AdPreferences adPreferences = new AdPreferences(activity);
        NativeAd nativeAd = new NativeAd(activity, adPreferences.getFanNativeUnitId());
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Unlike the other two loaders, a native error is not logged, and the views stay
                // as they were unless the retry branch runs.
                if (isRetry && adPreferences.getBackupAds().equals(AdManager.admobAdType)) {
                    AdLoader.loadNativeAd(frameLayout, noAdLayout, nativeAdLayout, activity, false);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Showing the layout and hiding the no-ad layout makes AdManager.loadNativeAd skip
                // this slot later.
                nativeAdLayout.removeAllViews();
                // The slot was emptied just before, so a reloaded slot shows only the newest ad.
                nativeAdLayout.addView(NativeAdView.render(activity, nativeAd));
                nativeAdLayout.setVisibility(View.VISIBLE);
                noAdLayout.setVisibility(View.GONE);
            }
        });
        nativeAd.loadAd();
    }

    public static void loadBanner(Activity activity, LinearLayout bannerContainer, boolean isRetry) {
        AdPreferences adPreferences = new AdPreferences(activity);
        // The view is added to the container before loading, so the 50-high banner slot is in
        // place whatever the result.
        AdView adView = new AdView(activity, adPreferences.getFanBannerUnitId(), AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("adsDebugMode", "onError: F " + adError.getErrorMessage());
                if (isRetry && adPreferences.getBackupAds().equals(AdManager.admobAdType)) {
                    AdLoader.loadBanner(activity, bannerContainer, false);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }
        });
        adView.loadAd();
    }

    /**
     * isReload makes dismissal start a new load, so a later show can find an ad ready.
     */
    public static void showInterstitialAd(Activity activity, AdDismissListener listener, boolean isReload) {
        if (AdManager.facebookInterstitialAd != null) {
            // Replaces the listener set during loading, so dismissal and errors now reach the
            // caller's listener.
            AdManager.facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Cleared before the reload, so the field holds nothing until the new ad's
                    // onAdLoaded stores it.
                    AdManager.facebookInterstitialAd = null;
                    if (isReload) loadInterstitial(activity, false);
                    listener.onDismiss();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdManager.facebookInterstitialAd = null;
                    // A show error lets the caller continue through onProceed, as when no ad was
                    // loaded.
                    listener.onProceed();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }
            });
            AdManager.facebookInterstitialAd.show();
        } else {
            // With no loaded ad, the caller continues at once without waiting.
            listener.onProceed();
        }
    }
}
