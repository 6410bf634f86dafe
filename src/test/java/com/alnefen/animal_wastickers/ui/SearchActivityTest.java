/*
 * Opens SearchActivity on Robolectric with a "query" extra against the class-wide test backend and
 * checks three outcomes: matching packs listed page by page, the empty image when nothing matches,
 * and the error layout whose retry button reloads. The count, list and shows helpers come from
 * CategoryActivityTest.
 */
package com.alnefen.animal_wastickers.ui;

import static com.alnefen.animal_wastickers.ui.CategoryActivityTest.count;
import static com.alnefen.animal_wastickers.ui.CategoryActivityTest.list;
import static com.alnefen.animal_wastickers.ui.CategoryActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alnefen.animal_wastickers.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Backend;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * As a class rule the server starts once before the first test and stops after the last, so a
     * setFailing call in one test is seen by every later request until it is turned back off.
     */
    @ClassRule
    public static final Backend backend = new Backend();

    private static SearchActivity open(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("query", query);
        // setup() takes the activity through create, start and resume, so it has finished its
        // start-up by the time open returns.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void listsMatchesByNameOrTagPageByPage() {
        SearchActivity a = open("happy");
        assertTrue(count(a, 4));
        assertEquals("happy", String.valueOf(a.getSupportActionBar().getTitle()));
        // The query is lower case but the result's name holds "Happy", so matching ignores case.
        assertTrue(a.searchResults.get(0).getName().contains("Happy"));
        SearchActivity b = open("animals");
        // Ten entries before the scroll and twenty after it show that a further page is loaded
        // only once the list is scrolled to its end.
        assertTrue(count(b, 10));
        list(b).scrollBy(0, 100000);
        assertTrue(count(b, 20));
        // A cleared query matches every pack.
        assertTrue(count(open(""), 10));
    }

    @Test
    public void noMatchShowsEmptyImage() {
        SearchActivity a = open("zebra");
        // The reply arrives while the main looper runs, so the test pumps for up to 5000 ms until
        // the empty image shows.
        assertTrue(Host.pumpUntil(() -> shows(a, R.id.image_view_empty_list), 5000));
        assertTrue(!shows(a, R.id.recycler_view_list) && !shows(a, R.id.linear_layout_layout_error));
    }

    @Test
    public void errorShowsRetryWhichReloads() {
        // Failing is set before open so the very first request gets HTTP 500.
        backend.server.setFailing(true);
        SearchActivity a = open("cute");
        assertTrue(Host.pumpUntil(() -> shows(a, R.id.linear_layout_layout_error), 5000));
        // Turned off before the click so that the retry succeeds and later tests in the class see
        // a working server.
        backend.server.setFailing(false);
        a.findViewById(R.id.button_try_again).performClick();
        assertTrue(count(a, 4));
        assertTrue(shows(a, R.id.recycler_view_list) && !shows(a, R.id.linear_layout_layout_error));
    }
}
