/*
 * Draws a row of DOTS circles and enlarges one at a time. startLoading runs a ValueAnimator whose
 * value, kept in phase, climbs from 0 to DOTS over duration ms per dot and repeats without end.
 * Each update redraws, and onDraw turns phase into one radius per dot. onMeasure reserves room for
 * every dot at its largest size, so a growing dot never leaves the view.
 */
package com.qihoo.browser.plugin.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots that grow and shrink in turn while loading.
 */
public class LoadingAnimView extends View {
    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleRadius = 10;
    private int duration = 500;
    private float scaleDelta = 0.3f;
    private float phase;
    private ValueAnimator animator;

    public LoadingAnimView(Context context) {
        super(context);
        paint.setColor(0xff23a4f9);
    }

    public LoadingAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff23a4f9);
    }

    public void setCircleRadius(int px) {
        circleRadius = px;
        requestLayout();
    }

    public void setDuration(int ms) {
        duration = ms;
    }

    public void setCircleScaleDelta(float delta) {
        scaleDelta = delta;
    }

    public void startLoading(int delay) {
        // Cancelling any running animator first means only one animator ever writes phase.
        stopLoading();
        animator = ValueAnimator.ofFloat(0f, DOTS);
        animator.setDuration((long) duration * DOTS);
        animator.setStartDelay(delay);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // At phase 0 every dot has d of at least 0.5 in onDraw, so all dots go back to resting
        // size.
        phase = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With radius 10 and delta 0.3 the largest radius is 13, so the width is 13*2*3 + 10*2 =
        // 98 and the height 26; the gap between dots is one resting radius.
        int max = (int) Math.ceil(circleRadius * (1 + scaleDelta));
        setMeasuredDimension(resolveSize(max * 2 * DOTS + circleRadius * (DOTS - 1), widthMeasureSpec),
                resolveSize(max * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = circleRadius * (1 + scaleDelta);
        float step = max * 2 + circleRadius;
        float left = (getWidth() - (step * DOTS - circleRadius)) / 2f + max;
        for (int i = 0; i < DOTS; i++) {
            // Dot i grows only while phase lies between i and i+1. At phase 1.25, dot 1 has d 0.25
            // and scale 1 + 0.3*0.5 = 1.15, peaking at 1.3 when phase is 1.5, while dots 0 and 2
            // stay at scale 1.
            float d = Math.abs(phase - i - 0.5f);
            float scale = d < 0.5f ? 1 + scaleDelta * (1 - d * 2) : 1;
            canvas.drawCircle(left + step * i, getHeight() / 2f, circleRadius * scale, paint);
        }
    }
}
