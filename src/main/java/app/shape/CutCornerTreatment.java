package app.shape;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

/** A corner cut off by a straight line. size is the treatment's own size, and -1 means none. */
public class CutCornerTreatment extends CornerTreatment {

  float size = -1f;

  @Override
  public void getCornerPath(ShapePath shapePath, float angle, float interpolation, float size) {
    // A line from the point size away from the corner on the incoming edge to the point size
    // away on the outgoing edge, which meets the incoming one at the given angle.
    float s = size * interpolation;
    double a = Math.toRadians(angle);
    shapePath.reset(0, s, 180, 180 - angle);
    shapePath.lineTo((float) (Math.sin(a) * s), (float) (Math.cos(a) * s));
  }
}
