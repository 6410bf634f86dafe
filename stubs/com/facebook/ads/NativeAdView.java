// Stand-in for Audience Network's NativeAdView: renders a loaded native ad into a plain template
// (headline, body text and call-to-action button; no media, no network).
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeAdView {
    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd) {
        LinearLayout template = new LinearLayout(context);
        template.setOrientation(LinearLayout.VERTICAL);
        TextView headline = new TextView(context);
        headline.setText(nativeAd.getAdHeadline());
        template.addView(headline);
        TextView body = new TextView(context);
        body.setText(nativeAd.getAdBodyText());
        template.addView(body);
        Button callToAction = new Button(context);
        callToAction.setText(nativeAd.getAdCallToAction());
        template.addView(callToAction);
        return template;
    }
}
