/*
 * Runs a Runnable that posts itself again on this view's handler. Each run adds 30 degrees to the
 * square's rotation and reschedules after delay. Attaching starts the loop unless release has been
 * called, and detaching removes the pending run. release both removes it and blocks any later
 * restart.
 */
package com.qihoo.common.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A turning square above a line of text. The square turns one step every delay ms while the view
 * is attached, until release.
 */
public class PluginLoadingView extends LinearLayout {
    private final View indicator;
    private final TextView textView;
    /**
     * In ms. setDelay changes only the next post, so a new value takes effect one step later
     * without restarting the loop.
     */
    private int delay = 80;
    private boolean released;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Twelve 30-degree steps make one turn, so at 80 ms a full turn takes 960 ms. The
            // modulo keeps the rotation within 0 to 359.
            indicator.setRotation((indicator.getRotation() + 30) % 360);
            postDelayed(this, delay);
        }
    };

    public PluginLoadingView(Context context) {
        this(context, null);
    }

    public PluginLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp in pixels. At density 2.0 the square is 48 px and the text sits 24 px below it.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        indicator = new View(context);
        indicator.setBackgroundColor(0xff3bb24a);
        addView(indicator, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(0, size / 2, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setLoadingText(CharSequence text) {
        textView.setText(text);
    }

    /** Stops the animation for good. */
    public void release() {
        released = true;
        removeCallbacks(step);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!released) {
            // Removing first keeps repeated attaches from stacking two loops, which would double
            // the speed.
            removeCallbacks(step);
            postDelayed(step, delay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
