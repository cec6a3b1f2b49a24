// Stand-in for the bpf UI library's RotateProgress: an ImageView that spins its image while started.
package com.bpf.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotateProgress extends ImageView {
    private RotateAnimation animation;

    public RotateProgress(Context context) {
        super(context);
    }

    public RotateProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (animation == null) {
            animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new LinearInterpolator());
            startAnimation(animation);
        }
    }

    public void stop() {
        if (animation != null) {
            clearAnimation();
            animation = null;
        }
    }
}
