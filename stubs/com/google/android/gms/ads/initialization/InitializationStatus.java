// Stand-in for the Google Mobile Ads SDK's InitializationStatus (no mediation adapters exist here).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
