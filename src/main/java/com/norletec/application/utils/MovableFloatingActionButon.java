package com.norletec.application.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button that can be dragged within its parent; a touch that barely moves still
 * counts as a click.
 */
public class MovableFloatingActionButon extends FloatingActionButton implements View.OnTouchListener {
    private float offsetX, offsetY;
    private static final float CLICK_SLOP = 10; // Maximum pixels between ACTION_DOWN and ACTION_UP considered to be a click
    private float downRawX, downRawY;

    public MovableFloatingActionButon(Context context) {
        super(context);
        setupTouch();
    }

    public MovableFloatingActionButon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouch();
    }

    public MovableFloatingActionButon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTouch();
    }
    private void setupTouch() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {

            // Raw coordinates are screen-relative, so they stay stable while the view itself moves
            // under the finger.
            downRawX = motionEvent.getRawX();
            downRawY = motionEvent.getRawY();
            // Offset from finger to view origin keeps the grab point fixed. Example: x 100, rawX
            // 130 gives offset -30; a finger at 180 puts the view at 150.
            offsetX = view.getX() - downRawX;
            offsetY = view.getY() - downRawY;


            return true; // Consumed

        }
        else if (action == MotionEvent.ACTION_MOVE) {
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            View viewParent = (View)view.getParent();
            int parentWidth = viewParent.getWidth();
            int parentHeight = viewParent.getHeight();

            float newX = motionEvent.getRawX() + offsetX;
            newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
            newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent

            float newY = motionEvent.getRawY() + offsetY;
            newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
            newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent

            // A zero duration moves the view immediately.
            view.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start();

            return true; // Consumed

        }
        else if (action == MotionEvent.ACTION_UP) {

            float upRawX = motionEvent.getRawX();
            float upRawY = motionEvent.getRawY();

            float upDX = upRawX - downRawX;
            float upDY = upRawY - downRawY;

            // Under 10 pixels of movement on both axes between down and up counts as a click.
            if (Math.abs(upDX) < CLICK_SLOP && Math.abs(upDY) < CLICK_SLOP) { // A click
                return performClick();
            }
            else { // A drag
                return true; // Consumed

            }

        }
        else {
            // Other actions, such as cancel, get the default handling.
            return super.onTouchEvent(motionEvent);
        }
    }
}
