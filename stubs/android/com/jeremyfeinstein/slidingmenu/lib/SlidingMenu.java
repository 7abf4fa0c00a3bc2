/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu:library), which no
 * package registry serves. It holds only the members that the app calls: a real view that takes
 * the activity's window content, keeps the menu layout behind it and slides the content aside on
 * toggle(). With TOUCHMODE_FULLSCREEN a horizontal drag past the touch slop anywhere on it toggles
 * the menu in the drag's direction (right opens, left closes); taps still reach the content. The
 * menu follows no finger and does not fade.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private int shadowWidth;
    private int shadowDrawable;
    private boolean menuShowing;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float downX;
    private float downY;
    private boolean dragged;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragToggles(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragToggles(ev);
        return touchModeAbove == TOUCHMODE_FULLSCREEN;
    }

    /** Follows a gesture; on its first horizontal move past the slop, toggles the menu that way. */
    private boolean dragToggles(MotionEvent ev) {
        if (touchModeAbove != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragged = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragged) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                dragged = true;
                if ((dx > 0) != menuShowing) {
                    toggle();
                }
            }
        }
        return dragged;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = resId;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
    }

    /** Accepted for the library's API; the menu is not faded. */
    public void setFadeDegree(float degree) {
    }

    /** Moves the window's (or the content's) views into the sliding part of this view. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) (slideStyle == SLIDING_WINDOW
                ? activity.getWindow().getDecorView()
                : activity.findViewById(android.R.id.content));
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            above.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void toggle() {
        menuShowing = !menuShowing;
        behind.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        above.setTranslationX(menuShowing ? width - behindOffset : 0);
        if (shadowDrawable != 0 && shadowWidth > 0) {
            above.setBackgroundResource(menuShowing ? shadowDrawable : 0);
        }
    }
}
