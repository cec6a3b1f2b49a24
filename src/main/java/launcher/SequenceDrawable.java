/*
 * Drawable that lays out a list of child drawables left to right with fixed spacing, scaled
 * uniformly to fit its bounds. setContent sums the widths plus the gaps between children and takes
 * the tallest child as the intrinsic size. setBounds derives one scale factor from these and sizes
 * each child at the origin. draw moves the canvas by each child's scaled width plus spacing. Alpha
 * and color filter are forwarded to every child.
 */
package launcher;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Iterator;
import java.util.List;

public class SequenceDrawable extends Drawable {

    private List<Drawable> drawables;
    private int spacing;
    /**
     * Stays 1 until setBounds computes a fit.
     */
    private float scale = 1f;
    private int totalWidth;
    private int maxHeight;

    public SequenceDrawable(int spacing, List<Drawable> drawables) {
        setContent(spacing, drawables);
    }

    @Override
    public void setAlpha(final int alpha) {
        forEachDrawable(new ItemAction<Drawable>() {
            @Override
            public void apply(Drawable drawable) {
                drawable.setAlpha(alpha);
            }
        });
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        forEachDrawable(new ItemAction<Drawable>() {
            @Override
            public void apply(Drawable drawable) {
                drawable.setColorFilter(cf);
            }
        });
    }

    @Override
    public int getOpacity() {
        // Opacity is taken from the first child only, and is translucent when there are no
        // children.
        return (drawables == null || drawables.isEmpty()) ? PixelFormat.TRANSLUCENT : drawables.get(0).getOpacity();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawables == null) {
            return;
        }
        int save = canvas.save();
        // Children have bounds at the origin, so the canvas is first moved to this drawable's
        // top-left corner.
        canvas.translate(getBounds().left, getBounds().top);
        drawChildren(canvas);
        // Restoring drops the per-child translations made in drawChildren.
        canvas.restoreToCount(save);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The smaller ratio keeps the aspect ratio. For example, intrinsic 100x20 in 50x20 bounds
        // gives min(0.5, 1.0) = 0.5. The row is anchored at the top-left, not centered.
        scale = Math.min((float) (right - left) / totalWidth, (float) (bottom - top) / maxHeight);
        forEachDrawable(new ItemAction<Drawable>() {
            @Override
            public void apply(Drawable drawable) {
                drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale));
            }
        });
    }

    @Override
    public int getIntrinsicWidth() {
        return totalWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return maxHeight;
    }

    public void setContent(int spacing, List<Drawable> drawables) {
        this.spacing = spacing;
        this.drawables = drawables;
        this.maxHeight = 0;
        this.totalWidth = 0;
        if (drawables == null || drawables.isEmpty()) {
            return;
        }
        // Spacing is added only between children. Three 10-wide children with spacing 2 give a
        // total width of 34.
        for (Iterator<Drawable> iterator = drawables.iterator(); iterator.hasNext(); ) {
            Drawable drawable = iterator.next();
            this.totalWidth += drawable.getIntrinsicWidth();
            if (iterator.hasNext()) {
                totalWidth += spacing;
            }
            maxHeight = Math.max(maxHeight, drawable.getIntrinsicHeight());
        }
        // New children take the current bounds and scale, and the row is drawn again.
        Rect bounds = getBounds();
        if (!bounds.isEmpty()) {
            setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        invalidateSelf();
    }

    private void drawChildren(Canvas canvas) {
        if (drawables == null) {
            return;
        }
        for (Iterator<Drawable> iterator = drawables.iterator(); iterator.hasNext(); ) {
            Drawable drawable = iterator.next();
            drawable.draw(canvas);
            if (iterator.hasNext()) {
                // Spacing is scaled too, matching totalWidth, which included it.
                canvas.translate((drawable.getIntrinsicWidth() + spacing) * scale, 0);
            }
        }
    }

    private void forEachDrawable(ItemAction<Drawable> action) {
        if (drawables == null) {
            return;
        }
        for (Drawable drawable : drawables) {
            action.apply(drawable);
        }
    }

    /**
     * Lets setAlpha, setColorFilter and setBounds share the null-safe loop in forEachDrawable.
     */
    private interface ItemAction<T> {
        void apply(T item);
    }
}
