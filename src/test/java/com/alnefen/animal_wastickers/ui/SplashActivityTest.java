/*
 * Launches the app through its LAUNCHER intent against the class-wide test backend and checks
 * which activity the splash starts next. It covers the first-run rule, how the config items from
 * the version check become ad settings, the update dialog and its two buttons, and the check of a
 * stored user. A Tracker on the application context seeds and reads the stored values, so tests
 * put "first" or the user keys in place before launching. reset() brings the server back to a
 * healthy state with latest version 1 before each test.
 */
package com.alnefen.animal_wastickers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import com.alnefen.animal_wastickers.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import app.ads.AdManager;
import app.ads.AdPreferences;
import storage.Tracker;
import support.Backend;
import support.Host;

/** The start-up chain and the session check, run from the LAUNCHER intent. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @ClassRule
    public static final Backend backend = new Backend();
    private final Context context = RuntimeEnvironment.getApplication();
    private final Tracker tracker = new Tracker(context);

    @Before
    public void reset() {
        backend.server.setFailing(false);
        backend.server.setLatestVersion(1, "1.0", "First release.");
        // 4 differs from the 3 that a launch is expected to leave, so a test can see that the
        // launch set it; because the field is static it would otherwise carry over from an earlier
        // test.
        AdManager.adDisplayCount = 4;
    }

    private Activity launch() {
        // The package manager resolves the activity the manifest marks as LAUNCHER, so no activity
        // is named here.
        return Host.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private static String next(Activity splash) {
        // Waits up to 5000 ms and fails the test when nothing is started; otherwise returns the
        // class name of the started activity.
        Intent intent = Host.nextStarted(splash, 5000);
        assertNotNull("nothing started", intent);
        return intent.getComponent().getClassName();
    }

    // A first run goes through the chain to the slides, and only the first run does.
    @Test
    public void firstRunOpensSlidesThenLaterRunsOpenHome() {
        Activity splash = launch();
        assertEquals(SlideActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
        assertEquals("true", tracker.getString("first"));

        // This second launch in the same test finds "first" already stored, so it goes to
        // HomeActivity instead of the slides.
        assertEquals(HomeActivity.class.getName(), next(launch()));
    }

    @Test
    public void configItemsBecomeTheAdSettings() {
        // The settings are only read once the chain has moved on, so the test waits for the next
        // activity but does not check which one it is.
        next(launch());
        AdPreferences ads = new AdPreferences(context);
        assertTrue(ads.isAdEnabled());
        assertEquals("ADMOB", ads.getAdType());
        assertEquals("FACEBOOK", ads.getBackupAds());
        assertEquals("admob-banner-0001", ads.getAdmobBannerUnitId());
        assertEquals("admob-interstitial-0001", ads.getAdmobInterstitialUnitId());
        assertEquals("fb-native-0001", ads.getFanNativeUnitId());
        assertEquals(4, ads.getNativeAdIndex());
        assertEquals(3, AdManager.adDisplayCount);
    }

    // A click count that is no number keeps the default, and the chain goes on.
    @Test
    public void nonNumericClickCountKeepsTheDefault() throws IOException {
        // Marks the run as not the first, so HomeActivity is the expected next activity.
        tracker.putString("first", "true");
        // A status-200 reply with a single config item whose value is not a number, and no VERSION
        // item.
        byte[] reply = ("{\"status\":200,\"message\":\"\",\"items\":"
                + "[{\"key\":\"ADMIN_INTERSTITIAL_CLICKS\",\"value\":\"many\"}]}").getBytes();
        // Host.serve points app.base_url at this server, so every request made during the launch
        // gets the same reply.
        HttpServer server = Host.serve(exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        try {
            assertEquals(HomeActivity.class.getName(), next(launch()));
            assertEquals(3, AdManager.adDisplayCount);
        } finally {
            // The base URL is pointed back at the class-wide server before this one stops, so that
            // later tests reach a live server.
            System.setProperty("app.base_url", backend.server.baseUrl());
            server.stop(0);
        }
    }

    // An error reply skips the ad settings but still leaves by the first-run rule.
    @Test
    public void failingServerStillGoesOnWithoutAdSettings() {
        tracker.putString("first", "true");
        backend.server.setFailing(true);
        assertEquals(HomeActivity.class.getName(), next(launch()));
        // With no config applied, the ad type reads as "0".
        assertEquals("0", new AdPreferences(context).getAdType());
    }

    private AlertDialog updateDialog(Activity splash) {
        assertTrue(Host.pumpUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Also checks that nothing is started for 300 ms, because the chain must wait while the
        // dialog is open.
        assertNull(Host.nextStarted(splash, 300));
        return dialog;
    }

    @Test
    public void updateDialogShowsTheNewVersionAndSkipGoesOn() {
        tracker.putString("first", "true");
        // A latest code of 2 makes the version check report an update, which the app shows in the
        // dialog with the label and the changes text.
        backend.server.setLatestVersion(2, "2.0", "Faster packs.");
        Activity splash = launch();
        AlertDialog dialog = updateDialog(splash);
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.update_text_view_title)).getText().toString());
        assertEquals("Faster packs.", ((TextView) dialog.findViewById(R.id.update_text_view_updates)).getText().toString());

        // The negative button is the skip button, and the chain carries on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(HomeActivity.class.getName(), next(splash));
    }

    @Test
    public void updateOpensTheStorePage() {
        // "first" is not set here, yet the update button leads to the store page instead of the
        // slides.
        backend.server.setLatestVersion(2, "2.0", "Faster packs.");
        Activity splash = launch();
        updateDialog(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = Host.nextStarted(splash, 5000);
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A market details URI carrying the app's own package name.
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertTrue(splash.isFinishing());
    }

    /**
     * Seeds a logged-in user and marks the run as not the first, so each user test expects
     * HomeActivity.
     */
    private void storeUser(String token) {
        tracker.putString("first", "true");
        tracker.putString("LOGGED", "TRUE");
        tracker.putString("ID_USER", "1");
        tracker.putString("TOKEN_USER", token);
        tracker.putString("NAME_USER", "Sam");
    }

    // A stored user the server rejects is logged out, and the chain goes on.
    @Test
    public void rejectedUserIsLoggedOut() {
        // This token differs from the one the backend's seed user holds, so the verify request is
        // rejected.
        storeUser("wrong-token");
        assertEquals(HomeActivity.class.getName(), next(launch()));
        for (String key : new String[] {"LOGGED", "ID_USER", "TOKEN_USER", "NAME_USER"}) {
            // The key is passed as the failure message, so a failure names the key that was not
            // cleared.
            assertEquals(key, "", tracker.getString(key));
        }
        assertEquals(context.getString(R.string.message_logout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifiedUserStaysLoggedIn() {
        // Matches the id "1" and the token of the seeded user, so verification passes.
        storeUser("seed-token-1");
        assertEquals(HomeActivity.class.getName(), next(launch()));
        assertEquals("TRUE", tracker.getString("LOGGED"));
        assertEquals("seed-token-1", tracker.getString("TOKEN_USER"));
        assertNotEquals(context.getString(R.string.message_logout), ShadowToast.getTextOfLatestToast());
    }
}
