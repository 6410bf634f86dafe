// Stand-in for Audience Network's NativeAd. No ad server exists here, so a load answers "no fill"
// on the main thread, unless a test handed the next load its assets with fillNextLoad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    private static String[] nextAssets;
    private AdListener adListener;
    private String adHeadline;
    private String adBodyText;
    private String adCallToAction;

    public NativeAd(Context context, String placementId) {
    }

    /** Test hook: the next native ad load succeeds with these assets. */
    public static void fillNextLoad(String headline, String bodyText, String callToAction) {
        nextAssets = new String[]{headline, bodyText, callToAction};
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        String[] assets = nextAssets;
        nextAssets = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (assets != null) {
                adHeadline = assets[0];
                adBodyText = assets[1];
                adCallToAction = assets[2];
            }
            if (adListener == null) return;
            if (assets != null) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public String getAdHeadline() {
        return adHeadline;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }
}
