package app.ads;

/**
 * onDismiss follows a closed ad. onProceed means no interstitial was shown.
 */
public interface AdDismissListener {
    /*
    Called when the interstitial ad is closed.
     */
    void onDismiss();

    /*
    Called when no interstitial ad could be shown,
    so the caller can go on.
     */
    void onProceed();
}
