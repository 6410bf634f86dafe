/*
 * Describes a shape as four corner treatments, four corner sizes and four edge treatments. Such
 * descriptions can be built in code, from theme styles or from view attributes.
 * ShapeAppearanceBuilder holds the twelve parts, and build() copies them into a new model.
 * toBuilder and the with* methods start from an existing model and return a new one, leaving that
 * model's fields unchanged. The style path wraps the context in a shape style and an optional
 * overlay, then falls back from per-corner attributes to general ones. isRoundRect tells callers
 * whether the shape reduces to a plain rounded rectangle.
 */
package app.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.google.android.material.R;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RelativeCornerSize;

/** Represents a complete shape description for Shapeable views. */
public class ShapeAppearanceModel {

  /** Functional interface that allows appearance model to be transformed. */
  public interface CornerSizeTransform {

    /**
     * Maps one corner size to another; withTransformedCornerSizes calls it once for each corner.
     */
    CornerSize apply(@NonNull CornerSize cornerSize);
  }

  /** Builder class for a {@link ShapeAppearanceModel}. */
  public static final class ShapeAppearanceBuilder {

    /**
     * A fresh builder holds the factory's default treatments and edges with zero-size absolute
     * corners, the same values the public no-argument model constructor sets.
     */
    @NonNull private CornerTreatment topLeftCornerTreatment = ShapeAppearanceFactory.createDefaultCornerTreatment();
    @NonNull private CornerTreatment topRightCornerTreatment = ShapeAppearanceFactory.createDefaultCornerTreatment();
    @NonNull private CornerTreatment bottomRightCornerTreatment = ShapeAppearanceFactory.createDefaultCornerTreatment();
    @NonNull private CornerTreatment bottomLeftCornerTreatment = ShapeAppearanceFactory.createDefaultCornerTreatment();

    @NonNull private CornerSize topLeftCornerSize = new AbsoluteCornerSize(0);
    @NonNull private CornerSize topRightCornerSize = new AbsoluteCornerSize(0);
    @NonNull private CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0);
    @NonNull private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0);

    @NonNull private EdgeTreatment topEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();

    @NonNull private EdgeTreatment rightEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();

    @NonNull private EdgeTreatment bottomEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();

    @NonNull private EdgeTreatment leftEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();

    public ShapeAppearanceBuilder() {}

    /**
     * Copies the model's references, so builder and model share the same treatment, size and edge
     * objects until a setter replaces one.
     */
    public ShapeAppearanceBuilder(@NonNull ShapeAppearanceModel other) {
      this.topLeftCornerTreatment = other.topLeftCornerTreatment;
      this.topRightCornerTreatment = other.topRightCornerTreatment;
      this.bottomRightCornerTreatment = other.bottomRightCornerTreatment;
      this.bottomLeftCornerTreatment = other.bottomLeftCornerTreatment;

      this.topLeftCornerSize = other.topLeftCornerSize;
      this.topRightCornerSize = other.topRightCornerSize;
      this.bottomRightCornerSize = other.bottomRightCornerSize;
      this.bottomLeftCornerSize = other.bottomLeftCornerSize;

      this.topEdge = other.topEdge;
      this.rightEdge = other.rightEdge;
      this.bottomEdge = other.bottomEdge;
      this.leftEdge = other.leftEdge;
    }

    /** Sets the treatment of the top left corner and its size. */
    @NonNull
    public ShapeAppearanceBuilder setTopLeftCorner(
        int cornerFamily, @NonNull CornerSize cornerSize) {
      // Order matters here. The treatment setter may already set a size taken from the treatment,
      // and the explicit cornerSize applied after it overrides that, so the caller's size wins.
      return setTopLeftCornerTreatment(ShapeAppearanceFactory.createCornerTreatment(cornerFamily))
          .setTopLeftCornerSize(cornerSize);
    }

    /** Sets the treatment of the top left corner. */
    @NonNull
    public ShapeAppearanceBuilder setTopLeftCornerTreatment(
        @NonNull CornerTreatment topLeftCornerTreatment) {
      this.topLeftCornerTreatment = topLeftCornerTreatment;

      // A rounded or cut treatment carries its own size, which becomes the corner size; a rounded
      // treatment with radius 12 sets an absolute 12. A result of -1 means the treatment has no
      // size, and the current corner size is kept.
      float size = getTreatmentSize(topLeftCornerTreatment);
      if (size != -1.0f) {
        setTopLeftCornerSize(size);
      }
      return this;
    }

    /** Sets the size of the top left corner. */
    @NonNull
    public ShapeAppearanceBuilder setTopLeftCornerSize(@Dimension float topLeftCornerSize) {
      // The float becomes an AbsoluteCornerSize, which stays the same whatever the shape's bounds.
      this.topLeftCornerSize = new AbsoluteCornerSize(topLeftCornerSize);
      return this;
    }

    /** Sets the size of the top left corner. */
    @NonNull
    public ShapeAppearanceBuilder setTopLeftCornerSize(@NonNull CornerSize topLeftCornerSize) {
      this.topLeftCornerSize = topLeftCornerSize;
      return this;
    }

    /** Sets the treatment of the top right corner and its size. */
    @NonNull
    public ShapeAppearanceBuilder setTopRightCorner(
        int cornerFamily, @NonNull CornerSize cornerSize) {
      // As with the top-left corner, the explicit size replaces any size the treatment carried.
      return setTopRightCornerTreatment(ShapeAppearanceFactory.createCornerTreatment(cornerFamily))
          .setTopRightCornerSize(cornerSize);
    }

    /** Sets the treatment of the top right corner. */
    @NonNull
    public ShapeAppearanceBuilder setTopRightCornerTreatment(
        @NonNull CornerTreatment topRightCornerTreatment) {
      this.topRightCornerTreatment = topRightCornerTreatment;

      // The same -1 rule as for the top-left corner: only a rounded or cut treatment changes the
      // size.
      float size = getTreatmentSize(topRightCornerTreatment);
      if (size != -1.0f) {
        setTopRightCornerSize(size);
      }
      return this;
    }

    /** Sets the size of the top right corner. */
    @NonNull
    public ShapeAppearanceBuilder setTopRightCornerSize(@Dimension float topRightCornerSize) {
      this.topRightCornerSize = new AbsoluteCornerSize(topRightCornerSize);
      return this;
    }

    /** Sets the size of the top right corner. */
    @NonNull
    public ShapeAppearanceBuilder setTopRightCornerSize(@NonNull CornerSize topRightCornerSize) {
      this.topRightCornerSize = topRightCornerSize;
      return this;
    }

    /** Sets the treatment of the bottom left corner and its size. */
    @NonNull
    public ShapeAppearanceBuilder setBottomLeftCorner(
        int cornerFamily, @NonNull CornerSize cornerSize) {
      // The treatment is set before the size, so cornerSize is the value the bottom-left corner
      // keeps.
      return setBottomLeftCornerTreatment(ShapeAppearanceFactory.createCornerTreatment(cornerFamily))
          .setBottomLeftCornerSize(cornerSize);
    }

    /** Sets the treatment of the bottom left corner. */
    @NonNull
    public ShapeAppearanceBuilder setBottomLeftCornerTreatment(
        @NonNull CornerTreatment bottomLeftCornerTreatment) {
      this.bottomLeftCornerTreatment = bottomLeftCornerTreatment;

      // A size taken from the treatment replaces the current bottom-left size unless the result is
      // -1.
      float size = getTreatmentSize(bottomLeftCornerTreatment);
      if (size != -1.0f) {
        setBottomLeftCornerSize(size);
      }
      return this;
    }

    /** Sets the size of the bottom left corner. */
    @NonNull
    public ShapeAppearanceBuilder setBottomLeftCornerSize(@Dimension float bottomLeftCornerSize) {
      this.bottomLeftCornerSize = new AbsoluteCornerSize(bottomLeftCornerSize);
      return this;
    }

    /** Sets the size of the bottom left corner. */
    @NonNull
    public ShapeAppearanceBuilder setBottomLeftCornerSize(@NonNull CornerSize bottomLeftCornerSize) {
      this.bottomLeftCornerSize = bottomLeftCornerSize;
      return this;
    }

    /** Sets the treatment of the bottom right corner and its size. */
    @NonNull
    public ShapeAppearanceBuilder setBottomRightCorner(
        int cornerFamily, @NonNull CornerSize cornerSize) {
      // The treatment is set before the size, so cornerSize is the value the bottom-right corner
      // keeps.
      return setBottomRightCornerTreatment(ShapeAppearanceFactory.createCornerTreatment(cornerFamily))
          .setBottomRightCornerSize(cornerSize);
    }

    /** Sets the treatment of the bottom right corner. */
    @NonNull
    public ShapeAppearanceBuilder setBottomRightCornerTreatment(
        @NonNull CornerTreatment bottomRightCornerTreatment) {
      this.bottomRightCornerTreatment = bottomRightCornerTreatment;

      // A size taken from the treatment replaces the current bottom-right size unless the result
      // is -1.
      float size = getTreatmentSize(bottomRightCornerTreatment);
      if (size != -1.0f) {
        setBottomRightCornerSize(size);
      }
      return this;
    }

    /** Sets the size of the bottom right corner. */
    @NonNull
    public ShapeAppearanceBuilder setBottomRightCornerSize(@Dimension float bottomRightCornerSize) {
      this.bottomRightCornerSize = new AbsoluteCornerSize(bottomRightCornerSize);
      return this;
    }

    /** Sets the size of the bottom right corner. */
    @NonNull
    public ShapeAppearanceBuilder setBottomRightCornerSize(
        @NonNull CornerSize bottomRightCornerSize) {
      this.bottomRightCornerSize = bottomRightCornerSize;
      return this;
    }

    /** Sets the size of all the corners. */
    @NonNull
    public ShapeAppearanceBuilder setAllCornerSizes(@Dimension float cornerSize) {
      // Gives all four corners the same absolute size, clockwise from top left; treatments are
      // left as they are.
      return setTopLeftCornerSize(cornerSize)
          .setTopRightCornerSize(cornerSize)
          .setBottomRightCornerSize(cornerSize)
          .setBottomLeftCornerSize(cornerSize);
    }

    /** Sets the size of all the corners. */
    @NonNull
    public ShapeAppearanceBuilder setAllCornerSizes(@NonNull CornerSize cornerSize) {
      // Every corner receives the same CornerSize object, so a relative size stays relative on
      // each corner.
      return setTopLeftCornerSize(cornerSize)
          .setTopRightCornerSize(cornerSize)
          .setBottomRightCornerSize(cornerSize)
          .setBottomLeftCornerSize(cornerSize);
    }

    /**
     * Returns the size carried by a rounded or cut corner treatment, or -1 when the treatment
     * has none.
     */
    private static float getTreatmentSize(@NonNull CornerTreatment cornerTreatment) {
      // Rounded is checked before cut; any other treatment gives -1.
      if (cornerTreatment instanceof RoundedCornerTreatment) {
        return ((RoundedCornerTreatment) cornerTreatment).radius;
      }
      if (cornerTreatment instanceof CutCornerTreatment) {
        return ((CutCornerTreatment) cornerTreatment).size;
      }
      return -1.0f;
    }

    @NonNull
    public ShapeAppearanceModel build() {
      // The model takes the builder's current references. Later builder calls replace fields
      // instead of changing those objects, so they don't reach the built model.
      return new ShapeAppearanceModel(this);
    }
  }

  /**
   * A shared relative size of 0.5, resolved against each shape's bounds when it is used.
   */
  public static final CornerSize halfRelativeCornerSize = new RelativeCornerSize(0.5f);

  /**
   * Both constructors shown here fill all twelve parts, so none of them starts out null.
   */
  @NonNull CornerTreatment topLeftCornerTreatment;
  @NonNull CornerTreatment topRightCornerTreatment;
  @NonNull CornerTreatment bottomRightCornerTreatment;
  @NonNull CornerTreatment bottomLeftCornerTreatment;

  @NonNull CornerSize topLeftCornerSize;
  @NonNull CornerSize topRightCornerSize;
  @NonNull CornerSize bottomRightCornerSize;
  @NonNull CornerSize bottomLeftCornerSize;

  @NonNull EdgeTreatment topEdge;
  @NonNull EdgeTreatment rightEdge;
  @NonNull EdgeTreatment bottomEdge;
  @NonNull EdgeTreatment leftEdge;

  /**
   * Builds a model with default treatments and edges and zero-size corners, the same values a
   * fresh builder holds.
   */
  public ShapeAppearanceModel() {
    topLeftCornerTreatment = ShapeAppearanceFactory.createDefaultCornerTreatment();
    topRightCornerTreatment = ShapeAppearanceFactory.createDefaultCornerTreatment();
    bottomRightCornerTreatment = ShapeAppearanceFactory.createDefaultCornerTreatment();
    bottomLeftCornerTreatment = ShapeAppearanceFactory.createDefaultCornerTreatment();

    topLeftCornerSize = new AbsoluteCornerSize(0);
    topRightCornerSize = new AbsoluteCornerSize(0);
    bottomRightCornerSize = new AbsoluteCornerSize(0);
    bottomLeftCornerSize = new AbsoluteCornerSize(0);

    topEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
    rightEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
    bottomEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
    leftEdge = ShapeAppearanceFactory.createDefaultEdgeTreatment();
  }

  private ShapeAppearanceModel(@NonNull ShapeAppearanceBuilder builder) {
    topLeftCornerTreatment = builder.topLeftCornerTreatment;
    topRightCornerTreatment = builder.topRightCornerTreatment;
    bottomRightCornerTreatment = builder.bottomRightCornerTreatment;
    bottomLeftCornerTreatment = builder.bottomLeftCornerTreatment;

    topLeftCornerSize = builder.topLeftCornerSize;
    topRightCornerSize = builder.topRightCornerSize;
    bottomRightCornerSize = builder.bottomRightCornerSize;
    bottomLeftCornerSize = builder.bottomLeftCornerSize;

    topEdge = builder.topEdge;
    rightEdge = builder.rightEdge;
    bottomEdge = builder.bottomEdge;
    leftEdge = builder.leftEdge;
  }

  /** Creates a new {@link ShapeAppearanceBuilder}. */
  @NonNull
  public static ShapeAppearanceBuilder builder() {
    return new ShapeAppearanceBuilder();
  }

  /** Creates a builder from a shape appearance style and an optional overlay style. */
  @NonNull
  public static ShapeAppearanceBuilder builder(
      @NonNull Context context,
      @StyleRes int shapeAppearanceResId,
      @StyleRes int shapeAppearanceOverlayResId) {
    // Builds from a style, using an absolute 0 as the corner size when neither the style nor the
    // overlay sets one.
    return builderFromStyle(
        context, shapeAppearanceResId, shapeAppearanceOverlayResId, /*defaultCornerSize=*/ 0);
  }

  @NonNull
  private static ShapeAppearanceBuilder builderFromStyle(
      Context context,
      @StyleRes int shapeAppearanceResId,
      @StyleRes int shapeAppearanceOverlayId,
      @Dimension int defaultCornerSize) {
    // Wraps the int fallback in an AbsoluteCornerSize and passes it on.
    return builderFromStyleOverlay(
        context,
        shapeAppearanceResId,
        shapeAppearanceOverlayId,
        new AbsoluteCornerSize(defaultCornerSize));
  }

  @NonNull
  private static ShapeAppearanceBuilder builderFromStyleOverlay(
      Context context,
      @StyleRes int shapeAppearanceResId,
      @StyleRes int shapeAppearanceOverlayId,
      @NonNull CornerSize defaultCornerSize) {
    // The overlay theme is layered over the base style, so its attributes win where both set one;
    // an overlay id of 0 means no overlay.
    Context contextWithShapeAppearance =
        new ContextThemeWrapper(context, shapeAppearanceResId);
    if (shapeAppearanceOverlayId != 0) {
      contextWithShapeAppearance =
          new ContextThemeWrapper(contextWithShapeAppearance, shapeAppearanceOverlayId);
    }
    TypedArray a =
        contextWithShapeAppearance.obtainStyledAttributes(R.styleable.ShapeAppearance);
    try {
      // Each corner's family falls back first to cornerFamily and then to 0. For example,
      // cornerFamily 1 with only cornerFamilyTopLeft set to 0 gives 0 at top left and 1 at the
      // other three corners.
      int cornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamily, 0);
      int cornerFamilyTopLeft =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
      int cornerFamilyTopRight =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
      int cornerFamilyBottomRight =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
      int cornerFamilyBottomLeft =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);

      // Sizes fall back the same way: a per-corner attribute, then cornerSize, then
      // defaultCornerSize.
      CornerSize allCornerSize =
          readCornerSize(a, R.styleable.ShapeAppearance_cornerSize, defaultCornerSize);
      CornerSize cornerSizeTopLeft =
          readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopLeft, allCornerSize);
      CornerSize cornerSizeTopRight =
          readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopRight, allCornerSize);
      CornerSize cornerSizeBottomRight =
          readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomRight, allCornerSize);
      CornerSize cornerSizeBottomLeft =
          readCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomLeft, allCornerSize);

      // Each corner setter applies the family's treatment before the size, so the styled size
      // replaces any size the treatment carried.
      return new ShapeAppearanceBuilder()
          .setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
          .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
          .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight)
          .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft);
    } finally {
      // Recycled in finally, so the TypedArray is released even when reading an attribute throws.
      a.recycle();
    }
  }

  /** Creates a builder from an xml attributes set. */
  @NonNull
  public static ShapeAppearanceBuilder builder(
      @NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // Builds from a view's XML attributes, with an absolute 0 as the fallback corner size.
    return builderFromAttributes(context, attrs, defStyleAttr, defStyleRes, /* defaultCornerSize= */ 0);
  }

  @NonNull
  public static ShapeAppearanceBuilder builderFromAttributes(
      @NonNull Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes,
      @Dimension int defaultCornerSize) {
    return builderFromAttributesOverlay(
        context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
  }

  @NonNull
  public static ShapeAppearanceBuilder builderFromAttributesOverlay(
      @NonNull Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes,
      @NonNull CornerSize defaultCornerSize) {
    // Only the two style references come from the view attributes; the corner values themselves
    // come from those styles. A missing reference reads as 0, which for the overlay means no
    // overlay.
    TypedArray a =
        context.obtainStyledAttributes(
            attrs, R.styleable.MaterialShape, defStyleAttr, defStyleRes);
    int shapeAppearanceResId =
        a.getResourceId(R.styleable.MaterialShape_shapeAppearance, 0);
    int shapeAppearanceOverlayResId =
        a.getResourceId(R.styleable.MaterialShape_shapeAppearanceOverlay, 0);
    // Recycled before the style lookup, because only the two ids were needed from it.
    a.recycle();

    return builderFromStyleOverlay(
        context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
  }

  /**
   * A dimension becomes an absolute size in whole pixels, so 8dp at density 2 gives 16. A fraction
   * becomes a relative size, so 50% gives 0.5. A missing attribute or any other value type returns
   * defaultValue.
   */
  @NonNull
  private static CornerSize readCornerSize(
      @NonNull TypedArray a, int index, @NonNull CornerSize defaultValue) {
    TypedValue value = a.peekValue(index);
    if (value == null) {
      return defaultValue;
    }
    if (value.type == TypedValue.TYPE_DIMENSION) {
      return new AbsoluteCornerSize(
          TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
    } else if (value.type == TypedValue.TYPE_FRACTION) {
      // With both bases set to 1, getFraction returns the raw fraction for plain and
      // parent-relative fractions alike.
      return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
    }
    return defaultValue;
  }

  @NonNull
  public EdgeTreatment getBottomEdge() {
    return bottomEdge;
  }

  @NonNull
  public CornerTreatment getBottomLeftCornerTreatment() {
    return bottomLeftCornerTreatment;
  }

  @NonNull
  public CornerSize getBottomLeftCornerSize() {
    return bottomLeftCornerSize;
  }

  @NonNull
  public CornerTreatment getBottomRightCornerTreatment() {
    return bottomRightCornerTreatment;
  }

  @NonNull
  public CornerSize getBottomRightCornerSize() {
    return bottomRightCornerSize;
  }

  @NonNull
  public EdgeTreatment getLeftEdge() {
    return leftEdge;
  }

  @NonNull
  public EdgeTreatment getRightEdge() {
    return rightEdge;
  }

  @NonNull
  public EdgeTreatment getTopEdge() {
    return topEdge;
  }

  @NonNull
  public CornerTreatment getTopLeftCornerTreatment() {
    return topLeftCornerTreatment;
  }

  @NonNull
  public CornerSize getTopLeftCornerSize() {
    return topLeftCornerSize;
  }

  @NonNull
  public CornerTreatment getTopRightCornerTreatment() {
    return topRightCornerTreatment;
  }

  @NonNull
  public CornerSize getTopRightCornerSize() {
    return topRightCornerSize;
  }

  /**
   * Returns whether all edges are plain {@link EdgeTreatment}s, all corners are
   * {@link RoundedCornerTreatment}s and all corner sizes resolve to the same value for the given
   * bounds.
   */
  public boolean isRoundRect(@NonNull RectF bounds) {
    // Uses exact class equality, so an edge that is any subclass of EdgeTreatment makes this
    // false.
    boolean hasOpposedEdges =
        leftEdge.getClass().equals(EdgeTreatment.class)
            && rightEdge.getClass().equals(EdgeTreatment.class)
            && topEdge.getClass().equals(EdgeTreatment.class)
            && bottomEdge.getClass().equals(EdgeTreatment.class);
    // Sizes are compared after they are resolved against bounds, so an absolute corner and a
    // relative corner count as equal when they resolve to the same value. The comparison is exact
    // float equality.
    float topLeftCornerResolvedSize = topLeftCornerSize.getCornerSize(bounds);
    boolean hasEqualCornerSizes =
        topRightCornerSize.getCornerSize(bounds) == topLeftCornerResolvedSize
            && bottomLeftCornerSize.getCornerSize(bounds) == topLeftCornerResolvedSize
            && bottomRightCornerSize.getCornerSize(bounds) == topLeftCornerResolvedSize;
    // Unlike the edge test, instanceof also accepts subclasses of RoundedCornerTreatment.
    boolean hasRoundedCorners =
        topRightCornerTreatment instanceof RoundedCornerTreatment
            && topLeftCornerTreatment instanceof RoundedCornerTreatment
            && bottomRightCornerTreatment instanceof RoundedCornerTreatment
            && bottomLeftCornerTreatment instanceof RoundedCornerTreatment;
    // All three conditions must hold. For example, four rounded corners of equal size with one cut
    // edge still give false.
    return hasOpposedEdges && hasEqualCornerSizes && hasRoundedCorners;
  }

  /** Creates a new builder from this model. */
  @NonNull
  public ShapeAppearanceBuilder toBuilder() {
    // The new builder starts from this model's current parts, and setters on it leave this model
    // unchanged.
    return new ShapeAppearanceBuilder(this);
  }

  @NonNull
  public ShapeAppearanceModel withCornerSize(@NonNull CornerSize cornerSize) {
    // Returns a copy with all four sizes replaced; treatments and edges are kept.
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  @NonNull
  public ShapeAppearanceModel withCornerSize(@Dimension float cornerSize) {
    // Works like the CornerSize overload, with the float wrapped as an absolute size.
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  @NonNull
  public ShapeAppearanceModel withTransformedCornerSizes(
      @NonNull CornerSizeTransform transformer) {
    // Each corner's current size goes through transformer once. The copy keeps this model's
    // treatments and edges, and this model is left unchanged.
    return toBuilder()
        .setTopLeftCornerSize(transformer.apply(getTopLeftCornerSize()))
        .setTopRightCornerSize(transformer.apply(getTopRightCornerSize()))
        .setBottomLeftCornerSize(transformer.apply(getBottomLeftCornerSize()))
        .setBottomRightCornerSize(transformer.apply(getBottomRightCornerSize()))
        .build();
  }
}
