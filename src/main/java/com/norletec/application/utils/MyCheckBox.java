/*
 * A check box that gets its typeface from a font asset picked by the first MyCustomView attribute.
 * The attribute is read in the constructor and applied in onFinishInflate, and on Android M and
 * later the letter spacing is also tightened.
 */
package com.norletec.application.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.norletec.application.R;

public class MyCheckBox extends CheckBox {
    static String[] fontFiles = {"bold.otf","regular.otf","light.otf"};

    int fontIndex;
    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyCustomView);
            // Index 0 gives bold, 1 regular and 2 light. With no attribute set, the default of 1
            // picks regular.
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
            // Letter spacing is in ems, so -0.05 pulls each glyph closer by five percent of the
            // text size. Older devices keep the default spacing.
            if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                setLetterSpacing(-0.05f);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
