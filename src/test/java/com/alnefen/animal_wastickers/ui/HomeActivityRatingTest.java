/*
 * Exercises HomeActivity's rating dialog, which opens from the drawer's rate item, from the exit
 * item, or from back when nothing else is open. Ratings of 1 to 3 stars switch the dialog to a
 * feedback form that posts the rating and text to the test backend. More than three stars open the
 * store and store NOT_RATE_APP as TRUE in the Tracker. Closing the dialog finishes the activity
 * only when exit opened it. Once the user declines, exit and back finish at once without a dialog.
 * The helpers reuse HomeActivityTest's home and select and take the newest dialog from
 * ShadowDialog.
 */
package com.alnefen.animal_wastickers.ui;

import static com.alnefen.animal_wastickers.ui.HomeActivityTest.home;
import static com.alnefen.animal_wastickers.ui.HomeActivityTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alnefen.animal_wastickers.R;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import storage.Tracker;
import support.Backend;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityRatingTest {
    @ClassRule
    public static final Backend backend = new Backend();

    @After
    public void heal() {
        backend.server.setFailing(false);
    }

    /**
     * select also returns any started intent, which is ignored here. The dialog the item shows is
     * the latest one ShadowDialog recorded.
     */
    static Dialog open(HomeActivity home, int item) {
        select(home, item);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * setRating alone only moves the bar. The listener is then called with fromUser true, as a
     * touch would call it.
     */
    static void rate(Dialog dialog, float stars) {
        RatingBar bar = dialog.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        bar.setRating(stars);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
    }

    static void send(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edit_text_feed_back)).setText(text);
        dialog.findViewById(R.id.buttun_send_feedback).performClick();
    }

    @Test
    public void threeStarsShowFeedbackFormAndSendPostsRatingAndText() {
        HomeActivity home = home();
        Dialog dialog = open(home, R.id.nav_rate);
        // At 3 stars the feedback form replaces the rating prompt, and no activity is launched.
        rate(dialog, 3f);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_layout_feedback).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.linear_layout_rate).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());

        send(dialog, "More cats");
        // Waits for the dialog to dismiss after the post completes.
        assertTrue(Host.pumpUntil(() -> !dialog.isShowing(), 5000));
        // The newest message on the backend carries the float rating as text, so 3f becomes "3.0
        // star(s) Rating".
        Map<String, String> message = backend.server.getMessages().get(backend.server.getMessages().size() - 1);
        assertEquals("3.0 star(s) Rating", message.get("rating"));
        assertEquals("More cats", message.get("message"));
        assertEquals(home.getString(R.string.message_sended), ShadowToast.getTextOfLatestToast());
        // Opened from the rate item, a successful send leaves the activity running.
        assertFalse(home.isFinishing());

        // A rating without feedback text is a complete message too.
        Dialog again = open(home, R.id.nav_rate);
        rate(again, 2f);
        // The count is taken before sending, so it is the index of the new message.
        int sent = backend.server.getMessages().size();
        send(again, "");
        assertTrue(Host.pumpUntil(() -> backend.server.getMessages().size() > sent && !again.isShowing(), 5000));
        // Empty feedback arrives as an empty message field, not as a missing one.
        assertEquals("", backend.server.getMessages().get(sent).get("message"));
        assertEquals(home.getString(R.string.message_sended), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreThanThreeStarsOpenTheStoreOrItsWebPage() {
        HomeActivity home = home();
        Dialog dialog = open(home, R.id.nav_rate);
        // Four stars launch the market URI directly, close the dialog, and record that the user
        // rated.
        rate(dialog, 4f);
        String store = "details?id=" + home.getPackageName();
        assertEquals("market://" + store, shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        assertEquals("TRUE", new Tracker(home).getString("NOT_RATE_APP"));

        // Without a store app the web page opens.
        String web = "http://play.google.com/store/apps/" + store;
        // The package manager gets a browser that resolves only the web URL. checkActivities(true)
        // makes starting an unresolved intent fail, so the market intent has no handler and the
        // web fallback starts instead.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate(open(home, R.id.nav_rate), 4f);
        assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void everyCloseFinishesOnlyWhenOpenedFromExit() {
        HomeActivity rated = home();
        // A value of 0 means a back key press rather than a button click.
        for (int close : new int[] {R.id.button_later, R.id.button_cancel, 0, R.id.button_never}) {
            for (int item : new int[] {R.id.nav_rate, R.id.nav_exit}) {
                // Exit cases end finished, so each gets a new activity. Rate cases share one
                // activity that must stay open.
                HomeActivity home = item == R.id.nav_rate ? rated : home();
                Dialog dialog = open(home, item);
                if (close == 0) {
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } else {
                    dialog.findViewById(close).performClick();
                }
                assertFalse(dialog.isShowing());
                // The activity must be finishing exactly when the dialog came from exit.
                assertEquals(item == R.id.nav_exit, home.isFinishing());
            }
        }
        // Never was chosen: exit now leaves at once.
        HomeActivity home = home();
        // The latest dialog is kept so that the assertion can show exit opened no new one.
        Dialog last = ShadowDialog.getLatestDialog();
        select(home, R.id.nav_exit);
        assertTrue(home.isFinishing());
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedSendToastsErrorAndFinishesFromExit() {
        // The server fails before the send, so posting the feedback errors.
        backend.server.setFailing(true);
        HomeActivity home = home();
        Dialog dialog = open(home, R.id.nav_exit);
        rate(dialog, 1f);
        send(dialog, "Slow");
        // From exit, a failed send still closes the dialog and finishes the activity, after
        // toasting the server error.
        assertTrue(Host.pumpUntil(home::isFinishing, 5000));
        assertFalse(dialog.isShowing());
        assertEquals(home.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesSearchThenDrawerThenOffersRatingUnlessDeclined() {
        HomeActivity home = home();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        MaterialSearchView search = home.findViewById(R.id.search_view);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back closes only the search, and the drawer stays open.
        home.onBackPressed();
        assertFalse(search.isSearchOpen());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The second back starts sliding the drawer shut.
        home.onBackPressed();
        // Steps up to 60 frames of 16 ms each, about one second, stopping once the drawer reports
        // closed.
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            drawer.computeScroll(); // the host draws no frames, so the slide is stepped here
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With nothing left to close, the third back shows a new rating dialog instead of
        // finishing.
        Dialog last = ShadowDialog.getLatestDialog();
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());

        // The stored decline is read by the next activity, whose back press finishes without
        // showing a dialog.
        new Tracker(home).putString("NOT_RATE_APP", "TRUE");
        HomeActivity declined = home();
        last = ShadowDialog.getLatestDialog();
        declined.onBackPressed();
        assertTrue(declined.isFinishing());
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
