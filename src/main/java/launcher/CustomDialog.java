/*
 * Builds a themed dialog from one fixed layout with a title, a FrameLayout content area and three
 * buttons that stay hidden until a setter configures them. Setters fill these views. A message
 * TextView is created lazily inside the content area. All button taps go through one shared
 * listener, which forwards each tap to the DialogInterface listener stored for that button. Each
 * text role takes its color from a night/day pair, either passed by the caller or taken from
 * resource defaults, and onThemeModeChanged reapplies these colors. Two flags control the back
 * key, and show() hides an empty title.
 */
package launcher;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qh.mse.R;

//自定义对话框基类
public abstract class CustomDialog extends BaseBottomDialog {

    /**
     * Constructor context, used for string lookups and dp-to-px conversion; other code reads
     * resources through getContext() instead.
     */
    private Context mContext;
    protected View mRootView;
    /**
     * mMessage stays null until the first setMessage call, and onThemeModeChanged skips it while
     * it is null.
     */
    private TextView mMessage, mTitle;
    protected FrameLayout mCustom;
    private TextView mPositiveButton, mNegativeButton, mNeutralButton;
    private DialogInterface.OnClickListener mPositiveButtonListener, mNegativeButtonListener, mNeutralButtonListener;
    /**
     * Each array holds two colors: index 0 is used in night mode and index 1 in day mode. A null
     * array means that role uses the resource defaults. Arrays whose length is not 2 are never
     * stored.
     */
    int[] mMessageColors, mPositiveColors, mNegativeColors, mNeutralColors;/* 夜间模式下的颜色 和 日间模式下的颜色*/
    /**
     * Used only by setNegativeButton(int); it dismisses the dialog on tap.
     */
    private DialogInterface.OnClickListener mDefaultButtonListener = (dialog, which) -> dialog.dismiss();

    /**
     * Shared by all three buttons, this listener dispatches by view id to the stored listener with
     * the matching BUTTON_ constant. A button whose listener is null does nothing on tap and does
     * not dismiss the dialog.
     */
    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.button1 && mPositiveButtonListener != null) {
                mPositiveButtonListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
            if (view.getId() == R.id.button2 && mNegativeButtonListener != null) {
                mNegativeButtonListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
            if (view.getId() == R.id.button3 && mNeutralButtonListener != null) {
                mNeutralButtonListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEUTRAL);
            }
        }
    };

    public CustomDialog(Context context) {
        super(context);
        // Stored before init() so that init and later setters can resolve resources and dp sizes
        // through it.
        mContext = context;
        init();
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // HOME key-up dismisses through dismiss(true), and default key handling still runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            dismiss(true);
        }

        return super.onKeyUp(keyCode, event);
    }

    private final void init() {
        Window window = getWindow();
        // With ADJUST_PAN the window pans to keep a focused field visible instead of being
        // resized.
        if (window != null) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Calls the superclass version directly, so an override of setContentView in a subclass is
        // not used while the base layout is installed. Every findViewById below depends on this
        // layout.
        super.setContentView(R.layout.custom_dialog);
        mRootView = findViewById(R.id.root);
        // setOnClickListener marks the view clickable even with a null listener, so taps inside
        // the dialog body are consumed by the root.
        mRootView.setOnClickListener(null);
        mTitle = findViewById(R.id.title);
        mCustom = findViewById(R.id.custom);

        //确认按钮
        mPositiveButton = findViewById(R.id.button1);
        mPositiveButton.setOnClickListener(mButtonOnClickListener);
        // Buttons start GONE, and each button's setter makes it VISIBLE, so unconfigured buttons
        // take no space.
        mPositiveButton.setVisibility(View.GONE);

        //取消按钮
        mNegativeButton = findViewById(R.id.button2);
        mNegativeButton.setOnClickListener(mButtonOnClickListener);
        mNegativeButton.setVisibility(View.GONE);

        //中立按钮
        mNeutralButton = findViewById(R.id.button3);
        mNeutralButton.setOnClickListener(mButtonOnClickListener);
        mNeutralButton.setVisibility(View.GONE);

        this.setCanceledOnTouchOutside(true);

        // Colors the title and buttons once; mMessage is still null here. Because this runs from
        // the constructor, any override executes before a subclass's own field initializers.
        onThemeModeChanged(isNightMode());
    }

    @Override
    public void setTitle(int titleId) {
        // Writes into the custom title view rather than the window title; an empty title is hidden
        // at show().
        mTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setMessage(int messageId) {
        // The -1 sentinels leave the text size and gravity as they were when the view was created.
        setMessage(messageId, null, -1, -1);
    }

    public void setMessage(String msg, View.OnClickListener click) {
        setMessage(msg);
        // Safe to attach here because setMessage has just created mMessage if it did not exist.
        mMessage.setOnClickListener(click);
    }

    public void setMessage(int messageId, /*夜间模式下的颜色 和 日间模式下的颜色*/int[] messageColors, int textSizeDp, int gravity) {
        // Sets the text first, which creates the view with the default color, and then applies the
        // optional overrides on top.
        this.setMessage(getContext().getResources().getString(messageId));
        // For example, passing {nightColor, dayColor} at night sets nightColor. An array of any
        // other length is ignored and the earlier mMessageColors is kept.
        if (messageColors != null && messageColors.length == 2) {
            mMessageColors = messageColors;
            mMessage.setTextColor(isNightMode() ? mMessageColors[0] : mMessageColors[1]);
        }
        if (textSizeDp != -1) {
            // The size is applied in sp; without it, the 15sp set at creation remains.
            mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeDp);
        }
        if (gravity != -1) {
            mMessage.setGravity(gravity);
        }
    }

    @SuppressWarnings("deprecation")
    public void setMessage(CharSequence message) {
        // The view is created on the first call only and later calls reuse it. Because mCustom is
        // a FrameLayout, views added later through addContentView stack over it in the order they
        // are added.
        if (mMessage == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Gives 24dp side margins and 8dp top and bottom margins, converted to pixels.
            lp.leftMargin = lp.rightMargin = DensityUtil.dp2px(mContext, 24);
            lp.topMargin = lp.bottomMargin = DensityUtil.dp2px(mContext, 8);
            mMessage = new TextView(getContext());
            mMessage.setLayoutParams(lp);
            mMessage.setLineSpacing(DensityUtil.dp2px(mContext, 8), 1);
            mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mMessage.setGravity(Gravity.START);
            mCustom.addView(mMessage);
        }
        // Recolors on every call so that a mMessageColors pair set earlier keeps taking effect.
        mMessage.setTextColor(mMessageColors == null ? getContext().getResources().getColor(isNightMode() ? R.color.g1_n : R.color.g1_d) : (isNightMode() ? mMessageColors[0] : mMessageColors[1]));
        mMessage.setText(message);
    }

    public void setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        this.setPositiveButton(mContext.getResources().getString(textId), null, listener);
    }

    public void setPositiveButton(int textId, int[]/*夜间模式下的颜色 和 日间模式下的颜色*/ colors, final DialogInterface.OnClickListener listener) {
        this.setPositiveButton(mContext.getResources().getString(textId), colors, listener);
    }

    private void setPositiveButton(String text, int[]/*夜间模式下的颜色 和 日间模式下的颜色*/ colors, final DialogInterface.OnClickListener listener) {
        // The text is parsed as HTML, so markup renders and a literal '<' or '&' must be escaped.
        mPositiveButton.setText(Html.fromHtml(text));
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButtonListener = listener;
        // The pair is applied only when it has exactly two entries; otherwise the current color
        // stays.
        if (colors != null && colors.length == 2) {
            mPositiveColors = colors;
            mPositiveButton.setTextColor(isNightMode() ? mPositiveColors[0] : mPositiveColors[1]);
        }
    }

    public void setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        this.setNegativeButton(mContext.getResources().getString(textId), listener);
    }

    public void setNegativeButton(int textId) {
        // No listener is supplied, so a tap falls back to the dismissing default.
        this.setNegativeButton(textId, mDefaultButtonListener);
    }

    private void setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
        mNegativeButton.setText(Html.fromHtml(text));
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButtonListener = listener;
    }

    public void setNegativeButton(int textId, final DialogInterface.OnClickListener listener, int[]/*夜间模式下的颜色 和 日间模式下的颜色*/ colors) {
        this.setNegativeButton(mContext.getResources().getString(textId), listener);
        if (colors != null && colors.length == 2) {
            mNegativeColors = colors;
            mNegativeButton.setTextColor(isNightMode() ? mNegativeColors[0] : mNegativeColors[1]);
        }
    }

    public void setNeutralButton(int textId, int[]/*夜间模式下的颜色 和 日间模式下的颜色*/ colors, final DialogInterface.OnClickListener listener) {
        // Unlike the other buttons, the neutral text is set straight from the resource and is not
        // parsed as HTML.
        mNeutralButton.setText(textId);
        if (colors != null && colors.length == 2) {
            mNeutralColors = colors;
            mNeutralButton.setTextColor(isNightMode() ? mNeutralColors[0] : mNeutralColors[1]);
        }
        mNeutralButton.setVisibility(View.VISIBLE);
        mNeutralButtonListener = listener;
    }

    public void addContentView(int resource) {
        // Inflated with a null parent, so the root element's layout attributes are not applied;
        // the next overload supplies match_parent by wrap_content instead.
        addContentView(getLayoutInflater().inflate(resource, null));
    }

    public void addContentView(View view) {
        addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void addContentView(View view, FrameLayout.LayoutParams params) {
        mCustom.addView(view, params);
    }

    @Override
    public void show() {
        // Checked only at show time. A title set after show() stays hidden, and a title cleared
        // before show() is hidden.
        if (TextUtils.isEmpty(mTitle.getText()))
            mTitle.setVisibility(View.GONE);
        super.show();
    }

    /**
     * Recolors every role, and a custom pair wins over the resource default. The defaults are g1
     * for title and message, g14 for positive, and g3 for negative and neutral, using the _n
     * variant at night and _d by day. The title always uses its default.
     */
    public void onThemeModeChanged(boolean isNightMode) {
        if (mMessage != null) {
            mMessage.setTextColor(mMessageColors == null ? getContext().getResources().getColor(isNightMode ? R.color.g1_n : R.color.g1_d) : (isNightMode ? mMessageColors[0] : mMessageColors[1]));
        }
        mTitle.setTextColor(getContext().getResources().getColor(isNightMode ? R.color.g1_n : R.color.g1_d));
        mPositiveButton.setTextColor(mPositiveColors == null ? getContext().getResources().getColor(isNightMode ? R.color.g14_n : R.color.g14_d) : (isNightMode ? mPositiveColors[0] : mPositiveColors[1]));
        mNegativeButton.setTextColor(mNegativeColors == null ? getContext().getResources().getColor(isNightMode ? R.color.g3_n : R.color.g3_d) : (isNightMode ? mNegativeColors[0] : mNegativeColors[1]));
        mNeutralButton.setTextColor(mNeutralColors == null ? getContext().getResources().getColor(isNightMode ? R.color.g3_n : R.color.g3_d) : (isNightMode ? mNeutralColors[0] : mNeutralColors[1]));
    }

    /**
     * When true, back calls cancel() directly instead of the superclass back handling.
     */
    private boolean mCancelDisableBackEnable;

    public void setCancelDisableBackEnable(boolean enable) {
        mCancelDisableBackEnable = enable;
    }

    @Override
    public void onBackPressed() {//back键
        // Disabling back takes priority over the cancel flag; with both set, back does nothing.
        if (mBackPressDisable) {
            return;
        }
        if (mCancelDisableBackEnable) {
            this.cancel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set through setBackPressDisable; when true, the back key is ignored entirely.
     */
    private boolean mBackPressDisable;//禁用Back键

    public void setBackPressDisable(boolean disable) {
        mBackPressDisable = disable;
    }
}
