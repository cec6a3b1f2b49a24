/*
 * Shows a full-screen notice with an entry animation and two choices, restart or exit, and both of
 * them end the process. Each button first plays a quit animation, and the chosen action runs from
 * the listener's end callback, so the process is killed only after that animation completes. The
 * back key is swallowed, which leaves the two buttons as the only way out.
 */
package com.qihoo.browser.plugin.dangerous;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.qh.mse.R;
import com.qihoo.browser.launcher.LauncherApplication;

public class DangerousPluginNotifyActivity extends Activity {

    /**
     * Set on the first onResume so the entry animation is not replayed each time the screen
     * returns from the background. It is not saved in the bundle, so a recreated activity plays
     * the animation again.
     */
    private boolean animationPlayed;
    protected View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dangerous_plugin_notify);
        contentView = findViewById(R.id.dangerousContent);

        findViewById(R.id.restartFromDangerous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartApp();
            }
        });

        findViewById(R.id.exitFromDangerous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!animationPlayed) {
            animationPlayed = true;
            // The entry animation uses the base listener, whose end action is empty, so when it
            // ends the animation is only cancelled.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.dangerous_plugin_notify);
            animation.setAnimationListener(new ExitAnimationListener());
            contentView.startAnimation(animation);
        }
    }

    private void startQuitAnimation(ExitAnimationListener animationListener) {
        Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.dangerous_plugin_notify_quit);
        exitAnimation.setAnimationListener(animationListener);
        contentView.startAnimation(exitAnimation);
    }

    private void exitApp() {
        startQuitAnimation(new ExitAnimationListener() {
            @Override
            void onAnimationEndAction() {
                exitProcess();
            }
        });
    }

    protected void exitProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private void restartApp() {
        startQuitAnimation(new ExitAnimationListener() {
            @Override
            void onAnimationEndAction() {
                performRestart();
            }
        });
    }

    /**
     * The launcher activity is requested before the process is killed, because nothing after
     * killProcess is sure to run. The cast assumes the application object is a
     * LauncherApplication.
     */
    private void performRestart() {
        LauncherApplication application = (LauncherApplication) getApplication();
        application.openLauncherActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
    }

    // Cancels the finished animation and then runs onAnimationEndAction.
    private static class ExitAnimationListener implements Animation.AnimationListener {
        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            animation.cancel();
            onAnimationEndAction();
        }

        /**
         * Empty hook that the quit listeners in exitApp and restartApp override.
         */
        void onAnimationEndAction() {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }
    }
}
