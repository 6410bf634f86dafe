/*
 * Drives a real HomeActivity under Robolectric against the Backend rule's server. It switches tabs
 * through the bubble bar and checks paging, refresh, error and empty states, ad slots, category
 * navigation, favorites, and how the bar follows scrolling. Time moves only when a helper idles
 * the main looper: frame advances it one second, and until advances it 50 ms per check for up to
 * five seconds, so a check made without either sees nothing new. ItemAdapterTest also uses the
 * public static helpers, so changing their timing or results changes those tests too.
 */
package app.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alnefen.animal_wastickers.R;
import com.alnefen.animal_wastickers.ui.CategoryActivity;
import com.alnefen.animal_wastickers.ui.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ads.AdPreferences;
import cache.StickerCache;
import support.Backend;
import support.Host;

/** The four tabs of the home screen, as HomeActivity creates them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Shared by every test in the class, so a test that sets it failing relies on reset to set it
     * back.
     */
    @ClassRule
    public static final Backend backend = new Backend();

    @Before
    public void reset() {
        // Set before every test, so each test starts against this class's server whatever an
        // earlier test left in the property.
        System.setProperty("app.base_url", backend.server.baseUrl());
        backend.server.setFailing(false);
        // Empties the favorites stored under "favorite", so the favorites checks start from
        // nothing.
        StickerCache.put("favorite", new ArrayList<>());
    }

    public static HomeActivity open() {
        // setup takes the activity through create, start, postCreate, resume and visible. frame
        // then lets posted work run for one second of looper time.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        frame();
        return activity;
    }

    /** Runs the main looper, its clock moving, until the condition holds (5 s at most). */
    public static boolean until(BooleanSupplier condition) {
        // Each check first idles the main looper for 50 ms of its clock, so delayed tasks and
        // replies posted to the main thread can run. pumpUntil repeats until the condition holds
        // or 5000 ms pass.
        return Host.pumpUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, 5000);
    }

    /**
     * Advances the main looper one second and runs every task due in that time, so a click or
     * scroll has its effects laid out before the next check.
     */
    static void frame() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the tab's bubble-bar item; returns the view of the page the pager then shows. */
    public static View tab(HomeActivity activity, int position) {
        ((ViewGroup) activity.findViewById(R.id.top_navigation_constraint)).getChildAt(position).performClick();
        // The frame lets the pager move and the new page build its view before shown reads it.
        frame();
        return shown(activity);
    }

    /** The view of the page the pager shows. */
    static View shown(HomeActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vp_horizontal_ntb);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    public static RecyclerView list(View page) {
        return page.findViewById(R.id.recycler_view_list);
    }

    public static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // A row only has a holder once it is laid out, so the list scrolls to it and a frame lays
        // it out. Without that, findViewHolderForAdapterPosition returns null for off-screen rows.
        list.scrollToPosition(position);
        frame();
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) holder(list, position).itemView.findViewById(id)).getText().toString();
    }

    static void scrollToEnd(RecyclerView list) {
        // The short scroll up makes the big downward scroll actually move, and so report a scroll,
        // even when the list already sits at its end. The 100000 px scroll then reaches the last
        // row, which is what starts loading the next page.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        frame();
    }

    /** Moves a finger on the view by dy pixels, as a touch drag. */
    static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // Four events 100 ms apart at x 100: down at y 20, moves to 20 + dy / 2 and 20 + dy, and
        // up at 20 + dy. For dy 400 the y values are 20, 220, 420, 420; a negative dy drags
        // upward.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2},
                {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}};
        for (int i = 0; i < steps.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 100 * i, steps[i][0], 100, 20 + steps[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        frame();
    }

    public static void enableAds(int interval) {
        // Saves status TRUE and type ADMOB on the application context. Only the AdMob native unit
        // id is long enough to count, and the native ad interval is the last argument; the other
        // unit ids are "0".
        new AdPreferences(RuntimeEnvironment.getApplication())
                .saveAdSettings("TRUE", "ADMOB", "none", "pub-0", "app-0", "0", "0", "native-unit-0", "0",
                        "0", "0", "0", 0, 0, interval);
    }

    /** Pulls the list down from its top, as a finger does to refresh. */
    static void pull(RecyclerView list) throws Exception {
        pull(list, () -> { });
    }

    /** Pulls the list down to refresh; meanwhile runs just before the refresh starts. */
    static void pull(RecyclerView list, Runnable meanwhile) throws Exception {
        // Refresh starts only from the top, so the list returns to row 0 and is laid out before
        // the drag.
        list.scrollToPosition(0);
        frame();
        drag(list, 400);
        // Runs after the drag but before the refresh begins, so a test can start a page load that
        // the refresh then has to overtake.
        meanwhile.run();
        // The refresh starts when the spinner's animation ends, which Android reports as it draws
        // the spinner; no window draws here, so the test reports it.
        ViewGroup layout = (ViewGroup) list.getParent();
        // onAnimationEnd is protected on View, so it is found with getDeclaredMethod and made
        // accessible. The spinner is whichever of the layout's first two children is not the list.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(layout.getChildAt(layout.getChildAt(0) == list ? 1 : 0));
    }

    /** The entries of a collections, banners or packs row. */
    static ViewGroup strip(RecyclerView list, int position) {
        return holder(list, position).itemView.findViewById(R.id.linear_layout_strip);
    }

    static CharSequence firstEntry(ViewGroup strip) {
        // Reads the strip's first child, so the strip needs at least one entry; otherwise
        // getChildAt returns null and this throws.
        return ((TextView) strip.getChildAt(0).findViewById(R.id.text_view_strip_entry)).getText();
    }

    @Test
    public void homeShowsCollectionsBannersThenNewestPacksAndPagesOnScroll() {
        RecyclerView list = list(tab(open(), 0));
        assertTrue(until(() -> count(list) == 12));
        assertEquals("Furry friends", firstEntry(strip(list, 0)));
        assertEquals("New this week", firstEntry(strip(list, 1)));
        assertEquals("Cute Hamsters", text(list, 2, R.id.text_view_pack_name));
        scrollToEnd(list);
        assertTrue(until(() -> count(list) == 22));
        assertEquals("Happy Elephants", text(list, 12, R.id.text_view_pack_name));
    }

    @Test
    public void homePagingStopsAfterAFailureUntilARefreshThatClearsTheOldItems() throws Exception {
        View page = tab(open(), 0);
        RecyclerView list = list(page);
        View footer = page.findViewById(R.id.relative_layout_load_more);
        assertTrue(until(() -> count(list) == 12));
        scrollToEnd(list);
        assertTrue(until(() -> count(list) == 22));
        backend.server.setFailing(true);
        scrollToEnd(list);
        assertTrue(until(() -> footer.getVisibility() == View.GONE));
        backend.server.setFailing(false);
        scrollToEnd(list);
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals(22, count(list));
        pull(list);
        assertTrue(until(() -> count(list) == 12));
        // The refreshed banners row holds two entries, so its entries were replaced rather than
        // added to.
        assertEquals(2, strip(list, 1).getChildCount());
        assertEquals("Cute Hamsters", text(list, 2, R.id.text_view_pack_name));
        scrollToEnd(list);
        assertTrue(until(() -> count(list) == 22));
    }

    @Test
    public void aRefreshDropsTheNextPageStillLoading() throws Exception {
        RecyclerView list = list(tab(open(), 0));
        assertTrue(until(() -> count(list) == 12));
        // The scroll inside pull starts loading page two just before the refresh begins.
        pull(list, () -> list.scrollBy(0, 100000));
        assertTrue(until(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing()));
        // One more second lets a late page-two reply land, so a count of 12 proves that reply was
        // dropped rather than appended.
        frame();
        assertEquals(12, count(list));
        assertEquals("Cute Hamsters", text(list, 2, R.id.text_view_pack_name));
    }

    /**
     * Opens the tab with the backend failing: its error layout takes the list's place and the
     * spinner stops; retry with the backend working then shows the given number of rows.
     */
    static void errorLayoutThenRetryReloads(int position, int listId, int errorId, int rows) {
        // The server fails before the screen opens, so the tab's very first load fails.
        backend.server.setFailing(true);
        View page = tab(open(), position);
        RecyclerView list = page.findViewById(listId);
        View error = page.findViewById(errorId);
        assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
        assertEquals(View.GONE, list.getVisibility());
        backend.server.setFailing(false);
        page.findViewById(R.id.button_try_again).performClick();
        assertTrue(until(() -> count(list) == rows));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void homeServerFailureShowsTheErrorLayoutAndRetryReloads() {
        errorLayoutThenRetryReloads(0, R.id.recycler_view_list, R.id.linear_layout_layout_error, 12);
    }

    @Test
    public void popularShowsPacksByDownloadsPageByPage() {
        // Popular has no header rows, so 10 packs fill rows 0 to 9 and the second page starts at
        // row 10.
        RecyclerView list = list(tab(open(), 1));
        assertTrue(until(() -> count(list) == 10));
        assertEquals("Funny Lions", text(list, 0, R.id.text_view_pack_name));
        scrollToEnd(list);
        assertTrue(until(() -> count(list) == 20));
        assertEquals("Happy Cats", text(list, 10, R.id.text_view_pack_name));
    }

    @Test
    public void popularTellsAnErrorFromAnEmptyPage() throws IOException {
        // A failure shows the error layout with the empty image hidden. After retry, a 200 reply
        // carrying an empty JSON array shows the empty image and hides both the error layout and
        // the list.
        backend.server.setFailing(true);
        View page = tab(open(), 1);
        View error = page.findViewById(R.id.linear_layout_layout_error);
        View emptyImage = page.findViewById(R.id.image_view_empty_list);
        assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, emptyImage.getVisibility());
        HttpServer empty = Host.serve(exchange -> {
            // The 2 is the byte length of the body "[]".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        try {
            page.findViewById(R.id.button_try_again).performClick();
            assertTrue(until(() -> emptyImage.getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, error.getVisibility());
            assertEquals(View.GONE, list(page).getVisibility());
        } finally {
            System.setProperty("app.base_url", backend.server.baseUrl());
            empty.stop(0);
        }
    }

    @Test
    public void adSlotsFollowEveryIntervalthPackCountedAgainOnEachPage() {
        enableAds(3);
        RecyclerView list = list(tab(open(), 1));
        assertTrue(until(() -> count(list) == 13));
        scrollToEnd(list);
        assertTrue(until(() -> count(list) == 26));
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) {
                slots.add(i);
            }
        }
        assertEquals(List.of(4, 8, 12, 17, 21, 25), slots);
    }

    @Test
    public void categoriesShowThePacksRowThenCategoriesThatOpenTheirScreen() {
        HomeActivity activity = open();
        RecyclerView list = tab(activity, 2).findViewById(R.id.recycler_view_categroies_fragment);
        // Four rows: row 0 is a strip of 10 packs and row 2 is the category "Wild". Tapping that
        // row starts CategoryActivity with id 2 and the title "Wild".
        assertTrue(until(() -> count(list) == 4));
        assertEquals(10, strip(list, 0).getChildCount());
        assertEquals("Cute Hamsters", firstEntry(strip(list, 0)));
        assertEquals("Wild", text(list, 2, R.id.text_view_category_title));
        holder(list, 2).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("id", 0));
        assertEquals("Wild", next.getStringExtra("title"));
    }

    @Test
    public void categoriesErrorReplyEndsInTheErrorLayoutAndRetryReloads() {
        errorLayoutThenRetryReloads(2, R.id.recycler_view_categroies_fragment, R.id.linear_layout_page_error, 4);
    }

    @Test
    public void aTabPickedBeforeTheFirstLayoutLoadsOnceItsViewIsMade() {
        int[][] tabs = {{1, R.id.recycler_view_list, 10}, {2, R.id.recycler_view_categroies_fragment, 4}};
        for (int[] t : tabs) {
            RecyclerView list = pickedBeforeLayout(t[0]).findViewById(t[1]);
            assertTrue(until(() -> count(list) == t[2]));
        }
        assertEquals(View.VISIBLE, pickedBeforeLayout(3).findViewById(R.id.image_view_empty_list).getVisibility());
    }

    /** Taps the tab's bubble-bar item before the home screen is first laid out; returns its page's view. */
    static View pickedBeforeLayout(int position) {
        // Only create runs before the tap, so the tab is picked before start, resume and the first
        // layout. The rest of the lifecycle then runs, and a frame lets the page build.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        tab(controller.get(), position);
        controller.start().postCreate(null).resume().visible();
        frame();
        return shown(controller.get());
    }

    @Test
    public void favoriteToggleAddsAndRemovesPacksThatTheFavoritesTabLists() {
        HomeActivity activity = open();
        View favorites = tab(activity, 3);
        View emptyImage = favorites.findViewById(R.id.image_view_empty_list);
        assertEquals(View.VISIBLE, emptyImage.getVisibility());
        RecyclerView home = list(tab(activity, 0));
        assertTrue(until(() -> count(home) == 12));
        holder(home, 2).itemView.findViewById(R.id.check_box_pack_favorite).performClick();
        assertEquals(1, StickerCache.get("favorite", new ArrayList<>()).size());
        RecyclerView list = list(tab(activity, 3));
        assertEquals(View.GONE, emptyImage.getVisibility());
        assertEquals(1, count(list));
        assertEquals("Cute Hamsters", text(list, 0, R.id.text_view_pack_name));
        holder(list, 0).itemView.findViewById(R.id.check_box_pack_favorite).performClick();
        assertEquals(0, StickerCache.get("favorite", new ArrayList<>()).size());
        assertEquals(0, count(list));
        tab(activity, 0);
        tab(activity, 3);
        assertEquals(View.VISIBLE, emptyImage.getVisibility());
    }

    @Test
    public void bubbleBarAndPagerFollowEachOther() {
        HomeActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.vp_horizontal_ntb);
        ViewGroup bar = activity.findViewById(R.id.top_navigation_constraint);
        // A fake drag of -250 px moves the pager to page 1, and the bar then selects item 1 alone.
        // Tapping item 3 moves the pager to page 3.
        pager.beginFakeDrag();
        pager.fakeDragBy(-250);
        pager.endFakeDrag();
        frame();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(bar.getChildAt(1).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
        tab(activity, 3);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void barHidesWhileAListScrollsDownAndShowsOnScrollingUp() {
        HomeActivity activity = open();
        RecyclerView list = list(tab(activity, 0));
        assertTrue(until(() -> count(list) == 12));
        View bar = activity.findViewById(R.id.top_navigation_constraint);
        // Dragging up 300 px scrolls the list down and slides the bar out by its full height;
        // dragging down 100 px brings it back to 0. The 0.5 tolerance allows for the float
        // translation values.
        drag(list, -300);
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.5f);
        drag(list, 100);
        assertEquals(0f, bar.getTranslationY(), 0.5f);
    }
}
