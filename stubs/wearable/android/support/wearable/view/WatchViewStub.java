/*
 * Stand-in for WatchViewStub of the Wearable Support Library (android.support.wearable.view),
 * which no registry here serves. The real one inflates a round or a rectangular layout once the
 * screen shape is known; here the layout is the stub's own children, already inflated, so the
 * listener hears of it at once.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        listener.onLayoutInflated(this);
    }

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }
}
