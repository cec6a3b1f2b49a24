/*
 * Entry activity that picks one of three start paths and then hands the launch intent to the
 * browser activity through RePlugin. If the stored user agreement is outdated, it shows a guide
 * pager and, when needed, a privacy dialog. If the browser still needs installing, it shows a
 * loading animation while BrowserLoader works. Otherwise it prepares the plugin and launches,
 * after an optional splash. launchIfReady forwards the intent only once launchReady and
 * loadComplete are both true, so whichever of consent or loading finishes last triggers the
 * launch.
 */
package com.qihoo.browser.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qh.mse.R;
import com.qihoo.browser.LauncherHelper;
import com.qihoo.browser.plugin.AppContextHolder;
import com.qihoo.browser.plugin.PluginRegistry;
import com.qihoo.browser.plugin.PluginShortcutHelper;
import com.qihoo.browser.util.DottingUtil;
import com.qihoo.browser.util.IntentExtras;
import com.qihoo.browser.util.LaunchUtil;
import com.qihoo.browser.util.SystemInfo;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo360.replugin.RePlugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import launcher.AppInitializer;
import launcher.AppPrefs;
import launcher.PerfTimerFactory;
import launcher.MainHandler;
import launcher.PrivacyConsent;
import launcher.PerfTimer;
import launcher.WindowUtils;

public class LauncherActivity extends Activity implements BrowserLoader.LoadListener {
    /**
     * Static and volatile, so only the first LauncherActivity created in the process shows the
     * splash: onCreate reads it once and clears it.
     */
    public static volatile boolean splashPending = true;

    private BrowserLoader browserLoader;
    private LoadProgressView loadProgressView;
    /**
     * Starts true. The guide path clears it, and it is set again once the user agreement is
     * accepted or not required.
     */
    private boolean launchReady = true;
    /**
     * Set when no install is needed, or when BrowserLoader reports success.
     */
    private boolean loadComplete = false;
    /**
     * Forwarded to the browser and to the add-site screen as the "showGuideBefore" extra.
     */
    private boolean guideShown = false;

    private PerfTimer perf = PerfTimerFactory.create("LauncherActivity", false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        perf.begin();

        // Captured before clearing, so this instance still knows whether it is the first one.
        final boolean showSplashScreen = splashPending;
        splashPending = false;

        LaunchUtil.processLaunchIntent(getIntent(), showSplashScreen);

        WindowUtils.setTranslucentStatus(this, true);
        WindowUtils.disableDisplayCutoutFullscreen(this);
        WindowUtils.setStatusBarDarkMode(this, true);

        LaunchTimeHelper.putStartTimestamp(getIntent());

        // report桌面入口
        if (getIntent() != null && "com.qihoo.browser.action.SHORTCUT2".equals(getIntent().getAction())) {
            DottingUtil.onEvent("Desktop_add_icon_onclick");
        }

        browserLoader = new BrowserLoader(this, this);
        // With an outdated agreement the launch waits for consent. Loading starts either in
        // onResume, once PrivacyConsent no longer requires consent, or from the privacy dialog.
        if (AppPrefs.getInstance().isUserAgreementOutdated()) {
            launchReady = false;
            guideShown = true;
            setContentView(R.layout.activity_launcher);
            setupGuide();
            return;
        }

        // When an install is needed, launchReady stays true, so the launch happens when
        // onLoadSucceeded sets loadComplete; onResume starts the load.
        if (browserLoader.needsInstall()) {
            setContentView(R.layout.activity_launcher);
            showLoadingAnimation();
            return;
        }

        loadComplete = true;

        browserLoader.preparePlugin();

        // The splash appears only on the first creation, and is skipped only when the action is
        // SHORTCUT2 and the categories include LAUNCHER.
        if (showSplashScreen && (!"com.qihoo.browser.action.SHORTCUT2".equals(getIntent().getAction())
                || getIntent().getCategories() == null || !getIntent().getCategories().contains(Intent.CATEGORY_LAUNCHER))) {
            ImageView splashView = new ImageView(this) {
                boolean splashDrawn = false;

                @Override
                protected void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);

                    // 首次绘制后延迟启动，保证闪屏已显示
                    if (!splashDrawn) {
                        // The flag stops later redraws from posting more launches; exactly one
                        // launch is posted, 200 ms after the first frame.
                        splashDrawn = true;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchIfReady();
                            }
                        }, 200);
                    }
                }
            };
            splashView.setBackgroundResource(R.drawable.splash_default);

            setContentView(splashView);
            return;
        }

        launchIfReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to this activity, so loading starts as soon as consent is
        // no longer required and nothing has loaded yet.
        if (!PrivacyConsent.isRequired()
                && !loadComplete
                && browserLoader != null) {
            browserLoader.startLoad();
        }
    }

    @Override
    protected void onDestroy() {
        // browserLoader is assigned before every early return in onCreate, so it is set by the
        // time the activity is destroyed.
        browserLoader.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LaunchUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private Uri getReferrerUri() {
        // getReferrer exists only from API 22; older devices get null, which every caller treats
        // as no referrer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return getReferrer();
        } else {
            return null;
        }
    }

    public void launchBrowser() {
        if (PluginShortcutHelper.dispatchIntent(this, getIntent())) {
            PluginShortcutHelper.reportShortcutLaunch(getIntent());
            return;
        }

        if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
                Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            Serializable message = getIntent().getSerializableExtra("key_message");

            Uri referrer = getReferrerUri();
            boolean referredByAndroid = (referrer == null || referrer.toString() == null) ? false
                    : referrer.toString().equals("android-app://android");

            if (!isTaskRoot() && message == null && !referredByAndroid) {
                return;
            }
        }

        // Works on a copy, so the rewrites below leave this activity's own intent unchanged; the
        // later checks still read the original.
        Intent intent = new Intent(getIntent());
        Uri uri = intent.getData();
        if (uri != null && "content".equals(uri.getScheme())) {
            // Passes read access to a content URI on to the receiving activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The handlers run in order: plugin routing, then LaunchUtil interception, then the
        // add-shortcut redirect. The first one that claims the intent ends the launch.
        if (handlePluginIntent(intent)) {
            return;
        }

        if (LaunchUtil.interceptLaunch(this, getIntent())) {
            return;
        }

        if (handleAddShortcut(intent)) {
            return;
        }


        // A text-selection PROCESS_TEXT intent becomes a web search. The selected text becomes the
        // query, or "" if absent. The caller is added as referrer when known, and "text_selection"
        // marks where the intent came from.
        if ("android.intent.action.PROCESS_TEXT".equals(intent.getAction())) {
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            String query = (text != null) ? text.toString() : "";
            intent.setAction(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, query);
            Uri referrerUri = getReferrerUri();
            if (referrerUri != null) {
                String referrer = referrerUri.toString();
                intent.putExtra("android.intent.extra.REFERRER", referrer != null ? referrer : "");
            }
            intent.putExtra("text_selection", true);
        }

        // Every remaining intent targets BrowserActivity. Before Android N it also starts a fresh
        // task, clearing any old one.
        intent.setComponent(new ComponentName("solrador", "com.qihoo.browser.BrowserActivity"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.putExtra("showGuideBefore", guideShown);

        Uri referUri = getReferrerUri();
        if (referUri != null && referUri.toString() != null) {
            // The referrer is forwarded only for home-screen MAIN/LAUNCHER starts.
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                intent.putExtra("launch_referer", referUri.toString());
            }
        }

        try {
            // Clears FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, which may have been copied from the
            // launch intent.
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            RePlugin.startActivity(this, intent);
            overridePendingTransition(0, 0);
        } catch (SecurityException e) {
            uri = intent.getData();
            if (uri == null || !"content".equals(uri.getScheme())) {
                e.printStackTrace();
                throw e;
            }
            DottingUtil.onErrorSafe(this, e, null);
            Toast.makeText(getApplicationContext(), R.string.launch_content_uri_failed, Toast.LENGTH_LONG).show();
            intent.setDataAndType(null, intent.getType());
            RePlugin.startActivity(this, intent);
        }
    }

    @Override
    public void onLoadFailed() {
        Toast.makeText(this, "初始化失败", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onLoadSucceeded() {
        loadComplete = true;

        // When the progress bar exists, the launch waits for the delay returned by
        // accelerateToComplete, so the bar visibly reaches the end first.
        if (loadProgressView != null) {
            int delay = loadProgressView.accelerateToComplete();
            MainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchIfReady();
                }
            }, delay);
        } else {
            launchIfReady();
        }
    }

    public boolean launchIfReady() {
        // Returns false with no side effects until both flags hold and the activity is not
        // finishing; the privacy dialog uses false to show the loading screen instead.
        if (!launchReady || !loadComplete || isFinishing())
            return false;

        prepareLaunch();

        // When LauncherHelper is enabled, it takes this activity, and nothing is forwarded or
        // finished here.
        if (LauncherHelper.isEnabled()) {
            LauncherHelper.requireActivity(this);
            perf.end();
            return true;
        }

        launchBrowser();

        // A false finishOnLaunch keeps this activity open for one launch only, since the flag is
        // set back to true right after.
        if (LaunchUtil.finishOnLaunch) {
            finish();
        }
        LaunchUtil.finishOnLaunch = true;

        perf.end();
        return true;
    }

    private void prepareLaunch() {
    }

    public boolean handlePluginIntent(Intent intent) {
        return PluginRegistry.launchPlugin(this, intent);
    }

    public boolean handleAddShortcut(Intent intent) {
        // Only a SHORTCUT2 action whose "target_activity" names AddShortCutActivity is redirected,
        // to AddGridSiteActivity. Clear-top and new-task replace all existing flags.
        if (intent == null) { return false;}

        String action = intent.getAction();
        String targetActivity = IntentExtras.getStringExtra(intent, "target_activity");
        if ("com.qihoo.browser.action.SHORTCUT2".equals(action) &&
                "com.qihoo.browser.activity.AddShortCutActivity".equals(targetActivity)) {
            intent.setClassName("solrador", "com.qihoo.browser.activity.AddGridSiteActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("showGuideBefore", guideShown);
            RePlugin.startActivity(this, intent);
            return true;
        } else {
            return false;
        }
    }

    private void setupGuide() {
        // Runs the app initializer before the guide is built.
        AppInitializer.getInstance().init(AppContextHolder.appContext);

        ViewPager viewPager = findViewById(R.id.guide_viewpager);

        // The guide holds a single empty, full-size page.
        RelativeLayout layout1 = new RelativeLayout(this);
        layout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        List<View> views = new ArrayList<View>();
        views.add(layout1);

        viewPager.setAdapter(new GuidePagerAdapter(views));

        // When consent is not required, the current version is stored as the accepted agreement
        // and the launch is unblocked. No launch is attempted here: onResume starts the load, and
        // onLoadSucceeded calls launchIfReady.
        if (PrivacyConsent.isRequired()) {
            showPrivacyDialog();
        } else {
            AppPrefs.getInstance().setUserAgreementVersion(SystemInfo.getVersionName());
            launchReady = true;
        }

    }

    private void showPrivacyDialog() {

        PrivacyAgreementDialog privacyAgreementDialog = new PrivacyAgreementDialog(this);
        privacyAgreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On acceptance, the code initializes components, writes t2_ and t3_ timestamps,
                // starts loading, stores the agreement version and unblocks the launch. If the
                // load is still running, the loading animation is shown instead. Declining
                // finishes the activity.
                if (AppPrefs.getInstance().isPrivacyAgreed()) {

                    ((LauncherApplication) AppContextHolder.appContext).initializeComponents();

                    AppPrefs.getInstance().setFirstStartLauncher("t2_" + System.currentTimeMillis());

                    AppPrefs.getInstance().setFirstStartLauncher("t3_" + System.currentTimeMillis());

                    browserLoader.startLoad();

                    AppPrefs.getInstance().setUserAgreementVersion(SystemInfo.getVersionName());

                    launchReady = true;

                    if (!launchIfReady()) {
                        showLoadingAnimation();
                    }
                    QHConfig.setSafeModel(getApplicationContext(), false);
                } else {
                    finish();
                }
            }
        });
        privacyAgreementDialog.showOnce("PrivacyAgreementDialogNew");


        // Records when the dialog was shown, tagged t1_, ahead of the t2_ and t3_ stamps written
        // on acceptance.
        AppPrefs.getInstance().setFirstStartLauncher("t1_" + System.currentTimeMillis());

    }

    private void showLoadingAnimation() {

        final View guideView = findViewById(R.id.guide_viewpager);
        final View loadingView = findViewById(R.id.browser_loading_layout);

        final ImageView imageView = findViewById(R.id.browser_loading_anim);
        // Kept in a field so onLoadSucceeded can speed it to completion.
        loadProgressView = findViewById(R.id.browser_loading_progress);

        imageView.setImageResource(R.drawable.browser_loading);

        AnimationDrawable animDrawable = (AnimationDrawable) imageView.getDrawable();

        animDrawable.start();

        loadProgressView.restart();

        // Runs a 400 ms cross-fade. At ratio 0.25 the guide has alpha 0.75 and the loading view
        // 0.25. The loading view becomes visible at the start, and the guide is removed at the
        // end.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float)animation.getAnimatedValue();
                guideView.setAlpha(1 - ratio);
                loadingView.setAlpha(ratio);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                guideView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Pager adapter over a fixed list of ready-made views; each page's key object is the view
     * itself.
     */
    public static class GuidePagerAdapter extends PagerAdapter {
        List<View> views;

        public GuidePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }
    }

}
