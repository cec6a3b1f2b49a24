/*
 * Edits a private copy of one child's ConstraintLayout.LayoutParams through chained calls and
 * writes it to the view only in apply(), so nothing reaches the view until then. Each connect
 * replaces that side's anchor, and apply validates the copy before handing it over.
 */
package androidx.constraintlayout.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the constraints of one child of a ConstraintLayout in code: connect its sides, size it and
 * apply; select(View) moves on to the next child.
 */
public class ViewConstraints {
    private View view;
    /**
     * Working copy: the view keeps its old params until apply() installs this very object.
     */
    private ConstraintLayout.LayoutParams params;

    public ViewConstraints(View view) {
        select(view);
    }

    /** Starts on another child; nothing set so far carries over. */
    public ViewConstraints select(View view) {
        this.view = view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Copying instead of reusing lp keeps edits made before apply() off the live params. A
        // null lp, or params of another layout type, starts from WRAP_CONTENT both ways with no
        // constraints.
        params = lp instanceof ConstraintLayout.LayoutParams
                ? new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) lp)
                : new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    /** Connects side of the view to targetSide of the view targetId (or the parent) with a margin. */
    public ViewConstraints connect(int side, int targetId, int targetSide, int margin) {
        // Each side has two target fields, one for the same side of the target and one for the
        // opposite side, and setting one clears its pair. Any targetSide other than the same side
        // counts as the opposite one. For example, connect(LEFT, id, RIGHT, 8) sets leftToRight =
        // id, leftToLeft = UNSET and leftMargin = 8.
        switch (side) {
            case ConstraintSet.LEFT:
                if (targetSide == ConstraintSet.LEFT) {
                    params.leftToLeft = targetId;
                    params.leftToRight = ConstraintSet.UNSET;
                } else {
                    params.leftToRight = targetId;
                    params.leftToLeft = ConstraintSet.UNSET;
                }
                params.leftMargin = margin;
                break;
            case ConstraintSet.RIGHT:
                if (targetSide == ConstraintSet.RIGHT) {
                    params.rightToRight = targetId;
                    params.rightToLeft = ConstraintSet.UNSET;
                } else {
                    params.rightToLeft = targetId;
                    params.rightToRight = ConstraintSet.UNSET;
                }
                params.rightMargin = margin;
                break;
            case ConstraintSet.TOP:
                if (targetSide == ConstraintSet.TOP) {
                    params.topToTop = targetId;
                    params.topToBottom = ConstraintSet.UNSET;
                } else {
                    params.topToBottom = targetId;
                    params.topToTop = ConstraintSet.UNSET;
                }
                params.topMargin = margin;
                break;
            case ConstraintSet.BOTTOM:
                if (targetSide == ConstraintSet.BOTTOM) {
                    params.bottomToBottom = targetId;
                    params.bottomToTop = ConstraintSet.UNSET;
                } else {
                    params.bottomToTop = targetId;
                    params.bottomToBottom = ConstraintSet.UNSET;
                }
                params.bottomMargin = margin;
                break;
            default:
                throw new IllegalArgumentException("side " + side);
        }
        return this;
    }

    /** Width in pixels; 0 stretches it between its constraints. */
    public ViewConstraints constrainWidth(int width) {
        params.width = width;
        return this;
    }

    /** Height in pixels; 0 stretches it between its constraints. */
    public ViewConstraints constrainHeight(int height) {
        params.height = height;
        return this;
    }

    /** Applies what was set to the view. */
    public void apply() {
        // validate() runs on the finished copy before setLayoutParams hands that same object to
        // the view. Later connect or constrain calls made without select() therefore change params
        // the view already holds.
        params.validate();
        view.setLayoutParams(params);
    }
}
