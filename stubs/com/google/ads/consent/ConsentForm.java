// Stand-in for the Consent SDK's ConsentForm. Nothing is drawn: load() reports onConsentFormLoaded()
// on the main thread, show() reports onConsentFormOpened() once loaded; a form without a privacy
// policy URL or without an option, or shown before it loaded, reports onConsentFormError.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean hasOption;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        hasOption = builder.personalizedOption || builder.nonPersonalizedOption;
    }

    /** Loads the form. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (privacyUrl == null) {
                report("No privacy policy URL.");
            } else if (!hasOption) {
                report("The form offers no option.");
            } else {
                loaded = true;
                if (listener != null) listener.onConsentFormLoaded();
            }
        });
    }

    /** Shows the form. */
    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!loaded) {
                report("The consent form is not loaded.");
            } else if (listener != null) {
                listener.onConsentFormOpened();
            }
        });
    }

    private void report(String reason) {
        if (listener != null) listener.onConsentFormError(reason);
    }

    public static class Builder {
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offers personalized ads. */
        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        /** Offers non-personalized ads. */
        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        /** Builds the form. */
        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
