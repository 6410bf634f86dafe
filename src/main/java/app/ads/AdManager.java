/*
 * Picks the ad network for each format from the stored ad_type, and acts only when ads are enabled
 * and a unit id for that format is configured. The two static interstitial slots are shared with
 * the loaders, which fill them on load and clear them on dismissal or failure. showInterstitial
 * tries the configured network first and then, through onProceed, the other one. The caller's
 * listener gets onDismiss from whichever network showed an ad, or onProceed when neither did.
 * showInterstitialWithLoader puts a one-second blocking dialog in front of that path.
 */
package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdLayout;
import com.alnefen.animal_wastickers.R;

public class AdManager {

    /**
     * Filled by AdLoader.loadInterstitial and emptied by AdLoader.showInterstitialAd; null means
     * no ad is ready.
     */
    public static com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Read together with interstitialAd to decide whether showInterstitialWithLoader shows its
     * dialog.
     */
    public static InterstitialAd facebookInterstitialAd;

    /**
     * Holds the three views of a native-ad row: the frame that AdLoader fills, the container
     * passed to the backup loader, and the placeholder shown until an ad loads.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout nativeFrame;
        public NativeAdLayout nativeAdContainer;
        public RelativeLayout noAdLayout;

        public NativeAdViewHolder(@NonNull View itemView) {
            super(itemView);
            nativeFrame=itemView.findViewById(R.id.native_frame);
            noAdLayout=itemView.findViewById(R.id.rlNoadView);
            nativeAdContainer=itemView.findViewById(R.id.native_ad_container);
        }
    }

    public static int adDisplayCount = 4;
    public static int adCounter = 0;
    /**
     * Matched with contains against ad_type, so a stored value that holds both type strings takes
     * the facebookAdType branch first. Against backup_ads the loaders compare with equals.
     */
    public static String facebookAdType = "FACEBOOK";
    public static String admobAdType = "ADMOB";
    public static int maxAdCount = 99;

    /**
     * Starts the load on the configured network only; with isRetry true that loader may fall back
     * to the backup network by itself.
     */
    public static void loadInterstitialAd(Activity activity) {
        AdPreferences adPreferences = new AdPreferences(activity);
        if (adPreferences.isAdEnabled() && adPreferences.hasInterstitialAd()) {
            if (adPreferences.getAdType().contains(facebookAdType)) {
                FacebookAdLoader.loadInterstitial(activity, true);
            } else if (adPreferences.getAdType().contains(admobAdType)) {
                AdLoader.loadInterstitial(activity, true);
            }
        }
    }

    public static void loadNativeAd(FrameLayout nativeFrame, RelativeLayout noAdLayout, NativeAdLayout nativeAdContainer, Activity activity) {
        // Loads only for a row still in its first state: frame and container not visible, and the
        // placeholder not GONE. A successful AdLoader load flips these, so binding the same row
        // again doesn't request a second ad.
        if (nativeFrame.getVisibility() != View.VISIBLE && noAdLayout.getVisibility() != View.GONE && nativeAdContainer.getVisibility() != View.VISIBLE) {

            AdPreferences adPreferences = new AdPreferences(activity);
            if (adPreferences.isAdEnabled() && adPreferences.hasNativeAd()) {
                if (adPreferences.getAdType().contains(facebookAdType)) {
                    FacebookAdLoader.loadNativeAd(nativeFrame, noAdLayout, nativeAdContainer, activity, true);
                } else if (adPreferences.getAdType().contains(admobAdType)) {
                    AdLoader.loadNativeAd(nativeFrame, noAdLayout, nativeAdContainer, activity, true);
                }
            }
        }
    }

    public static void showBanner(Activity activity, LinearLayout bannerContainer) {
        AdPreferences adPreferences = new AdPreferences(activity);
        if (adPreferences.isAdEnabled() && adPreferences.hasBannerAd()) {
            Log.d("adsDebugMode", "showBanner: Enable");

            if (adPreferences.getAdType().contains(facebookAdType)) {
                FacebookAdLoader.loadBanner(activity, bannerContainer, true);
            } else if (adPreferences.getAdType().contains(admobAdType)) {
                AdLoader.loadBanner(activity, bannerContainer, true);
            }
        } else {
            Log.d("adsDebugMode", "showBanner: Disable");
        }
    }

    /**
     * Both branches nest the other network inside onProceed, so a missing ad on the first network
     * still gives the second a chance. AdLoader's part passes isReload true, so dismissing its ad
     * starts loading the next one.
     */
    public static void showInterstitial(Activity activity, AdDismissListener listener) {

        AdPreferences adPreferences = new AdPreferences(activity);
        if (adPreferences.isAdEnabled() && adPreferences.hasInterstitialAd()) {
            if (adPreferences.getAdType().contains(facebookAdType)) {
                FacebookAdLoader.showInterstitialAd(activity, new AdDismissListener() {
                    @Override
                    public void onDismiss() {
                        listener.onDismiss();
                    }

                    @Override
                    public void onProceed() {

                        AdLoader.showInterstitialAd(activity, new AdDismissListener() {
                            @Override
                            public void onDismiss() {
                                listener.onDismiss();
                            }

                            @Override
                            public void onProceed() {
                                listener.onProceed();
                            }
                        },true);

                    }
                },true);
            } else if (adPreferences.getAdType().contains(admobAdType)) {
                AdLoader.showInterstitialAd(activity, new AdDismissListener() {
                    @Override
                    public void onDismiss() {

                        listener.onDismiss();
                    }

                    @Override
                    public void onProceed() {
                        FacebookAdLoader.showInterstitialAd(activity, new AdDismissListener() {
                            @Override
                            public void onDismiss() {
                                listener.onDismiss();
                              }

                            @Override
                            public void onProceed() { listener.onProceed(); }

                        },true);
                    }
                },true);

            }
        } else {
            // Ads are disabled or no interstitial id is configured, so the caller continues
            // without an ad.
            listener.onProceed();
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, and it appears only when either
     * slot already holds an ad; otherwise the caller proceeds at once.
     */
    public static void showInterstitialWithLoader(Activity activity, AdDismissListener listener) {
        AdPreferences adPreferences = new AdPreferences(activity);
        if (adPreferences.isAdEnabled() && adPreferences.hasInterstitialAd()) {
            try {
                if (interstitialAd != null || facebookInterstitialAd != null) {
                    ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("Ads Showing Please Wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);

                    progressDialog.show();
                    Handler handler = new Handler(Looper.getMainLooper());
                    // After 1000 ms on the main looper, the task dismisses the dialog and then
                    // runs showInterstitial.
                    handler.postDelayed(() -> showInterstitialAfterDialog(progressDialog, activity, listener), 1000);
                } else {
                    listener.onProceed();
                }
            } catch (Exception e) {
                // If setting up the dialog throws, the ad is shown directly, without the delay.
                if (interstitialAd != null || facebookInterstitialAd != null) {
                    showInterstitial(activity, listener);
                } else {
                    listener.onProceed();
                }
            }
        } else {
            listener.onProceed();
        }
    }


    /**
     * The dialog is dismissed first, so it is gone before the ad or the listener runs.
     */
    private static void showInterstitialAfterDialog(ProgressDialog progressDialog, Activity activity, AdDismissListener adDismissListener) {
        progressDialog.dismiss();
        showInterstitial(activity, adDismissListener);

    }
}
