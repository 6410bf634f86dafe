/*
 * Checks that ShapeAppearanceModel builders read corner families and sizes from styles. The styles
 * come either from a style id plus an overlay id, or from an AttributeSet naming shapeAppearance
 * and shapeAppearanceOverlay. Robolectric supplies the application context and the library
 * resources. Overlay values and per-corner values replace the base style's, while corners the
 * overlay leaves alone keep the base.
 */
package app.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.google.android.material.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShapeAppearanceStyleTest {

  private static final RectF BOUNDS = new RectF(0, 0, 100, 50);
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Resolves the top-left size on BOUNDS. Only that corner is checked through this helper.
   */
  private static float size(ShapeAppearanceModel model) {
    return model.getTopLeftCornerSize().getCornerSize(BOUNDS);
  }

  @Test
  public void buildsFromAStyleAndFromAttributes() {
    // An overlay id of 0 means no overlay. The Test style alone yields rounded corners of 10.
    ShapeAppearanceModel model = ShapeAppearanceModel
        .builder(context, R.style.ShapeAppearance_MaterialComponents_Test, 0).build();
    assertTrue(model.isRoundRect(BOUNDS));
    assertEquals(10, size(model), 0);

    // The attribute set references both styles by name, as an XML layout would.
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.shapeAppearance, "@style/ShapeAppearance.MaterialComponents.Test")
        .addAttribute(R.attr.shapeAppearanceOverlay, "@style/ShapeAppearanceOverlay.TopLeftCut")
        .build();
    // The overlay turns only the top-left into a cut, keeping the base size 10. The top-right
    // stays rounded.
    model = ShapeAppearanceModel.builder(context, attrs, 0, 0).build();
    assertTrue(model.getTopLeftCornerTreatment() instanceof CutCornerTreatment);
    assertEquals(10, size(model), 0);
    assertTrue(model.getTopRightCornerTreatment() instanceof RoundedCornerTreatment);
  }

  @Test
  public void overlayAndPerCornerValuesOverrideTheFallbacks() {
    // The overlay sets the top-right to 20, while the top-left keeps the base 10.
    ShapeAppearanceModel model = ShapeAppearanceModel.builder(context,
        R.style.ShapeAppearance_MaterialComponents_Test,
        R.style.ShapeAppearanceOverlay_TopRightDifferentCornerSize).build();
    assertEquals(20, model.getTopRightCornerSize().getCornerSize(BOUNDS), 0);
    assertEquals(10, size(model), 0);

    // A cut overlay serves as the base style here. The Chip overlay supplies half-relative sizes
    // equal to the shared halfRelativeCornerSize.
    model = ShapeAppearanceModel.builder(context,
        R.style.ShapeAppearanceOverlay_BottomRightCut,
        R.style.ShapeAppearanceOverlay_MaterialComponents_Chip).build();
    assertTrue(model.getBottomRightCornerTreatment() instanceof CutCornerTreatment);
    assertTrue(model.getBottomLeftCornerTreatment() instanceof RoundedCornerTreatment);
    assertEquals(ShapeAppearanceModel.halfRelativeCornerSize, model.getTopLeftCornerSize());

    // The Cut style used alone gives a cut top-left whose size resolves to 0.
    model = ShapeAppearanceModel.builder(context, R.style.ShapeAppearanceOverlay_Cut, 0).build();
    assertTrue(model.getTopLeftCornerTreatment() instanceof CutCornerTreatment);
    assertEquals(0, size(model), 0);
  }
}
