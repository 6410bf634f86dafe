package app.shape;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

/** A corner drawn as an arc. radius is the treatment's own size, and -1 means it has none. */
public class RoundedCornerTreatment extends CornerTreatment {

  float radius = -1f;

  @Override
  public void getCornerPath(
      ShapePath shapePath, float angle, float interpolation, float radius) {
    // From the point on the incoming edge, radius away from the corner, to the point on the
    // outgoing edge, along the arc of the circle that touches both edges.
    float r = radius * interpolation;
    shapePath.reset(0, r, 180, 180 - angle);
    shapePath.addArc(0, 0, 2 * r, 2 * r, 180, angle);
  }
}
