package app.shape;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;

/** Creates the treatments a ShapeAppearanceModel starts with or reads from a style. */
final class ShapeAppearanceFactory {

  /** The cornerFamily value of cut corners; 0 (and any other value) means rounded. */
  static final int CORNER_FAMILY_CUT = 1;

  private ShapeAppearanceFactory() {}

  static CornerTreatment createDefaultCornerTreatment() {
    return new RoundedCornerTreatment();
  }

  static CornerTreatment createCornerTreatment(int cornerFamily) {
    return cornerFamily == CORNER_FAMILY_CUT
        ? new CutCornerTreatment()
        : createDefaultCornerTreatment();
  }

  /** A plain straight edge. */
  static EdgeTreatment createDefaultEdgeTreatment() {
    return new EdgeTreatment();
  }
}
