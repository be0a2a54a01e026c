/*
 * Stand-in for ParallaxListView of the "parallaxlistview" library, which no registry here serves.
 * The app only inflates it, looks it up and shows or hides it, so it is a plain ListView.
 */
package com.yayandroid.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ParallaxListView extends ListView {

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
