/*
 * Builds a vertical container with a status-bar-height spacer above a content frame, and lets a
 * rightward swipe drag that whole container sideways. onInterceptTouchEvent records where the
 * touch went down and takes over the gesture once a move is far enough, mostly horizontal, outside
 * any forbidden view, and only while a listener is set. onTouchEvent then moves the container with
 * the finger and, on release, either finishes or springs back. The spacer's visibility is worked
 * out again from statusBarShow and fullScreen each time either setter runs.
 */
package com.qihoo.common.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import launcher.WindowUtils;

/**
 * Screen frame: a status-bar placeholder over the content. Swiping the content to the right by more
 * than a third of the width closes the screen through OnScrollFinishedListener.
 */
public class SlidingFrameLayout extends FrameLayout {

    public interface OnScrollFinishedListener {
        void onScrollFinished();
    }

    /**
     * The one child of this layout. Both the spacer and the content sit inside it, so translating
     * it moves them together.
     */
    private final LinearLayout container;
    private final View statusBarView;
    private final FrameLayout contentLayout;
    private final int touchSlop;
    private OnScrollFinishedListener listener;
    private ArrayList<View> forbidScrollViews;
    private boolean statusBarShow;
    private boolean fullScreen;
    private float downX;
    /**
     * Down point in this view's coordinates, set on ACTION_DOWN. Every later dx and dy is measured
     * from it.
     */
    private float downY;
    /**
     * Set by onInterceptTouchEvent and cleared on up or cancel. It decides whether onTouchEvent
     * moves the container.
     */
    private boolean dragging;

    public SlidingFrameLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        statusBarView = new View(context);
        container.addView(statusBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                WindowUtils.getStatusBarHeight(context)));
        statusBarView.setVisibility(View.GONE);
        contentLayout = new FrameLayout(context);
        // Height 0 with weight 1 lets the content take all the space the spacer leaves. When the
        // spacer is GONE, the content fills the full height.
        container.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * With this default, setFullScreen never hides the spacer. A subclass must return true for
     * fullScreen to take effect.
     */
    protected boolean isFullscreenEnabled() {
        return false;
    }

    public void setOnScrollFinishedListener(OnScrollFinishedListener listener) {
        this.listener = listener;
    }

    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    public View getStatusBarView() {
        return statusBarView;
    }

    public void setStatusBarShow(boolean show) {
        statusBarShow = show;
        updateStatusBar();
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        updateStatusBar();
    }

    public void setForbidScrollViewArrayList(ArrayList<View> views) {
        forbidScrollViews = views;
    }

    private void updateStatusBar() {
        // The spacer shows only when statusBarShow is true and it is not hidden by full screen.
        // For example, show=true and fullScreen=true give GONE only if isFullscreenEnabled returns
        // true.
        boolean hide = fullScreen && isFullscreenEnabled();
        statusBarView.setVisibility(statusBarShow && !hide ? View.VISIBLE : View.GONE);
    }

    /**
     * Hit-tests in screen coordinates (getLocationOnScreen against raw touch points), so listed
     * views may sit anywhere in the hierarchy. Null and hidden entries are skipped, and one Rect
     * and one array are reused across the loop.
     */
    private boolean inForbidView(MotionEvent ev) {
        if (forbidScrollViews == null) {
            return false;
        }
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View view : forbidScrollViews) {
            if (view == null || !view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                // Example with touchSlop 16: dx 40 and dy 15 start a drag (40 > 16 and 40 > 30).
                // dy 25 does not (40 is not > 50). A leftward move has a negative dx and never
                // passes.
                if (listener != null && dx > touchSlop && dx > dy * 2 && !inForbidView(ev)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true on the move that starts the drag takes the gesture from the children, so
        // the rest of it reaches onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // Before a drag starts, only ACTION_DOWN is claimed, and only when a listener is set.
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null;
        }
        // Clamped at 0 so moving back left past the down point leaves the container at rest
        // instead of shifting it left.
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                container.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Example with width 1080: the threshold is 360. dx 400 puts the container fully
                // off screen at 1080 and then calls the listener. dx 200 animates it back to 0
                // over 150 ms.
                if (dx > getWidth() / 3f && listener != null) {
                    container.setTranslationX(getWidth());
                    listener.onScrollFinished();
                } else {
                    container.animate().translationX(0).setDuration(150).start();
                }
                break;
            // A cancelled gesture snaps back at once, with no animation.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                container.setTranslationX(0);
                break;
            default:
                break;
        }
        return true;
    }
}
