/*
 * Tests two static helpers of the app's AdLoader under Robolectric: how populateNativeAdView fills
 * the native ad layout, and how getAdSize turns the screen width into a banner width in dp. Each
 * test builds its own fully set-up activity for inflating views and reading display metrics. The
 * native test fills one view twice with complementary assets, so it checks that a refill also
 * hides what the new ad lacks.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnefen.animal_wastickers.R;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Uses the resource entry name as the failure message, so a failed check names the view whose
     * visibility was wrong.
     */
    private static void assertVisibility(View root, int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(root.getResources().getResourceEntryName(id), visibility, root.findViewById(id).getVisibility());
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void nativeViewShowsGivenAssetsAndHidesMissingOnes() {
        NativeAdView view = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ads_item, null);
        // As the assertions show, the arguments run headline, body, call to action, icon, price,
        // store, star rating, advertiser, then media. Each null asset is expected to leave its
        // view GONE.
        AdLoader.populateNativeAdView(new NativeAd("Head", "Body", null, new NativeAd.Image(null), null,
                "Store", null, "Acme", new MediaContent()), view);
        assertEquals("Head", text(view, R.id.ad_headline));
        assertEquals("Body", text(view, R.id.ad_body));
        assertEquals("Acme", text(view, R.id.ad_advertiser));
        assertVisibility(view, View.VISIBLE, R.id.ad_body, R.id.ad_icon, R.id.ad_store, R.id.ad_advertiser);
        assertVisibility(view, View.GONE, R.id.ad_call_to_action, R.id.ad_price, R.id.ad_stars);

        // The same view with the other assets; a blank advertiser counts as missing.
        AdLoader.populateNativeAdView(new NativeAd("Next", null, "Install", null, "$1", null, 4.5, " ",
                new MediaContent()), view);
        assertEquals("Install", text(view, R.id.ad_call_to_action));
        assertEquals("$1", text(view, R.id.ad_price));
        // Compared with zero tolerance; 4.5 converts from double to float exactly.
        assertEquals(4.5f, ((RatingBar) view.findViewById(R.id.ad_stars)).getRating(), 0f);
        assertVisibility(view, View.VISIBLE, R.id.ad_call_to_action, R.id.ad_price, R.id.ad_stars);
        assertVisibility(view, View.GONE, R.id.ad_body, R.id.ad_icon, R.id.ad_store, R.id.ad_advertiser);
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void adWidthIsScreenWidthInDpTruncated() {
        // At 420 dpi the density is 420 / 160 = 2.625, and 1081 / 2.625 = 411.8. The expected 411
        // shows that the width is truncated, not rounded to 412.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setWidth(1081);
        assertEquals(411, AdLoader.getAdSize(activity).getWidth());
    }
}
