/*
 * Checks ShapeAppearanceModel, which pairs a treatment with a size for each corner, against fixed
 * 100 by 50 bounds. A model is copied through toBuilder, and the with-methods derive new models
 * while the source keeps its own corners. A treatment that carries its own size overrides the
 * builder's corner size. isRoundRect holds only when every corner is rounded and all sizes resolve
 * to one value.
 */
package app.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import com.google.android.material.shape.AbsoluteCornerSize;
import org.junit.Test;

public class ShapeAppearanceModelTest {

  /**
   * Width 100 and height 50. On these bounds the half-relative size resolves to 25, as asserted
   * below.
   */
  private static final RectF BOUNDS = new RectF(0, 0, 100, 50);

  @Test
  public void builderCopiesAndTransformsModels() {
    ShapeAppearanceModel model = ShapeAppearanceModel.builder().setAllCornerSizes(8).build();
    // All four corners take the rounded default at size 8, so the model counts as a round rect.
    assertTrue(model.isRoundRect(BOUNDS));

    // Family 1 gives a cut top-left of size 3. The assertions below show the source model still
    // has a rounded top-left of 8, so toBuilder copied it.
    ShapeAppearanceModel cut =
        model.toBuilder().setTopLeftCorner(1, new AbsoluteCornerSize(3)).build();
    assertTrue(cut.getTopLeftCornerTreatment() instanceof CutCornerTreatment);
    assertEquals(3, cut.getTopLeftCornerSize().getCornerSize(BOUNDS), 0);
    // One cut corner is enough to rule out a round rect.
    assertFalse(cut.isRoundRect(BOUNDS));
    assertTrue(model.getTopLeftCornerTreatment() instanceof RoundedCornerTreatment);
    assertEquals(8, model.getTopLeftCornerSize().getCornerSize(BOUNDS), 0);

    // withCornerSize swaps only sizes. The very same treatment object is carried over.
    ShapeAppearanceModel half = cut.withCornerSize(ShapeAppearanceModel.halfRelativeCornerSize);
    assertSame(cut.getTopLeftCornerTreatment(), half.getTopLeftCornerTreatment());
    assertEquals(25, half.getBottomRightCornerSize().getCornerSize(BOUNDS), 0);
    // A plain float becomes absolute size 4 on every corner.
    assertEquals(4, cut.withCornerSize(4).getTopRightCornerSize().getCornerSize(BOUNDS), 0);

    // The function sees each corner's size: the top-left 3 becomes 6, and the untouched
    // bottom-left 8 becomes 16.
    ShapeAppearanceModel doubled = cut.withTransformedCornerSizes(
        size -> new AbsoluteCornerSize(2 * size.getCornerSize(BOUNDS)));
    assertEquals(6, doubled.getTopLeftCornerSize().getCornerSize(BOUNDS), 0);
    assertEquals(16, doubled.getBottomLeftCornerSize().getCornerSize(BOUNDS), 0);
  }

  @Test
  public void onlyASizedTreatmentReplacesTheSize() {
    RoundedCornerTreatment sized = new RoundedCornerTreatment();
    sized.radius = 6;
    // The top-left reports 6 from the sized treatment, even though every size was set to 9 first.
    // The new cut treatment, given no radius, leaves 9 in place.
    ShapeAppearanceModel model = ShapeAppearanceModel.builder()
        .setAllCornerSizes(9)
        .setTopLeftCornerTreatment(sized)
        .setTopRightCornerTreatment(new CutCornerTreatment())
        .build();
    assertEquals(6, model.getTopLeftCornerSize().getCornerSize(BOUNDS), 0);
    assertEquals(9, model.getTopRightCornerSize().getCornerSize(BOUNDS), 0);
  }

  @Test
  public void roundRectNeedsRoundedCornersOfOneResolvedSize() {
    // The absolute 25 on the top-left equals the half-relative 25 of the other corners on BOUNDS.
    // The anonymous subclass still counts as a rounded corner.
    ShapeAppearanceModel model = ShapeAppearanceModel.builder()
        .setAllCornerSizes(ShapeAppearanceModel.halfRelativeCornerSize)
        .setTopLeftCornerSize(25)
        .setBottomLeftCornerTreatment(new RoundedCornerTreatment() {})
        .build();
    assertTrue(model.isRoundRect(BOUNDS));
    // On a 100 by 100 square the relative corners no longer resolve to 25, so the sizes differ.
    assertFalse(model.isRoundRect(new RectF(0, 0, 100, 100)));
  }
}
