/*
 * Shows a dialog pinned to the bottom of the screen. Its content sits inside a vertical wrapper
 * layout that slides up on show and down on dismiss. The setContentView overrides place subclass
 * views inside that wrapper, and onCreate makes the window full width, wrap-content in height and
 * bottom-aligned. Both show and dismiss go through doAnimation, which moves the wrapper by its
 * height through translationY. With animation, the window is removed only when the slide-out ends,
 * in realDismiss. Two statics are shared by all instances: a tag set through which showOnce
 * refuses a duplicate, and the last dialog shown that way, which dismissOtherMenu closes.
 */
package launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qh.mse.R;

import java.util.HashSet;

/**
 * 底部上划dialog基类
 */
public abstract class BaseBottomDialog extends Dialog implements
		View.OnLayoutChangeListener {
	/**
	 * Shared by every instance. A tag is added in showOnce and removed when the window detaches,
	 * or right away when show() throws.
	 */
	private static HashSet<String> mDialogTags = new HashSet<String>();
	/**
	 * Set only by showOnce. A dialog shown with plain show() keeps null here, and removeDialogTag
	 * then does nothing on detach.
	 */
	private String mTag;
	protected Context mContext;
	/**
	 * The real window content, set in init. Subclass views go inside it, and it is the default
	 * view that slides.
	 */
	private LinearLayout mContentView;
	/**
	 * Non-null only while a slide-in runs. doAnimation uses it to ignore a repeated show request,
	 * and a starting slide-out cancels it.
	 */
	private ValueAnimator mShowAnim;
	/**
	 * Non-null only while a slide-out runs. A repeated dismiss is ignored while it is set, and a
	 * starting slide-in cancels it.
	 */
	private ValueAnimator mDismissAnim;
	/**
	 * These four optional listeners are read at every animation event, not copied when an
	 * animation starts, so setting one also affects an animation already running.
	 */
	ValueAnimator.AnimatorUpdateListener showAnimatorUpdateListener;
	ValueAnimator.AnimatorUpdateListener dismissAnimatorUpdateListener;
	AnimatorListenerAdapter showAnimatorListenerAdapter;
	AnimatorListenerAdapter dismissAnimatorListenerAdapter;
	/**
	 * Set only by a successful showOnce, and cleared by any instance's dismiss().
	 */
	public static Dialog mDialog;
	/**
	 * Used as the wrapper's bottom margin in setContentParams during onCreate. A subclass can
	 * change it before the dialog is created.
	 */
	protected int mBottomMargin;
	public BaseBottomDialog(Context context) {
		super(context, R.style.QihooDialog);
		mContext = context;
		// init runs inside the base constructor, so overridable methods it reaches, such as
		// isNightMode, run before subclass fields are assigned.
		init(mContext);
	}

	public BaseBottomDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init(mContext);
	}

	protected BaseBottomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		init(mContext);
	}

	private void init(Context context) {
		mContentView = new LinearLayout(getContext());
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		// Must come before super.setContentView below, because the platform rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		NotchUtil.applyCutout(getWindow());
		
		setContentViewBg();
		setContentMargin(mContext.getResources().getDimensionPixelOffset(
				R.dimen.dialog_content_margin));

		// Calls the superclass version because this class's own setContentView overrides put views
		// inside the wrapper rather than replacing it.
		super.setContentView(mContentView);
		
		// The same dimension pads the decor view's left, top and right, so using it as the bottom
		// margin gives an equal gap on all four sides.
		mBottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_content_margin);
	}
	
	/**
	 * Chooses the day or night drawable through isNightMode. Subclasses can call it again to
	 * refresh the background after a theme change.
	 */
	protected void setContentViewBg(){
		if (mContentView == null) {
			return;
		}
		if (isNightMode()) {
			mContentView.setBackgroundResource(R.drawable.custom_dialog_bg_night);
		} else {
			mContentView.setBackgroundResource(R.drawable.custom_dialog_bg_day);
		}
	}
	protected void setContentViewBg(int resId) {
		if (mContentView == null) {
			return;
		}
		mContentView.setBackgroundResource(resId);
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dlgwin = getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		// The lighter dim of 0.25 needs all three checks to pass: the device check, an API level
		// above O, and a software navigation bar. Otherwise the dim is 0.3.
		if (DeviceUtils.isHuaweiOrHonor() && Build.VERSION.SDK_INT > Build.VERSION_CODES.O && WindowUtils.hasSoftNavigationBar(mContext)) {
			lp.dimAmount = 0.25f;
		} else {
			lp.dimAmount = 0.3f;
		}
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		dlgwin.setAttributes(lp);
		// A tap outside cancels the dialog, which ends in dismiss() and so in the slide-out.
		setCanceledOnTouchOutside(true);
		// The cast inside setContentParams relies on init having already added the wrapper to the
		// window's content frame.
		setContentParams();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The listener keeps the window width in step with orientation. realDismiss removes it
		// again.
		getSlideUpView().addOnLayoutChangeListener(this);
	}
	@Override
	public void show() {
		super.show();
		// super.show() runs first so the window exists before the slide-in starts.
		doAnimation(true);
	}

	/**
	 * The tag is added before show() so a nested call with the same tag is refused. Returns true
	 * when the dialog was shown, and false while a dialog with the tag is attached. An exception
	 * from show() is printed and not rethrown; it frees the tag again and gives false.
	 */
	public boolean showOnce(String tag) {
		this.mTag = tag;
		if (!mDialogTags.contains(mTag)) {
			try {
				mDialogTags.add(mTag);
				show();
				// Recorded only after show() returns without throwing.
				mDialog = this;
			} catch (Exception e) {
				e.printStackTrace();
				removeDialogTag(mTag);
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * Closes the dialog last shown through showOnce, if it is still visible. Its dismiss()
	 * animates and clears mDialog.
	 */
	public static void dismissOtherMenu() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	@Override
	public void setContentView(View view) {
		// Each override drops the previous child, so the wrapper holds one content tree at a time
		// and stays the window's root content.
		mContentView.removeAllViews();
		mContentView.addView(view);
	}

	@Override
	public void setContentView(int layoutResID) {
		mContentView.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, mContentView);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mContentView.removeAllViews();
		mContentView.addView(view, params);
	}

	protected void setContentMargin(int margin) {
		// The bottom padding is zero so the wrapper can reach the screen edge. The bottom gap
		// comes from mBottomMargin instead.
		getWindow().getDecorView().setPadding(margin, margin, margin, 0);
	}

	protected void setContentParams() {
		if (mContentView == null) {
			return;
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentView
				.getLayoutParams();
		layoutParams.bottomMargin = mBottomMargin;
		mContentView.setLayoutParams(layoutParams);
	}

	@Override
	public void dismiss() {
		// When the owning activity is finishing, the window is removed at once with no animation.
		// Otherwise removal waits for the slide-out to end.
		if (mContext instanceof Activity && ((Activity)mContext).isFinishing()) {
			realDismiss();
		} else {
			doAnimation(false);
		}
		// Cleared straight away, even though the window stays visible until the slide-out
		// finishes.
		mDialog = null;
	}

	
	public void dismiss(boolean immediately) {
		if (immediately) {
			realDismiss();
		} else {
			dismiss();
		}
	}
	/**
	 * 采用动画的时候, dismiss方法内部不会直接dismiss,
	 * 故外部需要直接dismiss时,应调用这个实际dismiss的方法
	 */
	public void realDismiss() {
		// Any throwable from the platform dismiss is swallowed, so the listener below is still
		// removed.
		try {
			super.dismiss();
		} catch (Throwable tr) {
		}
		View view = getSlideUpView();
		if (view != null) {
			view.removeOnLayoutChangeListener(this);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the tag so a later showOnce with the same tag is accepted.
		removeDialogTag(mTag);
	}

	private void removeDialogTag(String tag) {
		if (!TextUtils.isEmpty(tag) && mDialogTags.contains(tag)) {
			mDialogTags.remove(tag);
		}
	}

	/**
	 * Subclasses may return another view to slide. doAnimation, onStart and realDismiss all use
	 * whatever this returns.
	 */
	protected View getSlideUpView() {
		return mContentView;
	}

	/**
	 * Offset is view height times a fraction. Slide-in runs the fraction from 1 to 0. Slide-out
	 * runs from the current fraction to 1; for example, height 400 with translationY 100 starts at
	 * 0.25 and moves from 100 px to 400 px.
	 */
	private void doAnimation(final boolean show) {
		final View slideUpView = getSlideUpView();
		if (slideUpView == null) {
			return;
		}
		if (slideUpView.getHeight() == 0) {
			// Passing zero for both specs measures without limits, so a view that has not been
			// laid out yet still gets a measured height for the slide-in.
			slideUpView.measure(0, 0);
		}
		// A request in the same direction as a running animation is dropped instead of restarting
		// it.
		if (show && mShowAnim != null) {
			return;
		}
		if (!show && mDismissAnim != null) {
			return;
		}

		if (show) {
			if (mDismissAnim != null) {
				// This cancel sets the slide-out's cancelled flag, so its end callback keeps the
				// window. The new slide-in always starts fully hidden, at fraction 1, not from the
				// current offset.
				mDismissAnim.cancel();
				mDismissAnim = null;
			}
			mShowAnim = ValueAnimator.ofFloat(1F, 0F);
			mShowAnim.setDuration(getShowAnimTime());
			mShowAnim.setInterpolator(getTimeInterpolator());
			mShowAnim
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float raw = Float.valueOf(animation
									.getAnimatedValue().toString());
							// Uses the measured height because getHeight can still be 0 before the
							// first layout pass.
							slideUpView.setTranslationY(slideUpView
									.getMeasuredHeight() * raw);
							if (showAnimatorUpdateListener != null) {
								showAnimatorUpdateListener
										.onAnimationUpdate(animation);
							}
						}
					});
			mShowAnim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationCancel(Animator animation) {
					if (showAnimatorListenerAdapter != null) {
						showAnimatorListenerAdapter.onAnimationCancel(animation);
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					if (showAnimatorListenerAdapter != null) {
						showAnimatorListenerAdapter.onAnimationRepeat(animation);
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					if (showAnimatorListenerAdapter != null) {
						showAnimatorListenerAdapter.onAnimationStart(animation);
					}
				}
				
				@Override
				@TargetApi(Build.VERSION_CODES.KITKAT)
				public void onAnimationPause(Animator animation) {
					if (showAnimatorListenerAdapter != null) {
						showAnimatorListenerAdapter.onAnimationPause(animation);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Cleared on end so a later show() is accepted again.
					mShowAnim = null;
					if (showAnimatorListenerAdapter != null) {
						showAnimatorListenerAdapter.onAnimationEnd(animation);
					}
				}
			});
			mShowAnim.start();
		} else {
			if (mShowAnim != null) {
				// Once the slide-in is cancelled, the slide-out continues from the offset where
				// the slide-in stopped.
				mShowAnim.cancel();
				mShowAnim = null;
			}
			// When height is 0, both ends are 1, so nothing moves, but realDismiss still waits the
			// full dismiss time.
			mDismissAnim = ValueAnimator.ofFloat(
					slideUpView.getHeight() == 0 ? 1
							: (slideUpView.getTranslationY() / slideUpView
									.getHeight()), 1F);
			mDismissAnim.setDuration(getDismissAnimTime());
			mDismissAnim
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float raw = Float.valueOf(animation
									.getAnimatedValue().toString());
							slideUpView.setTranslationY(slideUpView.getHeight()
									* raw);
							if (dismissAnimatorUpdateListener != null) {
								dismissAnimatorUpdateListener
										.onAnimationUpdate(animation);
							}
						}
					});
			mDismissAnim.addListener(new AnimatorListenerAdapter() {
				// Set only by cancel and read in onAnimationEnd, which the platform also calls
				// after a cancel.
				private boolean cancelled;

				@Override
				public void onAnimationCancel(Animator animation) {
					cancelled = true;
					if (dismissAnimatorListenerAdapter != null) {
						dismissAnimatorListenerAdapter.onAnimationCancel(animation);
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					if (dismissAnimatorListenerAdapter != null) {
						dismissAnimatorListenerAdapter.onAnimationRepeat(animation);
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					if (dismissAnimatorListenerAdapter != null) {
						dismissAnimatorListenerAdapter.onAnimationStart(animation);
					}
				}
				
				@Override
				@TargetApi(Build.VERSION_CODES.KITKAT)
				public void onAnimationPause(Animator animation) {
					if (dismissAnimatorListenerAdapter != null) {
						dismissAnimatorListenerAdapter.onAnimationPause(animation);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Cleared before realDismiss, and the external end listener runs after the
					// window is gone. A slide-out cancelled by show() keeps the window.
					mDismissAnim = null;
					if (!cancelled) {
						realDismiss();
					}
					if (dismissAnimatorListenerAdapter != null) {
						dismissAnimatorListenerAdapter.onAnimationEnd(animation);
					}
				}
			});
			mDismissAnim.start();
		}
	}

	public void setShowAnimatorListenerAdapter(AnimatorListenerAdapter adapter) {
		showAnimatorListenerAdapter = adapter;
	}

	public void setShowAnimatorUpdateListener(
			ValueAnimator.AnimatorUpdateListener listener) {
		showAnimatorUpdateListener = listener;
	}

	public void setDismissAnimatorListenerAdapter(
			AnimatorListenerAdapter adapter) {
		dismissAnimatorListenerAdapter = adapter;
	}

	public void setDismissAnimatorUpdateListener(
			ValueAnimator.AnimatorUpdateListener listener) {
		dismissAnimatorUpdateListener = listener;
	}
	
	/**
	 * Chooses the background in setContentViewBg. It is first called from the base constructor.
	 */
	protected abstract boolean isNightMode();
	
	/**
	 * Applied only to the slide-in. The slide-out keeps the animator's default interpolator.
	 */
	protected TimeInterpolator getTimeInterpolator(){
		return new DecelerateInterpolator();
	}
	
	/**
	 * Slide-out length in milliseconds.
	 */
	protected int getDismissAnimTime(){
		return 120;
	}
	
	/**
	 * Slide-in length in milliseconds.
	 */
	protected int getShowAnimTime(){
		return 190;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		// Portrait uses full width. Any other orientation uses a fixed dimension width.
		int width = v.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? WindowManager.LayoutParams.MATCH_PARENT : mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_content_horizontal_width);
		// Window attributes are written only when width or height differ, so a layout pass that
		// changes nothing does not post new attributes.
		if (attr.width != width || attr.height != WindowManager.LayoutParams.WRAP_CONTENT) {
			attr.width = width;
			attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(attr);
		} 
	}
}
