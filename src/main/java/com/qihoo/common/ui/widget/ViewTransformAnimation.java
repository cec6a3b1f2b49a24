package com.qihoo.common.ui.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Applies rotation, scale and translation to a view through a zero-length animation that is never
 * cleared, and invalidates the parent over the old and new bounds on each change.
 */
public class ViewTransformAnimation extends Animation {
  /**
   * Views are weak keys, so an entry goes away once its view is collected.
   */
  private static final WeakHashMap<View, ViewTransformAnimation> animators =
      new WeakHashMap<View, ViewTransformAnimation>();

  /**
   * Compares the API level with 11; ViewPropertyCompat uses this flag to choose between this
   * animation and the view's own property setters.
   */
  public static final boolean preHoneycomb = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

  public static ViewTransformAnimation ofView(View view) {
    ViewTransformAnimation anim = animators.get(view);
    // A cached instance is reused only while it is still the view's current animation; otherwise a
    // new one is created and attached in its place.
    if (anim == null || anim != view.getAnimation()) {
      anim = new ViewTransformAnimation(view);
      animators.put(view, anim);
    }

    return anim;
  }

  // views
  private final WeakReference<View> targetRef;

  // transformations
  private final Camera camera = new Camera();
  private float alpha = 1.0f;
  private float scaleX = 1.0f, scaleY = 1.0f;
  private float rotationX, rotationY, rotation;
  private float pivotX, pivotY;
  private boolean hasPivot;
  private float translationX, translationY;

  // Boundary matrix, and temporary bounds and matrix, used for
  // transforming the view's boundary matrix to update the invalidation area.
  private final RectF lastBounds = new RectF();
  private final RectF tempBounds = new RectF();
  private final Matrix matrix = new Matrix();

  // whenever we set a property, record new invalidation area
  // whenever we exit a set block, record that as the new invalidation area
  // to consider (that happens when a property which affects the
  // bounding area is set to a new value

  private ViewTransformAnimation(View view) {
    // Zero duration with fill-after keeps the last transformation applied for as long as the
    // animation stays on the view.
    setDuration(0);
    setFillAfter(true);
    // Attach to the view so the transformation is applied to it.
    view.setAnimation(ViewTransformAnimation.this);

    targetRef = new WeakReference<View>(view);
  }

  /**
   * Each setter records the bounds before the change and invalidates after it, so both the old and
   * the new area get redrawn. Setting the current value again does nothing.
   */
  public void setRotation(float rotation) {
    if (this.rotation != rotation) {
      captureBounds();
      this.rotation = rotation;
      invalidateBounds();
    }
  }
  
  public void setScaleX(float scaleX) {
    if (this.scaleX != scaleX) {
      captureBounds();
      this.scaleX = scaleX;
      invalidateBounds();
    }
  }
  
  public void setTranslationY(float y) {
    if (translationY != y) {
      captureBounds();
      translationY = y;
      invalidateBounds();
    }
  }
  
  private void captureBounds() {
    View target = targetRef.get();
    if (target != null) {
      computeBounds(lastBounds, target);
    }
  }
  
  private void invalidateBounds() {
    final View target = targetRef.get();
    if (target != null && target.getParent() != null) {
      final RectF bounds = tempBounds;
      computeBounds(bounds, target);
      // The union covers the area the view has left as well as the one it now occupies.
      bounds.union(lastBounds);
      final View parent = (View) target.getParent();
      // Floor and ceil round outward, so fractional edges are still inside the dirty rectangle.
      parent.invalidate((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
          (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
    }
  }
  
  /**
   * Computes the 4 boundary pixels of the view in its local space, then
   * passes this through the transformation matrix we've built, and finally
   * offsets by the current view position and writes the 4 boundary pixels
   * back into bounds
   */
  private void computeBounds(RectF bounds, View target) {
    // left, top, right, bottom
    bounds.set(0, 0, target.getWidth(), target.getHeight());

    final Matrix matrix = this.matrix;
    matrix.reset();

    buildMatrix(matrix, target);

    matrix.mapRect(bounds);
    bounds.offset(target.getLeft(), target.getTop());

    // Keeps left <= right and top <= bottom before the rectangle is used as an invalidation area.
    if (bounds.right < bounds.left) {
      final float t = bounds.right;
      bounds.right = bounds.left;
      bounds.left = t;
    }
    if (bounds.bottom < bounds.top) {
      final float t = bounds.top;
      bounds.top = bounds.bottom;
      bounds.bottom = t;
    }
  }

  private void buildMatrix(Matrix matrix, View target) {
    final float w = target.getWidth(), h = target.getHeight();
    final float px, py;
    if (hasPivot) {
      px = pivotX;
      py = pivotY;
    } else {
      // With no pivot set, the view's center is used.
      px = w / 2f;
      py = h / 2f;
    }

    final float rx = rotationX, ry = rotationY, r = rotation;
    // This is really rotateZ provided as a value to the rotation[X|Y]
    // property by the view.
    if (rx != 0 || ry != 0 || r != 0) {
      final Camera c = camera;
      c.save();
      c.rotateX(rx);
      c.rotateY(ry);
      // Z rotation is negated to match the direction of View rotation.
      c.rotateZ(-r);
      c.getMatrix(matrix);
      c.restore();

      // Moves the pivot to the origin before the rotation and back after it, so the view rotates
      // about the pivot.
      matrix.preTranslate(-px, -py);
      matrix.postTranslate(px, py);
    }

    final float sx = scaleX, sy = scaleY;
    if (sx != 1.0f || sy != 1.0f) {
      matrix.postScale(sx, sy);
      // Shifts the result so the pivot stays in place. With w=100, px=50 and sx=2, the pivot maps
      // to 100 and is moved by -(0.5)*(200-100) = -50, back to 50.
      matrix.postTranslate(-(px / w) * (sx * w - w), -(py / h) * (sy * h - h));
    }

    // Translation comes last and is not affected by rotation or scale.
    matrix.postTranslate(translationX, translationY);
  }
  
  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    final View target = targetRef.get();
    if (target != null) {
      t.setAlpha(alpha);
      buildMatrix(t.getMatrix(), target);
    }
  }
}
