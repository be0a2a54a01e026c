/*
 * A scroll view that tells one registered listener whenever a scroll change leaves the bottom of
 * its last child exactly at the bottom of the visible area. Callers can pause and resume these
 * callbacks without affecting scrolling itself.
 */
package com.norletec.application.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    /**
     * This only suppresses the callback; scroll events still reach super and move the content.
     */
    private boolean notificationsPaused = false;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void resumeNotifications() {
        this.notificationsPaused = false;
    }

    public void pauseNotifications() {
        this.notificationsPaused = true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The code assumes at least one child, and the last child's bottom edge marks the end of
        // the content.
        View view = getChildAt(getChildCount() - 1);
        // For example, with a child bottom of 2000, a height of 800 and scrollY of 1200, diff is 0
        // and the listener fires. Because only exact equality counts, it fires again on each
        // scroll change that ends at the bottom.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        if (scrollListener != null && diff == 0 && !notificationsPaused) {
            scrollListener.onBottomReached(this, l, t, oldl, oldt);
        }
    }

    /**
     * Only one listener is held; setting another replaces it, and setting null stops the
     * callbacks.
     */
    private ScrollViewListener scrollListener = null;

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public interface ScrollViewListener {
        void onBottomReached(ObservableScrollView observable, int x, int y, int oldx, int oldy);
    }

}
