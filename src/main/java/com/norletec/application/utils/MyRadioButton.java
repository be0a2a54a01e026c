/*
 * A radio button that loads its typeface from one of three font assets. The choice comes from the
 * first MyCustomView attribute, read when the view is constructed and applied in onFinishInflate.
 */
package com.norletec.application.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.norletec.application.R;

public class MyRadioButton extends RadioButton {
    static String[] fontFiles = {"bold.otf","regular.otf","light.otf"};

    String arabicFontFile = "arabic.ttf";

    int fontIndex;
    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyCustomView);
            // Position 0 of the styleable holds the font choice: 0 bold, 1 regular, 2 light. The
            // default when unset is 1.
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
