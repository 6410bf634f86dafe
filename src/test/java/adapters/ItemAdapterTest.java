/*
 * Checks how the home feed binds its rows. It reuses HomeTabsTest's helpers to open the home
 * screen on the first tab and waits for data from the class-wide Backend rule. One test reads the
 * first pack row; the other enables native ads and checks that an ad slot gets its holder and
 * shows the queued ad.
 */
package adapters;

import static app.fragments.HomeTabsTest.count;
import static app.fragments.HomeTabsTest.holder;
import static app.fragments.HomeTabsTest.list;
import static app.fragments.HomeTabsTest.open;
import static app.fragments.HomeTabsTest.tab;
import static app.fragments.HomeTabsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnefen.animal_wastickers.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.AdManager;
import app.fragments.HomeTabsTest;
import support.Backend;

/** Rows of the home feed's ItemAdapter: pack rows and ad slots. */
@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {
    @ClassRule
    public static final Backend backend = new Backend();

    /**
     * Clears the queued native ad after each test, so a later test's load does not receive it.
     */
    @After
    public void dropAd() {
        AdLoader.fillNextLoad(null);
    }

    @Test
    public void packRowShowsTrayNameAndPublisher() {
        RecyclerView list = list(tab(open(), 0));
        // The 12 rows are the collections row, the banners row and a first page of 10 packs.
        assertTrue(until(() -> count(list) == 12));
        View row = holder(list, 2).itemView;
        assertEquals("Cute Hamsters", ((TextView) row.findViewById(R.id.text_view_pack_name)).getText());
        assertEquals("Animal Studio", ((TextView) row.findViewById(R.id.text_view_pack_publisher)).getText());
        ImageView tray = row.findViewById(R.id.image_view_pack_tray);
        // The tray image arrives after binding, so the test waits for a drawable instead of
        // checking at once.
        assertTrue(until(() -> tray.getDrawable() != null));
    }

    @Test
    public void adSlotBindsTheNativeAdHolderAndLoadsAnAd() {
        HomeTabsTest.enableAds(3);
        AdLoader.fillNextLoad(new NativeAd("Ad headline", null, null, null, null, null, null, null, new MediaContent()));
        RecyclerView list = list(tab(open(), 0));
        // Interval 3 adds three ad rows to the 10 packs. Rows 0 and 1 are headers, packs fill rows
        // 2 to 5, and the first ad row lands at 6.
        assertTrue(until(() -> count(list) == 15));
        AdManager.NativeAdViewHolder slot = (AdManager.NativeAdViewHolder) holder(list, 6);
        assertTrue(until(() -> slot.nativeFrame.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, slot.noAdLayout.getVisibility());
        assertEquals("Ad headline", ((TextView) slot.nativeFrame.findViewById(R.id.ad_headline)).getText());
    }
}
