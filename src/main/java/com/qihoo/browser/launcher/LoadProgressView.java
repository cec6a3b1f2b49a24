/*
 * Draws a centered "loading text N%" label, where N grows with the time elapsed since the last
 * restart or acceleration. Each draw schedules the next one until N reaches 100. restart begins a
 * slow phase from 49 that stops at 90, and accelerateToComplete switches to a five-times-faster
 * step that may reach 100.
 */
package com.qihoo.browser.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.qh.mse.R;
import com.qihoo.browser.util.SystemInfo;

public class LoadProgressView extends View {

    private Paint paint;
    private String loadingText;
    private long startTime;
    private int progress;
    private Rect textBounds;
    private boolean accelerated = false;
    private int baseProgress;


    public LoadProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public LoadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadProgressView(Context context) {
        this(context, null);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setTextSize(SystemInfo.getDensity() * 12);
        paint.setAntiAlias(true);
        paint.setColor(0xff595959);
        paint.setTextAlign(Paint.Align.CENTER);
        loadingText = getResources().getString(R.string.browser_loading_text);
        textBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long elapsedTime = SystemClock.elapsedRealtime();
        final int stepTime = accelerated ? 20 : 100;
        // Example: after restart, baseProgress is 49 and one point is added per 100 ms, so after 2
        // s the value is 49 + 20 = 69, and from about 4.1 s on it is capped at 90. Before the
        // first restart, startTime is 0, so the large elapsedRealtime value is capped at 90
        // straight away.
        this.progress = baseProgress + Math.round((float)(elapsedTime - startTime) / stepTime);
        if (!accelerated) {
            this.progress = progress <= 90 ? progress : 90;
        } else {
            this.progress = progress > 100 ? 100 : progress;
        }
        String text = loadingText + ' ' + String.valueOf(progress) + '%';
        paint.getTextBounds(text, 0, text.length(), textBounds);
        int textHeight = textBounds.bottom - textBounds.top;
        // The text is centered horizontally by the CENTER alignment. The baseline sits half the
        // text height below the view's center, which centers it vertically.
        canvas.drawText(text, getWidth() / 2.00f, getHeight() / 2.00f + textHeight/2.0f, paint);
        super.onDraw(canvas);
        // Only the accelerated mode can reach 100. In the slow mode the view keeps redrawing at 90
        // until accelerateToComplete is called.
        if (progress < 100) {
            postInvalidate();
        }
    }

    public void restart() {
        startTime = SystemClock.elapsedRealtime();
        accelerated = false;
        baseProgress = 49;
        postInvalidate();
    }

    /**
     * Switches to the fast step so the progress runs up to 100%.
     *
     * @return time in milliseconds the accelerated progress needs to reach 100%
     */
    public int accelerateToComplete() {
        accelerated = true;
        startTime = SystemClock.elapsedRealtime();
        baseProgress = progress;
        // Uses the last drawn progress as the new base. Example: at 90, (100 - 90) × 20 = 200 ms,
        // which matches ten 20 ms steps.
        return (100 - progress) * 20;
    }
}
