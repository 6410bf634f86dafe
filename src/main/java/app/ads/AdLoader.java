/*
 * Loads and shows banners, native ads and interstitials through the Google Mobile Ads SDK, each
 * reading its unit id from AdPreferences. Every loader initializes MobileAds and sends a plain
 * AdRequest. If a load fails while isRetry is true and the stored backup type equals
 * AdManager.facebookAdType, the loader hands off to FacebookAdLoader with isRetry false for that
 * backup attempt. A loaded interstitial is parked in the shared static AdManager.interstitialAd,
 * which showInterstitialAd later shows and clears, so loadInterstitial must finish before a show
 * can succeed. Native ads are inflated and bound by populateNativeAd and populateNativeAdView.
 */
package app.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.alnefen.animal_wastickers.R;

import java.util.Objects;

public class AdLoader {

    /**
     * Worked example: 1080 px at density 2.75 gives 392.7 dp, which the int cast truncates to 392
     * before it is passed to the anchored adaptive size call.
     */
    public static AdSize getAdSize(Activity activity) {
        // Use the screen width in dp as the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Dividing by density turns physical pixels into dp, the unit the adaptive size call
        // takes; the cast drops the fraction rather than rounding it.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
    /**
     * The result arrives later on the load callback, so a caller can't show the ad as soon as this
     * method returns.
     */
    public static void loadInterstitial(Activity activity, boolean isRetry) {
        AdPreferences adPreferences = new AdPreferences(activity);
        // Initialization runs on every load, and its completion callback is empty, so the request
        // below does not wait for it.
        MobileAds.initialize(activity, AdLoader::onInitializedForInterstitial);
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, adPreferences.getAdmobInterstitialUnitId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing the shared slot makes showInterstitialAd take its no-ad branch and call
                // onProceed, rather than show an older ad.
                AdManager.interstitialAd = null;
                Log.d("adsDebugMode", "on failed");

                // Only a first attempt falls back, and the backup load gets isRetry false. The
                // backup setting must equal facebookAdType exactly, unlike the contains test
                // AdManager applies to ad_type.
                if (isRetry) {
                    if (adPreferences.getBackupAds().equals(AdManager.facebookAdType)) {
                        FacebookAdLoader.loadInterstitial(activity, false);
                    }
                }
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Publishes the ad into the slot read by AdManager.showInterstitialWithLoader and
                // showInterstitialAd; a newer load overwrites an ad that was never shown.
                AdManager.interstitialAd = interstitialAd;
                Log.d("adsDebugMode", "onAdLoaded: inter");

            }




        });
    }


    /**
     * The initialization status is ignored.
     */
    private static void onInitializedForInterstitial(InitializationStatus initResult) {
    }

    /**
     * Loads one native ad into frameLayout and hides noAdLayout on success; nativeAdLayout is only
     * passed on to the backup loader.
     */
    public static void loadNativeAd(FrameLayout frameLayout, RelativeLayout noAdLayout, com.facebook.ads.NativeAdLayout nativeAdLayout, Activity activity, boolean isRetry) {

        AdPreferences adPreferences = new AdPreferences(activity);
        MobileAds.initialize(activity, AdLoader::onInitializedForNative);
        com.google.android.gms.ads.AdLoader.Builder builder;

        builder = new com.google.android.gms.ads.AdLoader.Builder(activity, adPreferences.getAdmobNativeUnitId());
        // Registers the handler that inflates and binds each delivered ad into frameLayout; the
        // loader used below comes from this same builder.
        builder.forNativeAd(nativeAd -> populateNativeAd(activity, frameLayout, nativeAd)).build();

        builder.withNativeAdOptions(new NativeAdOptions.Builder().build());
        com.google.android.gms.ads.AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // AdManager.loadNativeAd reads this swap of visibilities later, so a row that
                // already holds an ad is not loaded again.
                frameLayout.setVisibility(View.VISIBLE);
                noAdLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The same one-step fallback as for interstitials: it runs only when isRetry is
                // true and the backup setting equals facebookAdType.
                if (isRetry) {
                    if (adPreferences.getBackupAds().equals(AdManager.facebookAdType)) {
                        FacebookAdLoader.loadNativeAd(frameLayout, noAdLayout, nativeAdLayout, activity, false);
                    }
                }
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private static void onInitializedForNative(InitializationStatus initResult) {
    }



    /**
     * The layout is inflated without a parent so the placeholder can adopt it. It is bound before
     * being attached, and removeAllViews leaves the placeholder holding only the newest ad.
     */
    private static void populateNativeAd(
            Activity activity, FrameLayout nativeAdPlaceholder, NativeAd nativeAd) {

        NativeAdView adView =
                (NativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ads_item, null);
        populateNativeAdView(nativeAd, adView);
        nativeAdPlaceholder.removeAllViews();
        nativeAdPlaceholder.addView(adView);
    }
    /**
     * The view registrations must come first, because every later step reads the views back
     * through these getters. A layout that lacks any of the ids makes requireNonNull throw
     * NullPointerException. Each optional asset follows one rule: a null asset hides its view with
     * GONE, and any other value makes it VISIBLE and fills it.
     */
    public static void populateNativeAdView(
            NativeAd nativeAd, NativeAdView adView) {

        adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());

        MediaView mediaView = Objects.requireNonNull(adView.getMediaView());
        // Media content is required: an ad without it throws here instead of binding an empty
        // media view.
        Objects.requireNonNull(nativeAd.getMediaContent());
        mediaView.setMediaContent(nativeAd.getMediaContent());

        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.getBody() == null) {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.GONE);
        } else {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.GONE);
        } else {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView()))
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.GONE);
        } else {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.GONE);
        } else {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.GONE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // The advertiser is also hidden when it is blank, so "  " counts as missing; the other
        // text assets are shown for any non-null string.
        if (nativeAd.getAdvertiser() != null && nativeAd.getAdvertiser().trim().length() > 0) {
            Objects.requireNonNull(adView.getAdvertiserView());
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        } else {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.GONE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Every call adds a new AdView, sized by getAdSize, to the container and starts loading it.
     * The view is attached before loadAd so the ad appears in place when it arrives.
     */
    public static void loadBanner(Activity activity, LinearLayout bannerContainer, boolean isRetry) {
        AdPreferences adPreferences = new AdPreferences(activity);
        MobileAds.initialize(activity, AdLoader::onInitializedForBanner);

        BaseAdView adView = new AdView(activity);
        adView.setAdSize(getAdSize(activity));

        adView.setAdUnitId(adPreferences.getAdmobBannerUnitId());

        AdRequest adRequest = new AdRequest.Builder().build();

        bannerContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("adsDebugMode", "onError: A "+loadAdError.toString());

                // On failure with isRetry true and a backup equal to facebookAdType, the backup
                // banner goes into the same container with isRetry false.
                if (isRetry) {

                    if (adPreferences.getBackupAds().equals(AdManager.facebookAdType)) {
                        FacebookAdLoader.loadBanner(activity, bannerContainer, false);
                    }
                }
            }
        });
        adView.loadAd(adRequest);
    }


    private static void onInitializedForBanner(InitializationStatus initResult) {
    }


    /**
     * Shows the ad held in AdManager.interstitialAd and reports back to listener. onDismiss
     * follows a close by the user, and onProceed follows a failed show or an empty slot. isReload
     * decides whether a dismissal starts loading the next ad.
     */
    public static void showInterstitialAd(Activity activity, AdDismissListener listener, boolean isReload) {
        if (AdManager.interstitialAd != null) {
            AdManager.interstitialAd.show(activity);

            AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Clearing the slot before reloading keeps a dismissed ad from being shown
                    // twice. The reload passes isRetry false, so that load does not fall back to
                    // the backup network.
                    AdManager.interstitialAd = null;
                    if (isReload) loadInterstitial(activity, false);
                    listener.onDismiss();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // A failed show also empties the slot, so the next call goes straight to
                    // onProceed unless a new load has finished by then.
                    AdManager.interstitialAd = null;
                    listener.onProceed();
                }
            });
        } else {
            // No ad is loaded, so the caller continues at once.
            listener.onProceed();
        }
    }


}
