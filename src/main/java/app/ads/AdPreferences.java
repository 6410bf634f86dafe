/*
 * Reads and writes the ad configuration kept in the private "ads_setting" preferences file.
 * saveAdSettings stores every field in one batch, and the getters return a fixed fallback when a
 * key is absent. The has*Ad checks count a unit id longer than four characters on either network
 * as configured, so the fallback "0" counts as missing.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AdPreferences {
    Context context;
    SharedPreferences preferences;
    /**
     * One editor per instance, created in the constructor and used only by saveAdSettings.
     */
    SharedPreferences.Editor editor;

    public AdPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("ads_setting", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getAdmobBannerUnitId() {
        return preferences.getString("admob_banner_unit_id", "0");
    }

    public String getAdmobInterstitialUnitId() {
        return preferences.getString("admob_interstitial_unit_id", "0");
    }

    public String getAdmobNativeUnitId() {
        return preferences.getString("admob_native_unit_id", "0");
    }

    /**
     * Any stored value containing "TRUE" or "1" enables ads, so "1" and "10" both do. The fallback
     * "FALSE" and a lowercase "true" do not, because contains is case-sensitive.
     */
    public boolean isAdEnabled() {
        String value = preferences.getString("ad_status", "FALSE");
        Log.d("ssseeeerrrrr", "getAdStatus: check status "+value);
        return value.contains("TRUE") || value.contains("1");
    }

    public String getAdType() {
        return preferences.getString("ad_type", "0");
    }

    public String getBackupAds() {
        return preferences.getString("backup_ads", "none");
    }

    public String getFanBannerUnitId() {
        return preferences.getString("fan_banner_unit_id", "0");
    }

    public String getFanInterstitialUnitId() {
        return preferences.getString("fan_interstitial_unit_id", "0");
    }

    public String getFanNativeUnitId() {
        return preferences.getString("fan_native_unit_id", "0");
    }

    public int getNativeAdIndex() {
        // With no stored index the value is 6.
        return preferences.getInt("native_ad_index", 6);
    }

    public boolean hasBannerAd() {
        // Either network's id is enough: "12345" (five characters) passes, while "0" or an empty
        // string fails.
        return getAdmobBannerUnitId().length() > 4 || getFanBannerUnitId().length() > 4;
    }

    public boolean hasInterstitialAd() {
        return getAdmobInterstitialUnitId().length() > 4 || getFanInterstitialUnitId().length() > 4;
    }

    public boolean hasNativeAd() {
        return getAdmobNativeUnitId().length() > 4 || getFanNativeUnitId().length() > 4;
    }


    /**
     * apply updates the in-memory values at once and writes to disk in the background, so getters
     * see the new settings right after this call.
     */
    public void saveAdSettings(String adStatus, String adType, String backupAds, String admobPublisherId, String admobAppId, String admobBannerUnitId, String admobInterstitialUnitId, String admobNativeUnitId, String admobAppOpenAdUnitId, String fanBannerUnitId, String fanInterstitialUnitId, String fanNativeUnitId, int interstitialAdInterval, int nativeAdInterval, int nativeAdIndex) {
        editor.putString("ad_status", adStatus);
        editor.putString("ad_type", adType);
        editor.putString("backup_ads", backupAds);
        editor.putString("admob_publisher_id", admobPublisherId);
        editor.putString("admob_app_id", admobAppId);
        editor.putString("admob_banner_unit_id", admobBannerUnitId);
        editor.putString("admob_interstitial_unit_id", admobInterstitialUnitId);
        editor.putString("admob_native_unit_id", admobNativeUnitId);
        editor.putString("admob_app_open_ad_unit_id", admobAppOpenAdUnitId);
        editor.putString("fan_banner_unit_id", fanBannerUnitId);
        editor.putString("fan_interstitial_unit_id", fanInterstitialUnitId);
        editor.putString("fan_native_unit_id", fanNativeUnitId);
        editor.putInt("interstitial_ad_interval", interstitialAdInterval);
        editor.putInt("native_ad_interval", nativeAdInterval);
        editor.putInt("native_ad_index", nativeAdIndex);
        editor.apply();
    }
}
