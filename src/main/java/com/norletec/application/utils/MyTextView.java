/*
 * A text view that applies one of four font assets chosen by the first MyCustomView attribute. The
 * font is set in onFinishInflate after the constructor stores the index, and from Android M the
 * letter spacing is also tightened.
 */
package com.norletec.application.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norletec.application.R;

public class MyTextView extends TextView {
    /**
     * Index 3, semibold, exists only in this view's list, so other views given 3 fail the array
     * lookup.
     */
    static String[] fontFiles = {"bold.otf","regular.otf","light.otf", "semibold.otf"};

    int fontIndex;
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyCustomView);
            // An unset attribute gives 1, so the default font is "regular.otf".
            fontIndex = typedArray.getInt(0, 1);
            typedArray.recycle();
        }catch (Exception e){
            e.printStackTrace();
        }
        //here I get the attributes values
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            String font = fontFiles[fontIndex];
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(typeface);
            if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                // The reduction is 0.05 em, so text is slightly tighter than the theme's spacing.
                setLetterSpacing(-0.05f);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
