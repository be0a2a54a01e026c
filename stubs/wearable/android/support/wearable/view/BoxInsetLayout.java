/*
 * Stand-in for BoxInsetLayout of the Wearable Support Library (android.support.wearable.view),
 * which no registry here serves: a FrameLayout (the real one also keeps its children inside the
 * square that fits a round screen).
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BoxInsetLayout extends FrameLayout {

    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
