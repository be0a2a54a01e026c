/*
 * Stand-in for SwipeLayout of the "swipelayout" library, whose published build is based on the
 * old support library. A FrameLayout whose last child is the surface and whose first child is the
 * view behind it: a horizontal drag slides the surface aside to show that view (to the right if
 * the view behind has gravity left/start, otherwise to the left), and a release past half of its
 * width leaves it open.
 */
package com.daimajia.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * This stub supports one drag edge, chosen from the first child's gravity, and moves only the
 * surface by its translation, with no swipe listener callbacks. The library's SwipeLayout supports
 * drag edges on each side, LayDown and PullOut show modes, and swipe listeners.
 */
public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean dragging;
    private float downX, downY, startTranslation;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) {
            close();
        }
    }

    public void open() {
        settle(direction() * getChildAt(0).getWidth());
    }

    public void close() {
        if (getChildCount() > 0) {
            settle(0);
        }
    }

    private boolean canSwipe() {
        return swipeEnabled && getChildCount() > 1;
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    /** +1 when the view behind sits on the left (surface moves right), -1 otherwise. */
    private int direction() {
        int gravity = ((LayoutParams) getChildAt(0).getLayoutParams()).gravity;
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT ? 1 : -1;
    }

    private void settle(float translation) {
        surface().animate().translationX(translation).setDuration(150).start();
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = surface().getTranslationX();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = surface().getTranslationX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    float reveal = getChildAt(0).getWidth();
                    float t = startTranslation + ev.getX() - downX;
                    surface().setTranslationX(direction() > 0 ? Math.max(0, Math.min(reveal, t)) : Math.min(0, Math.max(-reveal, t)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (Math.abs(surface().getTranslationX()) > getChildAt(0).getWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
