/*
 * Tests the ad layer that picks between AdMob and Audience Network from saved settings. It covers
 * how AdPreferences reads those settings, how interstitials load, fall back and show, how the
 * loader dialog delays a show, and how banners and native slots fill. AdManager keeps loaded
 * interstitials in static fields that the tests read and write directly, and the ad classes keep
 * static fields for what the next load returns, so reset clears all of them around each test.
 * Results arrive as main-looper tasks, so they are checked only after idle, and the listener
 * records each callback so their order can be asserted.
 */
package app.ads;

import static app.ads.AdManager.facebookInterstitialAd;
import static app.ads.AdManager.interstitialAd;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnefen.animal_wastickers.R;
import com.alnefen.animal_wastickers.ui.CategoryActivity;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import support.Backend;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Started once for the whole class and shared by all its tests.
     */
    @ClassRule
    public static final Backend backend = new Backend();
    private Activity activity;
    /**
     * Gets "dismiss;" or "proceed;" appended per callback, so one string assert checks both the
     * count and the order.
     */
    private final StringBuilder calls = new StringBuilder();
    private final AdDismissListener listener = new AdDismissListener() {
        public void onDismiss() { calls.append("dismiss;"); }
        public void onProceed() { calls.append("proceed;"); }
    };

    /**
     * Runs both before and after every test, because the static ad fields and next-load settings
     * outlive a test in the same JVM. The fresh activity is built last, after the statics are
     * cleared.
     */
    @Before
    @After
    public void reset() {
        interstitialAd = null;
        facebookInterstitialAd = null;
        InterstitialAd.fillNextLoad(null);
        com.google.android.gms.ads.AdLoader.fillNextLoad(null);
        // Sets the static fillNext field of each of the three classes to false by reflection.
        for (Class<?> hook : new Class<?>[]{BaseAdView.class, com.facebook.ads.AdView.class, com.facebook.ads.InterstitialAd.class}) {
            ReflectionHelpers.setStaticField(hook, "fillNext", false);
        }
        ReflectionHelpers.setStaticField(com.facebook.ads.NativeAd.class, "nextAssets", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Passes the arguments to saveAdSettings as status, type, backup, an empty string, "app", the
     * three AdMob ids, another empty string, the three Audience Network ids, two zeros and a
     * native index of 8. The six default ids are each longer than four characters, so every unit
     * counts. A new AdPreferences is returned so that reads go through storage.
     */
    private AdPreferences save(String status, String type, String backup, String... ids) {
        if (ids.length == 0) ids = new String[]{"ab-banner", "ab-inter", "ab-native", "fb-banner", "fb-inter", "fb-native"};
        new AdPreferences(activity).saveAdSettings(status, type, backup, "", "app", ids[0], ids[1], ids[2], "",
                ids[3], ids[4], ids[5], 0, 0, 8);
        return new AdPreferences(activity);
    }

    /**
     * Runs the main-looper tasks that are already due, without moving the clock.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Queues a fill for the next Audience Network interstitial, then loads one straight through
     * FacebookAdLoader, so facebookInterstitialAd ends up set.
     */
    private void loadFacebookInterstitial() {
        com.facebook.ads.InterstitialAd.fillNextLoad();
        FacebookAdLoader.loadInterstitial(activity, false);
        idle();
    }

    /**
     * Inflates a new item_native_ad holder only when none is passed. Passing a filled holder lets
     * a test check what a second load does to it.
     */
    private AdManager.NativeAdViewHolder loadNative(AdManager.NativeAdViewHolder slot) {
        if (slot == null) {
            slot = new AdManager.NativeAdViewHolder(activity.getLayoutInflater().inflate(R.layout.item_native_ad, null));
        }
        AdManager.loadNativeAd(slot.nativeFrame, slot.noAdLayout, slot.nativeAdContainer, activity);
        idle();
        return slot;
    }

    private static void fillNative(String headline) {
        com.google.android.gms.ads.AdLoader.fillNextLoad(new NativeAd(headline, null, null, null, null, null, null, null, new MediaContent()));
    }

    @Test
    public void settingsSavedInSplashOrderReadBack() {
        // The ids go in save's order, so the read-back list also checks which getter each position
        // feeds, including "0" kept as given for the Audience Network banner.
        AdPreferences prefs = save("TRUE", "ADMOB", "FACEBOOK", "a-b", "a-i", "a-n", "0", "f-i", "f-n");
        assertTrue(prefs.isAdEnabled());
        assertEquals(8, prefs.getNativeAdIndex());
        assertEquals(Arrays.asList("ADMOB", "FACEBOOK", "a-b", "a-i", "a-n", "0", "f-i", "f-n"),
                Arrays.asList(prefs.getAdType(), prefs.getBackupAds(), prefs.getAdmobBannerUnitId(),
                        prefs.getAdmobInterstitialUnitId(), prefs.getAdmobNativeUnitId(), prefs.getFanBannerUnitId(),
                        prefs.getFanInterstitialUnitId(), prefs.getFanNativeUnitId()));
    }

    @Test
    public void adsEnabledByTrueOrOneAnywhereCaseSensitive() {
        assertFalse(new AdPreferences(activity).isAdEnabled());
        for (String on : new String[]{"1", "10", "TRUE"}) assertTrue(on, save(on, "", "").isAdEnabled());
        for (String off : new String[]{"true", "FALSE", "0"}) assertFalse(off, save(off, "", "").isAdEnabled());
    }

    @Test
    public void unitIdCountsWhenLongerThanFourForEitherNetwork() {
        AdPreferences fresh = new AdPreferences(activity);
        assertFalse(fresh.hasBannerAd() || fresh.hasInterstitialAd() || fresh.hasNativeAd());
        AdPreferences prefs = save("1", "", "", "12345", "1234", "1234", "0", "12345", "1234");
        assertTrue(prefs.hasBannerAd());
        assertTrue(prefs.hasInterstitialAd());
        assertFalse(prefs.hasNativeAd());
    }

    @Test
    public void interstitialLoadPicksNetworkFromType() {
        save("FALSE", "ADMOB", "none");
        InterstitialAd.fillNextLoad(new InterstitialAd());
        com.facebook.ads.InterstitialAd.fillNextLoad();
        AdManager.loadInterstitialAd(activity);
        idle();
        assertNull(interstitialAd);

        save("TRUE", "ADMOB", "none");
        AdManager.loadInterstitialAd(activity);
        idle();
        assertNotNull(interstitialAd);
        assertNull(facebookInterstitialAd);

        // A type naming both networks picks Audience Network.
        save("TRUE", "ADMOB,FACEBOOK", "none");
        AdManager.loadInterstitialAd(activity);
        idle();
        assertNotNull(facebookInterstitialAd);
    }

    @Test
    public void failedInterstitialLoadFallsBackOnlyOnRetry() {
        // No AdMob fill is queued, so the direct AdMob load fails and clears the ad already set,
        // without trying Audience Network. Only the next AdManager.loadInterstitialAd goes to the
        // backup network. The second half repeats this with the networks swapped.
        save("TRUE", "ADMOB", "FACEBOOK");
        com.facebook.ads.InterstitialAd.fillNextLoad();
        interstitialAd = new InterstitialAd();
        AdLoader.loadInterstitial(activity, false);
        idle();
        assertNull(interstitialAd);
        AdManager.loadInterstitialAd(activity);
        idle();
        assertNotNull(facebookInterstitialAd);

        facebookInterstitialAd = null;
        save("TRUE", "FACEBOOK", "ADMOB");
        InterstitialAd.fillNextLoad(new InterstitialAd());
        FacebookAdLoader.loadInterstitial(activity, false);
        idle();
        assertNull(interstitialAd);
        AdManager.loadInterstitialAd(activity);
        idle();
        assertNotNull(interstitialAd);
    }

    @Test
    public void showInterstitialTriesPrimaryThenOtherNetwork() {
        save("TRUE", "FACEBOOK", "none");
        loadFacebookInterstitial();
        InterstitialAd admob = new InterstitialAd();
        interstitialAd = admob;
        AdManager.showInterstitial(activity, listener);
        idle();
        assertNull(facebookInterstitialAd);
        assertSame(admob, interstitialAd);
        AdManager.showInterstitial(activity, listener);
        idle();
        assertNull(interstitialAd);
        AdManager.showInterstitial(activity, listener);
        idle();
        assertEquals("dismiss;dismiss;proceed;", calls.toString());

        save("TRUE", "ADMOB", "none");
        loadFacebookInterstitial();
        interstitialAd = new InterstitialAd();
        AdManager.showInterstitial(activity, listener);
        idle();
        assertNull(interstitialAd);
        assertNotNull(facebookInterstitialAd);
        AdManager.showInterstitial(activity, listener);
        idle();
        assertNull(facebookInterstitialAd);
        assertEquals("dismiss;dismiss;proceed;dismiss;dismiss;", calls.toString());
    }

    @Test
    public void failedShowClearsTheAdAndTriesTheOtherNetwork() {
        save("TRUE", "ADMOB", "none");
        InterstitialAd shownBefore = new InterstitialAd();
        shownBefore.show(activity);
        idle();
        interstitialAd = shownBefore;
        AdManager.showInterstitial(activity, listener);
        idle();
        assertNull(interstitialAd);
        assertEquals("proceed;", calls.toString());
    }

    @Test
    public void showInterstitialWithAdsOffProceedsWithoutShowing() {
        InterstitialAd loaded = new InterstitialAd();
        interstitialAd = loaded;
        save("FALSE", "ADMOB", "none");
        AdManager.showInterstitial(activity, listener);
        save("FALSE", "ADMOB", "none", "0", "0", "0", "0", "0", "0");
        AdManager.showInterstitial(activity, listener);
        idle();
        assertSame(loaded, interstitialAd);
        assertEquals("proceed;proceed;", calls.toString());
    }

    @Test
    public void loaderDialogShowsForOneSecondThenTheAd() {
        save("TRUE", "ADMOB", "none");
        interstitialAd = new InterstitialAd();
        AdManager.showInterstitialWithLoader(activity, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(999, MILLISECONDS);
        assertEquals("", calls.toString());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertFalse(dialog.isShowing());
        assertEquals("dismiss;", calls.toString());
    }

    @Test
    public void loaderGoesStraightOnWithoutAnAdOrWhenDisabled() {
        save("TRUE", "ADMOB", "none");
        AdManager.showInterstitialWithLoader(activity, listener);
        save("FALSE", "ADMOB", "none");
        interstitialAd = new InterstitialAd();
        AdManager.showInterstitialWithLoader(activity, listener);
        assertEquals("proceed;proceed;", calls.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void categoryScreenShowsTheBanner() {
        save("TRUE", "ADMOB", "ADMOB");
        Activity screen = Host.open(new Intent(activity, CategoryActivity.class).putExtra("id", 1).putExtra("title", "Pets"));
        idle();
        LinearLayout banner = screen.findViewById(R.id.banner);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void bannerFallsBackOnceToTheOtherNetwork() {
        LinearLayout banner = new LinearLayout(activity);
        save("FALSE", "FACEBOOK", "ADMOB");
        AdManager.showBanner(activity, banner);
        assertEquals(0, banner.getChildCount());

        save("TRUE", "FACEBOOK", "ADMOB");
        AdManager.showBanner(activity, banner);
        idle();
        assertEquals(2, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertTrue(banner.getChildAt(1) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void nativeSlotIsFilledOnceThenLeftAlone() {
        save("TRUE", "ADMOB", "none");
        fillNative("First");
        AdManager.NativeAdViewHolder slot = loadNative(null);
        assertEquals(View.VISIBLE, slot.nativeFrame.getVisibility());
        assertEquals(View.GONE, slot.noAdLayout.getVisibility());
        fillNative("Second");
        loadNative(slot);
        assertEquals(1, slot.nativeFrame.getChildCount());
        assertEquals("First", ((TextView) slot.nativeFrame.findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void nativeSlotFallsBackBetweenNetworksOnRetry() {
        save("TRUE", "ADMOB", "FACEBOOK");
        com.facebook.ads.NativeAd.fillNextLoad("Head", "Body", "Go");
        AdManager.NativeAdViewHolder slot = loadNative(null);
        assertEquals(View.VISIBLE, slot.nativeAdContainer.getVisibility());
        assertEquals(View.GONE, slot.noAdLayout.getVisibility());

        save("TRUE", "FACEBOOK", "ADMOB");
        fillNative("Backup");
        assertEquals(View.VISIBLE, loadNative(null).nativeFrame.getVisibility());
    }
}
