/*
 * Drives CategoryActivity under Robolectric against a local backend that the class rule shares
 * across tests. The first page loads into the RecyclerView and scrolling adds the next.
 * Pull-to-refresh reloads the first page. An empty category and a failing server each switch to
 * their own view, and saved ad settings fill the banner. Loads are awaited by pumping the host
 * until the adapter reaches the expected count.
 */
package com.alnefen.animal_wastickers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnefen.animal_wastickers.R;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import app.ads.AdPreferences;
import support.Backend;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    /**
     * One backend serves every test in the class. Its failing flag is shared, so the After hook
     * resets it to keep one test's error mode out of the next.
     */
    @ClassRule
    public static final Backend backend = new Backend();

    @After
    public void heal() {
        backend.server.setFailing(false);
    }

    /**
     * setup drives the activity to a resumed, visible state, so the first page request has already
     * started on return.
     */
    static CategoryActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("id", id).putExtra("title", "Pets");
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    static RecyclerView list(android.app.Activity a) {
        return a.findViewById(R.id.recycler_view_list);
    }

    static boolean shows(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Callers assert the result, so a page that never arrives within 5000 ms fails the test.
     */
    static boolean count(android.app.Activity a, int n) {
        return Host.pumpUntil(() -> list(a).getAdapter().getItemCount() == n, 5000);
    }

    @Test
    public void listsCategoryPagesAndClosesWithSlideOnBackAndUp() {
        CategoryActivity a = open(1);
        // Category 1 shows a first page of 10. Scrolling far past the end loads the next page, for
        // 14 in all.
        assertTrue(count(a, 10));
        assertEquals("Pets", String.valueOf(a.getSupportActionBar().getTitle()));
        list(a).scrollBy(0, 100000);
        assertTrue(count(a, 14));
        // Back press on one activity and the Up item on another must each finish with slide_enter
        // as the pending enter animation.
        a.onBackPressed();
        CategoryActivity b = open(1);
        b.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        for (CategoryActivity x : new CategoryActivity[] {a, b}) {
            assertTrue(x.isFinishing());
            assertEquals(R.anim.slide_enter, shadowOf(x).getPendingTransitionEnterAnimationResourceId());
        }
    }

    @Test
    public void refreshReloadsFirstPage() {
        CategoryActivity a = open(1);
        assertTrue(count(a, 10));
        list(a).scrollBy(0, 100000);
        assertTrue(count(a, 14));
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout_list);
        // The listener is read from SwipeRefreshLayout's private field and invoked directly, which
        // runs the same refresh a swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Refresh drops the second page and returns to 10 items.
        assertTrue(count(a, 10));
        // The spinner must also stop once reloading ends.
        assertTrue(Host.pumpUntil(() -> !swipe.isRefreshing(), 5000));
    }

    @Test
    public void emptyCategoryShowsEmptyImage() {
        // Category 3 has no entries, so only the empty image shows.
        CategoryActivity a = open(3);
        assertTrue(Host.pumpUntil(() -> shows(a, R.id.image_view_empty_list), 5000));
        assertTrue(!shows(a, R.id.recycler_view_list) && !shows(a, R.id.linear_layout_layout_error));
    }

    @Test
    public void errorShowsRetryWhichReloads() {
        // Failing is set before opening, so the very first load errors.
        backend.server.setFailing(true);
        CategoryActivity a = open(1);
        assertTrue(Host.pumpUntil(() -> shows(a, R.id.linear_layout_layout_error), 5000));
        backend.server.setFailing(false);
        // After healing, retry reloads the first page and swaps the error layout back for the
        // list.
        a.findViewById(R.id.button_try_again).performClick();
        assertTrue(count(a, 10));
        assertTrue(shows(a, R.id.recycler_view_list) && !shows(a, R.id.linear_layout_layout_error));
    }

    @Test
    public void enabledAdsFillTheBannerContainer() {
        // Saved before the activity opens, so these settings are in place when it builds its
        // layout.
        new AdPreferences(RuntimeEnvironment.getApplication()).saveAdSettings("TRUE", "ADMOB", "none",
                "pub-1", "app-1", "banner-1", "0", "0", "0", "0", "0", "0", 0, 0, 6);
        LinearLayout banner = open(1).findViewById(R.id.banner);
        // The enabled settings add exactly one child to the banner, an AdView.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
