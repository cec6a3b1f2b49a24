/*
 * Supplies shared behaviour for the app's activities: swipe-to-close wrapping, theme and
 * status-bar colouring, fullscreen handling and close animations. onCreate reads a ThemeConfig
 * from the launching intent and prepares an inflater, and each setContentView overload ends in
 * setContentView(View, LayoutParams), which wraps the content in a SlidingFrameLayout whose
 * scroll-finished callback closes the activity. On each resume, onResumeImpl reapplies the start
 * config through onThemeModeChanged and changeFullScreen, which colour the content, title bar and
 * status bar. Subclasses adjust this through protected hooks and choose a close animation with
 * mActivityType.
 */
package com.qihoo.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qh.mse.R;
import com.qihoo.common.ui.view.SlidingFrameLayout;

import java.util.ArrayList;

import launcher.AppPrefs;
import launcher.FeatureFlags;
import launcher.NotchUtil;
import launcher.ThemeConfig;
import launcher.WindowUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base activity
 */
public class BaseActivity extends Activity implements SlidingFrameLayout.OnScrollFinishedListener {

    /**
     * Values for mActivityType, read only by finish: Activity_Default and Activity_Alpha select a
     * close animation, while the other values and any unlisted number leave the transition
     * unchanged.
     */
    public static final int Activity_Default = 0;
    public static final int Activity_Browser = 1;
    public static final int Activity_SelectAccount = 2;
    public static final int Activity_SafeScan = 3;
    public static final int Activity_NoAnimate = 4;
    public static final int Activity_Alpha = 5;

    /**
     * Built by the first setContentView and reused afterwards; until then it is null, so
     * getStatusBarView returns null and changeFullScreen skips it.
     */
    protected SlidingFrameLayout mScrollFrameLayout;
    protected LayoutInflater mLayoutInflater;
    protected int mActivityType = Activity_Default;
    /**
     * Read from the launching intent in onCreate; when it is null, onResumeImpl skips theming and
     * fullscreen.
     */
    protected ThemeConfig mActivityStartConfig;

    /**
     * The caller's view before wrapping; findTitleBar and onThemeModeChanged look inside it.
     */
    private View mContentView;
    /**
     * Cached by findTitleBar on the first successful lookup and not cleared when the content view
     * is replaced.
     */
    private View mTitleBar;
    private boolean mHasTitle = true;
    /**
     * Handed to the sliding layout at the end of every setContentView(View, LayoutParams) call,
     * always as this same list object.
     */
    private final ArrayList<View> forbidScrollViewArrayList = new ArrayList<>();

    public void addForbidScrollView(View view) {
        forbidScrollViewArrayList.add(view);
    }

    /**
     * Subclasses must call super.onCreate before setContentView(int), because that overload uses
     * mLayoutInflater, which is set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityStartConfig = ThemeConfig.fromIntent(getIntent());
        mLayoutInflater = LayoutInflater.from(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onScrollFinished() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeImpl();
    }

    /**
     * Kept apart from onResume so subclasses can override the reapplication; it does nothing once
     * the activity is finishing.
     */
    protected void onResumeImpl() {
        if (mActivityStartConfig == null || isFinishing())
            return;
        onThemeModeChanged(mActivityStartConfig);
        changeFullScreen(mActivityStartConfig.fullScreen);
    }

    /**
     * A layout rooted in merge cannot be inflated without a parent, so it is inflated into a new
     * FrameLayout and that FrameLayout becomes the content view. Other layouts are inflated with a
     * null parent, so their root's layout_ attributes are not applied.
     */
    @Override
    public void setContentView(int layoutResID) {
        View v;
        if (!isRootMerge(this, layoutResID)) {
            v = mLayoutInflater.inflate(layoutResID, null);
        } else {
            FrameLayout parent = new FrameLayout(this);
            v = mLayoutInflater.inflate(layoutResID, parent, true);
        }
        setContentView(v);
    }

    /**
     * Reads the compiled layout XML up to its first start tag and reports whether that tag is
     * merge. A null context, a parse error or a document with no start tag all return true, which
     * sends the caller down the FrameLayout path that accepts either kind of root.
     */
    public static boolean isRootMerge(Context c, int layoutResID) {
        if (c != null) {
            final Resources res = c.getResources();
            XmlResourceParser parser = res.getLayout(layoutResID);
            try {
                int type = parser.getEventType();
                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        return "merge".equals(parser.getName());
                    }
                    type = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            } finally {
                // Runs on every exit from the try, including the early return inside the loop, so
                // the parser is released.
                parser.close();
            }
        }
        return true;
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    /**
     * Can be called more than once: the sliding layout is built once, and later calls only clear
     * its content layout and add the new view.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentView = view;
        if (mScrollFrameLayout == null) {
            // The anonymous subclass reads the fullscreen setting from AppPrefs on each
            // isFullscreenEnabled call instead of storing it.
            mScrollFrameLayout = new SlidingFrameLayout(this) {
                @Override
                protected boolean isFullscreenEnabled() {
                    return AppPrefs.getInstance().isFullscreen();
                }
            };
            // A completed swipe calls onScrollFinished, which calls finish.
            mScrollFrameLayout.setOnScrollFinishedListener(this);
        } else {
            mScrollFrameLayout.getContentLayout().removeAllViews();
        }
        // Skipped below KitKat or when a subclass intercepts status-bar handling; otherwise the
        // status bar becomes translucent and the sliding layout is told whether to show its status
        // bar from isFitsSystemWindows.
        if (!onInterceptResetStatusBar() && WindowUtils.isAtLeastKitKat()) {
            WindowUtils.setTranslucentStatus(this, true);
            mScrollFrameLayout.setStatusBarShow(isFitsSystemWindows());
            updateTitleBar(mActivityStartConfig);
        }
        FeatureFlags.applyToDecorView(getWindow().getDecorView());
        // The content is attached only when the sliding layout exposes a content layout; the
        // wrapper is installed either way.
        if (mScrollFrameLayout.getContentLayout() != null) {
            mScrollFrameLayout.getContentLayout().addView(mContentView);
        }
        if (params == null)
            super.setContentView(mScrollFrameLayout);
        else
            super.setContentView(mScrollFrameLayout, params);

        mScrollFrameLayout.setForbidScrollViewArrayList(forbidScrollViewArrayList);
    }

    /**
     * Subclass hook whose result is passed to setStatusBarShow.
     */
    protected boolean isFitsSystemWindows() {
        return true;
    }

    /**
     * Returning true skips the translucent status bar in setContentView and the call to
     * updateTitleBarAndStatusBarBg in onThemeModeChanged.
     */
    protected boolean onInterceptResetStatusBar() {
        return false;
    }

    /**
     * 子类复写，调整 Titlebar 特性
     */
    protected void updateTitleBar(ThemeConfig config) {
        if (config == null) {
            return;
        }
        // Sets only the background: url_bg_night at night, otherwise config.themeColor as given,
        // with no check for -1. Nothing happens when there is no title or findTitleBar finds no
        // view.
        boolean nightMode = config.nightMode;
        View titleBar = findTitleBar();
        if (isHasTitle()) {
            if (titleBar != null) {
                if (nightMode) {
                    titleBar.setBackgroundResource(R.color.url_bg_night);
                } else {
                    titleBar.setBackgroundColor(config.themeColor);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The keyboard is hidden before the new configuration is applied, and the start config's
        // fullscreen flag is applied again afterwards.
        hideSoftInput();
        super.onConfigurationChanged(newConfig);
        changeFullScreen(mActivityStartConfig.fullScreen);
    }

    /**
     * Hides the keyboard through the focused view's window token when that view is an attached
     * EditText or subclass; otherwise sets the window's soft input mode to always hidden. Any
     * exception is printed and ignored.
     */
    private void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View curView = getCurrentFocus();
            if (curView != null && curView.getWindowToken() != null && EditText.class.isAssignableFrom(curView.getClass())) {
                imm.hideSoftInputFromWindow(curView.getWindowToken(), 0);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeFullScreen(boolean isFullScreen) {
        // Fullscreen is granted only when it is requested and there is no portrait cutout: a true
        // request on a device with a cutout becomes false, so cutout fullscreen is disabled and
        // the sliding layout is told false.
        if (isFullScreen && !NotchUtil.hasCutoutInPortrait(this)) {
            isFullScreen = true;
        } else {
            isFullScreen = false;
        }
        if (isFullScreen) {
            WindowUtils.enableDisplayCutoutFullscreen(this);
        } else {
            WindowUtils.disableDisplayCutoutFullscreen(this);
        }
        // Before the first setContentView there is no sliding layout, so only the window changes.
        if (mScrollFrameLayout != null) {
            mScrollFrameLayout.setFullScreen(isFullScreen);
        }
    }

    /**
     * Night mode uses g10_n and day mode uses g10_d, for both the content layout and the content
     * view.
     */
    protected void onThemeModeChanged(ThemeConfig themeConfig) {
        if (themeConfig.nightMode) {
            if (mScrollFrameLayout.getContentLayout() != null) {
                mScrollFrameLayout.getContentLayout().setBackgroundResource(R.color.g10_n);
            }
            if (mContentView != null) {
                mContentView.setBackgroundResource(R.color.g10_n);
            }
        } else {
            if (mScrollFrameLayout != null && mScrollFrameLayout.getContentLayout() != null) {
                mScrollFrameLayout.getContentLayout().setBackgroundResource(R.color.g10_d);
            }
            if (mContentView != null)
                mContentView.setBackgroundResource(R.color.g10_d);

        }


        // The status bar is put in dark mode only for day mode with a modelType other than 3; the
        // flag returned here is passed on to statusBarThemeChange.
        boolean isStatusBarDarkMode = false;
        if (themeConfig.nightMode) {
            isStatusBarDarkMode = WindowUtils.setStatusBarDarkMode(this, false);
        } else if (themeConfig.modelType == 3) {
            isStatusBarDarkMode = WindowUtils.setStatusBarDarkMode(this, false);
        } else {
            isStatusBarDarkMode = WindowUtils.setStatusBarDarkMode(this, true);
        }
        if (!onInterceptResetStatusBar()) {
            updateTitleBarAndStatusBarBg(themeConfig);
        }
        // Runs after updateTitleBarAndStatusBarBg, so its title-bar background is the one that
        // stays. It uses mActivityStartConfig, which is the same object as themeConfig when called
        // from onResumeImpl.
        updateTitleBar(mActivityStartConfig);
        if (getStatusBarView() != null)
            statusBarThemeChange(mActivityStartConfig, getStatusBarView(), isStatusBarDarkMode);
    }

    /**
     * Null until setContentView has built the sliding layout.
     */
    public View getStatusBarView() {
        if (mScrollFrameLayout != null) {
            return mScrollFrameLayout.getStatusBarView();
        }
        return null;
    }

    /**
     * 状态栏底色修改。
     *
     * @param config                configuration
     * @param statusBarView         View
     * @param isStatusBarDarkModeOn 是否已经处于深色模式
     */
    protected void statusBarThemeChange(ThemeConfig config, View statusBarView, boolean isStatusBarDarkModeOn) {
        // The base version colours by night mode only and does not read isStatusBarDarkModeOn;
        // overriding subclasses can use it.
        if (config == null || statusBarView == null)
            return;

        if (config.nightMode) {
            statusBarView.setBackgroundResource(R.color.g10_n);
        } else {
            statusBarView.setBackgroundResource(R.color.g10_d);
        }
    }


    /**
     * 重写该方法可以针对特殊情况作处理
     */
    protected void updateTitleBarAndStatusBarBg(ThemeConfig config) {
        // Whenever a title bar is found, this expects a view with id title that is a TextView, and
        // casts it before setting any background.
        View titleBar = findTitleBar();
        if (isHasTitle()) {
            if (titleBar != null) {
                if (config.nightMode) {
                    ((TextView) findViewById(R.id.title)).setTextColor(Color.parseColor("#6d6d6d"));
                    titleBar.setBackgroundResource(R.color.url_bg_night);
                } else {
                    // Title text is #6d6d6d at night, white for modelType 3 and #222222 otherwise.
                    if (config.modelType == 3) {
                        ((TextView) findViewById(R.id.title)).setTextColor(Color.WHITE);
                    } else {
                        ((TextView) findViewById(R.id.title)).setTextColor(Color.parseColor("#222222"));
                    }
                    // A value of -1 means no theme colour and falls back to translucent black
                    // #33000000. Since -1 is also the int value of opaque white (0xFFFFFFFF), a
                    // white themeColor takes the fallback too.
                    if (config.themeColor != -1) {
                        try{
                            titleBar.setBackgroundColor(config.themeColor);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else
                        titleBar.setBackgroundColor(Color.parseColor("#33000000"));
                }
            }
        }
    }

    /**
     * Looks for title_bar first and title second inside the content view and caches the first hit;
     * a miss leaves the cache null, so the lookup is tried again on the next call.
     */
    protected View findTitleBar() {
        if (mTitleBar == null && mContentView != null) {
            mTitleBar = mContentView.findViewById(R.id.title_bar);
            if (mTitleBar == null) {
                mTitleBar = mContentView.findViewById(R.id.title);
            }
        }
        return mTitleBar;
    }

    protected boolean isHasTitle() {
        return mHasTitle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is consumed on both key down and key up, so it never reaches the default
        // Activity handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
        	return true;
        } else {
        	// An exception from the default key-up handling is swallowed and reported as handled.
        	try{
        		return super.onKeyUp(keyCode, event);
        	}catch(Exception e){
        		return true;
        	}
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition is called right after super.finish, which is when it takes
        // effect for the closing transition.
        super.finish();
        switch (mActivityType) {
            case Activity_Default:
                overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
                break;
            case Activity_SelectAccount:
                break;
            case Activity_Browser:
                break;
            case Activity_SafeScan:
                break;
            case Activity_NoAnimate:
                break;
            case Activity_Alpha:
                overridePendingTransition(R.anim.activity_alpha_fade_in, R.anim.activity_alpha_fade_out);
                break;
        }
    }

}
