/*
 * A ScrollView that lets the user pull its first child past the top or bottom edge, elastic-style,
 * then springs it back. dispatchTouchEvent watches each gesture and sets pulling once the finger
 * has moved past touchSlop while the scroll is already at an edge. onInterceptTouchEvent then
 * takes the rest of the gesture from child views. onTouchEvent moves the child by half the
 * finger's travel and reports over-scroll to the listener. On release or cancel it animates the
 * child back to the bounds saved at the start of the pull. Scroll position changes go to the
 * listener's onScrolled.
 */
package com.qihoo.common.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {
	public interface OnScrollListener {
		void onScrolled(int scrollY);
		void onOverScroll(boolean isOverScrolled);
	}

	private Rect originalRect = new Rect();

	private View contentView;
	private int animDuration = 100;
	private boolean interceptDisabled = false;
	private boolean pulling = false;
	private float lastTouchY = 0;
	private int touchSlop = 30;
	private boolean overPulled = false;
	private OnScrollListener scrollListener;

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);

		// A much larger threshold than the system slop: a scaled slop of 8 px gives 8 * 2 + 20 =
		// 36 px.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2 + 20;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			// Only the first child is moved by pulling; contentView stays null until a child
			// exists, and touch handling reads it without a null check.
			contentView = getChildAt(0);
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Reset before the early return below, so each new gesture starts unpulled even if the
			// last one ended without UP or CANCEL.
			pulling = false;
		}
		if (interceptDisabled || pulling) {
			return super.dispatchTouchEvent(ev);
		}

		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float curY = ev.getY();
				int distance = (int) Math.abs(curY - lastTouchY);
				// lastTouchY is not moved on smaller moves, so the distance adds up from the DOWN
				// point until it passes touchSlop.
				if (distance > touchSlop && isAtEdge(curY)) {
					pulling = true;
					// Restarting from here means the first offset in onTouchEvent counts only
					// movement made after the pull began.
					lastTouchY = curY;
				}
			default:
				break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptDisabled) {
			return super.onInterceptTouchEvent(ev);
		}
		// Once pulling, every later event of the gesture goes to this view's onTouchEvent instead
		// of to the children.
		if (pulling) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return super.onTouchEvent(event);
		}

		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				overPulled = false;
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float prevTouchY = lastTouchY;
				lastTouchY = event.getY();
				// Moving the finger from y = 100 to y = 140 gives (100 - 140) / 2 = -20, so top
				// and bottom grow by 20 and the content moves down 20 px.
				int deltaY = (int) (prevTouchY - lastTouchY) / 2;
				// The bounds are saved only on the first move of a pull, so the spring-back
				// returns to the position before any offset.
				if (originalRect.isEmpty()) {
					originalRect.set(contentView.getLeft(), contentView.getTop(),
							contentView.getRight(), contentView.getBottom());
				}
				contentView.layout(contentView.getLeft(), contentView.getTop() - deltaY,
						contentView.getRight(), contentView.getBottom() - deltaY);

				if (scrollListener != null) {
					// deltaY above 5 means the finger moved up at least 12 px in one event. A zero
					// step keeps reporting true while overPulled is set. Any other step clears the
					// flag without a callback.
					if (deltaY > 5) {
						overPulled = true;
						scrollListener.onOverScroll(true);
					} else if (deltaY == 0 && overPulled){
						scrollListener.onOverScroll(true);
					} else {
						overPulled = false;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				overPulled = false;
				if (scrollListener != null) {
					// No break after this case, so UP also runs the CANCEL steps that restore the
					// content.
					scrollListener.onOverScroll(false);
				}
				// falls through to restore the content position
			case MotionEvent.ACTION_CANCEL:
				if (!originalRect.isEmpty()) {
					// The animation reads the current top, so it must be built before layout puts
					// the child back at its saved bounds.
					animateBack();
					contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
				}
				// Emptied so the next pull saves fresh bounds.
				originalRect.setEmpty();
				lastTouchY = 0;
				pulling = false;
				postInvalidate();
			default:
				break;
		}
		// Every event is consumed while pulling, so the ScrollView does not scroll during the
		// pull.
		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t,
			int oldl, int oldt) {
		if (scrollListener != null) {
			scrollListener.onScrolled(t);
		}
	}

	private void animateBack() {
		TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
		anim.setDuration(animDuration);
		contentView.startAnimation(anim);
	}


	private boolean isAtEdge(float curY) {
		// With 1500 px of content in a 1000 px view, maxScrollY is 500. A downward pull counts
		// only at scrollY 0, and an upward pull only at scrollY 500 or more.
		int maxScrollY = contentView.getMeasuredHeight() - getHeight();
		int y = getScrollY();

		return (curY - lastTouchY > 0 && y == 0) || (curY - lastTouchY < 0 && y >= maxScrollY);
	}

	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
