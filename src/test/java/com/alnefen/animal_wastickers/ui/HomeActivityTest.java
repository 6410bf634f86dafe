/*
 * Covers HomeActivity's drawer destinations, its header's login state, toolbar search, device
 * registration and ad consent, under Robolectric with a local backend. home builds a set-up
 * activity, and select passes a drawer item to onNavigationItemSelected and returns the intent it
 * started. HomeActivityRatingTest also uses both helpers. Network results are checked on the
 * backend's recorded devices or in ShadowLog entries, awaited by pumping the host.
 */
package com.alnefen.animal_wastickers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alnefen.animal_wastickers.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import storage.Tracker;
import support.Backend;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @ClassRule
    public static final Backend backend = new Backend();

    /**
     * setup runs the activity through creation to resume, so work begun in onCreate is already
     * under way on return.
     */
    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns. Each call therefore sees only what
     * this selection started, or null.
     */
    static Intent select(HomeActivity home, int id) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(id));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void drawerOpensSettingsHelpPolicyAndShare() throws Exception {
        HomeActivity home = home();
        assertEquals(SettingsActivity.class.getName(), select(home, R.id.nav_settings).getComponent().getClassName());
        assertEquals(SupportActivity.class.getName(), select(home, R.id.nav_help).getComponent().getClassName());

        // Host.open launches the policy screen. Its WebView must load the backend's privacy page,
        // and a direct request confirms that page answers 200.
        WebView web = Host.open(select(home, R.id.nav_policy)).findViewById(R.id.web_view_policy);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(backend.server.origin() + "/privacy_policy.html", page);
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());

        // The share item starts a chooser whose wrapped intent carries the store link for this
        // package.
        Intent share = select(home, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download Stickers From :  http://play.google.com/store/apps/details?id="
                + home.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void headerShowsTheStoredUserAndTheAppNameAfterLogout() {
        // The Tracker values are written before the activity is built, so the header shows them on
        // creation.
        Tracker tracker = new Tracker(RuntimeEnvironment.getApplication());
        tracker.putString("LOGGED", "TRUE");
        tracker.putString("NAME_USER", "Sam");
        tracker.putString("IMAGE_USER", backend.server.origin() + "/images/sam.png");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        NavigationView nav = controller.get().findViewById(R.id.nav_view);
        TextView name = nav.getHeaderView(0).findViewById(R.id.text_view_name_nave_header);
        assertEquals("Sam", name.getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.my_profile).isVisible());

        tracker.remove("LOGGED");
        // Removing LOGGED and then cycling pause and resume must reset the header to the app name
        // and hide my_profile. So the header state is reread on resume.
        controller.pause().resume();
        assertEquals("Stickers", name.getText().toString());
        assertFalse(nav.getMenu().findItem(R.id.my_profile).isVisible());
    }

    @Test
    public void aQuerySubmittedInTheOpenedSearchStartsSearchActivity() {
        HomeActivity home = home();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        ViewGroup search = home.findViewById(R.id.search_view);
        // The query field is the first child of the opened search view.
        EditText field = (EditText) search.getChildAt(0);
        field.setText("cat");
        // Typing alone starts nothing. Only the IME search action submits the query.
        assertNull(shadowOf(home).getNextStartedActivity());
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("cat", started.getStringExtra("query"));
        // The submit starts exactly one activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void topicSubscriptionRegistersTheDeviceId() {
        // ANDROID_ID is fixed so that the id the activity registers can be found among the
        // backend's devices.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-t5");
        home();
        assertTrue(Host.pumpUntil(() -> backend.server.getDevices().contains("device-t5"), 5000));
    }

    @Test
    public void aRegistrationFailureWithoutAMessageIsOnlyLogged() throws IOException {
        // A gzip reply cut short fails with an exception that carries no message.
        HttpServer broken = Host.serve(exchange -> {
            // The reply declares gzip encoding and a one-byte body, and writes just that byte.
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write(0x1f);
            exchange.close();
        });
        // The activity registers against the broken server, and the failure must be logged as
        // "onFailure : null". The finally block resets app.base_url to the shared backend and
        // stops the broken server, so later tests reach the backend again.
        try {
            home();
            assertTrue(Host.pumpUntil(() -> ShadowLog.getLogsForTag("HomeActivity").stream()
                    .anyMatch(l -> l.msg.equals("onFailure : null")), 5000));
        } finally {
            System.setProperty("app.base_url", backend.server.baseUrl());
            broken.stop(0);
        }
    }

    @Test
    public void consentKeepsAChosenStatusAndShowsTheFormWhenUnknown() {
        // With no status chosen, a new activity opens the consent form and the status stays
        // UNKNOWN.
        ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
        home();
        assertTrue(Host.pumpUntil(() -> logged("onConsentFormOpened"), 5000));
        assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());

        // For each chosen status the log is cleared first. The new activity must then log the
        // status name, never load the form, and keep the status.
        for (ConsentStatus status : new ConsentStatus[] {ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED}) {
            ShadowLog.clear();
            consent.setConsentStatus(status);
            home();
            assertTrue(Host.pumpUntil(() -> logged(status.name()), 5000));
            assertFalse(logged("onConsentFormLoaded"));
            assertEquals(status, consent.getConsentStatus());
        }
    }

    /**
     * Matches messages under the exact tag the activity uses for consent events.
     */
    static boolean logged(String message) {
        return ShadowLog.getLogsForTag("MainActivity ----- : ").stream().anyMatch(l -> l.msg.equals(message));
    }
}
