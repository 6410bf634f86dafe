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
import androidx.viewpager.widget.ViewPager;

import com.alnefen.animal_wastickers.R;
import com.alnefen.animal_wastickers.ui.CategoryActivity;
import com.alnefen.animal_wastickers.ui.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ads.AdPreferences;
import backend.BackendServer;
import cache.StickerCache;
import support.Host;

/** The four tabs of the home screen, as HomeActivity creates them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = Host.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void reset() {
        System.setProperty("app.base_url", server.baseUrl());
        server.setFailing(false);
        StickerCache.put("favorite", new ArrayList<>());
    }

    public static HomeActivity open() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        frame();
        return activity;
    }

    /** Runs the main looper, its clock moving, until the condition holds (5 s at most). */
    public static boolean until(BooleanSupplier condition) {
        return Host.pumpUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, 5000);
    }

    static void frame() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the tab's bubble-bar item; returns the view of the page the pager then shows. */
    public static View tab(HomeActivity activity, int position) {
        ((ViewGroup) activity.findViewById(R.id.top_navigation_constraint)).getChildAt(position).performClick();
        frame();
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
        list.scrollToPosition(position);
        frame();
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) holder(list, position).itemView.findViewById(id)).getText().toString();
    }

    static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        frame();
    }

    /** Moves a finger on the view by dy pixels, as a touch drag. */
    static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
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
        new AdPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .saveAdSettings("TRUE", "ADMOB", "none", "pub-0", "app-0", "0", "0", "native-unit-0", "0",
                        "0", "0", "0", 0, 0, interval);
    }

    @Test
    public void homeShowsCollectionsBannersThenNewestPacksAndPagesOnScroll() {
        RecyclerView list = list(tab(open(), 0));
        assertTrue(until(() -> count(list) == 12));
        ViewGroup collections = holder(list, 0).itemView.findViewById(R.id.linear_layout_strip);
        assertEquals(2, collections.getChildCount());
        assertEquals("Furry friends", ((TextView) collections.getChildAt(0).findViewById(R.id.text_view_strip_entry)).getText());
        assertEquals(5, list.getAdapter().getItemViewType(1));
        assertEquals("Cute Hamsters", text(list, 2, R.id.text_view_pack_name));
        scrollToEnd(list);
        assertTrue(until(() -> count(list) == 22));
        assertEquals("Happy Elephants", text(list, 12, R.id.text_view_pack_name));
    }

    /** Pulls the list down from its top, as a finger does to refresh. */
    static void pull(RecyclerView list) {
        list.scrollToPosition(0);
        frame();
        drag(list, 400);
    }

    static int strip(RecyclerView list, int position) {
        return ((ViewGroup) holder(list, position).itemView.findViewById(R.id.linear_layout_strip)).getChildCount();
    }

    @Test
    public void homePagingStopsAfterAFailureUntilARefreshThatClearsTheOldItems() {
        View page = tab(open(), 0);
        RecyclerView list = list(page);
        View footer = page.findViewById(R.id.relative_layout_load_more);
        assertTrue(until(() -> count(list) == 12));
        scrollToEnd(list);
        assertTrue(until(() -> count(list) == 22));
        server.setFailing(true);
        scrollToEnd(list);
        assertTrue(until(() -> footer.getVisibility() == View.GONE));
        server.setFailing(false);
        scrollToEnd(list);
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals(22, count(list));
        pull(list);
        assertTrue(until(() -> count(list) == 12));
        assertEquals(2, strip(list, 1));
        assertEquals("Cute Hamsters", text(list, 2, R.id.text_view_pack_name));
        scrollToEnd(list);
        assertTrue(until(() -> count(list) == 22));
    }
}
